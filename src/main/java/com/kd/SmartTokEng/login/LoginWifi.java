/*
 * Scans for Wi-Fi access points whose SSID fits the device pattern, lists them strongest first,
 * and joins the one picked by the user or, when only one is found, the single match. After joining
 * it either opens LoginApSetup or runs a short chain of JSON commands posted to the module over
 * HTTP, chosen by the "status" extra. The scan is started in onResume, its results arrive through
 * appReceiver, and connectWifi adds the network and then polls once a second through delayRunner
 * while the connectivity broadcast checks the same condition; bOk, count and the handler fields
 * keep the two paths from both handing off. Each command runs on a worker thread that leaves its
 * outcome in volatile flags, and dialogRunner polls those on the main thread and moves step
 * forward.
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
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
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
import org.json.JSONArray;
import org.json.JSONObject;

public class LoginWifi extends Activity implements View.OnClickListener {

	private Button btnClose, btnOk, btnRefresh;
	private ListView listWifi;
	private CustomAdapter adapterList;
	/**
	 * Matching scan results sorted strongest first; row i of the list shows wifiResult i, so a
	 * clicked position indexes straight into it.
	 */
	private List<ScanResult> wifiResult;
	private WifiManager wifiManager;
	private WifiInfo wifiStatus;
	/**
	 * Fields of the last command response in the order command_id, command_type, response_value,
	 * data; dialogRunner checks index 2 for "ok" and reads index 3 as the device id at step 2.
	 */
	private ArrayList<String> result;
	/**
	 * Parallel row data for the adapter: the same index in both lists describes the same access
	 * point.
	 */
	private ArrayList<String> arrayListSSID;
	private ArrayList<Integer> arrayListLevel;
	private EditText editSSID;
	private int nSelectedItem;
	private NwUtil util;
	private String status;
	private ProgressDialog mDialog;
	private Handler mHandler;
	/**
	 * isScan is true from initWifiScan until a result is handled or the dialog is cancelled, so
	 * scan broadcasts outside that window are ignored; isDelay gives step 1 one extra two-second
	 * wait.
	 */
	private boolean isScan, isDelay;
	private ProgressDialog pDialog;
	/**
	 * Main-thread handler that reposts dialogRunner; it is set to null when an exchange ends and
	 * requestINC makes a new one.
	 */
	private Handler dialogHandler = new Handler();
	/**
	 * True while a worker thread request is in flight; volatile because the worker writes it and
	 * the main thread reads it.
	 */
	private volatile boolean isWifi = false;
	/**
	 * True only when the last response parsed and its response_value was "ok".
	 */
	private volatile boolean isWifiComplete = false;
	/**
	 * count is the number of one-second polls done by delayRunner; cancel and timeout set it to
	 * 100, above maxTime (60), so the connectivity receiver no longer hands off. errorType is 0
	 * for a build or transport failure, 1 for a non-2xx status, 2 for an unreadable body and 200
	 * after a parsed response.
	 */
	private int count, maxTime, errorType = -1;
	/**
	 * Orders by descending level: compare(-40, -70) returns -70 - (-40) = -30, so the -40 dBm
	 * access point comes first.
	 */
	private static final Comparator<ScanResult> customCom = new Comparator<ScanResult>() {
		@Override
		public int compare(ScanResult o1, ScanResult o2) {
			return o2.level - o1.level;
		}
	};
	/**
	 * bOk gates the hand-off in the connectivity receiver and is cleared once a hand-off starts or
	 * a wait is cancelled or times out, so a second CONNECTIVITY_CHANGE does not start it twice;
	 * bBack records a cancelled dialog and blocks the auto-connect after a scan.
	 */
	private boolean bOk, bBack;
	/**
	 * Access point to join; set to the strongest match during a scan and replaced by a list click,
	 * cleared after LoginApSetup is started, and the OK button does nothing while it is null.
	 */
	private ScanResult selectAP;
	private MainApplication globals;
	/**
	 * Stored login values loaded in onCreate; onKeyDown sends its "id" entry.
	 */
	public static HashMap hashMap;
	/**
	 * Stage of the command exchange, 0 to 3; it picks the dialog text, the request body shape and
	 * what dialogRunner does with the reply.
	 */
	private int step;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_wifi);
		// Registered before any scan so the scan-results broadcast can reach getWifiScanResult;
		// onDestroy unregisters it.
		registerReceiver();
		util = new NwUtil(this);
		Intent intent = getIntent();
		status = intent.getStringExtra("status");
		globals = MainApplication.getInstance();
		bOk = true;
		// With one poll per second, delayRunner waits about a minute for the join before giving
		// up.
		maxTime = 60;
		bBack = false;
		hashMap = loadLoginData();

		btnClose = (Button) findViewById(R.id.close_Btn);
		btnClose.setOnClickListener(this);

		btnRefresh = (Button) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);

		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(this);

		editSSID = (EditText) findViewById(R.id.editSsid);
		// Disabled so the field only shows the chosen SSID.
		editSSID.setEnabled(false);

		arrayListSSID = new ArrayList<String>();
		arrayListLevel = new ArrayList<Integer>();
		// The adapter keeps references to these two lists; later code builds new lists and a new
		// adapter instead of editing them.
		adapterList = new CustomAdapter(this, R.layout.wifilist_row, arrayListSSID, arrayListLevel);
		listWifi = (ListView) findViewById(R.id.list_wifi);
		listWifi.setAdapter(adapterList);
		listWifi.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listWifi.setOnItemClickListener(mItemClickListener);
		// Returning false lets the list still handle its own touches and item clicks.
		listWifi.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		NetworkInfo netInfo = conMan.getActiveNetworkInfo();


		// With no active network wifiStatus keeps whatever value it had.
		if (netInfo != null) {
			if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				wifiStatus = wifiManager.getConnectionInfo();
			} else {
				wifiStatus = null;
			}
		}
		isDelay = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_Btn: {
			finish();
			break;
		}
		case R.id.btnRefresh: {
			// Fresh empty lists and adapter clear the old rows while the new scan runs.
			arrayListSSID = null;
			arrayListLevel = null;
			arrayListSSID = new ArrayList<String>();
			arrayListLevel = new ArrayList<Integer>();
			adapterList = new CustomAdapter(this, R.layout.wifilist_row, arrayListSSID, arrayListLevel);
			listWifi = (ListView) findViewById(R.id.list_wifi);
			listWifi.setAdapter(adapterList);
			listWifi.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			listWifi.setOnItemClickListener(mItemClickListener);
			initWifiScan();
			break;
		}
		case R.id.btnOk: {

			// When permission is missing the click ends here; onRequestPermissionsResult replays
			// the click once every requested permission is granted.
			if( !Utils.requestPermission(this))
				return;
			// If location is off, the listener passed here opens the location settings screen and
			// the click ends.
			if( !Utils.checkONGPS(this.getApplicationContext(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					startActivityForResult(intent, Utils.GPS_SETTING);
				}

			}))
				return;
			// Nothing is joined until a scan or a row click has set selectAP.
			if (selectAP == null)
				return;

			connectWifi();
			break;
		}
		default:
			break;
		}
	}

	private void initWifiScan() {
		// Set before startScan so the scan-results broadcast is accepted by appReceiver.
		isScan = true;
		mDialog = new ProgressDialog(this);
		mDialog.setMessage(getString(R.string.scan_around_rc));
		mDialog.setIndeterminate(true);
		// Cancelling the scan dialog sets bBack and clears bOk and isScan, so a late result
		// neither fills the list nor auto-connects.
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (dialog != null) {
					dialog.dismiss();
					bBack = true;
				}
				if (mHandler != null) {
					mHandler.removeCallbacks(delayRunner);
					mHandler = null;
				}
				bOk = false;
				isScan = false;
			}
		});
		mDialog.show();
		// The result comes back through the SCAN_RESULTS broadcast, and the dialog stays up until
		// getWifiScanResult or a cancel dismisses it.
		wifiManager.startScan();
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			nSelectedItem = position;
			// Works because the rows were built from wifiResult in the same sorted order.
			selectAP = wifiResult.get(position);
			editSSID.setText(selectAP.SSID);
		}
	};

	private void getWifiScanResult() {
		List<ScanResult> nResult = wifiManager.getScanResults();
		if (nResult != null) {
			arrayListSSID = null;
			arrayListSSID = new ArrayList<String>();
			arrayListLevel = null;
			arrayListLevel = new ArrayList<Integer>();

			int nSize = nResult.size();
			wifiResult = new ArrayList<ScanResult>();
			// Starts at -100 and uses <=, so among equal levels the later result wins; e.g. levels
			// -65 then -48 leave selectAP on the -48 entry, and a match weaker than -100 never
			// becomes selectAP here.
			int nMaxLevel = -100;
			String strMax = new String();
			for (int i = 0; i < nSize; ++i) {
				ScanResult item = nResult.get(i);
				String sSsid = item.SSID;

				// only device access points: "NR" followed by 7 characters
				if (!sSsid.startsWith("NR") || sSsid.length() != 9)
					continue;
				if (nMaxLevel <= item.level) {
					nMaxLevel = item.level;
					strMax = item.SSID;
					selectAP = item;
				}
				wifiResult.add(item);
				Log.e("Wifi", String.format("SSID : %s, LEVEL : %d", item.SSID, item.level));
			}

			// No matching access point: the alert cannot be dismissed except by its OK button,
			// which closes this screen.
			if (wifiResult == null || wifiResult.size() == 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.check_rc_status);
				builder.setMessage(R.string.rc_not_apmode_chcek_rc_status);
				builder.setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});

				AlertDialog dialog = builder.create();
				dialog.show();

			} else {
				// Sorted before copying so the row order, the level icons and wifiResult positions
				// all agree.
				Collections.sort(wifiResult, customCom);
				for (int i = 0; i < wifiResult.size(); i++) {
					ScanResult item = wifiResult.get(i);
					arrayListSSID.add(item.SSID);
					arrayListLevel.add(item.level);
				}
			}

			// Shows the strongest match; strMax keeps its initial value when no match reached the
			// -100 threshold.
			editSSID.setText(strMax);

			adapterList = new CustomAdapter(this, R.layout.wifilist_row, arrayListSSID, arrayListLevel);
			listWifi = (ListView) findViewById(R.id.list_wifi);
			listWifi.setAdapter(adapterList);
			adapterList.notifyDataSetChanged();
		}
		// Runs even when getScanResults returned null, so the scan dialog never stays up after a
		// result broadcast.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		// Later scan broadcasts are ignored until the next initWifiScan.
		isScan = false;
		// Auto-connects only when exactly one match was found and the scan dialog was not
		// cancelled; with several matches the user picks one and presses OK.
		if (wifiResult != null && bBack == false && wifiResult.size() == 1 && selectAP != null) {
			connectWifi();
		}
	}

	private void connectWifi() {
		// Either goes on at once when the phone is already on the chosen SSID, or adds a network
		// entry for it, asks the system to join and starts the one-second polling.
		WifiConfiguration wifiConfig = new WifiConfiguration();
		bOk = true;
		String networkSSID = null;
		String networkBSSID = null;
		String networkPass = "";
		// Wi-Fi must be on before a network can be added and joined.
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMan.getActiveNetworkInfo();


		if (netInfo != null) {
			if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				wifiStatus = wifiManager.getConnectionInfo();
				// WifiInfo.getSSID returns the name in double quotes when it is valid UTF-8, which
				// is why the quotes are removed before comparing.
				networkSSID = wifiStatus.getSSID();
				networkBSSID = wifiStatus.getBSSID();
			} else {
				wifiStatus = null;
				networkSSID = null;
				networkBSSID = null;
			}
		}
		conMan.setNetworkPreference(ConnectivityManager.TYPE_WIFI);
		if (networkSSID != null) {
			String buffSSID = networkSSID.replaceAll("\"", "");

			// Already joined: bOk is cleared so the connectivity receiver does not repeat the
			// hand-off; "regist" and "connect" open LoginApSetup with the SSID, any other status
			// starts the command chain at step 0.
			if (buffSSID.equals(selectAP.SSID)) {
				bOk = false;
				if (status.equals("regist") || status.equals("connect")) {
					Intent i = new Intent(LoginWifi.this, LoginApSetup.class);
					i.putExtra("status", status);
					i.putExtra("SSID", selectAP.SSID);
					LoginWifi.this.startActivity(i);
					selectAP = null;
				} else {
					step = 0;
					requestINC("kdone001", "validproduct", "get", "", "");
				}
			} else {
				// A capabilities string containing "WPA2" also contains "WPA", so the first test
				// covers both; names are wrapped in quotes as WifiConfiguration expects for plain
				// SSIDs, and the key is networkPass in quotes.
				if (selectAP.capabilities.contains("WPA") || selectAP.capabilities.contains("WPA2")) {
					wifiConfig.SSID = "\"" + selectAP.SSID + "\"";
					wifiConfig.BSSID = selectAP.BSSID;
					wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
					wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
					wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
					wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
					wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
					wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
					wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
					wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
					wifiConfig.preSharedKey = "\"".concat(networkPass).concat("\"");
				} else if (selectAP.capabilities.contains("WEP")) {
					wifiConfig.SSID = "\"" + selectAP.SSID + "\"";
					wifiConfig.BSSID = selectAP.BSSID;
					wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
					wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
					wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
					wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
					wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
					wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
					wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
					wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
					wifiConfig.wepKeys[0] = "\"".concat(networkPass).concat("\"");
					wifiConfig.wepTxKeyIndex = 0;
				} else {
					wifiConfig.SSID = "\"" + selectAP.SSID + "\"";
					wifiConfig.BSSID = selectAP.BSSID;
					wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
					wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
					wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
					wifiConfig.allowedAuthAlgorithms.clear();

					wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
					wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
					wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
					wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
					wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

				}

				// addNetwork returns the new network id, or -1 when the entry is rejected;
				// enableNetwork with true asks the system to prefer this network over the others.
				int tempWifiPreference = wifiManager.addNetwork(wifiConfig);
				Log.d("WifiPreference", "add Network returned " + tempWifiPreference);


				Log.d("WifiPreference", "enableNetwork returned " + wifiManager.enableNetwork(tempWifiPreference, true));

				// Only a true result from reconnect starts the wait dialog and polling; false just
				// shows a toast.
				boolean changeHappen = wifiManager.reconnect();

				Log.d("WifiPreference", "reconnect returned " + changeHappen);
				if ( changeHappen)
				{
					if (mDialog != null) {
						mDialog.dismiss();
						mDialog = null;
					}
					mDialog = new ProgressDialog(this);
					mDialog.setMessage(getString(R.string.request_rc_connect));
					mDialog.setIndeterminate(true);
					// Cancelling stops the polling and sets count to 100 so the connectivity
					// receiver also stops handing off.
					mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (dialog != null) {
								dialog.dismiss();
								bBack = true;
							}
							count = 100;
							mHandler.removeCallbacks(delayRunner);
							mHandler = null;
							bOk = false;
						}
					});
					mDialog.show();
					// The counter is reset before the first poll, which runs one second later.
					count = 0;
					mHandler = new Handler();
					mHandler.postDelayed(delayRunner, 1000);
				}
				else
				{
					
					Toast.makeText(this.getApplicationContext(), R.string.rc_not_connected_phone, Toast.LENGTH_LONG).show();
				}

			}
		} else {
			// Same network entry and wait as above, used when the active network is not Wi-Fi or
			// there is none; this cancel handler does not set bBack.
			if (selectAP.capabilities.contains("WPA") || selectAP.capabilities.contains("WPA2")) {
				wifiConfig.SSID = "\"" + selectAP.SSID + "\"";
				wifiConfig.BSSID = selectAP.BSSID;
				wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
				wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
				wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
				wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
				wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
				wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
				wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
				wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
				wifiConfig.preSharedKey = "\"".concat(networkPass).concat("\"");
			} else if (selectAP.capabilities.contains("WEP")) {
				wifiConfig.SSID = "\"" + selectAP.SSID + "\"";
				wifiConfig.BSSID = selectAP.BSSID;
				wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
				wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
				wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
				wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
				wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
				wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
				wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
				wifiConfig.wepKeys[0] = "\"".concat(networkPass).concat("\"");
				wifiConfig.wepTxKeyIndex = 0;
			} else {
				wifiConfig.SSID = "\"" + selectAP.SSID + "\"";
				wifiConfig.BSSID = selectAP.BSSID;
				wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
				wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
				wifiConfig.allowedAuthAlgorithms.clear();

				wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
				wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
				wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
				wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
				wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			}

			int tempWifiPreference = wifiManager.addNetwork(wifiConfig);
			Log.d("WifiPreference", "add Network returned " + tempWifiPreference);


			Log.d("WifiPreference", "enableNetwork returned " + wifiManager.enableNetwork(tempWifiPreference, true));

			boolean changeHappen = wifiManager.reconnect();

			Log.d("WifiPreference", "reconnect returned " + changeHappen);
			if ( changeHappen)
			{
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
				mDialog = new ProgressDialog(this);
				mDialog.setMessage(getString(R.string.request_rc_connect));
				mDialog.setIndeterminate(true);
				mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (dialog != null) {
							dialog.dismiss();
						}
						count = 100;
						mHandler.removeCallbacks(delayRunner);
						mHandler = null;
						bOk = false;
					}
				});
				mDialog.show();
				count = 0;
				mHandler = new Handler();
				mHandler.postDelayed(delayRunner, 1000);
			}
			else
			{

				Toast.makeText(this.getApplicationContext(), R.string.rc_not_connected_phone, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		this.unregisterReceiver(appReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("kdone", "onResume");
		// Runs on every resume, including the return from LoginApSetup or a settings screen, so
		// the list is cleared and a new scan is started each time.
		wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		arrayListSSID = null;
		arrayListLevel = null;
		arrayListSSID = new ArrayList<String>();
		arrayListLevel = new ArrayList<Integer>();
		adapterList = new CustomAdapter(this, R.layout.wifilist_row, arrayListSSID, arrayListLevel);
		listWifi = (ListView) findViewById(R.id.list_wifi);
		listWifi.setAdapter(adapterList);
		listWifi.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listWifi.setOnItemClickListener(mItemClickListener);
		initWifiScan();
		isDelay = false;
	};

	/**
	 * Shows each SSID with a signal icon from the parallel level list and inflates a new row on
	 * every getView call instead of reusing convertView.
	 */
	public class CustomAdapter extends ArrayAdapter<String> {
		private Context mContext;
		private int mResource;
		private ArrayList<String> mList;
		private LayoutInflater mInflater;
		private int mSelectedIndex;
		private ArrayList<Integer> mListLevel;

		public CustomAdapter(Context context, int resource, ArrayList<String> objects, ArrayList<Integer> objectsLevel) {
			super(context, resource, objects);
			mContext = context;
			mResource = resource;
			mList = objects;
			mListLevel = objectsLevel;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mSelectedIndex = 0;

		}

		public void setSelectedIndex(int ind) {
			mSelectedIndex = ind;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String item = mList.get(position);
			int nLevel = mListLevel.get(position);
			mResource = R.layout.wifilist_row;
			convertView = mInflater.inflate(R.layout.wifilist_row, null);

			if (item != null) {
				TextView tvName = (TextView) convertView.findViewById(R.id.mainlist_row_name);
				ImageView img = (ImageView) convertView.findViewById(R.id.mainlist_row_image);

				tvName.setText(item);
				// Icon bands in dBm: -50 and above is wifi_1, -60 to -51 wifi_2, -70 to -61 wifi_3
				// and anything lower wifi_4; e.g. -55 gets wifi_2 and -80 gets wifi_4.
				if (nLevel >= -50) {
					img.setImageResource(R.drawable.wifi_1);
				} else if (nLevel >= -60 && nLevel < -50) {
					img.setImageResource(R.drawable.wifi_2);
				} else if (nLevel >= -70 && nLevel < -60) {
					img.setImageResource(R.drawable.wifi_3);
				} else {
					img.setImageResource(R.drawable.wifi_4);
				}
			}

			return convertView;
		}

	}

	/**
	 * True only when Wi-Fi is on, the active network is Wi-Fi, available and connected, and the
	 * current SSID with quotes removed equals selectAP.SSID; false whenever selectAP is null.
	 */
	private boolean checkWifiStatus() {
		boolean bOK = false;
		if (wifiManager != null && wifiManager.isWifiEnabled()) {
			ConnectivityManager mgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (mgr != null) {
				NetworkInfo netInfo = mgr.getActiveNetworkInfo();
				if (netInfo != null && netInfo.isAvailable()) {
					int netType = netInfo.getType();
					if (netType == ConnectivityManager.TYPE_WIFI) {
						if (netInfo.getState() == NetworkInfo.State.CONNECTED) {
							// This local variable hides the field of the same name for the rest of
							// the block.
							WifiManager wifiManager = (WifiManager) this.getApplicationContext()
									.getSystemService(Context.WIFI_SERVICE);
							Log.e("Kdone", wifiManager.getConnectionInfo().getSSID().toString());
							if (selectAP != null) {
								String sSsid = wifiManager.getConnectionInfo().getSSID();
								if (sSsid != null) {
									sSsid = sSsid.replaceAll("\"", "");
								}
								if (sSsid.equals(selectAP.SSID)) {
									bOK = true;
								}
							}
						}
					}
				}
			}
		}
		return bOK;
	}

	/**
	 * One join check per second: on success it stops the wait and hands off as connectWifi does;
	 * once count passes maxTime (the 61st poll) it gives up with a toast; otherwise it posts
	 * itself again.
	 */
	private Runnable delayRunner = new Runnable() {
		@Override
		public void run() {
			count++;
			Log.e("count", String.format("%d", count));
			if (checkWifiStatus())
			{
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
				if (mHandler != null) {
					mHandler.removeCallbacks(delayRunner);
					mHandler = null;
				}
				// Cleared before the hand-off so a connectivity broadcast arriving afterwards does
				// not repeat it.
				bOk = false;
				if (status.equals("regist") || status.equals("connect")) {
					Intent i = new Intent(LoginWifi.this, LoginApSetup.class);
					i.putExtra("status", status);
					i.putExtra("SSID", selectAP.SSID);
					LoginWifi.this.startActivity(i);
					selectAP = null;
				} else {
					step = 0;
					requestINC("kdone001", "validproduct", "get", "", "");
				}
			}
			else
			{
				if (count > maxTime)
				{
					if (mDialog != null) {
						mDialog.dismiss();
						mDialog = null;
					}
					// Pushes count past maxTime so the connectivity receiver ignores a join that
					// happens after the timeout.
					count = 100;
					mHandler.removeCallbacks(delayRunner);
					mHandler = null;
					bOk = false;
					Toast.makeText(LoginWifi.this, R.string.rc_not_connect_check_rc_APmode, Toast.LENGTH_SHORT).show();
				}
				else
				{
					mHandler.postDelayed(delayRunner, 1000);
				}
			}
		}
	};

	public void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.n_SmartTok.appfinish");
		intentFilter.addAction("com.n_SmartTok.appmainreturn");
		intentFilter.addAction("com.n_SmartTok.appgatewayreturn");
		intentFilter.addAction("com.n_SmartTok.appdialogclose");
		intentFilter.addAction("com.n_SmartTok.wifisuccess");
		intentFilter.addAction("com.n_SmartTok.wificonnect");
		intentFilter.addAction("com.n_SmartTok.wififail");
		intentFilter.addAction("android.net.wifi.SCAN_RESULTS");
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		// Wraps the filter in a copy built with the IntentFilter copy constructor.
		this.registerReceiver(appReceiver, new IntentFilter(intentFilter));
	}

	/**
	 * The six app actions all close this screen; dialogRunner's own "com.n_SmartTok.wififail"
	 * broadcast comes back here, so a failed command also ends with finish().
	 */
	public final BroadcastReceiver appReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.n_SmartTok.appfinish")) {
				finish();
			} else if (action.equals("com.n_SmartTok.appmainreturn")) {
				finish();
			} else if (action.equals("com.n_SmartTok.appgatewayreturn")) {
				finish();
			} else if (action.equals("com.n_SmartTok.wifisuccess")) {
				finish();
			} else if (action.equals("com.n_SmartTok.wificonnect")) {
				finish();
			} else if (action.equals("com.n_SmartTok.wififail")) {
				finish();
			} else if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				// Scan results are only used while a scan started by initWifiScan is pending.
				if (isScan == true) {
					getWifiScanResult();
				}
			} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// Another path to the hand-off: it acts only within the polling window and cancels
				// delayRunner, and it hands off only while bOk is still true.
				if (checkWifiStatus())
				{
					if ( count <= maxTime)
					{
						if (mDialog != null) {
							mDialog.dismiss();
							mDialog = null;
						}
						if (mHandler != null) {
							mHandler.removeCallbacks(delayRunner);
							mHandler = null;
						}
						if (bOk == true) {
							bOk = false;
							if (status.equals("regist") || status.equals("connect")) {
								Intent i = new Intent(LoginWifi.this, LoginApSetup.class);
								i.putExtra("status", status);
								i.putExtra("SSID", selectAP.SSID);
								startActivity(i);
								selectAP = null;
							} else {
								step = 0;
								requestINC("kdone001", "validproduct", "get", "", "");
							}
						}
					}
				}

			}
		}
	};

	/**
	 * Starts one command of the exchange: shows the progress dialog for the current step, starts
	 * dialogRunner polling, and posts a JSON body to MODULE_URL + "process_data.json" on a worker
	 * thread. The outcome is left in result, errorType and isWifiComplete for dialogRunner to act
	 * on.
	 */
	public void requestINC(final String cmd_id, final String cmd_type, final String value, final String data,
			final String dataValue) {
		isWifi = true;
		isWifiComplete = false;
		// The dialog is reused while it exists; dialogRunner sets it to null after dismissing it.
		if (pDialog == null) {
			pDialog = new ProgressDialog(this);
		}

		if (step == 0) {
			pDialog.setMessage(getString(R.string.request_rc_available));
		} else if (step == 1) {
			pDialog.setMessage(getString(R.string.request_new_deviceid));
		} else if (step == 2) {
			pDialog.setMessage(getString(R.string.request_old_deviceid));
		} else if (step == 3) {
			pDialog.setMessage(getString(R.string.request_exit_apmode));
		}
		pDialog.setIndeterminate(true);
		pDialog.setCancelable(false);
		pDialog.show();
		if (dialogHandler == null) {
			dialogHandler = new Handler();
		}
		// Posted at once; dialogRunner keeps reposting every second while isWifi is true.
		dialogHandler.post(dialogRunner);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String SERVER = MainApplication.MODULE_URL + "process_data.json";
					JSONObject jsonObject = new JSONObject();
					try {

						// Step 3 sends data as an array of seven single-key objects with empty
						// values in fixed order; the other steps send data as an empty string.
						if (step == 3) {
							jsonObject.put("command_id", cmd_id);
							jsonObject.put("command_type", cmd_type);
							jsonObject.put("request_value", value);
							JSONArray dataList = new JSONArray();

							JSONObject data_ssid = new JSONObject();
							data_ssid.put("ssid", "");
							dataList.put(0, data_ssid);

							JSONObject data_password = new JSONObject();
							data_password.put("password", "");
							dataList.put(1, data_password);

							JSONObject data_bssid = new JSONObject();
							data_bssid.put("bssid", "");
							dataList.put(2, data_bssid);

							JSONObject data_ch = new JSONObject();
							data_ch.put("ch", "");
							dataList.put(3, data_ch);

							JSONObject data_security = new JSONObject();
							data_security.put("security", "");
							dataList.put(4, data_security);

							JSONObject data_pairwise = new JSONObject();
							data_pairwise.put("pairwise", "");
							dataList.put(5, data_pairwise);

							JSONObject data_group = new JSONObject();
							data_group.put("group", "");
							dataList.put(6, data_group);
							jsonObject.put("data", dataList);
						} else {
							jsonObject.put("command_id", cmd_id);
							jsonObject.put("command_type", cmd_type);
							jsonObject.put("request_value", value);
							jsonObject.put("data", "");
						}
					} catch (Exception ez) {
						// A failure while building the body records errorType 0 and clears the
						// busy flag.
						errorType = 0;
						isWifi = false;
						isWifiComplete = false;
					}

					try {
						String response = excutePost(SERVER, jsonObject.toString());
						// excutePost answers "code|body", and split takes a regex, so the pipe is
						// escaped; a null answer makes split throw, which the outer catch turns
						// into errorType 0.
						String[] retRes = response.split("\\|");
						Integer nResultCode = Integer.parseInt(retRes[0]);
						String output = retRes[1];

						// Folds any 2xx into 200, e.g. 204 becomes 200 and is accepted.
						if (nResultCode >= 200 && nResultCode < 300) {
							nResultCode = 200;
						}
						if (nResultCode != 200) {
							errorType = 1;
							isWifi = false;
							isWifiComplete = false;
							return;
						}
						try {
							Log.e("test", output);
							result = null;
							result = new ArrayList<String>();
							// A missing field makes getString throw and gives errorType 2; a reply
							// whose response_value is not "ok" still gets errorType 200 but leaves
							// isWifiComplete false.
							JSONObject jsonItem = new JSONObject(output);
							result.add(jsonItem.getString("command_id"));
							result.add(jsonItem.getString("command_type"));
							result.add(jsonItem.getString("response_value"));
							result.add(jsonItem.getString("data"));
							errorType = 200;
							isWifiComplete = result.get(2).equals("ok");
							// isWifi is cleared last, after errorType and isWifiComplete are
							// written, so dialogRunner sees the outcome once it reads isWifi as
							// false.
							isWifi = false;
						} catch (Exception ez) {
							ez.printStackTrace();
							errorType = 2;
							isWifi = false;
							isWifiComplete = false;
						}
					} catch (Exception ez) {
						ez.printStackTrace();
						errorType = 0;
						isWifi = false;
						isWifiComplete = false;
					}
				} catch (Exception ez) {
					ez.printStackTrace();
					errorType = 0;
					isWifi = false;
					isWifiComplete = false;
				}
			}
		}).start();
	}

	/**
	 * Polls the worker's flags on the main thread. On failure it dismisses the dialog, stops
	 * polling, shows a toast by errorType and broadcasts wififail; on success it moves to the next
	 * step. A "changeID" status runs steps 0, 1, 2, 3; any other status skips from 0 to 2, then 3.
	 */
	private Runnable dialogRunner = new Runnable() {
		@Override
		public void run() {
			if (isWifi == false) {
				if (isWifiComplete == false) {
					if (pDialog != null && pDialog.isShowing()) {
						pDialog.dismiss();
						pDialog = null;
					}
					dialogHandler.removeCallbacks(dialogRunner);
					dialogHandler = null;

					// Type 0 shows the AP-mode message; every other value, including 200 from a
					// reply that was not "ok", shows the retry message; every branch ends with the
					// same wififail broadcast.
					switch (errorType) {
					case 0: {
						if (step == 0) {
							Toast.makeText(LoginWifi.this, R.string.rc_not_connect_check_rc_APmode, Toast.LENGTH_SHORT)
									.show();
							Intent intent = new Intent("com.n_SmartTok.wififail");
							sendBroadcast(intent);
						} else {
							Toast.makeText(LoginWifi.this, R.string.rc_not_connect_check_rc_APmode, Toast.LENGTH_SHORT)
									.show();
							Intent intent = new Intent("com.n_SmartTok.wififail");
							sendBroadcast(intent);
						}
						break;
					}
					case 1: {
						Toast.makeText(LoginWifi.this, R.string.sorry_please_again, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent("com.n_SmartTok.wififail");
						sendBroadcast(intent);
						break;
					}
					case 2: {
						Toast.makeText(LoginWifi.this, R.string.sorry_please_again, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent("com.n_SmartTok.wififail");
						sendBroadcast(intent);
						break;
					}
					case 999: {
						Toast.makeText(LoginWifi.this, R.string.sorry_please_again, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent("com.n_SmartTok.wififail");
						sendBroadcast(intent);
						break;
					}
					default: {
						Toast.makeText(LoginWifi.this, R.string.sorry_please_again, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent("com.n_SmartTok.wififail");
						sendBroadcast(intent);
						break;
					}
					}
				} else {
					isWifi = false;
					if (step == 0) {
						// Step 0 passed: step becomes 1 and "changeID" sends the set command;
						// otherwise a second increment makes step 2 and the get command is sent.
						if (result.get(2).equals("ok")) {
							step++;
							if (status.equals("changeID")) {
								requestINC("kdone002", "productid", "set", null, null);
							} else {
								step++;
								requestINC("kdone003", "productid", "get", null, null);
							}
						}
					} else if (step == 1) {
						if (result.get(2).equals("ok")) {
							// Step 1 passed: the first pass only waits two seconds, and since the
							// flags are unchanged the rerun lands here again with isDelay true and
							// sends the step 2 request.
							if (isDelay == false) {
								isDelay = true;
								dialogHandler.postDelayed(dialogRunner, 2000);
							} else {
								step++;
								isDelay = false;
								requestINC("kdone003", "productid", "get", null, null);
							}
						}
					} else if (step == 2) {
						if (result.get(2).equals("ok")) {
							// The data field of the step 2 reply is stored as the device id before
							// the step 3 command is sent.
							globals.DEVICE_ID = result.get(3);
							step++;
							requestINC("kdone006", "join", "set", "", "");
						}
					} else if (step == 3) {
						if (result.get(2).equals("ok")) {
							// Final step: polling stops and the dialog closes before the screen
							// finishes.
							dialogHandler.removeCallbacks(dialogRunner);
							dialogHandler = null;
							if (pDialog != null && pDialog.isShowing()) {
								pDialog.dismiss();
								pDialog = null;
							}
							finish();
						}
					}

				}
			} else {
				// Request still running: check again in one second.
				dialogHandler.postDelayed(dialogRunner, 1000);
			}

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sends a logout POST with the saved user id, then broadcasts appfinish so registered
		// screens close, and finishes this one.
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			HttpParams httpParams = new BasicHttpParams();
			HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(httpParams, "UTF-8");

			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			ClientConnectionManager manager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
			DefaultHttpClient client = new DefaultHttpClient(manager, httpParams);
			HttpPost httppost = new HttpPost(MainApplication.SERVER_URL + "mobile_logout.asp");

			List<NameValuePair> params = new ArrayList<NameValuePair>(1);
			// Sends the stored "id" value, which loadLoginData sets to the text "null" when no id
			// was saved.
			params.add(new BasicNameValuePair("UserID", (String) hashMap.get("id")));
			try {
				httppost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// The request runs on its own thread because Android does not allow network I/O on the
			// main thread; the response is not read.
			new Thread(new Runnable() { public void run() {
			try {
				FirebasePerfHttpClient.execute(client, httppost);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			} }).start();

			Intent intent = new Intent("com.n_SmartTok.appfinish");
			sendBroadcast(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	public HashMap loadLoginData() { // 로그인 정보 불러오기! (preference)
		HashMap result = new HashMap();

		// Reads the private "LoginData" preferences; missing flags default to "F" and missing text
		// values to the string "null".
		SharedPreferences pref = getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		result.put("autoLogin", pref.getString("autoLogin", "F"));
		result.put("loginState", pref.getString("loginState", "F"));
		result.put("id", pref.getString("id", "null"));
		result.put("pw", pref.getString("pw", "null"));
		result.put("encodingUserid", pref.getString("encodingUserid", "null"));

		return result;
	}

	/**
	 * Posts urlParameters as a JSON body and returns "code|body", with each body line followed by
	 * '\r', or null on any exception. For example a 200 reply with the single line {"a":1} gives
	 * "200|{"a":1}\r".
	 */
	public static String excutePost(String targetURL, String urlParameters) {
		HttpURLConnection connection = null;
		Integer responseCode;
		try {
			URL url = new URL(targetURL);
			connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json");
			// The length is the byte count of the body in the platform default charset.
			connection.setRequestProperty("Content-Length", "" + Integer.toString(urlParameters.getBytes().length));
			connection.setRequestProperty("Content-Language", "UTF-8");
			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);

			DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
			wr.writeBytes(urlParameters);
			wr.flush();
			wr.close();

			// For status codes of 400 and above HttpURLConnection throws here, so the caller gets
			// null rather than an error code.
			InputStream is = connection.getInputStream();
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));
			StringBuffer response = new StringBuffer();
			String line;
			responseCode = connection.getResponseCode();
			while ((line = rd.readLine()) != null) {
				response.append(line);
				response.append('\r');
			}
			rd.close();

			// "<status code>|<body>"
			return responseCode.toString() + "|" + response;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// The connection is released whether the request succeeded or threw.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// take_ok ends true only if every result is granted; the loop stops at the first denial,
		// so [GRANTED, DENIED] gives false, and an empty array leaves it false.
		boolean take_ok = false;
		for( int res : grantResults) {
			if( res == PackageManager.PERMISSION_GRANTED )
				take_ok = true;
			else
				take_ok = false;
			if( !take_ok)
				break;
		}
		// When every permission is granted the OK click is replayed so joining goes on without a
		// second tap.
		if( grantResults.length > 0 && take_ok)
			btnOk.performClick();
	}
}
