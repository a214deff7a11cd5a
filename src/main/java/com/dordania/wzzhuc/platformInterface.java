/*
 * Keeps the activity in a static field set by the constructor, so that the static removeWebView
 * can take the web view off its layout on the UI thread.
 */
package com.dordania.wzzhuc;

public class platformInterface {
	private static msclient m_activity;

	public platformInterface(msclient activity) {
		m_activity = activity;
	}

	// 关闭WebView弹窗
	public static void removeWebView() {
		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				m_activity.m_webLayout.removeView(m_activity.m_webView);
				m_activity.IsWebViewOpen = false;
			}
		});
	}
}
