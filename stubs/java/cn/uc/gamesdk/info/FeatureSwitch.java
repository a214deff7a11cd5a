/* Stand-in for the UC game SDK's feature switches (the SDK is not served by any registry). */
package cn.uc.gamesdk.info;

public class FeatureSwitch {
	private final boolean[] switches;

	public FeatureSwitch(boolean... switches) {
		this.switches = switches;
	}
}
