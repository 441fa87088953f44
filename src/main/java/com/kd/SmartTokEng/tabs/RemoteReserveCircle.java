/*
 * Shows a grid of 24 hour buttons, 00 to 24, for a daily reservation, and sends the chosen hours
 * plus power and go-out commands through RemoteMain's submitOperateMode. circleArray holds one "T"
 * or "F" per hour. Taps flip entries locally, and Save packs the 24 flags into three bytes, most
 * significant bit first, after a confirmation dialog. Device state arrives as a HomeState: when
 * the "appreservecircle" broadcast comes in, refreshState unpacks the two-hex-digit strings
 * circleReserveSetTime1..3 back into circleArray and repaints every button, the dim overlay and
 * the power and go-out buttons. Each command raises a progress dialog that stays up until an
 * "appdialogclose" broadcast, which refreshState itself sends.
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
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.kd.SmartTokEng.MainApplication;
import com.kd.SmartTokEng.R;
import com.kd.SmartTokEng.common.NwUtil;
import com.kd.SmartTokEng.common.XmlParser;
import com.kd.SmartTokEng.socket.HomeState;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The Activity implements OnClickListener only through an empty onClick at the bottom. Every
 * button gets its own anonymous listener in onCreate, and no view here registers the Activity
 * itself, so that handler receives no clicks.
 */
public class RemoteReserveCircle extends Activity implements OnClickListener {

    //------------------------------
    private int parserCount = 0;

    /**
     * A static handle assigned only in onCreate. It lets code that holds just the class reach the
     * running screen, and it keeps referring to the most recently created instance.
     */
    public static Context remoteReserveContext;

    private Handler parseHandler = new Handler();

    private ListView listView;

    /**
     * Sends the whole 24-hour selection as one command. This happens only after the confirmation
     * dialog built in its listener.
     */
    private Button btnSave;

    /**
     * There is one button per hour: btnCircle01 is hour 00-01 and btnCircle24 is hour 23-24,
     * matching circleArray index n-1. Buttons 01-12 switch to circle_am_* images when selected and
     * buttons 13-24 to circle_pm_* images.
     */
    private Button btnCircle01;
    private Button btnCircle02;
    private Button btnCircle03;
    private Button btnCircle04;
    private Button btnCircle05;
    private Button btnCircle06;
    private Button btnCircle07;
    private Button btnCircle08;
    private Button btnCircle09;
    private Button btnCircle10;
    private Button btnCircle11;
    private Button btnCircle12;

    private Button btnCircle13;
    private Button btnCircle14;
    private Button btnCircle15;
    private Button btnCircle16;
    private Button btnCircle17;
    private Button btnCircle18;
    private Button btnCircle19;
    private Button btnCircle20;
    private Button btnCircle21;
    private Button btnCircle22;
    private Button btnCircle23;
    private Button btnCircle24;

    /**
     * Close is visible only when homeState.swRev differs from MainApplication.SWVer_11, as
     * refreshState arranges. In the SWVer_11 case btnGoout and btnPower are shown instead.
     */
    private Button btnClose;

    /**
     * Go-out and Power are visible only when swRev equals SWVer_11. Their pressed or default
     * images, and the two flags their listeners test, are set in refreshState.
     */
    private Button btnGoout;
    private Button btnPower;
    /**
     * A single progress dialog, reused for the initial load in onCreate and for every command
     * through StartProgressDialog. Code closes it only on the "appdialogclose" broadcast; since it
     * is cancelable, the user can also dismiss it.
     */
    private ProgressDialog pDialog;

    private NwUtil util;

    private XmlParser xmlParser;

    /**
     * Selected-hour flags, from index 0 for 00-01 to index 23 for 23-24, each exactly "T" or "F".
     * The list must hold 24 entries because onCreate, the toggle listeners, Save and refreshState
     * all index 0..23 directly. refreshState replaces the list object instead of editing it, so
     * taps not yet saved are lost on a refresh.
     */
    private ArrayList<String> circleArray = new ArrayList<String>();

    /**
     * The last device state applied. The Close and Save listeners read its swRev and modeState,
     * and SetHomeState and refreshState replace it. Handlers always see whichever object was
     * assigned most recently.
     */
    public HomeState homeState;

    /**
     * bPowerFg and bGoOutFg reflect the mode seen by refreshState and choose which confirmation
     * the power and go-out buttons offer. Both start false, so before the first refresh the power
     * button offers to turn power on and the go-out button does nothing.
     */
    private boolean bPowerFg = false;
    private boolean bGoOutFg = false;

    /**
     * A translucent overlay, alpha 150 of 255. refreshState shows it when modeState is 0x01 or
     * 0x02 and hides it for every other mode.
     */
    private LinearLayout layoutDim;
    private LinearLayout noItemLayout;

    /**
     * Login values loaded from SharedPreferences in onCreate. The map is static so onKeyDown can
     * read its "id" entry for the logout request.
     */
    public static HashMap hashMap;
    //--------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.remote_reserve_circle); // 화면 XML 로드

        // 브로드 캐스트 리시버 등록
        registerReceiver();

        // Registering the receiver before the buttons are looked up does not expose null fields.
        // onReceive runs on the main thread, which onCreate occupies, so refreshState cannot run
        // until every button field below is assigned.
        remoteReserveContext = this; // 컨텍스트 등록

        // A placeholder state until SetHomeState or refreshState supplies the device's own. The
        // Close and Save listeners read its swRev and modeState, so whatever a fresh HomeState
        // holds decides those buttons until the first refresh.
        this.homeState = new HomeState();

        util = new NwUtil(this); // 네트워크 Utility 등록

        // Loaded before any key handling, so onKeyDown always finds a map. Missing preferences
        // fall back to "F" or to the literal string "null", never to Java null.
        hashMap = loadLoginData();

        // Created here and shown at the end of the setup below. The screen therefore opens covered
        // by a progress dialog until the first "appdialogclose" broadcast, which refreshState
        // sends once state arrives.
        pDialog = new ProgressDialog(this);

        // --------------------------------

        // [ 요약 ] 리스트 내용 설정
        circleArray = new ArrayList<String>();

        // Start with all 24 hours unselected; refreshState later rebuilds the list from the
        // device. The adds are grouped in fours to match the four bits of each hex digit: indices
        // 0-3 form the first digit of the first byte, indices 4-7 the second digit, and so on.
        circleArray.add("F");
        circleArray.add("F");
        circleArray.add("F");
        circleArray.add("F");

        circleArray.add("F");
        circleArray.add("F");
        circleArray.add("F");
        circleArray.add("F");

        circleArray.add("F");
        circleArray.add("F");
        circleArray.add("F");
        circleArray.add("F");

        circleArray.add("F");
        circleArray.add("F");
        circleArray.add("F");
        circleArray.add("F");

        circleArray.add("F");
        circleArray.add("F");
        circleArray.add("F");
        circleArray.add("F");

        circleArray.add("F");
        circleArray.add("F");
        circleArray.add("F");
        circleArray.add("F");

        // Look up the 24 hour buttons for the initial painting. The listener section further down
        // looks each one up again and stores the same view back into its field before attaching
        // its toggle.
        btnCircle01 = (Button) findViewById(R.id.Btn_circle_01);
        btnCircle02 = (Button) findViewById(R.id.Btn_circle_02);
        btnCircle03 = (Button) findViewById(R.id.Btn_circle_03);
        btnCircle04 = (Button) findViewById(R.id.Btn_circle_04);

        btnCircle05 = (Button) findViewById(R.id.Btn_circle_05);
        btnCircle06 = (Button) findViewById(R.id.Btn_circle_06);
        btnCircle07 = (Button) findViewById(R.id.Btn_circle_07);
        btnCircle08 = (Button) findViewById(R.id.Btn_circle_08);

        btnCircle09 = (Button) findViewById(R.id.Btn_circle_09);
        btnCircle10 = (Button) findViewById(R.id.Btn_circle_10);
        btnCircle11 = (Button) findViewById(R.id.Btn_circle_11);
        btnCircle12 = (Button) findViewById(R.id.Btn_circle_12);

        btnCircle13 = (Button) findViewById(R.id.Btn_circle_13);
        btnCircle14 = (Button) findViewById(R.id.Btn_circle_14);
        btnCircle15 = (Button) findViewById(R.id.Btn_circle_15);
        btnCircle16 = (Button) findViewById(R.id.Btn_circle_16);

        btnCircle17 = (Button) findViewById(R.id.Btn_circle_17);
        btnCircle18 = (Button) findViewById(R.id.Btn_circle_18);
        btnCircle19 = (Button) findViewById(R.id.Btn_circle_19);
        btnCircle20 = (Button) findViewById(R.id.Btn_circle_20);

        btnCircle21 = (Button) findViewById(R.id.Btn_circle_21);
        btnCircle22 = (Button) findViewById(R.id.Btn_circle_22);
        btnCircle23 = (Button) findViewById(R.id.Btn_circle_23);
        btnCircle24 = (Button) findViewById(R.id.Btn_circle_24);

        layoutDim = (LinearLayout) findViewById(R.id.layoutDim);
        // getBackground() must return a drawable here, so the layoutDim view needs a background in
        // the layout. Alpha 150 makes it partly see-through. The overlay starts hidden until
        // refreshState sees mode 0x01 or 0x02.
        layoutDim.getBackground().setAlpha(150);
        layoutDim.setVisibility(View.GONE);

