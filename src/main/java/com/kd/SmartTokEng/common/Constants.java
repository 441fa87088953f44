/*
 * Shared string and integer constants: keys for stored login state, integer result codes, action
 * identifier strings, and tag strings that tell the remote-control screens apart. Only the values
 * matter. A field can be renamed safely, but changing a value breaks stored data or any matching
 * that relies on the old text.
 */
package com.kd.SmartTokEng.common;

public class Constants {

    /*로그인 정보 저장 Table*/
    public static final String LOGIN_STATE = "loginState";
    /**
     * The field name does not follow the upper-case pattern of its neighbours, but only the string
     * value matters to code reading stored login data.
     */
    public static final String EncodingUserID  = "encodingUserid";
    public static final String AUTO_LOGIN = "autoLogin";
    public static final String ID = "id";
    public static final String PW = "pw";

    /**
     * Result codes are spaced ten apart so each stays distinct, and a new code should take an
     * unused value.
     */
    public static final int INTRO_RESULT = 10;
    // 로그인 완료 후 결과
    public static final int LOGIN_MY_COUPON_RESULT = 20;
    public static final int LOGIN_SETTING_RESULT = 30;
    public static final int LOGIN_POPUP_RESULT = 40;

    /**
     * Every action string shares one prefix and differs only in its suffix, so a new action needs
     * a suffix not used here.
     */
    public static final String ACTION_APP_DIALOGCLOSE = "com.n_SmartTok.appdialogclose";
    public static final String ACTION_APP_WIFICONNECT = "com.n_SmartTok.wificonnect";
    public static final String ACTION_APP_WIFISUCCESS = "com.n_SmartTok.wifisuccess";
    public static final String ACTION_APP_WIFIFAIL = "com.n_SmartTok.wififail";

    public static final String ACTION_APP_FINISH = "com.n_SmartTok.appfinish";
    public static final String ACTION_APP_NO_RESPONSE = "com.n_SmartTok.appnoresponse";
    public static final String ACTION_APP_ERRORAPPEAR = "com.n_SmartTok.apperrorappear";
    public static final String ACTION_APP_MAINRETURN = "com.n_SmartTok.appmainreturn";
    public static final String ACTION_APP_GATEWAYRETURN = "com.n_SmartTok.appgatewayreturn";
    public static final String ACTION_APP_TIMEOUT = "com.n_SmartTok.apptimeout";

    public static final String ACTION_APP_RESERVE_INFO = "com.n_SmartTok.reserveinfo";

    public static final String ACTION_APP_HEAT = "com.n_SmartTok.appheat";
    public static final String ACTION_APP_SETTING_HEAT = "com.n_SmartTok.appsettingheat";
    public static final String ACTION_APP_HOTWATER = "com.n_SmartTok.apphotwater";
    public static final String ACTION_APP_RESERVE = "com.n_SmartTok.appreserve";
    public static final String ACTION_APP_RESERVE_CIRCLE = "com.n_SmartTok.appreservecircle";
    /*
    remote =원격제어
    setting = 설정
    heat = 난방
    hotwater = 온수
    reserve = 예약
    tab = fragment 구분을 위한 tab명
    */

    public static final String SETTING_LOGIN_TAB = "remote_setting_login";
    public static final String SETTING_HEAT_TAB = "remote_setting_heat";
    public static final String SETTING_VERSION_TAB = "remote_setting_version";

    public static final String SETTING_TAB = "remote_setting";
    /**
     * This tag's value ends in a suffix the other tags lack, so any code comparing tags must use
     * the constant, not a string built from the field name.
     */
    public static final String HEAT_TAB = "remote_heat_bak";
    public static final String HOTWATER_TAB = "remote_hotwater";
    public static final String RESERVE_TAB = "remote_reserve";
    public static final String RESERVE_CIRCLE_TAB = "remote_reserve_circle";
    public static final String RESERVE_REPEAT_TAB = "remote_reserve_repeat";

}
