/*
 * Binds the client to the download service and decides whether a download is needed; unlike the
 * library, that need is judged only from file names in the obb folder, with no download records or
 * file sizes consulted.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.io.File;

/** Stand-in for the APK expansion downloader library (not served by a registry): its local work, done for real. */
public class DownloaderClientMarshaller {
    public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    /**
     * This stub answers only 0 or 2; it never returns the library's licence-check-required result,
     * 1.
     */
    public static final int DOWNLOAD_REQUIRED = 2;
    public static final String EXTRA_PENDING_INTENT = "EPI";

    /** The client's stub: it binds the service, and the service's messages reach the client. */
    public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass) {
        return new IStub() {
            private boolean bound;
            private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message message) {
                    // Only state changes reach the client here; the library also forwards progress
                    // messages to onDownloadProgress, which this stub never calls.
                    if (message.what == MSG_ONDOWNLOADSTATE_CHANGED) {
                        client.onDownloadStateChanged(message.arg1);
                    }
                }
            });
            private final ServiceConnection connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    client.onServiceConnected(new Messenger(service));
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };

            @Override
            public Messenger getMessenger() {
                return messenger;
            }

            @Override
            public void connect(Context context) {
                bound = context.bindService(new Intent(context, serviceClass), connection,
                        Context.BIND_DEBUG_UNBIND);
            }

            @Override
            public void disconnect(Context context) {
                if (bound) {
                    context.unbindService(connection);
                    bound = false;
                }
            }
        };
    }

    /**
     * No download is required while the obb folder holds this package's expansion file; else the
     * download service is started.
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass) throws NameNotFoundException {
        String[] names = new File(Helpers.getSaveFilePath(context)).list();
        if (names != null) {
            for (String name : names) {
                // Any name containing the package name followed by .obb counts, whatever its size;
                // a missing folder gives a null list, so the service is started.
                if (name.contains(context.getPackageName() + ".obb")) {
                    return NO_DOWNLOAD_REQUIRED;
                }
            }
        }
        context.startService(new Intent(context, serviceClass)
                .putExtra(EXTRA_PENDING_INTENT, notificationClient));
        return DOWNLOAD_REQUIRED;
    }

    /** The form an alarm uses: the notification's PendingIntent rides in the intent. */
    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
            Class<?> serviceClass) throws NameNotFoundException {
        return startDownloadServiceIfRequired(context,
                (PendingIntent) notificationClient.getParcelableExtra(EXTRA_PENDING_INTENT), serviceClass);
    }
}