        // Paint each button from its flag. The image depends on position: indices 0, 6, 12 and 18
        // get left-end images, indices 5, 11, 17 and 23 get right-end images, and the rest get
        // middle images. When selected, indices 0-11 use circle_am_* and 12-23 use circle_pm_*.
        // With the all-"F" list above, every button gets its plain image.
        if (circleArray.get(0).equals("T")) {
            btnCircle01.setBackground(getResources().getDrawable(R.drawable.circle_am_left));
            btnCircle01.invalidate();
        } else {
            btnCircle01.setBackground(getResources().getDrawable(R.drawable.circle_left));
            btnCircle01.invalidate();
        }


        if (circleArray.get(1).equals("T")) {
            btnCircle02.setBackground(getResources().getDrawable(R.drawable.circle_am_mid));
            btnCircle02.invalidate();
        } else {
            btnCircle02.setBackground(getResources().getDrawable(R.drawable.circle_mid));
            btnCircle02.invalidate();
        }


        if (circleArray.get(2).equals("T")) {
            btnCircle03.setBackground(getResources().getDrawable(R.drawable.circle_am_mid));
            btnCircle03.invalidate();
        } else {
            btnCircle03.setBackground(getResources().getDrawable(R.drawable.circle_mid));
            btnCircle03.invalidate();
        }


        if (circleArray.get(3).equals("T")) {
            btnCircle04.setBackground(getResources().getDrawable(R.drawable.circle_am_mid));
            btnCircle04.invalidate();
        } else {
            btnCircle04.setBackground(getResources().getDrawable(R.drawable.circle_mid));
            btnCircle04.invalidate();
        }


        if (circleArray.get(4).equals("T")) {
            btnCircle05.setBackground(getResources().getDrawable(R.drawable.circle_am_mid));
            btnCircle05.invalidate();
        } else {
            btnCircle05.setBackground(getResources().getDrawable(R.drawable.circle_mid));
            btnCircle05.invalidate();
        }

        // Index 5 closes the first run of six, so it uses the right-end pair. Index 6 starts the
        // next run with the left-end pair. These choices must match the toggle listeners and
        // refreshState, or a tap and a refresh would draw different shapes.
        if (circleArray.get(5).equals("T")) {
            btnCircle06.setBackground(getResources().getDrawable(R.drawable.circle_am_right));
            btnCircle06.invalidate();
        } else {
            btnCircle06.setBackground(getResources().getDrawable(R.drawable.circle_right));
            btnCircle06.invalidate();
        }

        if (circleArray.get(6).equals("T")) {
            btnCircle07.setBackground(getResources().getDrawable(R.drawable.circle_am_left));
            btnCircle07.invalidate();
        } else {
            btnCircle07.setBackground(getResources().getDrawable(R.drawable.circle_left));
            btnCircle07.invalidate();
        }


        if (circleArray.get(7).equals("T")) {
            btnCircle08.setBackground(getResources().getDrawable(R.drawable.circle_am_mid));
            btnCircle08.invalidate();
        } else {
            btnCircle08.setBackground(getResources().getDrawable(R.drawable.circle_mid));
            btnCircle08.invalidate();
        }

        if (circleArray.get(8).equals("T")) {
            btnCircle09.setBackground(getResources().getDrawable(R.drawable.circle_am_mid));
            btnCircle09.invalidate();
        } else {
            btnCircle09.setBackground(getResources().getDrawable(R.drawable.circle_mid));
            btnCircle09.invalidate();
        }

        if (circleArray.get(9).equals("T")) {
            btnCircle10.setBackground(getResources().getDrawable(R.drawable.circle_am_mid));
            btnCircle10.invalidate();
        } else {
            btnCircle10.setBackground(getResources().getDrawable(R.drawable.circle_mid));
            btnCircle10.invalidate();
        }

        if (circleArray.get(10).equals("T")) {
            btnCircle11.setBackground(getResources().getDrawable(R.drawable.circle_am_mid));
            btnCircle11.invalidate();
        } else {
            btnCircle11.setBackground(getResources().getDrawable(R.drawable.circle_mid));
            btnCircle11.invalidate();
        }


        if (circleArray.get(11).equals("T")) {
            btnCircle12.setBackground(getResources().getDrawable(R.drawable.circle_am_right));
            btnCircle12.invalidate();
        } else {
            btnCircle12.setBackground(getResources().getDrawable(R.drawable.circle_right));
            btnCircle12.invalidate();
        }

        // From index 12 on, the selected image comes from the pm set. The unselected images are
        // the same left, middle and right ones used in the first half.
        if (circleArray.get(12).equals("T")) {
            btnCircle13.setBackground(getResources().getDrawable(R.drawable.circle_pm_left));
            btnCircle13.invalidate();
        } else {
            btnCircle13.setBackground(getResources().getDrawable(R.drawable.circle_left));
            btnCircle13.invalidate();
        }

        if (circleArray.get(13).equals("T")) {
            btnCircle14.setBackground(getResources().getDrawable(R.drawable.circle_pm_mid));
            btnCircle14.invalidate();
        } else {
            btnCircle14.setBackground(getResources().getDrawable(R.drawable.circle_mid));
            btnCircle14.invalidate();
        }


        if (circleArray.get(14).equals("T")) {
            btnCircle15.setBackground(getResources().getDrawable(R.drawable.circle_pm_mid));
            btnCircle15.invalidate();
        } else {
            btnCircle15.setBackground(getResources().getDrawable(R.drawable.circle_mid));
            btnCircle15.invalidate();
        }


        if (circleArray.get(15).equals("T")) {
            btnCircle16.setBackground(getResources().getDrawable(R.drawable.circle_pm_mid));
            btnCircle16.invalidate();
        } else {
            btnCircle16.setBackground(getResources().getDrawable(R.drawable.circle_mid));
            btnCircle16.invalidate();
        }

        if (circleArray.get(16).equals("T")) {
            btnCircle17.setBackground(getResources().getDrawable(R.drawable.circle_pm_mid));
            btnCircle17.invalidate();
        } else {
            btnCircle17.setBackground(getResources().getDrawable(R.drawable.circle_mid));
            btnCircle17.invalidate();
        }


        if (circleArray.get(17).equals("T")) {
            btnCircle18.setBackground(getResources().getDrawable(R.drawable.circle_pm_right));
            btnCircle18.invalidate();
        } else {
            btnCircle18.setBackground(getResources().getDrawable(R.drawable.circle_right));
            btnCircle18.invalidate();
        }

        if (circleArray.get(18).equals("T")) {
            btnCircle19.setBackground(getResources().getDrawable(R.drawable.circle_pm_left));
            btnCircle19.invalidate();
        } else {
            btnCircle19.setBackground(getResources().getDrawable(R.drawable.circle_left));
            btnCircle19.invalidate();
        }

        if (circleArray.get(19).equals("T")) {
            btnCircle20.setBackground(getResources().getDrawable(R.drawable.circle_pm_mid));
            btnCircle20.invalidate();
        } else {
            btnCircle20.setBackground(getResources().getDrawable(R.drawable.circle_mid));
            btnCircle20.invalidate();
        }

        if (circleArray.get(20).equals("T")) {
            btnCircle21.setBackground(getResources().getDrawable(R.drawable.circle_pm_mid));
            btnCircle21.invalidate();
        } else {
            btnCircle21.setBackground(getResources().getDrawable(R.drawable.circle_mid));
            btnCircle21.invalidate();
        }


        if (circleArray.get(21).equals("T")) {
            btnCircle22.setBackground(getResources().getDrawable(R.drawable.circle_pm_mid));
            btnCircle22.invalidate();
        } else {
            btnCircle22.setBackground(getResources().getDrawable(R.drawable.circle_mid));
            btnCircle22.invalidate();
        }


        if (circleArray.get(22).equals("T")) {
            btnCircle23.setBackground(getResources().getDrawable(R.drawable.circle_pm_mid));
            btnCircle23.invalidate();
        } else {
            btnCircle23.setBackground(getResources().getDrawable(R.drawable.circle_mid));
            btnCircle23.invalidate();
        }


        if (circleArray.get(23).equals("T")) {
            btnCircle24.setBackground(getResources().getDrawable(R.drawable.circle_pm_right));
            btnCircle24.invalidate();
        } else {
            btnCircle24.setBackground(getResources().getDrawable(R.drawable.circle_right));
            btnCircle24.invalidate();
        }


