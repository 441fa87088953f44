package com.kd.SmartTokEng.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.kd.SmartTokEng.Cloud;
import com.kd.SmartTokEng.Flow;
import com.kd.SmartTokEng.MainApplication;
import com.kd.SmartTokEng.Phone;
import com.kd.SmartTokEng.R;
import com.kd.SmartTokEng.tabs.RemoteHeat;
import com.kd.SmartTokEng.tabs.RemoteMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CloudService;
import standin.Gateway;
import standin.WifiModule;

/** The provisioning jobs through LoginWifi and LoginApSetup, against the Wi-Fi module and cloud stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class WifiSetupTest {

    /** Presses "next" (the negative button) of the notice shown last, as the user goes on. */
    static void next() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the main looper's queued work, such as dismissing the dialog and starting the next
        // screen, before the caller looks at the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the latest dialog's message so a test can compare it with a string resource.
     */
    static String message() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    /**
     * Scans every broadcast the application has sent so far and is true at the first one with this
     * action; it cannot tell one send from several.
     */
    static boolean sent(String action) {
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) return true;
        }
        return false;
    }

    /**
     * The "status" extra picks LoginWifi's job ("connect" or "findid" here); setup() takes the
     * screen through create, start and resume.
     */
    static LoginWifi wifi(String status) {
        return Robolectric.buildActivity(LoginWifi.class, new Intent().putExtra("status", status)).setup().get();
    }

    /** After the screen's Wi-Fi button: goes on past its notice, lets LoginWifi join the module and waits for the module's scan list. */
    static LoginApSetup openSetup(Activity from) {
        next();
        LoginWifi wifi = Flow.next(from, LoginWifi.class);
        // The next started activity appears once LoginWifi has joined the module; peeking leaves
        // that intent queued for Flow.next to take.
        Flow.waitUntil(() -> shadowOf(wifi).peekNextStartedActivity() != null);
        LoginApSetup setup = Flow.next(wifi, LoginApSetup.class);
        // The module's scan list can fill late, so this wait passes a longer limit of 45.
        Flow.waitUntil(() -> ((ListView) setup.findViewById(R.id.list_wifi)).getCount() > 0, 45);
        return setup;
    }

    /** Picks the home network by name, types its password (none for an open one) and goes on. */
    static void pick(LoginApSetup setup, String ssid, String password) {
        ListView list = setup.findViewById(R.id.list_wifi);
        // Clicks the first row whose text contains ssid.
        shadowOf(list).performItemClick(shadowOf(list).findIndexOfItemContainingText(ssid));
        Dialog d = ShadowDialog.getLatestDialog();
        // A null password leaves the field as it is, which is how the open "Cafe Free" network is
        // joined.
        if (password != null) ((EditText) d.findViewById(R.id.edit_password)).setText(password);
        d.findViewById(R.id.button_ok).performClick();
    }

    @Test
    public void registrationTakesTheRenewedModuleIdAndTheNewUserLogsIn() throws Exception {
        // The phone starts on the module's network, so the Wi-Fi button's checks pass.
        Phone.setUp(Phone.MODULE_AP);
        LoginRegister reg = AccountTest.openRegister();
        // Kept so the test can show that joining gave the module a new id.
        String before = WifiModule.deviceId();
        reg.findViewById(R.id.btn_wifi).performClick();
        LoginApSetup setup = openSetup(reg);
        ListView list = setup.findViewById(R.id.list_wifi);
        assertEquals(3, list.getCount());
        assertEquals(WifiModule.HOME, list.getItemAtPosition(0));

        pick(setup, WifiModule.HOME, WifiModule.HOME_PASSWORD);
        // layoutDim goes back to GONE when the job ends; registerDID is read only after that.
        Flow.waitUntil(() -> reg.findViewById(R.id.layoutDim).getVisibility() == View.GONE);
        String dev = ((EditText) reg.findViewById(R.id.registerDID)).getText().toString();
        assertEquals(WifiModule.deviceId(), dev);
        assertNotEquals(before, dev);
        assertTrue(setup.isFinishing());

        AccountTest.submit(reg, "wifiuser1");
        assertEquals(reg.getString(R.string.complete), ShadowToast.getTextOfLatestToast());
        // The service stored the module's id for the new user, so the cloud link rests on the id
        // the job wrote into the form.
        assertEquals(dev, CloudService.user("wifiuser1").get("DeviceID"));
        // Cloud.login returns LoginMain, and Flow.next takes the DeviceState it starts;
        // awaitAnswer waits for the service's reply before the button is used.
        DeviceState state = Flow.next(Cloud.login("wifiuser1", "secret1"), DeviceState.class);
        Cloud.awaitAnswer();

        // DeviceState's Start opens RemoteMain on the module's id, which is also the gateway id.
        Gateway.start(MainApplication.SERVER_PORT);
        // The status frame counts in half degrees, so 41 shows as 20.5, the text the wait below
        // looks for on RemoteHeat.
        Gateway.boiler(dev).insideTemp = 41;
        state.findViewById(R.id.btn_boiler_status).performClick();
        // RemoteMain is built from the intent DeviceState queued, because Robolectric does not
        // launch started activities itself.
        ActivityController<RemoteMain> remote = Robolectric.buildActivity(RemoteMain.class, shadowOf(state).getNextStartedActivity()).setup();
        try {
            Flow.waitUntil(() -> remote.get().getCurrentActivity() instanceof RemoteHeat
                    && "20.5".equals(((TextView) remote.get().getCurrentActivity().findViewById(R.id.insidetemp_heat_text)).getText().toString()));
        } finally {
            // Runs in finally so RemoteMain is torn down even when the wait fails.
            remote.pause().stop().destroy();
        }
    }

    /** A user whose boiler is offline presses DeviceState's Wi-Fi button, on a phone at home. */
    static LoginApSetup rejoin() {
        Phone.setUp(Phone.HOME);
        // Cloud.user(false) gives the user with an offline boiler.
        DeviceState state = DeviceStateTest.open(Cloud.user(false));
        state.findViewById(R.id.btn_wifi).performClick();
        return openSetup(state);
    }

    @Test
    public void rejoiningFromDeviceStateEndsWithWificonnect() {
        LoginApSetup setup = rejoin();
        pick(setup, "Cafe Free", null);

        Flow.waitUntil(setup::isFinishing);
        assertTrue(sent("com.n_SmartTok.wificonnect"));
        assertEquals("Cafe Free", WifiModule.network());
    }

    @Test
    public void findIdFillsTheFieldWithTheModuleId() {
        Phone.setUp(Phone.HOME);
        ActivityController<LoginFind> find = Robolectric.buildActivity(LoginFind.class).setup();
        find.get().findViewById(R.id.findDid).performClick();
        next();
        // LoginFind is paused while LoginWifi is in front, as it would be on a device.
        find.pause();
        LoginWifi wifi = Flow.next(find.get(), LoginWifi.class);
        Flow.waitUntil(wifi::isFinishing);
        // Resumed only after LoginWifi has finished, as when the user comes back, and before the
        // field is read.
        find.resume();
        assertEquals(WifiModule.deviceId(), ((EditText) find.get().findViewById(R.id.findDid)).getText().toString());
    }

    @Test
    public void aJoinTheModuleRefusesEndsWithWififail() {
        LoginApSetup setup = rejoin();
        String before = WifiModule.network();
        // The module refuses the wrong password, so its network must stay as recorded above.
        pick(setup, WifiModule.HOME, "wrongpass");

        Flow.waitUntil(setup::isFinishing);
        assertEquals(setup.getString(R.string.sorry_please_again), ShadowToast.getTextOfLatestToast());
        assertTrue(sent("com.n_SmartTok.wififail"));
        assertFalse(sent("com.n_SmartTok.wificonnect"));
        assertEquals(before, WifiModule.network());
    }

    @Test
    public void loginWifiEndsWithWififailWhenTheModuleRefuses() {
        Phone.setUp(Phone.MODULE_AP);
        WifiModule.refuse("productid");
        try {
            LoginWifi wifi = wifi("findid");
            Flow.waitUntil(wifi::isFinishing);
            assertEquals(wifi.getString(R.string.sorry_please_again), ShadowToast.getTextOfLatestToast());
            assertTrue(sent("com.n_SmartTok.wififail"));
        } finally {
            WifiModule.refuse(null);
        }
    }

    @Test
    public void loginWifiTakesOnlyModuleNetworksAndLetsTheUserPickAmongSeveral() {
        // Neither "NR12345" nor "NRG-Guest-5G" counts as a module network, so LoginWifi shows the
        // not-in-AP-mode notice and finishes once it is confirmed.
        Phone.setUp(Phone.HOME, Phone.HOME, "NR12345", "NRG-Guest-5G");
        LoginWifi none = wifi("connect");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(none.getString(R.string.rc_not_apmode_chcek_rc_status), message());
        Cloud.confirm();
        assertTrue(none.isFinishing());

        // Two module networks are in the scan, so LoginWifi lists both and starts nothing until
        // the user chooses.
        Phone.setUp(Phone.HOME, "NR0000001", Phone.HOME, "NR0000002");
        LoginWifi two = wifi("connect");
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = two.findViewById(R.id.list_wifi);
        assertEquals(2, list.getCount());
        assertNull(shadowOf(two).peekNextStartedActivity());
        // Row 1 is "NR0000002", which must arrive as the SSID extra.
        shadowOf(list).performItemClick(1);
        two.findViewById(R.id.btnOk).performClick();
        Flow.waitUntil(() -> shadowOf(two).peekNextStartedActivity() != null);
        assertEquals("NR0000002", shadowOf(two).getNextStartedActivity().getStringExtra("SSID"));

        // The chosen network was handed on; OK again with none chosen starts nothing.
        two.findViewById(R.id.btnOk).performClick();
        // getNextStartedActivity above consumed the earlier intent, so null here means the second
        // OK started nothing.
        assertNull(shadowOf(two).peekNextStartedActivity());
    }

    @Test
    public void wifiButtonWantsLocationOnAndThePhoneOnTheModuleNetwork() {
        Phone.setUp(Phone.HOME);
        LoginRegister reg = Robolectric.buildActivity(LoginRegister.class).setup().get();
        reg.findViewById(R.id.btn_wifi).performClick();
        next();
        // The phone is on the home network rather than the module's, so after the first notice the
        // button stops at device_not_connected.
        assertEquals(reg.getString(R.string.device_not_connected), message());

        // With GPS off the button stops at the gps_on notice and starts no activity.
        shadowOf(reg.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        reg.findViewById(R.id.btn_wifi).performClick();
        assertEquals(reg.getString(R.string.gps_on), message());
        assertNull(shadowOf(reg).getNextStartedActivity());
    }
}
