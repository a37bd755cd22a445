/*
 * Sends each log message to the Android debug log under one fixed tag.
 */
package com.game.platform.log;

import android.util.Log;

import com.app.log.LogSink;

public class AndroidLogger extends LogSink {

    @Override
    public void write(String msg) {
        Log.d("LoggaAndroid", msg);
    }

}