        // Show the loading dialog now. It stays until refreshState broadcasts "appdialogclose"
        // after device state arrives, or until the user cancels it.
        pDialog.setTitle(getResources().getString(R.string.remote_title));
        pDialog.setMessage(getResources().getString(R.string.remote_dialog_text));
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);
        pDialog.show();

        //---------------------------------------------


        btnClose = (Button) findViewById(R.id.Btn_reserve_close);
        // Close finishes the screen only when swRev differs from SWVer_11. refreshState hides this
        // button in the SWVer_11 case, so once state has arrived a tap that does nothing cannot
        // happen. Before that, the placeholder HomeState decides.
        btnClose.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                if( homeState.swRev != MainApplication.SWVer_11 ) {
                    finish();
                }
            }
        });

        btnGoout = (Button) findViewById(R.id.Btn_reserve_goOut);
        btnGoout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {


                // Go-out acts only while bPowerFg is true. If go-out is already on (bGoOutFg, set
                // by refreshState for mode 0x02), the dialog asks to turn it off and confirming
                // sends first argument 3. Otherwise it asks to turn it on and sends 4. With power
                // off, a tap does nothing.
                if( bGoOutFg == true && bPowerFg == true ) {

                    // Both dialog buttons dismiss the dialog, but only the positive button sends a
                    // command. Cancel leaves the flags and the device untouched.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(RemoteReserveCircle.this);
                    dialog.setMessage(R.string.ask_goout_off);
                    dialog.setTitle(R.string.goout_off);
                    dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();

                            // The progress dialog goes up before the command starts. The user
                            // stays blocked until an "appdialogclose" broadcast reports the new
                            // state.
                            StartProgressDialog();


                            // ========================

                            Thread thread = new Thread(new Runnable() {
                                // submitOperateMode runs on a new thread so the click handler
                                // returns at once and the UI thread is not held by the call.
                                // RemoteMain.remoteMainContext must refer to a live RemoteMain, or
                                // the cast fails inside this thread.
                                @Override
                                public void run() {
                                    ((RemoteMain) RemoteMain.remoteMainContext).submitOperateMode((byte) 3, (byte) 1, (byte) 0x0, (byte) 0x0, (byte) 0x0, (byte) 0x0);
                                }
                            });

                            thread.start();

                            // ========================



                        }
                    });

                    // The listener only builds and shows the dialog and then returns. All sending
                    // happens later from the OK handler.
                    AlertDialog alertDialog = dialog.create();
                    alertDialog.show();
                }
                else if( bGoOutFg == false && bPowerFg == true ) {

                    // Go-out off while power is on: the dialog asks to turn go-out on, and
                    // confirming sends first argument 4 with the other five arguments the same as
                    // in the branch above.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(RemoteReserveCircle.this);
                    dialog.setMessage(R.string.ask_goout_on);
                    dialog.setTitle(R.string.goout_on);
                    dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {



                            dialog.dismiss();

                            StartProgressDialog();


                            // ========================

                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    ((RemoteMain) RemoteMain.remoteMainContext).submitOperateMode((byte) 4, (byte) 1, (byte) 0x0, (byte) 0x0, (byte) 0x0, (byte) 0x0);
                                }
                            });

                            thread.start();

                            // ========================

                        }
                    });

                    AlertDialog alertDialog = dialog.create();
                    alertDialog.show();
                }

            }
        });

        btnPower = (Button) findViewById(R.id.Btn_reserve_power);
        btnPower.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                // Power toggles on bPowerFg, which refreshState clears only for mode 0x01. When
                // the flag is true the dialog asks to power off and sends first argument 1.
                // Otherwise it asks to power on and sends 2. The last four arguments are zero in
                // both cases.
                if( bPowerFg == true ) {

                    AlertDialog.Builder dialog = new AlertDialog.Builder(RemoteReserveCircle.this);
                    dialog.setMessage(R.string.ask_power_off);
                    dialog.setTitle(R.string.power_off);
                    dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {



                            dialog.dismiss();

                            StartProgressDialog();


                            // ========================

                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    ((RemoteMain) RemoteMain.remoteMainContext).submitOperateMode((byte) 1, (byte) 1, (byte) 0x0, (byte) 0x0, (byte) 0x0, (byte) 0x0);
                                }
                            });

                            thread.start();

                            // ========================
                        }
                    });

                    AlertDialog alertDialog = dialog.create();
                    alertDialog.show();

                }
                else if( bPowerFg == false ) {

                    // This branch runs for mode 0x01, and also before any refresh, since bPowerFg
                    // starts false. Confirming sends first argument 2.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(RemoteReserveCircle.this);
                    dialog.setMessage(R.string.ask_power_on);
                    dialog.setTitle(R.string.power_on);
                    dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {


                            dialog.dismiss();

                            StartProgressDialog();


                            // ========================

                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    ((RemoteMain) RemoteMain.remoteMainContext).submitOperateMode((byte) 2, (byte) 1, (byte) 0x0, (byte) 0x0, (byte) 0x0, (byte) 0x0);
                                }
                            });

                            thread.start();

                            // ========================

                        }
                    });

                    AlertDialog alertDialog = dialog.create();
                    alertDialog.show();

                }

            }
        });


        //---------------------------------------------
        btnSave = (Button) findViewById(R.id.Btn_Repeat_save);
        btnSave.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {


                // Save has three outcomes. When swRev equals SWVer_11 and modeState is 8, only a
                // notice is shown. Otherwise, if modeState is neither 0x01 nor 0x02 (the two modes
                // that raise the dim overlay), a confirmation listing the selected hours appears.
                // In modes 0x01 and 0x02 the tap does nothing.
                if( homeState.swRev == MainApplication.SWVer_11 && homeState.modeState == 8 ) {

                    // The notice has a single OK button, set as the negative button, which only
                    // closes it. Nothing is sent and circleArray is left as edited.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(RemoteReserveCircle.this);
                    dialog.setMessage(R.string.no_control_24hr_during_hotwateronly);
                    dialog.setTitle(R.string.notice);
                    dialog.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog alertDialog = dialog.create();
                    alertDialog.show();

                }
                else {

                    if( homeState.modeState != 0x01 && homeState.modeState != 0x02 ) {

                        // -------------------------------------
                        String word01 = circleArray.get(0) + circleArray.get(1) + circleArray.get(2) + circleArray.get(3);
                        String word02 = circleArray.get(4) + circleArray.get(5) + circleArray.get(6) + circleArray.get(7);

                        String word03 = circleArray.get(8) + circleArray.get(9) + circleArray.get(10) + circleArray.get(11);
                        String word04 = circleArray.get(12) + circleArray.get(13) + circleArray.get(14) + circleArray.get(15);

                        String word05 = circleArray.get(16) + circleArray.get(17) + circleArray.get(18) + circleArray.get(19);
                        String word06 = circleArray.get(20) + circleArray.get(21) + circleArray.get(22) + circleArray.get(23);

                        String hexCircleBite1 = hexstringFrombinarystring(word01) + hexstringFrombinarystring(word02);
                        String hexCircleBite2 = hexstringFrombinarystring(word03) + hexstringFrombinarystring(word04);
                        String hexCircleBite3 = hexstringFrombinarystring(word05) + hexstringFrombinarystring(word06);
                        // -------------------------------------

                        String str_ask_reserve = String.format(getString(R.string.select_24hr_resv_select_times));

                        // Build one line per selected hour, in index order. Hour n is shown as two
                        // digits with the R.string.hour suffix, then n+1. For example, flags at
                        // indices 0 and 5 give the lines for 00~01 and 05~06. With no hour
                        // selected the message is just the prompt, and confirming still sends
                        // three zero bytes.
                        String str_order = "";
                        if (circleArray.get(0).equals("T")) {
                            String str_on = "00" + getString(R.string.hour) + " ~ 01" + getString(R.string.hour) + "\n";
                            str_order += str_on;
                        }

                        if (circleArray.get(1).equals("T")) {
                            String str_on = "01" + getString(R.string.hour) + " ~ 02" + getString(R.string.hour) + "\n";
                            str_order += str_on;
                        }

                        if (circleArray.get(2).equals("T")) {
                            String str_on = "02" + getString(R.string.hour) + " ~ 03" + getString(R.string.hour) + "\n";
                            str_order += str_on;
                        }

                        if (circleArray.get(3).equals("T")) {
                            String str_on = "03" + getString(R.string.hour) + " ~ 04" + getString(R.string.hour) + "\n";
                            str_order += str_on;
                        }


                        if (circleArray.get(4).equals("T")) {
                            String str_on = "04" + getString(R.string.hour) + " ~ 05" + getString(R.string.hour) + "\n";
                            str_order += str_on;
                        }

                        if (circleArray.get(5).equals("T")) {
                            String str_on = "05" + getString(R.string.hour) + " ~ 06" + getString(R.string.hour) + "\n";
                            str_order += str_on;
                        }

                        if (circleArray.get(6).equals("T")) {
                            String str_on = "06" + getString(R.string.hour) + " ~ 07" + getString(R.string.hour) + "\n";
                            str_order += str_on;
                        }

                        if (circleArray.get(7).equals("T")) {
                            String str_on = "07" + getString(R.string.hour) + " ~ 08" + getString(R.string.hour) + "\n";
                            str_order += str_on;
                        }

                        if (circleArray.get(8).equals("T")) {
                            String str_on = "08" + getString(R.string.hour) + " ~ 09" + getString(R.string.hour) + "\n";
                            str_order += str_on;
                        }

                        if (circleArray.get(9).equals("T")) {
                            String str_on = "09" + getString(R.string.hour) + " ~ 10" + getString(R.string.hour) + "\n";
                            str_order += str_on;
                        }

                        if (circleArray.get(10).equals("T")) {
                            String str_on = "10" + getString(R.string.hour) + " ~ 11" + getString(R.string.hour) + "\n";
                            str_order += str_on;
                        }

                        if (circleArray.get(11).equals("T")) {
                            String str_on = "11" + getString(R.string.hour) + " ~ 12" + getString(R.string.hour) + "\n";
                            str_order += str_on;
                        }


                        if (circleArray.get(12).equals("T")) {
                            String str_on = "12" + getString(R.string.hour) + " ~ 13" + getString(R.string.hour) + "\n";
                            str_order += str_on;
                        }

                        if (circleArray.get(13).equals("T")) {
                            String str_on = "13" + getString(R.string.hour) + " ~ 14" + getString(R.string.hour) + "\n";
                            str_order += str_on;
                        }

                        if (circleArray.get(14).equals("T")) {
                            String str_on = "14" + getString(R.string.hour) + " ~ 15" + getString(R.string.hour) + "\n";
                            str_order += str_on;
                        }

                        if (circleArray.get(15).equals("T")) {
                            String str_on = "15" + getString(R.string.hour) + " ~ 16" + getString(R.string.hour) + "\n";
                            str_order += str_on;
                        }

                        if (circleArray.get(16).equals("T")) {
                            String str_on = "16" + getString(R.string.hour) + " ~ 17" + getString(R.string.hour) + "\n";
                            str_order += str_on;
                        }

                        if (circleArray.get(17).equals("T")) {
                            String str_on = "17" + getString(R.string.hour) + " ~ 18" + getString(R.string.hour) + "\n";
                            str_order += str_on;
                        }

                        if (circleArray.get(18).equals("T")) {
                            String str_on = "18" + getString(R.string.hour) + " ~ 19" + getString(R.string.hour) + "\n";
                            str_order += str_on;
                        }

                        if (circleArray.get(19).equals("T")) {
                            String str_on = "19" + getString(R.string.hour) + " ~ 20" + getString(R.string.hour) + "\n";
                            str_order += str_on;
                        }

                        if (circleArray.get(20).equals("T")) {
                            String str_on = "20" + getString(R.string.hour) + " ~ 21" + getString(R.string.hour) + "\n";
                            str_order += str_on;
                        }

                        if (circleArray.get(21).equals("T")) {
                            String str_on = "21" + getString(R.string.hour) + " ~ 22" + getString(R.string.hour) + "\n";
                            str_order += str_on;
                        }

                        if (circleArray.get(22).equals("T")) {
                            String str_on = "22" + getString(R.string.hour) + " ~ 23" + getString(R.string.hour) + "\n";
                            str_order += str_on;
                        }

                        if (circleArray.get(23).equals("T")) {
                            String str_on = "23" + getString(R.string.hour) + " ~ 24" + getString(R.string.hour) + "\n";
                            str_order += str_on;
                        }

                        // The prompt comes first and the hour list follows. This combined string
                        // is the whole dialog message.
                        str_order = str_ask_reserve + str_order;


                        // Cancel keeps circleArray as edited, so the user can adjust the grid and
                        // press Save again. OK raises the progress dialog and sends from a worker
                        // thread.
                        AlertDialog.Builder dialog = new AlertDialog.Builder(RemoteReserveCircle.this);
                        dialog.setMessage(str_order);
                        dialog.setTitle(R.string.control_24hr_resv);
                        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();

                                StartProgressDialog();


                                // ========================

                                Thread thread = new Thread(new Runnable() {
                                    // The packing is redone inside the thread from circleArray as
                                    // it stands when the thread runs. That is the list the user
                                    // confirmed, unless a refresh replaced it in between.
                                    @Override
                                    public void run() {

                                        // -------------------------------
                                        String word01 = circleArray.get(0) + circleArray.get(1) + circleArray.get(2) + circleArray.get(3);
                                        String word02 = circleArray.get(4) + circleArray.get(5) + circleArray.get(6) + circleArray.get(7);

                                        String word03 = circleArray.get(8) + circleArray.get(9) + circleArray.get(10) + circleArray.get(11);
                                        String word04 = circleArray.get(12) + circleArray.get(13) + circleArray.get(14) + circleArray.get(15);

                                        String word05 = circleArray.get(16) + circleArray.get(17) + circleArray.get(18) + circleArray.get(19);
                                        String word06 = circleArray.get(20) + circleArray.get(21) + circleArray.get(22) + circleArray.get(23);

                                        // Each four-flag word becomes one hex digit, with the
                                        // first flag as the highest bit, and two digits make one
                                        // byte. hexCircleBite1 covers hours 0-7, hexCircleBite2
                                        // hours 8-15, and hexCircleBite3 hours 16-23.
                                        String hexCircleBite1 = hexstringFrombinarystring(word01) + hexstringFrombinarystring(word02);
                                        String hexCircleBite2 = hexstringFrombinarystring(word03) + hexstringFrombinarystring(word04);
                                        String hexCircleBite3 = hexstringFrombinarystring(word05) + hexstringFrombinarystring(word06);

                                        // Example: with hours 0 and 5 selected, word01 "TFFF"
                                        // gives "8" and word02 "FTFF" gives "4". hexCircleBite1 is
                                        // then "84" and hexCircle01 is 132. Since circleArray
                                        // holds only "T" and "F", every word matches a pattern and
                                        // parseInt always gets two valid digits.
                                        int hexCircle01 = Integer.parseInt(hexCircleBite1, 16);
                                        int hexCircle02 = Integer.parseInt(hexCircleBite2, 16);
                                        // parseInt on two hex digits yields 0-255. The (byte)
                                        // casts in the call keep the low eight bits, so 132 is
                                        // sent as -124, which has the same bit pattern 10000100.
                                        int hexCircle03 = Integer.parseInt(hexCircleBite3, 16);
                                        // -------------------------------

                                        ((RemoteMain) RemoteMain.remoteMainContext).submitOperateMode((byte) 8, (byte) 1, (byte) 0x0, (byte) hexCircle01, (byte) hexCircle02, (byte) hexCircle03);
                                        // ---------------------


                                        if( homeState.swRev != MainApplication.SWVer_11 ) {
                                            // After sending, the screen closes when swRev differs
                                            // from SWVer_11. With SWVer_11 it stays open and waits
                                            // for the refreshed state, which brings
                                            // "appdialogclose" and a repaint.
                                            finish();
                                        }
                                    }
                                });

                                thread.start();

                                // ========================
                            }
                        });

                        AlertDialog alertDialog = dialog.create();
                        alertDialog.show();
                    }
                }

            }
        });
        //----------------------------------------------

        //---------------------------------------------
        btnCircle01 = (Button) findViewById(R.id.Btn_circle_01);
        // Each hour button flips only its own flag and swaps between its plain and selected image.
        // Nothing is sent until Save is confirmed. The flag index is always the button number
        // minus one.
        btnCircle01.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                if (circleArray.get(0).equals("T")) {
                    btnCircle01.setBackground(getResources().getDrawable(R.drawable.circle_left));
                    btnCircle01.invalidate();
                    circleArray.set(0, "F");
                } else {
                    btnCircle01.setBackground(getResources().getDrawable(R.drawable.circle_am_left));
                    btnCircle01.invalidate();
                    circleArray.set(0, "T");
                }

            }
        });
        //----------------------------------------------


        //---------------------------------------------
        btnCircle02 = (Button) findViewById(R.id.Btn_circle_02);
        btnCircle02.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                if (circleArray.get(1).equals("T")) {
                    btnCircle02.setBackground(getResources().getDrawable(R.drawable.circle_mid));
                    btnCircle02.invalidate();
                    circleArray.set(1, "F");
                } else {
                    btnCircle02.setBackground(getResources().getDrawable(R.drawable.circle_am_mid));
                    btnCircle02.invalidate();
                    circleArray.set(1, "T");
                }

            }
        });
        //----------------------------------------------

        //---------------------------------------------
        btnCircle03 = (Button) findViewById(R.id.Btn_circle_03);
        btnCircle03.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                if (circleArray.get(2).equals("T")) {
                    btnCircle03.setBackground(getResources().getDrawable(R.drawable.circle_mid));
                    btnCircle03.invalidate();
                    circleArray.set(2, "F");
                } else {
                    btnCircle03.setBackground(getResources().getDrawable(R.drawable.circle_am_mid));
                    btnCircle03.invalidate();
                    circleArray.set(2, "T");
                }

            }
        });
        //----------------------------------------------

        //---------------------------------------------
        btnCircle04 = (Button) findViewById(R.id.Btn_circle_04);
        btnCircle04.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                if (circleArray.get(3).equals("T")) {
                    btnCircle04.setBackground(getResources().getDrawable(R.drawable.circle_mid));
                    btnCircle04.invalidate();
                    circleArray.set(3, "F");
                } else {
                    btnCircle04.setBackground(getResources().getDrawable(R.drawable.circle_am_mid));
                    btnCircle04.invalidate();
                    circleArray.set(3, "T");
                }

            }
        });
        //----------------------------------------------

        //---------------------------------------------
        btnCircle05 = (Button) findViewById(R.id.Btn_circle_05);
        btnCircle05.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                if (circleArray.get(4).equals("T")) {
                    btnCircle05.setBackground(getResources().getDrawable(R.drawable.circle_mid));
                    btnCircle05.invalidate();
                    circleArray.set(4, "F");
                } else {
                    btnCircle05.setBackground(getResources().getDrawable(R.drawable.circle_am_mid));
                    btnCircle05.invalidate();
                    circleArray.set(4, "T");
                }

            }
        });
        //----------------------------------------------

        //---------------------------------------------
        btnCircle06 = (Button) findViewById(R.id.Btn_circle_06);
        // Index 5 uses the right-end images, as do indices 11, 17 and 23. These must stay in step
        // with the painting in onCreate and refreshState.
        btnCircle06.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                if (circleArray.get(5).equals("T")) {
                    btnCircle06.setBackground(getResources().getDrawable(R.drawable.circle_right));
                    btnCircle06.invalidate();
                    circleArray.set(5, "F");
                } else {
                    btnCircle06.setBackground(getResources().getDrawable(R.drawable.circle_am_right));
                    btnCircle06.invalidate();
                    circleArray.set(5, "T");
                }

            }
        });
        //----------------------------------------------

        //---------------------------------------------
        btnCircle07 = (Button) findViewById(R.id.Btn_circle_07);
        btnCircle07.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                if (circleArray.get(6).equals("T")) {
                    btnCircle07.setBackground(getResources().getDrawable(R.drawable.circle_left));
                    btnCircle07.invalidate();
                    circleArray.set(6, "F");
                } else {
                    btnCircle07.setBackground(getResources().getDrawable(R.drawable.circle_am_left));
                    btnCircle07.invalidate();
                    circleArray.set(6, "T");
                }

            }
        });
        //----------------------------------------------

        //---------------------------------------------
        btnCircle08 = (Button) findViewById(R.id.Btn_circle_08);
        btnCircle08.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                if (circleArray.get(7).equals("T")) {
                    btnCircle08.setBackground(getResources().getDrawable(R.drawable.circle_mid));
                    btnCircle08.invalidate();
                    circleArray.set(7, "F");
                } else {
                    btnCircle08.setBackground(getResources().getDrawable(R.drawable.circle_am_mid));
                    btnCircle08.invalidate();
                    circleArray.set(7, "T");
                }

            }
        });
        //----------------------------------------------

        //---------------------------------------------
        btnCircle09 = (Button) findViewById(R.id.Btn_circle_09);
        btnCircle09.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                if (circleArray.get(8).equals("T")) {
                    btnCircle09.setBackground(getResources().getDrawable(R.drawable.circle_mid));
                    btnCircle09.invalidate();
                    circleArray.set(8, "F");
                } else {
                    btnCircle09.setBackground(getResources().getDrawable(R.drawable.circle_am_mid));
                    btnCircle09.invalidate();
                    circleArray.set(8, "T");
                }

            }
        });
        //----------------------------------------------

        //---------------------------------------------
        btnCircle10 = (Button) findViewById(R.id.Btn_circle_10);
        btnCircle10.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                if (circleArray.get(9).equals("T")) {
                    btnCircle10.setBackground(getResources().getDrawable(R.drawable.circle_mid));
                    btnCircle10.invalidate();
                    circleArray.set(9, "F");
                } else {
                    btnCircle10.setBackground(getResources().getDrawable(R.drawable.circle_am_mid));
                    btnCircle10.invalidate();
                    circleArray.set(9, "T");
                }

            }
        });
        //----------------------------------------------

        //---------------------------------------------
        btnCircle11 = (Button) findViewById(R.id.Btn_circle_11);
        btnCircle11.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                if (circleArray.get(10).equals("T")) {
                    btnCircle11.setBackground(getResources().getDrawable(R.drawable.circle_mid));
                    btnCircle11.invalidate();
                    circleArray.set(10, "F");
                } else {
                    btnCircle11.setBackground(getResources().getDrawable(R.drawable.circle_am_mid));
                    btnCircle11.invalidate();
                    circleArray.set(10, "T");
                }

            }
        });
        //----------------------------------------------

        //---------------------------------------------
        btnCircle12 = (Button) findViewById(R.id.Btn_circle_12);
        // Index 11 is the last hour in the am set and uses circle_am_right. Index 12 switches to
        // the pm images.
        btnCircle12.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                if (circleArray.get(11).equals("T")) {
                    btnCircle12.setBackground(getResources().getDrawable(R.drawable.circle_right));
                    btnCircle12.invalidate();
                    circleArray.set(11, "F");
                } else {
                    btnCircle12.setBackground(getResources().getDrawable(R.drawable.circle_am_right));
                    btnCircle12.invalidate();
                    circleArray.set(11, "T");
                }

            }
        });
        //----------------------------------------------

        //---------------------------------------------
        btnCircle13 = (Button) findViewById(R.id.Btn_circle_13);
        // From hour 12 the selected image comes from the circle_pm_* set. The unselected left,
        // middle and right images are shared with the morning buttons.
        btnCircle13.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                if (circleArray.get(12).equals("T")) {
                    btnCircle13.setBackground(getResources().getDrawable(R.drawable.circle_left));
                    btnCircle13.invalidate();
                    circleArray.set(12, "F");
                } else {
                    btnCircle13.setBackground(getResources().getDrawable(R.drawable.circle_pm_left));
                    btnCircle13.invalidate();
                    circleArray.set(12, "T");
                }

            }
        });
        //----------------------------------------------

        //---------------------------------------------
        btnCircle14 = (Button) findViewById(R.id.Btn_circle_14);
        btnCircle14.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                if (circleArray.get(13).equals("T")) {
                    btnCircle14.setBackground(getResources().getDrawable(R.drawable.circle_mid));
                    btnCircle14.invalidate();
                    circleArray.set(13, "F");
                } else {
                    btnCircle14.setBackground(getResources().getDrawable(R.drawable.circle_pm_mid));
                    btnCircle14.invalidate();
                    circleArray.set(13, "T");
                }

            }
        });
        //----------------------------------------------

        //---------------------------------------------
        btnCircle15 = (Button) findViewById(R.id.Btn_circle_15);
        btnCircle15.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                if (circleArray.get(14).equals("T")) {
                    btnCircle15.setBackground(getResources().getDrawable(R.drawable.circle_mid));
                    btnCircle15.invalidate();
                    circleArray.set(14, "F");
                } else {
                    btnCircle15.setBackground(getResources().getDrawable(R.drawable.circle_pm_mid));
                    btnCircle15.invalidate();
                    circleArray.set(14, "T");
                }

            }
        });
        //----------------------------------------------

        //---------------------------------------------
        btnCircle16 = (Button) findViewById(R.id.Btn_circle_16);
        btnCircle16.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                if (circleArray.get(15).equals("T")) {
                    btnCircle16.setBackground(getResources().getDrawable(R.drawable.circle_mid));
                    btnCircle16.invalidate();
                    circleArray.set(15, "F");
                } else {
                    btnCircle16.setBackground(getResources().getDrawable(R.drawable.circle_pm_mid));
                    btnCircle16.invalidate();
                    circleArray.set(15, "T");
                }

            }
        });
        //----------------------------------------------

        //---------------------------------------------
        btnCircle17 = (Button) findViewById(R.id.Btn_circle_17);
        btnCircle17.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                if (circleArray.get(16).equals("T")) {
                    btnCircle17.setBackground(getResources().getDrawable(R.drawable.circle_mid));
                    btnCircle17.invalidate();
                    circleArray.set(16, "F");
                } else {
                    btnCircle17.setBackground(getResources().getDrawable(R.drawable.circle_pm_mid));
                    btnCircle17.invalidate();
                    circleArray.set(16, "T");
                }

            }
        });
        //----------------------------------------------

        //---------------------------------------------
        btnCircle18 = (Button) findViewById(R.id.Btn_circle_18);
        btnCircle18.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                if (circleArray.get(17).equals("T")) {
                    btnCircle18.setBackground(getResources().getDrawable(R.drawable.circle_right));
                    btnCircle18.invalidate();
                    circleArray.set(17, "F");
                } else {
                    btnCircle18.setBackground(getResources().getDrawable(R.drawable.circle_pm_right));
                    btnCircle18.invalidate();
                    circleArray.set(17, "T");
                }

            }
        });
        //----------------------------------------------

        //---------------------------------------------
        btnCircle19 = (Button) findViewById(R.id.Btn_circle_19);
        btnCircle19.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                if (circleArray.get(18).equals("T")) {
                    btnCircle19.setBackground(getResources().getDrawable(R.drawable.circle_left));
                    btnCircle19.invalidate();
                    circleArray.set(18, "F");
                } else {
                    btnCircle19.setBackground(getResources().getDrawable(R.drawable.circle_pm_left));
                    btnCircle19.invalidate();
                    circleArray.set(18, "T");
                }

            }
        });
        //----------------------------------------------

        //---------------------------------------------
        btnCircle20 = (Button) findViewById(R.id.Btn_circle_20);
        btnCircle20.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                if (circleArray.get(19).equals("T")) {
                    btnCircle20.setBackground(getResources().getDrawable(R.drawable.circle_mid));
                    btnCircle20.invalidate();
                    circleArray.set(19, "F");
                } else {
                    btnCircle20.setBackground(getResources().getDrawable(R.drawable.circle_pm_mid));
                    btnCircle20.invalidate();
                    circleArray.set(19, "T");
                }

            }
        });
        //----------------------------------------------

        //---------------------------------------------
        btnCircle21 = (Button) findViewById(R.id.Btn_circle_21);
        btnCircle21.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                if (circleArray.get(20).equals("T")) {
                    btnCircle21.setBackground(getResources().getDrawable(R.drawable.circle_mid));
                    btnCircle21.invalidate();
                    circleArray.set(20, "F");
                } else {
                    btnCircle21.setBackground(getResources().getDrawable(R.drawable.circle_pm_mid));
                    btnCircle21.invalidate();
                    circleArray.set(20, "T");
                }

            }
        });
        //----------------------------------------------

        //---------------------------------------------
        btnCircle22 = (Button) findViewById(R.id.Btn_circle_22);
        btnCircle22.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                if (circleArray.get(21).equals("T")) {
                    btnCircle22.setBackground(getResources().getDrawable(R.drawable.circle_mid));
                    btnCircle22.invalidate();
                    circleArray.set(21, "F");
                } else {
                    btnCircle22.setBackground(getResources().getDrawable(R.drawable.circle_pm_mid));
                    btnCircle22.invalidate();
                    circleArray.set(21, "T");
                }

            }
        });
        //----------------------------------------------

        //---------------------------------------------
        btnCircle23 = (Button) findViewById(R.id.Btn_circle_23);
        btnCircle23.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                if (circleArray.get(22).equals("T")) {
                    btnCircle23.setBackground(getResources().getDrawable(R.drawable.circle_mid));
                    btnCircle23.invalidate();
                    circleArray.set(22, "F");
                } else {
                    btnCircle23.setBackground(getResources().getDrawable(R.drawable.circle_pm_mid));
                    btnCircle23.invalidate();
                    circleArray.set(22, "T");
                }

            }
        });
        //----------------------------------------------

        //---------------------------------------------
        btnCircle24 = (Button) findViewById(R.id.Btn_circle_24);
        btnCircle24.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                // Index 23 is the last flag. It becomes the lowest bit of the third byte that Save
                // sends.
                if (circleArray.get(23).equals("T")) {
                    btnCircle24.setBackground(getResources().getDrawable(R.drawable.circle_right));
                    btnCircle24.invalidate();
                    circleArray.set(23, "F");
                } else {
                    btnCircle24.setBackground(getResources().getDrawable(R.drawable.circle_pm_right));
                    btnCircle24.invalidate();
                    circleArray.set(23, "T");
                }

            }
        });
        //----------------------------------------------
    }

    // 이진 스트링을 받아 헥사 스트링을 리턴
    public String hexstringFrombinarystring(String binaryWord) {

        // Maps a four-flag word to one uppercase hex digit, reading "T" as 1 and "F" as 0 with the
        // first character as the highest bit. For example, "TFFT" is binary 1001, so it gives "9".
        // The checks are independent ifs, but the 16 patterns are distinct, so at most one
        // matches.
        String hexString = "";

        if( binaryWord.equals("FFFF") ) { hexString = "0"; }

        if( binaryWord.equals("FFFT") ) { hexString = "1"; }

        if( binaryWord.equals("FFTF") ) { hexString = "2"; }

        if( binaryWord.equals("FFTT") ) { hexString = "3"; }

        if( binaryWord.equals("FTFF") ) { hexString = "4"; }

        if( binaryWord.equals("FTFT") ) { hexString = "5"; }

        if( binaryWord.equals("FTTF") ) { hexString = "6"; }

        if( binaryWord.equals("FTTT") ) { hexString = "7"; }

        if( binaryWord.equals("TFFF") ) { hexString = "8"; }

        if( binaryWord.equals("TFFT") ) { hexString = "9"; }

        if( binaryWord.equals("TFTF") ) { hexString = "A"; }

        if( binaryWord.equals("TFTT") ) { hexString = "B"; }

        if( binaryWord.equals("TTFF") ) { hexString = "C"; }

        if( binaryWord.equals("TTFT") ) { hexString = "D"; }

        if( binaryWord.equals("TTTF") ) { hexString = "E"; }

        if( binaryWord.equals("TTTT") ) { hexString = "F"; }

        // Any word outside the 16 patterns, including lowercase letters or a length other than
        // four, returns the empty string. The Save thread's parseInt would reject that with
        // NumberFormatException, but every caller passes four entries of circleArray.
        return hexString;

    }

    /**
     * Reuses the single pDialog, replacing the loading title from onCreate with
     * R.string.control_heatting. Calling this while the dialog is already up only updates its
     * text. The dialog closes on the next "appdialogclose" broadcast.
     */
    public void StartProgressDialog() {

        pDialog.setTitle(R.string.control_heatting);
        pDialog.setMessage(getResources().getString(R.string.remote_dialog_text));
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);
        pDialog.show();
    }

    /**
     * Only swaps the state object; nothing is repainted here. The next "appreservecircle"
     * broadcast makes the receiver call refreshState with this field.
     */
    public void SetHomeState(HomeState mHomeState) {
        homeState = mHomeState;
    }

    // 브로드 캐스트 리시버 등록
    public final BroadcastReceiver appReceiver = new BroadcastReceiver() {
        // Runs on the main thread. The three finishing actions each close this screen.
        // "appreservecircle" repaints from the current homeState field, because the broadcast
        // itself carries no state. "appdialogclose" dismisses the progress dialog if it is
        // showing.
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only actions added in registerReceiver() reach this receiver, so strAction is one of
            // those five strings.
            String strAction = intent.getAction();

            if (strAction.equals("com.n_SmartTok.appfinish")) { // 앱 종료

                finish();
            } else if (strAction.equals("com.n_SmartTok.appmainreturn")) {

                finish();

            } else if (strAction.equals("com.n_SmartTok.appgatewayreturn")) {

                finish();
            } else if (strAction.equals("com.n_SmartTok.appreservecircle")) {

                // Passing the field to refreshState assigns it back to itself. The state that
                // counts is whatever SetHomeState stored last.
                refreshState(homeState);

            } else if (strAction.equals("com.n_SmartTok.appdialogclose")) { // 다이얼 로그 클로즈

                // The null check covers a broadcast arriving before pDialog exists. isShowing
                // keeps several "appdialogclose" broadcasts in a row from dismissing an already
                // closed dialog.
                if ( pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();

                    Log.d("test", "[ =========== ACTION_APP_DIALOGCLOSE ============= ]");
                }

            }

        }

    };

    @Override
    protected void onDestroy() { // 화면 종료

        // Unregistering pairs with registerReceiver() in onCreate. It stops broadcasts from
        // calling finish or refreshState on this instance after it is destroyed.
        super.onDestroy();

        //---------------------------
        // 방송 수신자 등록 해제
        unregisterReceiver(appReceiver);
    }

    @Override
    protected void onResume() { // 화면 재시작
        super.onResume();


        // Each time the screen comes to the front it broadcasts "reserveinfo". That action is not
        // in this screen's own filter, so only other receivers handle it.
        Intent intent = new Intent();

        intent.setAction("com.n_SmartTok.reserveinfo");
        sendBroadcast(intent);
    }

    @Override
    protected void onPause() { // 화면 멈춤

        super.onPause();
    }

    public void onMessage(Message msg) {

        switch (msg.what) {

        }

    }

    // ------------------------------
    // 브로드캐스트 리시버 등록
    // ------------------------------
    public void registerReceiver() {

        // Five actions share one receiver. The filter is copied into a new IntentFilter with the
        // same actions before registering. This no-argument method overloads
        // Context.registerReceiver(BroadcastReceiver, IntentFilter), which it calls.
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.n_SmartTok.appfinish");
        intentFilter.addAction("com.n_SmartTok.appmainreturn");
        intentFilter.addAction("com.n_SmartTok.appgatewayreturn");
        intentFilter.addAction("com.n_SmartTok.appdialogclose");
        intentFilter.addAction("com.n_SmartTok.appreservecircle");

        registerReceiver(appReceiver, new IntentFilter(intentFilter));
    }

    /**
     * Applies a device state to the screen on the main thread. It closes the progress dialog by
     * broadcast and sets the power and go-out flags and images from modeState. It switches between
     * Close and Power/Go-out by swRev, then rebuilds circleArray and all 24 button images from the
     * three reservation strings.
     */
    public void refreshState(HomeState mHomeState) { // 상태 복귀

        Intent intent = new Intent();

        // Sent before any view work. The receiver handles it later on the main thread, so the
        // dialog closes after this method returns.
        intent.setAction("com.n_SmartTok.appdialogclose");
        sendBroadcast(intent);

        // Defaults for every mode other than 0x01 and 0x02: power on, go-out off. The mode checks
        // below override them.
        bPowerFg = true;
        bGoOutFg = false;

        homeState = mHomeState;

        // With SWVer_11, Close is hidden and Power and Go-out are offered; otherwise only Close is
        // shown. This matches the Close listener, which does nothing under SWVer_11.
        if( homeState.swRev == MainApplication.SWVer_11 ) {

            btnClose.setVisibility(View.GONE);
            btnGoout.setVisibility(View.VISIBLE);
            btnPower.setVisibility(View.VISIBLE);

        }
        else {

            btnClose.setVisibility(View.VISIBLE);
            btnGoout.setVisibility(View.GONE);
            btnPower.setVisibility(View.GONE);

        }


        byte byteModeState = homeState.modeState;

        // Both images are reset first to power pressed and go-out default. That way a state in
        // another mode clears images left over from an earlier 0x01 or 0x02 state.
        btnPower.setBackgroundResource(R.drawable.remotecontrol_power_btn_press);
        btnGoout.setBackgroundResource(R.drawable.remotecontrol_goout_btn_default);
        btnPower.invalidate();
        btnGoout.invalidate();


        // Mode 0x01 shows the dim overlay, clears the power flag and puts both buttons in their
        // default images. The power button then offers to power on and go-out is inert. Save also
        // does nothing in this mode.
        if( byteModeState == 0x01 ) {

            layoutDim.setVisibility(View.VISIBLE);

            bPowerFg = false;

            btnPower.setBackgroundResource(R.drawable.remotecontrol_power_btn_default);
            btnGoout.setBackgroundResource(R.drawable.remotecontrol_goout_btn_default);
            btnPower.invalidate();
            btnGoout.invalidate();
        }
        else if( byteModeState == 0x02 ) {

            // Mode 0x02 keeps power on and marks go-out on, with both buttons pressed. The go-out
            // button then offers to turn go-out off, sending first argument 3.
            layoutDim.setVisibility(View.VISIBLE);

            bGoOutFg = true;

            btnGoout.setBackgroundResource(R.drawable.remotecontrol_goout_btn_press);
            btnPower.setBackgroundResource(R.drawable.remotecontrol_power_btn_press);
            btnGoout.invalidate();
            btnPower.invalidate();
        }
        else {
            // Any other mode hides the overlay. Save then shows its confirmation unless the swRev
            // and mode 8 notice case applies.
            layoutDim.setVisibility(View.GONE);
        }


        // [ 요약 ] 리스트 내용 설정
        String circleReserveSetTime1 = homeState.circleReserveSetTime1;
        // The three strings cover hours 0-7, 8-15 and 16-23. This is the same grouping Save uses
        // for the three bytes it sends.
        String circleReserveSetTime2 = homeState.circleReserveSetTime2;
        String circleReserveSetTime3 = homeState.circleReserveSetTime3;

        // Each reservation string must have at least two characters, and only the first two are
        // read. Each character is one hex digit covering four hours. For example,
        // circleReserveSetTime1 "84" splits into "8" for hours 0-3 and "4" for hours 4-7.
        String setHexWord01 = circleReserveSetTime1.substring(0, 1);
        String setHexWord02 = circleReserveSetTime1.substring(1, 2);

        String setHexWord03 = circleReserveSetTime2.substring(0, 1);
        String setHexWord04 = circleReserveSetTime2.substring(1, 2);

        String setHexWord05 = circleReserveSetTime3.substring(0, 1);
        String setHexWord06 = circleReserveSetTime3.substring(1, 2);


        // Continuing the example, "8" becomes "1000" and "4" becomes "0100". A character outside
        // 0-9, A-F and a-f yields an empty string, and the substring calls below then throw
        // StringIndexOutOfBoundsException.
        String setBinWord01 = binarystringFromhexstring(setHexWord01);
        String setBinWord02 = binarystringFromhexstring(setHexWord02);

        String setBinWord03 = binarystringFromhexstring(setHexWord03);
        String setBinWord04 = binarystringFromhexstring(setHexWord04);

        String setBinWord05 = binarystringFromhexstring(setHexWord05);
        String setBinWord06 = binarystringFromhexstring(setHexWord06);


        String setTitle = "";

        //----------------------------------------------------------

        circleArray = new ArrayList<String>();

        // A new list is built, and each bit, read left to right, appends one flag, so after 24
        // checks the list holds exactly 24 entries in hour order. With "1000" and "0100", hours 0
        // and 5 are "T". So "84" round-trips to the same selection Save would send as 0x84.
        if( setBinWord01.substring(0, 1).equals("1") ) { // 1

            setTitle += "0 "; // 0
            circleArray.add("T");
        }
        else {
            circleArray.add("F");
        }

        if( setBinWord01.substring(1, 2).equals("1") ) { // 2

            setTitle += "1 "; // 1
            circleArray.add("T");
        }
        else {
            circleArray.add("F");
        }

        if( setBinWord01.substring(2, 3).equals("1") ) { // 3

            setTitle += "2 "; // 2
            circleArray.add("T");
        }
        else {
            circleArray.add("F");
        }

        if( setBinWord01.substring(3, 4).equals("1") ) { // 4

            setTitle += "3 ";  // 3
            circleArray.add("T");
        }
        else {
            circleArray.add("F");
        }



        // The second digit of the first string: its four bits map to hours 4-7, in that order.
        if( setBinWord02.substring(0, 1).equals("1") ) { // 5

            setTitle += "4 "; // 4
            circleArray.add("T");
        }
        else {
            circleArray.add("F");
        }

        if( setBinWord02.substring(1, 2).equals("1") ) { // 6

            setTitle += "5 "; // 5
            circleArray.add("T");
        }
        else {
            circleArray.add("F");
        }

        if( setBinWord02.substring(2, 3).equals("1") ) { // 7

            setTitle += "6 "; // 6
            circleArray.add("T");
        }
        else {
            circleArray.add("F");
        }

        if( setBinWord02.substring(3, 4).equals("1") ) { // 8

            setTitle += "7 "; // 7
            circleArray.add("T");
        }
        else {
            circleArray.add("F");
        }


        // The first digit of circleReserveSetTime2 covers hours 8-11. setTitle keeps gathering the
        // selected hour numbers, each followed by a space.
        if( setBinWord03.substring(0, 1).equals("1") ) {

            setTitle += "8 "; // 8
            circleArray.add("T");
        }
        else {
            circleArray.add("F");
        }

        if( setBinWord03.substring(1, 2).equals("1") ) {

            setTitle += "9 "; // 9
            circleArray.add("T");
        }
        else {
            circleArray.add("F");
        }

        if( setBinWord03.substring(2, 3).equals("1") ) {

            setTitle += "10 "; // 10
            circleArray.add("T");
        }
        else {
            circleArray.add("F");
        }

        if( setBinWord03.substring(3, 4).equals("1") ) {

            setTitle += "11 "; // 11
            circleArray.add("T");
        }
        else {
            circleArray.add("F");
        }



        if( setBinWord04.substring(0, 1).equals("1") ) {

            setTitle += "12 "; // 12
            circleArray.add("T");
        }
        else {
            circleArray.add("F");
        }

        if( setBinWord04.substring(1, 2).equals("1") ) {

            setTitle += "13 "; // 13
            circleArray.add("T");
        }
        else {
            circleArray.add("F");
        }

        if( setBinWord04.substring(2, 3).equals("1") ) {

            setTitle += "14 "; // 14
            circleArray.add("T");
        }
        else {
            circleArray.add("F");
        }

        if( setBinWord04.substring(3, 4).equals("1") ) {

            setTitle += "15 "; // 15
            circleArray.add("T");
        }
        else {
            circleArray.add("F");
        }


        // circleReserveSetTime3 supplies hours 16-23. Its first digit gives hours 16-19 and its
        // second gives hours 20-23.
        if( setBinWord05.substring(0, 1).equals("1") ) {

            setTitle += "16 "; // 16
            circleArray.add("T");
        }
        else {
            circleArray.add("F");
        }

        if( setBinWord05.substring(1, 2).equals("1") ) {

            setTitle += "17 "; // 17
            circleArray.add("T");
        }
        else {
            circleArray.add("F");
        }

        if( setBinWord05.substring(2, 3).equals("1") ) {

            setTitle += "18 "; // 18
            circleArray.add("T");
        }
        else {
            circleArray.add("F");
        }

        if( setBinWord05.substring(3, 4).equals("1") ) {

            setTitle += "19 "; // 19
            circleArray.add("T");
        }
        else {
            circleArray.add("F");
        }


        if( setBinWord06.substring(0, 1).equals("1") ) {

            setTitle += "20 "; // 20
            circleArray.add("T");
        }
        else {
            circleArray.add("F");
        }

        if( setBinWord06.substring(1, 2).equals("1") ) {

            setTitle += "21 "; // 21
            circleArray.add("T");
        }
        else {
            circleArray.add("F");
        }

        if( setBinWord06.substring(2, 3).equals("1") ) {

            setTitle += "22 "; // 22
            circleArray.add("T");
        }
        else {
            circleArray.add("F");
        }

        if( setBinWord06.substring(3, 4).equals("1") ) {

            setTitle += "23 "; // 23
            circleArray.add("T");
        }
        else {
            circleArray.add("F");
        }


        // Repaint all 24 buttons from the new flags, choosing images by position exactly as
        // onCreate does. A tap and a refresh then show the same shape for each hour.
        if (circleArray.get(0).equals("T")) {
            btnCircle01.setBackground(getResources().getDrawable(R.drawable.circle_am_left));
            btnCircle01.invalidate();

        } else {
            btnCircle01.setBackground(getResources().getDrawable(R.drawable.circle_left));
            btnCircle01.invalidate();
        }


        if (circleArray.get(1).equals("T")) {
            btnCircle02.setBackground(getResources().getDrawable(R.drawable.circle_am_mid));
            btnCircle02.invalidate();

        } else {
            btnCircle02.setBackground(getResources().getDrawable(R.drawable.circle_mid));
            btnCircle02.invalidate();
        }


        if (circleArray.get(2).equals("T")) {
            btnCircle03.setBackground(getResources().getDrawable(R.drawable.circle_am_mid));
            btnCircle03.invalidate();

        } else {
            // From here on setBackgroundDrawable is used instead of setBackground; both set the
            // view's background drawable.
            btnCircle03.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_mid));
            btnCircle03.invalidate();
        }


        if (circleArray.get(3).equals("T")) {
            btnCircle04.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_am_mid));
            btnCircle04.invalidate();

        } else {
            btnCircle04.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_mid));
            btnCircle04.invalidate();
        }


        if (circleArray.get(4).equals("T")) {
            btnCircle05.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_am_mid));
            btnCircle05.invalidate();

        } else {
            btnCircle05.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_mid));
            btnCircle05.invalidate();
        }

        if (circleArray.get(5).equals("T")) {
            btnCircle06.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_am_right));
            btnCircle06.invalidate();

        } else {
            btnCircle06.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_right));
            btnCircle06.invalidate();
        }

        if (circleArray.get(6).equals("T")) {
            btnCircle07.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_am_left));
            btnCircle07.invalidate();

        } else {
            btnCircle07.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_left));
            btnCircle07.invalidate();
        }


        if (circleArray.get(7).equals("T")) {
            btnCircle08.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_am_mid));
            btnCircle08.invalidate();

        } else {
            btnCircle08.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_mid));
            btnCircle08.invalidate();
        }

        if (circleArray.get(8).equals("T")) {
            btnCircle09.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_am_mid));
            btnCircle09.invalidate();

        } else {
            btnCircle09.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_mid));
            btnCircle09.invalidate();
        }

        if (circleArray.get(9).equals("T")) {
            btnCircle10.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_am_mid));
            btnCircle10.invalidate();

        } else {
            btnCircle10.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_mid));
            btnCircle10.invalidate();
        }

        if (circleArray.get(10).equals("T")) {
            btnCircle11.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_am_mid));
            btnCircle11.invalidate();

        } else {
            btnCircle11.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_mid));
            btnCircle11.invalidate();
        }


        if (circleArray.get(11).equals("T")) {
            btnCircle12.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_am_right));
            btnCircle12.invalidate();

        } else {
            btnCircle12.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_right));
            btnCircle12.invalidate();
        }

        if (circleArray.get(12).equals("T")) {
            btnCircle13.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_pm_left));
            btnCircle13.invalidate();

        } else {
            btnCircle13.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_left));
            btnCircle13.invalidate();
        }


        if (circleArray.get(13).equals("T")) {
            btnCircle14.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_pm_mid));
            btnCircle14.invalidate();

        } else {
            btnCircle14.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_mid));
            btnCircle14.invalidate();
        }

        if (circleArray.get(14).equals("T")) {
            btnCircle15.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_pm_mid));
            btnCircle15.invalidate();

        } else {
            btnCircle15.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_mid));
            btnCircle15.invalidate();
        }

        if (circleArray.get(15).equals("T")) {
            btnCircle16.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_pm_mid));
            btnCircle16.invalidate();

        } else {
            btnCircle16.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_mid));
            btnCircle16.invalidate();
        }

        if (circleArray.get(16).equals("T")) {
            btnCircle17.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_pm_mid));
            btnCircle17.invalidate();

        } else {
            btnCircle17.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_mid));
            btnCircle17.invalidate();
        }


        if (circleArray.get(17).equals("T")) {
            btnCircle18.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_pm_right));
            btnCircle18.invalidate();

        } else {
            btnCircle18.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_right));
            btnCircle18.invalidate();
        }

        if (circleArray.get(18).equals("T")) {
            btnCircle19.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_pm_left));
            btnCircle19.invalidate();

        } else {
            btnCircle19.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_left));
            btnCircle19.invalidate();
        }

        if (circleArray.get(19).equals("T")) {
            btnCircle20.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_pm_mid));
            btnCircle20.invalidate();

        } else {
            btnCircle20.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_mid));
            btnCircle20.invalidate();
        }

        if (circleArray.get(20).equals("T")) {
            btnCircle21.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_pm_mid));
            btnCircle21.invalidate();

        } else {
            btnCircle21.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_mid));
            btnCircle21.invalidate();
        }


        if (circleArray.get(21).equals("T")) {
            btnCircle22.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_pm_mid));
            btnCircle22.invalidate();

        } else {
            btnCircle22.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_mid));
            btnCircle22.invalidate();
        }

        if (circleArray.get(22).equals("T")) {
            btnCircle23.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_pm_mid));
            btnCircle23.invalidate();

        } else {
            btnCircle23.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_mid));
            btnCircle23.invalidate();
        }


        if (circleArray.get(23).equals("T")) {
            btnCircle24.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_pm_right));
            btnCircle24.invalidate();

        } else {
            btnCircle24.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_right));
            btnCircle24.invalidate();
        }

        //----------------------------------------------------------

    }

    // 헥사 스트링을 받아 이진 스트링을 리턴
    public String binarystringFromhexstring(String hexWord) {

        // The inverse of hexstringFrombinarystring, but it yields "0"/"1" characters rather than
        // "F"/"T"; refreshState does that translation itself. Upper- and lowercase letters are
        // both accepted, so "b" and "B" each give "1011". Any other input, including
        // multi-character strings, returns the empty string.
        String binString = "";

        if( hexWord.equals("0") ) { binString = "0000"; }

        if( hexWord.equals("1") ) { binString = "0001"; }

        if( hexWord.equals("2") ) { binString = "0010"; }

        if( hexWord.equals("3") ) { binString = "0011"; }

        if( hexWord.equals("4") ) { binString = "0100"; }

        if( hexWord.equals("5") ) { binString = "0101"; }

        if( hexWord.equals("6") ) { binString = "0110"; }

        if( hexWord.equals("7") ) { binString = "0111"; }

        if( hexWord.equals("8") ) { binString = "1000"; }

        if( hexWord.equals("9") ) { binString = "1001"; }

        if( hexWord.equals("A") || hexWord.equals("a") ) { binString = "1010"; }

        if( hexWord.equals("B") || hexWord.equals("b") ) { binString = "1011"; }

        if( hexWord.equals("C") || hexWord.equals("c") ) { binString = "1100"; }

        if( hexWord.equals("D") || hexWord.equals("d") ) { binString = "1101"; }

        if( hexWord.equals("E") || hexWord.equals("e") ) { binString = "1110"; }

        if( hexWord.equals("F") || hexWord.equals("f") ) { binString = "1111"; }

        return binString;

    }


    @Override
    public void onClick(View v) {

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On HOME, the user is logged out on the server and every screen listening for "appfinish"
        // is closed. The logout does not hold up closing; a failed one is only logged.
        if(keyCode == KeyEvent.KEYCODE_HOME)
        {

            try {
                final String param;

                // hashMap.get("id") is the stored id or the literal "null" from loadLoginData,
                // encoded as UTF-8 form data. If encoding throws, the logout thread is skipped,
                // but the broadcast and finish below still run.
                param = "UserID=" + URLEncoder.encode(hashMap.get("id").toString(), "UTF-8");

                // This is a blocking network call, so it runs on a worker thread. The response is
                // not used.
                new Thread(new Runnable() { public void run() { excutePost(MainApplication.SERVER_URL + "mobile_logout.asp", param); } }).start();

                // Logged as soon as the thread is started, before the request finishes and
                // whatever its outcome.
                Log.e("Logout", "logout!!");
            }
            catch(Exception e){
                e.printStackTrace();
            }

            // 브로드 캐스트
            Intent intent = new Intent();

            // Every screen registered for "appfinish" closes, including this one, since its own
            // receiver finishes on that action. finish() below also closes it directly.
            intent.setAction("com.n_SmartTok.appfinish");
            sendBroadcast(intent);

            finish();
        }

        // The key event is still passed to the default handling after the screen is told to
        // finish.
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Reads the "LoginData" preferences into a new map of five strings. Absent keys give "F" for
     * autoLogin and loginState and the literal "null" for the other three. Callers never get Java
     * null for these keys.
     */
    public HashMap loadLoginData(){

        HashMap hashmap = new HashMap();

        SharedPreferences preferences = getSharedPreferences("LoginData", Context.MODE_PRIVATE);

        hashmap.put("autoLogin", preferences.getString("autoLogin", "F"));
        hashmap.put("loginState", preferences.getString("loginState", "F"));
        hashmap.put("id", preferences.getString("id", "null"));
        hashmap.put("pw", preferences.getString("pw", "null"));
        hashmap.put("encodingUserid", preferences.getString("encodingUserid", "null"));

        return hashmap;
    }



    /**
     * A blocking form POST: it writes urlParameters as the body and returns the response lines,
     * each followed by '\r'. For example, a reply with lines "a" and "b" becomes "a\rb\r". Any
     * exception, including the IOException getInputStream raises for an HTTP error status, is
     * printed and null is returned. Android forbids calling it on the main thread.
     */
    public static String excutePost(String targetURL, String urlParameters)
    {
        URL url;
        HttpURLConnection connection = null;
        try {
            //Create connection
            url = new URL(targetURL);
            // The connection is wrapped by Firebase Performance Monitoring so the request is
            // recorded. The wrapper is still an HttpURLConnection, hence the cast.
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");

            // Content-Length counts the bytes from getBytes() in the platform default charset, the
            // same bytes written below, so header and body agree. For URL-encoded input, which is
            // ASCII, this equals the character count.
            connection.setRequestProperty("Content-Length",
                    "" + Integer.toString(urlParameters.getBytes().length));
            connection.setRequestProperty("Content-Language", "UTF-8");

            connection.setUseCaches(false);
            connection.setDoInput(true);
            // setDoOutput(true) is required before getOutputStream; without it the body cannot be
            // written.
            connection.setDoOutput(true);
            //Send request
            DataOutputStream wr = new DataOutputStream(
                    connection.getOutputStream());
            wr.write(urlParameters.getBytes());
            wr.flush();
            wr.close();
            //Get Response
            InputStream is = connection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuffer response = new StringBuffer();
            // readLine strips line terminators, so '\r' is appended after each line to keep the
            // lines separated in the result.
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
            // disconnect runs on both the success and failure paths, after the return value has
            // been computed.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }


}
