/*
 * Tests the location-permission gate in Main and Intro. Each test answers the permission request
 * by calling onRequestPermissionsResult directly, then idles the main looper and checks what was
 * started, shown or returned.
 */
package com.kd.SmartTokEng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.kd.SmartTokEng.login.LoginMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * Both location permissions, in the order the tests pass them to onRequestPermissionsResult.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    @Test
    public void mainOpensLoginOnceLocationIsAllowed() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // On start, Main's permission request shows up as a started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        // 9991 is the request code these tests use; 0 is PERMISSION_GRANTED for both entries.
        main.onRequestPermissionsResult(9991, LOCATION, new int[] {0, 0});
        shadowOf(Looper.getMainLooper()).idle();

        // Flow.next fails unless the activity Main started last is LoginMain.
        Flow.next(main, LoginMain.class);
    }

    @Test
    public void mainShowsItsNoticeWhenLocationIsDenied() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Drains the permission-request intent so the assertNull below sees only what the denial
        // started.
        shadowOf(main).getNextStartedActivity();
        // -1 is PERMISSION_DENIED for both entries.
        main.onRequestPermissionsResult(9991, LOCATION, new int[] {-1, -1});
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.location_permission), shadowOf(dialog).getMessage().toString());
        // A denial only shows the notice; nothing is started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void introGoesOnOnceLocationIsAllowedInSettings() {
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Drains the permission request Intro started for a result.
        shadowOf(intro).getNextStartedActivityForResult();
        intro.onRequestPermissionsResult(9991, LOCATION, new int[] {-1, -1});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Pressing the notice's positive button starts the app-details settings screen for a
        // result.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(intro).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        // The permission is granted before the settings screen returns. RESULT_CANCELED is what
        // the settings screen hands back, and Intro then finishes with RESULT_OK anyway.
        shadowOf(intro).receiveResult(settings, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(intro.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());
    }

    @Test
    public void introFinishesWithOkAfterItsPause() {
        // Granted before creation, so Intro asks for nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), Intro.class).putExtra("from", "test");
        Intro intro = Robolectric.buildActivity(Intro.class, start).setup().get();
        // Idling the main looper lets Intro finish. Its result carries RESULT_OK and the same
        // "from" extra it was started with.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(intro.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());
        assertEquals("test", shadowOf(intro).getResultIntent().getStringExtra("from"));
    }
}
