/*
 * Shows the account screen for a signed-in user, with rows to log out, switch user or withdraw
 * membership, and a close button. Logout starts a background POST with the stored user id and,
 * without waiting for it, clears the saved login preferences, broadcasts a return-to-main action
 * and finishes. Withdrawal runs its POST on a worker thread that stores a result code in errorType
 * and updates isLogining and isLoginComplete. dialogRunner checks those fields on the main thread
 * once a second until the worker is done, then closes the progress dialog and reports the result.
 * Login data lives in the "LoginData" preferences and is read once into the static hashMap in
 * onCreate.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.kd.SmartTokEng.MainApplication;
import com.kd.SmartTokEng.R;
import com.kd.SmartTokEng.common.NwUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class RemoteSettingLogin extends Activity implements View.OnClickListener {
	/**
	 * Taken from the launching intent's "sDeviceID" extra and sent as DeviceID in the withdrawal
	 * request; it is null when the extra is absent.
	 */
	String sDeviceID;
	/**
	 * Static, so every instance shares it, and each onCreate replaces it with a fresh
	 * loadLoginData result. Worker threads and onKeyDown read the "id" entry from it, so they
	 * depend on onCreate having run first.
	 */
	public static HashMap hashMap;
	private TextView UserIdView;
	Button close;
	private NwUtil util;
	private ProgressDialog dialog;
    /**
     * Built while the activity is constructed on the main thread, so its posts run on the main
     * looper. dialogRunner sets it to null when a poll ends, and postJoinOutData creates it again.
     */
    private Handler dialogHandler = new Handler();
    /**
     * Set true by postJoinOutData and cleared by the worker thread once the withdrawal request
     * ends; dialogRunner keeps polling while it is true.
     */
    private boolean isLogining = false;
    /**
     * True only after the server answers with code "3".
     */
    private boolean isLoginComplete = false;
    /**
     * Starts at -1, which matches no case in dialogRunner's switch, so no error toast appears for
     * it.
     */
    private int errorType = -1;
    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remote_setting_login);
        registerReceiver();
        util = new NwUtil(RemoteSettingLogin.this);
        Intent i = getIntent();
    	sDeviceID = i.getStringExtra("sDeviceID");
    	// When no id has been saved, loadLoginData returns the literal string "null", and that
    	// text ends up in the label below.
    	hashMap = loadLoginData();
    	UserIdView = (TextView) findViewById(R.id.device_userid_text);
    	UserIdView.setText(getString(R.string.logout) + " " + (String) hashMap.get("id") + " " + getString(R.string.logout_id));
    	
    	ViewGroup ParentLayout01 = (ViewGroup) findViewById(R.id.SettingLoginLayout01);
		// First row: asks for confirmation before logging out.
		ParentLayout01.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(RemoteSettingLogin.this);
				builder.setMessage(R.string.ask_logout);
				builder.setTitle(R.string.logout_title);
				
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {               
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {               
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // 세션 로그아웃 처리
        				
        				new Thread(new Runnable() {
        		            public void run() {
        		            	// Builds an HTTP/1.1 client with a UTF-8 content charset and
        		            	// handlers for http on port 80 and https on 443, pooled through a
        		            	// thread-safe connection manager. postJoinOutData repeats the same
        		            	// setup.
        		            	HttpParams params = new BasicHttpParams();
        		            	HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        		            	HttpProtocolParams.setContentCharset(params, "UTF-8");
        		            	
        		            	SchemeRegistry schemeRegistry = new SchemeRegistry();
        		            	schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        		            	schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        		            	ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
        		            	
        		            	HttpClient httpclient = new DefaultHttpClient(cm, params);
								
								// The logout response is never read, and failures are only
								// printed, so the screen closes whether or not the server call
								// succeeds.
								HttpPost httpPost = new HttpPost(MainApplication.SERVER_URL + "mobile_logout.asp");
								
								List<NameValuePair> list = new ArrayList<NameValuePair>(1);
		        				list.add(new BasicNameValuePair("UserID", (String) hashMap.get("id")));
		        				
		        				try {
		        					httpPost.setEntity(new UrlEncodedFormEntity(list, "utf-8"));
		        				} catch (UnsupportedEncodingException e) {
		        					e.printStackTrace();
		        				}
		        				try{
		        					FirebasePerfHttpClient.execute(httpclient, httpPost);
		        				} catch (ClientProtocolException e) {
		        					e.printStackTrace();
		        				} catch (IOException e) {
		        					e.printStackTrace();
		        				}
		            		}
	        			}).start();

        				// 자동 로그인 정보 제거
        				setLoginData("0", "T", "", "", "");
        				// The preferences were just overwritten with autoLogin "0", loginState "T"
        				// and empty id, pw and encodingUserid; empty strings are stored because
        				// setLoginData skips only nulls. This screen's own receiver also listens
        				// for this action, which is a second path to finish().
        				Intent sendIntent = new Intent("com.n_SmartTok.appmainreturn");
        				sendBroadcast(sendIntent);
        				finish();
                    }
                }).create().show();
			}
		});
		
		ViewGroup ParentLayout02 = (ViewGroup) findViewById(R.id.SettingLoginLayout02);
		ParentLayout02.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Second row: opens the user-change screen. NO_HISTORY keeps that screen off the
				// back stack once the user leaves it, and this activity stays open beneath it.
				Intent i = new Intent(RemoteSettingLogin.this, RemoteSettingLoginUserChange.class);
        		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		      	startActivity(i);
			}
		});
		
		ViewGroup ParentLayout03 = (ViewGroup) findViewById(R.id.SettingLoginLayout03);
		ParentLayout03.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Third row: asks for confirmation, and on OK starts the withdrawal through
				// postJoinOutData.
				AlertDialog.Builder builder = new AlertDialog.Builder(RemoteSettingLogin.this);
				builder.setMessage(R.string.ask_user_del);
				builder.setTitle(R.string.user_del);
				
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {               
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {               
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.dismiss();
                        postJoinOutData();
                    }
                }).create().show();
			}
		});
		
		close = (Button) findViewById(R.id.Btn_close);
		// Returning false leaves the touch unconsumed, so the click listener below still fires and
		// closes the screen.
		close.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			} 
		});
		close.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
    }

    public void onClick(View v) {

	}
    
    /**
     * Sets the flags before posting dialogRunner and starting the worker, so the first poll sees
     * the request as running and reschedules itself. The progress dialog can be cancelled, but
     * that stops neither the worker nor the polling.
     */
    public void postJoinOutData() {
    	
		isLogining = true;
		isLoginComplete = false;
		
		dialog = new ProgressDialog(RemoteSettingLogin.this);
		dialog.setTitle(getResources().getString(R.string.remotesetting_login_JoinOut_title));
		dialog.setMessage(getResources().getString(R.string.remotesetting_login_JoinOut_dialog_text));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.show();
		
		// dialogRunner nulls the handler when a previous poll finishes. This method is called from
		// a dialog click on the main thread, so the new Handler is bound to the main looper.
		if(dialogHandler == null){
		        dialogHandler = new Handler();
		}
		// Posting, rather than calling run() directly, makes the first check happen on a later
		// pass of the main loop.
		dialogHandler.post(dialogRunner);
    	
    	new Thread(new Runnable() {
            public void run() {
				try{
					HttpParams params = new BasicHttpParams();
            		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            		HttpProtocolParams.setContentCharset(params, "UTF-8");
            		
            		SchemeRegistry schemeRegistry = new SchemeRegistry();
            		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            		ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
            		
            		HttpClient httpclient = new DefaultHttpClient(cm, params);
					HttpPost httpPost = new HttpPost(MainApplication.SERVER_URL + "mobile_join_out.asp");
					// The withdrawal form sends the field as "userID", while logout sends
					// "UserID".
					List<NameValuePair> list = new ArrayList<NameValuePair>(2);
    				
					String sUserId = (String) hashMap.get("id");
    				
    				list.add(new BasicNameValuePair("userID", sUserId));
                    list.add(new BasicNameValuePair("DeviceID", sDeviceID));

                    httpPost.setEntity(new UrlEncodedFormEntity(list, "utf-8"));
                    
                    HttpResponse httpresponse = FirebasePerfHttpClient.execute(httpclient, httpPost);
                    HttpEntity httpentity = httpresponse.getEntity();
                    
                    // readLine drops line terminators, so a multi-line body is joined with no
                    // separators before it is split.
                    StringBuilder sb = inputStreamToString(httpentity.getContent());
                    
                    // The pipe is escaped because split takes a regex, and only the first field is
                    // used. For example, "3|ok" gives ["3","ok"] and code "3". An empty body gives
                    // [""], which falls through to 999.
                    String[] strLoginData = sb.toString().split("\\|");
                    
                    // Codes 0, 1, 2, 201, 202 and 203 are stored unchanged in errorType, "3" means
                    // success, and anything else becomes 999. Every branch clears isLogining,
                    // which ends dialogRunner's polling.
                    if (strLoginData[0].toString().equalsIgnoreCase("0")) {
                    	errorType = 0;
                    	isLogining = false;
						isLoginComplete = false;
					}else if(strLoginData[0].toString().equalsIgnoreCase("1")){
						errorType = 1;
						isLogining = false;
						isLoginComplete = false;
	                }else if(strLoginData[0].toString().equalsIgnoreCase("2")){
	                	errorType = 2;
						isLogining = false;
						isLoginComplete = false;
	                }else if (strLoginData[0].toString().equalsIgnoreCase("3")) {
                    	// 탈퇴 성공
                    	setLoginData("0", "F", "", "", "");
                    	
                    	// Successful withdrawal stores autoLogin "0" and loginState "F", and
                    	// blanks id, pw and encodingUserid.
                    	isLogining = false;
						isLoginComplete = true;
					}
                    
					else if(strLoginData[0].toString().equalsIgnoreCase("201")){
						errorType = 201;
						isLogining = false;
						isLoginComplete = false;
					}else if(strLoginData[0].toString().equalsIgnoreCase("202")){
						errorType = 202;
						isLogining = false;
						isLoginComplete = false;
					}else if(strLoginData[0].toString().equalsIgnoreCase("203")){
						errorType = 203;
						isLogining = false;
						isLoginComplete = false;
					}else{
						// Any code outside the listed ones is reported with the generic 999
						// message.
						errorType = 999;
						isLogining = false;
						isLoginComplete = false;
					}
				} catch (ClientProtocolException e) {
					// A protocol or I/O failure is reported with the same message as server code
					// "0". Only these two exception types are caught here, so any other exception
					// ends the thread with isLogining still true, and dialogRunner goes on
					// rescheduling.
					e.printStackTrace();
					errorType = 0;
					isLogining = false;
					isLoginComplete = false;
				} catch (IOException e) {
					e.printStackTrace();
					errorType = 0;
					isLogining = false;
					isLoginComplete = false;
				}
			}
		}).start();
    }
    
    /**
     * Runs on the main thread and polls the worker's flags. It reschedules itself every 1000 ms
     * until isLogining is false, then dismisses the progress dialog and shows the outcome.
     */
    private Runnable dialogRunner = new Runnable() {
		@Override
		public void run() {
			if(isLogining == false){
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
		            dialog = null;
				}
				
				if(isLoginComplete == true){
					isLogining = false;
					
					Toast.makeText(RemoteSettingLogin.this, getString(R.string.complete), Toast.LENGTH_SHORT).show();
					
					// On success the toast is shown, the return-to-main action is broadcast (this
					// activity's receiver also reacts to it) and the screen finishes.
					Intent sendIntent = new Intent("com.n_SmartTok.appmainreturn");
    				sendBroadcast(sendIntent);
					finish();
				}else{
			    	// Codes 0, 1, 2 and 999 show fixed inline messages, and 201 to 203 show string
			    	// resources. Any other value, including the initial -1, shows nothing.
			    	switch (errorType) {
					case 0:
						Toast.makeText(RemoteSettingLogin.this, "\ufffd\uc546\ub454\uaf65\uc555\ub860\uc178\uc555\ub668\uc2fb\ufffd \u6975\u68d8\u7547\u514b\u524b\ufffd\ub84b\ub23a\uba08\uadc2\ub68e\uacce\ufffd \u514b \ufffd\uaccd\ub458\ufffd\u52fb\u7b60\ufffd\ufffd\ufffd.\n\ufffd\uc76a\ufffd\u68d8\u52fb\u7b60\ufffd\ufffd\ub68e\uadbf\ufffd \ufffd\uaccd\ub458\uadbf\ub454\uaf65\uc555\ufffd \u6975\u68d8\u7547\u514b\u524b\ufffd\ub84b\ub23a\ub454\uc2fb\uba01\ufffd. ", Toast.LENGTH_SHORT).show();
						break;
					case 1:
						Toast.makeText(RemoteSettingLogin.this, "\ufffd\uc668\ub32d\uba01\uadc8\ubd84\ufffd \ufffd\uaeaa\ub2c9\uac86\ubfc5\ub454\uc2fb\uba08\ufffd.\n\ufffd\uc667\uadd0\ufffd\u9035\ufffd\ub40e\uac86\ubc02\uadbf\ub458\uacce\ufffd \u52fb \ufffd\uaccd\ub458\ufffd\u52fb\uf908\ufffd\uaccd\uc2fc\ub5ca\ufffd \ufffd\ub161\ub454\uc2fc\uadc2\ufffd.", Toast.LENGTH_SHORT).show();
						break;
					case 2:
						Toast.makeText(RemoteSettingLogin.this, "\u9b3c\u7b60\ufffd\ufffd\ub68d\ub860\uc2fb\uac89\ufffd \u68d8\ufffd\ub32d\uba01\uadc8\ubd84\ufffd \ufffd\uaeaa\ub2c9\uac86\ubfc5\ub454\uc2fb\uba08\ufffd.\n\ufffd\uc667\uadd0\ufffd\u9035\ufffd\ub40e\uac86\ubc02\uadbf\ub458\uacce\ufffd \u52fb \ufffd\uaccd\ub458\ufffd\u52fb\uf908\ufffd\uaccd\uc2fc\ub5ca\ufffd \ufffd\ub161\ub454\uc2fc\uadc2\ufffd.", Toast.LENGTH_SHORT).show();
						break;
					case 201:
						Toast.makeText(RemoteSettingLogin.this, getResources().getString(R.string.loginMain_error201), Toast.LENGTH_SHORT).show();
						break;
					case 202:
						Toast.makeText(RemoteSettingLogin.this, getResources().getString(R.string.loginMain_error202), Toast.LENGTH_SHORT).show();
						break;
					case 203:
						Toast.makeText(RemoteSettingLogin.this, getResources().getString(R.string.loginMain_error203), Toast.LENGTH_SHORT).show();
						break;
					case 999:
						Toast.makeText(RemoteSettingLogin.this, "\ufffd\uc769\uc555\uc650\ufffd\u68d8\u95a8\ufffd\uaeaa\ubc02\uadbf\ufffd \u6975\u68d8\u6975\ufffd\ub5cb\uadbf\ubd87\ufffd \u6975\u68d8\u921e\u83cc\u7b60.", Toast.LENGTH_SHORT).show();
						break;
					}
				}
		    	// Clears any pending posts of this runnable, then drops the handler so the next
		    	// postJoinOutData starts with a new one.
		    	dialogHandler.removeCallbacks(dialogRunner);
		        dialogHandler = null;
			}else{
				// Still waiting: checks again one second later.
				dialogHandler.postDelayed(dialogRunner, 1000);
			}
	    }
    };
    
    /**
     * Joins all lines of the stream without terminators. If reading fails partway, it returns
     * whatever was read before the failure.
     */
    private StringBuilder inputStreamToString(InputStream is) {
		String rLine = "";
		StringBuilder answer = new StringBuilder();
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		try {
			while ((rLine = rd.readLine()) != null) {
				answer.append(rLine);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return answer;
	}
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(appReceiver);
	}
	
    ////브로드 캐스트 받는 부분////
    public final BroadcastReceiver appReceiver = new BroadcastReceiver() {
		// The finish, main-return and gateway-return actions each close this screen.
		// "appdialogclose" is in the filter, but no branch handles it, so it is received and
		// ignored.
		public void onReceive(Context ctx, Intent intent) {
			String action = intent.getAction();
			
			if (action.equals("com.n_SmartTok.appfinish")) {
				finish();
			}else if (action.equals("com.n_SmartTok.appmainreturn")) {
				finish();
			}else if (action.equals("com.n_SmartTok.appgatewayreturn")) {
				finish();
			}
		}
	};
	
	/**
	 * This no-argument overload is separate from Context.registerReceiver(receiver, filter), which
	 * it calls with a copy of the filter built here.
	 */
	public void registerReceiver(){
		IntentFilter filter = new IntentFilter();
        filter.addAction("com.n_SmartTok.appfinish");
        filter.addAction("com.n_SmartTok.appmainreturn");
        filter.addAction("com.n_SmartTok.appgatewayreturn");
        filter.addAction("com.n_SmartTok.appdialogclose");
		registerReceiver(appReceiver, new IntentFilter(filter));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		switch(keyCode){
			case KeyEvent.KEYCODE_HOME:
				try {
					// Builds a form body such as "UserID=abc" with the id URL-encoded, and posts
					// it through excutePost on a new thread, discarding the result. An encoding
					// error is caught below, and the screen still closes.
					final String http = MainApplication.SERVER_URL + "mobile_logout.asp";
					final String param = "UserID="+URLEncoder.encode(hashMap.get("id").toString(), "UTF-8");
					new Thread(new Runnable() { public void run() { excutePost(http, param); } }).start();
					
					Log.e("Logout", "logout!!");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
					// The finish action reaches this screen's receiver and any other receiver
					// registered for it, so they close together.
					Intent intent = new Intent("com.n_SmartTok.appfinish");
					sendBroadcast(intent);
					finish();
			break;
		}
		// The key event is passed to the superclass afterwards, for HOME as well as for every
		// other key.
		return super.onKeyDown(keyCode, event);
	}
	
	////로그인 설정 데이터 넣는 부분////
	public void setLoginData(String autoLogin, String loginState, String id, String pw, String encodingUserid) {
		// A null argument leaves the stored value unchanged, while an empty string overwrites it.
		// commit writes synchronously, so a later loadLoginData sees the new values.
		SharedPreferences sp = getSharedPreferences("LoginData",MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		if (autoLogin != null)
			edit.putString("autoLogin", autoLogin);
		if (loginState != null)
			edit.putString("loginState", loginState);
		if (id != null)
			edit.putString("id", id);
		if (pw != null)
			edit.putString("pw", pw);
		if (encodingUserid != null)
			edit.putString("encodingUserid", encodingUserid);
		edit.commit();
	}
	
	////로그인 설정 데이터 가져오는 부분////
	public HashMap loadLoginData() {
		// Returns a fresh raw map of String values. Missing flags default to "F", and missing id,
		// pw and encodingUserid default to the literal string "null".
		HashMap map = new HashMap();
		SharedPreferences sp = getSharedPreferences("LoginData",MODE_PRIVATE);
		map.put("autoLogin", sp.getString("autoLogin", "F"));
		map.put("loginState", sp.getString("loginState", "F"));
		map.put("id", sp.getString("id", "null"));
		map.put("pw", sp.getString("pw", "null"));
		map.put("encodingUserid", sp.getString("encodingUserid", "null"));
		return map;
	}
	
    /**
     * Blocking POST of an already-encoded form body, meant to be called off the main thread, as
     * onKeyDown does. It returns the body with '\r' after each line, or null on any exception; the
     * finally block disconnects the connection in both cases.
     */
    public static String excutePost(String targetURL, String urlParameters){
		URL url;
		HttpURLConnection connection = null;
		try {
		//Create connection
		url = new URL(targetURL);
		connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url
		      .openConnection());
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
		
		// Content-Length is the byte count from getBytes(), which is also how the body is written
		// at 465, so the two always agree. For example, "UserID=abc" gives 10.
		connection.setRequestProperty("Content-Length", "" +   Integer.toString(urlParameters.getBytes().length));
		connection.setRequestProperty("Content-Language", "UTF-8");
		
		connection.setUseCaches (false);
		connection.setDoInput(true);
		connection.setDoOutput(true);
		
		//Send request
		DataOutputStream wr = new DataOutputStream (
		          connection.getOutputStream ());
		wr.write(urlParameters.getBytes());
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
		  
		  if(connection != null) {
		    connection.disconnect(); 
		  }
		}
	}
}
