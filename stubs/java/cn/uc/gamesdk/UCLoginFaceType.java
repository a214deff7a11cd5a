/* Stand-in for the UC game SDK's login screen types (the SDK is not served by any registry). */
package cn.uc.gamesdk;

public enum UCLoginFaceType {
	USE_WIDGET
}
