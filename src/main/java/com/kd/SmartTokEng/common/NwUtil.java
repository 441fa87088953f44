package com.kd.SmartTokEng.common;

import android.content.Context;

/**
 * Network helper that every screen creates with its own context; the screens call none of its
 * members, so it only keeps that context.
 */
public class NwUtil {

    /**
     * Held for the object's whole life; no member of this class reads it.
     */
    private final Context context;

    public NwUtil(Context context) {
        this.context = context;
    }
}
