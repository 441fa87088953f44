/*
 * Lets the user pick a low, mid or high heating power and sends the choice through RemoteMain. The
 * level passed in the heatType extra highlights the matching button on start. Tapping a button
 * records ChoiceHeatType and moves the highlight. Save asks for confirmation, then a worker thread
 * calls submitOperateMode and closes the screen. A broadcast receiver is registered in onCreate
 * and removed in onDestroy, and it closes the screen on the app-wide finish or return actions. The
 * Home key posts a logout for the saved user id, broadcasts the finish action and closes.
 */
package com.kd.SmartTokEng.tabs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.kd.SmartTokEng.MainApplication;
import com.kd.SmartTokEng.R;
import com.kd.SmartTokEng.common.NwUtil;
import com.kd.SmartTokEng.common.XmlParser;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

public class RemoteSettingHeat extends Activity implements View.OnClickListener {

	private XmlParser xmlParser;
	private LinearLayout noItemLayout;
	private ListView listView;

	private int parserCount = 0;
	private Handler parseHandler = new Handler();

	private Button btn_Heat01;
	private Button btn_Heat02;
	private Button btn_Heat03;
	
	private Button btnSave;
	private Button btnClose;

	/**
	 * Set only by the three level buttons. It starts at 0, which matches no branch in the Save
	 * handler, so Save does nothing until a level is tapped, even when a button is already
	 * highlighted from heatType.
	 */
	public int ChoiceHeatType;
	/**
	 * Level received from the caller; values 1 to 3 highlight a button, and any other value
	 * highlights none, including the 0 left when the extra is missing.
	 */
	public byte heatType;

	private ProgressDialog dialog;

	/**
	 * Static and separate from RemoteSetting.hashMap; each onCreate reloads it from the same
	 * LoginData preferences.
	 */
	public static HashMap hashMap;

