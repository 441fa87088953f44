/*
 * Drives a login screen: it loads saved credentials and an auto-login flag from the "LoginData"
 * shared preferences, posts the entered ID and password to the server on a worker thread, and
 * opens DeviceState on success or shows a message chosen by the server's status code. The worker
 * thread and a main-thread poller share three volatile fields. The worker writes errorType or
 * isLoginComplete first and clears isLogining last, and the poller, checking once per second, acts
 * only after that. A broadcast receiver registered in onCreate and removed in onDestroy lets other
 * screens close this one or clear its fields.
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
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.kd.SmartTokEng.MainApplication;
import com.kd.SmartTokEng.R;
import com.kd.SmartTokEng.common.NwUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Also registered as its own OnClickListener, but that onClick does nothing; each button gets a
 * separate listener in onCreate.
 */
public class LoginMain extends Activity implements OnClickListener {
   
	private Button 			btn_memberRegister, btn_findID, btn_updateDevice;
	ImageButton 			ok;
	private ImageButton 	btnCheck01;
	Button 					back, exit;
	private MainApplication Globals;
	/**
	 * strLogin holds the reason field of a 202 response, or null when the response has no such
	 * field; the poller puts it into the shown message.
	 */
	private String 			password,userid, strLogin;
	EditText 				txtUserid, txtUserPasword;
	private ProgressDialog 	dialog;
	private NwUtil 			util;
	/**
	 * True for two seconds after the first Back press; mHandler clears it when its delayed message
	 * with what 0 arrives.
	 */
	private boolean 		mFlag = false;
	private Handler 		mHandler;
	/**
	 * The poller sets this to null when it finishes, and postLoginData creates a new one for the
	 * next attempt.
	 */
	private Handler 		dialogHandler = new Handler();
	public static Context loginMainContext;
	/**
	 * Written by the login worker thread and read by dialogRunner on the main thread; volatile
	 * makes each write visible to the next poll.
	 */
	private volatile boolean isLogining = false;
	private volatile boolean isLoginComplete = false;
	/**
	 * Status code of the last failed attempt: 0 after an exception and 999 for an unknown code. It
	 * is read only when isLoginComplete is false.
	 */
	private volatile int errorType = -1;
	/**
	 * Latest snapshot of the stored login preferences, reloaded in onCreate, onResume and on each
	 * checkbox tap. Its "autoLogin" entry is never null because loadLoginData defaults it to "F".
	 */
	public static HashMap hashMap;
	
