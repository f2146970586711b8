/*
 * Stand-in for the store app's billing-service interface (com.play.taptap.service), in the shape
 * the AIDL compiler gives, client side only (the service lives in the store app): Stub.asInterface
 * wraps the bound binder in a Proxy that marshals the call. No store app is installed here, so
 * nothing answers it.
 */
package com.play.taptap.service;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    void isAppLicensed(int apiVersion, String packageName, int wakeUp, ICallback callback)
            throws RemoteException;

    abstract class Stub {
        private static final String DESCRIPTOR = "com.play.taptap.service.IInAppBillingService";
        static final int TRANSACTION_isAppLicensed = IBinder.FIRST_CALL_TRANSACTION;

        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppBillingService) {
                return (IInAppBillingService) local;
            }
            return new Proxy(obj);
        }

        private static class Proxy implements IInAppBillingService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void isAppLicensed(int apiVersion, String packageName, int wakeUp, ICallback callback)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(apiVersion);
                    data.writeString(packageName);
                    data.writeInt(wakeUp);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_isAppLicensed, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
