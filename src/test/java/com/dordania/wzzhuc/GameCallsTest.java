/*
 * Drives the static entry points that the native game calls on msclient and checks their effects
 * through the in-memory SDK's state, the log and the activity's views. After such calls the tests
 * run idle(), so main-thread work queued by the call has run before anything is asserted.
 */
package com.dordania.wzzhuc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.info.PaymentInfo;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/** The calls that the native game makes, each through msclient's handler and the UC SDK. */
public class GameCallsTest extends MsclientTest {
	private static UCGameSDK sdk() {
		return UCGameSDK.defaultSDK();
	}

	/**
	 * Counts the initialisation answers logged under the UCGameSDK tag. Each start logs one, so a
	 * count above one shows that initSDK ran again.
	 */
	private static int inits() {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UCGameSDK"))
			if (item.msg.startsWith("UCGameSDK初始化接口返回数据"))
				count++;
		return count;
	}

	@Test
	public void loginHandsSessionToGameAndShowsFloatButton() {
		msclient activity = start();
		msclient.nLogin();
		idle();

		String sid = sdk().getSid();
		assertNotNull(sid);
		assertTrue(logged("UCGameSDK", "code=0,msg=" + sid));
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The float button is expected to be the last view added to the content view, after the
		// borders and the web layout.
		View floatButton = content.getChildAt(content.getChildCount() - 1);
		assertTrue(floatButton instanceof Button);
		assertTrue(floatButton.isShown());
	}

	@Test
	public void endedSdkIsInitialisedAgainByLoginAndUserCentre() {
		start();
		sdk().exitSDK();
		msclient.nLogin();
		idle();
		// Two initialisations: one from start, and one caused by nLogin because exitSDK had
		// cleared the game parameters; no session is expected from that same call.
		assertEquals(2, inits());
		assertNull(sdk().getSid());

		sdk().exitSDK();
		msclient.C2JStaticBBS();
		idle();
		assertEquals(3, inits());
	}

	@Test
	public void leftLoginScreenAsksToExitAndNoLogsInAgain() {
		start();
		// The SDK's next login then answers -600 once, which the test expects to become the exit
		// question.
		sdk().cancelNextLogin();
		msclient.nLogin();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否确定退出游戏?", shadowOf(dialog).getMessage());
		// Declining the exit is expected to retry login, which now succeeds because the cancel
		// flag was consumed by the first attempt.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertNotNull(sdk().getSid());

		// once logged in, leaving the login screen asks nothing
		sdk().cancelNextLogin();
		msclient.nLogin();
		idle();
		// The same dialog object shows that no new question appeared.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void leftLoginScreenYesExits() {
		start();
		sdk().cancelNextLogin();
		msclient.nLogin();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// ShadowProcess records the kill instead of ending the JVM.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/**
	 * Captures System.out for one pay call and restores it in finally even if the call throws, so
	 * later tests print normally.
	 */
	private static String paidOutput(String payInfo) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			msclient.C2JStaticPay(payInfo);
			idle();
		} finally {
			System.setOut(out);
		}
		return new String(printed.toByteArray(), StandardCharsets.UTF_8);
	}

	@Test
	public void payTakesPriceAndDescriptionAndPrintsPaidOrder() {
		start();
		sdk().setPayWay(3, "支付宝");
		String printed = paidOutput("{\"productPrice\":6,\"payDescription\":\"60元宝\"}");

		PaymentInfo payment = sdk().getLastPayment();
		assertEquals(6f, payment.getAmount(), 0f);
		assertEquals("60元宝", payment.getCustomInfo());
		assertEquals(Constant.serverId, payment.getServerId());
		// With a pay way set, the SDK answers with an order, and the printed line is expected to
		// end with the amount, the pay way id and its name: 6.0, 3 and 支付宝.
		assertTrue(printed, printed.endsWith(",6.0,3,支付宝"));
	}

	@Test
	public void unpaidPrintsNothingAndUnreadableJsonStillPays() {
		start();
		// With no pay way set, the SDK answers UNPAID (-1) with no order, and nothing is expected
		// to be printed.
		assertEquals("", paidOutput("{\"productPrice\":6,\"payDescription\":\"60元宝\"}"));
		PaymentInfo first = sdk().getLastPayment();

		// Text that is not JSON still reaches pay with a new PaymentInfo; the assertions expect it
		// to carry the earlier price 6 and description.
		paidOutput("not json");
		PaymentInfo payment = sdk().getLastPayment();
		assertNotSame(first, payment);
		assertEquals(6f, payment.getAmount(), 0f);
		assertEquals("60元宝", payment.getCustomInfo());
	}

	@Test
	public void userCentreBeforeLoginStartsLogin() {
		start();
		// Before any login, the user centre call is expected to start a login, which leaves a
		// session id.
		msclient.C2JStaticBBS();
		idle();
		assertNotNull(sdk().getSid());
	}

	@Test
	public void exitEndsSdkAndProcess() {
		start();
		msclient.nLogin();
		// nExit is queued right after nLogin, and both run in the single idle; a null sid and a
		// killed process are what the test expects once both have run.
		msclient.nExit();
		idle();
		assertNull(sdk().getSid());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void roleDataOfFivePartsAloneIsSubmitted() throws Exception {
		start();
		// Four parts and six parts are both ignored. Only exactly five parts become the
		// loginGameRole data, in the order role id, role name, level, zone id, zone name.
		msclient.C2JStaticsubmitExtendData("7,张三,12,3");
		msclient.C2JStaticsubmitExtendData("7,张三,12,3,三区,x");
		assertNull(sdk().getExtendData("loginGameRole"));

		// No idle follows this call, so the data is expected to be submitted on the calling
		// thread.
		msclient.C2JStaticsubmitExtendData("7,张三,12,3,三区");
		JSONObject data = sdk().getExtendData("loginGameRole");
		assertEquals("7", data.getString("roleId"));
		assertEquals("张三", data.getString("roleName"));
		assertEquals("12", data.getString("roleLevel"));
		assertEquals("3", data.getString("zoneId"));
		assertEquals("三区", data.getString("zoneName"));
	}

	@Test
	public void logoutNoticeReachesListenerSetAtStart() {
		start();
		msclient.nLogin();
		idle();
		String sid = sdk().getSid();
		sdk().exitSDK();
		// exitSDK calls the logout listener only when a sid exists, so this logged id proves that
		// the listener set at start received the notice.
		assertTrue(logged("UCGameSDK", "游戏接收到用户退出通知。" + sid));
	}
}
