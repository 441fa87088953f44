package com.kd.SmartTokEng;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.EditText;

import com.kd.SmartTokEng.login.LoginMain;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.CloudService;

/** Test helper: users on the cloud stand-in (started here), and the login every account job begins with. */
public final class Cloud {

    /**
     * One counter for user numbers and boiler ids alike, so every call in a run gets values no
     * earlier call used.
     */
    private static int next;

    /** A user of the stand-in: id, password, name and boiler id. */
    public static final class User {
        public final String id, pw, name, dev;

        User(int n, String password) {
            id = "user" + n;
            // null gives "pw" plus the user's number, e.g. "pw3".
            pw = password == null ? "pw" + n : password;
            name = "Name" + n;
            dev = device();
        }
    }

    private Cloud() {
    }

    /** A boiler id the stand-in has never seen: 16 hex characters in upper case, as the Wi-Fi module gives. */
    public static String unknownDevice() {
        CloudService.start();
        // Six letters and ten zero-padded digits make 16 characters: counter 7 gives
        // ABCDEF0000000007.
        return String.format("ABCDEF%010d", ++next);
    }

    /** A boiler whose Wi-Fi module has reported to the stand-in, so it is online. */
    public static String device() {
        String dev = unknownDevice();
        CloudService.markOnline(dev);
        return dev;
    }

    /** A user registered on the stand-in in time zone GMT+01:00, whose boiler is online or not. */
    public static User user(boolean online) {
        return user(online, null);
    }

    /** The same, with the given password ("pw" and the user's number when null). */
    public static User user(boolean online, String pw) {
        // The user takes one number and device() the next, so user5 gets boiler ABCDEF0000000006.
        User u = new User(++next, pw);
        Map<String, String> form = new HashMap<>();
        form.put("userID", u.id);
        form.put("Passwd", u.pw);
        form.put("DeviceID", u.dev);
        form.put("UserName", u.name);
        form.put("UserHp", "0101234");
        form.put("eMail", u.id + "@mail.example");
        form.put("countryCD", "2");
        form.put("UserGMT", "GMT+01:00");
        CloudService.join(form);
        // Marked offline only after joining, so the join itself runs with the boiler online.
        if (!online) CloudService.markOffline(u.dev);
        return u;
    }

    /** Opens LoginMain, types id and password, presses login and waits for the service's answer. */
    public static LoginMain login(String id, String pw) {
        LoginMain main = Robolectric.buildActivity(LoginMain.class).setup().get();
        type(main, R.id.txt_userid, id);
        type(main, R.id.txt_password, pw);
        main.findViewById(R.id.btn_login).performClick();
        // Returns only once the service has answered the login.
        awaitAnswer();
        return main;
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Presses the positive button of the dialog shown last, as the user confirms. */
    public static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the progress dialog the screen showed last is closed (at once if none shows). */
    public static void awaitAnswer() {
        ProgressDialog progress = null;
        // Keeps the last ProgressDialog in show order; other dialogs are ignored.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog) progress = (ProgressDialog) d;
        }
        // Copied to an effectively final local so the lambda can use it.
        Dialog last = progress;
        if (last != null) Flow.waitUntil(() -> !last.isShowing());
    }
}
