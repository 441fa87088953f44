/*
 * Base class for tab activities. On first creation it finds the application's tab entry whose
 * class matches this activity, gives it a Handler that forwards messages to onMessage, and records
 * itself as the application's current activity.
 */
package com.kd.SmartTokEng.common;

import android.app.ActivityGroup;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.kd.SmartTokEng.MainApplication;

public abstract class ITabActivity extends ActivityGroup {

    protected MainApplication m_App;
    public ITabActivity m_this;
    private TextView titleView;

    /**
     * Any exception from onMessage is caught and dropped, so a failing handler never stops the
     * message loop.
     */
    public Handler m_tabMsgHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                onMessage(msg);
            } catch (Exception ex) {
            }
        }
    };

    private NwUtil util;

    public ITabActivity() {
        super();
        m_App = null;
        m_this = null;
        titleView = null;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        util = new NwUtil(this);

        m_this = this;
        if (m_App == null) {

            m_App = (MainApplication) getApplication();
            if (null == m_App)
                return;

            /* 이 액티비티에 해당하는 탭에 메세지 핸들러를 등록 */
            for (MainApplication.TAB tab : m_App.m_enumCls.values()) {
                // Matching uses the exact runtime class and stops at the first match.
                if (tab != null && tab.clsName == this.getClass()) {
                    tab.tabHandler = m_tabMsgHandler;
                    break;
                }
            }
            m_App.m_Activity = this;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        m_App.mTabHost.getCurrentTabTag().trim();
    }

    /**
     * This empty override does not call super, so the back key does nothing here.
     */
    @Override
    public void onBackPressed() {
    }

    /*
                        tab클래스에서 만들어진 tabhandler.sendmessage로 메세지가 넘어 온 경우이다.
                     */
    protected abstract void onMessage(Message _msg);

}