	/**
	 * Polls the login state on the main thread: while the worker is running it reposts itself
	 * after 1000 ms, so the UI reacts within about a second of the worker finishing.
	 */
	private Runnable dialogRunner = new Runnable() {
		public void run() {
			
			if(isLogining) {
				dialogHandler.postDelayed(dialogRunner, 1000);
			} else {				
				
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;					
				} // if

				// Success is checked first, so an errorType left over from an earlier failed
				// attempt is ignored.
				if(isLoginComplete) {					
					isLogining = false;
					Intent intent = new Intent(LoginMain.this, DeviceState.class);
					startActivity(intent);
				} else {
					// Most codes map to a fixed string resource, while 202 builds its text from
					// strLogin and 210 opens a dialog instead of a toast.
					switch (errorType) {
					case 0:
						Toast.makeText(LoginMain.this, getResources().getString(R.string.loginMain_error00),Toast.LENGTH_SHORT).show();
						break;
					case 1:
						Toast.makeText(LoginMain.this, getResources().getString(R.string.loginMain_error01), Toast.LENGTH_SHORT).show();
						break;
					case 2:
						Toast.makeText(LoginMain.this, getResources().getString(R.string.loginMain_error02), Toast.LENGTH_SHORT).show();
						break;
					case 4:
						Toast.makeText(LoginMain.this, getResources().getString(R.string.loginMain_error04), Toast.LENGTH_SHORT).show();
						break;
					case 9:
						Toast.makeText(LoginMain.this, getResources().getString(R.string.loginMain_error09), Toast.LENGTH_SHORT).show();
						break;
					case 201:						
						Toast.makeText(LoginMain.this, getResources().getString(R.string.loginMain_error201),	Toast.LENGTH_SHORT).show();
						break;
					case 202:
						
						// Example: with strLogin "X", the toast shows the service_check_reason
						// text followed by "X)"; with no reason it shows the plain service_check
						// text.
						String loginFailMsg = null;
						
						if(strLogin != null) {
							loginFailMsg = getString(R.string.service_check_reason) + strLogin + ")"; 
						} else {
							loginFailMsg = getString(R.string.service_check);
						}
						
						Toast.makeText(LoginMain.this, loginFailMsg,	Toast.LENGTH_SHORT).show();
						break;
					case 203:
						Toast.makeText(LoginMain.this,
								getResources().getString(R.string.loginMain_error203),Toast.LENGTH_LONG).show();
						break;
					case 210:				
						// The update dialog has a single button. Tapping it opens the app's store
						// page, broadcasts appfinish so listening screens close, and finishes this
						// one.
						AlertDialog.Builder alert_ex = new AlertDialog.Builder(LoginMain.this);

						alert_ex.setMessage(R.string.install_new_version_app);
						alert_ex.setTitle(R.string.refresh);
						alert_ex.setNegativeButton("\ufffd\ubda0\ufffd",
				            new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog,	int which) {
				                	Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.kd.SmartTokEng");
				                	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				                	startActivity(intent);
				                	
				                	Intent broadcastIntent = new Intent("com.n_SmartTok.appfinish");
				        			sendBroadcast(broadcastIntent);
				                	
				                	finish();
				                }
					        }).create().show();
						
						break;
					case 999:
						Toast.makeText(LoginMain.this, R.string.sorry_please_again, Toast.LENGTH_SHORT).show();
						break;
					}
				} // else

