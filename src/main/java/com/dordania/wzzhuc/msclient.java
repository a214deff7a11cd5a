/*
 * Runs the Cocos2d-x game activity and links it to the UC game SDK. onCreate loads the native
 * library, either the bundled one or a copy in the files directory, checks the network,
 * initializes the SDK and adds border images. Static entry points post codes to a handler created
 * in onCreate, which then runs login, payment, user center or exit; a successful login goes to
 * native code through nativeDll. State is shared through static fields, so onCreate must run
 * before any entry point.
 */
package com.dordania.wzzhuc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCFloatButtonCreateException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.UCLoginFaceType;
import cn.uc.gamesdk.UCOrientation;
import cn.uc.gamesdk.info.FeatureSwitch;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import com.dordania.szwyr.uc.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class msclient extends Cocos2dxActivity{
	/**
	 * Overwritten by each onCreate and read by the static entry points.
	 */
	public static Activity actInstance;
	
	/**
	 * Built in onCreate, so its messages run on that thread; null until then.
	 */
	private static MyHandler mh;
	/**
	 * Becomes 1 after a network retry, so the next successful check restarts the app instead of
	 * initializing the SDK.
	 */
	private static int nReconection = 0;
	
	/**
	 * Set by a successful login; decides whether leaving the login screen offers to quit.
	 */
	private static boolean isLogin = false;
	/**
	 * Set only on the first successful network check; until then MyHandler drops every message.
	 */
	private static boolean isConnection = false;
	private static platformInterface m_platformInterface = null;
	
	public LinearLayout m_webLayout;
	
    /**
     * While true, Back closes the web view instead of reaching the game.
     */
    public boolean IsWebViewOpen = false;
    
    public WebView m_webView;
    
    
    private String mPayDescription = "";
    private final float m_DesignResolutionSize_With = 960.0f;
	private final float m_DesignResolutionSize_Height = 640.0f;
	
	public boolean m_connected;
    
	public msclient() {
		m_connected = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Loaded before the base onCreate so native code exists during its setup.
		loadSO();
		super.onCreate(savedInstanceState);

		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		 
		//WebView弹窗初始化
	    	m_platformInterface = new platformInterface(this);
	    	
		actInstance = msclient.this;
		mh = new MyHandler();
		nReconection = 0;
		
		initConnect();
		
		addImageForView();
		
		// Empty full-screen layout laid over the game content.
		m_webLayout = new LinearLayout(this); 
		actInstance.addContentView(m_webLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));  
	}
	
	/**
	 * Fills the bars left by fitting the 960x640 design into the window with 190-pixel-wide border
	 * images.
	 */
	public void addImageForView(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				//获取分辨率
				int Win_width = msclient.actInstance.getWindowManager().getDefaultDisplay().getWidth();
				int Win_Hight = msclient.actInstance.getWindowManager().getDefaultDisplay().getHeight();
				
				//缩放比
				float scale_Y = Win_Hight / m_DesignResolutionSize_Height;
				float scale_X = Win_width / m_DesignResolutionSize_With;
				float scale = 1.0f;
				
				// Takes the smaller scale so the whole design fits: a 1280x720 window gives 1.125
				// against 1.333, so the design occupies 1080x720.
				if(scale_Y >= scale_X)
				{
					scale = scale_X;
				}
				else
					scale = scale_Y;
				
				//左边界图进行偏移
				int Image_With = (int) (Win_width - m_DesignResolutionSize_With * scale) / 2;
				
	            // Each bar is (1280 - 1080) / 2 = 100 wide; a left margin of 100 - 190 = -90 puts
	            // this image's right edge at the design's left edge.
	            ImageView mageViwLeft = new ImageView(msclient.actInstance);
				mageViwLeft.setBackgroundResource(R.drawable.biankuangzuo);
				FrameLayout.LayoutParams btParams = new FrameLayout.LayoutParams(190,
						Win_Hight);
				btParams.leftMargin = Image_With - 190;
				btParams.topMargin = 0;

				msclient.actInstance.addContentView(mageViwLeft, btParams);
			    btParams.gravity = Gravity.LEFT;
			    
			    //右
				ImageView mageViwR = new ImageView(msclient.actInstance);
				mageViwR.setBackgroundResource(R.drawable.biankuangyou);
				mageViwR.setAdjustViewBounds(true);
				mageViwR.setMaxHeight(Win_Hight);
				mageViwR.setMaxWidth(mageViwLeft.getWidth());
				FrameLayout.LayoutParams btParamsR = new FrameLayout.LayoutParams(190,
						Win_Hight);
				// Starts where the design ends: 1080 + 100 = 1180.
				btParamsR.leftMargin = (int) (m_DesignResolutionSize_With * scale + Image_With) ;
				btParamsR.topMargin = 0;

				msclient.actInstance.addContentView(mageViwR, btParamsR);
			    btParamsR.gravity = Gravity.LEFT;
			}
		});
	}

	/**
	 * Retry is the only way out of the dialog; it sets nReconection to 1 and checks again.
	 */
	private void initConnect() {
		// 判断网络是否连接上
		if (!isConnect(this)) {
			// 没连接上，弹出Dialog提示
			AlertDialog.Builder builder = new AlertDialog.Builder(actInstance);
			builder.setTitle("提示");
			builder.setMessage("请检查网络是否正常连接?");
			builder.setCancelable(false);
			builder.setNegativeButton("重试",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							nReconection = 1;
							initConnect();
						}
					});

			AlertDialog alert = builder.create();
			alert.show();
		} else {
			// 有网络
			// 1表示重连
			if (nReconection == 0) {
				// First launch initializes here; after a retry the app is restarted instead.
				ucSdkInit();
				isConnection = true;
			} else {
				GameResetInit();
			}
		}
	}

	
	/**
	 * True only for an active network that is connected and in state CONNECTED; any exception
	 * gives false.
	 */
	public static boolean isConnect(Context context) {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();

				if (info != null && info.isConnected()) {
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			Log.v("error", e.toString());
		}

		return false;
	}

	/**
	 * Relaunches the app's launch intent with CLEAR_TOP, then ends the current process.
	 */
	public void GameResetInit() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent i = msclient.this
						.getBaseContext()
						.getPackageManager()
						.getLaunchIntentForPackage(
								msclient.this.getBaseContext()
										.getPackageName());

				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				msclient.this.startActivity(i);
				System.exit(0);
			}
		});
	}

	/**
	 * Registers a logout listener that only logs, then sets the Constant IDs, landscape
	 * orientation and widget login UI before initSDK.
	 */
	private void ucSdkInit() {
		try {
			UCGameSDK.defaultSDK().setLogoutNotifyListener(
					new UCCallbackListener<String>() {
						@Override
						public void callback(int statuscode, String msg) {
							String content = "游戏接收到用户退出通知。" + msg;
							Log.e("UCGameSDK", content);
						}
					});
		} catch (UCCallbackListenerNullException e1) {
		}

		try {

			
			GameParamInfo gpi = new GameParamInfo();
			
			gpi.setCpId(Constant.cpId);
			gpi.setGameId(Constant.gameId);
			gpi.setServerId(Constant.serverId);
			
			
			FeatureSwitch fs = new FeatureSwitch(true, false);

			gpi.setFeatureSwitch(fs);
			
			UCGameSDK.defaultSDK().setOrientation(UCOrientation.LANDSCAPE);
			
			UCGameSDK.defaultSDK().setLoginUISwitch(UCLoginFaceType.USE_WIDGET);
			
			UCGameSDK.defaultSDK().initSDK(this, UCLogLevel.DEBUG, Constant.debugMode, gpi,
					new UCCallbackListener<String>() {
						@Override
						public void callback(int code, String msg) {
							Log.e("UCGameSDK", "UCGameSDK初始化接口返回数据 msg:"+ msg + ",code:" + code +",debug:"+Constant.debugMode+"\n");							
							// -100 re-runs the whole setup from the callback; other codes are only
							// logged.
							switch (code) {
							case -100:// 初始化未成功，重新初始化
								ucSdkInit();
								break;
							default:
								break;
							}
						}
					});
		} catch (UCCallbackListenerNullException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Results arrive in the callback, which may also re-run init or offer to quit.
	 */
	private void ucSdkLogin() {
		try {
			UCCallbackListener<String> loginCallbackListener = new UCCallbackListener<String>() {
				@Override
				public void callback(int code, String msg) {
					Log.e("UCGameSDK", "UCGameSdk登录接口返回数据:"
							+ "code=" + code + "," + "msg=" + msg);
					// Native code gets the fixed token "UC" and the SDK session id as sign; then
					// the float button appears.
					if (code == 0) {// 登陆成功
						SelectActor actor = new SelectActor();
						actor.sToken = "UC";
						actor.sSign = UCGameSDK.defaultSDK().getSid();

						nativeDll.nLoginNve(actor);
						
						isLogin = true;
						
						//显示悬浮框
						ucSdkFloatButton();
					}
					if (code == -10) {// 初始化失败,重新初始化
						ucSdkInit();
					}
					// If the login screen closes with no login yet, cancelLogin asks to quit, and
					// No reopens login.
					if (code == -600) {// 离开登陆界面
						if (!isLogin)
							cancelLogin();
					}
				}
			};

			UCGameSDK.defaultSDK().login(actInstance, loginCallbackListener);
		} catch (UCCallbackListenerNullException e) {
			e.printStackTrace();
		}
	}
	
	private void showBBS()
	{
		ucSdkEnterUserCenter();
	}
	
	private void ucSdkFloatButton(){
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					UCGameSDK.defaultSDK().createFloatButton(msclient.this,
								new UCCallbackListener<String>() {
							@Override
							public void callback(int statuscode,
									String data) {
								Log.d("SelectServerActivity`floatButton Callback", "statusCode == "
										+ statuscode + "  data == " + data);
							}
						});
					
						UCGameSDK.defaultSDK().showFloatButton(msclient.this, 100, 50, true);
					
				} catch (UCCallbackListenerNullException e) {
					e.printStackTrace();
				} catch (UCFloatButtonCreateException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Ignores every message until isConnection is set; HANDLER_INIT does nothing.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (!isConnection)
				return;
			switch (msg.what) {
			case Constant.HANDLER_INIT:
				break;
			case Constant.HANDLER_LOGIN:
				ucSdkLogin();
				break;
			case Constant.HANDLER_PALY:
				// The payment JSON comes in msg.obj from C2JStaticPay.
				ucSdkPay((String) msg.obj);
				break;
			case Constant.HANDLER_NEXIT:
				ucSdkExit();
				break;
			case Constant.HANDLER_SHOW_BBS:
				showBBS();
				break;
			}
		}
	};

	/**
	 * Entry points only queue a code and always return true, so the result does not report
	 * success; calling one before onCreate fails on the null handler.
	 */
	public static boolean nInit() {
		mh.sendEmptyMessage(Constant.HANDLER_INIT);
		return true;
	}

	public static boolean nLogin() {
		mh.sendEmptyMessage(Constant.HANDLER_LOGIN);
		return true;
	}
	
	public static boolean C2JStaticBBS() {
		mh.sendEmptyMessage(Constant.HANDLER_SHOW_BBS);
		return true;
	}

	public static boolean C2JStaticPay(String payInfo) {
		Message msg = new Message();
		msg.what = Constant.HANDLER_PALY;
		msg.obj = payInfo;
		mh.sendMessage(msg);
		return true;
	}

	public static boolean nExit() {
		mh.sendEmptyMessage(Constant.HANDLER_NEXIT);
		return true;
	}

	/**
	 * amount and mPayDescription persist, so a payload that fails to parse reuses earlier values
	 * for the fields not reached.
	 */
	private float amount = 0;
	/**
	 * Only status 0 with an order prints its id, amount and pay way; other results are ignored.
	 */
	private UCCallbackListener<OrderInfo> payResultListener = new UCCallbackListener<OrderInfo>() {
		
		@Override
		public void callback(int statudcode, OrderInfo orderInfo) {
			// 状态码为0表示支付成功
			if(statudcode == 0 && orderInfo!=null){
			String ordereId = orderInfo.getOrderId();
			float orderAmount = orderInfo.getOrderAmount();
			int payWay = orderInfo.getPayWay(); // 充值渠道
			String payWayName = orderInfo.getPayWayName(); // 充值渠道名
			System.out.print(new StringBuilder()
			.append(ordereId).append(",")
			.append(orderAmount).append(",")
			.append(payWay).append(",")
			.append(payWayName)
			.toString());

			}
		}
	};
	
	/**
	 * Needs exactly five comma-separated fields: role id, name, level, zone id, zone name, e.g.
	 * "1001,Hero,12,3,East"; other counts are skipped and SDK errors swallowed.
	 */
	public static boolean C2JStaticsubmitExtendData(final String extendData) {
		actInstance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
					String[] parts = extendData.split("\\,");
					Log.e("AssetVerValue", extendData);
					if (parts.length == 5) {
						try {
							/**
							 * 提交游戏角色相关数据给UC SDK报备，多项数据使用JSONObject格式传入
							 */
							JSONObject jsonExData = new JSONObject();
							jsonExData.put("roleId", parts[0]); // 角色ID
							jsonExData.put("roleName", parts[1]);// 角色名称
							jsonExData.put("roleLevel", parts[2]);// 角色等级
							jsonExData.put("zoneId", parts[3]);// 区ID
							jsonExData.put("zoneName", parts[4]);// 区名称
							UCGameSDK.defaultSDK().submitExtendData(
									"loginGameRole", jsonExData);
							Log.e("UCGameSDK", "提交游戏扩展数据功能调用成功");

						} catch (Exception e) {
						}
					}
				}
		});

		return true;
	}


	/**
	 * Runs on the handler's thread: waits 100 ms, then reads productPrice and payDescription, e.g.
	 * {"productPrice":6,"payDescription":"gems"} gives amount 6.0, and pays with the fixed server
	 * id.
	 */
	private void ucSdkPay(String ProductInfo) {
	
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
		}
	
		try
		{
			JSONObject rs = new JSONObject(ProductInfo);
			amount = rs.getInt("productPrice");
			mPayDescription = rs.getString("payDescription");
		}
		catch(JSONException e){
			e.printStackTrace();
		}
		PaymentInfo pInfo = new PaymentInfo();
		pInfo.setCustomInfo(mPayDescription); // 设置充值附加信息（CP自定义信息）

		pInfo.setServerId(Constant.serverId);
		pInfo.setAmount(amount);
	
		try {
			UCGameSDK.defaultSDK().pay(getApplicationContext(), pInfo, payResultListener);
		} catch (UCCallbackListenerNullException e) {
		}
	}
	
	
	/**
	 * Yes exits the SDK and kills the process; No reopens login.
	 */
	private void cancelLogin() {
		new AlertDialog.Builder(this).setTitle("退出").setMessage("是否确定退出游戏?")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ucSdkExit();
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ucSdkLogin();
					}
				}).show();
	}
	
	
	/**
	 * Kills the process right after exitSDK, so no code after a call here runs.
	 */
	private void ucSdkExit() {
		UCGameSDK.defaultSDK().exitSDK();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	/**
	 * -11 (not logged in) opens login and -10 (not initialized) re-runs init.
	 */
	private void ucSdkEnterUserCenter() {
		try {
			UCGameSDK.defaultSDK().enterUserCenter(getApplicationContext(),
					new UCCallbackListener<String>() {
						@Override
						public void callback(int statuscode, String data) {
							switch (statuscode) {
							case -11:// 用户未登录
								ucSdkLogin();
								break;
							case -10:// SDK未初始化
								ucSdkInit();
								break;
	
							default:
								break;
							}
						}
					});
	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ending the process here means static state never outlives the activity.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

    /**
     * getLibName returns either the literal "game", loaded by name, or an absolute path, loaded
     * with System.load.
     */
    void loadSO()
    {
		String lib = getLibName();

		if(lib=="game")
		{
			Log.e("lib","game");
			System.loadLibrary(lib);
		}
		else
		{
			Log.e("file","game");
			System.load(lib);
		}    	
    }

	/**
	 * If libgame.so exists in the files directory, it replaces game.so through a 1024-byte copy
	 * and is then deleted; a failed copy deletes game.so. The bundled appconfig.plist version (0
	 * if unreadable) is then compared with the saved "ver".
	 */
	private String getLibName()
	{
    	int AssetVerValue = 0;
    	try 
		{
    		InputStream in = getResources().getAssets().open("appconfig.plist");
    		AssetVerValue = VersionXmlParse.getVersionFromPlist(in);
    		Log.e("AssetVerValue", String.valueOf(AssetVerValue));
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		File filenew = this.getFileStreamPath("libgame.so");
		File fileold = this.getFileStreamPath("game.so");
    		if(filenew.exists())
    		{
    			try
    			{
					if(fileold.exists())
					{
						fileold.delete();
					}
					
	    			try (FileInputStream filein = new FileInputStream(filenew);
	    				FileOutputStream fileout = new FileOutputStream(fileold))
	    			{
		    		byte[] tempbytes = new byte[1024];
		    		int byteread = 0;
		    		
		    		while ((byteread = filein.read(tempbytes)) != -1)
		    		{
		    			fileout.write(tempbytes, 0, byteread);
		    		}
		    		
	    			fileout.flush();
	    			}
	    			
	    			filenew.delete();
    	        }
    	        catch (IOException e){ fileold.delete(); }
    		}
    		
    			
			SharedPreferences Save = getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE); 
			int SaveAssetVer = Save.getInt("ver", 0);
			
			// Only a strictly newer saved version picks game.so: bundled 3 with saved 5 returns
			// its path if the file is present, while saved 3 or a missing file gives "game".
			if(SaveAssetVer > AssetVerValue)
			{
				if(fileold.exists())
				{
					return fileold.getAbsolutePath();
				}
				else
				{
					return "game";
				}
			}
			else
			{
				return "game";
			}
		}
    
    /**
     * Null before the first onCreate.
     */
    public static Object getJavaActivity() {
    	return actInstance;
    }
    
    /**
     * With the web view open, a released Back closes it, a pressed Back is consumed, and other
     * keys pass through.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	boolean result = true;
    	
    	if (!IsWebViewOpen) {
    		result = super.dispatchKeyEvent(event);
    	}else{
        	//BACK按键
    		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
        	{
        		platformInterface.removeWebView();
        	}else if (event.getKeyCode() != KeyEvent.KEYCODE_BACK){//取消back键发事件
        		Log.e("Vincent", "removeWebView3");
        		result = super.dispatchKeyEvent(event);
			}
		}
    	
    	return result;
    }
}
