/*
 * Holds process-wide state: onCreate stores the instance for getInstance, and the class keeps
 * static user and device IDs, the current HomeState, server constants and tab-navigation state.
 * Tabs are registered in m_enumCls by tag. SetTab switches the TabHost to a tag with slide
 * animations and falls back to CreateTab when the tag has no tab yet. setEnableTab then re-enables
 * every tab view, sends INIT with m_pSelectedItem to the chosen tab's handler and disables that
 * tab's view. Callers must set mTabHost, m_Activity and each TAB's tabHandler before switching
 * tabs.
 */
package com.kd.SmartTokEng;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TabHost;

import com.kd.SmartTokEng.common.ITabActivity;
import com.kd.SmartTokEng.socket.HomeState;

import java.util.HashMap;
import java.util.Map;

public class MainApplication extends Application {

    private static final String TAG = "MainApplication";

    /**
     * Null until onCreate runs, so getInstance returns null before the Application is created.
     */
    private static MainApplication mainApplication;
    /**
     * Starts as the empty string, not null; deviceID does the same.
     */
    private static String userID = "";

    public  static  void setUserID (String id) {
        userID = id;
    }

    public static String getUserID () {
        return userID;
    }

    private static String deviceID = "";

    /**
     * Values for Message.what on a tab's handler; setEnableTab sends INIT, with the selected item
     * as obj.
     */
    public class MSG_WHAT {

        public static final int INIT = 0;
        public static final int DISAPPEAR = 1;
    }

    public static MainApplication getInstance() {
        return mainApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mainApplication = this;
    }

    /**
     * 장비 상태 정보
     */
    public HomeState homeState;

    /**
     * HomeState 리턴
     *
     * @return
     */
    public HomeState getHomeStateData() {
        // Null until setHomeStateData is called.
        return this.homeState;
    }

    /**
     * HomeState 데이터 세팅
     *
     * @param homeState
     */
    public void setHomeStateData(HomeState homeState) {
        this.homeState = homeState;
    }

    public static final boolean TESTSERVER = false;
    /** The gateway's host: the system property server.ip, or the service's own host. */
    public static final String SERVER_IP = System.getProperty("server.ip", "api.boiler-hub.example");

    public static final int SERVER_PORT = 6001;


    /** Where the mobile_*.asp pages live: the system property server.url, or the service itself. */
    public static final String SERVER_URL = System.getProperty("server.url", "https://api.boiler-hub.example/");

    /** The boiler's Wi-Fi module in access-point mode: the system property module.url, or the module's own address. */
    public static final String MODULE_URL = System.getProperty("module.url", "http://192.168.43.1:80/");

    public static final  Byte SWVer_11 = 0x0B;


    public static final String WIFI_STAUTS = "status";
    public static final String WIFI_CONNECT = "connect";
    public static final String WIFI_FINDID = "findid";
    public static final String WIFI_REGIST = "regist";
    public static final String WIFI_CHANGEID = "changeID";
    public static final String PREFS_FILE = "KdPrefsFile";
    public static final String PREFS_PUSH = "Push";

    public static final boolean PUSH_SET = false;
    public static final String AES_KEY = "AES_KEY_PLACEHOLDER";

    public final String PUSH_CODE_NOTICE = "011-19010";
    public final String PUSH_CODE_NOTICE_MSG = "011-19011";


    //INC
    public static final String INC_VALUE_GET = "get";
    public static final String INC_VALUE_SET = "set";
    public static final String INC_CMD_SCAN = "scan";
    public static final String INC_CMD_JOIN = "join";
    public static final String INC_CMD_VALID = "validproduct";
    public static final String INC_CMD_DEVICEID = "productid";



    public static String getDeviceID() {
        return deviceID;
    }

    public static void setDeviceID(String deviceID) {
        MainApplication.deviceID = deviceID;
    }

    /**
     * One tab: its tag, the Activity class launched as its content, the indicator view that
     * setEnableTab enables or disables, and the Handler that receives INIT. The constructor leaves
     * tabHandler null, so it must be assigned before the tab is selected.
     */
    public static class TAB {
        public String TabTAG = null;
        public Class<?> clsName = null;
        public View view = null;
        public Handler tabHandler = null;

        public TAB(String tag, Class<?> cls, View view) {
            this.TabTAG = tag;
            this.clsName = cls;
            this.view = view;
        }
    }

    /**
     * Null until a caller assigns it; every SetTab overload does nothing while it is null.
     */
    public TabHost mTabHost = null;
    // 탭 정보 열거형
    public Map<String, TAB> m_enumCls = new HashMap<String, TAB>();
    /**
     * The index last passed to the index overload of SetTab; the next index is compared with it to
     * pick the slide direction.
     */
    public int currentTabIndex = 0; // 탭 애니매이션 체크
    /**
     * True selects the slide_left animations, false the slide_right ones.
     */
    public boolean nextTab = true; // 탭 애니매이션 체크

    private Boolean useFg = false;

    /**
     * setEnableTab sets this to the tag it last enabled.
     */
    public String m_sSelectedTabTag = "tab1";

    // 아이템 정보 변수
    public Map<String, Object> m_pSelectedItem = null;

    public ITabActivity m_Activity = null;

    public WifiManager.WifiLock m_wifiLock = null;

