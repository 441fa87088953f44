/*
 * Runs the same startup steps as Intro, but synchronously in onCreate: it registers appReceiver,
 * loads the saved login data into the static hashMap and, if Utils.requestPermission returns true,
 * posts parseRunner, which waits two seconds and starts LoginMain. When permissions are missing,
 * onRequestPermissionsResult or onActivityResult posts parseRunner later. The Home key sends a
 * logout POST on a worker thread, then broadcasts the finish action, which appReceiver handles by
 * finishing this activity.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.kd.SmartTokEng.common.CustomLog;
import com.kd.SmartTokEng.common.NwUtil;
import com.kd.SmartTokEng.common.Utils;
import com.kd.SmartTokEng.login.LoginMain;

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


public class Main extends Activity implements View.OnClickListener
{

	/**
	 * Created during construction on the main thread, so parseRunner, including its sleep, runs on
	 * that thread.
	 */
	private Handler parseHandler = new Handler();
	/**
	 * Static and shared by every instance; onKeyDown reads the logout UserID from it.
	 */
	public static HashMap hashMap;
  private NwUtil util;
  
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);
		// Registered synchronously here, so the unregister in onDestroy always has a registration
		// to remove.
		registerReceiver();
		util = new NwUtil(this);
		hashMap = loadLoginData();

		if (Utils.requestPermission(Main.this)) {
				parseHandler.post(parseRunner);
			}

		
	}

  @Override
  public void onClick(View v) {

  }
	
	/**
	 * Each run blocks the main thread for 2000 ms and then starts LoginMain; it does not finish
	 * this activity, which stays underneath.
	 */
	private Runnable parseRunner = new Runnable()
	{
		public void run()
		{
			SystemClock.sleep(2000);
			
			Intent loginIntent = new Intent(Main.this, LoginMain.class);
			startActivity(loginIntent);
		}
	};
	
	
	
	protected void onResume()
	{
		super.onResume();
	}

	protected void onDestroy()
	{
		super.onDestroy();
    unregisterReceiver(appReceiver);
	}

	public void registerReceiver()
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.n_SmartTok.appfinish");
		intentFilter.addAction("com.n_SmartTok.appmainreturn");
		intentFilter.addAction("com.n_SmartTok.appgatewayreturn");
		intentFilter.addAction("com.n_SmartTok.appdialogclose");
		registerReceiver(appReceiver, new IntentFilter(intentFilter));
	}

	public final BroadcastReceiver appReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The three handled actions each finish this activity; any other, appdialogclose
			// included, is ignored.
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
		if (keyCode == KeyEvent.KEYCODE_HOME) {

			// Builds the same logout request as Intro: a new HTTP/1.1 client with a UTF-8 charset
			// per press, with http on port 80 and https on 443.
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
			// onCreate has already loaded hashMap; with no saved login, the string "null" is sent
			// as the UserID.
			pairs.add(new BasicNameValuePair("UserID", (String) hashMap.get("id")));

			try {
				httpPost.setEntity(new UrlEncodedFormEntity(pairs, "utf-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			// The POST runs on a worker thread and its failures are only printed; the broadcast
			// and finish below do not wait for it.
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

		// The default handling still runs for every key.
		return super.onKeyDown(keyCode, msg);
	}

	/**
	 * Builds a new map from the LoginData preferences on each call: missing flags default to "F",
	 * and missing id, pw and encodingUserid default to the string "null".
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
		switch (RC) {
			case Utils.GPS_SETTING:
				
				// PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the first two results
				// sum to 0 only if both are granted.
				if (results.length > 0 && results[0] + results[1] == PackageManager.PERMISSION_GRANTED) {
					new Handler().post(parseRunner);
				} else {
					AlertDialog.Builder dialog = Utils.getOSDefaultDialog(this);
					dialog.setTitle(R.string.popup_title_noti);
					dialog.setMessage(getString(R.string.location_permission));
					dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancel only closes this activity, without setting a result or
							// scheduling parseRunner.
							dialog.dismiss();
							finish();
						}
					});
					dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent( Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
									Uri.parse("package:" + getPackageName()));
							// SINGLE_TOP reuses the Settings screen if it is already on top, and
							// EXCLUDE_FROM_RECENTS keeps it out of the recent-apps list.
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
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
		super.onActivityResult(requestCode, resultCode, data);
			
		// Only REQUEST_PERMISSIONS leads to a recheck, and parseRunner is posted only when
		// requestPermission now returns true.
		if ( (requestCode == Utils.REQUEST_PERMISSIONS) && Utils.requestPermission(this) ) {
			parseHandler.post(parseRunner);
		}
	}
}
