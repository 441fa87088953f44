/*
 * Shows the remote settings menu for a boiler and opens a separate screen for each option, passing
 * along values from the current HomeState such as the heat type, serial number and firmware
 * revision. A broadcast receiver is registered in onCreate and removed in onDestroy. It closes the
 * screen on the app-wide finish or return actions. On the heat-setting action it re-reads
 * homeState to show or hide the heating power row and to label its current level. Login data is
 * read once from the LoginData preferences into a static map, which the Home key uses to post a
 * logout request on a worker thread before broadcasting that the app should finish.
 */
package com.kd.SmartTokEng.tabs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.kd.SmartTokEng.MainApplication;
import com.kd.SmartTokEng.R;
import com.kd.SmartTokEng.common.ITabActivity;
import com.kd.SmartTokEng.common.NwUtil;
import com.kd.SmartTokEng.socket.HomeState;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

public class RemoteSetting extends ITabActivity {

	/**
	 * Main-thread handler that clears mFlag when the delayed message 0 arrives, which ends the
	 * two-second window for the double-press Back exit.
	 */
	private Handler mHandler;
	/**
	 * True between a first Back press and the handler's reset; a second Back while it is true
	 * exits the app.
	 */
	private boolean mFlag = false;
	/**
	 * Set to the latest instance in onCreate; it keeps pointing at that activity until another
	 * onCreate replaces it.
	 */
	public static Context remoteSettingContext;

	public HomeState homeState;
	/**
	 * Static, so every instance shares it; each onCreate replaces it with a fresh map from
	 * loadLoginData, and the Home-key logout reads its "id" entry.
	 */
	public static HashMap hashMap;
	private NwUtil util;

