// Stand-in for the ad SDK's advertising-id service client: written from AdHelper's calls.
package com.mibera.sdk.helper;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/** Talks to the Play services advertising-id binder interface. */
public class AdIdBinder {
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    private final IBinder binder;

    public AdIdBinder(IBinder binder) {
        this.binder = binder;
    }

    /** The advertising id. */
    public String getId() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            binder.transact(1, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /** Whether the user limits ad tracking. */
    public boolean getId(boolean defaultValue) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(defaultValue ? 1 : 0);
            binder.transact(2, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
