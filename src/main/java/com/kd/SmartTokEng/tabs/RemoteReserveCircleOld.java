/*
 * Lets the user mark any of the 24 hours of a day and sends the choice as three bytes of bit
 * flags. onCreate takes a list of 24 "T"/"F" strings from the launching intent, draws one toggle
 * button per hour with a background chosen by its index and state, and attaches click handlers
 * that flip the matching list entry. The save button lists the selected hours in a confirmation
 * dialog; on OK a worker thread packs the list four entries at a time into hex digits with
 * hexstringFrombinarystring, parses them into three bytes and hands them to the RemoteMain screen
 * before closing. A broadcast receiver registered in onCreate and released in onDestroy closes the
 * screen on app-wide finish or return broadcasts. The home key path posts a logout with the id
 * read by loadLoginData.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.kd.SmartTokEng.MainApplication;
import com.kd.SmartTokEng.R;
import com.kd.SmartTokEng.common.NwUtil;
import com.kd.SmartTokEng.common.XmlParser;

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
 * The per-hour state lives only in circleArray; the buttons show it and are repainted whenever an
 * entry changes.
 */
public class RemoteReserveCircleOld extends Activity implements View.OnClickListener {

    private LinearLayout noItemLayout;
    private ListView listView;

    /**
     * One button per hour: btnCircle01 shows hour 00 to 01 and btnCircle24 shows hour 23 to 24.
     * Each button's number minus one is its index in circleArray.
     */
    private Button btnCircle01, btnCircle02, btnCircle03, btnCircle04, btnCircle05, btnCircle06;
    private Button btnCircle07, btnCircle08, btnCircle09, btnCircle10, btnCircle11, btnCircle12;
    private Button btnCircle13, btnCircle14, btnCircle15, btnCircle16, btnCircle17, btnCircle18;
    private Button btnCircle19, btnCircle20, btnCircle21, btnCircle22, btnCircle23, btnCircle24;

    /**
     * Save sends the hours after a confirmation; close finishes without sending.
     */
    private Button btnSave, btnClose;

    private XmlParser xmlParser;
    private NwUtil util;
    private int parserCount = 0;
    private ProgressDialog dialog;
    private Handler parseHandler = new Handler();

    /**
     * Per-hour flags, with index 0 for 00-01 through index 23 for 23-24. "T" means selected, and
     * any other value is treated as not selected when drawn and when toggled. The empty list
     * assigned here is replaced in onCreate by the intent extra, and that same list is then
     * changed by the click handlers and read by the save path.
     */
    ArrayList<String> circleArray = new ArrayList<String>();

    /**
     * Static, so it is shared by every instance of this screen and replaced on each onCreate;
     * onKeyDown reads its "id" entry for the logout request.
     */
    public static HashMap hashMap;

    public void onMessage(Message message) {
        int what = message.what;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remote_reserve_circle_old);

        // Registered here and unregistered in onDestroy. The two calls must stay paired, because
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        registerReceiver();

        this.util = new NwUtil(this);
        // A snapshot of the saved login values; it is not refreshed while this screen stays open.
        hashMap = loadLoginData();

        Intent intent = getIntent();

        // Precondition: the launcher must put a list of at least 24 entries under "circleArray". A
        // missing extra leaves circleArray null and the first get below throws; a shorter list
        // fails with IndexOutOfBoundsException at the first missing index.
        circleArray = intent.getStringArrayListExtra("circleArray");

        // The lookups follow hour order. Each id must exist in remote_reserve_circle_old,
        // otherwise findViewById returns null and the first setBackground call on that button
        // throws.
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

