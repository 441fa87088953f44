package com.kd.SmartTokEng;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part (registered in robolectric.properties): Robolectric's own TabHost, TabSpec,
 * TabActivity and ActivityGroup shadows never launch a tab's activity, so these pass-through
 * shadows bring the framework's real code back and RemoteMain's tabs are created and resumed.
 */
public final class TabShadows {

    private TabShadows() {
    }

    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }

    @Implements(ActivityGroup.class)
    public static class Group extends ShadowActivity {
    }

    /**
     * In the framework TabActivity extends ActivityGroup, so this shadow extends Group to keep the
     * same chain.
     */
    @Implements(TabActivity.class)
    public static class Tabs extends Group {
    }

    /**
     * This class is not in the public SDK, hence isInAndroidSdk = false.
     */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class Sandbox {
        /**
         * Always reports that the intent is not an SDK sandbox activity intent, so every activity
         * start takes the ordinary path.
         */
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context c, Intent i) {
            return false;
        }
    }
}
