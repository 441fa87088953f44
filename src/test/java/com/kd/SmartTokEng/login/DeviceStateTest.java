/*
 * Checks what DeviceState does after a login, against CloudService. open logs the user in, follows
 * the started activity to DeviceState and waits for its answer, so every test starts from a loaded
 * screen. The tests cover the start button opening RemoteMain with the user's device, the notice
 * and delete button shown for a user made with Cloud.user(false), and the close button logging
 * out.
 */
package com.kd.SmartTokEng.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.kd.SmartTokEng.Cloud;
import com.kd.SmartTokEng.Flow;
import com.kd.SmartTokEng.R;
import com.kd.SmartTokEng.tabs.RemoteMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CloudService;

/** DeviceState after a login: the boiler's state from gateway_list, start, close and delete. */
@RunWith(RobolectricTestRunner.class)
public class DeviceStateTest {

    /**
     * Waits for DeviceState's own request, so the screen is filled before it is returned.
     */
    static DeviceState open(Cloud.User u) {
        DeviceState state = Flow.next(Cloud.login(u.id, u.pw), DeviceState.class);
        Cloud.awaitAnswer();
        return state;
    }

    @Test
    public void onlineBoilerStartsRemoteMainWithItsGateway() {
        Cloud.User u = Cloud.user(true);
        DeviceState state = open(u);
        // For a user made with Cloud.user(true), the delete button stays hidden.
        assertEquals(View.GONE, state.findViewById(R.id.btn_del).getVisibility());

        state.findViewById(R.id.btn_boiler_status).performClick();
        Intent started = shadowOf(state).getNextStartedActivity();
        assertEquals(RemoteMain.class.getName(), started.getComponent().getClassName());
        // The first entry of the gatewayArray extra must be the user's device id.
        assertEquals(u.dev, started.getStringArrayListExtra("gatewayArray").get(0));
    }

    @Test
    public void offlineBoilerIsShownAndDeletingTheAccountRemovesTheUser() {
        Cloud.User u = Cloud.user(false);
        DeviceState state = open(u);
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(state.getString(R.string.device_not_control), shadowOf(notice).getMessage().toString());
        state.findViewById(R.id.btn_boiler_status).performClick();
        // The start button does nothing for this user: no activity is started.
        assertNull(shadowOf(state).getNextStartedActivity());
        assertEquals(View.VISIBLE, state.findViewById(R.id.btn_del).getVisibility());

        state.findViewById(R.id.btn_del).performClick();
        // Delete asks for confirmation first; Cloud.confirm accepts it before the request goes
        // out.
        Cloud.confirm();
        Cloud.awaitAnswer();
        assertEquals(state.getString(R.string.complete), ShadowToast.getTextOfLatestToast());
        // The record is gone, so a later login with the same details gets loginMain_error01.
        assertNull(CloudService.user(u.id));

        Cloud.login(u.id, u.pw);
        assertEquals(state.getString(R.string.loginMain_error01), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closeLogsOutOnTheServiceAndKeepsTheId() {
        Cloud.User u = Cloud.user(true);
        DeviceState state = open(u);
        state.findViewById(R.id.close_Btn).performClick();

        // Logout is asynchronous, so the login field is polled; the saved id remains in LoginData
        // afterwards.
        Flow.waitUntil(() -> "0".equals(CloudService.user(u.id).get("login")));
        assertTrue(state.isFinishing());
        assertEquals(u.id, AccountTest.loginData(state).getString("id", null));
    }
}
