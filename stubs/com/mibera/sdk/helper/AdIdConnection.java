// Stand-in for the ad SDK's advertising-id service connection: written from AdHelper's calls.
package com.mibera.sdk.helper;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class AdIdConnection implements ServiceConnection {
    private final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        binders.offer(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    /** Waits up to 10 s for the service to connect; call off the main thread. */
    public IBinder getBinder() throws InterruptedException, TimeoutException {
        IBinder binder = binders.poll(10, TimeUnit.SECONDS);
        if (binder == null) throw new TimeoutException("advertising id service did not connect");
        return binder;
    }
}
