/*
 * Lets the logged-in user see and change a time zone kept on the server. onCreate builds 37 GMT
 * offset labels, each paired with the current time in that zone, and shows them in a spinner. It
 * then calls getTimeZone, whose worker thread posts to mobile_gmt_select.asp through excutePost
 * and sends HANDLER_SELECT_RESLT to resultHandler, which moves the spinner to the stored zone. The
 * finish button runs postChangeUserData, which posts the selected label to mobile_gmt_update.asp
 * and reports with HANDLER_UPDATE_RESLT. Both requests share the status fields, usertimezone and
 * the one progress dialog: the worker thread sets them before sending its message, and the UI
 * thread reads them when the message arrives.
 */
package com.kd.SmartTokEng.tabs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

@SuppressWarnings({"deprecation", "unchecked", "rawtypes"})
public class RemoteSettingGMT extends Activity implements OnClickListener{

    // Login data loaded from SharedPreferences in onCreate; static, and read again in onKeyDown
    // for the logout request's user id.
    public static HashMap hashMap;

    // Zone labels in spinner order; position i here matches position i of strSpinner, and the
    // fetched zone is matched against these exact strings.
    private ArrayList<String> arrayGMT;
    // Position of the last spinner row chosen, set by the item-selected listener; starts at 0, the
    // first row.
    private int selIndex;

    private NwUtil util;

    // Handler for dialogRunner; dialogRunner sets it to null when it stops, so postChangeUserData
    // creates a new one before use.
    private Handler dialogHandler = new Handler();
    // The one progress dialog shared by both requests; whoever dismisses it also sets it to null,
    // so the isShowing checks skip a dialog that is already gone.
    private ProgressDialog dialog;
    // Handler for requestTimezoneRunner; set to null by that runner when it stops and created
    // again in getTimeZone.
    private Handler requestTimezoneHandler = new Handler();

    // Request state written by the worker threads: isLogining is true while a request is in
    // flight, isLoginComplete is true only after a "1" status, and errorType holds the failing
    // status code, starting at -1 before any failure.
    private boolean isLogining = false;
    private boolean isLoginComplete = false;
    private int errorType = -1;

    // Values for Message.what, telling resultHandler whether the select or the update request has
    // finished.
    private final int HANDLER_SELECT_RESLT = 10;
    private final int HANDLER_UPDATE_RESLT = 11;
    // Formatted current times, one per label in arrayGMT, shown as the first text of each spinner
    // row.
    private ArrayList<String> strSpinner;
    private ArrayAdapter<String> adapterTimeZone;

    private ImageButton finish;
    private Button close;
    // The zone to send or to select. The spinner listener stores the "GMT" row as "GMT+00:00",
    // while a fetched value is kept in list spelling so it can be matched.
    private String usertimezone;

    private Spinner spTimeZone;

