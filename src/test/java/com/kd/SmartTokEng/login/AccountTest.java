/*
 * Runs the account tasks on the login screens against CloudService: login, auto-login, find id,
 * password reset, device update, registration and logout. Screens are driven by typing into fields
 * with Cloud.type, clicking buttons and waiting for the service's answer before checking toasts,
 * dialogs, the LoginData preferences and the stored user record. started, loginData, openRegister,
 * register and submit are shared helpers, and ServiceErrorsTest and DeviceStateTest reuse register
 * and loginData. Checks of local validation make no wait, because those refusals come before any
 * request.
 */
package com.kd.SmartTokEng.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;

import com.kd.SmartTokEng.Cloud;
import com.kd.SmartTokEng.Flow;
import com.kd.SmartTokEng.Main;
import com.kd.SmartTokEng.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CloudService;

/** The account jobs on the login screens, against the cloud service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * getNextStartedActivity removes the intent it returns, so each call reads the next started
     * activity; a screen that started nothing returns null, and getComponent then throws.
     */
    static String started(LoginMain main) {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE, and "LoginData" is the preferences file that the checks
     * below read.
     */
    static SharedPreferences loginData(android.content.Context c) {
        return c.getSharedPreferences("LoginData", 0);
    }

    @Test
    public void loginOpensDeviceStateAndStoresTheId() {
        Cloud.User u = Cloud.user(true);
        LoginMain main = Cloud.login(u.id, u.pw);

        assertEquals(DeviceState.class.getName(), started(main));
        assertEquals(u.id, loginData(main).getString("id", null));
        // A successful login also sets the record's login field to "1" on the service.
        assertEquals("1", CloudService.user(u.id).get("login"));
    }

    @Test
    public void loginShowsEmptyIdWrongPasswordAndMaintenance() {
        Cloud.User u = Cloud.user(true);
        // main is used only to resolve strings below; the later logins build their own screens and
        // read the same latest toast.
        LoginMain main = Cloud.login("", u.pw);
        assertEquals(main.getString(R.string.loginMain_no_ID), ShadowToast.getTextOfLatestToast());

        Cloud.login(u.id, "wrong");
        assertEquals(main.getString(R.string.loginMain_error02), ShadowToast.getTextOfLatestToast());

        CloudService.maintenance("until 06:00");
        try {
            Cloud.login(u.id, u.pw);
        } finally {
            CloudService.maintenance(null);
        }
        // The expected toast is service_check_reason followed by the maintenance text and a
        // closing parenthesis, here "until 06:00)".
        assertEquals(main.getString(R.string.service_check_reason) + "until 06:00)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tickedAutoLoginBoxStaysTickedAndLogsInNextTime() {
        Cloud.User u = Cloud.user(true);
        ActivityController<LoginMain> first = Robolectric.buildActivity(LoginMain.class).setup();
        LoginMain main = first.get();
        // The box is ticked before login, so a successful login saves auto-login.
        main.findViewById(R.id.btnCheckBox01).performClick();
        Cloud.type(main, R.id.txt_userid, u.id);
        Cloud.type(main, R.id.txt_password, u.pw);
        main.findViewById(R.id.btn_login).performClick();
        Cloud.awaitAnswer();
        assertEquals(DeviceState.class.getName(), started(main));

        first.pause().resume();
        // After pause and resume, the box must still show the ticked drawable.
        assertEquals(R.drawable.loginagree_check_btn, shadowOf(main.findViewById(R.id.btnCheckBox01).getBackground()).getCreatedFromResId());

        // A new LoginMain with nothing typed logs in by itself, and awaitAnswer waits for that
        // login.
        LoginMain next = Robolectric.buildActivity(LoginMain.class).setup().get();
        Cloud.awaitAnswer();
        assertEquals(DeviceState.class.getName(), started(next));
    }

    @Test
    public void findIdAndResetPasswordWithTheBoilerId() {
        Cloud.User u = Cloud.user(true);
        ActivityController<LoginFind> screen = Robolectric.buildActivity(LoginFind.class).setup();
        LoginFind find = screen.get();
        Cloud.type(find, R.id.findName, u.name);
        Cloud.type(find, R.id.findDid, u.dev);
        find.findViewById(R.id.btn_find_id).performClick();
        Cloud.awaitAnswer();
        assertEquals("ID : " + u.id, shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        Cloud.type(find, R.id.changeID, u.id);
        Cloud.type(find, R.id.changeName, u.name);
        Cloud.type(find, R.id.changeDID, u.dev);
        // "abc" is refused as too short; then "newpw1" against the confirm field, still "abc", is
        // refused as a mismatch. Neither refusal sends a request, so no wait is needed.
        Cloud.type(find, R.id.changePW, "abc");
        Cloud.type(find, R.id.changePWOK, "abc");
        find.findViewById(R.id.btn_change_pw).performClick();
        assertEquals(find.getString(R.string.check_pw_length), ShadowToast.getTextOfLatestToast());
        Cloud.type(find, R.id.changePW, "newpw1");
        find.findViewById(R.id.btn_change_pw).performClick();
        assertEquals(find.getString(R.string.check_pw_and_pw_ok), ShadowToast.getTextOfLatestToast());

        Cloud.type(find, R.id.changePWOK, "newpw1");
        find.findViewById(R.id.btn_change_pw).performClick();
        Cloud.awaitAnswer();
        assertEquals(find.getString(R.string.change_success), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertEquals("newpw1", CloudService.user(u.id).get("Passwd"));

        // Closing the screen while a change runs: the change goes through, and nothing shows on the closed screen.
        String pw = "pw&1=한글";
        Cloud.type(find, R.id.changeID, u.id);
        Cloud.type(find, R.id.changeName, u.name);
        Cloud.type(find, R.id.changeDID, u.dev);
        Cloud.type(find, R.id.changePW, pw);
        Cloud.type(find, R.id.changePWOK, pw);
        find.findViewById(R.id.btn_change_pw).performClick();
        // The dialog shown when the request starts; after destroy it must still be the latest,
        // proving no result dialog appeared.
        Dialog progress = ShadowDialog.getLatestDialog();
        screen.pause().stop().destroy();
        Cloud.awaitAnswer();
        assertSame(progress, ShadowDialog.getLatestDialog());
        // The change finishes after the screen is gone, so the stored password is polled for
        // rather than read once.
        Flow.waitUntil(() -> pw.equals(CloudService.user(u.id).get("Passwd")));

        // The new password, with form-reserved and non-ASCII characters, logs in.
        assertEquals(DeviceState.class.getName(), started(Cloud.login(u.id, pw)));
    }

    @Test
    public void deviceUpdateMovesTheUserToTheNewBoiler() {
        // A user whose password has form-reserved and non-ASCII characters, as LoginFind's reset allows.
        Cloud.User u = Cloud.user(true, "pw&1=한글");
        LoginDeviceUpdate update = Robolectric.buildActivity(LoginDeviceUpdate.class).setup().get();
        Cloud.type(update, R.id.updateID, u.id);
        Cloud.type(update, R.id.updatePass, u.pw);
        // A device id the service does not know gives error_deviceid_not_correct; the id from
        // Cloud.device() then gives complete and is stored.
        Cloud.type(update, R.id.updateDID, Cloud.unknownDevice());
        update.findViewById(R.id.btn_finish).performClick();
        Cloud.awaitAnswer();
        assertEquals(update.getString(R.string.error_deviceid_not_correct), ShadowToast.getTextOfLatestToast());

        String dev = Cloud.device();
        Cloud.type(update, R.id.updateDID, dev);
        update.findViewById(R.id.btn_finish).performClick();
        Cloud.awaitAnswer();
        assertEquals(update.getString(R.string.complete), ShadowToast.getTextOfLatestToast());
        assertEquals(dev, CloudService.user(u.id).get("DeviceID"));
    }

    /** Opens LoginRegister from LoginMain through LoginAgree, with both boxes ticked. */
    static LoginRegister openRegister() {
        // Each Flow.next takes the activity that the previous screen started.
        LoginMain main = Robolectric.buildActivity(LoginMain.class).setup().get();
        main.findViewById(R.id.btn_member_register).performClick();
        LoginAgree agree = Flow.next(main, LoginAgree.class);
        agree.findViewById(R.id.btnCheckBox01).performClick();
        agree.findViewById(R.id.btnCheckBox02).performClick();
        agree.findViewById(R.id.btn_membership02).performClick();
        return Flow.next(agree, LoginRegister.class);
    }

    /** Fills the form as the Wi-Fi module's broadcast and the user would, and presses register. */
    public static void register(LoginRegister reg, String id, String dev) {
        // The broadcast carries the device id the way the Wi-Fi module would; idling the looper
        // delivers it before the form is filled.
        reg.sendBroadcast(new Intent("com.n_SmartTok.wifisuccess").putExtra("DEVICEID", dev));
        shadowOf(Looper.getMainLooper()).idle();
        submit(reg, id);
    }

    /** Types the user's details into the unlocked form, presses register and waits for the outcome. */
    public static void submit(LoginRegister reg, String id) {
        Cloud.type(reg, R.id.registerID, id);
        Cloud.type(reg, R.id.registerPW, "secret1");
        Cloud.type(reg, R.id.registerPWOK, "secret1");
        Cloud.type(reg, R.id.registerUname, "New User");
        Cloud.type(reg, R.id.registerHP, "0105550000");
        Cloud.type(reg, R.id.registerEmail, "new@mail.example");
        reg.findViewById(R.id.btn_finish).performClick();
        // The toast count is read before waiting, and the wait ends only on a newer toast that is
        // not success_rc_wifi_setting, so the wait ends on the final outcome.
        int toasts = ShadowToast.shownToastCount();
        Flow.waitUntil(() -> ShadowToast.shownToastCount() > toasts && !ShadowToast.getTextOfLatestToast().equals(reg.getString(R.string.success_rc_wifi_setting)));
    }

    @Test
    public void registrationWithAnOnlineBoilerAddsTheUserAndAnIdTakenIsRefused() {
        LoginRegister reg = openRegister();
        String dev = Cloud.device();
        register(reg, "fresh1", dev);

        assertEquals(reg.getString(R.string.complete), ShadowToast.getTextOfLatestToast());
        // Success also finishes the screen and stores the new id with auto-login "1".
        assertTrue(reg.isFinishing());
        assertEquals(dev, CloudService.user("fresh1").get("DeviceID"));
        assertEquals("1", loginData(reg).getString("autoLogin", null));
        assertEquals("fresh1", loginData(reg).getString("id", null));

        // A second registration with the same id but a fresh device must be refused with
        // error_id_already_regist.
        register(Robolectric.buildActivity(LoginRegister.class).setup().get(), "fresh1", Cloud.device());
        assertEquals(reg.getString(R.string.error_id_already_regist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeKeyLogsOutOnTheService() {
        Cloud.User u = Cloud.user(true);
        Cloud.login(u.id, u.pw);
        assertEquals("1", CloudService.user(u.id).get("login"));

        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The HOME key makes Main log out on the service, which happens asynchronously, so login
        // is polled until it reads "0".
        main.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME));
        Flow.waitUntil(() -> "0".equals(CloudService.user(u.id).get("login")));
    }
}
