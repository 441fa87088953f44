/*
 * Shows whether the signed-in user's gateway can be remotely controlled. From this screen the user
 * can refresh that state, log out, withdraw the account or start Wi-Fi setup. Network posts go
 * through excutePost on worker threads, which write their results into volatile flags and
 * errorType; a Handler runnable on the UI thread polls those flags each second and then updates
 * the images, buttons and gatewayArray. The refresh and the withdrawal both use this pattern and
 * share the same flags and progress dialog. A broadcast receiver registered in onCreate and
 * removed in onDestroy reacts to app-wide actions such as finish, timeout, error codes and Wi-Fi
 * results. Login details are read from and written back to the LoginData shared preferences.
 */
package com.kd.SmartTokEng.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.kd.SmartTokEng.MainApplication;
import com.kd.SmartTokEng.R;
import com.kd.SmartTokEng.common.NwUtil;
import com.kd.SmartTokEng.common.Utils;
import com.kd.SmartTokEng.tabs.RemoteMain;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The fields below are shared between the click handlers, the worker threads and the polling
 * runnables. The two volatile flags and errorType are how a worker thread reports back to the UI.
 */
public class DeviceState extends Activity implements View.OnClickListener {
	private ImageView img_Boiler_Status;
	/**
	 * Holds the last hexadecimal error code received with the apperrorappear broadcast; being
	 * static, it outlives this activity instance.
	 */
	public static String berrorcode="";
	public TextView deviceStateView;
	MainApplication Globals;
	private ImageView txt_Boiler_Status;
	private Button btnStartStatus;
	private Button btnBack;
	private Button btnRefresh;
	private Button btnWifi;
	private WifiInfo wifiStatus;
	private Button btnUserDel;
	/**
	 * Filled by loadLoginData in onCreate and keyed id, pw, encodingUserid, autoLogin and
	 * loginState; being static, it is the same map for every instance and for the worker threads.
	 */
	public static HashMap hashMap; 
	private ProgressDialog dialog;
	/**
	 * These handlers are created during field initialization, on the thread that builds the
	 * activity, so runnables posted to them run on the UI thread and may touch views. Each polling
	 * runnable nulls its handler when it finishes, which is why the post methods create a new one
	 * when needed.
	 */
	private Handler dialogHandler = new Handler();
	private Handler userdeldialogHandler = new Handler();
	private Handler registpushdialogHandler = new Handler();
	private NwUtil util;
	/**
	 * isLogining is true while a request thread runs, isLoginComplete marks the success case, and
	 * errorType carries the failure code. Worker threads write them and UI-thread runnables read
	 * them, hence volatile.
	 */
	private volatile boolean isLogining = false;
	private volatile boolean isLoginComplete = false;
	private volatile int errorType=-1;
	/**
	 * Gates the start button: it is cleared whenever the screen switches to the off state, and set
	 * when a loaded gateway reports index 3 as "1".
	 */
	private boolean bcontrolStartFg;
	int reTrycount;
	/**
	 * A list of ten string slots. Each slot is "0" until a gateway record loads. The start button
	 * reads index 1 and index 3, so the list must always have at least four entries.
	 */
	ArrayList<String> gatewayArray = new ArrayList<String>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_devicestate);

        // Registered before any button can fire, so broadcasts from activities launched from this
        // screen reach appReceiver; onDestroy unregisters it.
        registerReceiver();

		gatewayArray = new ArrayList<String>();
		gatewayArray.add(0+"");
		gatewayArray.add(0+"");
		gatewayArray.add(0+"");
		gatewayArray.add(0+"");
		gatewayArray.add(0+"");
		gatewayArray.add(0+"");
		gatewayArray.add(0+"");
		gatewayArray.add(0+"");
		gatewayArray.add(0+"");
		gatewayArray.add(0+"");
		
		util = new NwUtil(this);
		// loadLoginData substitutes the string "null" for a missing id, so the cast and toString
		// calls on this map's id entry do not meet a Java null.
		hashMap = loadLoginData();
		
			TextView v = (TextView) findViewById(R.id.device_id_text);
			v.setText((String)hashMap.get("id"));
			v.setTextColor(getResources().getColor(R.color.orange));
			v.invalidate();
			img_Boiler_Status = (ImageView)findViewById(R.id.img_boiler_status);
			txt_Boiler_Status = (ImageView)findViewById(R.id.text_boiler_status);
			btnStartStatus = (Button)findViewById(R.id.btn_boiler_status);
			bcontrolStartFg = true;
			btnWifi = (Button)findViewById(R.id.btn_wifi);
			btnWifi.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
							// checkONGPS receives a listener that opens the location settings for
							// a result; when it returns false, the handler stops here and shows no
							// Wi-Fi dialog.
							if(!Utils.checkONGPS(DeviceState.this, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
									intent.addCategory(Intent.CATEGORY_DEFAULT);
									startActivityForResult(intent, Utils.GPS_SETTING);
								}
							})) return;

							AlertDialog.Builder alert = new AlertDialog.Builder(DeviceState.this);
							alert.setTitle(R.string.wifi_connect);
							alert.setMessage(R.string.wifi_connect_msg)
									.setCancelable(false)
									.setNegativeButton(R.string.next, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
											final ConnectivityManager connectivityManager = (ConnectivityManager) DeviceState.this.getSystemService(Context.CONNECTIVITY_SERVICE);
											WifiManager BMwifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

											// The current Wi-Fi connection is remembered only when
											// the active network is Wi-Fi, so the wificonnect and
											// wififail broadcasts can return to it later. With no
											// active network at all, wifiStatus keeps whatever it
											// held before.
											NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
											if (activeNetInfo != null) {
												if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
													wifiStatus = BMwifiManager.getConnectionInfo();
												} else wifiStatus = null;
											}
											// LoginWifi is started with status "connect"; its
											// outcome comes back as the wificonnect or wififail
											// broadcast handled in appReceiver.
											Intent intent = new Intent(DeviceState.this, LoginWifi.class);
											intent.putExtra("status", "connect");
											startActivity(intent);
										}
									})
									.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
										}
									});
							AlertDialog connectDialog = alert.create();
							connectDialog.show();
				}
			});
			
			btnUserDel = (Button)findViewById(R.id.btn_del);
			btnUserDel.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					AlertDialog.Builder localAlert = new AlertDialog.Builder(DeviceState.this);
					localAlert.setTitle(R.string.user_del);
					localAlert.setMessage(R.string.ask_user_del);

					localAlert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							// Only the OK button of the confirmation starts the withdrawal
							// request.
							postJoinOutData();
						}
					}).create().show();
				}
			});
			
			btnRefresh = (Button)findViewById(R.id.Refresh_Btn);
			
			// Returning false leaves the touch unconsumed, so the click listener below still
			// fires.
			btnRefresh.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					return false;
				}
			});

			btnRefresh.setOnClickListener(new View.OnClickListener() {
				@Override				
				public void onClick(View paramView) {					
					postRefreshState();
				}
			});
			
			btnStartStatus.setOnClickListener(new View.OnClickListener() {
				@Override				
				public void onClick(View paramView) {			
					// Both the flag and index 3 must allow control. Then index 1 equal to "1"
					// opens RemoteMain with the whole list. Any other value broadcasts appfinish,
					// which this activity's own receiver also handles by finishing.
					if(bcontrolStartFg && gatewayArray.get(3).equals(1+"")){
						if(gatewayArray.get(1).equals(1+"")){
							Intent remoteMain = new Intent(DeviceState.this, RemoteMain.class);
							remoteMain.putExtra("gatewayArray", gatewayArray);
							startActivity(remoteMain);
						}else{
							Intent homeReturn = new Intent("com.n_SmartTok.appfinish");
							sendBroadcast(homeReturn);
						}
					}					
				}
			});
			btnBack = (Button)findViewById(R.id.close_Btn);			
			btnBack.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					return false;
				}
			});

			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override				
				public void onClick(View paramView) {	
					// The logout post runs on its own thread because excutePost blocks on network
					// I/O. The activity does not wait for it before saving state and finishing.
					new Thread(new Runnable() {
	  					public void run() {
	  						try {
	  	  	  					excutePost(MainApplication.SERVER_URL + "mobile_logout.asp", "UserID="+hashMap.get("id").toString());	  	  	  			  	  			
	  	  	  					Log.e("Logout", "logout!!");
	  	  		  			} catch (Exception e) {
	  	  		  				e.printStackTrace();
	  	  		  			}
	  					}
	  				}).start();	
					String id = (String) hashMap.get("id");
					String pw = (String) hashMap.get("pw");
					String encodingUserid = (String) hashMap.get("encodingUserid");
					// Stores autoLogin "0" and loginState "T" and writes back the id, pw and
					// encodingUserid already loaded, leaving those three values as they were.
					setLoginData("0","T",id,pw,encodingUserid);									
					finish();
				}
			});
			
			// Runs the first status load. It comes last in onCreate because dialogRunner updates
			// every view and button bound above.
			btnRefresh.performClick();
	} 
	public void onClick(View view) {
	}
	
	/**
	 * isLogining is set before the worker starts, so dialogRunner, posted immediately, keeps
	 * polling instead of reading the outcome of an earlier request. The progress dialog stays up
	 * until dialogRunner dismisses it.
	 */
	public void postRefreshState() {
		isLogining = true;
		isLoginComplete = false;		
		dialog = new ProgressDialog(this);				
		dialog.setTitle(getResources().getString(R.string.login_DeviceState_title));
		dialog.setMessage(getResources().getString(R.string.login_DeviceState_dialog_text));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.show();

		if (dialogHandler == null)	dialogHandler = new Handler();
		dialogHandler.post(dialogRunner);

		new Thread(new Runnable() {
			public void run() {
				try {
					// The request sends encodingUserid with Ticket=0, and the reply is split on
					// '|', so result[0] holds either a status code or a gateway id. If excutePost
					// returns null, split throws and the catch below reports errorType 0.
					String[] result = excutePost(MainApplication.SERVER_URL + "mobile_gateway_list.asp", "UserID="+hashMap.get("encodingUserid")+"&Ticket=0").split("\\|");

					// Codes are tested in order. "", "100" and any unmatched value give 100; "2"
					// gives 101; "0" gives 0; "201" to "203" pass through unchanged. Each of these
					// leaves isLoginComplete false.
					if (result[0].toString().equalsIgnoreCase("")) {
						errorType=100;
						isLogining = false;
						isLoginComplete = false;
					} else if (result[0].toString().equalsIgnoreCase("2")) {
						errorType=101;
						isLogining = false;
						isLoginComplete = false;
					} else if (result[0].toString().equalsIgnoreCase("0")) {
						errorType=0;
						isLogining = false;
						isLoginComplete = false;
					} else if (result[0].toString().equalsIgnoreCase("")) {
						errorType=100;
						isLogining = false;
						isLoginComplete = false;
					} else if (result[0].toString().equalsIgnoreCase("100")) {
						errorType=100;
						isLogining = false;
						isLoginComplete = false;
					} else if (result[0].toString().equalsIgnoreCase("201")) {
						errorType=201;
						isLogining = false;
						isLoginComplete = false;
					} else if (result[0].toString().equalsIgnoreCase("202")) {
						errorType=202;
						isLogining = false;
						isLoginComplete = false;
					} else if (result[0].toString().equalsIgnoreCase("203")) {
						errorType=203;
						isLogining = false;
						isLoginComplete = false;
					} else if (result[0].length()==16) {
						// A 16-character first field is a gateway id followed by its status fields
						gatewayArray = new ArrayList<String>();
						// The ten fields replace the placeholder list. A reply with fewer than ten
						// fields throws ArrayIndexOutOfBoundsException, which the catch below
						// turns into errorType 0.
						gatewayArray.add(result[0]);
						gatewayArray.add(result[1]);
						gatewayArray.add(result[2]);
						gatewayArray.add(result[3]);
						gatewayArray.add(result[4]);
						gatewayArray.add(result[5]);
						gatewayArray.add(result[6]);
						gatewayArray.add(result[7]);
						gatewayArray.add(result[8]);
						gatewayArray.add(result[9]);
						// The user id and the gateway id are stored in MainApplication for later
						// screens.
						MainApplication.setUserID((String) hashMap.get("id"));
						MainApplication.setDeviceID(result[0]);
						// isLoginComplete is set before isLogining is cleared, so once
						// dialogRunner sees isLogining false it already sees the success flag.
						isLoginComplete = true;
						isLogining = false;
					} else {
						errorType=100;
						isLogining = false;
						isLoginComplete = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, a network failure included, is reported as errorType 0, which
					// dialogRunner handles the same way as a server reply of "0".
					errorType=0;
					isLogining = false;
					isLoginComplete = false;
				}
			}
		}).start();		
	}
	
	// Polls every second until the gateway list request has finished, then updates the UI
	private Runnable dialogRunner = new Runnable() {
		public void run() {
			// While isLogining stays true, the runner reposts itself with a one-second delay; once
			// it is false, the runner reads the outcome once and then drops its handler.
			if (!isLogining) {						
				if (isLoginComplete) {
					isLogining = false;	
					// Index 3 equal to "1" turns the status images and start button on and hides
					// the withdraw button. Any other value shows the off state and the withdraw
					// button, plus a notice.
					if(gatewayArray.get(3).equals(1+"")){
						txt_Boiler_Status.setBackground(
								getResources().getDrawable(R.drawable.device_state_remotetext_on)
						);
						txt_Boiler_Status.invalidate();
						img_Boiler_Status.setBackground(
								getResources().getDrawable(R.drawable.device_state_on)
								);
						img_Boiler_Status.invalidate();
						btnStartStatus.setBackground(
								getResources().getDrawable(R.drawable.device_state_start_on)
								);
						btnStartStatus.invalidate();
						bcontrolStartFg = true;
						btnUserDel.setVisibility(View.GONE);
						btnWifi.setBackgroundResource(R.drawable.wifi_small_btn_click);
						
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
							dialog = null;
						}
					}else{
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
							dialog = null;
						}
						txt_Boiler_Status.setBackground(
								getResources().getDrawable(R.drawable.device_state_remotetext_off)
						);
						txt_Boiler_Status.invalidate();
						img_Boiler_Status.setBackground(
								getResources().getDrawable(R.drawable.device_state_off)
						);
						img_Boiler_Status.invalidate();
						btnStartStatus.setBackground(
								getResources().getDrawable(R.drawable.device_state_remotetext_desc)
						);
						btnStartStatus.invalidate();
						bcontrolStartFg = false;
						btnUserDel.setVisibility(View.VISIBLE);
						btnWifi.setBackgroundResource(R.drawable.wifi_mid_btn_click);
						AlertDialog.Builder localAlert = new AlertDialog.Builder(DeviceState.this);
						localAlert.setMessage(R.string.device_not_control);
						localAlert.setTitle(R.string.notice);
						localAlert.setNegativeButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// The placeholders are restored only when the notice is
									// acknowledged. Until then the loaded values remain in the
									// list, but bcontrolStartFg already blocks the start button.
									gatewayArray = new ArrayList<String>();
									gatewayArray.add(0+"");
									gatewayArray.add(0+"");
									gatewayArray.add(0+"");
									gatewayArray.add(0+"");
									gatewayArray.add(0+"");
									gatewayArray.add(0+"");
									gatewayArray.add(0+"");
									gatewayArray.add(0+"");
									gatewayArray.add(0+"");
									gatewayArray.add(0+"");  
								} 
							}).create().show();
					}
				} else {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
						dialog = null;
					}
					// 100 and 0 both switch the view to the off state and restore the
					// placeholders. 101 does the same only after its notice is acknowledged, and
					// then finishes. 201 to 203 only show a toast and leave the view as it was.
					switch(errorType){
					case 100:
						txt_Boiler_Status.setBackground(
								getResources().getDrawable(R.drawable.device_state_remotetext_off)
						);
						txt_Boiler_Status.invalidate();
						img_Boiler_Status.setBackground(
								getResources().getDrawable(R.drawable.device_state_off)
						);
						img_Boiler_Status.invalidate();
						btnStartStatus.setBackground(
								getResources().getDrawable(R.drawable.device_state_remotetext_desc)
						);
						btnStartStatus.invalidate();
						bcontrolStartFg = false;
						btnUserDel.setVisibility(View.VISIBLE);
						btnWifi.setBackgroundResource(R.drawable.wifi_mid_btn_click);
						gatewayArray = new ArrayList<String>();
						gatewayArray.add(0+"");
						gatewayArray.add(0+"");
						gatewayArray.add(0+"");
						gatewayArray.add(0+"");
						gatewayArray.add(0+"");
						gatewayArray.add(0+"");
						gatewayArray.add(0+"");
						gatewayArray.add(0+"");
						gatewayArray.add(0+"");
						gatewayArray.add(0+"");
						break;
					case 0:
						txt_Boiler_Status.setBackground(
								getResources().getDrawable(R.drawable.device_state_remotetext_off)
						);
						txt_Boiler_Status.invalidate();
						img_Boiler_Status.setBackground(
								getResources().getDrawable(R.drawable.device_state_off)
						);
						img_Boiler_Status.invalidate();
						btnStartStatus.setBackground(
								getResources().getDrawable(R.drawable.device_state_remotetext_desc)
						);
						btnStartStatus.invalidate();
						btnUserDel.setVisibility(View.VISIBLE);
						btnWifi.setBackgroundResource(R.drawable.wifi_mid_btn_click);
						bcontrolStartFg = false;
						gatewayArray = new ArrayList<String>();
						gatewayArray.add(0+"");
						gatewayArray.add(0+"");
						gatewayArray.add(0+"");
						gatewayArray.add(0+"");
						gatewayArray.add(0+"");
						gatewayArray.add(0+"");
						gatewayArray.add(0+"");
						gatewayArray.add(0+"");
						gatewayArray.add(0+"");
						gatewayArray.add(0+"");
						break;
					case 101:
						AlertDialog.Builder localAlert = new AlertDialog.Builder(DeviceState.this);
						localAlert.setMessage(R.string.id_not_avabile);
						localAlert.setTitle(R.string.notice);
						localAlert.setNegativeButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {									
									txt_Boiler_Status.setBackground(
											getResources().getDrawable(R.drawable.device_state_remotetext_off)
									);
									txt_Boiler_Status.invalidate();
									img_Boiler_Status.setBackground(
											getResources().getDrawable(R.drawable.device_state_off)
									);
									img_Boiler_Status.invalidate();
									btnStartStatus.setBackground(
											getResources().getDrawable(R.drawable.device_state_remotetext_desc)
									);
									btnStartStatus.invalidate();
									btnUserDel.setVisibility(View.VISIBLE);
									btnWifi.setBackgroundResource(R.drawable.wifi_mid_btn_click);
									bcontrolStartFg = false;
									gatewayArray = new ArrayList<String>();
									gatewayArray.add(0+"");
									gatewayArray.add(0+"");
									gatewayArray.add(0+"");
									gatewayArray.add(0+"");
									gatewayArray.add(0+"");
									gatewayArray.add(0+"");
									gatewayArray.add(0+"");
									gatewayArray.add(0+"");
									gatewayArray.add(0+"");
									gatewayArray.add(0+"");  
									finish();
								} 
							}).create().show();				
						break;
					case 201:
						Toast.makeText(DeviceState.this, getResources().getString(R.string.loginMain_error201),Toast.LENGTH_SHORT).show();
						break;	    		
					case 202:
						Toast.makeText(DeviceState.this, getResources().getString(R.string.loginMain_error202),Toast.LENGTH_SHORT).show();
						break;	    		
					case 203:
						Toast.makeText(DeviceState.this, getResources().getString(R.string.loginMain_error203),Toast.LENGTH_SHORT).show();
						break;
					}					
				}
				// Nulling the handler after the final run makes the next postRefreshState build a
				// new one.
				dialogHandler.removeCallbacks(dialogRunner);
				dialogHandler = null;
			} else dialogHandler.postDelayed(dialogRunner, 1000);
		}		
	};
	
	/**
	 * Sends the withdrawal request using the same flags, errorType and dialog field as
	 * postRefreshState, with userdeldialogRunner doing the polling.
	 */
	public void postJoinOutData() {
		isLogining = true;
		isLoginComplete = false;		
		dialog = new ProgressDialog(this);				
		dialog.setTitle(getResources().getString(R.string.remotesetting_login_JoinOut_title));
		dialog.setMessage(getResources().getString(R.string.remotesetting_login_JoinOut_dialog_text));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.show();

		if (userdeldialogHandler == null)	userdeldialogHandler = new Handler();		
		userdeldialogHandler.post(userdeldialogRunner);

		new Thread(new Runnable() {
			public void run() {
				try {
					String[] result = excutePost(MainApplication.SERVER_URL + "mobile_join_out_simple.asp", "UserID="+hashMap.get("id")).split("\\|");  
					// "3" is the only success reply. "0", "1", "2" and "201" to "203" are copied
					// to errorType, and any other reply becomes 999.
					if (result[0].toString().equalsIgnoreCase("0")) {
						errorType=0;
						isLogining = false;
						isLoginComplete = false;
					} else if (result[0].toString().equalsIgnoreCase("1")) {
						errorType=1;
						isLogining = false;
						isLoginComplete = false;
					} else if (result[0].toString().equalsIgnoreCase("2")) {
						errorType=2;
						isLogining = false;
						isLoginComplete = false;
					} else if (result[0].toString().equalsIgnoreCase("3")) {
						// Empty strings, not null, are passed so that setLoginData overwrites the
						// stored id, pw and encodingUserid instead of keeping them.
						setLoginData("0", "F", "", "", "");
						isLoginComplete = true;
						isLogining = false;
					} else if (result[0].toString().equalsIgnoreCase("201")) {
						errorType=201;
						isLogining = false;
						isLoginComplete = false;
					} else if (result[0].toString().equalsIgnoreCase("202")) {
						errorType=202;
						isLogining = false;
						isLoginComplete = false;
					} else if (result[0].toString().equalsIgnoreCase("203")) {
						errorType=203;
						isLogining = false;
						isLoginComplete = false;
					} else {
						errorType=999;
						isLogining = false;
						isLoginComplete = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Exceptions map to errorType 0, the code that userdeldialogRunner shows as
					// the server-not-connected toast.
					errorType=0;
					isLogining = false;
					isLoginComplete = false;
				}
			}
		}).start();		
	}
	
	/**
	 * Polls each second like dialogRunner. The dialog is dismissed before either branch runs, so
	 * it never outlives the request. On success the runner broadcasts appmainreturn and finishes;
	 * otherwise errorType selects a toast.
	 */
	private Runnable userdeldialogRunner = new Runnable() {
		public void run() {
			if (!isLogining) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
				if (isLoginComplete) {
					isLogining = false;	
					Toast.makeText(DeviceState.this, R.string.complete, Toast.LENGTH_SHORT).show();
					// appmainreturn also reaches this activity's own receiver, which finishes it
					// as well.
					Intent homeReturn = new Intent("com.n_SmartTok.appmainreturn");
					sendBroadcast(homeReturn);
					finish();	
				} else {
					switch(errorType){
					case 0:
						Toast.makeText(DeviceState.this, R.string.server_not_connect, Toast.LENGTH_SHORT).show();
						break;
					case 1:
						Toast.makeText(DeviceState.this, R.string.user_del_fail_1, Toast.LENGTH_SHORT).show();
						break;
					case 2:
						Toast.makeText(DeviceState.this, R.string.user_del_fail_2, Toast.LENGTH_SHORT).show();
						break;
					case 999:
						Toast.makeText(DeviceState.this, R.string.sorry_please_again, Toast.LENGTH_SHORT).show();
						break;
					case 201:
						Toast.makeText(DeviceState.this, getResources().getString(R.string.loginMain_error201),Toast.LENGTH_SHORT).show();
						break;	    		
					case 202:
						Toast.makeText(DeviceState.this, getResources().getString(R.string.loginMain_error202),Toast.LENGTH_SHORT).show();
						break;	    		
					case 203:
						Toast.makeText(DeviceState.this, getResources().getString(R.string.loginMain_error203),Toast.LENGTH_SHORT).show();
						break;
					}					
				}
				userdeldialogHandler.removeCallbacks(userdeldialogRunner);
				userdeldialogHandler = null;
			} else userdeldialogHandler.postDelayed(userdeldialogRunner, 1000);
		}
	};
	/**
	 * Handles the actions listed in registerReceiver. onReceive for a context-registered receiver
	 * runs on the main thread, so it can change views directly.
	 */
	public final BroadcastReceiver appReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// appfinish and appmainreturn both just close this screen.
			if (action.equals("com.n_SmartTok.appfinish")) {
				finish();
			}else if(action.equals("com.n_SmartTok.appmainreturn")){
				finish();
			}else if (action.equals("com.n_SmartTok.appnoresponse")) {
				// Each appnoresponse broadcast increments reTrycount, shows the running count, and
				// starts RemoteMain again with the current gatewayArray.
				reTrycount++;
				Toast.makeText(getApplicationContext(), String.valueOf(reTrycount), Toast.LENGTH_LONG).show();
				Intent remoteMain = new Intent(DeviceState.this, RemoteMain.class);
				remoteMain.putExtra("gatewayArray", gatewayArray);
				startActivity(remoteMain);
			}else if (action.equals("com.n_SmartTok.apptimeout")) {				
				AlertDialog.Builder localAlert = new AlertDialog.Builder(DeviceState.this);
				localAlert.setMessage(R.string.rc_timeout);
				localAlert.setTitle(R.string.notice);
				localAlert.setNegativeButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finish();
						} 
					}).create().show();
			}else if (action.equals("com.n_SmartTok.apperrorappear")) {				
				// The errorcode extra is read as hexadecimal and shown as four decimal digits: for
				// example "1A" parses to 26 and is shown as 0026. A value that is not hexadecimal
				// makes parseInt throw NumberFormatException.
				berrorcode = intent.getExtras().getString("errorcode");
				String errorcode = String.format("%04d", Integer.parseInt(berrorcode,16));
				AlertDialog.Builder localAlert = new AlertDialog.Builder(DeviceState.this);
				localAlert.setMessage(getString(R.string.rc_error_code)+errorcode+"\n"+getString(R.string.rc_call_service_center));
				localAlert.setTitle(R.string.notice);
				localAlert.setNegativeButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finish();
						} 
					}).create().show();
			}else if (action.equals("com.n_SmartTok.appgatewayreturn")) {
				// A reported network failure puts the screen in the same off state as error 100,
				// shows the Wi-Fi and withdraw buttons, and restores the placeholder list.
				Toast.makeText(DeviceState.this, getString(R.string.error_network_issue), Toast.LENGTH_SHORT).show();
				txt_Boiler_Status.setBackground(
						getResources().getDrawable(R.drawable.device_state_remotetext_off)
				);
				txt_Boiler_Status.invalidate();
				img_Boiler_Status.setBackground(
						getResources().getDrawable(R.drawable.device_state_off)
				);
				img_Boiler_Status.invalidate();
				btnStartStatus.setBackground(
						getResources().getDrawable(R.drawable.device_state_remotetext_desc)
				);
				btnStartStatus.invalidate();
				bcontrolStartFg = false;
				btnWifi.setVisibility(View.VISIBLE);
				btnUserDel.setVisibility(View.VISIBLE);
				btnWifi.setBackgroundResource(R.drawable.wifi_mid_btn_click);
				gatewayArray = new ArrayList<String>();
				gatewayArray.add(0+"");
				gatewayArray.add(0+"");
				gatewayArray.add(0+"");
				gatewayArray.add(0+"");
				gatewayArray.add(0+"");
				gatewayArray.add(0+"");
				gatewayArray.add(0+"");
				gatewayArray.add(0+"");
				gatewayArray.add(0+"");
				gatewayArray.add(0+"");				
			}else if(action.equals("com.n_SmartTok.wificonnect")){
				// If a Wi-Fi network was remembered when the Wi-Fi dialog continued, that network
				// is enabled again and preferred; otherwise Wi-Fi is switched off. wificonnect and
				// wififail take the same path.
				if(wifiStatus != null){
					WifiManager wifimanager= (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
					wifimanager.enableNetwork(wifiStatus.getNetworkId(), true);
				}else{
					WifiManager wifimanager= (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
					wifimanager.setWifiEnabled(false);
				}					
			}else if(action.equals("com.n_SmartTok.wififail")){
				if(wifiStatus != null){
					WifiManager wifimanager= (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
					wifimanager.enableNetwork(wifiStatus.getNetworkId(), true);
				}else{
					WifiManager wifimanager= (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
					wifimanager.setWifiEnabled(false);
				}					
			}
		}
	};
	/**
	 * Joins all lines with no separator between them; on an IOException it returns whatever was
	 * read up to that point.
	 */
	private StringBuilder inputStreamToString(InputStream is) {
		String rLine = "";
		StringBuilder answer = new StringBuilder();
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		try {
			while ((rLine = rd.readLine()) != null) {
				answer.append(rLine);
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return answer;
	}
	@Override	
	protected void onResume() {
		super.onResume();		
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so that the receiver is removed when the
		// activity is destroyed.
		unregisterReceiver(appReceiver);		
	}
	
	/**
	 * From Android 13 onward the receiver is registered with RECEIVER_NOT_EXPORTED, so only
	 * broadcasts sent by this app reach it; older versions take no flag. The filter is copied into
	 * a new IntentFilter before registering.
	 */
	public void registerReceiver() {
		final IntentFilter initFilter = new IntentFilter();
		initFilter.addAction("com.n_SmartTok.appfinish");
		initFilter.addAction("com.n_SmartTok.appmainreturn");
		initFilter.addAction("com.n_SmartTok.appgatewayreturn");
		initFilter.addAction("com.n_SmartTok.appdialogclose");
		initFilter.addAction("com.n_SmartTok.apptimeout");
		initFilter.addAction("com.n_SmartTok.apperrorappear");
		initFilter.addAction("com.n_SmartTok.wificonnect");
		initFilter.addAction("com.n_SmartTok.wififail");		
		initFilter.addAction("com.n_SmartTok.appnoresponse");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(appReceiver, new IntentFilter(initFilter), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(appReceiver, new IntentFilter(initFilter));
		}
	}
	
	/**
	 * Reads the LoginData preferences that setLoginData writes. Missing values default to "F" for
	 * the two flags and to the literal string "null" for id, pw and encodingUserid.
	 */
	public HashMap loadLoginData() {
		HashMap<String, String> map = new HashMap<String, String>();
		SharedPreferences pref = getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		map.put("autoLogin", pref.getString("autoLogin", "F")); 
		map.put("loginState", pref.getString("loginState", "F"));
		map.put("id", pref.getString("id", "null"));
		map.put("pw", pref.getString("pw", "null"));
		map.put("encodingUserid", pref.getString("encodingUserid", "null"));
		return map;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		switch(keyCode){	
		// The logout request is sent on its own thread, then the appfinish broadcast goes out and
		// this activity finishes as well.
		case KeyEvent.KEYCODE_HOME:
			// The try block guards only the starting of the thread; failures during the request
			// itself are caught inside excutePost.
			try {		
				new Thread(new Runnable() {
					public void run() {
						excutePost(MainApplication.SERVER_URL + "mobile_logout.asp", "UserID="+hashMap.get("id").toString());
					}
				}).start();
				Log.e("Logout", "logout!!");
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent homeReturn = new Intent("com.n_SmartTok.appfinish");
			sendBroadcast(homeReturn);
			finish();
			break;
		}
		// Every key, HOME included, still ends with the superclass result, so default handling
		// runs after the logout steps above.
		return super.onKeyDown(keyCode,event);
	}	
	
	/**
	 * A null argument leaves the stored value unchanged, while any other string, including an
	 * empty one, overwrites it. commit writes synchronously before returning, so a following
	 * finish or loadLoginData sees the new values.
	 */
	public void setLoginData(String autoLogin, String loginState, String id, String pw, String encodingUserid) {
		SharedPreferences pref = getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		if (autoLogin != null) {edit.putString("autoLogin", autoLogin);}
		if (loginState != null) {edit.putString("loginState", loginState);}
		if (id != null) {edit.putString("id", id);}
		if (pw != null) {edit.putString("pw", pw);}
		if (encodingUserid != null) {edit.putString("encodingUserid", encodingUserid);	}
		edit.commit();
	}

	// Returns the response lines each followed by '\r', or null on failure
	public static String excutePost(String targetURL, String urlParameters){
		URL url;
		HttpURLConnection connection = null;
		 
	  	try {
	  		//Create connection
	  		url = new URL(targetURL);
	  		// Firebase Performance wraps the connection so that the request is measured; the
	  		// wrapped connection is still used as an HttpURLConnection.
	  		connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
	  		connection.setRequestMethod("POST");
	  		connection.setRequestProperty("Content-Type", 
	        "application/x-www-form-urlencoded");
			// Content-Length is the byte count of urlParameters in the platform default charset.
			connection.setRequestProperty("Content-Length", "" + 
	        Integer.toString(urlParameters.getBytes().length));
	  		connection.setRequestProperty("Content-Language", "UTF-8");  
	  		connection.setUseCaches (false);
	  		connection.setDoInput(true);
	  		connection.setDoOutput(true);
	  		//Send request
	  		DataOutputStream wr = new DataOutputStream (connection.getOutputStream ());		  		
	  		wr.writeBytes (urlParameters);
	  		wr.flush ();
	  		wr.close ();
	  		//Get Response 
	  		InputStream is = connection.getInputStream();
	  		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
	  		String line;
	  		StringBuffer response = new StringBuffer(); 
	  		while((line = rd.readLine()) != null) {  				
	  			response.append(line);
	  			response.append('\r');
	  		}  			
	  		rd.close();
	  		return response.toString();
	  	} catch (Exception e) {
	  		e.printStackTrace();
	  		return null;
	  	} finally {
	  		// disconnect runs on both the success path and the failure path, after the return
	  		// value has been computed.
	  		if(connection != null) {
	  			connection.disconnect(); 
	  		}
	  	}
	}	
}