        // Initial drawing picks a background from the index and the flag. Indexes 0, 6, 12 and 18
        // use a left shape, 5, 11, 17 and 23 a right shape, and the rest a mid shape. A "T" below
        // index 12 picks the am variant and from index 12 up the pm variant, while any other value
        // picks the plain shape. For example, index 13 set to "T" gets circle_pm_mid and index 6
        // set to "F" gets circle_left.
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
        // Index 5 closes the first group of six and uses the right shape. The same left, mid, mid,
        // mid, mid, right pattern repeats for indexes 6 to 11, 12 to 17 and 18 to 23.
        if (circleArray.get(5).equals("T")) {
            btnCircle06.setBackground(getResources().getDrawable(R.drawable.circle_am_right));
            btnCircle06.invalidate();
        } else {
            btnCircle06.setBackground(getResources().getDrawable(R.drawable.circle_right));
            btnCircle06.invalidate();
        }
        // Indexes 6 to 11 repeat the first row's shapes with the am selected variants, covering
        // hours 06 to 12.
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
        // From index 12 the selected variant switches from am to pm, while the unselected shapes
        // stay the same as in the first twelve hours.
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
        // Indexes 18 to 23 form the last group, covering hours 18 to 24 with pm selected variants.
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
        // Index 23 uses the right-hand pm shape. No index beyond 23 is read anywhere in this
        // screen, so extra entries in a longer list are ignored.
        if (circleArray.get(23).equals("T")) {
            btnCircle24.setBackground(getResources().getDrawable(R.drawable.circle_pm_right));
            btnCircle24.invalidate();
        } else {
            btnCircle24.setBackground(getResources().getDrawable(R.drawable.circle_right));
            btnCircle24.invalidate();
        }

        this.btnClose = (Button) findViewById(R.id.Btn_reserve_close);
        // Closes the screen without setting a result, so the toggles made here are not sent
        // anywhere.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Save first builds the confirmation text from circleArray on the UI thread. It then reads
        // the list again inside the worker thread once the user presses OK.
        this.btnSave = (Button) findViewById(R.id.Btn_Repeat_save);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String binary4setHour,binary3setHour,binary2setHour,binary1setHour;
                String binary5setHour,binary24setHour;

                binary4setHour = circleArray.get(0) + circleArray.get(1) + circleArray.get(2) + circleArray.get(3);
                binary3setHour = circleArray.get(4) + circleArray.get(5) + circleArray.get(6) + circleArray.get(7);
                binary2setHour = circleArray.get(8) + circleArray.get(9) + circleArray.get(10) + circleArray.get(11);
                binary1setHour = circleArray.get(12) + circleArray.get(13) + circleArray.get(14) + circleArray.get(15);
                binary24setHour = circleArray.get(16) + circleArray.get(17) + circleArray.get(18) + circleArray.get(19);
                binary5setHour = circleArray.get(20) + circleArray.get(21) + circleArray.get(22) + circleArray.get(23);

                String setHour1,setHour2,setHour3;
                setHour1 = hexstringFrombinarystring(binary4setHour) + hexstringFrombinarystring(binary3setHour);
                setHour2 = hexstringFrombinarystring(binary2setHour) + hexstringFrombinarystring(binary1setHour);
                setHour3 = hexstringFrombinarystring(binary24setHour) + hexstringFrombinarystring(binary5setHour);


                // Header of the confirmation message. String.format is given no arguments, so the
                // resource text itself serves as the format string.
                String str = String.format(getString(R.string.select_24hr_resv_select_times));

                // One line is appended per selected hour, in index order: the start hour, the
                // localized hour suffix, " ~ " and the end hour. For example, with only indexes 9
                // and 23 set, the message gets "09"+suffix+" ~ 10"+suffix and then "23"+suffix+" ~
                // 24"+suffix, each ending with a newline. With no hour selected only the header
                // remains, and OK still sends three zero bytes.
                if (circleArray.get(0).equals("T") ) {
                    str += "" + "00" +  getString(R.string.hour) + " ~ " + "01" +  getString(R.string.hour) + "\n";
                }
                if (circleArray.get(1).equals("T") ) {
                    str += "" + "01" +  getString(R.string.hour) + " ~ " + "02" +  getString(R.string.hour) + "\n";
                }
                if (circleArray.get(2).equals("T") ) {
                    str += "" + "02" +  getString(R.string.hour) + " ~ " + "03" +  getString(R.string.hour) + "\n";
                }
                if (circleArray.get(3).equals("T") ) {
                    str += "" + "03" +  getString(R.string.hour) + " ~ " + "04" +  getString(R.string.hour) + "\n";
                }
                if (circleArray.get(4).equals("T") ) {
                    str += "" + "04" +  getString(R.string.hour) + " ~ " + "05" +  getString(R.string.hour) + "\n";
                }
                if (circleArray.get(5).equals("T") ) {
                    str += "" + "05" +  getString(R.string.hour) + " ~ " + "06" +  getString(R.string.hour) + "\n";
                }

