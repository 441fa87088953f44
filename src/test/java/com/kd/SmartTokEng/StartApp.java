/*
 * Starts the cloud service, the gateway on SERVER_PORT and the Wi-Fi module in that order,
 * printing the address each one serves. It then builds Main, grants both location permissions and
 * delivers the permission result, so Main goes on to open LoginMain. print then walks LoginMain's
 * view tree and writes every visible text to standard output.
 */
package com.kd.SmartTokEng;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.kd.SmartTokEng.login.LoginMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CloudService;
import standin.Gateway;
import standin.WifiModule;

/**
 * The start: runs the launcher as the host does (README: the start command). It starts the
 * stand-ins, Robolectric creates Main, the user allows location, Main opens LoginMain, and this
 * prints what the login screen shows. The default test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        CloudService.start();
        System.out.println("== cloud service stand-in serving " + MainApplication.SERVER_URL);
        Gateway.start(MainApplication.SERVER_PORT);
        System.out.println("== gateway stand-in on " + MainApplication.SERVER_IP + ":" + MainApplication.SERVER_PORT);
        WifiModule.start();
        System.out.println("== Wi-Fi module stand-in serving " + MainApplication.MODULE_URL + "process_data.json");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Permissions are granted on the application first, so any permission check made while
        // handling the result sees them as held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
        // Each 0 is PackageManager.PERMISSION_GRANTED, one per requested permission, in the same
        // order as the location array.
        main.onRequestPermissionsResult(9991, location, new int[] {0, 0});
        // Runs the work posted to the main looper, so the activity start is queued before
        // Flow.next looks for it.
        shadowOf(Looper.getMainLooper()).idle();

        Activity login = Flow.next(main, LoginMain.class);
        System.out.println("== " + login.getClass().getSimpleName() + " shows:");
        print(login.getWindow().getDecorView());
    }

    /**
     * Depth-first walk in which a view that is not VISIBLE returns before its children are
     * reached, so a whole hidden subtree is skipped. An empty EditText prints its hint in
     * brackets: an empty field with hint "ID" prints "EditText: [ID]". A text view with no text
     * and no hint prints nothing, while other views print their content description when one is
     * set.
     */
    static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().toString();
            if (text.isEmpty() && v instanceof EditText && t.getHint() != null) text = "[" + t.getHint() + "]";
            if (!text.isEmpty()) System.out.println("  " + v.getClass().getSimpleName() + ": " + text);
        } else if (v.getContentDescription() != null) {
            System.out.println("  " + v.getClass().getSimpleName() + ": " + v.getContentDescription());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i));
        }
    }
}
