package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/** Stand-in for the APK expansion downloader library (not served by a registry): its local work, done for real. The download service's side, as a client reaches it. */
public interface IDownloaderService {
    int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

    void requestContinueDownload();

    void setDownloadFlags(int flags);

    void onClientUpdated(Messenger clientMessenger);
}
