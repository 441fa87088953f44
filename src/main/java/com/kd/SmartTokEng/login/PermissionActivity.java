/*
 * Asks the user for a fixed set of runtime permissions, again and again, until all are granted or
 * isPassiveChecked is set. onResume schedules a delayed check. hasPermissions either requests the
 * missing permissions or shows a dialog that closes the activity or opens a settings screen.
 * onRequestPermissionsResult and onActivityResult may then start the check again.
 */
package com.kd.SmartTokEng.login;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.kd.SmartTokEng.R;
import com.kd.SmartTokEng.common.Utils;

public class PermissionActivity extends Activity {
    /**
     * REQUEST_PERMISSIONS tags both the runtime prompt and the app-details settings screen.
     * REQUEST_APP_SETTINGS tags only the fallback app list.
     */
    public static final int REQUEST_PERMISSIONS = 168;
    public static final int REQUEST_APP_SETTINGS = 192;

    /**
     * When true, onResume and onRequestPermissionsResult stop re-checking, and only a return from
     * a settings screen starts a new check.
     */
    public boolean isPassiveChecked = false;
    /**
     * Tested with isShowing so that a second settings dialog is not stacked over a visible one.
     */
    private AlertDialog permissionDialog = null;

    /**
     * Checked in order, and the first one not granted decides what hasPermissions does. Holds
     * neither SYSTEM_ALERT_WINDOW nor WRITE_SETTINGS, so their special branches run only for
     * arrays that callers pass in.
     */
    public final String[] requiredPermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.CHANGE_NETWORK_STATE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Also runs when a settings screen closes, so changes made there are picked up here when
        // not in passive mode.
        if (!isPassiveChecked)
            checkPermissions();
        super.onResume();
    }

    public void checkPermissions() {
        checkPermissions(requiredPermissions);
    }

    public void checkPermissions(final String[] permissions) {
        // The Handler is tied to the calling thread's looper, and the check runs 250 ms later. Its
        // boolean result is ignored; only the prompt or dialog it starts matters.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!hasPermissions(permissions, true))
                        return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 250);
    }

    public boolean hasPermissions() {
        return hasPermissions(requiredPermissions, false);
    }

    public boolean hasPermissions(String[] permissions, boolean isRequest) {
        // Runtime permissions exist only above API 22, so on older versions true is returned.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            for (String permission : permissions) {
                //System.alert window 권한 설정이므로 따로 체크해야한다.
                if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
                    // Returns at once, so entries after this one are never checked; the same holds
                    // for WRITE_SETTINGS below.
                    return Settings.canDrawOverlays(this);
                }
                //write setting 권한 설정이므로 따로 체크해야한다.
                if (Manifest.permission.WRITE_SETTINGS.equals(permission))
                    return Settings.System.canWrite(this);

                // A permission is skipped only when both the framework check and the
                // ActivityCompat check report it granted.
                int permissionCheck = checkSelfPermission(permission);
                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED)
                        continue;
                }

                // With a rationale pending, the settings dialog is offered instead of a prompt.
                // Without one, the whole array is requested, not just this permission.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    if (isRequest && (permissionDialog == null || !permissionDialog.isShowing()))
                        goSettings(null, true);
                } else {
                    if (isRequest)
                        ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
                }
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSIONS:
                // For results [granted, denied, granted], firstDenied stops at 1, and
                // permissions[1] is tested below.
                int firstDenied = 0;
                while (firstDenied < grantResults.length && grantResults[firstDenied] == PackageManager.PERMISSION_GRANTED)
                    firstDenied++;
                // An empty result array is not a success: firstDenied equals its length of 0, so
                // the code below calls checkPermissions again.
                if (grantResults.length > 0 && firstDenied == grantResults.length)
                    break;
                // Re-checking here repeats the prompt until every permission is granted or passive
                // mode is set. A denial with no rationale means "don't ask again": the system
                // would deny every new prompt at once, so the user is sent to settings instead.
                if (!isPassiveChecked) {
                    if (firstDenied < grantResults.length && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[firstDenied])) {
                        if (permissionDialog == null || !permissionDialog.isShowing())
                            goSettings(null, true);
                    } else
                        checkPermissions();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_PERMISSIONS:
            // Handled here only in passive mode, since otherwise onResume already re-checks when
            // the settings screen closes.
            case REQUEST_APP_SETTINGS:  //설정창에서 페이지에서 돌아온 경우
                if (isPassiveChecked)
                    checkPermissions();
                break;
        }
    }

    private void goSettings(final String registerPermission, boolean isAlertDialog) {
        if (isAlertDialog) {
            if (permissionDialog != null) {
                permissionDialog.dismiss();
                permissionDialog = null;
            }

            // Exit finishes this activity; Move opens the settings screen. Both calls in this
            // class pass null, which selects the app-details page.
            permissionDialog = confirm(R.string.popup_msg_permission, R.string.btn_name_exit, R.string.btn_name_move,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            goSettings(registerPermission);
                        }
                    });
        } else {
            goSettings(registerPermission);
        }
    }

    private void goSettings(String registerPermission) {
        try {
            //앱 상세 설정 화면
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
            //오버레이
            if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(registerPermission))
                intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                //write 설정
            else if (Manifest.permission.WRITE_SETTINGS.equals(registerPermission))
                intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));

            // Keeps the settings screen out of the recent-apps list and avoids relaunching it when
            // it is already on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivityForResult(intent, REQUEST_PERMISSIONS);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            //앱 관리 페이지로 이동
            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // onActivityResult treats this code the same as REQUEST_PERMISSIONS.
            startActivityForResult(intent, REQUEST_APP_SETTINGS);
        }
    }

    /**
     * The title is always popup_title_noti, and titleID becomes the message. Because the dialog
     * cannot be cancelled, the user must press a button. The dialog is returned already shown so
     * that the caller can track it.
     */
    public AlertDialog confirm(int titleID, int noMesssageID, int yesMessageID, DialogInterface.OnClickListener nomessageListener,
                               DialogInterface.OnClickListener yesMessageLisener) {

        AlertDialog.Builder builder = Utils.getOSDefaultDialog(this);

        builder.setTitle(R.string.popup_title_noti);
        builder.setMessage(titleID);
        builder.setNegativeButton(noMesssageID, nomessageListener);
        builder.setPositiveButton(yesMessageID, yesMessageLisener);
        builder.setCancelable(false);

        AlertDialog alert = builder.create();
        alert.show();

        return alert;
    }
}
