package com.ble;

import android.util.Log;

public class LogUtils
{
    public static void v(String tag, String msg)
    {
        Log.v(tag, msg);
    }
}