    /*
        dialogRunner
        Description : 변경 요청 결과를 1초 간격으로 확인
    */
    private Runnable dialogRunner = new Runnable() {
        // Polls once a second: while isLogining stays true it posts itself again; when it turns
        // false it dismisses the dialog, toasts the outcome, then removes its callbacks and clears
        // its handler so it stops.
        public void run() {
            if (!isLogining) {
                if(dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
                if(isLoginComplete) {
                    isLogining = false;
                    Toast.makeText(RemoteSettingGMT.this, R.string.complete, Toast.LENGTH_SHORT).show();
                } else {
                    // Only these codes have messages; any other errorType falls through with no
                    // toast.
                    switch(errorType) {
                        case 0 :
                            Toast.makeText(RemoteSettingGMT.this, R.string.sorry_please_again, Toast.LENGTH_SHORT).show();
                            break;
                        case 201:
                            Toast.makeText(RemoteSettingGMT.this, getResources().getString(R.string.loginMain_error201), Toast.LENGTH_SHORT).show();
                            break;
                        case 202:
                            Toast.makeText(RemoteSettingGMT.this, getResources().getString(R.string.loginMain_error202), Toast.LENGTH_SHORT).show();
                            break;
                        case 203:
                            Toast.makeText(RemoteSettingGMT.this, getResources().getString(R.string.loginMain_error203), Toast.LENGTH_SHORT).show();
                            break;
                        case 4 :
                            Toast.makeText(RemoteSettingGMT.this, R.string.error_login_info_change_id_pw, Toast.LENGTH_SHORT).show();
                            break;
                        case 999 :
                            Toast.makeText(RemoteSettingGMT.this, R.string.loginMain_error00, Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
                // After this, dialogHandler is null, so a later post from this runner would need
                // the handler that postChangeUserData creates again.
                dialogHandler.removeCallbacks(dialogRunner);
                dialogHandler = null;
                return;
            }
            dialogHandler.postDelayed(dialogRunner, 1000);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The receiver is registered before anything else so that the unregisterReceiver call in
        // onDestroy always has a matching registration.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remote_setting_gmt);
        registerReceiver();

        util = new NwUtil(this);

        // Stored in the static field so that onKeyDown can read the saved id without loading it
        // again.
        hashMap   = loadLoginData();

        finish= (ImageButton) findViewById(R.id.btn_finish);
        finish.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends whatever usertimezone holds at the moment of the click, which is the last
                // spinner row the listener saw.
                postChangeUserData();
            }
        });
        spTimeZone = findViewById(R.id.spinnerTimezone);

        close = (Button) findViewById(R.id.Btn_close);
        // Returning false leaves the touch unconsumed, so the click listener below still receives
        // the tap.
        close.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return false;
            }
        });
        close.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                finish();
            }
        });

        // The two lists are filled in step: one label per zone here, then one formatted time per
        // label in the loop below, so their sizes and positions match.
        arrayGMT= new ArrayList<String>();
        strSpinner= new ArrayList<String>();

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

        // Pattern gives the day, the full month name in English because of Locale.UK, and a
        // 24-hour time, so each row shows the wall-clock time now in that zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM HH:mm", Locale.UK);

        selIndex = 0;
        ((GregorianCalendar) GregorianCalendar.getInstance()).getTimeZone();
        // For each label, a Calendar in that zone is attached to the formatter so the same instant
        // prints in that zone's local time; GMT+05:45, for example, prints five hours forty-five
        // minutes ahead of the GMT row.
        for(int i = 0; i < arrayGMT.size(); i++) {
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(arrayGMT.get(i)));
            sdf.setCalendar(cal);
            String formattedDate = sdf.format(cal.getTime());
            strSpinner.add(formattedDate);
        }

        // strSpinner supplies the adapter's items and count; arrayGMT is passed as the second text
        // for each row.
        adapterTimeZone=new CustomAdapter(this, R.layout.timezone_row, strSpinner, arrayGMT);
        adapterTimeZone.setDropDownViewResource(R.layout.timezone_row);
        spTimeZone.setPrompt(getString(R.string.select_time_zone));
        spTimeZone.setAdapter(adapterTimeZone);
        // Selections made by the user, and the setSelection calls made after the fetch when they
        // change the position, both come through here and update usertimezone and selIndex.
        spTimeZone.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(arrayGMT.size() >= i){
                    usertimezone = arrayGMT.get(i);
                    // The list's plain "GMT" row is sent as "GMT+00:00"; the select response is
                    // mapped back the other way before matching.
                    if(usertimezone.equals("GMT")){
                        usertimezone = "GMT+00:00";
                    }
                    Log.e("time Zone" ,usertimezone);
                    selIndex = i;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // Called last so that the spinner and its adapter exist before the result can try to
        // select a row.
        getTimeZone();
    }

    /*
        getTimeZone
        Description : 선택된 Time Zone 요청
    */
    private void getTimeZone() {
        // Flags are set before the thread starts so that anything reading them sees a request in
        // flight until the worker sets a result.
        isLogining = true;
        isLoginComplete = false;

        dialog = new ProgressDialog(RemoteSettingGMT.this);
        dialog.setTitle(getResources().getString(R.string.timezone_title));
        dialog.setMessage(getResources().getString(R.string.timezone_dialog_text));
        dialog.setIndeterminate(true);
        // The dialog can be cancelled by the user; the request continues, and resultHandler only
        // dismisses the dialog if it is still showing.
        dialog.setCancelable(true);
        dialog.show();

        // Cleared so that a success response carrying an empty zone leaves the spinner where it
        // is; see the isEmpty check in resultHandler.
        usertimezone = "";

        // requestTimezoneRunner sets this handler to null when it finishes, so it is created again
        // here.
        if (requestTimezoneHandler == null) {
            requestTimezoneHandler = new Handler();
        }

        // Network work runs off the UI thread; results come back only through the shared fields
        // and the message sent at the end.
        Thread mThread = new Thread(new Runnable() {
            public void run() {
                try {
                    String response = null;

                    // 넘겨줄 변수
                    Map<String, String> loginMap = new HashMap<String, String>();

                    // 아이디
                    loginMap.put("UserID", MainApplication.getInstance().getUserID());
                    loginMap.put("DeviceID", MainApplication.getInstance().getDeviceID());

                    // 넘겨줄 변수를 가지고 있는 value
                    final String params = "UserID=" + URLEncoder.encode(loginMap.get("UserID"), "UTF-8") +
                            "&DeviceID=" + loginMap.get("DeviceID");

                    // POST로 결과값 받오기
                    response = excutePost(MainApplication.SERVER_URL + "mobile_gmt_select.asp", params);
                    // A null response, which excutePost returns on any exception, ends in the
                    // outer catch below and is reported as errorType 0.
                    Log.e("log", response);
                    // 결과 값
                    try {
                        // excutePost ends every line with '\r'; removing them means
                        // "1|GMT+09:00\r" becomes "1|GMT+09:00" before splitting.
                        response = response.replace("\r","");
                    } catch(Exception e) {
                        e.printStackTrace();
                    }

                    // The pipe is escaped because split takes a regular expression. For
                    // "1|GMT+09:00" this gives ["1", "GMT+09:00"], and the status "1" keeps
                    // "GMT+09:00", which later selects position 28.
                    String[] reResponse = response.split("\\|");
                    // The first field is a status code, and each branch clears isLogining. Unknown
                    // codes become 999, and codes 2, 3, 9 and 210 are stored but have no toast in
                    // resultHandler.
                    if(reResponse[0].toString().equalsIgnoreCase("0")) {
                        // 실패
                        errorType = 0;
                        isLogining = false;
                        isLoginComplete = false;
                    }else if(reResponse[0].toString().equalsIgnoreCase("1")) {
                        // 성공
                        isLogining = false;
                        isLoginComplete = true;
                        // This value is later matched by exact string against arrayGMT, so it must
                        // be spelled the way the list spells it: "GMT+00:00", as sent, is its "GMT".
                        usertimezone = reResponse[1].equals("GMT+00:00") ? "GMT" : reResponse[1];
                    }else if(reResponse[0].toString().equalsIgnoreCase("2")) {
                        errorType = 2;
                        isLogining = false;
                        isLoginComplete = false;

                    } else if(reResponse[0].toString().equalsIgnoreCase("4")) {
                        errorType = 4;
                        isLogining = false;
                        isLoginComplete = false;
                    }else if(reResponse[0].toString().equalsIgnoreCase("3")) {
                        errorType = 3;
                        isLogining = false;
                        isLoginComplete = false;
                    }else if(reResponse[0].toString().equalsIgnoreCase("9")) {
                        errorType = 9;
                        isLogining = false;
                        isLoginComplete = false;
                    }else if(reResponse[0].toString().equalsIgnoreCase("201")) {
                        errorType = 201;
                        isLogining = false;
                        isLoginComplete = false;
                    }else if(reResponse[0].toString().equalsIgnoreCase("202")) {
                        errorType = 202;
                        isLogining = false;
                        isLoginComplete = false;
                    }else if(reResponse[0].toString().equalsIgnoreCase("203")) {
                        errorType = 203;
                        isLogining = false;
                        isLoginComplete = false;
                    } else if (reResponse[0].toString().equalsIgnoreCase("210")) {
                        errorType = 210;
                        isLogining = false;
                        isLoginComplete = false;
                    } else {
                        // ETC
                        errorType = 999;
                        isLogining = false;
                        isLoginComplete = false;
                    }
                } catch (Exception e) {
                    // 예외처리
                    e.printStackTrace();
                    errorType = 0;
                    isLogining = false;
                    isLoginComplete = false;
                }
                // Sent on every path, including the exception path, so the dialog is always
                // dismissed and the outcome is always reported.
                resultHandler.sendEmptyMessage(HANDLER_SELECT_RESLT);
            }
        });
        mThread.start();
    }

    // Created as the activity is built, so it uses the main thread's looper and its toasts and
    // spinner changes run on the UI thread.
    Handler resultHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);

            // Done for both message kinds before the switch, so the dialog closes whatever the
            // outcome.
            if(dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }

            switch(msg.what){
                case HANDLER_SELECT_RESLT:
                    if(isLoginComplete) {
                        isLogining = false;
                        Toast.makeText(RemoteSettingGMT.this, R.string.complete, Toast.LENGTH_SHORT).show();
                        // An empty zone counts as success but leaves the spinner on its current
                        // row.
                        if(TextUtils.isEmpty(usertimezone)) {

                        } else {
                            // Exact string match against the labels; a zone that is not in the
                            // list, for example in a different spelling, leaves the selection
                            // unchanged.
                            for(int i = 0; i < arrayGMT.size(); i++) {
                                if(usertimezone.equals(arrayGMT.get(i))) {
                                    spTimeZone.setSelection(i);
                                    break;
                                }
                            }

                        }
                    } else {
                        // Shows a message for 0, 201, 202, 203, 4 and 999 only; other codes show
                        // nothing.
                        switch(errorType) {
                            case 0 :
                                Toast.makeText(RemoteSettingGMT.this, R.string.sorry_please_again, Toast.LENGTH_SHORT).show();
                                break;
                            case 201:
                                Toast.makeText(RemoteSettingGMT.this, getResources().getString(R.string.loginMain_error201), Toast.LENGTH_SHORT).show();
                                break;
                            case 202:
                                Toast.makeText(RemoteSettingGMT.this, getResources().getString(R.string.loginMain_error202), Toast.LENGTH_SHORT).show();
                                break;
                            case 203:
                                Toast.makeText(RemoteSettingGMT.this, getResources().getString(R.string.loginMain_error203), Toast.LENGTH_SHORT).show();
                                break;
                            case 4 :
                                Toast.makeText(RemoteSettingGMT.this, R.string.error_login_info_change_id_pw, Toast.LENGTH_SHORT).show();
                                break;
                            case 999 :
                                Toast.makeText(RemoteSettingGMT.this, R.string.loginMain_error00, Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }

                    break;

                // Update result: a "1" status shows the complete toast; the spinner is not touched
                // because it already shows the sent zone.
                case HANDLER_UPDATE_RESLT:
                    if(dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    if(isLoginComplete) {
                        isLogining = false;
                        Toast.makeText(RemoteSettingGMT.this, R.string.complete, Toast.LENGTH_SHORT).show();
                    } else {
                        switch(errorType) {
                            case 0 :
                                Toast.makeText(RemoteSettingGMT.this, R.string.sorry_please_again, Toast.LENGTH_SHORT).show();
                                break;
                            case 201:
                                Toast.makeText(RemoteSettingGMT.this, getResources().getString(R.string.loginMain_error201), Toast.LENGTH_SHORT).show();
                                break;
                            case 202:
                                Toast.makeText(RemoteSettingGMT.this, getResources().getString(R.string.loginMain_error202), Toast.LENGTH_SHORT).show();
                                break;
                            case 203:
                                Toast.makeText(RemoteSettingGMT.this, getResources().getString(R.string.loginMain_error203), Toast.LENGTH_SHORT).show();
                                break;
                            case 4 :
                                Toast.makeText(RemoteSettingGMT.this, R.string.error_login_info_change_id_pw, Toast.LENGTH_SHORT).show();
                                break;
                            case 999 :
                                Toast.makeText(RemoteSettingGMT.this, R.string.loginMain_error00, Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                    break;
            }
        }
    };

    /*
        requestTimezoneRunner
        Description : Time Zone 요청 결과를 1초 간격으로 확인
    */
    private Runnable requestTimezoneRunner = new Runnable() {
        // Polls once a second for the select request, like dialogRunner. When finished it selects
        // the matching row on success, or toasts the error, then stops and clears its handler.
        public void run() {
            if (!isLogining) {
                if(dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
                if(isLoginComplete) {
                    isLogining = false;
                    Toast.makeText(RemoteSettingGMT.this, R.string.complete, Toast.LENGTH_SHORT).show();
                    for(int i = 0; i < arrayGMT.size(); i++) {
                        // Calls equals on usertimezone, so this relies on it being non-null;
                        // getTimeZone sets it to "" before starting, never to null.
                        if(usertimezone.equals(arrayGMT.get(i))) {
                            spTimeZone.setSelection(i);
                            break;
                        }
                    }
                } else {
                    switch(errorType) {
                        case 0 :
                            Toast.makeText(RemoteSettingGMT.this, R.string.sorry_please_again, Toast.LENGTH_SHORT).show();
                            break;
                        case 201:
                            Toast.makeText(RemoteSettingGMT.this, getResources().getString(R.string.loginMain_error201), Toast.LENGTH_SHORT).show();
                            break;
                        case 202:
                            Toast.makeText(RemoteSettingGMT.this, getResources().getString(R.string.loginMain_error202), Toast.LENGTH_SHORT).show();
                            break;
                        case 203:
                            Toast.makeText(RemoteSettingGMT.this, getResources().getString(R.string.loginMain_error203), Toast.LENGTH_SHORT).show();
                            break;
                        case 4 :
                            Toast.makeText(RemoteSettingGMT.this, R.string.error_login_info_change_id_pw, Toast.LENGTH_SHORT).show();
                            break;
                        case 999 :
                            Toast.makeText(RemoteSettingGMT.this, R.string.loginMain_error00, Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
                // Once cleared, requestTimezoneHandler is created again by getTimeZone the next
                // time it runs.
                requestTimezoneHandler.removeCallbacks(requestTimezoneRunner);
                requestTimezoneHandler = null;
                return;
            }
            requestTimezoneHandler.postDelayed(requestTimezoneRunner, 1000);
        }
    };

    // Posts the selected zone as the Gmt field. For the "GMT" row the value is "GMT+00:00", which
    // URLEncoder sends as "GMT%2B00%3A00" so the server does not read the '+' as a space.
    public void postChangeUserData() {
        isLogining = true;
        isLoginComplete = false;

        // Reuses the shared dialog field; if a select request is still running, its result would
        // dismiss this dialog.
        dialog = new ProgressDialog(RemoteSettingGMT.this);
        dialog.setTitle(getResources().getString(R.string.timezone_change_title));
        dialog.setMessage(getResources().getString(R.string.timezone_change_dialog_text));
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.show();

        // dialogRunner sets dialogHandler to null when it stops, so it is created again here
        // before it can be used.
        if (dialogHandler == null) {
            dialogHandler = new Handler();
        }

        Thread mThread = new Thread(new Runnable() {
            public void run() {
                try {
                    String response = null;

                    // 넘겨줄 변수
                    Map<String, String> loginMap = new HashMap<String, String>();

                    // 아이디
                    loginMap.put("UserID", MainApplication.getInstance().getUserID());
                    loginMap.put("DeviceID", MainApplication.getInstance().getDeviceID());
                    // Read on the worker thread at send time, so a selection changed after the
                    // click but before this line is the one sent.
                    loginMap.put("userGmt", usertimezone);

                    // 넘겨줄 변수를 가지고 있는 value
                    final String params = "UserID=" + URLEncoder.encode(loginMap.get("UserID"), "UTF-8") +
                            "&DeviceID=" + loginMap.get("DeviceID") +
                            "&Gmt=" + URLEncoder.encode(loginMap.get("userGmt"), "UTF-8");

                    // POST로 결과값 받오기
                    response = excutePost(MainApplication.SERVER_URL + "mobile_gmt_update.asp", params);

                    // 결과 값
                    try {
                        response = response.replace("\r","");
                    } catch(Exception e) {
                        e.printStackTrace();
                    }

                    String[] reResponse = response.split("\\|");
                    // The update response uses fewer codes than the select response; anything
                    // other than 0, 1, 4, 201, 202 and 203 becomes 999.
                    if(reResponse[0].toString().equalsIgnoreCase("0")) {
                        // 실패
                        errorType = 0;
                        isLogining = false;
                        isLoginComplete = false;
                    } else if(reResponse[0].toString().equalsIgnoreCase("1")) {
                        // 성공
                        isLogining = false;
                        isLoginComplete = true;
                    } else if(reResponse[0].toString().equalsIgnoreCase("4")) {
                        errorType = 4;
                        isLogining = false;
                        isLoginComplete = false;
                    } else if(reResponse[0].toString().equalsIgnoreCase("201")) {
                        errorType = 201;
                        isLogining = false;
                        isLoginComplete = false;
                    } else if(reResponse[0].toString().equalsIgnoreCase("202")) {
                        errorType = 202;
                        isLogining = false;
                        isLoginComplete = false;
                    } else if(reResponse[0].toString().equalsIgnoreCase("203")) {
                        errorType = 203;
                        isLogining = false;
                        isLoginComplete = false;
                    } else {
                        // ETC
                        errorType = 999;
                        isLogining = false;
                        isLoginComplete = false;
                    }
                } catch (Exception e) {
                    // 예외처리
                    e.printStackTrace();
                    errorType = 0;
                    isLogining = false;
                    isLoginComplete = false;
                }

                // Always sent, even after an exception, so resultHandler closes the dialog and
                // shows the outcome.
                resultHandler.sendEmptyMessage(HANDLER_UPDATE_RESLT);
            }
        });
        mThread.start();
    }

    // Spinner adapter that shows two texts per row from two parallel lists, one entry each for the
    // same position.
    public class CustomAdapter extends ArrayAdapter<String> {
        private Context mContext;
        private int mResource;
        private ArrayList<String> mList1;
        private ArrayList<String> mList2;
        private LayoutInflater mInflater;

        /**
         * The superclass holds list1, so the item count is list1's size; list2 must be at least as
         * long or get() would throw in the row builders.
         */
        public CustomAdapter(Context context, int resource, ArrayList<String> list1, ArrayList<String> list2) {
            super(context, resource, list1);

            mContext = context;
            mResource = resource;
            mList1 = list1;
            mList2 = list2;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView (int position, View convertView, ViewGroup parent){
            // Closed-spinner view: list1 holds the formatted times and list2 the zone labels for
            // the same position.
            String text1 = mList1.get(position);
            String text2 = mList2.get(position);
            TextView tv1;
            TextView tv2;

            mResource = R.layout.timezone_row;
            // A recycled row is reused as is, and only the texts are reset below.
            if(convertView == null){
                convertView = mInflater.inflate(mResource, null);
            }

            // An empty string leaves the TextView unchanged, so a recycled row would keep its
            // earlier text.
            if(!text1.equals("")){
                tv1 = (TextView) convertView.findViewById(R.id.row_text1);
                tv1.setText(text1);
            }

            if(!text2.equals("")){
                tv2 = (TextView) convertView.findViewById(R.id.row_text2);
                tv2.setText(text2);
            }

            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {
            // getLayoutInflater is the enclosing activity's, reachable because this is an inner
            // class.
            View row = getLayoutInflater().inflate(R.layout.timezone_row, null);

            String text1 = mList1.get(position);
            String text2 = mList2.get(position);

            // Texts are set only when both are non-empty; otherwise the new row keeps the layout's
            // default texts.
            if(!text1.equals("") && !text2.equals("")){
                ImageView image = (ImageView)row.findViewById(R.id.row_image);
                TextView tv1 = (TextView)row.findViewById(R.id.row_text1);
                TextView tv2 = (TextView)row.findViewById(R.id.row_text2);

                tv1.setText(text1);
                tv2.setText(text2);
            }

            return row;
        }
    }

    /*
        inputStreamToString
        Description : InputStream 내용을 문자열로 변환
    */
    private StringBuilder inputStreamToString(InputStream is) {
        // Joins all lines with no separator; an IOException stops reading and returns what was
        // read so far.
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
        // Matches the registration made at the start of onCreate.
        unregisterReceiver(appReceiver);
    }

    /*
        registerReceiver
        Description : BroadcastReceiver 등록
    */
    public void registerReceiver() {
        // Three of these actions close the screen in appReceiver; the dialog-close action and the
        // per-minute time tick reach the receiver but cause nothing.
        IntentFilter appFilter = new IntentFilter();
        appFilter.addAction("com.n_SmartTok.appfinish");
        appFilter.addAction("com.n_SmartTok.appmainreturn");
        appFilter.addAction("com.n_SmartTok.appgatewayreturn");
        appFilter.addAction("com.n_SmartTok.appdialogclose");
        appFilter.addAction(Intent.ACTION_TIME_TICK);
        // The filter passed is a copy made by IntentFilter's copy constructor, with the same
        // actions.
        registerReceiver(appReceiver, new IntentFilter(appFilter));
    }

    /*
        appReceiver
        Description : BroadcastReceiver 선언
    */
    public final BroadcastReceiver appReceiver = new BroadcastReceiver() {

        public void onReceive(android.content.Context context, Intent intent) {
            String action = intent.getAction();

            // Calls equals on the action, so a broadcast without an action would throw; only the
            // filter's actions are delivered here.
            if (action.equals("com.n_SmartTok.appfinish")) {
                finish();
            }
            else if (action.equals("com.n_SmartTok.appmainreturn")) {
                finish();
            }
            else if (action.equals("com.n_SmartTok.appgatewayreturn")) {
                finish();
            } else if (action.equals(Intent.ACTION_TIME_TICK)){

            }
        }
    };

    /*
        onKeyDown
        Description : HOME KEY 처리
    */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The logout request is made on a worker thread, and any failure is only logged. The
        // appfinish broadcast that follows also reaches this activity's own receiver.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            try {
                // Uses the id from the static login map; when no id was stored, loadLoginData
                // supplies the literal string "null", which is what gets sent.
                final String param = "UserID=" + URLEncoder.encode(hashMap.get("id").toString(), "UTF-8");
                new Thread(new Runnable() { public void run() { RemoteSettingGMT.excutePost(MainApplication.SERVER_URL + "mobile_logout.asp"
                        , param); } }).start();

                Log.e("Logout", "logout!!");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Asks other screens listening for this action to close, then closes this one.
            sendBroadcast(new Intent("com.n_SmartTok.appfinish"));
            finish();
        }
        // The event is passed on for every key, including after handling HOME.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {

    }

    /*
        loadLoginData
        Description : 저장된 로그인 데이터 로딩
    */
    public HashMap loadLoginData() {
        // Missing preferences fall back to "F" for the two flags and the string "null" for the
        // other fields, so no value in the map is ever a Java null.
        HashMap map = new HashMap();
        SharedPreferences pref = getSharedPreferences("LoginData", MODE_PRIVATE);
        map.put("autoLogin", pref.getString("autoLogin", "F"));
        map.put("loginState", pref.getString("loginState", "F"));
        map.put("id", pref.getString("id", "null"));
        map.put("pw", pref.getString("pw", "null"));
        map.put("encodingUserid", pref.getString("encodingUserid", "null"));

        return map;
    }

    /*
        excutePost
        Description : 네트워크 통신
    */
    public static String excutePost(String targetURL, String params) {
        // Static helper that sends one form-encoded POST and returns the body, or null on any
        // failure; callers must handle the null.
        HttpURLConnection connection = null;
        try {
            //Create connection
            URL url = new URL(targetURL);
            // The Firebase Performance wrapper records the request's timing and returns a
            // connection used the same way as the plain one.
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            // Length is taken from params.getBytes(), which matches the bytes written only while
            // params is plain ASCII.
            connection.setRequestProperty("Content-Length", "" +
                    Integer.toString(params.getBytes().length));
            connection.setRequestProperty("Content-Language", "UTF-8");

            connection.setUseCaches (false);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            //Send request
            DataOutputStream wr = new DataOutputStream (
                    connection.getOutputStream ());
            // The body is sent exactly as given; the callers URL-encode UserID and Gmt. A DeviceID
            // value that contains '&', '=' or '+' would change how the server splits the fields.
            wr.writeBytes(params);
            // Flushing and closing the body finishes the request before the response is read.
            wr.flush ();
            wr.close ();

            //Get Response
            InputStream is = connection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuffer response = new StringBuffer();
            // Each line is followed by '\r', so a two-line body "1" and "x" comes back as
            // "1\rx\r"; the callers remove every '\r' before parsing.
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
            // Runs on both the success and the failure path, releasing the connection after the
            // body has been read or the error caught.
            if(connection != null) {
                connection.disconnect();
            }
        }
    }
}
