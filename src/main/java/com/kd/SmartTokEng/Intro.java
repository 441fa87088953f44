/*
 * Shows the intro layout and finishes with RESULT_OK once Utils.requestPermission reports the
 * needed permissions, so the activity that started it can continue. onCreate posts runnable, which
 * registers appReceiver, loads the saved login data into the static hashMap, and then either posts
 * parseRunner at once or leaves that to onRequestPermissionsResult or onActivityResult.
 * parseRunner waits two seconds only when runnable has set introTimeControl, and it clears the
 * flag. The Home key sends a logout POST on a worker thread and broadcasts the finish action,
 * which appReceiver handles by finishing.
 */
package com.kd.SmartTokEng;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.kd.SmartTokEng.common.CustomLog;
import com.kd.SmartTokEng.common.NwUtil;
import com.kd.SmartTokEng.common.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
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
import org.apache.http.protocol.HTTP;


public class Intro extends Activity
{

	/**
	 * Created while the activity is constructed on the main thread, so parseRunner posted here,
	 * including its sleep, runs on that thread.
	 */
	private Handler parseHandler = new Handler();
	/**
	 * Static, so the map outlives this activity and is shared by every instance; runnable sets it
	 * and onKeyDown reads the UserID from it.
	 */
	public static HashMap hashMap;
	private NwUtil util;
	/**
	 * True from setup until the first parseRunner run, so only that run sleeps; any later run
	 * finishes at once.
	 */
	private Boolean introTimeControl = false;
	
	/**
	 * Posted from onCreate, so it runs on the main looper after onCreate returns; hashMap stays
	 * null until it has run.
	 */
	private Runnable runnable = new Runnable()
	{
		public void run()
		{
			registerReceiver();
			util = new NwUtil(Intro.this);
			hashMap = loadLoginData();
			introTimeControl = true;

			// On false, parseRunner is posted later by onRequestPermissionsResult or, after a
			// visit to Settings, by onActivityResult.
			if (Utils.requestPermission(Intro.this)) {
				parseHandler.post(parseRunner);
			}
		}
	};
	
