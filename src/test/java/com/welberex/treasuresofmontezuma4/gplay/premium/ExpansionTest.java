/*
 * Drives the expansion file check and download flow. setUp mounts external storage, creates the
 * package's obb folder and builds the download service, whose binder answers bindService. Tests
 * write a real zip under the main.1.<package>.obb name, start the activity, call init, and then
 * read the downloader screen's text views, the service start intents and isComplete. Validation
 * finishes asynchronously, so tests poll it with waitFor.
 */
package com.welberex.treasuresofmontezuma4.gplay.premium;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ExpansionTest extends TOM4JNITestCase {

    private Application app;
    private File obbFolder;
    /**
     * The download service's controller. Tests call getPublicKey and startCommand on it directly.
     */
    private ServiceController<TOM4JNIDownloaderService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The expansion folder is Android/obb/<package> on external storage. getExpansionFile
        // lists this folder.
        obbFolder = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + app.getPackageName());
        obbFolder.mkdirs();
        // Robolectric creates no service by itself: the run creates the download service and
        // serves its binder to the client stub's bindService.
        service = Robolectric.buildService(TOM4JNIDownloaderService.class).create();
        // This intent names the service class directly. It must equal the intent the downloader
        // client binds with, or the registered binder is not returned.
        Intent bind = new Intent(app, TOM4JNIDownloaderService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, TOM4JNIDownloaderService.class), service.get().onBind(bind));
    }

    /** An obb zip with a deflated entry and a stored one; damaged, the stored one's bytes change. */
    private File writeObb(boolean damaged) throws IOException {
        // Version 1 main file, named the way getExpansionFile expects.
        File obb = new File(obbFolder, "main.1." + app.getPackageName() + ".obb");
        byte[] sound = "stored sound bytes".getBytes(StandardCharsets.US_ASCII);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            zip.putNextEntry(new ZipEntry("data/level1.txt"));
            // 20000 zero bytes stored as a deflated entry, so validation also reads compressed
            // data.
            zip.write(new byte[20000]);
            // A STORED entry needs its size and CRC set before it is written, because
            // ZipOutputStream rejects it otherwise.
            ZipEntry stored = new ZipEntry("sound/click.ogg");
            stored.setMethod(ZipEntry.STORED);
            stored.setSize(sound.length);
            CRC32 crc = new CRC32();
            crc.update(sound);
            stored.setCrc(crc.getValue());
            zip.putNextEntry(stored);
            zip.write(sound);
        }
        if (damaged) {
            try (RandomAccessFile file = new RandomAccessFile(obb, "rw")) {
                byte[] all = new byte[(int) file.length()];
                file.readFully(all);
                // ISO_8859_1 maps each byte to one char, so the string index is the file offset.
                // The text occurs only in the stored entry's data.
                int at = new String(all, StandardCharsets.ISO_8859_1).indexOf("stored sound");
                file.seek(at);
                // Changing one data byte breaks that entry's CRC while the zip structure stays
                // readable.
                file.write('S');
            }
        }
        return obb;
    }

    private String text(TOM4JNIActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The download service's starts (bindService is kept beside them, without the extra). */
    private List<Intent> serviceStarts() {
        // A start counts only if it carries the pending-intent extra. This filters out the bind
        // intent, which is recorded with the started services.
        List<Intent> starts = new ArrayList<Intent>();
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (intent.hasExtra(DownloaderClientMarshaller.EXTRA_PENDING_INTENT)) {
                assertEquals(TOM4JNIDownloaderService.class.getName(), intent.getComponent().getClassName());
                starts.add(intent);
            }
        }
        return starts;
    }

    @Test
    public void aGoodFileIsValidatedAndTheGameViewComesBack() throws Exception {
        writeObb(false);
        TOM4JNIActivity activity = startActivity();
        TOM4JNIExpansionAPKHelper.init();
        // The downloader screen is the status text's parent. It replaces the game view until
        // validation ends.
        View screen = (View) activity.findViewById(R.id.statusText).getParent();
        assertEquals(View.VISIBLE, screen.getVisibility());
        assertEquals(View.GONE, activity.getView().getVisibility());

        waitFor(TOM4JNIExpansionAPKHelper::isComplete);
        assertTrue(TOM4JNIExpansionAPKHelper.isComplete());
        assertEquals(View.GONE, screen.getVisibility());
        assertEquals(View.VISIBLE, activity.getView().getVisibility());
        // A valid file needs no download, so the service is never started.
        assertEquals(0, serviceStarts().size());
    }

    @Test
    public void aCorruptedFileShowsTheErrorAndOkDeletesItAndStartsOver() throws Exception {
        File obb = writeObb(true);
        TOM4JNIActivity activity = startActivity();
        TOM4JNIExpansionAPKHelper.init();
        // Waits until validation fails. The texts read back are key names such as error and
        // corrupted_data.
        waitFor(() -> "error".equals(text(activity, R.id.statusText)));

        assertEquals("error", text(activity, R.id.statusText));
        assertEquals("corrupted_data", text(activity, R.id.textPausedParagraph1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.confirmation).getVisibility());
        // A corrupt file offers only OK; the cancel button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.cancelButton).getVisibility());
        assertFalse(TOM4JNIExpansionAPKHelper.isComplete());

        activity.findViewById(R.id.okButton).performClick();
        idle();
        // OK deletes the damaged file and starts the download service exactly once.
        assertFalse(obb.exists());
        assertEquals(1, serviceStarts().size());
    }

    @Test
    public void withNoFileTheServiceStartsAndTheRefusedLicenceShowsTheFailedState() {
        // The public key parameter is what getPublicKey returns, which is checked below.
        ShadowTOM4JNILib.params.put(TOM4JNILib.BASE64_PUBLIC_KEY, "test-key");
        TOM4JNIActivity activity = startActivity();
        TOM4JNIExpansionAPKHelper.init();
        Intent started = serviceStarts().get(0);
        PendingIntent notification = started.getParcelableExtra(DownloaderClientMarshaller.EXTRA_PENDING_INTENT);
        // The notification's pending intent reopens TOM4JNIActivity.
        assertEquals(TOM4JNIActivity.class.getName(), shadowOf(notification).getSavedIntent().getComponent().getClassName());
        assertEquals("test-key", service.get().getPublicKey());

        // Running the recorded start command, the licence check fails. The client then hides the
        // dashboard and shows the confirmation with connection_error and server_not_available.
        service.withIntent(started).startCommand(0, 1);
        idle();
        assertEquals("connection_error", text(activity, R.id.statusText));
        assertEquals("server_not_available", text(activity, R.id.textPausedParagraph1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.confirmation).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.downloaderDashboard).getVisibility());

        // The cellular buttons ask the service to go on; the licence is refused again.
        activity.findViewById(R.id.cancelButton).performClick();
        // The click hides the confirmation at once. After idle the service reports the same
        // failure and the confirmation comes back.
        assertEquals(View.GONE, activity.findViewById(R.id.confirmation).getVisibility());
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.confirmation).getVisibility());
        assertEquals("connection_error", text(activity, R.id.statusText));
        assertFalse(TOM4JNIExpansionAPKHelper.isComplete());
    }

    @Test
    public void expansionFilesAreTheNamesHoldingThePackageObb() throws IOException {
        startActivity();
        String pkg = app.getPackageName();
        // Of the four files, only the two with this package's name and the obb ending are
        // returned, as full paths. notes.txt and the other package's file are skipped.
        for (String name : new String[] {"main.1." + pkg + ".obb", "patch.1." + pkg + ".obb", "notes.txt", "main.1.other.obb"}) {
            new File(obbFolder, name).createNewFile();
        }
        String[] found = TOM4JNIExpansionAPKHelper.getExpansionFile();
        // The listing order is not fixed, so the result is sorted before comparing.
        java.util.Arrays.sort(found);
        assertArrayEquals(new String[] {obbFolder + "/main.1." + pkg + ".obb", obbFolder + "/patch.1." + pkg + ".obb"}, found);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With storage removed, the result is an empty array, not null.
        assertEquals(0, TOM4JNIExpansionAPKHelper.getExpansionFile().length);
    }

    @Test
    public void progressShowsAsPercentFractionSpeedAndTimeLeft() throws Exception {
        ShadowTOM4JNILib.texts.put("downloader_kilobytes_per_second", "%param% KB/s");
        ShadowTOM4JNILib.texts.put("downloader_time_remaining", "%param% left");
        TOM4JNIActivity activity = startActivity();
        TOM4JNIExpansionAPKHelper.init();
        // Reflection reaches the private static instance that init creates, so progress can be fed
        // to it directly.
        Field instance = TOM4JNIExpansionAPKHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);

        ((TOM4JNIExpansionAPKHelper) instance.get(null)).onDownloadProgress(
                new DownloadProgressInfo(4 * 1048576, 1048576, 90000, 2.048f));
        // The arguments are total 4 MiB, done 1 MiB, 90000 ms left and 2.048 bytes per ms. That
        // gives 1/4 = 25% and "1.00MB / 4.00MB". The speed is 2.048 * 1000 / 1024 = 2.00 KB/s, and
        // 90000 ms is 0:01:30, each put in place of %param%.
        assertEquals("25%", text(activity, R.id.progressAsPercentage));
        assertEquals("1.00MB / 4.00MB", text(activity, R.id.progressAsFraction));
        assertEquals("2.00 KB/s", text(activity, R.id.progressAverageSpeed));
        assertEquals("0:01:30 left", text(activity, R.id.progressTimeRemaining));
    }

    @Test
    public void theAlarmStartsTheServiceOnlyWhenADownloadIsRequired() throws IOException {
        // With no obb present, an alarm starts the service once. After a valid file is written, a
        // second alarm starts nothing and the count stays 1.
        new TOM4JNIAlarmReceiver().onReceive(app, new Intent());
        assertEquals(1, serviceStarts().size());

        writeObb(false);
        new TOM4JNIAlarmReceiver().onReceive(app, new Intent());
        assertEquals(1, serviceStarts().size());
    }
}
