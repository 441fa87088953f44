/*
 * Tests how HomeState parses a status frame built from a Gateway boiler record, and how RemoteMain
 * reacts to certain modes, firmware revisions and option flags. The RemoteMain tests open screens
 * through RemoteControlTest's helpers, read the current tab and the dialogs or toasts shown, and
 * close everything after each test.
 */
package com.kd.SmartTokEng;

import static com.kd.SmartTokEng.RemoteControlTest.confirm;
import static com.kd.SmartTokEng.RemoteControlTest.open;
import static com.kd.SmartTokEng.RemoteControlTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.kd.SmartTokEng.socket.HomeState;
import com.kd.SmartTokEng.tabs.RemoteHeat;
import com.kd.SmartTokEng.tabs.RemoteHotwater;
import com.kd.SmartTokEng.tabs.RemoteMain;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Gateway;

/** The frame and mode rules the remote-control jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class GatewayRulesTest {

    /**
     * Destroys every RemoteMain opened through RemoteControlTest.open, so the next test starts
     * with none.
     */
    @After
    public void closeAll() {
        RemoteControlTest.close();
    }

    @Test
    public void statusFrameFieldsRoomsAndRefusedFrames() {
        Gateway.Boiler boiler = Gateway.boiler("0123456789ABCDEF");
        boiler.errorCode = 0x0102;
        boiler.mode = 6;
        boiler.hours24 = 0x800001;
        HomeState state = new HomeState();
        // Padded to 1024 bytes, like a full read buffer; setState still accepts it.
        byte[] read = Arrays.copyOf(boiler.frame(), 1024);
        assertTrue(state.setState(read));
        // The serial comes back in lower case even though the boiler id is upper case.
        assertEquals("0123456789abcdef", state.sn);
        assertEquals(6, state.modeState);
        // hours24 0x800001 is read back as hex bytes: its high byte gives "80" and its low byte
        // "01".
        assertEquals("80", state.circleReserveSetTime1);
        assertEquals("01", state.circleReserveSetTime3);
        assertTrue(state.isErrorApper());
        assertEquals("0102", state.Errordescription());

        // With these three bytes changed, the frame is still accepted, and the value 7 from byte
        // 45 lands in roomState[1][0].
        read[12] = 2;
        read[14] = 2;
        read[45] = 7;
        assertTrue(state.setState(read));
        assertEquals(7, state.roomState[1][0]);

        // With byte 14 set to 9, the frame is refused and the state reports itself unavailable. A
        // frame cut to 30 bytes is also refused.
        read[14] = 9;
        assertFalse(state.setState(read));
        assertFalse(state.isAvailable());
        assertFalse(state.setState(Arrays.copyOf(read, 30)));
    }

    @Test
    public void aModeOutsideTheListClosesRemoteControl() throws Exception {
        // Mode 7 makes RemoteMain finish at once and show the network-issue toast.
        Gateway.boiler("0000000000000031").mode = 7;
        RemoteMain main = open("0000000000000031");
        assertTrue(main.isFinishing());
        assertEquals(main.getString(R.string.error_network_issue), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newFirmwareShowsReservationModesOnTheHeatTab() throws Exception {
        // With swRev 0x0B and mode 5, the heat tab opens and shows program_text.
        Gateway.boiler("0000000000000032").swRev = 0x0B;
        Gateway.boiler("0000000000000032").mode = 5;
        RemoteMain main = open("0000000000000032");
        Activity heat = main.getCurrentActivity();
        assertTrue(heat instanceof RemoteHeat);
        assertEquals(View.VISIBLE, heat.findViewById(R.id.program_text).getVisibility());
    }

    @Test
    public void theBathOptionKeepsHotWaterOnTheHeatTab() throws Exception {
        // With option flag 0x20 and mode 8, pressing the hot-water tab leaves the heat tab current
        // and shows the not-supported dialog.
        Gateway.boiler("0000000000000034").optionUseFg = 0x20;
        Gateway.boiler("0000000000000034").mode = 8;
        RemoteMain main = open("0000000000000034");
        assertTrue(main.getCurrentActivity() instanceof RemoteHeat);
        assertTrue(tab(main, R.id.hotwater_tab_btn) instanceof RemoteHeat);
        assertEquals(main.getString(R.string.not_support_function), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    @Test
    public void powerOffKeepsTheTabInUse() throws Exception {
        // After power off from the hot-water tab, the boiler's mode is 1 and that tab stays
        // current. Its cover shows and its save button is disabled.
        RemoteMain main = open("0000000000000033");
        Activity water = tab(main, R.id.hotwater_tab_btn);
        confirm(water, R.id.Btn_heat_power);
        assertEquals(1, Gateway.boiler("0000000000000033").mode);
        assertTrue(main.getCurrentActivity() instanceof RemoteHotwater);
        assertEquals(View.VISIBLE, water.findViewById(R.id.Layout_hidden_window).getVisibility());
        assertFalse(water.findViewById(R.id.Btn_heat_save).isEnabled());
    }
}
