/*
 * Downloads a URL to a local file in the background and lets callers poll the progress and the
 * result. httpGetToFile builds a helper and posts it to the main looper. Its run method then
 * starts an AsyncTask whose background work streams the HTTP body to the file in 1 KB chunks. The
 * background thread writes downloadedSize, responseCode and isComplete on the helper, and callers
 * read them through the getters. A static paused flag, shared by every download, holds each
 * download between chunks until it is cleared.
 */
package com.welberex.treasuresofmontezuma4.gplay.premium;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;

public class TOM4JNIHttpHelper implements Runnable {

    /**
     * Bound to the main looper, so run, and with it the AsyncTask's creation and execute, happens
     * on the UI thread whichever thread calls httpGetToFile.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private String url = null;

    private String file = null;

    /**
     * Stays 0 unless the whole body was written, then becomes 200; a non-200 reply or an
     * IOException leaves it at 0.
     */
    private long responseCode = 0;

    private int downloadedSize = 0;

    private boolean isComplete = false;

    /**
     * Static, so setPauseState affects every running download at once.
     */
    private static boolean paused = false;

    TOM4JNIHttpHelper() {

    }

    public static void setPauseState(boolean state) {
        paused = state;
    }

    /**
     * A network that is still connecting counts as online; with no active network this returns
     * false.
     */
    public static boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) TOM4JNIActivity.instance
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    public void run() {
        class HttpGetter extends AsyncTask<TOM4JNIHttpHelper, Void, Void> {
            protected Void doInBackground(TOM4JNIHttpHelper... helper) {
                HttpURLConnection urlConnection = null;
                FileOutputStream fileout = null;
                try {
                    URL url = new URL(helper[0].url);
                    urlConnection = (HttpURLConnection) url
                            .openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.connect();

                    int responseCode = urlConnection.getResponseCode();
                    switch (responseCode) {
                    case HttpStatus.SC_OK:
                        fileout = new FileOutputStream(
                                helper[0].file);
                        InputStream content = urlConnection.getInputStream();
                        // Each pass reads up to 1024 bytes, and read returns -1 at end of stream,
                        // which ends the loop. A 2500-byte body might arrive as reads of 1024,
                        // 1024 and 452, leaving downloadedSize at 2500, though individual reads
                        // may be shorter.
                        final int maxBufferSize = 1024;
                        byte[] buffer = new byte[maxBufferSize];
                        int bufferLength = 0;
                        do {
                            bufferLength = content.read(buffer);
                            if (bufferLength > 0) {
                                // While paused, waits in 10 ms sleeps before writing the chunk
                                // already read; an interrupt ends the wait and that chunk is
                                // written anyway.
                                do {
                                    if (!paused) {
                                        break;
                                    }
                                    try {
                                        Thread.sleep(10);
                                    } catch (InterruptedException e) {
                                        Log.d("TOM4", e.toString());
                                        break;
                                    }
                                } while (true);

                                fileout.write(buffer, 0, bufferLength);
                                helper[0].downloadedSize += bufferLength;
                            }
                        } while (bufferLength > 0);

                        fileout.close();

                        helper[0].responseCode = HttpStatus.SC_OK;
                        break;
                    default:
                        Log.e("TOM4", "Response code: " + responseCode
                                + " for URL=" + helper[0].url);
                        break;

                    }
                } catch (ClientProtocolException e) {
                    Log.e("TOM4", e.toString());
                } catch (IOException e) {
                    Log.e("TOM4", e.toString());
                } finally {
                    try {
                        if (fileout != null) fileout.close();
                    } catch (IOException e) {
                        Log.e("TOM4", e.toString());
                    }
                    if (urlConnection != null) urlConnection.disconnect();
                }
                // Set after the finally block for success and for handled failures alike, so
                // pollers must also check getResponseCode.
                isComplete = true;
                return null;
            }

        }

        // doInBackground reads only the first array element.
        new HttpGetter().execute(new TOM4JNIHttpHelper[] { this, null });

    }

    public static TOM4JNIHttpHelper httpGetToFile(String url, String file) {
        TOM4JNIHttpHelper obj = new TOM4JNIHttpHelper();
        obj.url = url;
        obj.file = file;
        // Returns before the download starts; the returned helper is the caller's handle for
        // polling.
        obj.handler.post(obj);
        return obj;
    }

    public boolean isComplete() {
        return isComplete;
    }

    public long getResponseCode() {
        return responseCode;
    }

    public int getDataSize() {
        return downloadedSize;
    }

}
