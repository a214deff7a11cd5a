/*
 * Base for the activity tests. Before each test it resets two static flags of msclient and puts a
 * fresh UCGameSDK into the SDK's static field, so no state left by one test carries into the next.
 * Its helpers start the activity, drain the main looper and search the log.
 */
package com.dordania.wzzhuc;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.uc.gamesdk.UCGameSDK;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Starts msclient as Robolectric starts it, after clearing the state that one start leaves in statics. */
@RunWith(RobolectricTestRunner.class)
public abstract class MsclientTest {
	@Before
	public void clearStatics() throws Exception {
		setStatic(msclient.class, "isConnection", false);
		setStatic(msclient.class, "isLogin", false);
		// The SDK's constructor is private, so reflection builds the new instance that defaultSDK
		// then returns.
		Constructor<UCGameSDK> sdk = UCGameSDK.class.getDeclaredConstructor();
		sdk.setAccessible(true);
		setStatic(UCGameSDK.class, "sdk", sdk.newInstance());
	}

	static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	static msclient start() {
		return Robolectric.buildActivity(msclient.class).setup().get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Matches on a substring, so any part of a message is enough.
	 */
	static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			if (item.msg.contains(text))
				return true;
		return false;
	}
}
