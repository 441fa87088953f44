/*
 * Runs the sign-up screen that ties a new account to a device. The form stays locked behind a dim
 * overlay until the Wi-Fi setup screen (LoginWifi) broadcasts a 16-character device ID, which
 * unlocks the editable fields. The register button then validates the form and checks the device
 * with the server on a worker thread. checkdialogRunner polls that result once a second on the
 * main-thread Handler and re-sends the check every tenth tick. On success it calls
 * postRegisterData, whose worker posts the form; dialogRunner polls those flags to report the
 * outcome. A spinner lists fixed GMT offsets with their current local time and is refreshed every
 * minute by a time-tick broadcast.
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
import android.provider.Settings;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.kd.SmartTokEng.MainApplication;
import com.kd.SmartTokEng.R;
import com.kd.SmartTokEng.common.NwUtil;
import com.kd.SmartTokEng.common.Utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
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
import org.apache.http.params.HttpProtocolParams;

/**
 * Activity holding the registration form. Worker threads and the main-thread runners share state
 * only through the volatile flag and code fields below.
 */
public class LoginRegister extends Activity implements View.OnClickListener{


	private Button btn_memberRegister,btn_close;
	private EditText txtUserid;
	private EditText txtUserPassword;
	private EditText txtUserPasswordOk;
	private EditText txtDeviceID;
	private EditText txtUserName;
	private EditText txtHp;
	private EditText txtEmail;
	private Button btn_wifi;

	private NwUtil util;
	private boolean bGetDeviceID;
	
    private Spinner spTimeZone;
	/**
	 * Time-zone IDs offered in the spinner. Position i here matches label i in strSpinner and row
	 * i in CustomAdapter.
	 */
	private ArrayList<String> arrayGMT;
	/**
	 * Current local time in each zone of arrayGMT, formatted at the same index. Rebuilt on every
	 * time tick.
	 */
	private ArrayList<String> strSpinner;
	/**
	 * Spinner position. It is preselected from the device's raw offset, updated on each selection
	 * and restored after every minute refresh. CustomAdapter reads it to mark the chosen row.
	 */
	private int selIndex;
	
	/**
	 * Form values captured by postCheckDeviceID and later sent by postRegisterData's worker
	 * thread. usertimezone is assigned only by the spinner listener.
	 */
	private String userid;
	private String  userpw;
	private String  userpwok;
	private String  userdeviceid;

	private String  username;
	private String  userhp;
	private String  useremail;
	private String usertimezone;
	private ArrayAdapter<String> adapterTimeZone;
	
	/**
	 * Single progress dialog shared by the device check and the registration step. The runners
	 * dismiss it and set it to null when they finish.
	 */
	private ProgressDialog dialog;
	/**
	 * Main-thread handler that drives both polling runners. It is set to null whenever a polling
	 * chain ends, and each post method recreates it if needed.
	 */
	private Handler dialogHandler = new Handler();

	/**
	 * Registration state. The worker thread writes errorType and isLoginComplete before clearing
	 * isLogining, so dialogRunner sees the final values once it sees isLogining false. volatile
	 * makes these cross-thread writes visible.
	 */
	private volatile boolean isLogining = false;
	private volatile boolean isLoginComplete = false;
	private volatile int errorType = -1;

	/**
	 * Device-check state, written by postCheckDeviceID's worker in the same order (result first,
	 * then isCheck false) and read by checkdialogRunner.
	 */
	private volatile boolean isCheck = false;
	private volatile boolean isCheckComplete = false;
	private volatile int checkerrorType = -1;
	/**
	 * Ticks of checkdialogRunner, shown as a percent in the dialog. It is reset to 0 whenever the
	 * check ends, by success, failure, timeout or cancel.
	 */
	private int checkcount;
	private boolean checkstatus = false;

	/**
	 * Stored login values from loadLoginData. The Home-key handler reads its "id" entry.
	 */
	public static HashMap hashMap;
	/**
	 * Read by the wifisuccess branch: when non-null its network is re-enabled and reconnected;
	 * when null Wi-Fi is switched off instead.
	 */
	private WifiInfo wifiStatus;

	/**
	 * Each button gets its own anonymous listener in onCreate, so this interface method is left
	 * empty.
	 */
	@Override
	public void onClick(View v) {

	}



