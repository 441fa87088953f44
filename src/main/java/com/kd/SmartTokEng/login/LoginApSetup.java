/*
 * Walks a device in access-point mode through network setup by posting JSON commands to MODULE_URL
 * and acting on each reply. Each requestINC call sends one command on a new thread. That thread
 * stores the parsed reply in result or wifiList, then flips the volatile isWifi and isWifiComplete
 * flags. dialogRunner polls those flags on the main thread and, keyed on step, sends the next
 * command, shows the scanned network list, or ends with a broadcast. The activity finishes on its
 * own outcome broadcasts, and also when the phone leaves the expected Wi-Fi network outside the
 * join step.
 */
package com.kd.SmartTokEng.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.kd.SmartTokEng.MainApplication;
import com.kd.SmartTokEng.R;
import com.kd.SmartTokEng.common.CustomDialog;
import com.kd.SmartTokEng.common.NwUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the close and refresh buttons.
 */
public class LoginApSetup extends Activity implements View.OnClickListener {
    private Button btnClose;
    private Button btnRefresh;

    /**
     * Login values loaded in onCreate from the LoginData preferences; onKeyDown reads the stored
     * id from here for its logout request.
     */
    public static HashMap hashMap;
    private NwUtil util;

    /**
     * Device id read from the productid reply after the set command; sent as DEVICEID in the
     * wifisuccess broadcast when status is regist.
     */
    private String sDeviceID;
    /**
     * Device id read before the productid set; step 3 treats an id that is unchanged after the set
     * as a failure.
     */
    private String oldDeviceId;
    /**
     * Intent extra; the value regist selects the path that reads, sets and rereads the product id,
     * and any other value skips straight to scanning.
     */
    private String status;
    /**
     * Intent extra naming the network the phone should stay on; appReceiver closes the screen when
     * the current SSID differs from it, except at step 6.
     */
    private String selSSid;
    private ListView listWifi;
    private CustomAdapter adapterList;
    /**
     * Scan entry the user tapped, kept between the item click and the dialog buttons; cleared on
     * cancel.
     */
    private Map<String,String> selectWifi;
    private int nSelectedItem;
    /**
     * Main-thread handler that runs dialogRunner; it is set to null whenever a sequence ends, and
     * requestINC makes a new one when it finds it null.
     */
    private Handler dialogHandler = new Handler();
    private Button btnWebPage;
    /**
     * Setup state read by dialogRunner and requestINC: 0 validproduct get, 1 productid get, 2
     * productid set, 3 productid get or an intermediate scan get, 4 scan set, 5 last scan get, 6
     * join set.
     */
    private int step;
    /**
     * Merged scan results, one map per network with keys such as ssid, bssid, ch, rssi and
     * security; filled by the request thread and read on the main thread after the completion
     * flags flip.
     */
    private ArrayList<HashMap<String, String>> wifiList;

    /**
     * Parallel lists feeding CustomAdapter: index i of each holds one network's name and its
     * signal level.
     */
    private ArrayList<String> arrayListSSID;
    private ArrayList<Integer> arrayListLevel;

    /**
     * Number of scan set replies seen since the last reset; when it reaches 3, the next scan get
     * is handled as the last one at step 5.
     */
    private int count;
    /**
     * Lets steps 2 and 4 wait once, for 2000 ms and 1500 ms, before moving on: the first pass sets
     * it and reposts, the second pass clears it and continues.
     */
    private boolean isDelay;

    /**
     * True while a request thread is running; dialogRunner only reschedules itself while this is
     * set.
     */
    private volatile boolean isWifi = false;
    /**
     * Set by the request thread only when a reply was parsed; when isWifi drops without it,
     * dialogRunner takes the error branch.
     */
    private volatile boolean isWifiComplete = false;
    /**
     * Why the last request ended: 0 for a build, transport or split failure, 1 for a status
     * outside 2xx, 2 for a reply that could not be parsed, 200 for success.
     */
    private volatile int errorType = -1;
    /**
     * Parsed reply fields: index 0 command id, 1 command type, 2 response value (ok means
     * success), 3 the data field for replies other than incte005.
     */
    private ArrayList<String> result;

    private CustomDialog customdialog;
    /**
     * One progress dialog reused across requests; requestINC changes its message by step, and it
     * is dismissed when a sequence ends.
     */
    private ProgressDialog pDialog;

    /**
     * Shows one row per scanned network with a signal icon. It keeps the two lists it was given,
     * so setWifiList builds a new adapter over new lists instead of changing these.
     */
    public class CustomAdapter extends ArrayAdapter<String> {
        private ArrayList<String> mList;
        private ArrayList<Integer> mListLevel;
        private Context mContext;
        private int mResource;
        private LayoutInflater mInflater;
        private int mSelectedIndex;

        public CustomAdapter(Context context, int resource, ArrayList<String> list, ArrayList<Integer> listLevel) {
            super(context, resource, list);
            mContext = context;
            mResource = resource;
            mList = list;
            mListLevel = listLevel;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mSelectedIndex = 0;
        }

        public void setSelectedIndex(int index) {
            mSelectedIndex = index;
        }