                if (circleArray.get(6).equals("T") ) {
                    str += "" + "06" +  getString(R.string.hour) + " ~ " + "07" +  getString(R.string.hour) + "\n";
                }
                if (circleArray.get(7).equals("T") ) {
                    str += "" + "07" +  getString(R.string.hour) + " ~ " + "08" +  getString(R.string.hour) + "\n";
                }
                if (circleArray.get(8).equals("T") ) {
                    str += "" + "08" +  getString(R.string.hour) + " ~ " + "09" +  getString(R.string.hour) + "\n";
                }
                if (circleArray.get(9).equals("T") ) {
                    str += "" + "09" +  getString(R.string.hour) + " ~ " + "10" +  getString(R.string.hour) + "\n";
                }
                if (circleArray.get(10).equals("T") ) {
                    str += "" + "10" +  getString(R.string.hour) + " ~ " + "11" +  getString(R.string.hour) + "\n";
                }
                if (circleArray.get(11).equals("T") ) {
                    str += "" + "11" +  getString(R.string.hour) + " ~ " + "12" +  getString(R.string.hour) + "\n";
                }

                // From index 12 the labels continue in 24-hour form, "12" to "23", with no am/pm
                // marker in the text.
                if (circleArray.get(12).equals("T") ) {
                    str += "" + "12" +  getString(R.string.hour) + " ~ " + "13" +  getString(R.string.hour) + "\n";
                }
                if (circleArray.get(13).equals("T") ) {
                    str += "" + "13" +  getString(R.string.hour) + " ~ " + "14" +  getString(R.string.hour) + "\n";
                }
                if (circleArray.get(14).equals("T") ) {
                    str += "" + "14" +  getString(R.string.hour) + " ~ " + "15" +  getString(R.string.hour) + "\n";
                }
                if (circleArray.get(15).equals("T") ) {
                    str += "" + "15" +  getString(R.string.hour) + " ~ " + "16" +  getString(R.string.hour) + "\n";
                }
                if (circleArray.get(16).equals("T") ) {
                    str += "" + "16" +  getString(R.string.hour) + " ~ " + "17" +  getString(R.string.hour) + "\n";
                }
                if (circleArray.get(17).equals("T") ) {
                    str += "" + "17" +  getString(R.string.hour) + " ~ " + "18" +  getString(R.string.hour) + "\n";
                }

                if (circleArray.get(18).equals("T") ) {
                    str += "" + "18" +  getString(R.string.hour) + " ~ " + "19" +  getString(R.string.hour) + "\n";
                }
                if (circleArray.get(19).equals("T") ) {
                    str += "" + "19" +  getString(R.string.hour) + " ~ " + "20" +  getString(R.string.hour) + "\n";
                }
                if (circleArray.get(20).equals("T") ) {
                    str += "" + "20" +  getString(R.string.hour) + " ~ " + "21" +  getString(R.string.hour) + "\n";
                }
                if (circleArray.get(21).equals("T") ) {
                    str += "" + "21" +  getString(R.string.hour) + " ~ " + "22" +  getString(R.string.hour) + "\n";
                }
                if (circleArray.get(22).equals("T") ) {
                    str += "" + "22" +  getString(R.string.hour) + " ~ " + "23" +  getString(R.string.hour) + "\n";
                }
                // The last slot ends at "24" rather than "00", so every range reads forward within
                // the same day.
                if (circleArray.get(23).equals("T") ) {
                    str += "" + "23" +  getString(R.string.hour) + " ~ " + "24" +  getString(R.string.hour) + "\n";
                }

                // Confirm the selected hours before sending the reservation
                AlertDialog.Builder dialog = new AlertDialog.Builder(RemoteReserveCircleOld.this);

                dialog.setMessage(str);
                dialog.setTitle(R.string.control_24hr_resv);
                // Cancel only closes the dialog. circleArray keeps the user's toggles and the
                // screen stays open for more edits.
                dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog is dismissed on the UI thread before the worker
                                // thread starts.
                                dialog.dismiss();

                                // Packing and the call into RemoteMain run on a new thread, so the
                                // dialog click handler returns at once.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String binary4setHour, binary3setHour, binary2setHour, binary1setHour;
                                        String binary5setHour, binary24setHour;

