/*
 * Drives each remote-control job through RemoteMain and its tab activities against Gateway boiler
 * records, then checks both the record's fields and what the screens show. The static helpers open
 * RemoteMain with saved login data, wait until every dialog is closed, click and confirm buttons,
 * and read labels and backgrounds. GatewayRulesTest reuses them. Temperatures are held in
 * half-degree units, so a stored 45 shows as "22.5". Every opened RemoteMain is kept in a list and
 * destroyed after each test.
 */
package com.kd.SmartTokEng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.kd.SmartTokEng.tabs.RemoteHeat;
import com.kd.SmartTokEng.tabs.RemoteHotwater;
import com.kd.SmartTokEng.tabs.RemoteMain;
import com.kd.SmartTokEng.tabs.RemoteReserve;
import com.kd.SmartTokEng.tabs.RemoteReserveCircle;
import com.kd.SmartTokEng.tabs.RemoteReserveCircleOld;
import com.kd.SmartTokEng.tabs.RemoteReserveRepeat;
import com.kd.SmartTokEng.tabs.RemoteSetting;
import com.kd.SmartTokEng.tabs.RemoteSettingHeat;
import com.kd.SmartTokEng.tabs.RemoteSettingHelp;
import com.kd.SmartTokEng.tabs.RemoteSettingVersion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.Gateway;

