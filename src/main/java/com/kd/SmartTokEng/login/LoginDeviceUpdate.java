/*
 * Lets a user send their id, password and a device id to the server's device-update endpoint and
 * shows the outcome. postUpdateData checks the three fields, shows a progress dialog, and starts a
 * worker thread that posts the form through excutePost and turns the first '|'-separated field of
 * the reply into flags. Those flags (isUpdating, isUpdateComplete, errorType) are volatile and
 * shared with dialogRunner, which runs on the main thread every second until isUpdating clears,
 * then dismisses the dialog and shows one toast for the result. A broadcast receiver registered in
 * onCreate and removed in onDestroy closes the screen on app-wide finish actions.
 */
package com.kd.SmartTokEng.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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

public class LoginDeviceUpdate extends Activity implements View.OnClickListener {
    /**
     * Login values read by loadLoginData in onCreate; the HOME key handler reads its "id" entry
     * for the logout post. Being static, it holds the values from the most recently created
     * instance.
     */
    public static HashMap hashMap;

    private String userid;
    private String userpw;
    private String userdeviceid;

    private ImageButton btn_deviceUpdate;

    EditText txtUserid;
    EditText txtUserPasword;
    EditText txtDeviceID;

    ImageButton finish;
    Button close;

    private Button btn_Help;
    private Button btn_helpclose;
    private LinearLayout layout_helpwindow;

    /**
     * Progress dialog for the running update; created in postUpdateData and set to null by
     * dialogRunner after it is dismissed.
     */
    private ProgressDialog dialog;
    /**
     * Runs dialogRunner on the main thread. dialogRunner sets this to null when it stops polling,
     * so postUpdateData recreates it before posting again.
     */
    private Handler dialogHandler = new Handler();
    /**
     * True while the worker thread waits for the server; dialogRunner keeps re-posting itself as
     * long as it stays true. Volatile because the worker writes it and the main thread reads it.
     */
    private volatile boolean isUpdating = false;

    private NwUtil util;

