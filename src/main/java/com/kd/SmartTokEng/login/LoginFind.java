/*
 * Screen that recovers a forgotten user ID and sets a new password by posting form data to the
 * server; its device ID fields are not typed but filled after a Wi-Fi flow in another activity.
 * Each request takes the same path: a post method checks the fields, shows a progress dialog and
 * starts a worker thread that calls excutePost, which turns the pipe-separated reply into volatile
 * flags and an error code. A Runnable on a main-thread Handler polls those flags every second and
 * then shows the result. The ID and password flows each own their own flags, dialog and handler.
 * The isFindId/isFindPW flags and wifiStatus carry state from the device ID click handlers to
 * onResume, which copies globals.DEVICE_ID into the matching field and restores the earlier Wi-Fi
 * state.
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
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.kd.SmartTokEng.common.Utils;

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

public class LoginFind extends Activity implements OnClickListener
{
	private MainApplication globals;
	/**
	 * Static, so the values read by loadLoginData in onCreate stay reachable after the activity is
	 * gone; onKeyDown reads its "id" entry for the logout request.
	 */
	public static HashMap hashMap;
	
	private ImageButton btnFindID;
	private ImageButton btnChangePW;
	private ImageButton btn_memberRegister;
	
	private EditText findName;
	private EditText findDID;
	private EditText changeID;
	private EditText changeName;
	private EditText changeDID;
	private EditText changePW;
	private EditText changePWOK;
	
	private String userfindname;
	private String userfinddid;
	private String userchangeid;
	private String userchangename;
	private String userchangedid;
	private String userchangepw;
	private String userchangepwok;
	
	/**
	 * idResult is written by the worker thread before the volatile IDisLoginComplete write, so the
	 * main thread sees it once the poller reads that flag as true.
	 */
	private String loginData;
	private String idResult;
	private String pwResult;
	
	/**
	 * Record which device ID field started the Wi-Fi flow, so that onResume knows which field
	 * receives globals.DEVICE_ID.
	 */
	private boolean isFindId = false;
	private boolean isFindPW = false;
	
	private NwUtil util;
	
	/**
	 * Wi-Fi connection saved just before leaving for the Wi-Fi screen; onResume reconnects to its
	 * network ID, or turns Wi-Fi off when it is null.
	 */
	private WifiInfo wifiStatus;
	
	/**
	 * The worker thread writes these volatile fields and the main-thread poller reads them. The
	 * error code is always written before IsLogining becomes false, so the poller never reads a
	 * stale code once it sees the request has ended.
	 */
	private Handler IDdialogHandler = new Handler();
	private volatile boolean IDisLogining = false;
	private volatile boolean IDisLoginComplete = false;
	private volatile int IDerrorType = -1;
	private ProgressDialog IDdialog;
	
	/**
	 * Same scheme as the ID fields above, for the password change request.
	 */
	private Handler PWdialogHandler = new Handler();
	private volatile boolean PWisLogining = false;
	private volatile boolean PWisLoginComplete = false;
	private volatile int PWerrorType = -1;
	private ProgressDialog PWdialog;
	
	private Button close;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_find);
		
		// Registered first; onDestroy unregisters the same receiver, so the two calls must stay
		// paired.
		registerReceiver();
		
		globals = MainApplication.getInstance();
		isFindId = false;
		isFindPW = false;
		
		// Read once here; changes to the stored login data made while this screen is open are not
		// seen.
		hashMap = loadLoginData();
		
		findName = (EditText) findViewById(R.id.findName);
		findDID = (EditText) findViewById(R.id.findDid);
		changeID = (EditText) findViewById(R.id.changeID);
		changeName = (EditText) findViewById(R.id.changeName);
		changeDID = (EditText) findViewById(R.id.changeDID);
		changePW = (EditText) findViewById(R.id.changePW);
		changePWOK = (EditText) findViewById(R.id.changePWOK);
		
		util = new NwUtil(LoginFind.this);
		
		// Enter on the device ID field submits the find-ID form, hides the keyboard and moves
		// focus back to the name field.
		findDID.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if(event.getAction() == KeyEvent.ACTION_DOWN)
				{
					if(keyCode == KeyEvent.KEYCODE_ENTER)
					{
						postFindIDData();
						InputMethodManager imm = (InputMethodManager) getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(findDID.getWindowToken(), 0);
						
						findName.requestFocus();
						return true;
					}
				}
				return false;
			}
		});
		
		changePWOK.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if(event.getAction() == KeyEvent.ACTION_DOWN)
				{
					if(keyCode == KeyEvent.KEYCODE_ENTER)
					{
						postChangePWData();
						return true;
					}
				}
				return false;
			}
		});
		
		btnFindID = (ImageButton) findViewById(R.id.btn_find_id);
		// Each touch listener returns false, so the touch is not consumed and the click listener
		// below still fires.
		btnFindID.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		btnFindID.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				postFindIDData(); 
			}
		});
		
		btnChangePW = (ImageButton) findViewById(R.id.btn_change_pw);
		btnChangePW.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		btnChangePW.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				postChangePWData();
			}
		});
	
		// Not focusable, so the keyboard cannot edit the field; a click starts the device ID flow
		// instead, and onResume fills in the value.
		findDID.setFocusable(false);
		findDID.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				// When checkONGPS reports location is off, the dialog's button opens the location
				// settings and the click ends here.
				if(!Utils.checkONGPS(LoginFind.this, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						startActivityForResult(intent, Utils.GPS_SETTING);
					}
				})) return;
				
				AlertDialog.Builder builder = new AlertDialog.Builder(LoginFind.this);
		        builder.setTitle(R.string.get_deviceid);
		        builder.setMessage(R.string.wifi_connect_msg);
		        builder.setCancelable(false)
		        .setNegativeButton(R.string.next, new DialogInterface.OnClickListener() 
		        {
		            public void onClick(DialogInterface dialog, int id) 
		            {
		                dialog.dismiss();
		                // Marks the find-ID field as the one onResume should fill.
		                isFindId = true;
		                isFindPW = false;
		                
		                ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		    	        WifiManager wm = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);    
		    	        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		    	         
		    	        // With no active network, wifiStatus keeps its previous value (null at
		    	        // first), and onResume then turns Wi-Fi off.
		    	        if(activeNetwork != null) 
		    	        { // connected to the internet
		    	            if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) 
		    	            {
		    	            	wifiStatus = wm.getConnectionInfo();
		    	            } 
		    	            else 
		    	            {
		    	               wifiStatus = null;
		    	            }
		    	        }
		                
		                Intent wifiIntent = new Intent(LoginFind.this, LoginWifi.class);
		                wifiIntent.putExtra("status", "findid");
		                startActivity(wifiIntent);
		            }
		        });
		        builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() 
		        {
		            public void onClick(DialogInterface dialog, int id) 
		            {
		                dialog.dismiss();
		            }
		        });  
		        AlertDialog alertDialog = builder.create();
		        alertDialog.show();
			}
		});
		
		changeDID.setFocusable(false);
		changeDID.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				if(!Utils.checkONGPS(LoginFind.this, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						startActivityForResult(intent, Utils.GPS_SETTING);
					}
				})) return;
				
				AlertDialog.Builder builder = new AlertDialog.Builder(LoginFind.this);
		        builder.setTitle(R.string.get_deviceid);
		        builder.setMessage(R.string.wifi_connect_msg);
		        builder.setCancelable(false)
		        .setNegativeButton(R.string.next, new DialogInterface.OnClickListener() 
		        {
		            public void onClick(DialogInterface dialog, int id) 
		            {
		                dialog.dismiss();
		                // Same flow as the find-ID field above, but marks the password form's
		                // device ID field for onResume.
		                isFindId = false;
		                isFindPW = true;
		                
		                ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		    	        WifiManager wm = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);    
		    	        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		    	         
		    	        if(activeNetwork != null) 
		    	        { // connected to the internet
		    	            if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) 
		    	            {
		    	            	wifiStatus = wm.getConnectionInfo();
		    	            } 
		    	            else 
		    	            {
		    	               wifiStatus = null;
		    	            }
		    	        }
		                
		                Intent wifiIntent = new Intent(LoginFind.this, LoginWifi.class);
		                wifiIntent.putExtra("status", "findid");
		                startActivity(wifiIntent);
		            }
		        });
		        builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() 
		        {
		            public void onClick(DialogInterface dialog, int id) 
		            {
		                dialog.dismiss();
		            }
		        });  
		        AlertDialog alertDialog = builder.create();
		        alertDialog.show();
			}
		});
		
		close = (Button) findViewById(R.id.close_Btn);
		close.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public void onResume() // 와이파이 연동이 끊기면 비활성화 되고 있으면 활성화 된다. 
	{
		super.onResume();
		// globals.DEVICE_ID is reset to "" after use, so a later resume with both flags false
		// changes nothing; the flags decide which field, if any, is filled.
		if(globals.DEVICE_ID != null)
		{
			if(isFindId == true)
			{
				findDID.setText(globals.DEVICE_ID);
				globals.DEVICE_ID = "";
				isFindId = false;
				// Restores the Wi-Fi state saved in the click handler: reconnect to the earlier
				// network, or switch Wi-Fi off if the device was not on Wi-Fi.
				if(wifiStatus != null)
				{
					WifiManager wm = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
					int netId = wifiStatus.getNetworkId();
					wm.enableNetwork(netId, true);
				}
				else
				{
					WifiManager wm = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
					wm.setWifiEnabled(false);
				}
			}
			if(isFindPW == true)
			{
				isFindPW = false;
				changeDID.setText(globals.DEVICE_ID);
				globals.DEVICE_ID = "";
				isFindId = false;
				if(wifiStatus != null)
				{
					WifiManager wm = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
					int netId = wifiStatus.getNetworkId();
					wm.enableNetwork(netId, true);
				}
				else
				{
					WifiManager wm = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
					wm.setWifiEnabled(false);
				}
			}
		}
	}
	
	/**
	 * Reads the five password form fields, checks them in order and shows a toast for the first
	 * check that fails; only when all pass does it start the request.
	 */
	public void postChangePWData()
	{
		EditText userchangeidEdit = (EditText) findViewById(R.id.changeID);
		userchangeid = userchangeidEdit.getText().toString();
		EditText userchangenameEdit = (EditText) findViewById(R.id.changeName);
		userchangename = userchangenameEdit.getText().toString();
		EditText userchangedidEdit = (EditText) findViewById(R.id.changeDID);
		userchangedid = userchangedidEdit.getText().toString();
		EditText userchangepwEdit = (EditText) findViewById(R.id.changePW);
		userchangepw = userchangepwEdit.getText().toString();
		EditText userchangepwokEdit = (EditText) findViewById(R.id.changePWOK);
		userchangepwok = userchangepwokEdit.getText().toString();
		
		if(userchangeid.toString().equalsIgnoreCase(""))
		{
			Toast.makeText(this, R.string.input_id, Toast.LENGTH_SHORT).show();
		}
		else if(userchangename.toString().equalsIgnoreCase(""))
		{
			Toast.makeText(this, R.string.input_name, Toast.LENGTH_SHORT).show();
		}
		else if(userchangedid.toString().equalsIgnoreCase(""))
		{
			Toast.makeText(this, R.string.input_deviceid, Toast.LENGTH_SHORT).show();
		}
		else if(userchangepw.toString().equalsIgnoreCase(""))
		{
			Toast.makeText(this, R.string.input_pw, Toast.LENGTH_SHORT).show();
		}
		else if(userchangepwok.toString().equalsIgnoreCase(""))
		{
			Toast.makeText(this, R.string.input_pw_ok, Toast.LENGTH_SHORT).show();
		}
		else if(userchangepw.toString().length() < 4 || userchangepw.toString().length() > 12)
		{
			Toast.makeText(this, R.string.check_pw_length, Toast.LENGTH_SHORT).show();
		}
		else if(userchangepw.toString().equals(userchangepwok.toString()) != true)
		{
			Toast.makeText(this, R.string.check_pw_and_pw_ok, Toast.LENGTH_SHORT).show();
		}
		else
		{
			// Set before the poller is posted, so its first run sees the request as still running
			// and reschedules itself.
			PWisLogining = true;
			PWisLoginComplete = false;
			
			PWdialog = new ProgressDialog(this);
			PWdialog.setTitle(getResources().getString(R.string.login_changepw_title));
			PWdialog.setMessage(getResources().getString(R.string.login_changepw_dialog_text));
			PWdialog.setIndeterminate(true);
			PWdialog.setCancelable(true);
			PWdialog.show();
			
			// The poller sets this handler to null when it ends, so a second request on this
			// screen needs a new one.
			if(PWdialogHandler == null)
			{
				PWdialogHandler = new Handler();
			}
			PWdialogHandler.post(PWdialogRunner);
			
			new Thread(new Runnable() 
			{
				public void run() {		
					try
					{
						Map<String, String> values = new HashMap<String, String>();
						values.put("UserID", userchangeid);
						values.put("UserName", userchangename);
						values.put("DeviceID", userchangedid);
						values.put("Password", userchangepw);
						
						// Each value is URL-encoded as UTF-8, so the body is pure ASCII;
						// excutePost depends on this for its Content-Length.
						String postData = "UserID="+URLEncoder.encode(values.get("UserID"), "UTF-8")+
								"&UserName="+URLEncoder.encode(values.get("UserName"), "UTF-8")+
								"&DeviceID="+URLEncoder.encode(values.get("DeviceID"), "UTF-8")+
								"&Password="+URLEncoder.encode(values.get("Password"), "UTF-8");
						String response = excutePost(MainApplication.SERVER_URL + "mobile_userinfo_update.asp", postData);
						// excutePost appends '\r' after every line, so a reply "3|x" arrives as
						// "3|x\r" and splits into "3" and "x\r". A bare "3" would arrive as "3\r"
						// and match none of the codes below, ending as 999.
						String[] responseResult = response.split("\\|");
						
						// Only "3" sets PWisLoginComplete; codes 0, 1, 4, 201, 202 and 203 are
						// passed to the poller, and any other reply becomes 999.
						if(responseResult[0].toString().equalsIgnoreCase("0"))
						{
							PWerrorType = 0;
							PWisLogining = false;
							PWisLoginComplete = false;
						}
						else if(responseResult[0].toString().equalsIgnoreCase("1"))
						{
							PWerrorType = 1;
							PWisLogining = false;
							PWisLoginComplete = false;
						}
						else if(responseResult[0].toString().equalsIgnoreCase("4"))
						{
							PWerrorType = 4;
							PWisLogining = false;
							PWisLoginComplete = false;
						}
						else if(responseResult[0].toString().equalsIgnoreCase("3"))
						{
							PWisLoginComplete = true;
							PWisLogining = false;
						}
						else if(responseResult[0].toString().equalsIgnoreCase("201"))
						{
							PWerrorType = 201;
							PWisLogining = false;
							PWisLoginComplete = false;
						}
						else if(responseResult[0].toString().equalsIgnoreCase("202"))
						{
							PWerrorType = 202;
							PWisLogining = false;
							PWisLoginComplete = false;
						}
						else if(responseResult[0].toString().equalsIgnoreCase("203"))
						{
							PWerrorType = 203;
							PWisLogining = false;
							PWisLoginComplete = false;
						}
						else
						{
							PWerrorType = 999;
							PWisLogining = false;
							PWisLoginComplete = false;
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
						PWerrorType = 0;
						PWisLogining = false;
						PWisLoginComplete = false;
					}
				}
			}).start();
		}
	}
	
	/**
	 * Checks the name and device ID, then posts them on a worker thread and lets IDdialogRunner
	 * show the result.
	 */
	public void postFindIDData()
	{
		EditText userfindnameEdit = (EditText) findViewById(R.id.findName);
		userfindname = userfindnameEdit.getText().toString();
		EditText userfinddidEdit = (EditText) findViewById(R.id.findDid);
		userfinddid = userfinddidEdit.getText().toString();
		
		if(userfindname.toString().equalsIgnoreCase(""))
		{
			Toast.makeText(this, R.string.input_name, Toast.LENGTH_SHORT).show();
		}
		else if(userfinddid.toString().equalsIgnoreCase(""))
		{
			Toast.makeText(this, R.string.input_deviceid, Toast.LENGTH_SHORT).show();
		}
		else
		{
			IDisLogining = true;
			IDisLoginComplete = false;
			
			IDdialog = new ProgressDialog(this);
			IDdialog.setTitle(getResources().getString(R.string.login_findid_title));
			IDdialog.setMessage(getResources().getString(R.string.login_findid_dialog_text));
			IDdialog.setIndeterminate(true);
			IDdialog.setCancelable(true);
			IDdialog.show();
			
			if(IDdialogHandler == null)
			{
				IDdialogHandler = new Handler();
			}
			IDdialogHandler.post(IDdialogRunner);
			
			new Thread(new Runnable() 
			{
				public void run() {		
					try
					{
						Map<String, String> values = new HashMap<String, String>();
						values.put("UserName", userfindname);
						values.put("DeviceID", userfinddid);
						
						String postData = "UserName="+URLEncoder.encode(values.get("UserName"), "UTF-8")+
								"&DeviceID="+URLEncoder.encode(values.get("DeviceID"), "UTF-8");
						String response = excutePost(MainApplication.SERVER_URL + "mobile_userinfo_find.asp", postData);
						// Same reply format as the password request; "3" is success and its second
						// field holds the user ID.
						String[] responseResult = response.split("\\|");
						
						if(responseResult[0].toString().equalsIgnoreCase("0"))
						{
							IDerrorType = 0;
							IDisLogining = false;
							IDisLoginComplete = false;
						}
						else if(responseResult[0].toString().equalsIgnoreCase("1"))
						{
							IDerrorType = 1;
							IDisLogining = false;
							IDisLoginComplete = false;
						}
						else if(responseResult[0].toString().equalsIgnoreCase("3"))
						{
							// For a reply "3|abc" the saved ID is "abc\r", because excutePost ends
							// each line with '\r'.
							idResult = responseResult[1];
							
							IDisLoginComplete = true;
							IDisLogining = false;
						}
						else if(responseResult[0].toString().equalsIgnoreCase("201"))
						{
							IDerrorType = 201;
							IDisLogining = false;
							IDisLoginComplete = false;
						}
						else if(responseResult[0].toString().equalsIgnoreCase("202"))
						{
							IDerrorType = 202;
							IDisLogining = false;
							IDisLoginComplete = false;
						}
						else if(responseResult[0].toString().equalsIgnoreCase("203"))
						{
							IDerrorType = 203;
							IDisLogining = false;
							IDisLoginComplete = false;
						}
						else
						{
							IDerrorType = 999;
							IDisLogining = false;
							IDisLoginComplete = false;
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
						IDerrorType = 0;
						IDisLogining = false;
						IDisLoginComplete = false;
					}
				}
			}).start();
		}
	}
	
	/**
	 * Joins all lines with no separator; on an IOException it returns the text read so far.
	 */
	private StringBuilder inputStreamToString(InputStream is)
	{
		String line = "";
		StringBuilder total = new StringBuilder();
		BufferedReader rd = new BufferedReader(new InputStreamReader(is)); 
		try
		{
			while((line = rd.readLine()) != null)
			{ 
				total.append(line); 
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		return total; 
	}
	
	/**
	 * Runs on the main thread: while the request is running it posts itself again after 1000 ms;
	 * once the request ends it closes the progress dialog and shows either the success dialog or
	 * the toast for PWerrorType.
	 */
	private Runnable PWdialogRunner = new Runnable()
	{
		@Override
		public void run()
		{
			if(PWisLogining == false)
			{
				if(PWdialog != null && PWdialog.isShowing())
				{
					PWdialog.dismiss();
					PWdialog = null;
				}
				
				// On success the form is cleared so that the same change is not sent again by
				// accident.
				if(PWisLoginComplete == true)
				{
					PWisLogining = false;
					AlertDialog.Builder builder = new AlertDialog.Builder(LoginFind.this);
		            builder.setTitle(R.string.change_pw);
		            builder.setMessage(R.string.change_success);
		            builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() 
		            {
		                public void onClick(DialogInterface dialog, int id) 
		                {
		                    dialog.dismiss();
		                }
		            });
		            AlertDialog alertDialog = builder.create();
		            alertDialog.show();
		            
		            changeID.setText(null);
					changeName.setText(null);
					changeDID.setText(null);
					changePW.setText(null);
					changePWOK.setText(null);
				}
				else
				{
					// Code 4 appears only in this flow; -1, the initial value, falls to default
					// and shows nothing.
					switch(PWerrorType)
					{
						case 0:
							Toast.makeText(LoginFind.this, R.string.error_network_status, Toast.LENGTH_SHORT).show();
							break;
						case 1:
							Toast.makeText(LoginFind.this, R.string.error_deviceid_not_correct, Toast.LENGTH_SHORT).show();
							break;
						case 4:
							Toast.makeText(LoginFind.this, R.string.id_or_name_not_correct, Toast.LENGTH_SHORT).show();
							break;
						case 201:
							Toast.makeText(LoginFind.this, getResources().getString(R.string.loginMain_error201), Toast.LENGTH_SHORT).show();
							break;
						case 202:
							Toast.makeText(LoginFind.this, getResources().getString(R.string.loginMain_error202), Toast.LENGTH_SHORT).show();
							break;
						case 203:
							Toast.makeText(LoginFind.this, getResources().getString(R.string.loginMain_error203), Toast.LENGTH_SHORT).show();
							break;
						case 999:
							Toast.makeText(LoginFind.this, R.string.sorry_please_again, Toast.LENGTH_SHORT).show();
							break;			
						default:
							break;
					}					
				}
				// Setting the handler to null ends polling; postChangePWData then creates a new
				// handler for the next request.
				PWdialogHandler.removeCallbacks(PWdialogRunner);
				PWdialogHandler = null;
			}
			else  PWdialogHandler.postDelayed(PWdialogRunner, 1000);
		}
	};
	
	/**
	 * Same polling as PWdialogRunner, for the find-ID request; on success it shows the found ID
	 * and clears the form.
	 */
	private Runnable IDdialogRunner = new Runnable()
	{
		@Override
		public void run()
		{
			if(IDisLogining == false)
			{
				if(IDdialog != null && IDdialog.isShowing())
				{
					IDdialog.dismiss();
					IDdialog = null;
				}
				
				if(IDisLoginComplete == true)
				{
					IDisLogining = false;
					AlertDialog.Builder builder = new AlertDialog.Builder(LoginFind.this);
		            // idResult is set only on the success path, which is the only path that
		            // reaches this line.
		            builder.setMessage("ID : " + idResult.toString());
		            builder.setTitle(R.string.find_id);
		            builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() 
		            {
		                public void onClick(DialogInterface dialog, int id) 
		                {
		                    dialog.dismiss();
		                }
		            });
		            AlertDialog alertDialog = builder.create();
		            alertDialog.show();
		            findName.setText(null);
		    		findDID.setText(null);
				}
				else
				{
					switch(IDerrorType)
					{
						case 0:
							Toast.makeText(LoginFind.this, R.string.error_network_status, Toast.LENGTH_SHORT).show();
							break;
						case 1:
							Toast.makeText(LoginFind.this, R.string.not_exist_id, Toast.LENGTH_SHORT).show();
							break;
						case 201:
							Toast.makeText(LoginFind.this, getResources().getString(R.string.loginMain_error201), Toast.LENGTH_SHORT).show();
							break;
						case 202:
							Toast.makeText(LoginFind.this, getResources().getString(R.string.loginMain_error202), Toast.LENGTH_SHORT).show();
							break;
						case 203:
							Toast.makeText(LoginFind.this, getResources().getString(R.string.loginMain_error203), Toast.LENGTH_SHORT).show();
							break;
						case 999:
							Toast.makeText(LoginFind.this, R.string.sorry_please_again, Toast.LENGTH_SHORT).show();
							break;		
						default:
							break;
					}
				}
				IDdialogHandler.removeCallbacks(IDdialogRunner);
				IDdialogHandler = null;
			}
			else  IDdialogHandler.postDelayed(IDdialogRunner, 1000);
		}
	};
	
	/**
	 * Each of the three handled actions finishes this screen; "com.n_SmartTok.appdialogclose" is
	 * also registered but matches no branch, so it does nothing here.
	 */
	public final BroadcastReceiver appReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			
			if(action.equals("com.n_SmartTok.appfinish"))
			{
				LoginFind.this.finish();
			}
			else if(action.equals("com.n_SmartTok.appmainreturn"))
			{
				LoginFind.this.finish();
			}
			else if(action.equals("com.n_SmartTok.appgatewayreturn"))
			{
				LoginFind.this.finish();
			}
		}
	};
	
	/**
	 * Required by OnClickListener; every view gets its own listener in onCreate, so this one
	 * receives nothing.
	 */
	@Override
	public void onClick(View v) 
	{
		
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Removes the receiver added by registerReceiver in onCreate.
		unregisterReceiver(appReceiver);
		// A request still running must not show its result on this finished screen.
		if(IDdialogHandler != null) IDdialogHandler.removeCallbacks(IDdialogRunner);
		if(PWdialogHandler != null) PWdialogHandler.removeCallbacks(PWdialogRunner);
		if(IDdialog != null) IDdialog.dismiss();
		if(PWdialog != null) PWdialog.dismiss();
	}
	
	/**
	 * Builds the action filter for appReceiver; the filter is passed through the IntentFilter copy
	 * constructor.
	 */
	public void registerReceiver()
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.n_SmartTok.appfinish");
		intentFilter.addAction("com.n_SmartTok.appmainreturn");
		intentFilter.addAction("com.n_SmartTok.appgatewayreturn");
		intentFilter.addAction("com.n_SmartTok.appdialogclose");
		registerReceiver(appReceiver, new IntentFilter(intentFilter));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode) 
		{
			// Home starts the logout on a worker thread before broadcasting the finish, which closes the
			// other screens. If "id" was never saved, the stored default "null" is sent as the
			// user ID.
			case KeyEvent.KEYCODE_HOME: 
			{
				try
				{
					// hashMap.get("id") is read from the static map filled in onCreate.
					final String param = "UserID="+URLEncoder.encode(hashMap.get("id").toString(), "UTF-8");
					new Thread(new Runnable() { public void run() { excutePost(MainApplication.SERVER_URL + "mobile_logout.asp", 
							param); } }).start();
					Log.e("Logout", "logout!!");
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				Intent finishIntent = new Intent("com.n_SmartTok.appfinish");
				sendBroadcast(finishIntent);
				finish();
			}
		}
		 return super.onKeyDown(keyCode, event); 
	}
	
	/**
	 * Reads the "LoginData" preferences into a new map. Missing keys get defaults: "F" for
	 * autoLogin and loginState, and the string "null" for id, pw and encodingUserid.
	 */
	public HashMap loadLoginData()
	{
		HashMap hashMap = new HashMap();
		SharedPreferences prefs;
		String autoLogin, loginState;
		String id, pw;
		String encodeUserId;
		
		prefs = getSharedPreferences("LoginData", Activity.MODE_PRIVATE);
		
		autoLogin = prefs.getString("autoLogin", "F");
		loginState = prefs.getString("loginState", "F");
		
		id = prefs.getString("id", "null");
		pw = prefs.getString("pw", "null");
		encodeUserId = prefs.getString("encodingUserid", "null");
		
		hashMap.put("autoLogin", autoLogin);
		hashMap.put("loginState", loginState);
		hashMap.put("id", id);
		hashMap.put("pw", pw);
		hashMap.put("encodingUserid", encodeUserId);
		
		return hashMap;
	}
	
	/**
	 * Posts a form body and returns the reply with every line ended by '\r', or null when any step
	 * throws; callers split this string on '|'.
	 */
	public static String excutePost(String targetURL, String urlParameters)
	{
		HttpURLConnection connection = null;

		try 
		{
			// Create connection
			URL url = new URL(targetURL);
			// The Firebase Performance wrapper records the request for monitoring and returns the
			// connection to be used.
			connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
			connection.setRequestMethod("POST");
			
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");		
			// The length counts the bytes of the default charset while writeBytes sends the low
			// byte of each char; both agree only because callers send an ASCII, URL-encoded body.
			connection.setRequestProperty("Content-Length", "" + Integer.toString(urlParameters.getBytes().length));
			connection.setRequestProperty("Content-Language", "UTF-8");
			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			
			// Send request
			DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
			// The body must be fully written and closed before getInputStream, which sends the
			// request and waits for the reply.
			wr.writeBytes(urlParameters);
			wr.flush();
			wr.close();
			
			// Get Response	
			InputStream is = connection.getInputStream();
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));
			String line;
			StringBuffer response = new StringBuffer(); 
			// readLine strips line endings, and '\r' is appended after each line, so a one-line
			// reply "0|x" becomes "0|x\r".
			while((line = rd.readLine()) != null)
			{
				response.append(line);
				response.append('\r');
			}
			rd.close();
			return response.toString();
		}
		catch(Exception e) 
		{
			e.printStackTrace();
			return null;
		} 
		finally 
		{
			// Runs on both the success and the exception path, so the connection is released
			// whether the method returns text or null.
			if(connection != null)
				connection.disconnect();
		}
	}
}