	/**
	 * Polls once a second while the registration request is in flight. Once the worker clears
	 * isLogining, it dismisses the dialog and either clears the form and finishes, or shows the
	 * toast for errorType.
	 */
	private Runnable dialogRunner = new Runnable()
	{
		@Override
		public void run()
		{

			if(isLogining == false)
			{

				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
					dialog = null;
				}

				// Success: wipe and relock every input so nothing can be edited or resent while
				// the activity finishes.
				if(isLoginComplete)
				{
					isLogining = false;
					Toast.makeText(LoginRegister.this, R.string.complete, Toast.LENGTH_SHORT).show();

					txtUserid.setText(null);
					txtUserPassword.setText(null);
					txtUserPasswordOk.setText(null);
					txtDeviceID.setText(null);
					txtUserName.setText(null);
					txtHp.setText(null);
					txtEmail.setText(null);


					txtDeviceID.setFocusable(false);
					txtUserid.setFocusable(false);
					txtUserPassword.setFocusable(false);
					txtUserPasswordOk.setFocusable(false);
					txtUserName.setFocusable(false);
					txtHp.setFocusable(false);
					txtEmail.setFocusable(false);
					spTimeZone.setFocusable(false);
					layoutDim.setVisibility(View.VISIBLE);
					btn_memberRegister.setEnabled(false);

				finish();

				}

				else
				{

					// Codes come from the server's reply or from the worker's catch blocks. 0
					// means a network failure, 999 means an unrecognised reply, and 1, 2, 4 and
					// 201–203 are server refusals. Any other value, such as the initial -1, shows
					// no toast.
					switch(errorType){
					case 0:
						Toast.makeText(LoginRegister.this, R.string.error_network_status, Toast.LENGTH_SHORT).show();
						break;
						
					case 1:
							Toast.makeText(LoginRegister.this, R.string.error_deviceid_not_regist, Toast.LENGTH_SHORT).show();
							break;
							
					case 2:
							Toast.makeText(LoginRegister.this, R.string.error_deviceid_already_regist, Toast.LENGTH_SHORT).show();
							break;
							
					case 4:
							Toast.makeText(LoginRegister.this, R.string.error_id_already_regist, Toast.LENGTH_SHORT).show();
							break;
					case 201:
						Toast.makeText(LoginRegister.this, getResources().getString(R.string.loginMain_error201), Toast.LENGTH_SHORT).show();
						break;
						
					case 202:
						Toast.makeText(LoginRegister.this, getResources().getString(R.string.loginMain_error202), Toast.LENGTH_SHORT).show();
						break;
						
					case 203:
						Toast.makeText(LoginRegister.this, getResources().getString(R.string.loginMain_error203), Toast.LENGTH_SHORT).show();
						break;
					
					case 999:
						Toast.makeText(LoginRegister.this, R.string.sorry_please_again, Toast.LENGTH_SHORT).show();
						break;
					}
				}

					// Ends the chain and drops the handler. The next call to postRegisterData or
					// postCheckDeviceID creates a fresh one.
					dialogHandler.removeCallbacks(dialogRunner);
					dialogHandler = null;

			}

			else
			{
				// Request still running; look again in one second.
				dialogHandler.postDelayed(dialogRunner, 1000);
			}
		}
	};


	/*************************************************************
	 * Action Dialog Checker
	 *************************************************************/
	private Runnable checkdialogRunner = new Runnable()
	{
		@Override
		public void run()
		{
			// While isCheck is true a request is in flight, so the runner only reschedules. After
			// that it handles success, the 100-tick limit, a network or unknown error, or the "not
			// ready" code 1, which is retried.
			if(isCheck == false)
			{
				if(isCheckComplete)
				{
					dialog.setMessage("2131492905\n(100%)");
					if(dialog != null){
						dialog.dismiss();
						dialog = null;
					}

					isCheck = false;
					checkcount = 0;

					Toast.makeText(LoginRegister.this, R.string.success_rc_wifi_setting, Toast.LENGTH_SHORT).show();

						// The check chain is stopped and the handler nulled before
						// postRegisterData runs. That method then builds a new handler and starts
						// dialogRunner on it, so the two runners never share a live chain.
						dialogHandler.removeCallbacks(checkdialogRunner);
						dialogHandler = null;
					postRegisterData();


				}
				else
				{
					// Gives up after 100 one-second ticks, roughly ten server queries, and reports
					// the last check code.
					if(checkcount >= 100){
						if(dialog != null){
							dialog.dismiss();
							dialog = null;
						}



						switch(checkerrorType){
						case 0:
							Toast.makeText(LoginRegister.this, R.string.error_network_status, Toast.LENGTH_SHORT).show();
							break;

						case 1:
							Toast.makeText(LoginRegister.this, R.string.error_rc_fail_wifiset_check_ap, Toast.LENGTH_SHORT).show();
							break;


						case 999:
							Toast.makeText(LoginRegister.this, R.string.sorry_please_again, Toast.LENGTH_SHORT).show();
							break;
						}

							dialogHandler.removeCallbacks(checkdialogRunner);
							dialogHandler = null;

						checkcount = 0;
					}
					else if(checkerrorType == 0 || checkerrorType == 999)
					{

						// Code 0 (network or exception) or 999 (unrecognised reply) ends the wait
						// at once instead of retrying until the limit.
						if(dialog != null){
							dialog.dismiss();
							dialog = null;
						}

						Toast.makeText(LoginRegister.this, R.string.error_network_status, Toast.LENGTH_SHORT).show();

							dialogHandler.removeCallbacks(checkdialogRunner);
							dialogHandler = null;

						checkcount = 0;

					}
					else
					{
						// Code 1: the device has not validated yet, so count a tick. For example,
						// tick 37 shows the check message followed by "(37%)".
						checkcount++;

						if(dialog != null && dialog.isShowing())
						{
							String strProgress = String.format("%s\n(%d%s)", getString(R.string.check_deviceid_validation), checkcount, "%");
							dialog.setMessage(strProgress);
						}


						// re-query the server every 10 ticks
						if(checkcount % 10 == 0)
						{
							// Every tenth tick (10, 20, …) re-sends the check. postCheckDeviceID
							// sets isCheck again and posts this runner itself, so no postDelayed
							// happens here; otherwise two polling chains would run.
							postCheckDeviceID();
						}
						else
						{
							dialogHandler.postDelayed(checkdialogRunner, 1000);
						}


					}

				}
			}
			else
			{
				dialogHandler.postDelayed(checkdialogRunner, 1000);
			}
		}
	};

