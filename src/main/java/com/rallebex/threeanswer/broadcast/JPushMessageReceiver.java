/*
 * Receives a system broadcast and writes its action string to the Android info log; it does
 * nothing else with the intent.
 */
package com.rallebex.threeanswer.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class JPushMessageReceiver extends BroadcastReceiver {

    private final String TAG = "JPushMessageReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getExtras();
        Log.i("","action:"+intent.getAction());
    }

}
