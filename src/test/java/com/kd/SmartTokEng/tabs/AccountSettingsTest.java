package com.kd.SmartTokEng.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.kd.SmartTokEng.Cloud;
import com.kd.SmartTokEng.Flow;
import com.kd.SmartTokEng.MainApplication;
import com.kd.SmartTokEng.R;
import com.kd.SmartTokEng.login.LoginMain;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.CloudService;

/** The account settings screens (RemoteSettingLogin, its user change, RemoteSettingGMT) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    /** Index of GMT+09:00 in the screens' zone list. */
    private static final int GMT_PLUS_9 = 28;
    /** Index of the plain "GMT" row. */
    private static final int GMT = 14;

    /** Opens RemoteSettingLogin as RemoteSetting does, with the status frame's boiler id in lower-case hex. */
    static RemoteSettingLogin settings(Cloud.User u) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), RemoteSettingLogin.class).putExtra("sDeviceID", u.dev.toLowerCase(Locale.ROOT));
        return Robolectric.buildActivity(RemoteSettingLogin.class, start).setup().get();
    }

    static void confirm(Activity a, int layout) {
        a.findViewById(layout).performClick();
        // Answers the dialog the row opens, which is what sends the request.
        Cloud.confirm();
    }

    /** The zone the spinner shows as selected. */
    static String zone(Activity a) {
        Spinner sp = a.findViewById(R.id.spinnerTimezone);
        // Builds the adapter's view for the selected position and reads row_text2, the text the
        // spinner shows for that zone.
        return ((TextView) sp.getAdapter().getView(sp.getSelectedItemPosition(), null, sp).findViewById(R.id.row_text2)).getText().toString();
    }

    static void pick(Activity a, int position) {
        ((Spinner) a.findViewById(R.id.spinnerTimezone)).setSelection(position);
        // Lets the spinner's selection listener run before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void logoutClearsLoginDataAndReturnsToLoginMain() {
        Cloud.User u = Cloud.user(true);
        LoginMain main = Cloud.login(u.id, u.pw);
        RemoteSettingLogin settings = settings(u);
        confirm(settings, R.id.SettingLoginLayout01);

        // Waits until the logout page has set the service's login flag to "0".
        Flow.waitUntil(() -> "0".equals(CloudService.user(u.id).get("login")));
        SharedPreferences data = settings.getSharedPreferences("LoginData", 0);
        // Logout writes empty strings; a removed key would give the null default instead.
        assertEquals("", data.getString("id", null));
        assertEquals("", data.getString("pw", null));
        assertTrue(settings.isFinishing());
        // LoginMain stays open, with its user id field emptied.
        assertFalse(main.isFinishing());
        assertEquals("", ((EditText) main.findViewById(R.id.txt_userid)).getText().toString());
    }

    @Test
    public void withdrawRemovesTheUser() {
        Cloud.User u = Cloud.user(true);
        Cloud.login(u.id, u.pw);
        RemoteSettingLogin settings = settings(u);
        confirm(settings, R.id.SettingLoginLayout03);
        Cloud.awaitAnswer();

        assertEquals(settings.getString(R.string.complete), ShadowToast.getTextOfLatestToast());
        // join_out removed the record, so the service has no such user any more.
        assertNull(CloudService.user(u.id));
        assertEquals("", settings.getSharedPreferences("LoginData", 0).getString("id", null));
    }

    @Test
    public void changedUserInfoIsStoredOnTheService() {
        // The password holds '&' and '+'.
        Cloud.User u = Cloud.user(true, "p&w+1");
        Cloud.login(u.id, u.pw);
        RemoteSettingLogin settings = settings(u);
        settings.findViewById(R.id.SettingLoginLayout02).performClick();
        RemoteSettingLoginUserChange change = Flow.next(settings, RemoteSettingLoginUserChange.class);
        Cloud.type(change, R.id.Edit_UserID, u.id);
        Cloud.type(change, R.id.Edit_UserPW, u.pw);
        // A name with a non-ASCII letter, and below a phone and e-mail holding '+', must reach the
        // service unchanged.
        Cloud.type(change, R.id.Edit_UserName, "Rosa Huamán");
        Cloud.type(change, R.id.Edit_UserHP, "+44 20 7946 0000");
        Cloud.type(change, R.id.Edit_UserEmail, "me+boiler@mail.example");
        pick(change, GMT_PLUS_9);
        change.findViewById(R.id.btn_finish).performClick();
        Cloud.awaitAnswer();

        assertEquals(change.getString(R.string.complete), ShadowToast.getTextOfLatestToast());
        assertEquals("Rosa Huamán", CloudService.user(u.id).get("UserName"));
        assertEquals("+44 20 7946 0000", CloudService.user(u.id).get("UserHp"));
        assertEquals("me+boiler@mail.example", CloudService.user(u.id).get("eMail"));
        // Index 28 of the zone list is saved as "GMT+09:00".
        assertEquals("GMT+09:00", CloudService.user(u.id).get("UserGMT"));
    }

    @Test
    public void timeZoneIsShownSavedAndShownAgain() {
        Cloud.User u = Cloud.user(true);
        // As DeviceState does once gateway_list has named the user's boiler.
        MainApplication.setUserID(u.id);
        MainApplication.setDeviceID(u.dev);
        RemoteSettingGMT gmt = Robolectric.buildActivity(RemoteSettingGMT.class).setup().get();
        // Waits for gmt_select; the new user's saved zone shows as "GMT+01:00".
        Cloud.awaitAnswer();
        assertEquals("GMT+01:00", zone(gmt));

        pick(gmt, GMT);
        gmt.findViewById(R.id.btn_finish).performClick();
        Cloud.awaitAnswer();
        assertEquals(gmt.getString(R.string.complete), ShadowToast.getTextOfLatestToast());
        // The plain "GMT" row at index 14 is saved as "GMT+00:00".
        assertEquals("GMT+00:00", CloudService.user(u.id).get("UserGMT"));

        RemoteSettingGMT again = Robolectric.buildActivity(RemoteSettingGMT.class).setup().get();
        Cloud.awaitAnswer();
        // A fresh screen reads the zone again, and "GMT+00:00" maps back to the plain "GMT" row.
        assertEquals("GMT", zone(again));
    }
}
