/*
 * Android helpers for a device-styled alert builder, a runtime location permission request, and a
 * check that GPS is on. Both checks return false when they have to show a system prompt or dialog,
 * leaving the outcome to arrive later through callbacks.
 */
package com.kd.SmartTokEng.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.kd.SmartTokEng.R;

public class Utils {

    /**
     * requestPermission passes GPS_SETTING as its permission request code, so a result handler
     * must match that value.
     */
    public static final int GPS_SETTING = 9991;
    public static final int REQUEST_PERMISSIONS = 9992;

    /**
     * OS에 맞는 네이티브 다이얼로그를 생성한다.
     */
    public static AlertDialog.Builder getOSDefaultDialog(Context con) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new AlertDialog.Builder(con, android.R.style.Theme_DeviceDefault_Dialog);
        } else {
            return new AlertDialog.Builder(con);
        }
    }

    /**
     * Returns true without asking below Lollipop, or when both fine and coarse location are
     * granted. Otherwise it requests both and returns false.
     */
    public static boolean requestPermission(Activity activity) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                            GPS_SETTING);
                    return false;
                }
            }
        }

        return true;
    }


    /**
     * GPS가 켜져 있는지 판단.
     */
    public static boolean checkONGPS(Context con, DialogInterface.OnClickListener postionListener) {
        // Below Marshmallow the check is skipped and true is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LocationManager locationManager = (LocationManager) con.getSystemService(Context.LOCATION_SERVICE);
            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            if (!gpsEnabled) {
                AlertDialog.Builder b = getOSDefaultDialog(con);
                b.setTitle(con.getString(R.string.notify));
                b.setMessage(con.getString(R.string.gps_on));
                b.setPositiveButton(con.getString(R.string.ok), postionListener);

                // Cancel only dismisses the dialog, and the caller is not notified.
                b.setNegativeButton(con.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                // The dialog cannot be cancelled, so the user must press one of the two buttons;
                // the method returns false at once while the dialog stays up.
                b.setCancelable(false);
                b.create().show();
                return false;
            }
        }

        return true;
    }
}