				// Stops polling and drops the handler; postLoginData creates a new one for the
				// next attempt.
				dialogHandler.removeCallbacks(dialogRunner);
				dialogHandler = null;

			} // else

		} // run
	}; // dialogRunner

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login_main);

		// Registered first so appfinish and appmainreturn broadcasts reach this screen for its
		// whole life; onDestroy unregisters it.
		registerReceiver();
		
		loginMainContext = this;
		Globals = MainApplication.getInstance();
		// Login정보 SharedPreferences에서 불러오기
		hashMap = loadLoginData();
		
		// Delayed message 0 is sent two seconds after the first Back press and ends the
		// double-press window.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0)
					mFlag = false;
			}
		};

		// 로그인
		ok = (ImageButton) findViewById(R.id.btn_login);

		ok.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				postLoginData();
			}
		});

		txtUserid = (EditText) findViewById(R.id.txt_userid);

		txtUserPasword = (EditText) findViewById(R.id.txt_password);

		util = new NwUtil(this);

		
		// 자동로그인
		if (hashMap.get("autoLogin").equals("1")) {
			// With auto-login on, the stored ID and password are filled in and a login starts at
			// once, before the remaining listeners are attached.
			txtUserid.setText((String) hashMap.get("id"));
			txtUserPasword.setText((String) hashMap.get("pw"));
			postLoginData();
		} else {
			txtUserid.setText("");
			txtUserPasword.setText("");
		}
		txtUserid.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					
				}
				return false;
			}

		});

		txtUserPasword.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter in the password field submits the same way as the login button and
				// consumes the key.
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					postLoginData();
					return true;
				}
				return false;
			}

		});

		//btnCheckBox01
		btnCheck01 = (ImageButton) findViewById(R.id.btnCheckBox01);
		// The checkbox image mirrors the stored flag; onResume repeats this so changes made
		// elsewhere show up.
		if (hashMap.get("autoLogin").equals("1")) {
			btnCheck01.setBackgroundResource(R.drawable.loginagree_check_btn);
			btnCheck01.invalidate();
		} else {
			btnCheck01.setBackgroundResource(R.drawable.loginagree_uncheck_btn);
			btnCheck01.invalidate();
		}
		
		// Each tap flips the stored autoLogin between "1" and "0", treating any value other than
		// "1", including the default "F", as off. The saved ID, password and encoded ID are
		// written back unchanged, and null entries are skipped by setLoginData.
		btnCheck01.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login정보 SharedPreferences에서 불러오기
				hashMap = loadLoginData();

				// 체크박스에 따라서 shared 값 변경.
				if (hashMap.get("autoLogin").equals("1")) {
					btnCheck01.setBackgroundResource(R.drawable.loginagree_uncheck_btn);
					btnCheck01.invalidate();
					String id = (String) hashMap.get("id");
					String pw = (String) hashMap.get("pw");
					String encodingUserid = (String) hashMap.get("encodingUserid");
					
					setLoginData("0", "T",
						id, pw, encodingUserid);
				} else {
					btnCheck01.setBackgroundResource(R.drawable.loginagree_check_btn);
					btnCheck01.invalidate();
					String id = (String) hashMap.get("id");
					String pw = (String) hashMap.get("pw");
					String encodingUserid = (String) hashMap.get("encodingUserid");
					
					setLoginData("1", "T",
						id, pw, encodingUserid);
				}
			}
		});
		
		// 디바이스 등록
		btn_memberRegister = (Button) findViewById(R.id.btn_member_register);
		btn_memberRegister.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginMain.this,LoginAgree.class);

				// The combined flags reuse an existing LoginAgree instance and keep it off the
				// back stack once the user leaves it.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

				startActivity(intent);
			}

		});

		// ID/PW 찾기
		btn_findID = (Button) findViewById(R.id.btn_idpw_find);
		// Returning false leaves the touch unconsumed, so the click listener below still fires.
		btn_findID.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		btn_findID.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginMain.this, LoginFind.class);
				startActivity(intent);
			}
		});

		// device update
		btn_updateDevice = (Button) findViewById(R.id.btn_device_update);
		btn_updateDevice.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		btn_updateDevice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginMain.this,LoginDeviceUpdate.class);

				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

				startActivity(intent);

			}
		});

	} // onCreate

	
	/**
	 * Returns right after starting the worker thread. The result reaches the UI only through the
	 * volatile fields read by dialogRunner.
	 */
	public void postLoginData() {
		userid = ((EditText) findViewById(R.id.txt_userid)).getText().toString();
		password = ((EditText) findViewById(R.id.txt_password)).getText().toString();
		
		// An empty ID or password stops here with a toast, before any flag changes, so no poller
		// is started.
		if (userid.toString().equalsIgnoreCase("")){
			Toast.makeText(this, getResources().getString(R.string.loginMain_no_ID), Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (password.toString().equalsIgnoreCase("")) {
			Toast.makeText(this, getResources().getString(R.string.loginMain_no_PW), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Flags are set before the poller is posted; otherwise its first run could see isLogining
		// false and report the previous attempt's result.
		isLogining = true;
		isLoginComplete = false;
		dialog = new ProgressDialog(this);
		dialog.setTitle(getResources().getString(R.string.login_title));
		dialog.setMessage(getResources().getString(R.string.login_dialog_text));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);

		dialog.show();

		if (dialogHandler == null)
			dialogHandler = new Handler();
		// dialogHandler was created on the main thread, so dialogRunner runs there and may touch
		// the dialog and the views.
		dialogHandler.post(dialogRunner);

		// 안드로이드에서 네트위크 통신을 직접 하면 오류가 나온다,
		// 쓰레드나 비동기로 호출을 해서 메인 UI 쓰레드와 분리를 하면, 가능하다.
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
					imm.hideSoftInputFromWindow(txtUserPasword.getWindowToken(), 0); 
					
					// Only UserID and Passwd are URL-encoded in the body; BundleVersion, AutoLogin
					// "1" and smartphoneID are appended as they are. If the package lookup fails,
					// params has no BundleVersion entry.
					HashMap params = new HashMap();
					params.put("UserID", userid);
					params.put("Passwd", password);
					params.put("AutoLogin", "1");
					String loginUrl = MainApplication.SERVER_URL + "mobile_login_check.asp";
					
					// 버전정보 추가 
					try {
						PackageManager pm = LoginMain.this.getPackageManager();
						PackageInfo pi = pm.getPackageInfo(LoginMain.this.getPackageName(), 0);	
						String versionCode = String.format("%d",  pi.versionCode);
						params.put("BundleVersion", versionCode);
					}catch (PackageManager.NameNotFoundException e) {}
					
					String smartphoneID = "2";
					
					params.put("smartphoneID", smartphoneID);
										
					String postData = "UserID="+ URLEncoder.encode((String) params.get("UserID"), "UTF-8") +"&Passwd="+ URLEncoder.encode((String) params.get("Passwd"), "UTF-8") +
							"&BundleVersion="+ params.get("BundleVersion") + "&AutoLogin="+ params.get("AutoLogin")
							+"&smartphoneID="+ params.get("smartphoneID");
					
					// The response fields are separated by '|', and the first field is the status
					// code. excutePost ends every line with '\r', so the last field keeps that
					// character. A null response throws here or at the split, and the catch below
					// turns it into error type 0.
					String responseText = excutePost(loginUrl, postData);
					
					Log.e("log",responseText);
					String loginArr[] = responseText.split("\\|");
					
					// Every branch writes errorType, or the stored login data, before it clears
					// isLogining, so the poller never sees the worker finished without its result.
					// Example: "2|..." sets errorType 2, then isLogining false, and the next poll
					// shows loginMain_error02.
					if (loginArr[0].toString().equalsIgnoreCase("0")) {
						errorType = 0;
						isLogining = false;
						isLoginComplete = false;
					} else if (loginArr[0].toString().equalsIgnoreCase("1")) {
						// 해당 아이디가 존재하지 않는 경우(해당 서버에 그 아이디를 가진 dev없는 경우 포함)
						errorType = 1;
						isLogining = false;
						isLoginComplete = false;
					} else if (loginArr[0].toString().equalsIgnoreCase("2")) {
						// 패스워드 불일치 경우
						errorType = 2;
						isLogining = false;
						isLoginComplete = false;
					} else if (loginArr[0].toString().equalsIgnoreCase("4")) {
						 // 해당 아이디가 존재하지 않는 경우 -- 그 아이디를 가진 dev가 현재 서버를 제외한
						 // 타 서버에 존재하는 경우 에러 type 추가
						 // 해당 처리가 필요한 것은 실수로 타 서버의 회원으로 가입한 경우가 있으므로
						 // 해당 메세지 처리가 필요
						errorType = 4;
						isLogining = false;
						isLoginComplete = false;
					} else if (loginArr[0].toString().equalsIgnoreCase("3")) {						
						// Success: null keeps the stored auto-login flag, loginState becomes "T",
						// and the ID, password and second field are saved as encodingUserid.
						// isLoginComplete is set before isLogining is cleared, so the poller opens
						// DeviceState.
						setLoginData(null, "T", userid, password, loginArr[1].toString());
						isLoginComplete = true;
						isLogining = false;
					} else if (loginArr[0].toString().equalsIgnoreCase("9")){
						errorType = 9;
						isLogining = false;
						isLoginComplete = false;
					} else if (loginArr[0].toString().equalsIgnoreCase("201")) {
						// 디바이스 정보가 없을때
						errorType = 201;
						isLogining = false;
						isLoginComplete = false;
					} else if (loginArr[0].toString().equalsIgnoreCase("202")) {
						
						// Example: "202|X|rest" splits into three fields, so "X" becomes the
						// reason; any other field count clears it.
						if(loginArr.length == 3) {
							strLogin = loginArr[1]; 
						} else {
							strLogin = null;
						}
						errorType = 202;
						isLogining = false;
						isLoginComplete = false;
					} else if (loginArr[0].toString().equalsIgnoreCase("203")) {
						// UserAgent를 확인 할 수 없습니다.
						errorType = 203;
						isLogining = false;
						isLoginComplete = false;
					} else if (loginArr[0].toString().equalsIgnoreCase("210")) {
						// 버전정보가 오래되어 사용이 불가능 합니다
						errorType = 210;
						isLogining = false;
						isLoginComplete = false;
					}else {
						// Any status not matched above shows the generic retry message.
						errorType = 999;
						isLogining = false;
						isLoginComplete = false;
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Any exception in the request or the parsing ends the attempt as error type
					// 0.
					errorType = 0;
					isLogining = false;
					isLoginComplete = false;
				}
			}
		});

		t.start();
	}

	/**
	 * Reads the whole stream line by line and joins the lines with no separator. On a read error
	 * it returns whatever was read so far.
	 */
	private StringBuilder inputStreamToString(InputStream is) {
		String line = "";
		StringBuilder total = new StringBuilder();
		// Wrap a BufferedReader around the InputStream
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));

		// Read response until the end
		try {
			while ((line = rd.readLine()) != null) {
				total.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Return full string
		return total;
	}
	
	/**
	 * Sends urlParameters as a form-encoded POST body and returns the response body with '\r'
	 * after each line, or null if anything throws. Example: a body of "3|abc" comes back as
	 * "3|abc\r". The connection is wrapped for Firebase Performance monitoring and is disconnected
	 * in finally on every path.
	 */
	public static String excutePost(String targetURL, String urlParameters)  {
		URL url;
		HttpURLConnection connection = null;
		try {
			url = new URL(targetURL);
			connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

			connection.setRequestMethod("POST"); //GET, POST 설정		
			connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			// The length uses the platform default charset, the same encoding the write below
			// uses.
			connection.setRequestProperty("Content-Length","" + Integer.toString(urlParameters.getBytes().length));
			connection.setRequestProperty("Content-Language", "UTF-8");
			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			
			//Send request
			DataOutputStream wr = new DataOutputStream(
					connection.getOutputStream());
			wr.write(urlParameters.getBytes());
			wr.flush();
			wr.close();

			// Get Response
			InputStream is = connection.getInputStream();
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));
			
			String line;
			StringBuffer response = new StringBuffer();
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
			if (connection != null)
				connection.disconnect();
		}
		
	}

	public void onClick(View v) {

	}

	/**
	 * Stores the new intent so onResume reads the extras it carries instead of those of the
	 * starting intent.
	 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);

		if (intent != null) {
			setIntent(intent);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

		Intent intent = getIntent();
		String msg = intent.getStringExtra("MSG");
		boolean status = intent.getBooleanExtra("FLAG", false);

		// The message is shown once: FLAG is cleared on the stored intent, so a later resume with
		// the same intent skips the dialog.
		if (msg != null && !msg.equals("") && status == true) {

			intent.putExtra("FLAG", false);
			setIntent(intent);

			AlertDialog.Builder alert_ex = new AlertDialog.Builder(LoginMain.this);
			alert_ex.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alert_ex.setTitle(R.string.notify);
			alert_ex.setMessage(msg);
			alert_ex.show();
		}

		// Refreshes the checkbox from preferences, which the toggle or a successful login may have
		// changed.
		hashMap = loadLoginData();
		if (hashMap.get("autoLogin").equals("1")) {
			btnCheck01.setBackgroundResource(R.drawable.loginagree_check_btn);
			btnCheck01.invalidate();
		} else {
			btnCheck01.setBackgroundResource(R.drawable.loginagree_uncheck_btn);
			btnCheck01.invalidate();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// BroadcastReceiver unregister
		unregisterReceiver(appReceiver);
		// Clears the static reference only if no newer instance has replaced it.
		if (loginMainContext == this)
			loginMainContext = null;
	}

	/*
	 * BroadcastReceiver
	 */
	public final BroadcastReceiver appReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			final String action = intent.getAction();

			// Only appfinish and appmainreturn take action: appfinish closes this screen, and
			// appmainreturn empties both fields so the screen starts blank.
			if (action.equals("com.n_SmartTok.appfinish")) {
				// 종료 [0]
				finish();
			} else if (action.equals("com.n_SmartTok.appmainreturn")) {
				// 최초 LoginMain 호출 [0]
				// txtUserid, txtUserPasword 내용 지우기
				txtUserid.setText("");
				txtUserPasword.setText("");
	

			} else if (action.equals("com.n_SmartTok.appgatewayreturn")) {

			} else if (action.equals("com.n_SmartTok.apptimeout")) {

			}
		}
	};

	public void registerReceiver() {

		// Four actions are registered; the receiver above acts on appfinish and appmainreturn.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.n_SmartTok.appfinish");
		intentFilter.addAction("com.n_SmartTok.appmainreturn");
		intentFilter.addAction("com.n_SmartTok.appgatewayreturn");
		intentFilter.addAction("com.n_SmartTok.appdialogclose");

		registerReceiver(appReceiver, new IntentFilter(intentFilter));

	}

	/*
	 * Login Data
	 */
	public void setLoginData(String autoLogin, String loginState, String id, String pw, String encodingUserid) {

		// Only non-null arguments are written, so callers pass null to keep a stored value. commit
		// writes synchronously before returning.
		SharedPreferences.Editor prefLogin = getSharedPreferences("LoginData", MODE_PRIVATE).edit();

		// null values leave the stored entry unchanged
		if (autoLogin != null)
			prefLogin.putString("autoLogin", autoLogin);
		if (loginState != null)
			prefLogin.putString("loginState", loginState);
		if (id != null)
			prefLogin.putString("id", id);
		if (pw != null)
			prefLogin.putString("pw", pw);
		if (encodingUserid != null)
			prefLogin.putString("encodingUserid", encodingUserid);		

		prefLogin.commit();
	}

	/**
	 * Builds a fresh map on each call: autoLogin and loginState default to "F", and the three
	 * credential entries default to null.
	 */
	public HashMap loadLoginData() {

		HashMap hashMap = new HashMap();

		SharedPreferences prefLogin = getSharedPreferences("LoginData", MODE_PRIVATE);
		hashMap.put("autoLogin", prefLogin.getString("autoLogin", "F"));
		hashMap.put("loginState", prefLogin.getString("loginState", "F"));
		hashMap.put("id", prefLogin.getString("id", null));
		hashMap.put("pw", prefLogin.getString("pw", null));
		hashMap.put("encodingUserid", prefLogin.getString("encodingUserid", null));

		return hashMap;
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Home: fires a logout POST with the last submitted ID on a background thread without
		// waiting for it, then broadcasts appfinish and finishes.
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			Map params = new HashMap();
			params.put("UserID", userid);
			String sendURL = MainApplication.SERVER_URL + "mobile_logout.asp";
			String postData = "UserID="+ params.get("UserID");			
			new Thread(new Runnable() {
				public void run() {
					excutePost(sendURL, postData);
				}
			}).start();
			
			Intent broadcastIntent = new Intent("com.n_SmartTok.appfinish");
			sendBroadcast(broadcastIntent);
			
			finish();
		}

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: the first Back shows the toast, sets mFlag and returns false. A second Back
			// within 2000 ms, before mHandler resets mFlag, broadcasts appfinish and finishes.
			if (mFlag == false) {
				Toast.makeText(this,R.string.exit_back_button_twice,Toast.LENGTH_SHORT).show();
				mFlag = true;
				mHandler.sendEmptyMessageDelayed(0, 2000);
				return false;
			} else {
				Intent broadcastIntent = new Intent("com.n_SmartTok.appfinish");
    			sendBroadcast(broadcastIntent);
				finish();
			}
		}

		return super.onKeyDown(keyCode, event);
	}

}