    public String DEVICE_ID;
    public String PUSH_SMARTPHONE_ID;

    public boolean VISIBLE_FLAG = false;

    /*
     * 탭 설정
     */
    public void SetTab() {

        // Enables "home_tab" and sends it INIT, but does not change the TabHost's current tab.
        if (mTabHost != null) {
            setEnableTab("home_tab");
        }
    }

    /*
     * 탭 설정 ( tag , item )
     */
    public void SetTab(String sTag, Map<String, Object> o, int index) {
        this.m_pSelectedItem = o;
        if (mTabHost != null) {
            // A null current tag means no tab has been added yet, so the tab is created and
            // selected without animation.
            if (mTabHost.getCurrentTabTag() == null) {
                CreateTab(sTag);
                return;
            }
            if (mTabHost.getCurrentTabTag().equals(sTag)) return;

            // Moving to a higher index plays the slide_right animations, otherwise slide_left; for
            // example, going from index 0 to 2 sets nextTab to false.
            if (currentTabIndex < index) nextTab = false;
            else nextTab = true;

            if (mTabHost.getCurrentView() != null) setAnimation(false);
            currentTabIndex = index;

            // If no tab has this tag, the current tag stays different, and the else branch below
            // creates the tab.
            mTabHost.setCurrentTabByTag(sTag);

            if (mTabHost.getCurrentTabTag().equals(sTag)) {
                setEnableTab(sTag);
                setAnimation(true);
                return;
            } else {
                CreateTab(sTag);
                setAnimation(true);
            }
        }
    }

    /*
     * 탭 설정 ( tag, item, isBack )
     */
    public void SetTab(String sTag, Map<String, Object> o, boolean isBack) {
        this.m_pSelectedItem = o;
        if (mTabHost != null) {
            if (mTabHost.getCurrentTabTag() == null) {
                CreateTab(sTag);
                return;
            }
            if (mTabHost.getCurrentTabTag().equals(sTag)) return;

            // isBack true gives nextTab false, which selects the slide_right animations.
            nextTab = !isBack;

            if (!nextTab) setAnimation(true);
            else setAnimation(false);
            setAnimation(false);

            mTabHost.setCurrentTabByTag(sTag);

            if (mTabHost.getCurrentTabTag().equals(sTag)) {
                setEnableTab(sTag);
                setAnimation(true);
                return;
            } else {


                CreateTab(sTag);
                setAnimation(true);
            }
        }
    }

    /*
     * tab 애니매이션
     */
    public void setAnimation(boolean f) {
        // f false plays the out animation and f true the in animation on the TabHost's current
        // view, which must not be null.
        if (!f)
            mTabHost.getCurrentView().startAnimation(
                    AnimationUtils.loadAnimation(mTabHost.getContext(), nextTab ? R.anim.slide_left_out : R.anim.slide_right_out));
        else
            mTabHost.getCurrentView().startAnimation(
                    AnimationUtils.loadAnimation(mTabHost.getContext(), nextTab ? R.anim.slide_left_in : R.anim.slide_right_in));
    }

    public void setEnableTab(String sTag) {
        // This runs outside the try, so m_Activity must already be non-null; it is replaced by the
        // instance its m_this field holds.
        m_Activity = m_Activity.m_this;
        m_sSelectedTabTag = sTag;

        try {
            TAB tabCls = null;
            // First re-enable every registered tab view, skipping entries whose view or tag is
            // null.
            for (TAB t : m_enumCls.values()) {
                if (t == null) continue;
                if (t.view == null) continue;
                if (t.TabTAG == null) continue;

                t.view.setEnabled(true);
            }

            // tag 로 tab 명 가져오기
            tabCls = m_enumCls.get(sTag);
            // An unknown tag leaves every view enabled. Any exception here, such as a TAB whose
            // tabHandler was never set, is swallowed, and the chosen view then stays enabled.
            if (tabCls != null) {
                Message message = tabCls.tabHandler.obtainMessage();
                message.what = MSG_WHAT.INIT;
                message.obj = m_pSelectedItem;
                tabCls.tabHandler.sendMessage(message);
                // The chosen tab's view is the only one left disabled; the next setEnableTab call
                // re-enables it.
                tabCls.view.setEnabled(false);
            }
        } catch (Exception e) {
        }

    }

    /*
     * 탭 생성
     */
    public void CreateTab(String sTag) {
        TAB tabCls = m_enumCls.get(sTag);

        // An unregistered tag leaves the TabHost unchanged.
        if (tabCls == null) return;
        Intent intent = new Intent(this, tabCls.clsName);

        // The indicator has no label or icon, and the tab's content is its Activity, launched
        // through the intent.
        mTabHost.addTab(mTabHost.newTabSpec(sTag).setIndicator(null, null).setContent(intent));
        // The new indicator copies the height of the first one, so each added tab matches tab 0.
        mTabHost.getTabWidget().getChildAt(mTabHost.getTabWidget().getChildCount() - 1).getLayoutParams().height =
                mTabHost.getTabWidget().getChildAt(0).getLayoutParams().height;

        mTabHost.setCurrentTabByTag(sTag);

        setEnableTab(sTag);
    }

    public void closeTitleBtn(boolean b) {

    }
}
