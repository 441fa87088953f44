/*
 * Drives each login-side screen into a refusal from CloudService and checks that the screen shows
 * the matching message as a toast. Where the refused request would have changed the account, the
 * test reads the stored record back to prove nothing changed. shows compares the latest toast with
 * a resolved string resource, and press clicks a button, waits for the service's answer and then
 * calls shows. Each test creates its own user and activity, so the tests share no state except the
 * service, whose maintenance flag is reset in a finally block.
 */
package com.kd.SmartTokEng;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.kd.SmartTokEng.login.AccountTest;
import com.kd.SmartTokEng.login.DeviceState;
import com.kd.SmartTokEng.login.LoginDeviceUpdate;
import com.kd.SmartTokEng.login.LoginFind;
import com.kd.SmartTokEng.login.LoginRegister;
import com.kd.SmartTokEng.tabs.RemoteSettingLoginUserChange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.CloudService;

/** The service's refusals, each mapped by its screen to its own message. */
@RunWith(RobolectricTestRunner.class)
public class ServiceErrorsTest {

    /**
     * Compares resolved text rather than resource ids, so the toast must equal exactly what
     * getString returns for the current configuration.
     */
    static void shows(Activity a, int message) {
        assertEquals(a.getString(message), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Waiting between the click and the check is required, because the toast only appears once the
     * answer arrives; without it the latest toast could still be an earlier one from the same
     * screen.
     */
    static void press(Activity a, int button, int message) {
        a.findViewById(button).performClick();
        Cloud.awaitAnswer();
        shows(a, message);
    }

    @Test
    public void findAndResetRefuseDetailsThatDoNotMatch() {
        Cloud.User u = Cloud.user(true);
        LoginFind find = Robolectric.buildActivity(LoginFind.class).setup().get();
        // A name that matches no account, paired with a real device id, must give not_exist_id.
        Cloud.type(find, R.id.findName, "Nobody");
        Cloud.type(find, R.id.findDid, u.dev);
        press(find, R.id.btn_find_id, R.string.not_exist_id);

        Cloud.type(find, R.id.changeID, u.id);
        Cloud.type(find, R.id.changeName, u.name);
        // The right id and name with a fresh device id from Cloud.device() instead of u.dev must
        // give error_deviceid_not_correct.
        Cloud.type(find, R.id.changeDID, Cloud.device());
        Cloud.type(find, R.id.changePW, "newpw1");
        Cloud.type(find, R.id.changePWOK, "newpw1");
        press(find, R.id.btn_change_pw, R.string.error_deviceid_not_correct);

        // Now the device id matches and the name does not, which must give the different message
        // id_or_name_not_correct.
        Cloud.type(find, R.id.changeName, "Nobody");
        Cloud.type(find, R.id.changeDID, u.dev);
        press(find, R.id.btn_change_pw, R.string.id_or_name_not_correct);
        // Both resets were refused, so Passwd must still be the password the user was created
        // with.
        assertEquals(u.pw, CloudService.user(u.id).get("Passwd"));
    }

    @Test
    public void deviceUpdateRefusesWrongPasswordTakenAndOfflineBoilers() {
        Cloud.User u = Cloud.user(true);
        LoginDeviceUpdate update = Robolectric.buildActivity(LoginDeviceUpdate.class).setup().get();
        Cloud.type(update, R.id.updateID, u.id);
        Cloud.type(update, R.id.updatePass, "wrong");
        Cloud.type(update, R.id.updateDID, Cloud.device());
        // The wrong password is refused before the device id is looked at.
        press(update, R.id.btn_finish, R.string.error_id_and_pw);

        Cloud.type(update, R.id.updatePass, u.pw);
        // A device id already held by a second user must give error_deviceid_already_regist.
        Cloud.type(update, R.id.updateDID, Cloud.user(true).dev);
        press(update, R.id.btn_finish, R.string.error_deviceid_already_regist);

        String offline = Cloud.device();
        // The device must be marked offline before the request is sent so that the answer is
        // error_rc_wifi_status.
        CloudService.markOffline(offline);
        Cloud.type(update, R.id.updateDID, offline);
        press(update, R.id.btn_finish, R.string.error_rc_wifi_status);
        // None of the three attempts moved the user away from its first device.
        assertEquals(u.dev, CloudService.user(u.id).get("DeviceID"));
    }

    @Test
    public void registrationRefusesABoilerThatHasAUser() {
        LoginRegister reg = Robolectric.buildActivity(LoginRegister.class).setup().get();
        // Registers a new id with the device of another user, which the service must refuse.
        AccountTest.register(reg, "another1", Cloud.user(true).dev);
        shows(reg, R.string.error_deviceid_already_regist);
    }

    @Test
    public void userChangeRefusesAWrongPassword() {
        Cloud.User u = Cloud.user(true);
        RemoteSettingLoginUserChange change = Robolectric.buildActivity(RemoteSettingLoginUserChange.class).setup().get();
        Cloud.type(change, R.id.Edit_UserID, u.id);
        Cloud.type(change, R.id.Edit_UserPW, "wrong");
        Cloud.type(change, R.id.Edit_UserName, "Renamed");
        Cloud.type(change, R.id.Edit_UserHP, "0101111");
        Cloud.type(change, R.id.Edit_UserEmail, "x@mail.example");
        press(change, R.id.btn_finish, R.string.error_login_info_change_id_pw);
        // The password was wrong, so none of the typed details were saved and UserName is
        // unchanged.
        assertEquals(u.name, CloudService.user(u.id).get("UserName"));
    }

    @Test
    public void deviceStateShowsMaintenance() {
        Cloud.User u = Cloud.user(true);
        Activity main = Cloud.login(u.id, u.pw);
        // Maintenance is switched on only after login, so the login succeeds and only
        // DeviceState's request meets it; the finally block clears the flag even if an assertion
        // fails.
        CloudService.maintenance("until 06:00");
        try {
            DeviceState state = Flow.next(main, DeviceState.class);
            Cloud.awaitAnswer();
            shows(state, R.string.loginMain_error202);
        } finally {
            CloudService.maintenance(null);
        }
    }
}