/*
	input filters

 */
    public InputFilter filterKor = new InputFilter(){
    	   // Accept-or-drop filter with a fixed character-range pattern. If any character of the
    	   // inserted chunk falls outside it, returning "" discards the whole chunk; returning
    	   // null keeps the input unchanged.
    	   public CharSequence filter(CharSequence source,int start,int end,Spanned dest,int dstart,int dend){
    	      Pattern ps = Pattern.compile("^[\ufffd\uaf66-\ufffd\ub015\u5a9b\ufffd-\ufffd\uc4f2]+$"); 
    	      if(!ps.matcher(source).matches())return "";

    	      return null;
    	   }};
    	   
	   public InputFilter filterAlphaNum = new InputFilter(){
  	   // Keeps an insertion only if every character is an ASCII letter or digit. Typing or pasting
  	   // "ab12" is kept; "ab-12" is dropped entirely.
  	   public CharSequence filter(CharSequence source,int start,int end,Spanned dest,int dstart,int dend){
  	      Pattern ps = Pattern.compile("^[a-zA-Z0-9]+$");
  	      if(!ps.matcher(source).matches())return ""; 

  	      return null;
  	   }};
  	  
  
	private LinearLayout layoutDim;
	private Button btn_finish;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before any findViewById call below.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_register);

		// Registered first so a device ID broadcast from the Wi-Fi setup screen reaches this
		// activity. It is unregistered in onDestroy.
		registerReceiver();
		layout_helpwindow = (LinearLayout) findViewById(R.id.Layout_help_window);
		layout_helpwindow.setVisibility(View.INVISIBLE);
		layout_helpwindow.invalidate();

		// btn_finish and btn_memberRegister are looked up with the same ID, so this is the same
		// button. The listener set on btn_memberRegister later replaces this one; both call
		// postCheckDeviceID.
		btn_finish = (Button) findViewById(R.id.btn_finish);
		btn_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				postCheckDeviceID();
			}
		});

		layoutDim = (LinearLayout)this.findViewById(R.id.layoutDim);
		txtUserid = (EditText)this.findViewById(R.id.registerID);
		txtUserPassword = (EditText)this.findViewById(R.id.registerPW);
		txtUserPasswordOk = (EditText)this.findViewById(R.id.registerPWOK);
		txtDeviceID = (EditText)this.findViewById(R.id.registerDID);
		txtUserName = (EditText)this.findViewById(R.id.registerUname);
		txtHp = (EditText) this.findViewById(R.id.registerHP);
		txtEmail = (EditText)this.findViewById(R.id.registerEmail);
		spTimeZone=(Spinner) this.findViewById(R.id.registerIndex1);

		btn_memberRegister = (Button) this.findViewById(R.id.btn_finish);

		// ID, both passwords, device ID and phone accept only letters and digits. Name and email
		// have no filter.
		txtUserid.setFilters(new InputFilter[]{filterAlphaNum});
		txtUserPassword.setFilters(new InputFilter[]{filterAlphaNum});
		txtUserPasswordOk.setFilters(new InputFilter[]{filterAlphaNum});
		txtDeviceID.setFilters(new InputFilter[]{filterAlphaNum});
		txtHp.setFilters(new InputFilter[]{filterAlphaNum});

		// All inputs start locked, with the dim overlay shown and the register button disabled.
		// Only the wifisuccess broadcast with a valid device ID unlocks them.
		txtDeviceID.setFocusable(false);
		txtUserid.setFocusable(false);
		txtUserPassword.setFocusable(false);
		txtUserPasswordOk.setFocusable(false);
		txtUserName.setFocusable(false);
		txtHp.setFocusable(false);
		txtEmail.setFocusable(false);
		spTimeZone.setFocusable(false);
		spTimeZone.setEnabled(false);
		layoutDim.setVisibility(View.VISIBLE);
		btn_memberRegister.setEnabled(false);

		bGetDeviceID = false;
		util		= new NwUtil(this);

		hashMap = loadLoginData();

		// Consumes Enter key-down on the email field so the key has no effect there. Every other
		// key passes through.
		txtEmail.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					return true;
				}
				return false;
			}
		});

		btn_helpclose = (Button) findViewById(R.id.Btn_help_close);
		btn_helpclose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				layout_helpwindow = (LinearLayout)  findViewById(R.id.Layout_help_window);
				layout_helpwindow.setVisibility(View.INVISIBLE);
				layout_helpwindow.invalidate();
			}
		});


		// Returning false leaves the touch unhandled, so the normal click listener still fires.
		btn_memberRegister.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});


		btn_memberRegister.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				postCheckDeviceID();
			}
		});

		btn_close = (Button) this.findViewById(R.id.close_Btn);

		btn_close.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		btn_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}


		});

		// Starts device pairing. A location check comes first, then a confirm dialog, then (on
		// Android 10 and later) a check that the phone is already on the device's access point,
		// then the LoginWifi screen.
		btn_wifi = (Button)this.findViewById(R.id.btn_wifi);
		btn_wifi.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

