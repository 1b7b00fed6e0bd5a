package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the APK expansion downloader library (not served by a registry): its local work, done for real.
 * The download service: before any download it asks the licence server, whose stand-in always
 * refuses, so every start and every continue ends in STATE_FAILED_UNLICENSED for its clients.
 */
public abstract class DownloaderService extends Service {

    private final List<Messenger> clients = new ArrayList<Messenger>();
    /** 0 until the service is started: a client that registers before hears nothing. */
    private int state;
    private int downloadFlags;

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
                    checkLicence();
                    break;
                case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
                    downloadFlags = message.arg1;
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
                    clients.add(message.replyTo);
                    if (state != 0) {
                        tell(message.replyTo);
                    }
                    break;
            }
        }
    });

    public abstract String getPublicKey();

    public abstract String getAlarmReceiverClassName();

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        checkLicence();
        return START_NOT_STICKY;
    }

    private void checkLicence() {
        setState(IDownloaderClient.STATE_CONNECTING);
        if (!licenceServerAllows(getPackageName(), getPublicKey(), downloadFlags)) {
            setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
        }
    }

    /** The licence server's stand-in: it always refuses. */
    private static boolean licenceServerAllows(String packageName, String publicKey, int flags) {
        return false;
    }

    private void setState(int newState) {
        state = newState;
        for (Messenger client : clients) {
            tell(client);
        }
    }

    private void tell(Messenger client) {
        try {
            client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