	private NwUtil util;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.remote_setting_heat);
		registerReceiver();

		util = new NwUtil(this);
		hashMap = loadLoginData();

		Intent intent = getIntent();
		// The field's current value, 0 on a new instance, is the default when the extra is absent.
		heatType = intent.getByteExtra("heatType", heatType);

		btn_Heat01 = (Button) findViewById(R.id.Btn_Heat_01);
		// Each level button sets ChoiceHeatType and swaps all three backgrounds so that only one
		// shows the pressed drawable. btn_Heat02 and btn_Heat03 are read only when a tap arrives,
		// after onCreate has assigned them.
		btn_Heat01.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChoiceHeatType = 1;
				
				btn_Heat01.setBackgroundResource(R.drawable.setting_heat_01_press);
				btn_Heat02.setBackgroundResource(R.drawable.setting_heat_02_default);
				btn_Heat03.setBackgroundResource(R.drawable.setting_heat_03_default);

				btn_Heat01.invalidate();
				btn_Heat02.invalidate();
				btn_Heat03.invalidate();
			}
		});
		
		btn_Heat02 = (Button) findViewById(R.id.Btn_Heat_02);
		btn_Heat02.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChoiceHeatType = 2;
				
				btn_Heat01.setBackgroundResource(R.drawable.setting_heat_01_default);
				btn_Heat02.setBackgroundResource(R.drawable.setting_heat_02_press);
				btn_Heat03.setBackgroundResource(R.drawable.setting_heat_03_default);

				btn_Heat01.invalidate();
				btn_Heat02.invalidate();
				btn_Heat03.invalidate();
			}
		});
		
		btn_Heat03 = (Button) findViewById(R.id.Btn_Heat_03);
		btn_Heat03.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChoiceHeatType = 3;

				btn_Heat01.setBackgroundResource(R.drawable.setting_heat_01_default);
				btn_Heat02.setBackgroundResource(R.drawable.setting_heat_02_default);
				btn_Heat03.setBackgroundResource(R.drawable.setting_heat_03_press);

				btn_Heat01.invalidate();
				btn_Heat02.invalidate();
				btn_Heat03.invalidate();
			}
		});

		btnSave = (Button) findViewById(R.id.Btn_heat_save);
		btnSave.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The three branches differ only in the message text and the last argument to
				// submitOperateMode, which equals the chosen level. For example, choice 2 sends
				// (14, 1, 0, 0, 0, 2).
				if ( ChoiceHeatType == 1) {// low type
					new AlertDialog.Builder(RemoteSettingHeat.this)
							.setMessage(R.string.select_heatting_power_low)
							.setTitle(R.string.control_heatting_power)
							.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Cancel only dismisses the dialog; ChoiceHeatType and the
									// highlight stay as they were, so Save can be pressed again.
									dialog.dismiss();
								}
							})
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// submitOperateMode runs off the main thread and reaches
									// RemoteMain through its static remoteMainContext, cast to
									// RemoteMain. The dialog itself was built and shown on the
									// main thread.
									Thread thread = new Thread(new Runnable() {
										@Override
										public void run() {
											((RemoteMain) RemoteMain.remoteMainContext)
													.submitOperateMode(
															(byte) 14,
															(byte) 1,
															(byte) 0,
															(byte) 0,
															(byte) 0,
															(byte) 1);

											
											// Runs only after the submit call returns, so the
											// screen stays open while the submit is in progress.
											RemoteSettingHeat.this.finish();
										}
									});
									thread.start();
								}
							}).create().show();
				}
				
				if ( ChoiceHeatType == 2) {// mid type
					new AlertDialog.Builder(RemoteSettingHeat.this)
							.setMessage(R.string.select_heatting_power_mid)
							.setTitle(R.string.control_heatting_power)
							.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									Thread thread = new Thread(new Runnable() {
										@Override
										public void run() {
											((RemoteMain) RemoteMain.remoteMainContext)
													.submitOperateMode(
															(byte) 14,
															(byte) 1,
															(byte) 0,
															(byte) 0,
															(byte) 0,
															(byte) 2);

											
											RemoteSettingHeat.this.finish();
										}
									});
									thread.start();
								}
							}).create().show();
				}
				
				if ( ChoiceHeatType == 3) {// high type
					new AlertDialog.Builder(RemoteSettingHeat.this)
							.setMessage(R.string.select_heatting_power_high)
							.setTitle(R.string.control_heatting_power)
							.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									Thread thread = new Thread(new Runnable() {
										@Override
										public void run() {
											((RemoteMain) RemoteMain.remoteMainContext)
													.submitOperateMode(
															(byte) 14,
															(byte) 1,
															(byte) 0,
															(byte) 0,
															(byte) 0,
															(byte) 3);

											
											// Same ordering as the low and mid branches: the
											// screen closes from the worker thread once level 3
											// has been submitted.
											RemoteSettingHeat.this.finish();
										}
									});
									thread.start();
								}
							}).create().show();
				}
				
				
			}
		});
		
		// Closes without sending anything, whatever level is currently chosen.
		btnClose = (Button) findViewById(R.id.close_Btn);
		btnClose.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				RemoteSettingHeat.this.finish();
			}
		});

		// Initial highlight from the passed level, using the same drawable sets as the button
		// handlers; it leaves ChoiceHeatType at 0.
		if (heatType == 1) {
			btn_Heat01.setBackgroundResource(R.drawable.setting_heat_01_press);
			btn_Heat02.setBackgroundResource(R.drawable.setting_heat_02_default);
			btn_Heat03.setBackgroundResource(R.drawable.setting_heat_03_default);

			btn_Heat01.invalidate();
			btn_Heat02.invalidate();
			btn_Heat03.invalidate();
		}

		if (heatType == 2) {
			btn_Heat01.setBackgroundResource(R.drawable.setting_heat_01_default);
			btn_Heat02.setBackgroundResource(R.drawable.setting_heat_02_press);
			btn_Heat03.setBackgroundResource(R.drawable.setting_heat_03_default);

			btn_Heat01.invalidate();
			btn_Heat02.invalidate();
			btn_Heat03.invalidate();
		}

		if (heatType == 3) {
			btn_Heat01.setBackgroundResource(R.drawable.setting_heat_01_default);
			btn_Heat02.setBackgroundResource(R.drawable.setting_heat_02_default);
			btn_Heat03.setBackgroundResource(R.drawable.setting_heat_03_press);

			btn_Heat01.invalidate();
			btn_Heat02.invalidate();
			btn_Heat03.invalidate();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pairs with registerReceiver in onCreate; unregistering a receiver that was never
		// registered throws, so the two calls must stay together.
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
	
	public void onMessage(Message msg)
	{
		switch(msg.what)
		{
		case 0:
			break;
			
		}
	}

	@Override
	public void onClick(View v) {

	}

	// Broadcast Receiver
	public final BroadcastReceiver appReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Finish and return actions close this screen; appdialogclose is accepted and ignored.
			// Unlike RemoteSetting, this filter has no heat-setting action.
			if (action.equals("com.n_SmartTok.appfinish")) {
				RemoteSettingHeat.this.finish();
			} else if (action.equals("com.n_SmartTok.appmainreturn")) {
				RemoteSettingHeat.this.finish();
			} else if (action.equals("com.n_SmartTok.appgatewayreturn")) {
				RemoteSettingHeat.this.finish();
			} else if (action.equals("com.n_SmartTok.appdialogclose")) {

			}
		}
	};

	/**
	 * Builds the action filter; new IntentFilter(filter) copies it before registration.
	 */
	public void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.n_SmartTok.appfinish");
		filter.addAction("com.n_SmartTok.appmainreturn");
		filter.addAction("com.n_SmartTok.appgatewayreturn");
		filter.addAction("com.n_SmartTok.appdialogclose");

		registerReceiver(appReceiver, new IntentFilter(filter));
	}


	/**
	 * Only the Home key is handled here; every other key, Back included, goes straight to the
	 * superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
			try {
				// The same logout request RemoteSetting sends, built from this class's own copy of
				// the login map.
				final String url1 = MainApplication.SERVER_URL + "mobile_logout.asp";

				final String param1 = "UserID=" + URLEncoder.encode(hashMap.get("id").toString(), "UTF-8");

				// Sent on a worker thread; a null result on failure is ignored, and the screen
				// closes anyway.
				new Thread(new Runnable() { public void run() { excutePost(url1, param1); } }).start();

				Log.e("Logout", "logout!!");
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Runs even if building the request throws, so the app-wide finish broadcast reaches
			// the other listening screens before this one finishes.
			sendBroadcast(new Intent("com.n_SmartTok.appfinish"));
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A new map on each call; missing keys default to "F" for the two flags and to the text "null"
	 * for the id, password and encoded id.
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

			// The header counts the bytes of getBytes(), but writeBytes writes one low byte per
			// char, so the body matches the header only for ASCII parameters, such as URL-encoded
			// ones.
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
			// Line ends are dropped by readLine and replaced with '\r' after each line, so "A\nB"
			// is returned as "A\rB\r".
			while ((line = rd.readLine()) != null) {
				response.append(line);
				response.append('\r');
			}
			rd.close();
			return response.toString();
		} catch (Exception e) {
			// Every failure, including an error status that makes getInputStream throw, ends here
			// with null; the finally block still disconnects.
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
