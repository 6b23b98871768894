// Stand-in for the ad SDK's main-thread handler: written from AdHelper's calls.
package com.mibera.sdk.helper;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** A Handler whose failing tasks are reported instead of crashing the looper's thread. */
public class UiHandler extends Handler {
    public UiHandler(Handler.Callback callback, Looper looper) {
        super(looper, callback);
    }

    @Override
    public void dispatchMessage(Message msg) {
        try {
            super.dispatchMessage(msg);
        } catch (RuntimeException e) {
            ErrorReporter.getInstance().report(e);
        }
    }
}
