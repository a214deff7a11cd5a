package com.dordania.wzzhuc;

public class nativeDll {
	/*
	 * @param bSandbox 是否为Sandbox模式
	 * 
	 * init 初始化函数
	 */
	public static native void nInitNve(boolean bSandbox);

	/*
	 * 
	 * @param actor 传递登录验证函数
	 * 
	 * return 1 验证成功 return 0 验证失败
	 */
	public static native boolean nLoginNve(SelectActor actor);

	public static native void ExitNve();
}