	private Runnable parseRunner = new Runnable()
	{
		public void run()
		{
			if(introTimeControl)
			{
				SystemClock.sleep(2000);
			}
			introTimeControl = false;
			
			// Hands the launching intent back as the result data.
			setResult(RESULT_OK, getIntent());
			finish();
		}
	};
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);

		// Defers setup until after onCreate, with the layout already set.
		new Handler().post(runnable);

		FirebaseAnalytics.getInstance(this);
	}
	
	public void onBackPressed()
	{
		super.onBackPressed();
		
		// Back reports RESULT_CANCELED to the caller, with the launching intent as data.
		setResult(RESULT_CANCELED, getIntent());
		finish();
	}
	
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
	}

	protected void onDestroy()
	{
		super.onDestroy();
		// appReceiver is registered only after runnable has run; if the activity is destroyed
		// before that, unregisterReceiver throws and the exception is ignored here.
		try {
			unregisterReceiver(appReceiver);
		}catch (Exception e){}
	}
	
	/**
	 * Returns false with a toast when neither the mobile nor the Wi-Fi network is connected, or
	 * when Wi-Fi is connected and enabled but reports a null SSID; otherwise returns true.
	 */
	public boolean checkNetWorkState()
	{
		ConnectivityManager cm = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);      
		NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if(!mobileNetwork.isConnected())
	        {
			if(!wifiNetwork.isConnected())
		        {  
			        Toast.makeText(this, getResources().getString(R.string.error_network_status), Toast.LENGTH_SHORT).show(); 
					return false;
		        }
	        }
		if(wifiNetwork.isConnected()) 
		{
			if(wifiManager.WIFI_STATE_ENABLED == wifiManager.getWifiState()) 
			{
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				if(wifiInfo.getSSID() == null) 
				{
			        Toast.makeText(this, getResources().getString(R.string.error_network_status), Toast.LENGTH_SHORT).show(); 
						return false;
				}
			}
		}
		
		return true;
	}

	public void registerReceiver()
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.n_SmartTok.appfinish");
		intentFilter.addAction("com.n_SmartTok.appmainreturn");
		intentFilter.addAction("com.n_SmartTok.appgatewayreturn");
		intentFilter.addAction("com.n_SmartTok.appdialogclose");
		// The filter passed is a copy made by the IntentFilter copy constructor.
		registerReceiver(appReceiver, new IntentFilter(intentFilter));
	}
	
	public final BroadcastReceiver appReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Each of the three handled actions only finishes this activity; any other action,
			// appdialogclose included, has no effect here.
			String action = intent.getAction();
			// Full App Finish
			if(action.equals("com.n_SmartTok.appfinish"))
			{
				finish();
			}
			else if(action.equals("com.n_SmartTok.appmainreturn"))
			{

				finish();
			}
			else if(action.equals("com.n_SmartTok.appgatewayreturn"))
			{

				finish();
			}
		}
	};

	// Home key: log the user out on the server and close the app
	public boolean onKeyDown(int keyCode, KeyEvent msg)
    {
        // The logout POST runs on a worker thread, so the key handler does not wait for it.
        if (keyCode == KeyEvent.KEYCODE_HOME) {

            // A new HTTP/1.1 client with a UTF-8 content charset is built on each press, with http
            // on port 80 and https on 443; nothing is reused.
            HttpParams httpParams = new BasicHttpParams();
            HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

            ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(httpParams, registry);

            DefaultHttpClient httpclient = new DefaultHttpClient(manager, httpParams);

            HttpPost httpPost = new HttpPost(MainApplication.SERVER_URL + "mobile_logout.asp");

            List<NameValuePair> pairs = new ArrayList<NameValuePair>(1);
            // hashMap must already be loaded by runnable. With no saved login the value is the
            // string "null", and it is sent as is.
            pairs.add(new BasicNameValuePair("UserID", (String) hashMap.get("id")));

            try {
                // If encoding fails, the request is still sent, with no body.
                httpPost.setEntity(new UrlEncodedFormEntity(pairs, "utf-8"));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            // Network failures are only printed, and the finish broadcast and finish() do not wait
            // for the logout.
            new Thread(new Runnable() { public void run() {
            try {
                FirebasePerfHttpClient.execute(httpclient, httpPost);

            } catch (ClientProtocolException e) {

                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            } }).start();

            sendBroadcast(new Intent("com.n_SmartTok.appfinish"));

            finish();
        }

        // The default handling still runs for every key, including Home.
        return super.onKeyDown(keyCode, msg);
    }
	
	/**
	 * Builds a new map from the LoginData preferences on each call. Missing flags default to "F",
	 * and missing id, pw and encodingUserid default to the string "null", not Java null, so a
	 * fresh install yields id "null".
	 */
	public HashMap loadLoginData()
	{
		HashMap hashMap = new HashMap();
		SharedPreferences pref = getSharedPreferences("LoginData", MODE_PRIVATE);
		hashMap.put("autoLogin", pref.getString("autoLogin", "F"));
		hashMap.put("loginState", pref.getString("loginState", "F"));
		hashMap.put("id", pref.getString("id", "null"));
		hashMap.put("pw", pref.getString("pw", "null"));
		hashMap.put("encodingUserid", pref.getString("encodingUserid", "null"));
		return hashMap;
	}


	@Override
	public void onRequestPermissionsResult(int RC, String[] per, int[] results) {
		super.onRequestPermissionsResult(RC, per, results);
		CustomLog.e("Intro - onRequestPermissionsResult");
		// Only Utils.GPS_SETTING is handled; other request codes get only the super call.
		switch (RC) {
			case Utils.GPS_SETTING:

				// PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the first two results
				// sum to 0 only when both are granted; granted plus denied gives -1 and shows the
				// dialog.
				if (results.length > 0 && results[0] + results[1] == PackageManager.PERMISSION_GRANTED) {
					new Handler().post(parseRunner);
				} else {
					// The dialog cannot be cancelled, so the user must pick Cancel, which closes
					// with RESULT_CANCELED, or OK, which opens this app's details page in
					// Settings.
					AlertDialog.Builder dialog = Utils.getOSDefaultDialog(this);
					dialog.setTitle(R.string.popup_title_noti);
					dialog.setMessage(getString(R.string.location_permission));
					dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							new Handler().postDelayed(parseRunner, 500);
							dialog.dismiss();
							setResult(RESULT_CANCELED);
							finish();
						}
					});
					dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent( Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
									Uri.parse("package:" + getPackageName()));
							intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
							// Coming back from Settings, onActivityResult checks permissions again.
							startActivityForResult(intent, Utils.REQUEST_PERMISSIONS);
							dialog.dismiss();
						}
					});
					dialog.setCancelable(false);
					dialog.create().show();
				}
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		CustomLog.e("Intro - onActivityResult");
		// Any other request code is ignored. If requestPermission still returns false, nothing is
		// posted and the activity stays on the intro layout.
		if ( (requestCode == Utils.REQUEST_PERMISSIONS) && Utils.requestPermission(this) ) {
			parseHandler.post(parseRunner);
		}
	}
}
