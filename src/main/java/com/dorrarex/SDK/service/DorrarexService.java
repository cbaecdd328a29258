/*
 * Gives other processes a RemoteApi binder for reporting ad and log events, reading the current
 * action URL and type, and passing share results. Each binder method hands its arguments straight
 * to the Dorrarex singleton of this process. One binder object is created with the service and
 * returned from every onBind. Runtime failures during dispatch are logged before they propagate,
 * and the service stops itself when its task is removed.
 */
package com.dorrarex.SDK.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.dorrarex.SDK.ActionTypes;
import com.dorrarex.SDK.Dorrarex;
import com.dorrarex.SDK.ErrorCode;
import com.dorrarex.SDK.Logger;
import com.dorrarex.SDK.RemoteApi;
import com.dorrarex.SDK.RemoteCallback;

import java.util.Map;

/**
 * Bound service that exposes RemoteApi and forwards each call to the Dorrarex singleton in this
 * service's process.
 */
public class DorrarexService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        Logger.info("Dorrarex","binder start.");
        return remoteBinder;
    }

    /**
     * Created together with the service instance, so every client bound to it shares this single
     * stub.
     */
    private RemoteApi.Stub remoteBinder = new RemoteApi.Stub() {

        @Override
        public void adEventReport(int eventType, float duration) throws RemoteException {
            // The event type crosses the binder as an int and is mapped back with
            // ActionTypes.fromValue before forwarding.
            Dorrarex.sharedInstance().adEventReport(ActionTypes.fromValue(eventType),duration);
        }

        @Override
        public void cLLogEventReport(int eventType, Map logMap) throws RemoteException {
            Dorrarex.sharedInstance().cLLogEventReport(eventType,logMap);
        }

        @Override
        public String getActionUrl() throws RemoteException {
            return Dorrarex.sharedInstance().getActionUrl();
        }
        @Override
        public int getActionType() throws RemoteException {
            return Dorrarex.sharedInstance().getActionType();
        }
        @Override
        public void notifyShareSuccess(Map map) {
            Dorrarex.sharedInstance().notifyShareSuccess(map);
        }

        @Override
        public void registerCallback(RemoteCallback cb) throws RemoteException {
        }

        @Override
        public void unregisterCallback(RemoteCallback cb) throws RemoteException {
        }

        // Returns true whenever dispatch finishes without a RuntimeException. A RuntimeException
        // is logged with the SDK_ERROR_Remote code and rethrown, so the Binder machinery still
        // handles it.
        @Override
        public boolean onTransact(final int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            try {
                super.onTransact(code, data, reply, flags);
                return true;
            } catch (final RuntimeException e) {
                Logger.error("Dorrarex", ErrorCode.SDK_ERROR_Remote.toString(), e.getMessage());
                throw e;
            }

        }
    };

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Logger.info("Dorrarex","stop service.");
        stopSelf();
    }

}