    /**
     * Set by the worker only when the server answers code 3; dialogRunner then shows the
     * completion toast and clears the fields.
     */
    private volatile boolean isUpdateComplete = false;
    /**
     * Result code the worker picks for every reply other than success; -1 until the first reply.
     * dialogRunner's switch chooses the message from it, and a value with no case shows no toast.
     */
    private volatile int errorType = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_deviceupdate);

        // Registered first so appReceiver can close this screen on app-wide actions; onDestroy
        // unregisters it.
        registerReceiver();

        util = new NwUtil(this);

        // Read once per creation; the HOME handler takes the id from this map for its logout post.
        hashMap = loadLoginData();

        layout_helpwindow = (LinearLayout)findViewById(R.id.Layout_help_window);
        // The help panel starts hidden; the help and help-close buttons switch its visibility.
        layout_helpwindow.setVisibility(View.INVISIBLE);
        layout_helpwindow.invalidate();

        finish = (ImageButton)findViewById(R.id.btn_finish);
        finish.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                postUpdateData();
            }
        });

        txtUserid = (EditText)findViewById(R.id.updateID);
        txtUserPasword = (EditText)findViewById(R.id.updatePass);
        txtDeviceID = (EditText)findViewById(R.id.updateDID);

        // Enter in the device id field submits the form like the button does. Only ACTION_DOWN is
        // handled, so one key press submits once rather than on both down and up.
        txtDeviceID.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    postUpdateData();
                    return true;
                }
                return false;
            }
        });

        btn_Help = (Button)findViewById(R.id.Btn_HelpBox_heat);
        btn_Help.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                layout_helpwindow = (LinearLayout)findViewById(R.id.Layout_help_window);
                layout_helpwindow.setVisibility(View.VISIBLE);
                layout_helpwindow.invalidate();
            }
        });

        btn_helpclose = (Button)findViewById(R.id.Btn_help_close);
        btn_helpclose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                layout_helpwindow = (LinearLayout)findViewById(R.id.Layout_help_window);
                layout_helpwindow.setVisibility(View.INVISIBLE);
                layout_helpwindow.invalidate();
            }
        });

        // Same view as finish above; this click listener replaces the one set there, so a tap
        // calls postUpdateData once.
        btn_deviceUpdate = (ImageButton)findViewById(R.id.btn_finish);
        // Returning false lets the touch go on to the click listener.
        btn_deviceUpdate.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        btn_deviceUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postUpdateData();
            }
        });

        close = (Button)findViewById(R.id.close_Btn);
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

    /**
     * Runs on the main thread. Reads the three fields, stops with a toast at the first empty one
     * in the order id, password, device id, then starts the update. Whitespace-only input counts
     * as filled.
     */
    public void postUpdateData(){
        userid = ((EditText)findViewById(R.id.updateID)).getText().toString();
        userpw = ((EditText)findViewById(R.id.updatePass)).getText().toString();
        userdeviceid = ((EditText)findViewById(R.id.updateDID)).getText().toString();

        if (userid.toString().equalsIgnoreCase("")) {
            Toast.makeText(LoginDeviceUpdate.this, R.string.input_id, Toast.LENGTH_SHORT).show();
            return;
        } else if (userpw.toString().equalsIgnoreCase("")) {
            Toast.makeText(LoginDeviceUpdate.this, R.string.input_pw, Toast.LENGTH_SHORT).show();
            return;
        } else if (userdeviceid.toString().equalsIgnoreCase("")) {
            Toast.makeText(LoginDeviceUpdate.this, R.string.input_deviceid, Toast.LENGTH_SHORT).show();
            return;
        }

        // Set before the dialog and polling start so the first dialogRunner pass sees an update in
        // progress and keeps waiting instead of reporting a result.
        isUpdating = true;
        isUpdateComplete = false;

        // 다이얼로그 생성 및 활성화
        dialog = new ProgressDialog(LoginDeviceUpdate.this);
        dialog.setTitle(getResources().getString(R.string.login_updateDevice_title));
        dialog.setMessage(getResources().getString(R.string.login_updateDevice_dialog_text));
        dialog.setIndeterminate(true);
        // The user can cancel the dialog; the worker and the polling continue, and dialogRunner
        // only dismisses it if it is still showing.
        dialog.setCancelable(true);
        dialog.show();

        // 핸들러에 러너블 등록
        if (dialogHandler == null) dialogHandler = new Handler();
        // dialogRunner runs right away and then every second on the main thread until isUpdating
        // becomes false.
        dialogHandler.post(dialogRunner);

        // The network call runs off the main thread and reports back only through the volatile
        // fields.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Hides the soft keyboard the password field may have opened while the request
                    // is sent.
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                    imm.hideSoftInputFromWindow(txtUserPasword.getWindowToken(), 0);

                    //mobile_deviceinfo.asp -> device Update
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("UserID", userid);
                    params.put("Password", userpw);
                    params.put("DeviceID",userdeviceid);

                    // Each value is URL-encoded, so a '&' or '=' in a field stays inside it.
                    String result = excutePost(MainApplication.SERVER_URL + "mobile_deviceinfo_update.asp", "UserID="
                            +URLEncoder.encode(params.get("UserID"), "UTF-8")
                            +"&Password="
                            +URLEncoder.encode(params.get("Password"), "UTF-8")
                            +"&DeviceID="
                            +URLEncoder.encode(params.get("DeviceID"), "UTF-8"));

                    // The first '|'-separated field holds the result code
                    String[] resultSlice = result.split("\\|");

                    // resultSlice[0] is the text before the first '|'. For a reply "2|..."
                    // errorType becomes 2 and dialogRunner shows the already-registered message;
                    // "201|..." shows error201. A reply line with no '|' keeps the '\r' that
                    // excutePost appends and so falls to 999. In each branch the result is written
                    // before isUpdating is cleared, so the main thread sees it once polling stops.
                    if(resultSlice[0].toString().equalsIgnoreCase("0")){
                        errorType = 0;
                        isUpdating = false;
                        isUpdateComplete = false;

                    }else if(resultSlice[0].toString().equalsIgnoreCase("1")){
                        errorType = 1;
                        isUpdating = false;
                        isUpdateComplete = false;

                    }else if(resultSlice[0].toString().equalsIgnoreCase("2")){
                        errorType = 2;
                        isUpdating = false;
                        isUpdateComplete = false;
                    }else if(resultSlice[0].toString().equalsIgnoreCase("3")){
                        // Success is the only branch that leaves errorType unchanged;
                        // isUpdateComplete is set before isUpdating is cleared.
                        isUpdateComplete = true;
                        isUpdating = false;
                    }else if(resultSlice[0].toString().equalsIgnoreCase("4")){
                        errorType = 4;
                        isUpdating = false;
                        isUpdateComplete = false;

                    }else if(resultSlice[0].toString().equalsIgnoreCase("5")){
                        errorType = 5;
                        isUpdating = false;
                        isUpdateComplete = false;
                    }else if(resultSlice[0].toString().equalsIgnoreCase("201")){
                        errorType = 201;
                        isUpdating = false;
                        isUpdateComplete = false;

                    }else if(resultSlice[0].toString().equalsIgnoreCase("202")){
                        errorType = 202;
                        isUpdating = false;
                        isUpdateComplete = false;

                    }else if(resultSlice[0].toString().equalsIgnoreCase("203")){
                        errorType = 203;
                        isUpdating = false;
                        isUpdateComplete = false;
                    }else{
                        // Any code not listed above becomes 999, shown as the try-again message.
                        errorType = 999;
                        isUpdating = false;
                        isUpdateComplete = false;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception lands here, including the null that excutePost returns on a
                    // failed request, which makes split throw; it is shown as the network-status
                    // message for code 0.
                    errorType = 0;

                    isUpdating = false;
                    isUpdateComplete = false;
                }
            }
        }).start();
    }

    /**
     * Polling loop on the main thread: while isUpdating is true it re-posts itself after 1000 ms.
     * Once false it dismisses the dialog, shows one toast for the outcome, and stops by removing
     * its callbacks and nulling dialogHandler.
     */
    private Runnable dialogRunner = new Runnable() {
        public void run() {
            if(!isUpdating) {
                if(dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }

                if(isUpdateComplete) {
                    isUpdating = false;
                    Toast.makeText(LoginDeviceUpdate.this, R.string.complete, Toast.LENGTH_SHORT).show();
                    // Fields are cleared only after success, so a failed attempt keeps the input
                    // for another try.
                    txtUserid.setText(null);
                    txtUserPasword.setText(null);
                    txtDeviceID.setText(null);
                }
                else {
                    // Each errorType the worker can set has a case here; the initial -1 would show
                    // nothing.
                    switch (errorType) {
                        case 201:
                            Toast.makeText(LoginDeviceUpdate.this, getResources().getString(R.string.loginMain_error201), Toast.LENGTH_SHORT).show();
                            break;

                        case 202:
                            Toast.makeText(LoginDeviceUpdate.this, getResources().getString(R.string.loginMain_error202), Toast.LENGTH_SHORT).show();
                            break;

                        case 203:
                            Toast.makeText(LoginDeviceUpdate.this, getResources().getString(R.string.loginMain_error203), Toast.LENGTH_SHORT).show();
                            break;

                        case 999:
                            Toast.makeText(LoginDeviceUpdate.this, R.string.sorry_please_again, Toast.LENGTH_SHORT).show();
                            break;

                        case 0 :
                            Toast.makeText(LoginDeviceUpdate.this, R.string.error_network_status, Toast.LENGTH_SHORT).show();
                            break;

                        case 1 :
                            Toast.makeText(LoginDeviceUpdate.this, R.string.error_deviceid_not_correct, Toast.LENGTH_SHORT).show();
                            break;

                        case 2 :
                            Toast.makeText(LoginDeviceUpdate.this, R.string.error_deviceid_already_regist, Toast.LENGTH_SHORT).show();
                            break;

                        case 4 :
                            Toast.makeText(LoginDeviceUpdate.this, R.string.error_id_and_pw, Toast.LENGTH_SHORT).show();
                            break;

                        case 5 :
                            Toast.makeText(LoginDeviceUpdate.this, R.string.error_rc_wifi_status, Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }

                dialogHandler.removeCallbacks(dialogRunner);
                // Nulled so postUpdateData creates a fresh Handler next time and onDestroy skips
                // removing callbacks.
                dialogHandler = null;

            } else {
                dialogHandler.postDelayed(dialogRunner, 1000);
            }
        }
    };

    /**
     * Joins all lines of the stream with their line breaks removed. An IOException stops reading
     * and the text read so far is returned.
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

    /**
     * Required by View.OnClickListener; every button here has its own listener instead.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Stops pending polling so dialogRunner does not touch views after the screen is gone, and
     * dismisses the dialog so its window is not left attached to a finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(appReceiver);
        if (dialogHandler != null) dialogHandler.removeCallbacks(dialogRunner);
        if (dialog != null) dialog.dismiss();
    }

    public void registerReceiver() {
        IntentFilter appfilter = new IntentFilter();
        // Four actions are listened for, but appReceiver acts on three; appdialogclose reaches it
        // and is ignored.
        appfilter.addAction("com.n_SmartTok.appfinish");
        appfilter.addAction("com.n_SmartTok.appmainreturn");
        appfilter.addAction("com.n_SmartTok.appgatewayreturn");
        appfilter.addAction("com.n_SmartTok.appdialogclose");
        registerReceiver(appReceiver, new IntentFilter(appfilter));
    }

    public final BroadcastReceiver appReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each of the three handled actions closes this screen in the same way.
            final String action = intent.getAction();
            if (action.equals("com.n_SmartTok.appfinish")) {
                finish();
            } else if (action.equals("com.n_SmartTok.appmainreturn")) {
                finish();
            } else if (action.equals("com.n_SmartTok.appgatewayreturn")) {
                finish();
            }
        }
    };

    /**
     * On HOME, posts a logout for the stored id, broadcasts appfinish so every receiver of it
     * closes, then finishes this screen. The post runs on a worker thread, and a failure is
     * only logged so shutdown still proceeds.
     */
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            try {
                new Thread(new Runnable() {
                    public void run() {
                        // The id is sent without URL encoding; with no stored id this posts the
                        // default string "null" from loadLoginData.
                        excutePost(MainApplication.SERVER_URL + "mobile_logout.asp", "UserID="+hashMap.get("id").toString());
                    }
                }).start();
                // Logged as soon as the thread starts, not after the post completes.
                Log.e("Logout", "logout!!");
            } catch (Exception e) {
                e.printStackTrace();
            }

            sendBroadcast(new Intent("com.n_SmartTok.appfinish"));

            finish();
        }

        // The superclass result is returned for every key, HOME included, after the handling
        // above.
        return super.onKeyDown(keyCode, msg);
    }

    /**
     * Builds a new map from the LoginData preferences on each call. Missing keys get "F" for the
     * two flags and the string "null" for the rest, never a Java null.
     */
    public HashMap loadLoginData() {
        HashMap hm = new HashMap();

        SharedPreferences pref = getSharedPreferences("LoginData", Context.MODE_PRIVATE);

        hm.put("autoLogin", pref.getString("autoLogin", "F"));
        hm.put("loginState", pref.getString("loginState", "F"));
        hm.put("id", pref.getString("id", "null"));
        hm.put("pw", pref.getString("pw", "null"));
        hm.put("encodingUserid", pref.getString("encodingUserid", "null"));

        return hm;
    }

    /**
     * Posts urlParameters as a form body to targetURL and returns the reply with each line
     * followed by '\r', or null if any step throws; lines "3|ok" and "x" give "3|ok\rx\r". The
     * connection is wrapped for Firebase Performance monitoring and disconnected in finally. It
     * blocks on the network, so callers run it on a worker thread, since Android rejects network
     * calls on the main thread.
     */
    public static String excutePost(String targetURL, String urlParameters)
    {
        URL url;
        HttpURLConnection connection = null;
        try {
            //Create connection
            url = new URL(targetURL);
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");

            // Content-Length is the byte count in the platform default charset, the same bytes
            // that are written below.
            connection.setRequestProperty("Content-Length", "" + Integer.toString(urlParameters.getBytes().length));
            connection.setRequestProperty("Content-Language", "UTF-8");

            connection.setUseCaches (false);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            //Send request
            DataOutputStream wr = new DataOutputStream (connection.getOutputStream ());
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
