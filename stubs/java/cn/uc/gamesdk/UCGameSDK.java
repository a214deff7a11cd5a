/* Stand-in for the UC game SDK (sign-in, user centre, payment, role data), which no registry
 * serves: it keeps its state in memory and answers each call from what it is given. It never
 * takes money: pay answers unpaid unless a test's own call to setPayWay has chosen a way to pay. */
package cn.uc.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;
import android.widget.FrameLayout;

import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class UCGameSDK {
	private static final int UNPAID = -1;

	private static UCGameSDK sdk = new UCGameSDK();

	private UCCallbackListener<String> logoutListener;
	private UCOrientation orientation;
	private UCLoginFaceType loginFaceType;
	private GameParamInfo gameParams; // null until initSDK
	private String sid; // null until login
	private boolean cancelNextLogin;
	private int payWay;
	private String payWayName; // null: nothing is paid
	private PaymentInfo lastPayment;
	private Button floatButton;
	private final Map<String, JSONObject> extendData = new HashMap<String, JSONObject>();

	private UCGameSDK() {
	}

	public static UCGameSDK defaultSDK() {
		return sdk;
	}

	private static void check(Object listener) throws UCCallbackListenerNullException {
		if (listener == null)
			throw new UCCallbackListenerNullException();
	}

	public void setLogoutNotifyListener(UCCallbackListener<String> listener)
			throws UCCallbackListenerNullException {
		check(listener);
		logoutListener = listener;
	}

	public void setOrientation(UCOrientation orientation) {
		this.orientation = orientation;
	}

	public void setLoginUISwitch(UCLoginFaceType loginFaceType) {
		this.loginFaceType = loginFaceType;
	}

	public void initSDK(Context context, UCLogLevel level, boolean debugMode, GameParamInfo info,
			UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
		check(listener);
		gameParams = info;
		listener.callback(0, "cpId=" + info.getCpId() + ",gameId=" + info.getGameId()
				+ ",serverId=" + info.getServerId());
	}

	public void login(Context context, UCCallbackListener<String> listener)
			throws UCCallbackListenerNullException {
		check(listener);
		if (gameParams == null) {
			listener.callback(-10, "SDK not initialised");
		} else if (cancelNextLogin) {
			cancelNextLogin = false;
			listener.callback(-600, "login screen left");
		} else {
			sid = UUID.randomUUID().toString();
			listener.callback(0, sid);
		}
	}

	/** A test's own call: the user leaves the next login screen. */
	public void cancelNextLogin() {
		cancelNextLogin = true;
	}

	public String getSid() {
		return sid;
	}

	public void createFloatButton(Activity activity, UCCallbackListener<String> listener)
			throws UCCallbackListenerNullException, UCFloatButtonCreateException {
		check(listener);
		if (sid == null)
			throw new UCFloatButtonCreateException();
		floatButton = new Button(activity);
		floatButton.setText("UC");
	}

	public void showFloatButton(Activity activity, int x, int y, boolean visible) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = x;
		params.topMargin = y;
		activity.addContentView(floatButton, params);
		floatButton.setVisibility(visible ? Button.VISIBLE : Button.GONE);
	}

	public void enterUserCenter(Context context, UCCallbackListener<String> listener)
			throws UCCallbackListenerNullException {
		check(listener);
		if (gameParams == null)
			listener.callback(-10, "SDK not initialised");
		else if (sid == null)
			listener.callback(-11, "not logged in");
		else
			listener.callback(0, sid);
	}

	/** A test's own call: the next payments are paid this way (a null name: unpaid again). */
	public void setPayWay(int payWay, String payWayName) {
		this.payWay = payWay;
		this.payWayName = payWayName;
	}

	public void pay(Context context, PaymentInfo info, UCCallbackListener<OrderInfo> listener)
			throws UCCallbackListenerNullException {
		check(listener);
		lastPayment = info;
		if (payWayName == null)
			listener.callback(UNPAID, null);
		else
			listener.callback(0, new OrderInfo(UUID.randomUUID().toString(), info.getAmount(),
					payWay, payWayName));
	}

	public PaymentInfo getLastPayment() {
		return lastPayment;
	}

	public void submitExtendData(String type, JSONObject data) {
		extendData.put(type, data);
	}

	public JSONObject getExtendData(String type) {
		return extendData.get(type);
	}

	/** Ends the session and the SDK; a signed-in user gets the logout notice. */
	public void exitSDK() {
		String user = sid;
		sid = null;
		gameParams = null;
		if (user != null && logoutListener != null)
			logoutListener.callback(0, user);
	}
}