        /**
         * Inflates a fresh row on every call without reusing convertView, sets the network name,
         * and picks one of five icons from the signal level in dBm.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String sMsg = mList.get(position);
            int level = mListLevel.get(position);

            // Overrides the stored resource, so every row uses wifilist_row whatever was passed to
            // the constructor.
            mResource = R.layout.wifilist_row;
            View row = mInflater.inflate(mResource, null);

            if (sMsg != null) {
                TextView msgName = (TextView) row.findViewById(R.id.mainlist_row_name);
                ImageView msgImg = (ImageView) row.findViewById(R.id.mainlist_row_image);

                msgName.setText(sMsg);

                // Bands are 10 dB wide starting at -55: for example -60 gives wifi_2, -70 gives
                // wifi_3, and -90 falls through to wifi_5.
                if(level >= -55) {
                    msgImg.setImageResource(R.drawable.wifi_1);
                } else if(level < -55 && level >= -65) {
                    msgImg.setImageResource(R.drawable.wifi_2);
                } else if(level < -65 && level >= -75) {
                    msgImg.setImageResource(R.drawable.wifi_3);
                } else if(level < -75 && level >= -85) {
                    msgImg.setImageResource(R.drawable.wifi_4);
                } else {
                    msgImg.setImageResource(R.drawable.wifi_5);
                }
            }
            return row;
        }
    }

    /**
     * Opens the Wi-Fi setup dialog for the tapped row. The row index is used directly as a
     * wifiList index, relying on setWifiList having sorted wifiList in place and listed it in that
     * order.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> av, View v, int index, long id) {
            nSelectedItem = index;
            selectWifi = wifiList.get(nSelectedItem);

            String wifiInfo = String.format("SSID : %s\nBSSID : %s\nCH : %s\nRSSI : %s\nSECURITY : %s\nPAIRWISE : %s\nGROUP : %s\nWPS : %s\nMODE : %s", selectWifi.get("ssid"), selectWifi.get("bssid"), selectWifi.get("ch"), selectWifi.get("rssi"), selectWifi.get("security"), selectWifi.get("pairwise"), selectWifi.get("group"), selectWifi.get("wps"), selectWifi.get("mode"));
            // matches with a plain word is an exact, case-sensitive match, so only OPEN or open
            // counts as open; that case passes null instead of the password prompt text as the
            // last dialog argument.
            if(selectWifi.get("security").matches("OPEN") || selectWifi.get("security").matches("open")) {
                customdialog = new CustomDialog(LoginApSetup.this, R.layout.customdialog_inputpassword, getString(R.string.wifi_setup), wifiInfo, leftClickListener, rightClickListener, getString(R.string.next), getString(R.string.cancel), null);
            } else {
                customdialog = new CustomDialog(LoginApSetup.this, R.layout.customdialog_inputpassword, getString(R.string.wifi_setup), wifiInfo, leftClickListener, rightClickListener, getString(R.string.next), getString(R.string.cancel), getString(R.string.wifi_password));
            }
            customdialog.show();
        }
    };

    /**
     * Next button: sends the join command kdone006 with the selected entry. step is set to 6 first
     * so requestINC shows the join message and appReceiver stops closing the screen on Wi-Fi
     * changes.
     */
    private View.OnClickListener leftClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            String password = customdialog.getInputText();