                                        // The 24 flags are cut into six groups of four in hour
                                        // order: 0-3, 4-7, 8-11, 12-15, 16-19 and 20-23. The
                                        // variable names do not follow that order, but the
                                        // concatenation below does, so an earlier hour always
                                        // lands in a higher bit.
                                        binary4setHour = circleArray.get(0) + circleArray.get(1) + circleArray.get(2) + circleArray.get(3);
                                        binary3setHour = circleArray.get(4) + circleArray.get(5) + circleArray.get(6) + circleArray.get(7);
                                        binary2setHour = circleArray.get(8) + circleArray.get(9) + circleArray.get(10) + circleArray.get(11);
                                        binary1setHour = circleArray.get(12) + circleArray.get(13) + circleArray.get(14) + circleArray.get(15);
                                        binary24setHour = circleArray.get(16) + circleArray.get(17) + circleArray.get(18) + circleArray.get(19);
                                        binary5setHour = circleArray.get(20) + circleArray.get(21) + circleArray.get(22) + circleArray.get(23);

                                        String setHour1, setHour2, setHour3;
                                        // Two hex digits form one byte per eight hours. setHour1
                                        // covers hours 0-7, setHour2 hours 8-15 and setHour3 hours
                                        // 16-23, each with its lowest hour in the top bit.
                                        // Example: with only hours 0 and 7 selected, the groups
                                        // are "TFFF" and "FFFT", which gives "8" + "1" = "81".
                                        setHour1 = hexstringFrombinarystring(binary4setHour) + hexstringFrombinarystring(binary3setHour);
                                        setHour2 = hexstringFrombinarystring(binary2setHour) + hexstringFrombinarystring(binary1setHour);
                                        setHour3 = hexstringFrombinarystring(binary24setHour) + hexstringFrombinarystring(binary5setHour);

                                        // Each two-digit string parses to a value from 0 to 255;
                                        // for example, "81" gives 129. The (byte) casts in the
                                        // call below keep the eight bits, so 129 is passed as -127
                                        // and "FF" as -1. The receiver gets the bit pattern, not
                                        // the signed value.
                                        int hex24Hours1 = Integer.parseInt(setHour1, 16);
                                        int hex24Hours2 = Integer.parseInt(setHour2, 16);
                                        // The three bytes go to submitOperateMode on the screen
                                        // held in RemoteMain.remoteMainContext, after the leading
                                        // arguments 0x08, 0x01 and 0x00. That field must hold a
                                        // RemoteMain instance, or the cast throws
                                        // ClassCastException on this worker thread.
                                        int hex24Hours3 = Integer.parseInt(setHour3, 16);