// check gps
				if (!Utils.checkONGPS(LoginRegister.this, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent setting = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						setting.addCategory(Intent.CATEGORY_DEFAULT);
						startActivityForResult(setting,Utils.GPS_SETTING);
					}
				})) {
					// Stop here when Utils.checkONGPS reports false. The listener it received
					// opens the location settings screen with request code Utils.GPS_SETTING.
					return;
				}



				AlertDialog.Builder alertDlg = new AlertDialog.Builder(LoginRegister.this);
				alertDlg.setTitle(R.string.get_deviceid);
				alertDlg.setMessage(R.string.wifi_connect_register).setCancelable(false).setNegativeButton(R.string.next,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int id)
							{

								dialog.dismiss();

								if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
									// On Android 10 and later, the phone must already be joined to
									// a device access point as judged by checkWifiStatus;
									// otherwise explain that and stop.
									if(!checkWifiStatus()) {
										AlertDialog.Builder builder = Utils.getOSDefaultDialog(LoginRegister.this);
										builder.setTitle(R.string.device_not_connected_title);
										builder.setMessage(R.string.device_not_connected);
										builder.setPositiveButton(R.string.ok,null);
										builder.show();
										return ;
									}
								}


								// LoginWifi receives status "regist". The device ID returns to
								// this activity through the wifisuccess broadcast.
								Intent intent = new Intent(LoginRegister.this, LoginWifi.class);
								intent.putExtra("status","regist");
								startActivity(intent);

							}
						}).setPositiveButton(R.string.cancel, new
						DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.dismiss();

							} });

				AlertDialog alert = alertDlg.create();
				alert.show();

			}
		});



		// 37 fixed offsets from GMT-11:00 to GMT+14:00, including half-hour and 45-minute zones.
		arrayGMT = new ArrayList<String>();
    	strSpinner = new ArrayList<String>();
    	
    	arrayGMT.add("GMT-11:00");
    	arrayGMT.add("GMT-10:00");
    	arrayGMT.add("GMT-09:30");
    	arrayGMT.add("GMT-09:00");
    	arrayGMT.add("GMT-08:00");
    	arrayGMT.add("GMT-07:00");
    	arrayGMT.add("GMT-06:00");
    	arrayGMT.add("GMT-05:00");
    	arrayGMT.add("GMT-04:30");
    	arrayGMT.add("GMT-04:00");
    	arrayGMT.add("GMT-03:00");
    	arrayGMT.add("GMT-02:30");
    	arrayGMT.add("GMT-02:00");
    	arrayGMT.add("GMT-01:00");
    	arrayGMT.add("GMT");
    	arrayGMT.add("GMT+01:00");
    	arrayGMT.add("GMT+02:00");
    	arrayGMT.add("GMT+03:00");
    	arrayGMT.add("GMT+04:00");
    	arrayGMT.add("GMT+04:30");
    	arrayGMT.add("GMT+05:00");
    	arrayGMT.add("GMT+05:30");
    	arrayGMT.add("GMT+05:45");
    	arrayGMT.add("GMT+06:00");
    	arrayGMT.add("GMT+06:30");
    	arrayGMT.add("GMT+07:00");
    	arrayGMT.add("GMT+08:00");
    	arrayGMT.add("GMT+08:45");
    	arrayGMT.add("GMT+09:00");
    	arrayGMT.add("GMT+09:30");
    	arrayGMT.add("GMT+10:00");
    	arrayGMT.add("GMT+11:00");
    	arrayGMT.add("GMT+11:30");
    	arrayGMT.add("GMT+12:00");
    	arrayGMT.add("GMT+12:45");
    	arrayGMT.add("GMT+13:00");
    	arrayGMT.add("GMT+14:00");
    	

    	// A UK locale keeps month names in English whatever the device language is.
    	SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM HH:mm", Locale.UK);

        selIndex = 0;
        TimeZone tz = ((GregorianCalendar) GregorianCalendar.getInstance()).getTimeZone();
        
        // Each label is the current time in that zone. selIndex ends at the last entry whose raw
        // offset equals the device's. Raw offsets ignore daylight saving, so a device at +09:00
        // matches "GMT+09:00" at index 28. If nothing matches, index 0 (GMT-11:00) stays selected.
        for (int i = 0; i < arrayGMT.size(); i++) {
        		TimeZone loopTz = TimeZone.getTimeZone(arrayGMT.get(i));
        		Calendar loopCal = Calendar.getInstance(loopTz);
        		sdf.setCalendar(loopCal);
        		String tm = sdf.format(loopCal.getTime());
        		strSpinner.add(tm);
        		
        		// preselect the entry matching the device's own offset
        		if ( tz.getRawOffset() == loopTz.getRawOffset()){
        			selIndex = i;
        		}
        }	
    	
    	// The adapter gets the time labels and the zone IDs as parallel lists of equal length.
    	adapterTimeZone = new CustomAdapter(this,R.layout.timezone_row,strSpinner,arrayGMT);  
    	adapterTimeZone.setDropDownViewResource(R.layout.timezone_row); 

    	spTimeZone.setPrompt(getString(R.string.select_time_zone));
    	spTimeZone.setAdapter(adapterTimeZone);
    	
    	spTimeZone.setSelection(selIndex);
    	spTimeZone.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				if(arrayGMT.size() >= position){
					 // Bare "GMT" is sent as "GMT+00:00" so the server always receives a signed
					 // hh:mm offset.
					 usertimezone  = arrayGMT.get(position);
					 selIndex = position;
					 if (usertimezone.equals("GMT")) {
						 usertimezone  = "GMT+00:00";
					 }
					
					Log.e("time Zone", usertimezone);
				}
			}
	
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	
    	 
    	
    }

	@Override
	public void onResume(){
		super.onResume();
    }
    
	/**
	 * Called from checkdialogRunner once the device check succeeds. The flags are set before the
	 * worker starts and before dialogRunner is posted, so the runner's first tick waits instead of
	 * reporting stale results.
	 */
	public void postRegisterData(){
    	isLogining = true;
    	isLoginComplete = false;
    	
    	
        dialog = new ProgressDialog(LoginRegister.this);
        dialog.setTitle(getResources().getString(R.string.login_register_title));
        dialog.setMessage(getResources().getString(R.string.login_register_dialog_text));
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.show();

        // The check runner nulls the handler just before calling here, so it normally has to be
        // rebuilt.
        if(dialogHandler == null)
        	dialogHandler = new Handler();

        dialogHandler.post(dialogRunner);

		new Thread(new Runnable(){

        	public void run(){

            	try{
            		// Apache HttpClient set up for HTTP/1.1 with UTF-8 content, with plain sockets
            		// on port 80 and TLS on 443.
            		BasicHttpParams params = new BasicHttpParams();
            		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            		HttpProtocolParams.setContentCharset(params, "UTF-8");
            		
            		SchemeRegistry schemeRegistry = new SchemeRegistry();
            		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            		ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
            		DefaultHttpClient httpClient = new DefaultHttpClient(manager, params);
            		
            		HttpPost httpPost= new HttpPost(MainApplication.SERVER_URL + "mobile_join_check.asp");
            		
    				InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(LoginRegister.this.INPUT_METHOD_SERVICE);
    				inputMethodManager.hideSoftInputFromWindow(txtUserPassword.getWindowToken(),0);    

                	// Eight form fields, matching the list capacity. countryCD is always "2".
                	List<NameValuePair> postParams = new ArrayList<NameValuePair>(8);

                	postParams.add(new BasicNameValuePair("userID", userid));
                	postParams.add(new BasicNameValuePair("Passwd", userpw));
                	postParams.add(new BasicNameValuePair("DeviceID", userdeviceid));
                	postParams.add(new BasicNameValuePair("UserName", username));
                	postParams.add(new BasicNameValuePair("UserHp", userhp));
                	postParams.add(new BasicNameValuePair("eMail", useremail));
                	postParams.add(new BasicNameValuePair("countryCD", "2"));
                	postParams.add(new BasicNameValuePair("UserGMT", usertimezone));

               		httpPost.setEntity(new UrlEncodedFormEntity(postParams, "utf-8"));

            		// FirebasePerfHttpClient.execute runs the request through Firebase Performance
            		// network tracing.
            		HttpResponse httpResponse = FirebasePerfHttpClient.execute(httpClient, httpPost);
            		InputStream inputStream = httpResponse.getEntity().getContent();
            		
                	// The body is joined into one string, after which the connection manager is
                	// shut down.
                	StringBuilder sb = inputStreamToString(inputStream);
                	inputStream.close();
                	manager.shutdown();
                	// response is "code|..."
                	String[] tokens = sb.toString().split("\\|");
                	
					if(tokens[0].toString().equalsIgnoreCase("0")){
						// In every branch the code or success flag is written before isLogining is
						// cleared. That is the order dialogRunner depends on.
						errorType = 0; isLogining = false; isLoginComplete = false;
					}
					else if(tokens[0].toString().equalsIgnoreCase("1")){
						errorType = 1; isLogining = false; isLoginComplete = false;
					}	
					else if(tokens[0].toString().equalsIgnoreCase("2")){
						errorType = 2; isLogining = false; isLoginComplete = false;
					}				
					else if(tokens[0].toString().equalsIgnoreCase("3")){		// registered

							
						// Saves the login: autoLogin "1", loginState "T", the ID and password, and
						// the plain user ID again as encodingUserid.
						setLoginData("1","T", userid, userpw,userid);                   // userId -> encodingUserid
						isLoginComplete = true; isLogining = false;
					}
					else if(tokens[0].toString().equalsIgnoreCase("4")){
						errorType = 4; isLogining = false; isLoginComplete = false;
					}

					else if (tokens[0].toString().equalsIgnoreCase("201")){
						errorType = 201; isLogining = false; isLoginComplete = false;
					}
					else if (tokens[0].toString().equalsIgnoreCase("202")){
						errorType = 202; isLogining = false; isLoginComplete = false;
					}
					else if (tokens[0].toString().equalsIgnoreCase("203")){
						errorType = 203; isLogining = false; isLoginComplete = false;
					}

					else{
						errorType = 999; isLogining = false; isLoginComplete = false;


					}
                	
            	}
            	catch(ClientProtocolException e){
            		// Protocol and I/O failures are reported as code 0, the network-error toast.
            		e.printStackTrace();
            		errorType = 0; isLogining = false; isLoginComplete = false;
            	}
            	catch(IOException e){
            		e.printStackTrace();
            		errorType = 0; isLogining = false; isLoginComplete = false;
            	}
            }
        }).start();
	}
    
    /**
     * Reads the whole stream with the platform default charset and joins the lines with no
     * separator. An I/O error returns whatever was read before it.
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
	protected void onDestroy() {
		super.onDestroy();
		
		// Pairs with the registration made in onCreate.
		unregisterReceiver(appReceiver);
	}
	
	/******************************************
	* intent
	 *****************************************/
	public void registerReceiver(){
		// Registers app-internal finish and Wi-Fi-result actions, plus the system's once-a-minute
		// time tick that drives the spinner refresh.
		IntentFilter filter = new IntentFilter();
		
		filter.addAction("com.n_SmartTok.appfinish");
		filter.addAction("com.n_SmartTok.appmainreturn");
		filter.addAction("com.n_SmartTok.appgatewayreturn");
		filter.addAction("com.n_SmartTok.appdialogclose");
		filter.addAction("com.n_SmartTok.wifisuccess");
		filter.addAction(Intent.ACTION_TIME_TICK);
		
		// Android 13 and later require an export flag for runtime receivers. RECEIVER_NOT_EXPORTED
		// limits delivery to this app's own broadcasts and system broadcasts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(appReceiver, new IntentFilter(filter), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(appReceiver, new IntentFilter(filter));
		}
	}
	
	   /*************************************************************
	    * App Broadcast 
	    *************************************************************/
	   public final BroadcastReceiver appReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				String action = intent.getAction();


				// Three app-wide actions simply close this screen.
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

				else if(action.equals("com.n_SmartTok.wifisuccess"))
				{

					// Only a 16-character ID unlocks the form. The device ID field itself is never
					// made touch-focusable, so it can only be filled by this broadcast.
					String deviceid = intent.getStringExtra("DEVICEID");

					if(deviceid != null && deviceid != "" && deviceid.length() == 16) {
						txtDeviceID.setText(deviceid);
						layoutDim.setVisibility(View.GONE);
						txtUserid.setFocusableInTouchMode(true);
						txtUserPassword.setFocusableInTouchMode(true);
						txtUserPasswordOk.setFocusableInTouchMode(true);
						txtUserName.setFocusableInTouchMode(true);
						txtHp.setFocusableInTouchMode(true);
						txtEmail.setFocusableInTouchMode(true);

						spTimeZone.setEnabled(true);
						spTimeZone.setFocusableInTouchMode(true);

						txtUserid.setEnabled(true);
						txtUserPassword.setEnabled(true);
						txtUserPasswordOk.setEnabled(true);
						txtUserName.setEnabled(true);
						txtHp.setEnabled(true);
						txtEmail.setEnabled(true);
						spTimeZone.setEnabled(true);
						btn_memberRegister.setEnabled(true);

					}
					else {
						Toast.makeText(getApplicationContext(), R.string.deviceid_not_correct_again_wifiset, Toast.LENGTH_LONG).show();
					}
					// After setup, either rejoin the saved network or switch Wi-Fi off when none
					// was recorded.
					if(wifiStatus != null){
						WifiManager m_WifiMgr 	  = (WifiManager)getApplicationContext().getSystemService(WIFI_SERVICE);
						
						m_WifiMgr.enableNetwork(wifiStatus.getNetworkId(), true);
						m_WifiMgr.reconnect();
					}else{
						WifiManager m_WifiMgr 	  = (WifiManager)getApplicationContext().getSystemService(WIFI_SERVICE);
						
						m_WifiMgr.setWifiEnabled(false);
					}

					
				}
				else if(action.equals(Intent.ACTION_TIME_TICK))
				{

					// Every minute, rebuild the labels and the adapter so the shown times stay
					// current, then restore selIndex so the user's choice survives the refresh.
					strSpinner = null;
					strSpinner = new ArrayList<String>();

					SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM HH:mm",
							Locale.UK);

					String tm;

					for (int i = 0; i < arrayGMT.size(); i++) {
						TimeZone loopTz = TimeZone.getTimeZone(arrayGMT.get(i));
						Calendar loopCal = Calendar.getInstance(loopTz);
						sdf.setCalendar(loopCal);
						tm = sdf.format(loopCal.getTime());
						strSpinner.add(tm);
					}

					adapterTimeZone = new CustomAdapter(LoginRegister.this,R.layout.timezone_row,strSpinner,arrayGMT);
					adapterTimeZone.setDropDownViewResource(R.layout.timezone_row);
					spTimeZone.setPrompt(getString(R.string.select_time_zone));
					spTimeZone.setAdapter(adapterTimeZone);
					spTimeZone.setSelection(selIndex);

				}

			}
		};
		
	/**
	 * The first failed rule shows its toast and returns. The rules run in order: each field
	 * non-empty, password 4 to 12 characters ("abc" fails, "abcd" passes), password equal to its
	 * confirmation, device ID exactly 16 characters. The method then starts one device check.
	 * checkdialogRunner calls it again every tenth tick.
	 */
	public void postCheckDeviceID(){
		    

    	String deviceid 	     = txtDeviceID.getText().toString();

    	 userid     	= ((EditText)findViewById(R.id.registerID)).getText().toString();
         userpw      = ((EditText)findViewById(R.id.registerPW)).getText().toString();
         userpwok      = ((EditText)findViewById(R.id.registerPWOK)).getText().toString();
         userdeviceid     = ((EditText)findViewById(R.id.registerDID)).getText().toString();
         username     = ((EditText)findViewById(R.id.registerUname)).getText().toString();
         userhp      = ((EditText)findViewById(R.id.registerHP)).getText().toString();
         useremail     = ((EditText)findViewById(R.id.registerEmail)).getText().toString();
         
         if (userid.toString().equalsIgnoreCase("")){
        	 Toast.makeText(this, R.string.id, Toast.LENGTH_SHORT).show();
        	 return;
         }
         
         if ( userpw.toString().equalsIgnoreCase("")){
        	 Toast.makeText(this, R.string.input_pw, Toast.LENGTH_SHORT).show();
        	 return;
         }
         
         if ( userpwok.toString().equalsIgnoreCase("")){
        	 Toast.makeText(this, R.string.input_pw_ok, Toast.LENGTH_SHORT).show();
        	 return;
         }
         
         if ( userdeviceid.toString().equalsIgnoreCase("")){
        	 Toast.makeText(this, R.string.input_deviceid, Toast.LENGTH_SHORT).show();
        	 return;
         }
         
         if ( username.toString().equalsIgnoreCase("")){
        	 Toast.makeText(this, R.string.input_name, Toast.LENGTH_SHORT).show();
        	 return;
         }
         
         if ( userhp.toString().equalsIgnoreCase("")){
        	 Toast.makeText(this, R.string.input_hp, Toast.LENGTH_SHORT).show();
        	 return;
         }
         
         if ( useremail.toString().equalsIgnoreCase("")){
        	 Toast.makeText(this, R.string.input_email, Toast.LENGTH_SHORT).show();
        	 return;
         }
         
         
         if(userpw.toString().length() <4  || userpw.toString().length() > 12)    {
				Toast.makeText(this, R.string.check_pw_length, Toast.LENGTH_SHORT).show();
				return;
         }

         if ( !userpw.toString().equals( userpwok.toString())){
        	 Toast.makeText(this, R.string.check_pw_and_pw_ok, Toast.LENGTH_SHORT).show();
        	 return;
         }
         
         
    	 if(deviceid.equalsIgnoreCase("") || deviceid.length() != 16)
    	 {
    		 Toast.makeText(getApplicationContext(), R.string.deviceid_not_correct_again_wifiset, Toast.LENGTH_LONG).show();    		 
    		 return;
    	 }
    	 
       	isCheck = true;
       	isCheckComplete = false;
       	
       	// On a re-check from the runner the existing dialog is reused, so only its message
       	// changes. It is created only when there is none.
       	if(dialog == null)
       	{
       		dialog = new ProgressDialog(this);
       		dialog.setTitle(getString(R.string.device_id));
       	}

       	String strProgress;
       	// checkcount is 0 on the first call and 10, 20, … on re-checks, so the percent continues
       	// from where it was.
       	strProgress = String.format("%s\n(%d%s)", getString(R.string.check_deviceid_validation), checkcount, "%");
       	dialog.setMessage(strProgress);
       	dialog.setIndeterminate(true);
       	// Cancel stops polling, resets the tick count and drops the handler. A request already in
       	// flight still finishes and sets the flags, but nothing reads them afterwards.
       	dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				if(dialog != null){
					dialog.dismiss();
				}
				
				isCheck = false;
				checkcount = 0;
				
            		dialogHandler.removeCallbacks(checkdialogRunner);
                	dialogHandler = null;
			}
       	});

       	dialog.show();

       	if(dialogHandler == null)
       		dialogHandler = new Handler();

       	// Posted at once. Its first run sees isCheck true and only reschedules itself.
       	dialogHandler.post(checkdialogRunner);

		new Thread(new Runnable(){

        	public void run(){
            	try{
                	Map<String, String> parameters = new HashMap<String, String>();

                	String strDeviceID;
                	strDeviceID = txtDeviceID.getText().toString();

                	parameters.put("deviceID", strDeviceID);


            		// The body is the single form field deviceID=<id>. A null result from a failed
            		// request throws here, which the catch below reports as code 0.
            		String result = excutePost(MainApplication.SERVER_URL + "mobile_devicehealth_check.asp", "deviceID=" + parameters.get("deviceID"));
            	    Log.e("kdone", result);

            		// excutePost ends every line with '\r', so a code compares equal only when a
            		// '|' follows it on the same line. For example, "3|ok\r" gives "3". Code 1
            		// means not ready yet, which the runner retries; 3 means validated; 0 means a
            		// network failure; anything else becomes 999.
            		String[] tokens = result.split("\\|");
            		if(tokens[0].toString().equalsIgnoreCase("0")){
            			checkerrorType = 0; isCheck = false; isCheckComplete = false;
            		}
            		else if(tokens[0].toString().equalsIgnoreCase("1")){
            			checkerrorType = 1; isCheck = false; isCheckComplete = false;
            		}
           		else if(tokens[0].toString().equalsIgnoreCase("3")){		// device validated
            			isCheckComplete = true; isCheck = false;
            					}

  					else{
            					checkerrorType = 999; isCheck = false; isCheckComplete = false;
            					
            				}
				
	            	}catch(Exception e){
	            		e.printStackTrace();
	                	checkerrorType = 0; isCheck = false; isCheckComplete = false;
            }
            
           }
        }).start();
	}
       

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// On the Home key, tries a logout request on its own thread, then tells the app to
		// finish.
		if(keyCode == KeyEvent.KEYCODE_HOME) {


				try {
					new Thread(new Runnable() {
						public void run() {
							// When no ID was ever saved, loadLoginData supplies the text "null",
							// so that string is what gets sent.
							excutePost(MainApplication.SERVER_URL + "mobile_logout.asp", "UserID=" + hashMap.get("id").toString());
						}
					}).start();
					Log.e("Logout", "logout!!");

				} catch (Exception e) {
					e.printStackTrace();
				}
			// This action is also in this activity's own receiver filter, which finishes it as
			// well.
			sendBroadcast(new Intent("com.n_SmartTok.appfinish"));
			finish();

		}	
			
		return super.onKeyDown(keyCode, event);
	}

	
	  /******************************************************
     * 
     * Login Data Load, Save
     * 
     ******************************************************/
    public void setLoginData(String auto, String state, String id, String pw, String encodingUserid)
	{
		// Null arguments leave the stored value for that key unchanged. commit writes
		// synchronously before returning.
		SharedPreferences prefs = getSharedPreferences("LoginData", MODE_PRIVATE);
		SharedPreferences.Editor loginEdit = prefs.edit();
		if(auto != null)			loginEdit.putString("autoLogin", auto);
		if(state != null)			loginEdit.putString("loginState", state);
		if(id != null)				loginEdit.putString("id", id);
		if(pw != null)				loginEdit.putString("pw", pw);
		if(encodingUserid != null)	loginEdit.putString("encodingUserid", encodingUserid);
		
		loginEdit.commit();
	}
	
	/**
	 * Missing keys get defaults: "F" for the two flags, and the literal text "null" (not a Java
	 * null) for the ID, password and encoded ID.
	 */
	public HashMap loadLoginData()
	{
		HashMap hashMap = new HashMap();
		SharedPreferences prefs = getSharedPreferences("LoginData", MODE_PRIVATE);
		
		hashMap.put("autoLogin", prefs.getString("autoLogin", "F"));
		hashMap.put("loginState", prefs.getString("loginState", "F"));
		hashMap.put("id", prefs.getString("id", "null"));
		hashMap.put("pw", prefs.getString("pw", "null"));
		hashMap.put("encodingUserid", prefs.getString("encodingUserid", "null"));
		
		return hashMap;
	}
    
    
	 
	 /**
	  * Static POST helper for URL-encoded form bodies. It returns the response with '\r' after
	  * each line, or null on any exception. The finally block disconnects on both paths.
	  */
	 public static String excutePost(String targetURL, String urlParameters)

	 {

	 URL url;

	 HttpURLConnection connection = null;

	 try {

	 // Create connection

	 url = new URL(targetURL);

	 // Instrumented so Firebase Performance records the request.
	 connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

	 connection.setRequestMethod("POST");

	 connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

	 // The length is computed from the body's bytes in the default charset, and must match what is
	 // written below.
	 connection.setRequestProperty("Content-Length", "" + Integer.toString(urlParameters.getBytes().length));

	 connection.setRequestProperty("Content-Language", "UTF-8");

	 connection.setUseCaches(false);

	 connection.setDoInput(true);

	 connection.setDoOutput(true);

	 //Send request

	 DataOutputStream wr = new DataOutputStream (connection.getOutputStream ());

	 // The body is written and the stream closed before getInputStream, which sends the request
	 // and waits for the reply.
	 wr.writeBytes(urlParameters);

	 wr.flush();

	 wr.close();

	 //Get Response

	 InputStream is = connection.getInputStream();

	 BufferedReader rd = new BufferedReader(new InputStreamReader(is));

	 String line;

	 StringBuffer response = new StringBuffer();

	 while((line = rd.readLine()) != null) {

	   response.append(line);

	   // Each line is followed by '\r', including the last one, so callers splitting on '|' see it
	   // on the final token.
	   response.append('\r');

	 }

	 rd.close();

	 return response.toString();

	}

	 catch (Exception e){

	 e.printStackTrace();

	 return null;

	 }

	finally

	{

	 if(connection != null)

	 {

	 connection.disconnect();

	 }

	 }

	}

	     /**
	      * Spinner adapter over two parallel lists: time labels (mList1) and zone IDs (mList2),
	      * read by position. The closed spinner reuses convertView. Each drop-down row is inflated
	      * fresh and marked with the pressed image when its position equals selIndex. For example,
	      * with selIndex 28 the "GMT+09:00" row is highlighted.
	      */
	     public  class CustomAdapter extends  ArrayAdapter<String>{ 
	     
	     private ArrayList<String> mList1;  
	     private ArrayList<String> mList2;  
	     
	     private LayoutInflater mInflater;  
	     private Context mContext; 
	     private int mResource; 
	     
	     public CustomAdapter(Context context, int resource, ArrayList<String> timelist, ArrayList<String> countlist) { 
	    	
				// The superclass gets the label list, so the row count comes from timelist.
				// countlist must be at least as long.
				super(context, resource, timelist);
				mContext = context; 
				mResource = resource; 
				mList1 = timelist;  
				mList2 = countlist; 		       
				mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	     
	    	}  
	     
	     public View getView(int position, View convertView, ViewGroup parent) { 
	     
	    	 String time = mList1.get(position);
	    	 String count = mList2.get(position); 	    	 
	    	 mResource = R.layout.timezone_row;
	   
			// Reuse the recycled row when one is given; inflate only when there is none.
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.timezone_row, null);
			}	    	
	    	
	         // An empty string leaves that TextView's current text, possibly from a recycled row,
	         // unchanged.
	         if(!time.equals("")){
	       	 
	       	  TextView textTemp = (TextView)convertView.findViewById(R.id.row_text1);
	       	  textTemp.setText(time);
	         }
	         
	         if (!count.equals("")) {   
	       	  TextView listCount = (TextView)convertView.findViewById(R.id.row_text2);  
       	   
       	      listCount.setText(count);  
	         }         	
	    	 return convertView;  
	    	
	     } 
	     
	     public View getDropDownView(int position, View convertView, ViewGroup parent) { 
	  
	    	 return getCustomView(position, convertView, parent);  
	     } 
		     
	     public View getCustomView(int position, View convertView, ViewGroup parent) { 
	  
		     // Every drop-down row is inflated new, so no recycled view carries over a stale
		     // highlight.
		     LayoutInflater inflater = getLayoutInflater();  
		     View row = inflater.inflate(R.layout.timezone_row, null); 
		     
		     String time = mList1.get(position);
		     String count = mList2.get(position);
		      
		     	// An empty label or zone ID yields the bare layout with no text or image set.
		     	if (time.equals("") || count.equals(""))
		     	
		     		return row;
		     		
		     		ImageView imageFrinch = (ImageView)row.findViewById(R.id.row_image);
		     		TextView textTemp1    = (TextView)row.findViewById(R.id.row_text1);
		    	 	TextView textTemp2    = (TextView)row.findViewById(R.id.row_text2);

		     		// highlight the currently selected zone
		     		if (position == selIndex)
		     			imageFrinch.setImageResource(R.drawable.btn_1_p);
		     		else
		     			imageFrinch.setImageResource(R.drawable.btn_1);
		        
		     		textTemp1.setText(time);
		     		textTemp2.setText(count);

		     		return row;
	     } 
		}

	/**
	 * Reads the SSID from WifiManager and, if that is empty, falls back to the active network's
	 * extra info. It then strips quotes and applies the device-AP name rule. For example,
	 * "\"NR1234567\"" becomes NR1234567, which has 9 characters and starts with "NR", so the
	 * result is true.
	 */
	public boolean checkWifiStatus(){

		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo Wifi = wifiManager.getConnectionInfo();

		String strSSID  = "";

		if(!TextUtils.isEmpty(Wifi.getSSID())) {
			strSSID  = Wifi.getSSID();
		}

		if(TextUtils.isEmpty(strSSID)){
			ConnectivityManager cm = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {
				strSSID  = networkInfo.getExtraInfo();
			}
		}

		if(!TextUtils.isEmpty(strSSID)){
			strSSID  = strSSID.replace("\"", "").trim();
		}

		// device access points are named "NR" followed by 7 characters
		if(TextUtils.isEmpty(strSSID) || !strSSID.startsWith("NR") || strSSID.length() != 9){
			return false;

		}else{
			return true;
		}
	}


	/**
	 * Help panel. It is hidden at start and again by its close button.
	 */
	private LinearLayout layout_helpwindow;

	private Button btn_helpclose;
}
