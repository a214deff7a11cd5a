/* Stand-in for the UC game SDK's log levels (the SDK is not served by any registry). */
package cn.uc.gamesdk;

public enum UCLogLevel {
	DEBUG
}