	private TextView txt_heat_status;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_setting);

		registerReceiver();

		remoteSettingContext = this;
		// A fresh HomeState until SetHomeState replaces it; the click handlers read homeState at
		// tap time, so they pass values from whichever state is current then.
		homeState = new HomeState();
		util = new NwUtil(this);

		hashMap = loadLoginData();
		txt_heat_status = (TextView) findViewById(R.id.Text_heat_status);

		LinearLayout deviceBtnLayout02 = (LinearLayout) findViewById(R.id.deviceBtnLayout02);
		if (homeState.boilerModelType == 3) { // model type 3 hides the heating power setting
			deviceBtnLayout02.setVisibility(View.GONE);
		}

		deviceBtnLayout02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RemoteSetting.this,
						RemoteSettingHeat.class);
				// RemoteSettingHeat reads this with getByteExtra to highlight the matching level
				// button.
				intent.putExtra("heatType", homeState.heatType);
				RemoteSetting.this.startActivity(intent);
			}
		});

		LinearLayout layoutDeviceBtn11 = (LinearLayout) findViewById(R.id.deviceBtnLayout11);
		layoutDeviceBtn11.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RemoteSetting.this,
						RemoteSettingLogin.class);
				intent.putExtra("sDeviceID", homeState.sn);
				RemoteSetting.this.startActivity(intent);
			}
		});

		LinearLayout layoutDeviceBtn13 = (LinearLayout) findViewById(R.id.deviceBtnLayout13);
		layoutDeviceBtn13.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RemoteSetting.this,
						RemoteSettingVersion.class);
				intent.putExtra("FwVersion", (int)homeState.swRev);
				RemoteSetting.this.startActivity(intent);
			}
		});

		LinearLayout layoutDeviceBtn15 = (LinearLayout) findViewById(R.id.deviceBtnLayout15);
		layoutDeviceBtn15.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RemoteSetting.this,
						RemoteSettingHelp.class);
				RemoteSetting.this.startActivity(intent);
			}
		});

		LinearLayout layoutDeviceBtnGmt = (LinearLayout) findViewById(R.id.deviceBtnGmt);
		layoutDeviceBtnGmt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RemoteSetting.this,
						RemoteSettingGMT.class);
				RemoteSetting.this.startActivity(intent);
			}
		});

		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					mFlag = false;
					break;
				}
			}
		};
	}

	// Broadcast Receiver
	public final BroadcastReceiver appReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// All three finish/return actions just close this screen; appdialogclose is accepted
			// but changes nothing.
			if (action.equals("com.n_SmartTok.appfinish")) {
				RemoteSetting.this.finish();
			} else if (action.equals("com.n_SmartTok.appmainreturn")) {
				RemoteSetting.this.finish();
			} else if (action.equals("com.n_SmartTok.appgatewayreturn")) {
				RemoteSetting.this.finish();
			} else if (action.equals("com.n_SmartTok.appdialogclose")) {

			} else if (action.equals("com.n_SmartTok.appsettingheat")) {
				// Re-checked on every heat-setting broadcast, so the row can reappear if the model
				// type is no longer 3. Heat types 3, 2 and 1 give the high, mid and low labels;
				// any other value leaves the previous label text in place.
				if (homeState.boilerModelType == 3) {
					ViewGroup deviceBtnLayout02 = (ViewGroup) findViewById(R.id.deviceBtnLayout02);
					deviceBtnLayout02.setVisibility(View.GONE);
				} else {
					ViewGroup deviceBtnLayout02 = (ViewGroup) findViewById(R.id.deviceBtnLayout02);
					deviceBtnLayout02.setVisibility(View.VISIBLE);
					
					if (homeState.heatType == (byte)3) {
						txt_heat_status.setText(R.string.status_now_heatting_power_high);
						txt_heat_status.invalidate();
					}
					if (homeState.heatType == (byte)2) {
						txt_heat_status.setText(R.string.status_now_heatting_power_mid);
						txt_heat_status.invalidate();
					}
					if (homeState.heatType == (byte)1) {
						txt_heat_status.setText(R.string.status_now_heatting_power_low);
						txt_heat_status.invalidate();
					}
				}
			}
		}
	};

	public void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.n_SmartTok.appfinish");
		filter.addAction("com.n_SmartTok.appmainreturn");
		filter.addAction("com.n_SmartTok.appgatewayreturn");
		filter.addAction("com.n_SmartTok.appdialogclose");
		filter.addAction("com.n_SmartTok.appsettingheat");

		// new IntentFilter(filter) copies the built filter before registering; this pairs with the
		// unregister in onDestroy, which throws if the receiver was never registered.
		registerReceiver(appReceiver, new IntentFilter(filter));
	}

	/**
	 * Swaps the state read by the click handlers and by the heat-setting broadcast; the heating
	 * row is not refreshed until the next appsettingheat broadcast arrives.
	 */
	public void SetHomeState(HomeState m_homeState) {
		homeState = m_homeState;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver(appReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void onMessage(Message msg) {
		switch (msg.what) {
		case 0:
			break;

		}
	}

	/**
	 * First Back shows a toast, sets mFlag, schedules message 0 after 2000 ms and returns false. A
	 * second Back within those two seconds broadcasts appfinish to close every listening screen,
	 * finishes, and then falls through to the superclass handler.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (mFlag == false) {
				Toast.makeText(this, R.string.exit_back_button_twice,
						Toast.LENGTH_SHORT).show();
				mFlag = true;
				mHandler.sendEmptyMessageDelayed(0, 2000);
				return false;
			} else {
				sendBroadcast(new Intent("com.n_SmartTok.appfinish"));
				finish();
				break;
			}
		case KeyEvent.KEYCODE_HOME:
			// Logout runs on a worker thread. Any exception is caught, so the broadcast and
			// finish below always run.
			try {
				final String url1 = MainApplication.SERVER_URL + "mobile_logout.asp";

				// If no id was saved, loadLoginData stored the text "null", so the request goes
				// out as UserID=null.
				final String param1 = "UserID=" + URLEncoder.encode(hashMap.get("id").toString(), "UTF-8");

				new Thread(new Runnable() { public void run() { excutePost(url1, param1); } }).start();

				Log.e("Logout", "logout!!");
			} catch (Exception e) {
				e.printStackTrace();
			}

			sendBroadcast(new Intent("com.n_SmartTok.appfinish"));
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds a new map on each call; absent keys fall back to "F" or to the literal text "null",
	 * so none of these five entries is ever a null value.
	 */
	public HashMap loadLoginData() {
		HashMap loginData = new HashMap();

		// 자동로그인 정보 가져오기
		SharedPreferences pre = getSharedPreferences("LoginData", MODE_PRIVATE);

		loginData.put("autoLogin", pre.getString("autoLogin", "F"));
		loginData.put("loginState", pre.getString("loginState", "F"));
		loginData.put("id", pre.getString("id", "null"));
		loginData.put("pw", pre.getString("pw", "null"));
		loginData.put("encodingUserid", pre.getString("encodingUserid", "null"));

		return loginData;
	}

	/**
	 * HTTP POST 전송방식으로 데이터를 전송한다.
	 * 
	 * @param targetURL
	 *            접속할 URL 주소
	 * @param parameters
	 *            전송할 변수. 예) cmd=1234&type=send
	 * @return response body, or null on failure
	 */
	public static String excutePost(String targetURL, String parameters) {
		HttpURLConnection connection = null;

		// Create connection
		try {
			URL url = new URL(targetURL);

			connection = (HttpURLConnection) FirebasePerfUrlConnection
					.instrument(url.openConnection());

			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			// The length counts the bytes of parameters.getBytes(), while writeBytes sends only
			// the low byte of each char, so the two agree only for ASCII text such as the
			// URL-encoded form passed in here.
			connection.setRequestProperty("Content-Length", ""
					+ Integer.toString(parameters.getBytes().length));
			connection.setRequestProperty("Content-Language", "UTF-8");

			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);

			// Send request
			DataOutputStream wr = new DataOutputStream(
					connection.getOutputStream());

			wr.writeBytes(parameters);
			wr.flush();
			wr.close();

			// Get Response
			InputStream is = connection.getInputStream();
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));

			String line;
			StringBuffer response = new StringBuffer();
			// readLine strips line ends and '\r' is appended after every line, the last included,
			// so a body "OK\nDONE" comes back as "OK\rDONE\r".
			while ((line = rd.readLine()) != null) {
				response.append(line);
				response.append('\r');
			}
			rd.close();
			return response.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
