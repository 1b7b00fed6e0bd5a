/*
 * Drives TOM4JNIVideoPlayer against Robolectric's codec and extractor shadows. setUp registers an
 * AVC decoder that copies each input buffer to its output, plus video tracks for two paths. Each
 * test checks texture counts and ids right after create, then waits on the player's private
 * decoderThread, read by reflection, for the track size and the end-of-stream flag.
 */
package com.welberex.treasuresofmontezuma4.gplay.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

public class VideoTextureTest extends TOM4JNITestCase {

    /**
     * The 256-byte clip's track ends quickly, while the 64 MiB track on long.mp4 lets the second
     * test find its decoder thread still alive.
     */
    @Before
    public void setUp() {
        // The device's decoder and the files' video tracks: a 320x240 clip and a long 640x360 one.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("/sdcard/clip.mp4"),
                MediaFormat.createVideoFormat("video/avc", 320, 240), new byte[256]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("/sdcard/long.mp4"),
                MediaFormat.createVideoFormat("video/avc", 640, 360), new byte[64 * 1024 * 1024]);
        startActivity();
    }

    private static Thread decoderThread(TOM4JNIVideoPlayer player) throws Exception {
        Field field = TOM4JNIVideoPlayer.class.getDeclaredField("decoderThread");
        field.setAccessible(true);
        return (Thread) field.get(player);
    }

    @Test
    public void oneFileGivesOneTextureAndItsTrackSizeAndTheStreamEnds() throws Exception {
        // An empty second path counts as no second file, so only texture index 0 gets an id.
        TOM4JNIVideoPlayer player = TOM4JNIVideoPlayer.create("/sdcard/clip.mp4", "", 25);
        assertEquals(1, player.getTextureNum());
        assertNotEquals(0, player.getTextureID(0));
        assertEquals(0, player.getTextureID(1));
        assertEquals(2, player.checkTextureUpdate(1));
        assertEquals(0, player.checkTextureUpdate(0));

        // The join waits at most 5 s, so a thread that never ends fails the assertions below
        // instead of hanging the run.
        decoderThread(player).join(5000);
        assertEquals(320, player.getTextureWidth());
        assertEquals(240, player.getTextureHeight());
        assertTrue(player.isEndOfStream());
        player.releaseVideo();

        // A path with no registered track still gets a decoder thread that ends and reports the
        // end of the stream.
        TOM4JNIVideoPlayer missing = TOM4JNIVideoPlayer.create("/sdcard/missing.mp4", "", 25);
        decoderThread(missing).join(5000);
        assertTrue(missing.isEndOfStream());
    }

    @Test
    public void twoFilesGiveTwoTexturesAndReleaseStopsTheDecoderThread() throws Exception {
        TOM4JNIVideoPlayer player = TOM4JNIVideoPlayer.create("/sdcard/long.mp4", "/sdcard/long.mp4", 30);
        assertEquals(2, player.getTextureNum());
        assertNotEquals(player.getTextureID(0), player.getTextureID(1));
        // The decoder thread sets the width and then the height.
        waitFor(() -> player.getTextureWidth() == 640 && player.getTextureHeight() == 360);
        assertEquals(640, player.getTextureWidth());
        assertEquals(360, player.getTextureHeight());
        Thread decoder = decoderThread(player);
        assertTrue(decoder.isAlive());

        // The release stops the thread before the 64 MiB track is used up, so the end of the
        // stream is never reached.
        player.releaseVideo();
        decoder.join(5000);
        assertFalse(decoder.isAlive());
        assertFalse(player.isEndOfStream());
    }
}