                                        ((RemoteMain) RemoteMain.remoteMainContext).submitOperateMode((byte)0x08, (byte)0x01, (byte)0x00, (byte)hex24Hours1, (byte)hex24Hours2, (byte)hex24Hours3);
                                        // The screen closes only after submitOperateMode returns.
                                        // If anything above throws, the worker thread ends and
                                        // finish is not reached.
                                        finish();
                                    }
                                }).start();
                            }
                        }).create().show();



            }
        });

        // The buttons are looked up a second time by the same ids, which return the same views
        // found above, before the click listeners are attached.
        this.btnCircle01 = (Button) findViewById(R.id.Btn_circle_01);

        // Each hour button toggles its own entry: a "T" becomes "F" and shows the plain shape, and
        // anything else becomes "T" and shows the selected shape. The drawable chosen in each
        // branch matches the one onCreate uses for that index, which keeps the picture and
        // circleArray in step, so changing one rule means changing both places. Index 0 ends up as
        // the top bit of the first byte sent on save.
        btnCircle01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        btnCircle02 = (Button) findViewById(R.id.Btn_circle_02);

        btnCircle02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        btnCircle03 = (Button) findViewById(R.id.Btn_circle_03);

        btnCircle03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        btnCircle04 = (Button) findViewById(R.id.Btn_circle_04);

        btnCircle04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        btnCircle05 = (Button) findViewById(R.id.Btn_circle_05);

        btnCircle05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        btnCircle06 = (Button) findViewById(R.id.Btn_circle_06);

        // Index 5 ends the first group of six and uses the right-hand shapes, like indexes 11, 17
        // and 23.
        btnCircle06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        btnCircle07 = (Button) findViewById(R.id.Btn_circle_07);

        // Index 6 starts the second am group with the left-hand shapes.
        btnCircle07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        btnCircle08 = (Button) findViewById(R.id.Btn_circle_08);

        btnCircle08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        btnCircle09 = (Button) findViewById(R.id.Btn_circle_09);

        btnCircle09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        btnCircle10 = (Button) findViewById(R.id.Btn_circle_10);

        btnCircle10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        btnCircle11 = (Button) findViewById(R.id.Btn_circle_11);

        btnCircle11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        btnCircle12 = (Button) findViewById(R.id.Btn_circle_12);

        btnCircle12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        btnCircle13 = (Button) findViewById(R.id.Btn_circle_13);

        // From index 12 the selected state uses the pm drawables. A toggle here still writes only
        // "T" or "F", so the am/pm difference exists only in the picture.
        btnCircle13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        btnCircle14 = (Button) findViewById(R.id.Btn_circle_14);

        btnCircle14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        btnCircle15 = (Button) findViewById(R.id.Btn_circle_15);

        btnCircle15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        btnCircle16 = (Button) findViewById(R.id.Btn_circle_16);

        btnCircle16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        btnCircle17 = (Button) findViewById(R.id.Btn_circle_17);

        btnCircle17.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        btnCircle18 = (Button) findViewById(R.id.Btn_circle_18);

        btnCircle18.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        btnCircle19 = (Button) findViewById(R.id.Btn_circle_19);

        // Index 18 starts the last group of six, covering hours 18 to 23.
        btnCircle19.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        btnCircle20 = (Button) findViewById(R.id.Btn_circle_20);

        btnCircle20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        btnCircle21 = (Button) findViewById(R.id.Btn_circle_21);

        btnCircle21.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        btnCircle22 = (Button) findViewById(R.id.Btn_circle_22);

        btnCircle22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        btnCircle23 = (Button) findViewById(R.id.Btn_circle_23);

        btnCircle23.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        btnCircle24 = (Button) findViewById(R.id.Btn_circle_24);

        // Index 23 is the final hour, 23-24, and becomes the lowest bit of the third byte sent on
        // save.
        btnCircle24.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Maps a four-character "T"/"F" string to one uppercase hex digit, reading "T" as 1 and "F" as
     * 0, with the first character as the highest bit. For example, "TFTT" is 8+0+2+1 = 11 and
     * returns "B". The checks are separate ifs, but the sixteen patterns are distinct, so at most
     * one matches. Any other input, such as lowercase letters or a different length, returns an
     * empty string, and a null argument throws NullPointerException.
     */
    public String hexstringFrombinarystring(String str) {
        String ret = "";
        // All "F" gives "0", so an hour group with nothing selected still adds a digit and keeps
        // each byte at two hex digits.
        if (str.equals("FFFF"))
            ret += "0";
        if (str.equals("FFFT"))
            ret += "1";
        if (str.equals("FFTF"))
            ret += "2";
        if (str.equals("FFTT"))
            ret += "3";
        if (str.equals("FTFF"))
            ret += "4";
        if (str.equals("FTFT"))
            ret += "5";
        if (str.equals("FTTF"))
            ret += "6";
        if (str.equals("FTTT"))
            ret += "7";
        if (str.equals("TFFF"))
            ret += "8";
        if (str.equals("TFFT"))
            ret += "9";
        if (str.equals("TFTF"))
            ret += "A";
        if (str.equals("TFTT"))
            ret += "B";
        if (str.equals("TTFF"))
            ret += "C";
        if (str.equals("TTFT"))
            ret += "D";
        if (str.equals("TTTF"))
            ret += "E";
        // All four set gives "F", the largest digit, so a fully selected eight-hour block becomes
        // "FF", or 255.
        if (str.equals("TTTT"))
            ret += "F";

        return ret;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered in onCreate so it does not outlive the destroyed
        // activity.
        unregisterReceiver(this.appReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Registers appReceiver for four app-wide actions. The appdialogclose action is in the filter,
     * but onReceive has no branch for it, so that broadcast reaches the receiver and changes
     * nothing.
     */
    public void registerReceiver() {
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("com.n_SmartTok.appfinish");
        localIntentFilter.addAction("com.n_SmartTok.appmainreturn");
        localIntentFilter.addAction("com.n_SmartTok.appgatewayreturn");
        localIntentFilter.addAction("com.n_SmartTok.appdialogclose");
        // The filter is copied into a new IntentFilter before registration, and the copy has the
        // same four actions.
        registerReceiver(this.appReceiver, new IntentFilter(localIntentFilter));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // On the home key this sends a logout POST for the stored user id, broadcasts appfinish so
        // that other registered screens close, and then finishes. The POST runs on a worker
        // thread. Any failure, including a missing "id" entry, is caught and logged, and the
        // broadcast and finish still happen.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            try {
                // The logout address is built from MainApplication.SERVER_URL followed by the page
                // name.
                String Url = MainApplication.SERVER_URL + "mobile_logout.asp";

                // The id is URL-encoded as UTF-8 so the body is a valid form field. The value
                // comes from the static map loaded in onCreate, where a preference that was never
                // saved is stored as the text "null" and is sent as is.
                final String Data = "UserID=" + URLEncoder.encode(hashMap.get("id").toString(), "UTF-8");

                // excutePost runs off the UI thread. Its result is not used, and the broadcast
                // below does not wait for the request.
                new Thread(new Runnable() { public void run() { excutePost(Url, Data); } }).start();

                // Logged as soon as the thread starts, before the request has finished.
                Log.e("Logout", "logout!!");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // appfinish also reaches this screen's own receiver, which calls finish as well.
            Intent localIntent = new Intent("com.n_SmartTok.appfinish");
            sendBroadcast(localIntent);
            finish();

        }
        // The event still goes to the default handling, whether or not it was the home key.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Closes this screen on the app-finish, return-to-main and return-to-gateway broadcasts. An
     * action equals at most one of the three strings, so each broadcast leads to at most one
     * finish call from here.
     */
    public final BroadcastReceiver appReceiver = new BroadcastReceiver() {
        public void onReceive(Context paramContext, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.n_SmartTok.appfinish"))
                finish();

            // Both return actions finish this screen the same way as appfinish.
            if (action.equals("com.n_SmartTok.appmainreturn")) {
                finish();
            }
            if (action.equals("com.n_SmartTok.appgatewayreturn")) {
                finish();
            }

        }
    };

    /**
     * Reads the "LoginData" preferences into a raw map of five string entries. Absent keys get
     * defaults: "F" for autoLogin and loginState, and the text "null" for id, pw and
     * encodingUserid. Every entry therefore holds a string rather than a Java null.
     */
    public HashMap loadLoginData() {
        HashMap map = new HashMap();
        // This method only reads the preferences; it never writes them.
        SharedPreferences sharedPreferences = getSharedPreferences("LoginData", MODE_PRIVATE);
        map.put("autoLogin", sharedPreferences.getString("autoLogin", "F"));
        map.put("loginState", sharedPreferences.getString("loginState", "F"));
        map.put("id", sharedPreferences.getString("id", "null"));
        map.put("pw", sharedPreferences.getString("pw", "null"));
        map.put("encodingUserid", sharedPreferences.getString("encodingUserid", "null"));
        return map;
    }

    /**
     * Sends urlParameters as a form-encoded POST body to targetURL and returns the whole response
     * body, with each line break replaced by a carriage return. Any exception, including an error
     * status of 400 or above that makes getInputStream throw, is printed and gives a null result.
     * For example, a body of "OK\nDONE" returns "OK\rDONE\r".
     */
    public static String excutePost(String targetURL, String urlParameters) {
        // Declared outside the try block so the finally block can disconnect it.
        HttpURLConnection connection = null;

        try {
            //Create connection
            URL url = new URL(targetURL);
            // The connection is wrapped by Firebase Performance Monitoring so the request is
            // recorded as a network trace; the wrapped object is still used as a plain
            // HttpURLConnection.
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            // The length counts the body's bytes in the platform default charset, while writeBytes
            // below sends the low eight bits of each char. The two agree for URL-encoded text,
            // which is pure ASCII.
            connection.setRequestProperty("Content-Length",
                    "" + Integer.toString(urlParameters.getBytes().length));
            connection.setRequestProperty("Content-Language", "UTF-8");

            // Caching is off and both directions are enabled; setDoOutput(true) is what allows
            // getOutputStream to be called.
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            //Send request
            DataOutputStream wr = new DataOutputStream(
                    connection.getOutputStream());
            // The body is flushed and the stream closed before the response is read, which
            // completes the request side.
            wr.writeBytes(urlParameters);
            wr.flush();
            wr.close();

            //Get Response
            InputStream is = connection.getInputStream();
            // The response is decoded with the platform default charset.
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;
            // Lines are appended until readLine returns null at the end of the stream.
            StringBuffer response = new StringBuffer();
            while ((line = rd.readLine()) != null) {
                response.append(line);
                // Each line gets a trailing carriage return, so even the last line ends with one,
                // and an empty body returns an empty string.
                response.append('\r');
            }
            rd.close();
            return response.toString();

        } catch (Exception e) {

            e.printStackTrace();
            // Null stands for any failure; the home key path ignores the result in every case.
            return null;

        } finally {

            // connection is still null only when the failure came before a connection object was
            // assigned, and then disconnect is skipped.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