            step = 6;
            if(selectWifi != null) {
                if(selectWifi.get("security").matches("OPEN") || selectWifi.get("security").matches("open")) {
                    customdialog.dismiss();
                    // Open networks send an empty password string, which still fills the password
                    // slot of the join payload.
                    requestINC("kdone006", "join", "set", selectWifi, "");
                } else {
                    // A secured network needs a non-empty password; otherwise a toast is shown and
                    // the dialog stays open for another try.
                    if(password != null && !password.equals("")) {
                        customdialog.dismiss();
                        requestINC("kdone006", "join", "set", selectWifi, password);
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.please_input_password, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    /**
     * Cancel only drops the selection; the list stays on screen for another choice.
     */
    private View.OnClickListener rightClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            customdialog.dismiss();
            selectWifi = null;
        }
    };

    /**
     * Registers the receiver before anything else so outcome and network broadcasts are caught
     * from the start, binds the list to empty lists, then begins at step 0 with the validproduct
     * check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_ap_setup);
        registerReceiver();
        util = new NwUtil(this);
        hashMap = loadLoginData();

        Intent intent = getIntent();
        // status chooses the regist path in dialogRunner; SSID is the network appReceiver expects
        // the phone to stay on.
        status = intent.getStringExtra("status");
        selSSid = intent.getStringExtra("SSID");

        btnClose = (Button) findViewById(R.id.close_Btn);
        btnClose.setOnClickListener(this);
        btnRefresh = (Button) findViewById(R.id.btnRefresh);
        btnRefresh.setOnClickListener(this);
        btnWebPage = (Button) findViewById(R.id.btnalarm2);
        btnWebPage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long press opens the module's page in a browser; returning false leaves the
                // event unconsumed.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MainApplication.MODULE_URL));
                startActivity(intent);
                return false;
            }
        });

        arrayListSSID = new ArrayList<String>();
        arrayListLevel = new ArrayList<Integer>();

        adapterList = new CustomAdapter(this, R.layout.wifilist_row, arrayListSSID, arrayListLevel);
        listWifi = (ListView) findViewById(R.id.list_wifi);
        listWifi.setAdapter(adapterList);
        listWifi.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listWifi.setOnItemClickListener(mItemClickListener);
        // Returning false lets the list handle touches as usual.
        listWifi.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });

        // Step 0 makes requestINC show the connect message and makes dialogRunner treat the first
        // reply as the product check.
        step = 0;
        count = 0;

        // Waits one second on the main thread before the first request, so the UI does not respond
        // during that time.
        try {
            Thread.sleep(1000);
        } catch(Exception e) {

        }
        requestINC("kdone001", "validproduct", "get", null, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_Btn:
                finish();
                break;
            // Refresh restarts at step 4 with count 0, which runs three scan set and scan get
            // rounds before step 5 rebuilds the list.
            case R.id.btnRefresh:
                step = 4;
                count = 0;
                requestINC("kdone004", "scan", "set", null, null);
                break;
        }
    }

    /**
     * Unregisters appReceiver, removes any pending dialogRunner run and dismisses the progress
     * dialog. dialogHandler may already be null after a finished sequence, hence the check.
     */
    @Override
    protected void onDestroy(){
        super.onDestroy();
        unregisterReceiver(appReceiver);
        if (dialogHandler != null) {
            dialogHandler.removeCallbacks(dialogRunner);
        }

        if (pDialog!=null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    /**
     * Subscribes to the app's own outcome actions plus the platform Wi-Fi state and connectivity
     * broadcasts, all handled by appReceiver; onDestroy unregisters it.
     */
    public void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.n_SmartTok.appfinish");
        intentFilter.addAction("com.n_SmartTok.appmainreturn");
        intentFilter.addAction("com.n_SmartTok.appgatewayreturn");
        intentFilter.addAction("com.n_SmartTok.appdialogclose");
        intentFilter.addAction("com.n_SmartTok.wifisuccess");
        intentFilter.addAction("com.n_SmartTok.wificonnect");
        intentFilter.addAction("com.n_SmartTok.wififail");
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // A copy of the built filter is registered; it carries the same actions.
        registerReceiver(appReceiver, new IntentFilter(intentFilter));
    }

    /**
     * Every custom action finishes this screen. That includes wifisuccess, wificonnect and
     * wififail, which this activity sends itself, so each outcome ends here too. The two network
     * actions finish it when the phone is off the expected network.
     */
    public final BroadcastReceiver appReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if(action.equals("com.n_SmartTok.appfinish")){
                finish();
            } else if(action.equals("com.n_SmartTok.appmainreturn")){
                finish();
            } else if(action.equals("com.n_SmartTok.appgatewayreturn")) {
                finish();
            } else if(action.equals("com.n_SmartTok.wifisuccess")) {
                finish();
            } else if(action.equals("com.n_SmartTok.wificonnect")) {
                finish();
            } else if(action.equals("com.n_SmartTok.wififail")) {
                finish();
            } else if(action.equals("android.net.wifi.WIFI_STATE_CHANGED")) {
                WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

                Log.e("Kdone", wifi.getConnectionInfo().getSSID().toString());

                // getSSID returns the name in double quotes, so the quotes are stripped before
                // comparing with selSSid.
                String ssid = wifi.getConnectionInfo().getSSID().replaceAll("\"", "");

                // Step 6 is exempt, so network changes during or after the join do not close the
                // screen here. If selSSid is null, equals is false and any state change outside
                // step 6 closes it.
                if(!ssid.equals(selSSid) && step != 6) {
                    if(pDialog != null) {
                        pDialog.dismiss();
                        pDialog = null;
                    }

                    // Removes any pending dialogRunner run and drops the handler before finishing.
                    if(dialogHandler != null) {
                        dialogHandler.removeCallbacks(dialogRunner);
                        dialogHandler = null;
                    }

                    Toast.makeText(LoginApSetup.this, R.string.rc_not_connect, Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // Only reacts while the Wi-Fi adapter is on; with it off, this branch does
                // nothing.
                if (wifi.isWifiEnabled()) { // Wi-Fi adapter is ON
                    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (cm != null) {
                        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                        if(networkInfo != null && networkInfo.isAvailable()) {
                            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                                // An active Wi-Fi network that is not CONNECTED, on an SSID other
                                // than selSSid, closes the screen outside step 6; a null selSSid
                                // skips this check.
                                if (networkInfo.getState() != NetworkInfo.State.CONNECTED) { // Not connected to an access point
                                    String ssid = wifi.getConnectionInfo().getSSID().replaceAll("\"", "");
                                    Log.e("Kdone", ssid);

                                    if(selSSid != null && !ssid.equals(selSSid) && step != 6) {
                                        if(pDialog != null) {
                                            pDialog.dismiss();
                                            pDialog = null;
                                        }

                                        if(dialogHandler != null) {
                                            dialogHandler.removeCallbacks(dialogRunner);
                                            dialogHandler = null;
                                        }

                                        Toast.makeText(LoginApSetup.this, R.string.rc_not_connect, Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                }
                            }
                        } else {
                            // No active or available network also closes the screen, again except
                            // during the join step.
                            if(step != 6) {
                                Toast.makeText(LoginApSetup.this, R.string.rc_not_connect, Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }
                    }
                }
            }
        }
    };

    // Polls the request thread and advances the setup steps
    private Runnable dialogRunner = new Runnable() {
        // Runs on the main thread: while isWifi is set it reposts itself every 600 ms, and once it
        // is cleared, isWifiComplete chooses between the step handler and the error report. The
        // flags are read in that order to match the thread, which sets isWifiComplete before
        // clearing isWifi.
        @Override
        public void run() {
            if (!isWifi) {
                if(isWifiComplete) {
                    isWifi = false;

                    if(step == 0) {
                        // The step 0 reply is the validproduct check. On ok, regist goes on to the
                        // productid read, and any other status jumps to step 3, which reuses this
                        // same ok reply to start the scan.
                        if(result.get(2).equals("ok")) {
                            step++;
                            if (status.equals("regist")) {
                                requestINC("kdone003", "productid", "get", null, null);
                            } else {
                                step = 3;
                                // Reposting without a new request leaves isWifiComplete true and
                                // result unchanged, so the next run handles step 3 with this same
                                // reply.
                                dialogHandler.post(dialogRunner);
                            }
                        } else {
                            // A reply other than ok ends the sequence: the dialog and polling stop
                            // and wififail is broadcast, which appReceiver turns into finish.
                            if(pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                                pDialog = null;
                            }

                            dialogHandler.removeCallbacks(dialogRunner);
                            dialogHandler = null;
                            Toast.makeText(LoginApSetup.this, R.string.sorry_please_again, Toast.LENGTH_SHORT).show();

                            Intent intent = new Intent("com.n_SmartTok.wififail");
                            sendBroadcast(intent);
                        }
                    } else if(step == 1) {
                        if(result.get(2).equals("ok")) {
                            step++;
                            if(status.equals("regist")) {
                                // The current device id is kept so step 3 can check that the set
                                // command changed it.
                                oldDeviceId = result.get(3);
                                requestINC("kdone002", "productid", "set", null, null);
                            } else {
                                step = 3;
                                dialogHandler.post(dialogRunner);
                            }
                        } else {
                            if(pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                                pDialog = null;
                            }

                            dialogHandler.removeCallbacks(dialogRunner);
                            dialogHandler = null;
                            Toast.makeText(LoginApSetup.this, R.string.sorry_please_again, Toast.LENGTH_SHORT).show();

                            Intent intent = new Intent("com.n_SmartTok.wififail");
                            sendBroadcast(intent);
                        }
                    } else if(step == 2) {
                        if(result.get(2).equals("ok")) {
                            // After an ok set reply, waits 2000 ms once before rereading the id
                            // with a productid get.
                            if(!isDelay) {
                                isDelay = true;
                                dialogHandler.postDelayed(dialogRunner, 2000);
                            } else {
                                isDelay = false;
                                step++;
                                requestINC("kdone003", "productid", "get", null, null);
                            }
                        } else {
                            if(pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                                pDialog = null;
                            }

                            dialogHandler.removeCallbacks(dialogRunner);
                            dialogHandler = null;
                            Toast.makeText(LoginApSetup.this, R.string.sorry_please_again, Toast.LENGTH_SHORT).show();

                            Intent intent = new Intent("com.n_SmartTok.wififail");
                            sendBroadcast(intent);
                        }
                    } else if(step == 3) {
                        if(result.get(2).equals("ok")) {
                            step++;
                            // An incte005 reply, the one parsed as a scan list, skips the id check
                            // and only starts another scan set; other replies carry a device id at
                            // result index 3.
                            if(!result.get(0).equals("incte005")) {
                                if(status.equals("regist")) {
                                    sDeviceID = result.get(3);

                                    // For regist, a device id equal to the one read before the set
                                    // counts as a failure and broadcasts wififail.
                                    if (oldDeviceId != null) {
                                        if (oldDeviceId.equals(sDeviceID)) {
                                            dialogHandler.removeCallbacks(dialogRunner);
                                            dialogHandler = null;
                                            Toast.makeText(LoginApSetup.this, R.string.deviceid_not_correct_try_again, Toast.LENGTH_SHORT).show();

                                            Intent intent = new Intent("com.n_SmartTok.wififail");
                                            sendBroadcast(intent);
                                        } else {
                                            requestINC("kdone004", "scan", "set", null, null);
                                        }
                                    }
                                } else {
                                    requestINC("kdone004", "scan", "set", null, null);
                                }
                            } else {
                                requestINC("kdone004", "scan", "set", null, null);
                            }
                        } else {
                            // This failure path broadcasts wififail without dismissing pDialog
                            // here; onDestroy dismisses it when appReceiver finishes the activity.
                            dialogHandler.removeCallbacks(dialogRunner);
                            dialogHandler = null;
                            Toast.makeText(LoginApSetup.this, R.string.sorry_please_again, Toast.LENGTH_SHORT).show();

                            Intent intent = new Intent("com.n_SmartTok.wififail");
                            sendBroadcast(intent);
                        }
                    } else if(step == 4) {
                        // The scan set was acknowledged: count goes up once per set reply, then
                        // the scan get runs after a 1500 ms wait. Traced from count 0, the gets at
                        // count 1 and 2 return to step 3, which starts another set, and the get at
                        // count 3 lands in step 5.
                        if(result.get(2).equals("ok")) {
                            if(!isDelay) {
                                isDelay = true;
                                count++;
                                dialogHandler.postDelayed(dialogRunner, 1500);
                            } else {
                                isDelay = false;

                                if(count < 3) {
                                    step = 3;
                                } else {
                                    step = 5;
                                }
                                requestINC("kdone005", "scan", "get", null, null);
                            }
                        } else {
                            dialogHandler.removeCallbacks(dialogRunner);
                            dialogHandler = null;
                            Toast.makeText(LoginApSetup.this, R.string.sorry_please_again, Toast.LENGTH_SHORT).show();

                            Intent intent = new Intent("com.n_SmartTok.wififail");
                            sendBroadcast(intent);
                        }
                    } else if(step == 5) {
                        // The final scan reply ends polling; on ok the merged wifiList from all
                        // rounds is shown.
                        dialogHandler.removeCallbacks(dialogRunner);
                        dialogHandler = null;

                        if(result.get(2).equals("ok")) {
                            setWifiList();
                        } else {
                            Toast.makeText(LoginApSetup.this, R.string.sorry_please_again, Toast.LENGTH_SHORT).show();

                            Intent intent = new Intent("com.n_SmartTok.wififail");
                            sendBroadcast(intent);
                        }

                        if(pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                            pDialog = null;
                        }
                    } else if(step == 6) {
                        // Join reply: polling ends and the outcome is broadcast. wifisuccess
                        // carries sDeviceID for regist and wificonnect is sent otherwise;
                        // appReceiver finishes the screen on either.
                        dialogHandler.removeCallbacks(dialogRunner);
                        dialogHandler = null;

                        if(pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                            pDialog = null;
                        }

                        if(!result.get(2).equals("ok")) {
                            Toast.makeText(LoginApSetup.this, R.string.sorry_please_again, Toast.LENGTH_SHORT).show();
                            sendBroadcast(new Intent("com.n_SmartTok.wififail"));
                        } else if (status.equals("regist")) {
                            Intent intent = new Intent("com.n_SmartTok.wifisuccess");
                            intent.putExtra("DEVICEID", sDeviceID);
                            sendBroadcast(intent);
                        } else {
                            Intent intent = new Intent("com.n_SmartTok.wificonnect");
                            sendBroadcast(intent);
                        }
                    }
                } else {
                    // Error branch: the request thread stopped without a parsed reply, and
                    // errorType says why.
                    if(pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                        pDialog = null;
                    }

                    // errorType 0 shows the check-AP-mode message and finishes directly; 1, 2 and
                    // 999 show the same message and broadcast wififail; any other value shows the
                    // generic retry message and broadcasts wififail.
                    switch(errorType) {
                        case 0: {
                            Toast.makeText(LoginApSetup.this, R.string.rc_not_connect_check_rc_APmode_wifi, Toast.LENGTH_SHORT).show();

                            if(dialogHandler != null) {
                                dialogHandler.removeCallbacks(dialogRunner);
                                dialogHandler = null;
                            }
                            finish();
                            break;
                        }
                        case 1: {
                            Toast.makeText(LoginApSetup.this, R.string.rc_not_connect_check_rc_APmode_wifi, Toast.LENGTH_SHORT).show();

                            Intent intent = new Intent("com.n_SmartTok.wififail");
                            sendBroadcast(intent);
                            break;
                        }
                        case 2: {
                            Toast.makeText(LoginApSetup.this, R.string.rc_not_connect_check_rc_APmode_wifi, Toast.LENGTH_SHORT).show();

                            Intent intent = new Intent("com.n_SmartTok.wififail");
                            sendBroadcast(intent);
                            break;
                        }
                        case 999: {
                            Toast.makeText(LoginApSetup.this, R.string.rc_not_connect_check_rc_APmode_wifi, Toast.LENGTH_SHORT).show();

                            Intent intent = new Intent("com.n_SmartTok.wififail");
                            sendBroadcast(intent);
                            break;
                        }
                        default: {
                            Toast.makeText(LoginApSetup.this, R.string.sorry_please_again, Toast.LENGTH_SHORT).show();

                            Intent intent = new Intent("com.n_SmartTok.wififail");
                            sendBroadcast(intent);
                            break;
                        }
                    }

                    if(dialogHandler != null) {
                        dialogHandler.removeCallbacks(dialogRunner);
                        dialogHandler = null;
                    }
                }
            } else {
                // The request is still running, so check again in 600 ms.
                dialogHandler.postDelayed(dialogRunner, 600);
            }
        }
    };

    /**
     * Rebuilds the list view from wifiList. It first binds an empty adapter, then, if there are
     * entries, sorts wifiList strongest first and binds a new adapter over fresh lists of names
     * and levels; entries missing ssid or rssi are left out of the display lists.
     */
    private void setWifiList() {
        arrayListSSID = null;
        arrayListLevel = null;
        arrayListSSID = new ArrayList<String>();
        arrayListLevel = new ArrayList<Integer>();

        adapterList = new CustomAdapter(this, R.layout.wifilist_row, arrayListSSID, arrayListLevel);
        listWifi = (ListView) findViewById(R.id.list_wifi);
        listWifi.setAdapter(adapterList);
        listWifi.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listWifi.setOnItemClickListener(mItemClickListener);

        // With no scan results, the empty adapter bound above stays, which clears the old rows.
        if(wifiList.size() != 0) {
            arrayListSSID = null;
            arrayListSSID = new ArrayList<String>();
            arrayListLevel =null;
            arrayListLevel = new ArrayList<Integer>();

            int cnt = wifiList.size();

            // Sorting wifiList itself, not a copy, is what lets onItemClick use the row index on
            // wifiList.
            Collections.sort(wifiList, customCom);

            for(int i = 0; i < cnt; i++) {
                HashMap<String, String> data = wifiList.get(i);

                String ssid = data.get("ssid");
                String level = data.get("rssi");

                if(ssid == null || level == null) {
                    continue;
                }

                arrayListSSID.add(ssid);
                // rssi arrives as text and is parsed to an int for the icon bands in getView.
                arrayListLevel.add(Integer.parseInt(level));
            }

            adapterList = new CustomAdapter(this, R.layout.wifilist_row, arrayListSSID, arrayListLevel);
            listWifi = (ListView) findViewById(R.id.list_wifi);
            listWifi.setAdapter(adapterList);
            adapterList.notifyDataSetChanged();
        }
    }

    //ArrayList 정렬
    private static final Comparator<HashMap<String, String>> customCom = new Comparator<HashMap<String, String>>() {
        // Compares by rssi in descending order: comparing -40 with -70 returns -70 - (-40) = -30,
        // so the -40 entry sorts first.
        public int compare(HashMap<String, String> object1, HashMap<String, String> object2) {
            return Integer.parseInt(object2.get("rssi")) - Integer.parseInt(object1.get("rssi"));	// strongest signal first
        }
    };

    /**
     * Starts one command: sets the flags, shows the progress dialog with a message chosen by step,
     * posts dialogRunner, then sends the request on a new thread. The flags are set before the
     * post, so the first poll sees isWifi true rather than acting on the previous reply.
     */
    public void requestINC(final String cmd_id, final String cmd_type, final String value, final Map<String,String> data, final String password) {
        isWifi = true;
        isWifiComplete = false;

        if(pDialog == null) {
            pDialog = new ProgressDialog(this);
        }

        // Step 0 shows the connect message, 1 and 2 the device id message, 3 to 5 the scanning
        // message, and 6 the Wi-Fi set message; any other step keeps the previous message.
        if(step == 0) {
            pDialog.setMessage(getString(R.string.request_rc_connect));
        } else if(step == 1 || step == 2) {
            pDialog.setMessage(getString(R.string.request_new_deviceid));
        } else if(step == 3 || step == 4 || step == 5) {
            pDialog.setMessage(getString(R.string.request_scan_wifi));
        } else if(step == 6) {
           pDialog.setMessage(getString(R.string.request_wifi_set));
        }

        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);
        pDialog.show();

        // The handler is dropped at the end of every sequence, so a new one is made here for the
        // next request.
        if(dialogHandler == null) {
            dialogHandler = new Handler();
        }

        dialogHandler.post(dialogRunner);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject root = new JSONObject();
                    try {
                        // Every command except the join sends data as an empty string. Step 6
                        // sends a JSON array of single-key objects in the fixed order ssid,
                        // password, bssid, ch, security, pairwise, group, each at its own index.
                        if (step != 6) {
                            root.put("command_id", cmd_id);
                            root.put("command_type", cmd_type);
                            root.put("request_value", value);
                            root.put("data", "");
                        } else {
                            root.put("command_id", cmd_id);
                            root.put("command_type", cmd_type);
                            root.put("request_value", value);

                            JSONArray joyWifiArray = new JSONArray();

                            // Missing fields are sent as empty strings so that every index from 0
                            // to 6 is present.
                            if(data.get("ssid") != null) {
                                JSONObject tmp = new JSONObject();
                                joyWifiArray.put(0, tmp.put("ssid", data.get("ssid")));
                            } else {
                                JSONObject tmp = new JSONObject();
                                joyWifiArray.put(0, tmp.put("ssid", ""));
                            }

                            JSONObject tmp0 = new JSONObject();
                            // The password goes at index 1 as given; for an open network it is the
                            // empty string from leftClickListener.
                            joyWifiArray.put(1, tmp0.put("password", password));

                            if(data.get("bssid") != null) {
                                JSONObject tmp1 = new JSONObject();
                                joyWifiArray.put(2, tmp1.put("bssid", data.get("bssid")));
                            } else {
                                JSONObject tmp1 = new JSONObject();
                                joyWifiArray.put(2, tmp1.put("bssid", ""));
                            }

                            if(data.get("ch") != null) {
                                JSONObject tmp2 = new JSONObject();
                                joyWifiArray.put(3, tmp2.put("ch", data.get("ch")));
                            } else {
                                JSONObject tmp2 = new JSONObject();
                                joyWifiArray.put(3, tmp2.put("ch", ""));
                            }

                            if(data.get("security") != null) {
                                JSONObject tmp3 = new JSONObject();
                                joyWifiArray.put(4, tmp3.put("security", data.get("security")));
                            } else {
                                JSONObject tmp3 = new JSONObject();
                                joyWifiArray.put(4, tmp3.put("security", ""));
                            }

                            if(data.get("pairwise") != null) {
                                JSONObject tmp4 = new JSONObject();
                                joyWifiArray.put(5, tmp4.put("pairwise", data.get("pairwise")));
                            } else {
                                JSONObject tmp4 = new JSONObject();
                                joyWifiArray.put(5, tmp4.put("pairwise", ""));
                            }

                            if(data.get("group") != null) {
                                JSONObject tmp5 = new JSONObject();
                                joyWifiArray.put(6, tmp5.put("group", data.get("group")));
                            } else {
                                JSONObject tmp5 = new JSONObject();
                                joyWifiArray.put(6, tmp5.put("group", ""));
                            }

                            root.put("data", joyWifiArray);
                        }

                    } catch (Exception e) {
                        errorType = 0;
                        isWifi = false;
                        isWifiComplete = false;
                    }

                    //리퀘스트 연결 및 응답 결과함수
                    String message = root.toString();
                    // excutePost returns code and body joined by a pipe, or null; a null makes the
                    // split throw, which the outer catch records as errorType 0.
                    String response = excutePost(MainApplication.MODULE_URL + "process_data.json", message);

                    String[] combined = response.split("\\|");

                    // Any 2xx code is treated as HTTP_OK; anything else ends the request with
                    // errorType 1 and no parsed reply.
                    Integer code = Integer.parseInt(combined[0]);
                    String resMsg = combined[1];
                    if(code >= 200 && code < 300) {
                        code = HttpURLConnection.HTTP_OK;
                    }

                    if (code != HttpURLConnection.HTTP_OK) {
                        errorType = 1;
                        isWifi = false;
                        isWifiComplete = false;
                        return;
                    }

                    try {
                        Log.e("kdone", resMsg);
                        // A new list for each reply. It is written before the volatile flag writes
                        // below, so the main thread, which reads the flags first, sees the filled
                        // list.
                        result = null;
                        result = new ArrayList<String>();

                        JSONObject jsonObject = new JSONObject(resMsg);
                        result.add(jsonObject.getString("command_id"));
                        result.add(jsonObject.getString("command_type"));
                        result.add(jsonObject.getString("response_value"));

                        // Every reply except incte005 keeps data as raw text at index 3; incte005
                        // carries data as a JSON string holding a scan list array.
                        if(!result.get(0).equals("incte005")) {
                            result.add(jsonObject.getString("data"));
                        } else {
                            jsonObject = new JSONObject(jsonObject.getString("data"));
                            JSONArray jsonArray = null;

                            // A missing or unreadable scan list leaves jsonArray null: the reply
                            // still counts as a success but adds no networks.
                            try {
                                jsonArray = new JSONArray(jsonObject.getString("scan list"));
                            } catch(Exception e) {

                            }

                            // wifiList is created when it does not exist or when count is 0;
                            // otherwise networks from earlier scan rounds are kept and merged with
                            // this reply.
                            if(count == 0 || wifiList == null) {
                                wifiList = null;
                                wifiList = new ArrayList<HashMap<String, String>>();
                            }

                            if (jsonArray != null) {
                                int len = jsonArray.length();

                                for (int i = 0; i < len; i++) {
                                    jsonObject = null;
                                    jsonObject = jsonArray.getJSONObject(i);

                                    HashMap<String,String> wifi = new HashMap<String,String>();

                                    // getString throws for a missing key, so an entry that lacks
                                    // any of these fields makes the whole reply fail with
                                    // errorType 2.
                                    String stemp = jsonObject.getString("no");
                                    if(stemp != null) {
                                        wifi.put("no", stemp);
                                    }

                                    stemp = jsonObject.getString("ssid");
                                    if(stemp != null) {
                                        wifi.put("ssid", stemp);
                                    }

                                    stemp = jsonObject.getString("bssid");
                                    if(stemp != null) {
                                        wifi.put("bssid", stemp);
                                    }

                                    stemp = jsonObject.getString("ch");
                                    if(stemp != null) {
                                        wifi.put("ch", stemp);
                                    }

                                    stemp = jsonObject.getString("rssi");
                                    if(stemp != null) {
                                        wifi.put("rssi", stemp);
                                    }

                                    stemp = jsonObject.getString("security");
                                    if(stemp != null) {
                                        wifi.put("security", stemp);
                                    }

                                    stemp = jsonObject.getString("pairwise");
                                    if(stemp != null) {
                                        wifi.put("pairwise", stemp);
                                    }

                                    stemp = jsonObject.getString("group");
                                    if(stemp != null) {
                                        wifi.put("group", stemp);
                                    }

                                    stemp = jsonObject.getString("wps");
                                    if(stemp != null) {
                                        wifi.put("wps", stemp);
                                    }

                                    stemp = jsonObject.getString("mode");
                                    if(stemp != null) {
                                        wifi.put("mode", stemp);
                                    }

                                    // Merges by ssid and bssid. A match with a lower stored rssi
                                    // is replaced (stored -70, new -60 keeps the new entry), a
                                    // match with equal or higher rssi keeps the stored one, and
                                    // only unmatched entries are appended.
                                    int wifiSize = wifiList.size();
                                    int chk = 1;
                                    if(wifiSize != 0) {
                                        for(int j = 0; j < wifiSize; j++) {
                                            HashMap<String, String> tmp = wifiList.get(j);
                                            String ssid = tmp.get("ssid");
                                            String bssid = tmp.get("bssid");

                                            if(ssid != null && bssid != null) {
                                                if(ssid.equals(wifi.get("ssid")) && bssid.equals(wifi.get("bssid"))) {
                                                    int rssi1 = Integer.parseInt(tmp.get("rssi"));
                                                    int rssi2 = Integer.parseInt(wifi.get("rssi"));

                                                    if(rssi1 < rssi2) {
                                                        wifiList.set(j, wifi);
                                                        chk = 0;
                                                    } else {
                                                        chk = 0;
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    if(chk == 1) {
                                        wifiList.add(wifi);
                                    }
                                }
                            }
                        }

                        // isWifiComplete is set before isWifi is cleared; dialogRunner checks
                        // isWifi first, so the reverse order could let it see both flags false and
                        // report an error.
                        errorType = 200;
                        isWifiComplete = true;
                        isWifi = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        errorType = 2;
                        isWifi = false;
                        isWifiComplete = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    errorType = 0;
                    isWifi = false;
                    isWifiComplete = false;
                }
            }
        });
        thread.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode) {
            case KeyEvent.KEYCODE_HOME:
                try {
                    new Thread(new Runnable() {
                        public void run() {
                            // hashMap always has an id entry because loadLoginData defaults it to
                            // the text "null".
                            excutePost(MainApplication.SERVER_URL + "mobile_logout.asp", "UserID=" + hashMap.get("id").toString());
                        }
                    }).start();
                    Log.e("Logout", "logout!!");
                } catch(Exception e) {
                    e.printStackTrace();
                }

                sendBroadcast(new Intent("com.n_SmartTok.appfinish"));
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Copies the stored login values into a map. Absent keys default to "F" for the flags and to
     * the text "null" for the credentials, never to a Java null.
     */
    public HashMap loadLoginData() {
        HashMap<Object, Object> data = new HashMap<Object, Object>();
        SharedPreferences loginPreferences = LoginApSetup.this.getSharedPreferences("LoginData", Context.MODE_PRIVATE);
        data.put("autoLogin", loginPreferences.getString("autoLogin", "F"));
        data.put("loginState", loginPreferences.getString("loginState", "F"));
        data.put("id", loginPreferences.getString("id", "null"));
        data.put("pw", loginPreferences.getString("pw", "null"));
        data.put("encodingUserid", loginPreferences.getString("encodingUserid", "null"));

        return data;
    }

    /**
     * Sends body as a POST and returns the status code and the reply joined by a pipe, with the
     * reply's lines following the pipe; returns null on any exception, and always disconnects.
     */
    public static String excutePost(String targetURL, String body) {
        HttpURLConnection con = null;

        try {
            URL url = new URL(targetURL);
            con = (HttpURLConnection)FirebasePerfUrlConnection.instrument(url.openConnection());

            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");
            // Content-Length counts bytes in the platform default charset, the same encoding
            // getBytes uses for the write below.
            con.setRequestProperty("Content-Length", "" + Integer.toString(body.getBytes().length));
            con.setRequestProperty("Content-Language", "UTF-8");

            con.setUseCaches(false);
            con.setDoInput(true);
            con.setDoOutput(true);

            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
            wr.write(body.getBytes());
            wr.flush();
            wr.close();

            // HttpURLConnection throws from getInputStream for error statuses, so those end in the
            // catch and return null rather than a code.
            InputStream is = con.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuffer response = new StringBuffer();

            Integer responseCode = con.getResponseCode();

            // Each line gets a trailing carriage return; org.json skips it as whitespace when the
            // reply is parsed.
            while((line = rd.readLine()) != null) {
                response.append(line);
                response.append('\r');
            }

            rd.close();
            return responseCode.toString() + "|" + response;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on both the return and the exception path, after the return value has been
            // built.
            if (con != null) {
                con.disconnect();
            }
        }
    }
}
