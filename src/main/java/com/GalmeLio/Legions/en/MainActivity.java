/*
 * Unity game activity that, on creation, stores itself in static fields, registers for push
 * broadcasts, reads its config strings and the device ID, and starts the city lookup in
 * LocationUtils. Static entry points such as showADS, CloseADS and ShowFullAd can be called from
 * any thread. They post a message to myhandler, which runs on the main looper and dispatches to
 * show, Close or doFullScreenAdShow. show overlays a banner AdView and a close button through
 * WindowManager. ADSisShow records whether both are attached, so Close removes them only once.
 * act, wm, adView and close are statics shared across these calls, so InitZhiYouSDK or initShowADS
 * must set act before any of them runs.
 */
package com.GalmeLio.Legions.en;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.joboevan.push.bean.RegistBroastBean;
import com.joboevan.push.tool.PushManager;
import com.joboevan.push.tool.Tool;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayerActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MainActivity extends UnityPlayerActivity {

	/**
	 * Message codes for myhandler. SHOWFACEBOOK is accepted and does nothing, and SHOWHashKey has
	 * no case in handleMessage.
	 */
	public static final int SHOWADS = 0;
	public static final int CLOSEADS = 1;
	public static final int SHOWFULLAD = 2;
	public static final int SHOWFACEBOOK=3;
	public static final int SHOWHashKey = 4;


	public static MainActivity Instance;
	public static Activity act;
	public static String SqlName;
	public static String TableName;
	public static String FackBookLink;
	public static String IMEIID;
	public static String cityName;
	static InterstitialAd interstitialAd;
	static public WindowManager wm = null;
	/**
	 * wmParams places the banner and wmParams1 places the close button. show reuses both objects
	 * on every call.
	 */
	static public WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
	static public WindowManager.LayoutParams wmParams1 = new WindowManager.LayoutParams();
	static public Button close = null;
	/**
	 * True only while adView and close are both attached to wm.
	 */
	public static boolean ADSisShow = false;
	static AdView adView;
	public static Handler myhandler;
	/**
	 * Stays at 800x480 until InitZhiYouSDK or initShowADS reads the display size.
	 */
	private static int width = 800;
	private static int height = 480;
	/**
	 * Position codes for show. Each code gives the banner one gravity and the close button
	 * another. An unknown value keeps whatever gravities the previous call left.
	 */
	public static final byte POS_LEFT_TOP = 0;
	public static final byte POS_MID_TOP = 1;
	public static final byte POS_RIGHT_TOP = 2;
	public static final byte POS_LEFT_MID = 3;
	public static final byte POS_MID_MID = 4;
	public static final byte POS_MID_RIGHT = 5;
	public static final byte POS_LEFT_BOTTOM = 6;
	public static final byte POS_MID_BOTTOM = 7;
	public static final byte POS_RIGHT_BOTTOM = 8;
	/**
	 * Action under which receiver is registered for push broadcasts.
	 */
	public static String RECEIVER_MESSAGE_ACTION="RECEIVER_MESSAGE_ACTION";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Instance = this;
		// Sets act, which getResString and getIMEI below read, so this call must come first.
		InitZhiYouSDK(Instance);
		SqlName = getResString(R.string.DBname);
		TableName = getResString(R.string.userInfoTable);
		FackBookLink = getResString(R.string.fackbookLink);
		getIMEI();
		// This may set cityName now. The listener it registers may overwrite it later.
		LocationUtils.getCNBylocation(Instance);
		
	}

	public static void CloseADS()
	{
		// Unlike showADS and ShowFullAd, this does not call newHandler, so one of those must have
		// run first to create myhandler.
		Message msg = new Message();
		msg.what = CLOSEADS;
		msg.obj = null;
		myhandler.sendMessage(msg);
	}
	
	// 初始化，传递当前activity的参数
	public static void InitZhiYouSDK(Activity activity) {
		act = activity;
		width = act.getWindowManager().getDefaultDisplay().getWidth();
		height = act.getWindowManager().getDefaultDisplay().getHeight();
		// Registration reads act, so it has to follow the assignment above.
		registerPush();
	}
	
	public static void ShowFaceBook() {
		// Needs Instance, so onCreate must have run.
		Intent intent = new Intent(Instance, MyFaceBook.class);
		Instance.startActivity(intent);
	}

	public static void ShowFullAd() {
		newHandler();
		Message msg = new Message();
		msg.what = SHOWFULLAD;
		myhandler.sendMessage(msg);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// unregisterReceiver throws if the receiver is not registered. That exception is swallowed
		// so super.onDestroy still runs.
		try {
			if (receiver != null) {
				this.unregisterReceiver(receiver);
			}
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	public static void showADS(int type)
	{
		newHandler();
		Message msg = new Message();
		msg.what = SHOWADS;
		// The position travels as a string, and handleMessage parses it back. A null obj there is
		// treated as 0, POS_LEFT_TOP.
		msg.obj = Integer.toString(type);
		myhandler.sendMessage(msg);
	}


	static void registerPush() 
	{
		Log.w("Log", "registerBroadCast start");
		// receiver is a static field set when the class initialises, so it is already non-null
		// here.
		RegistBroastBean bean = new RegistBroastBean(act, receiver, RECEIVER_MESSAGE_ACTION);
		Tool.registReceiver(bean);
		Log.w("Log", "registerBroadCast end");
		boolean connected = PushManager.getInstance().connect(act.getApplicationContext(), true);
		Log.w("Log", "PushManager connect:" + connected);
	}

	private static BroadcastReceiver receiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			// Only logs the action; pushed messages get no other handling here.
			String action = intent.getAction();
			Log.d("Log", "MainActivity#BroadCastReceiver action:" + action);
		}
	};

	public static String getResString(int resource){
		return act.getResources().getString(resource);
	}

	public static void doFullScreenAdShow() 
	{
		// The interstitial is created once and reused. Each call sends a new request and attaches
		// a fresh MyAdListener.
		if (interstitialAd == null) {
			// 创建interstitialAd
			interstitialAd = new InterstitialAd(act, getResString(R.string.ourpublishid));
		}

		AdRequest adRequest = new AdRequest();
		interstitialAd.loadAd(adRequest);
		interstitialAd.setAdListener(new MyAdListener());
	}    


	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{ 

		super.onConfigurationChanged(newConfig); 

		// Only prints the new orientation; nothing in the layout changes.
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{ 
			System.out.print("横屏");
		} 
		else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) 
		{ 
			System.out.print("竖屏");
		} 
	}




	public static void initShowADS(Activity activity) {
		act = activity;
		width = act.getWindowManager().getDefaultDisplay().getWidth();
		height = act.getWindowManager().getDefaultDisplay().getHeight();
	}

	public static void newHandler() {
		if (myhandler == null) {
			// Runs on the main looper, so ad views are added and removed on the UI thread
			// whichever thread posts. The handler is created once and reused.
			myhandler = new Handler(Looper.getMainLooper()) {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case SHOWADS:
						show(msg.obj!=null?Integer.parseInt((String)msg.obj):0);
						break;
					case CLOSEADS:
						Close();
						break;
					case SHOWFULLAD:
						doFullScreenAdShow();
						break;
					case SHOWFACEBOOK:
						break;
					}
				}
			};
		}
	}

	public static void Close() {
		// The flag keeps removeView from being called on views that are not attached, which
		// WindowManager rejects with an exception.
		if (ADSisShow) {
			wm.removeView(adView);
			wm.removeView(close);
			ADSisShow = false;
		}
	}

	public static void show(int position) {
		// A banner still shown is removed first, so the close button is never added twice.
		Close();
		// Fetched again on every call and kept in the static field for Close.
		wm =  (WindowManager)act.getSystemService(Context.WINDOW_SERVICE);
		// 设置LayoutParams(全局变量）相关参数
		wmParams.type = LayoutParams.TYPE_APPLICATION;
		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
		switch (position) {
		case POS_LEFT_TOP:
			wmParams.gravity = Gravity.LEFT | Gravity.TOP;
			// 以屏幕左上角为原点，设置x、y初始值
			wmParams.x = 0;
			wmParams.y = 0;
			wmParams1.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			wmParams1.x = 0;
			wmParams1.y = 0;

			break;
		case POS_MID_TOP:
			wmParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			wmParams.x = 0;
			wmParams.y = 0;
			wmParams1.gravity = Gravity.RIGHT | Gravity.TOP;
			wmParams1.x = 0;
			wmParams1.y = 0;

			break;
		case POS_RIGHT_TOP:
			wmParams.gravity = Gravity.TOP | Gravity.RIGHT;
			wmParams.x = 0;
			wmParams.y = 0;
			wmParams1.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			wmParams1.x = 0;
			wmParams1.y = 0;

			break;
		case POS_LEFT_MID:
			wmParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			wmParams.x = 0;
			wmParams.y = 0;
			wmParams1.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
			wmParams1.x = 0;
			wmParams1.y = 0;

			break;
		case POS_MID_MID:
			wmParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
			wmParams.x = 0;
			wmParams.y = 0;
			wmParams1.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			wmParams1.x = 0;
			wmParams1.y = 0;

			break;
		case POS_MID_RIGHT:
			wmParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			wmParams.x = 0;
			wmParams.y = 0;
			wmParams1.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
			wmParams1.x = 0;
			wmParams1.y = 0;

			break;
		case POS_LEFT_BOTTOM:
			wmParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
			wmParams.x = 0;
			wmParams.y = 0;
			wmParams1.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			wmParams1.x = 0;
			wmParams1.y = 0;

			break;
		case POS_MID_BOTTOM:
			wmParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			wmParams.x = 0;
			wmParams.y = 0;
			wmParams1.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			wmParams1.x = 0;
			wmParams1.y = 0;

			break;
		case POS_RIGHT_BOTTOM:
			wmParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			wmParams.x = 0;
			wmParams.y = 0;
			wmParams1.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			wmParams1.x = 0;
			wmParams1.y = 0;

			break;
		default:
			break;
		}

		// 设置悬浮窗口长宽数据
		wmParams.width = LayoutParams.WRAP_CONTENT;
		wmParams.height = LayoutParams.WRAP_CONTENT;
		// A new AdView is built each time; Close above has already removed the previous one.
		adView = new AdView(act, AdSize.BANNER, getResString(R.string.ourpublishid));
		wm.addView(adView, wmParams);
		wmParams1.type = LayoutParams.TYPE_APPLICATION;
		wmParams1.format = PixelFormat.RGBA_8888;
		wmParams1.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
		wmParams1.width = LayoutParams.WRAP_CONTENT;
		wmParams1.height = LayoutParams.WRAP_CONTENT;
		
		// The button is created once on the application context and reused. Its background and
		// listener are set again on each call.
		if(close==null)
		{
			close = new Button(act.getApplicationContext());
		}
		close.setBackgroundResource(R.drawable.close);
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Goes through CloseADS and myhandler rather than calling Close directly.
				CloseADS();
			}
		});
		wm.addView(close, wmParams1);
		AdRequest adRequest = new AdRequest();
		adView.loadAd(adRequest);
		// Set only after both addView calls succeed, so Close never removes views that are not
		// attached.
		ADSisShow = true;
	}
	
	public void getIMEI(){
		TelephonyManager tm = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE); 
		String deviceId = tm.getDeviceId();
		// A missing device ID is stored as the marker "imeiisnull", so IMEIID is non-null once
		// this has run.
		if(deviceId == null)
		{
			IMEIID="imeiisnull";
		}
		else
		{
			IMEIID =deviceId;
		}
	}
	
	
	public void PrintHashKey() {

		try {
			// Shows one key hash per signing certificate: the Base64 of the SHA-1 digest of the
			// certificate bytes. Both lookup failures are ignored without any message.
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				// Base64.DEFAULT ends the text with a newline.
				String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
				Log.d("KeyHash:", keyHash);
				Toast.makeText(Instance, keyHash, Toast.LENGTH_LONG).show();
			} 
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}
	}
}
