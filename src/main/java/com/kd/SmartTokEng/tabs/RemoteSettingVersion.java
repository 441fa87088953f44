package com.kd.SmartTokEng.tabs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.kd.SmartTokEng.MainApplication;
import com.kd.SmartTokEng.R;
import com.kd.SmartTokEng.common.NwUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

public class RemoteSettingVersion extends Activity implements View.OnClickListener{

	private NwUtil util;
	private TextView textVersion; //App ver.
	private TextView textVersionFW;
	private Button btnClose;

	public static HashMap hashMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_setting_version);

		registerReceiver(); //앱 종로를 위해서 Action receiver 등록

		util = new NwUtil(this);

		hashMap = loadLoginData();

		Intent intent = getIntent();
		// The firmware version defaults to 10 when the caller passes none, shown as "F/W Ver
		// 10.0".
		int mFwVer = intent.getIntExtra("FwVersion", 10);
		String mAppVer = "";

		//App Version
		try {
			// If the package lookup fails, mAppVer stays empty and the label reads "APP Ver ".
			PackageInfo i = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
			mAppVer = i.versionName;
		}catch(PackageManager.NameNotFoundException e) { }

		//App Version
		textVersion = (TextView)findViewById(R.id.text_version);
		textVersion.setText("APP Ver " + mAppVer);
		// A long press toggles the application-wide debug flag; returning false lets the event
		// continue to normal click handling.
		textVersion.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				MainApplication app = MainApplication.getInstance();
				if(app.VISIBLE_FLAG) { //true
					app.VISIBLE_FLAG = false;
					Toast.makeText(getApplicationContext(), "Debug : off", Toast.LENGTH_SHORT).show();
				} else {
					app.VISIBLE_FLAG = true;
					Toast.makeText(getApplicationContext(), "Debug : on", Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		});

		//Fw ver
		textVersionFW = (TextView)findViewById(R.id.text_version_fw);
		textVersionFW.setText(String.format("F/W Ver %d.0",mFwVer));

		btnClose = (Button)findViewById(R.id.close_Btn);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver registered in onCreate must be unregistered here, or Android reports a
		// leaked receiver for this destroyed activity.
		unregisterReceiver(appReceiver); //앱 종로를 위해서 Action receiver 등록 해지
		util = null;

		btnClose = null;

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void onClick(View view) {

	}

	public void onMessage(Message msg) {
		int type = msg.what;
	}

	/** 앱종료를 위해서 BrodcastReceiver 등록  */
	public void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.n_SmartTok.appfinish");
		filter.addAction("com.n_SmartTok.appmainreturn");
		filter.addAction("com.n_SmartTok.appgatewayreturn");
		// appdialogclose is accepted by the filter but matched by no branch in onReceive, so it
		// does nothing here.
		filter.addAction("com.n_SmartTok.appdialogclose");

		registerReceiver(appReceiver, new IntentFilter(filter));
	}

	/** 앱종료를 위해서 Action Receiver 선언  */
	public final BroadcastReceiver appReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			//앱 종로시 finishActivity 하기용
			if (action.equals("com.n_SmartTok.appfinish")) {
				finish();
			} else if (action.equals("com.n_SmartTok.appmainreturn")) {
				finish();
			} else if (action.equals("com.n_SmartTok.appgatewayreturn")) {
				finish();
			}

		}
	};

	// 폰의 HW Key(HOME 버튼) 에 대한 처리
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if(keyCode == KeyEvent.KEYCODE_HOME) {

			try {
				final String url = MainApplication.SERVER_URL + "mobile_logout.asp"; //LOGOUT (request)

				// hashMap is static and only set in onCreate, so it reflects the stored login data
				// from the last time any instance of this screen was created; the id is sent
				// URL-encoded, not as the loaded encodingUserid entry.
				String encodingUsreid = URLEncoder.encode(RemoteSettingVersion.hashMap.get("id").toString(), "UTF-8");

				final String logUrl= "UserID=" + encodingUsreid;
				new Thread(new Runnable() { public void run() { excutePost(url,logUrl); } }).start();

				Log.e("Logout", "logout!!");
			} catch(Exception e) {
				e.printStackTrace();
			}

			// The broadcast runs without waiting for the logout or its result, and also
			// closes this screen through its own receiver before finish is called directly.
			Intent intentAppFinish = new Intent("com.n_SmartTok.appfinish");
			sendBroadcast(intentAppFinish);
			finish();

		}
		return super.onKeyDown(keyCode, event);
	}

	public HashMap loadLoginData() {
		HashMap hashMap = new HashMap();

		SharedPreferences autoLogin = getSharedPreferences("LoginData", Activity.MODE_PRIVATE);
		String auto = autoLogin.getString("autoLogin", "F");
		String statelogin = autoLogin.getString("loginState", "F");

		//자동로그인 아이디, 비밀번호 호출
		String id = autoLogin.getString("id", "null");
		String pw = autoLogin.getString("pw", "null");
		String encodingUserId = autoLogin.getString("encodingUserid", "null");

		hashMap.put("autoLogin", auto);
		hashMap.put("loginState", statelogin);

		hashMap.put("id", id);
		hashMap.put("pw", pw);
		hashMap.put("encodingUserid", encodingUserId);

		return hashMap;
	}

	/**
	 * Http Post Request
	 * @param urlString
	 * @param postData
	 * @return response text, or null on failure
	 */
	public static String excutePost(String urlString, String postData) {

		URL url;
		HttpURLConnection conn = null;
		String responseText = null;
		try {
			url = new URL(urlString);
			conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Content-Length is the byte count of postData in the platform default charset, the
			// same bytes that are written below.
			conn.setRequestProperty("Content-Length", "" + Integer.toString(postData.getBytes().length));
			conn.setRequestProperty("Content-Language", "UTF-8");
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);

			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			dos.write(postData.getBytes());
			dos.flush();
			dos.close();

			InputStream is = conn.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));

			StringBuffer bufferResult = new StringBuffer();
			String lineResult = "";
			while((lineResult = reader.readLine()) != null) {
				bufferResult.append(lineResult);
				// Each line read is followed by a carriage return, so a one-line reply "OK" comes
				// back as "OK\r" and callers comparing text must allow for it.
				bufferResult.append('\r');
			}
			reader.close();
			responseText = bufferResult.toString();


		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(conn != null) {
				conn.disconnect();
			}
		}

		return responseText;
	}

}