/** The remote-control jobs, through RemoteMain and its tabs against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest {

    /**
     * Holds every RemoteMain controller opened through open until close destroys them.
     */
    private static final List<ActivityController<RemoteMain>> OPEN = new ArrayList<ActivityController<RemoteMain>>();

    /** Opens RemoteMain as DeviceState's Start does, after LoginMain left its preferences, and waits for the first frame. */
    static RemoteMain open(String gatewayId) throws Exception {
        // Starts Gateway on the app's own server port.
        Gateway.start(MainApplication.SERVER_PORT);
        // Leaves the "LoginData" preferences as a finished login would, with loginState "T",
        // before RemoteMain reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("LoginData", 0).edit().putString("loginState", "T")
                .putString("id", "user1").putString("pw", "secret1").putString("encodingUserid", "ENC1").commit();
        // The gateway id, followed by nine more entries passed through as given.
        ArrayList<String> gateway = new ArrayList<String>(Arrays.asList(gatewayId, "1", "1", "1", "1", "0", "0", "0", "0", "0"));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), RemoteMain.class).putExtra("gatewayArray", gateway);
        // setup runs create, start and resume on the activity.
        ActivityController<RemoteMain> main = Robolectric.buildActivity(RemoteMain.class, start).setup();
        OPEN.add(main);
        settle();
        return main.get();
    }

    /** Closes the remote-control screens opened so far, as leaving them does. */
    @After
    public void closeAll() {
        close();
    }

    static void close() {
        // Each controller goes through pause, stop and destroy in turn. The list is then cleared
        // so a later close does not touch them again.
        for (ActivityController<RemoteMain> main : OPEN) main.pause().stop().destroy();
        OPEN.clear();
    }

    /** Waits until the last frame is shown: every progress dialog is closed. */
    static void settle() {
        Flow.waitUntil(() -> {
            // Any dialog that is still showing counts as not settled, including confirmations, so
            // call this only after OK has been pressed.
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) return false;
            return true;
        });
    }

    static void click(Activity a, int id) {
        // performClick returns false when the view has no click listener, so a click on a dead
        // button fails the test here.
        assertTrue(a.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses one of RemoteMain's tab buttons and hands back the tab's activity. */
    static Activity tab(RemoteMain main, int button) {
        click(main, button);
        // Returns whichever tab activity RemoteMain now shows, which may still be the previous tab
        // if the switch was refused.
        return main.getCurrentActivity();
    }

    /** Clicks a button that asks for confirmation, presses OK, and waits for the frame that answers. */
    static void confirm(Activity a, int id) {
        // The click opens the confirmation, OK sends the change, and settle waits until every
        // dialog has closed.
        click(a, id);
        ok();
        settle();
    }

    /** Presses OK on the confirmation the last click opened. */
    static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int background(Activity a, int id) {
        // Compares backgrounds by the drawable resource id they were created from.
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void connectsAndShowsTheBoilerThenClosesOnAnErrorFrame() throws Exception {
        // insideTemp 45 shows as "22.5", that is 45 / 2.
        Gateway.boiler("00000000000000A1").insideTemp = 45;
        RemoteMain main = open("00000000000000A1");
        Activity heat = main.getCurrentActivity();
        assertTrue(heat instanceof RemoteHeat);
        assertEquals("22.5", text(heat, R.id.insidetemp_heat_text));
        assertEquals(heat.getString(R.string.now_inside_temp), text(heat, R.id.Txt_tempTitle));
        assertEquals(R.drawable.remoteheat_insidetemp_btn_press, background(heat, R.id.Btn_heat_insideTemp));
        assertEquals("23.0", text(heat, R.id.Txt_heatSetBallTemp));

        close();
        // errorCode 0x1A comes out in the error broadcast as four lower-case hex digits, "001a".
        Gateway.boiler("00000000000000A2").errorCode = 0x1A;
        RemoteMain failing = open("00000000000000A2");
        Flow.waitUntil(failing::isFinishing);
        Intent error = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if ("com.n_SmartTok.apperrorappear".equals(i.getAction())) error = i;
        assertEquals("001a", error.getStringExtra("errorcode"));
    }

    @Test
    public void powerAndAwayFromTheHeatTab() throws Exception {
        RemoteMain main = open("00000000000000B1");
        Gateway.Boiler boiler = Gateway.boiler("00000000000000B1");
        Activity heat = main.getCurrentActivity();
        View cover = heat.findViewById(R.id.Layout_hidden_window);

        // The first press leaves mode 1 with the cover showing; the second brings mode 3 back and
        // hides the cover.
        confirm(heat, R.id.Btn_heat_power);
        assertEquals(1, boiler.mode);
        assertEquals(View.VISIBLE, cover.getVisibility());
        assertEquals(R.drawable.remotecontrol_power_btn_default, background(heat, R.id.Btn_heat_power));

        confirm(heat, R.id.Btn_heat_power);
        assertEquals(3, boiler.mode);
        assertEquals(View.INVISIBLE, cover.getVisibility());

        // Away sets mode 2, and pressing it again returns to mode 3, with the button background
        // following each change.
        confirm(heat, R.id.Btn_heat_goOut);
        assertEquals(2, boiler.mode);
        assertEquals(R.drawable.remotecontrol_goout_btn_press, background(heat, R.id.Btn_heat_goOut));

        confirm(heat, R.id.Btn_heat_goOut);
        assertEquals(3, boiler.mode);
        assertEquals(R.drawable.remotecontrol_goout_btn_default, background(heat, R.id.Btn_heat_goOut));
    }

    @Test
    public void insideAndOndolHeatingStepAndSave() throws Exception {
        // Mode 4 shows 60.0 in the temperature label.
        Gateway.boiler("00000000000000C1").mode = 4;
        RemoteMain main = open("00000000000000C1");
        Gateway.Boiler boiler = Gateway.boiler("00000000000000C1");
        Activity heat = main.getCurrentActivity();
        assertEquals("60.0", text(heat, R.id.insidetemp_heat_text));

        click(heat, R.id.Btn_heat_insideTemp);
        assertEquals("23.0", text(heat, R.id.Txt_heatSetBallTemp));
        // Each step is 0.5 degrees: 23.0 + 0.5 + 0.5 - 0.5 = 23.5, which is stored as 47.
        click(heat, R.id.Btn_heat_plus);
        click(heat, R.id.Btn_heat_plus);
        click(heat, R.id.Btn_heat_minus);
        assertEquals("23.5", text(heat, R.id.Txt_heatSetBallTemp));
        confirm(heat, R.id.Btn_heat_save);
        assertEquals(3, boiler.mode);
        assertEquals(47, boiler.insideSet);
        assertEquals("23.5", text(heat, R.id.Txt_heatSetBallTemp));

        click(heat, R.id.Btn_heat_ondolTemp);
        // One step down from 60.0 gives 59.5, stored as 119. Saving switches to mode 4 and changes
        // the label's title.
        click(heat, R.id.Btn_heat_minus);
        assertEquals("59.5", text(heat, R.id.Txt_heatSetBallTemp));
        confirm(heat, R.id.Btn_heat_save);
        assertEquals(4, boiler.mode);
        assertEquals(119, boiler.ondolSet);
        assertEquals("59.5", text(heat, R.id.insidetemp_heat_text));
        assertEquals(heat.getString(R.string.now_ondol_setting_temp), text(heat, R.id.Txt_tempTitle));
    }

    @Test
    public void hotWaterTemperatureAndHotWaterOnly() throws Exception {
        RemoteMain main = open("00000000000000D1");
        Gateway.Boiler boiler = Gateway.boiler("00000000000000D1");
        Activity water = tab(main, R.id.hotwater_tab_btn);
        assertTrue(water instanceof RemoteHotwater);
        assertEquals("45.0", text(water, R.id.insidetemp_heat_text));

        // Hot water only sets mode 8, and the same tab activity stays current.
        confirm(water, R.id.Btn_only_hotwater);
        assertEquals(8, boiler.mode);
        assertEquals(water, main.getCurrentActivity());
        assertEquals(R.drawable.remotehotwater_only_btn_press, background(water, R.id.Btn_only_hotwater));

        // On this tab one step is 1 degree: 45.0 becomes 46.0, stored as 92.
        click(water, R.id.Btn_heat_plus);
        confirm(water, R.id.Btn_heat_save);
        assertEquals(92, boiler.hotwaterSet);
        assertEquals("46.0", text(water, R.id.insidetemp_heat_text));
    }

    @Test
    public void hotWaterStepsOnAnLcnBoiler() throws Exception {
        // Model type 3 shows the LCN layout in place of the stepper. Picking button 2 there stores
        // hotwaterSet 2.
        Gateway.boiler("00000000000000D2").boilerModelType = 3;
        Gateway.boiler("00000000000000D2").hotwaterSet = 1;
        RemoteMain main = open("00000000000000D2");
        Activity water = tab(main, R.id.hotwater_tab_btn);
        assertEquals(View.VISIBLE, water.findViewById(R.id.layoutLCN).getVisibility());
        assertEquals(View.GONE, water.findViewById(R.id.layoutSmartTok).getVisibility());

        click(water, R.id.btnHotwater2);
        confirm(water, R.id.Btn_heat_save_lcn);
        assertEquals(2, Gateway.boiler("00000000000000D2").hotwaterSet);
    }

    @Test
    public void repeatReservationComesBackOnTheReserveTab() throws Exception {
        RemoteMain main = open("00000000000000E1");
        Activity reserve = tab(main, R.id.reserve_tab_btn);
        assertTrue(reserve instanceof RemoteReserve);
        click(reserve, R.id.deviceBtnLayout08);
        RemoteReserveRepeat repeat = Flow.next(reserve, RemoteReserveRepeat.class);
        // From 0:00, two hour steps and one minute step down give 2 hours and 59 minutes. The
        // subtitle lists the minute first and pads the hour to "02".
        click(repeat, R.id.Btn_hour_plus);
        click(repeat, R.id.Btn_hour_plus);
        click(repeat, R.id.Btn_minute_minus);
        click(repeat, R.id.Btn_Repeat_save);
        ok();
        String shown = reserve.getString(R.string.resv_repeat_time) + " 59" + reserve.getString(R.string.resv_repeat_min) + " 02" + reserve.getString(R.string.resv_repeat_hour);
        Flow.waitUntil(() -> shown.equals(text(reserve, R.id.Text_Repeat_subtitle)));
        assertEquals(5, Gateway.boiler("00000000000000E1").mode);
        assertTrue(repeat.isFinishing());
    }

    @Test
    public void twentyFourHourReservationOnBothReserveScreens() throws Exception {
        RemoteMain main = open("00000000000000F1");
        Activity reserve = tab(main, R.id.reserve_tab_btn);
        click(reserve, R.id.deviceBtnLayout09);
        RemoteReserveCircleOld old = Flow.next(reserve, RemoteReserveCircleOld.class);
        // Buttons 01, 10 and 24 appear in the subtitle as the hours "0 9 23 ", and the boiler
        // record's hours24 becomes 0x804001.
        click(old, R.id.Btn_circle_01);
        click(old, R.id.Btn_circle_10);
        click(old, R.id.Btn_circle_24);
        click(old, R.id.Btn_Repeat_save);
        ok();
        Flow.waitUntil(() -> "0 9 23 ".equals(text(reserve, R.id.Text_Circle_subtitle)));
        assertEquals(0x804001, Gateway.boiler("00000000000000F1").hours24);

        close();
        // With swRev 0x0B the reserve tab opens RemoteReserveCircle directly. Picking buttons 02
        // and 13 stores 0x400800 and leaves mode 6.
        Gateway.boiler("00000000000000F2").swRev = 0x0B;
        RemoteMain main11 = open("00000000000000F2");
        Activity circle = tab(main11, R.id.reserve_tab_btn);
        assertTrue(circle instanceof RemoteReserveCircle);
        click(circle, R.id.Btn_circle_02);
        click(circle, R.id.Btn_circle_13);
        confirm(circle, R.id.Btn_Repeat_save);
        assertEquals(0x400800, Gateway.boiler("00000000000000F2").hours24);
        assertEquals(6, Gateway.boiler("00000000000000F2").mode);
    }

    @Test
    public void heatingPowerFromTheSettingsTab() throws Exception {
        // In mode 1 the settings tab reports low heating power. Picking button 03 sets heatType 3,
        // and the status then reads high.
        Gateway.boiler("0000000000000011").mode = 1;
        RemoteMain main = open("0000000000000011");
        Activity setting = tab(main, R.id.setting_tab_btn);
        assertTrue(setting instanceof RemoteSetting);
        assertEquals(setting.getString(R.string.status_now_heatting_power_low), text(setting, R.id.Text_heat_status));

        click(setting, R.id.deviceBtnLayout02);
        RemoteSettingHeat power = Flow.next(setting, RemoteSettingHeat.class);
        click(power, R.id.Btn_Heat_03);
        click(power, R.id.Btn_heat_save);
        ok();
        Flow.waitUntil(() -> setting.getString(R.string.status_now_heatting_power_high).equals(text(setting, R.id.Text_heat_status)));
        assertEquals(3, Gateway.boiler("0000000000000011").heatType);
        assertTrue(power.isFinishing());
    }

    @Test
    public void tabButtonsSwitchAndRefreshFromTheLastFrame() throws Exception {
        Gateway.Boiler boiler = Gateway.boiler("0000000000000012");
        // Mode 5 opens RemoteMain on the reserve tab, and its subtitle shows 30 minutes then 12
        // hours.
        boiler.mode = 5;
        boiler.repeatHour = 12;
        boiler.repeatMinute = 30;
        RemoteMain main = open("0000000000000012");
        Activity reserve = main.getCurrentActivity();
        assertTrue(reserve instanceof RemoteReserve);
        assertEquals(reserve.getString(R.string.resv_repeat_time) + " 30" + reserve.getString(R.string.resv_repeat_min) + " 12" + reserve.getString(R.string.resv_repeat_hour),
                text(reserve, R.id.Text_Repeat_subtitle));

        confirm(reserve, R.id.Btn_reserve_power);
        assertEquals(1, boiler.mode);
        assertEquals(reserve, main.getCurrentActivity());
        // After power off, the subtitle is emptied and the reserve tab stays current.
        assertEquals("", text(reserve, R.id.Text_Repeat_subtitle));

        Activity water = tab(main, R.id.hotwater_tab_btn);
        // Each tab shows the boiler's values from the last frame when switched to, with the cover
        // showing while power is off.
        assertEquals("45.0", text(water, R.id.insidetemp_heat_text));
        assertEquals(View.VISIBLE, water.findViewById(R.id.Layout_hidden_window).getVisibility());
        assertEquals(main.getString(R.string.status_now_heatting_power_low), text(tab(main, R.id.setting_tab_btn), R.id.Text_heat_status));
        Activity heat = tab(main, R.id.heat_tab_btn);
        assertEquals("22.0", text(heat, R.id.insidetemp_heat_text));
        assertEquals(View.VISIBLE, heat.findViewById(R.id.Layout_hidden_window).getVisibility());
        // Coming back to the reserve tab gives the same activity instance, under the tag
        // "remote_reserve".
        assertEquals(reserve, tab(main, R.id.reserve_tab_btn));
        assertEquals("remote_reserve", main.getTabHost().getCurrentTabTag());
    }

    @Test
    public void versionShowsBothVersionsAndLongPressTogglesTheTimeLine() throws Exception {
        RemoteMain main = open("0000000000000013");
        Activity setting = tab(main, R.id.setting_tab_btn);
        click(setting, R.id.deviceBtnLayout13);
        RemoteSettingVersion version = Flow.next(setting, RemoteSettingVersion.class);
        assertEquals("APP Ver 1.05.00", text(version, R.id.text_version));
        assertEquals("F/W Ver 1.0", text(version, R.id.text_version_fw));

        // The first long press shows text_time on the heat tab as "Time : 0". The second hides it,
        // and switching back to the heat tab brings that change onto the screen.
        version.findViewById(R.id.text_version).performLongClick();
        View time = tab(main, R.id.heat_tab_btn).findViewById(R.id.text_time);
        assertEquals(View.VISIBLE, time.getVisibility());
        assertEquals("Time : 0", ((TextView) time).getText().toString());
        version.findViewById(R.id.text_version).performLongClick();
        click(main, R.id.heat_tab_btn);
        assertEquals(View.GONE, time.getVisibility());

        click(main, R.id.setting_tab_btn);
        click(setting, R.id.deviceBtnLayout15);
        // The help page opened from row 15 finishes when its close button is pressed.
        RemoteSettingHelp help = Flow.next(setting, RemoteSettingHelp.class);
        click(help, R.id.close_Btn);
        assertTrue(help.isFinishing());
    }
}
