package com.kd.SmartTokEng;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.WifiModule;

/**
 * Test helper: the phone's radio as a user's phone has it, played by Robolectric's shadows (the
 * boiler's Wi-Fi module itself is the stand-in WifiModule, started here). Location is on and allowed,
 * Wi-Fi is on, and a scan finds the given networks.
 */
public final class Phone {

    /** The module's own access point: "NR" and 7 characters. */
    public static final String MODULE_AP = "NR4D2A91C";
    /** The phone's home network, which the module can join too. */
    public static final String HOME = WifiModule.HOME;

    private Phone() {
    }

    /** A phone on the network connected whose scan finds the module, home and two look-alikes. */
    public static void setUp(String connected) {
        // Two look-alikes: "NR12345" has too few characters after NR, "NRG-Guest-5G" too many.
        setUp(connected, MODULE_AP, HOME, "NR12345", "NRG-Guest-5G");
    }

    /** A phone on the network connected whose scan finds the networks named, the first strongest. */
    public static void setUp(String connected, String... found) {
        WifiModule.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        WifiManager wifi = app.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        List<ScanResult> scan = new ArrayList<>();
        for (int i = 0; i < found.length; i++) {
            // Names starting with NR are open networks, others WPA2. Signal drops 10 dBm per
            // place: -40, -50, -60, all on 2437 MHz.
            scan.add(ShadowScanResult.newInstance(found[i], bssid(i), found[i].startsWith("NR") ? "[ESS]" : "[WPA2-PSK-CCMP][ESS]", -40 - 10 * i, 2437));
        }
        shadowOf(wifi).setScanResults(scan);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(connected);
        // Index 9 gives 02:00:00:00:00:09, apart from scan entries 0 to 8.
        shadowOf(info).setBSSID(bssid(9));
        shadowOf(info).setNetworkId(9);
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
    }

    private static String bssid(int i) {
        // i is appended as one digit: 3 gives 02:00:00:00:00:03.
        return "02:00:00:00:00:0" + i;
    }
}
