/*
 * Exercises TOM4JNISound against Robolectric's media shadows. Each sound comes from a zero-filled
 * temp file whose size alone decides which playback path it takes. Results are read back through
 * the class's static calls and, by reflection, through its private static fields soundTable and sp
 * and each sound's mp field. Work posted to the main looper is flushed with idle(). Playback on
 * the polling thread is awaited with waitFor, which keeps idling the looper while it waits.
 */
package com.welberex.treasuresofmontezuma4.gplay.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The SoundPool's polling thread starts once, when TOM4JNISound loads, and
 * TOM4JNIApplication.onTerminate (which Robolectric calls after every test) ends it for good: the
 * test that needs it runs first.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoundTest extends TOM4JNITestCase {

    /**
     * Every source reports 95000 ms, so a sound read through a MediaPlayer shows a duration of
     * 95f. The tests use that to tell the MediaPlayer path (95) from the SoundPool path (0).
     */
    @Before
    public void setUp() {
        // The device's decoder: any source plays for 95 seconds.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(95000, 0));
        startActivity();
    }

    /**
     * Only the length matters, since the media info provider answers the same for any source; the
     * temp files are left on disk.
     */
    private static File file(int size) throws IOException {
        File file = File.createTempFile("sound", ".ogg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /**
     * getDeclaredField does not search superclasses, so owner must be the class that declares the
     * field; pass null as of for a static field.
     */
    private static Object field(Class<?> owner, Object of, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(of);
    }

    /** The MediaPlayer that a sound holds now, or null. */
    private static MediaPlayer player(String id) throws Exception {
        // An id that was never loaded gives a null sound, and reading the instance field mp from
        // null makes Field.get throw NullPointerException, so call this only for loaded ids.
        Object sound = ((Map<?, ?>) field(TOM4JNISound.class, null, "soundTable")).get(id);
        return (MediaPlayer) field(TOM4JNISound.class, sound, "mp");
    }

    @Test
    public void aSmallFileIsPlayedThroughTheSoundPoolByThePollingThread() throws Exception {
        // 80000 bytes takes the SoundPool path, seen here as a duration of 0.
        String path = file(80000).getPath();
        TOM4JNISound.loadSoundFile(path, "click");
        assertEquals(0f, TOM4JNISound.getDuration("click"), 0f);
        TOM4JNISound.playSfx("click", 0);
        SoundPool pool = (SoundPool) field(TOM4JNISound.class, null, "sp");
        // The polling thread plays the sound, so this polls for up to 5 s; the assertion below
        // repeats the condition, so a timeout fails the test instead of passing silently.
        waitFor(() -> shadowOf(pool).wasPathPlayed(path));
        assertTrue(shadowOf(pool).wasPathPlayed(path));
        // A sound played through the SoundPool is expected not to count as playing.
        assertFalse(TOM4JNISound.isPlaying("click"));
    }

    @Test
    public void largeFilePlaysLoopedThroughAMediaPlayerAndStopReleasesIt() throws Exception {
        // 250000 bytes takes the MediaPlayer path: the duration is known at load, yet no
        // MediaPlayer is held until the sound is played.
        TOM4JNISound.loadSoundFile(file(250000).getPath(), "music");
        assertEquals(95f, TOM4JNISound.getDuration("music"), 0f);
        assertNull(player("music"));

        // The loop argument 1 should give a looping player; idle lets any posted work run before
        // the player is read.
        TOM4JNISound.playMusic("music", 1);
        idle();
        MediaPlayer mp = player("music");
        assertTrue(mp.isLooping());
        assertTrue(TOM4JNISound.isPlaying("music"));
        TOM4JNISound.setMusicVolume("music", 0.5f);
        assertEquals(0.5f, shadowOf(mp).getLeftVolume(), 0f);

        // Stopping must release the player, which leaves its shadow in the END state, and must
        // drop it from the sound.
        TOM4JNISound.stopMusic("music");
        assertFalse(TOM4JNISound.isPlaying("music"));
        assertNull(player("music"));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
        // Playing the same id as an effect builds a fresh player that does not loop.
        TOM4JNISound.playSfx("music", 0);
        idle();
        assertFalse(player("music").isLooping());
    }

    @Test
    public void secondLoadUnderTheSameIdIsIgnoredAndAFailedLoadLeavesTheIdFree() throws Exception {
        TOM4JNISound.loadSoundFile(file(250000).getPath(), "theme");
        // A 1000-byte file would read 0, so a duration of 95 shows the first load was kept.
        TOM4JNISound.loadSoundFile(file(1000).getPath(), "theme");
        assertEquals(95f, TOM4JNISound.getDuration("theme"), 0f);

        // A load from a missing asset fails; playing the unloaded id must not throw, and the id
        // stays free for a later load.
        TOM4JNISound.loadSoundApk("assets/missing.ogg", "door");
        TOM4JNISound.playMusic("door", 0);
        assertEquals(0f, TOM4JNISound.getDuration("door"), 0f);
        TOM4JNISound.loadSoundFile(file(250000).getPath(), "door");
        assertEquals(95f, TOM4JNISound.getDuration("door"), 0f);
    }

    @Test
    public void soundLoadsFromTheExpansionZip() throws Exception {
        File obb = File.createTempFile("main.1", ".obb");
        byte[] music = new byte[150000];
        CRC32 crc = new CRC32();
        crc.update(music);
        // A STORED entry needs its size and CRC set before putNextEntry, or ZipOutputStream throws
        // ZipException. Storing matters because ZipResourceFile.getAssetFileDescriptor gives null
        // for compressed entries.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            ZipEntry entry = new ZipEntry("music/theme.ogg");
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(music.length);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(music);
        }
        // The shadow hands this path back from getAPKXPath; tearDown resets it.
        ShadowTOM4JNILib.apkxPath = obb.getPath();
        TOM4JNISound.loadSoundApkX("music/theme.ogg", "zip_theme");
        assertEquals(95f, TOM4JNISound.getDuration("zip_theme"), 0f);
        TOM4JNISound.playMusic("zip_theme", 0);
        idle();
        assertTrue(TOM4JNISound.isPlaying("zip_theme"));
        // Releasing the sound both stops it and forgets the id, so its duration reads 0 again.
        TOM4JNISound.releaseSound("zip_theme");
        assertFalse(TOM4JNISound.isPlaying("zip_theme"));
        assertEquals(0f, TOM4JNISound.getDuration("zip_theme"), 0f);
    }
}
