/*
 * Carries a login tag and SDK session id to native login.
 */
package com.dordania.wzzhuc;

public class SelectActor {
	public String sToken;
	public String sSign;
}
