/*
 * Holds the message codes MyHandler switches on, numbered upward from 1, plus the fixed game,
 * developer and server IDs given to the SDK.
 */
package com.dordania.wzzhuc;

public class Constant {

	public static final int HANDLER_INIT = 1;// init
	public static final int HANDLER_LOGIN = HANDLER_INIT + 1;// 登陆api
	public static final int HANDLER_PALY = HANDLER_LOGIN + 1;// 支付
	public static final int HANDLER_SHOW_BBS = HANDLER_PALY + 1;// 展示bbs
	public static final int HANDLER_NEXIT = HANDLER_SHOW_BBS + 1;// 退出

	public static final int gameId = 542905; // 游戏ID
	public static final int cpId = 38886; // 游戏开发商ID
	public static final int serverId = 3317;

	public static boolean debugMode = false; // 调试模式开关，true为开，false为关。
}
