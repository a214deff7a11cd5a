/* Stand-in for the UC game SDK's screen orientations (the SDK is not served by any registry). */
package cn.uc.gamesdk;

public enum UCOrientation {
	LANDSCAPE
}
