/*
 * Checks what starting msclient does. This covers SDK initialisation with fixed ids, the
 * keep-screen-on flag, the borders and web layout placed around a 960x640 game area, and the
 * choice of game library from saved and bundled versions. It also covers the plist reader, the
 * no-network dialog with its relaunch, and the back key when a web view is open.
 */
package com.dordania.wzzhuc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.dordania.szwyr.uc.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class StartTest extends MsclientTest {
	@Test
	public void startInitialisesSdkAndAddsBordersAndWebLayout() {
		// A 1136x640 dp screen is wider than the 3:2 game area, which leaves room for a border on
		// each side.
		RuntimeEnvironment.setQualifiers("w1136dp-h640dp");
		msclient activity = start();

		assertTrue(logged("UCGameSDK", "msg:cpId=38886,gameId=542905,serverId=3317,code:0"));
		assertTrue(shadowOf(activity.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Child 0 is the content view that the parent activity set, and children 1 to 3 follow in
		// this order.
		assertEquals(R.drawable.biankuangzuo, shadowOf(content.getChildAt(1).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.biankuangyou, shadowOf(content.getChildAt(2).getBackground()).getCreatedFromResId());
		// 960x640 scaled by 1 in the middle of 1136: the borders stand either side of it
		assertEquals(88 - 190, ((FrameLayout.LayoutParams) content.getChildAt(1).getLayoutParams()).leftMargin);
		assertEquals(88 + 960, ((FrameLayout.LayoutParams) content.getChildAt(2).getLayoutParams()).leftMargin);
		assertSame(activity.m_webLayout, content.getChildAt(3));
		assertSame(activity, msclient.getJavaActivity());
		assertTrue(msclient.nInit());
	}

	@Test
	public void downloadedLibraryIsMovedAndLoadedWhenSavedVersionIsNewer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The built libgame.so, found on java.library.path, gives the copy real contents to
		// compare byte for byte.
		File built = new File(System.getProperty("java.library.path"), "libgame.so");
		Files.copy(built.toPath(), app.getFileStreamPath("libgame.so").toPath());
		// A saved ver of 2 is above the bundled plist's 1, so the downloaded library is expected
		// to be moved to game.so and loaded from there.
		app.getSharedPreferences("Cocos2dxPrefsFile", 0).edit().putInt("ver", 2).commit();

		start();

		assertFalse(app.getFileStreamPath("libgame.so").exists());
		assertArrayEquals(Files.readAllBytes(built.toPath()), Files.readAllBytes(app.getFileStreamPath("game.so").toPath()));
		// Across these tests, the tag file marks a load from the files directory and the tag lib
		// marks the bundled library.
		assertTrue(logged("file", "game"));
	}

	@Test
	public void failedLibraryCopyLeavesNoPartialFileToLoad() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// reading /proc/self/mem from offset 0 fails with an I/O error once both files are open
		Files.createSymbolicLink(app.getFileStreamPath("libgame.so").toPath(), new File("/proc/self/mem").toPath());
		app.getSharedPreferences("Cocos2dxPrefsFile", 0).edit().putInt("ver", 2).commit();

		start();

		// The partly written game.so is expected to be removed, and the bundled library loaded
		// instead.
		assertFalse(app.getFileStreamPath("game.so").exists());
		assertTrue(logged("lib", "game"));
	}

	@Test
	public void bundledLibraryIsLoadedUnlessNewerSavedVersionHasItsFile() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Files.write(app.getFileStreamPath("game.so").toPath(), new byte[] { 1 });
		// First start: the saved ver equals the bundled 1, so game.so is ignored although it
		// exists. Second start: ver 2 but no game.so, so the bundled library again, which gives
		// two lib logs and no file log.
		app.getSharedPreferences("Cocos2dxPrefsFile", 0).edit().putInt("ver", 1).commit();
		start(); // the asset's version is 1 too
		app.getFileStreamPath("game.so").delete();
		app.getSharedPreferences("Cocos2dxPrefsFile", 0).edit().putInt("ver", 2).commit();
		start();

		assertEquals(2, ShadowLog.getLogsForTag("lib").size());
		assertTrue(ShadowLog.getLogsForTag("file").isEmpty());
	}

	@Test
	public void plistVersionIsReadAndMalformedPlistThrows() throws Exception {
		assertEquals(1, VersionXmlParse.getVersionFromPlist(RuntimeEnvironment.getApplication().getAssets().open("appconfig.plist")));
		// A ver that is a value rather than a key leaves no version, and parseInt fails on x
		// before the unclosed dict is reached; both calls throw.
		assertThrows(Exception.class, () -> VersionXmlParse.getVersionFromPlist(plist("<plist><dict><key>name</key><string>ver</string></dict></plist>")));
		assertThrows(Exception.class, () -> VersionXmlParse.getVersionFromPlist(plist("<plist><dict><key>ver</key><integer>x</integer>")));
	}

	private static InputStream plist(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void noNetworkAsksUntilConnectedThenRelaunches() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// With no active network, the start shows a question that cannot be cancelled.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		msclient activity = start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请检查网络是否正常连接?", shadowOf(dialog).getMessage());
		assertFalse(shadowOf(dialog).isCancelable());
		msclient.nLogin();
		idle();
		// Not even the initialisation was logged, so with no network nothing is expected to reach
		// the SDK.
		assertTrue(ShadowLog.getLogsForTag("UCGameSDK").isEmpty());

		// Declining while still offline is expected to show a fresh dialog rather than reuse the
		// old one.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(dialog, again);
		assertTrue(again.isShowing());

		shadowOf(connectivity).setActiveNetworkInfo(online);
		again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Once online, declining is expected to relaunch the activity and call System.exit. The
		// manager turns the exit into a SecurityException thrown out of idle, so the JVM keeps
		// running. checkPermission allows everything, so the later reset to null is not blocked.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("System.exit(" + status + ")");
			}
		});
		try {
			assertThrows(SecurityException.class, MsclientTest::idle);
		} finally {
			// Removed in finally, so later tests run without it.
			System.setSecurityManager(null);
		}
		Intent relaunch = shadowOf(activity).getNextStartedActivity();
		assertEquals(msclient.class.getName(), relaunch.getComponent().getClassName());
		// Masking tests only this flag, so other flags on the intent do not matter.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertTrue(ShadowLog.getLogsForTag("UCGameSDK").isEmpty());
	}

	@Test
	public void backReleasedClosesOpenWebViewWhileBackPressedIsSwallowed() {
		msclient activity = start();
		activity.m_webView = new WebView(activity);
		activity.m_webLayout.addView(activity.m_webView);
		activity.IsWebViewOpen = true;

		// A back press is consumed without closing anything, while other keys are left unhandled.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, activity.m_webLayout.getChildCount());
		assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Drains any main-thread work queued by the back release before the web view state is
		// checked.
		idle();

		assertEquals(0, activity.m_webLayout.getChildCount());
		assertFalse(activity.IsWebViewOpen);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void backGoesToActivityWithNoWebViewOpen() {
		msclient activity = start();
		// With no web view open, the back key is left to the activity, which finishes.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		assertTrue(activity.isFinishing());
	}
}
