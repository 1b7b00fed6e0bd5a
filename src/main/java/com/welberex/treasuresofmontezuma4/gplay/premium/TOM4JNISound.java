/*
 * Loads sounds from the APK, an expansion zip or a plain file path, registers each in soundTable
 * under a caller-chosen id string, and plays, stops or queries them later by that id. At load time
 * the byte length picks the path. A file over 100000 bytes is prepared once with a MediaPlayer
 * only to read its duration, then released; a smaller file is loaded into the shared SoundPool.
 * SoundPool playback is deferred: play and resume only set waitForPlay, and a thread started in
 * the static initializer polls the table every 10 ms and calls sp.play. MediaPlayer sounds get a
 * fresh data source and prepareAsync on each play; onPrepared starts them, and onError re-prepares
 * them for error codes other than MEDIA_ERROR_UNKNOWN.
 */
package com.welberex.treasuresofmontezuma4.gplay.premium;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each loaded sound is one instance, keyed in soundTable by the caller's id string. Files over
 * 100000 bytes play through their own MediaPlayer, and smaller ones through the shared SoundPool.
 * The class also acts as the Runnable that starts SoundPool playback.
 */
public class TOM4JNISound implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, Runnable {

	private static final String TAG = "tom4 sound";

	/**
	 * Loading creates a player only long enough to read the duration. After that it is non-null
	 * only from a play or resume call until a stop or releaseSound.
	 */
	private MediaPlayer mp = null;
	private boolean looped = false;
	private float volume;
	/**
	 * True selects the MediaPlayer path and false selects the SoundPool path; the polling thread
	 * skips true entries.
	 */
	private boolean isMP;
	/**
	 * Stays -1 for MediaPlayer sounds, so the soundID >= 0 checks in the play calls raise
	 * waitForPlay only for SoundPool sounds.
	 */
	private int soundID = -1;
	/**
	 * The polling thread writes it and other threads read it for volume and stop calls; -1 means
	 * no stream is active.
	 */
	private volatile int streamID = -1;
	/**
	 * In seconds, and always 0 for SoundPool sounds.
	 */
	private float duration;
	private String file;
	/**
	 * Used for the 100000-byte threshold, and as the length handed to setDataSource for plain
	 * files.
	 */
	private long fileLength;
	private boolean isFromApk = false;
	private boolean isFromApkX = false;
	/**
	 * Handoff flag: callers set it to request a SoundPool play, and the polling thread clears it
	 * after calling sp.play; stop calls also clear it.
	 */
	private volatile boolean waitForPlay;

	/**
	 * Setting this false ends the polling loop after its current pass; nothing in this class
	 * starts the thread again.
	 */
	public static boolean runSoundPoolThread = true;

	/**
	 * One pool for every short sound, with up to 32 simultaneous streams on the music stream.
	 */
	private static SoundPool sp = new SoundPool(32, AudioManager.STREAM_MUSIC, 0);
	private static ConcurrentHashMap<String, TOM4JNISound> soundTable = new ConcurrentHashMap<String, TOM4JNISound>();
	/**
	 * This instance is only the polling thread's Runnable and is never put in soundTable.
	 */
	private static TOM4JNISound threadHolder = new TOM4JNISound();
	/**
	 * Opened on the first expansion-file access and reused after that.
	 */
	private static ZipResourceFile zipFile = null;
	/**
	 * Shared by all sounds: getCurrentTime returns it when getCurrentPosition throws.
	 */
	private static float lastSoundPosition = 0;
	static {
		// Runs once, when the class is first initialized, so polling is already active before any
		// sound is loaded.
		new Thread(threadHolder).start();
	}

	/**
	 * Requires mp to be non-null. Each descriptor or stream is closed as soon as mp has been given
	 * its file descriptor, offset and length. Plain files always start at offset 0.
	 */
	private void setDataSource() throws IOException {
		if (isFromApk) {
			AssetFileDescriptor afd = TOM4JNIActivity.instance.getAssets().openNonAssetFd(file);
			mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
		} else {
			if (isFromApkX) {
				if (zipFile == null) {
					zipFile = new ZipResourceFile(TOM4JNILib.getAPKXPath());
				}
				AssetFileDescriptor afd = zipFile.getAssetFileDescriptor(file);
				mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
			} else {
				FileInputStream in = new FileInputStream(file);
				mp.setDataSource(in.getFD(), 0, fileLength);
				in.close();
			}
		}
	}

	/**
	 * Does nothing if the id is already registered, so the first load of an id wins. On any
	 * exception the error is logged and the id stays unregistered.
	 */
	public static void loadSoundApk(String file, String soundID) {
		if (soundTable.get(soundID) == null) {
			try {
				TOM4JNISound sound = new TOM4JNISound();
				sound.isFromApk = true;
				sound.file = file;
				sound.volume = 1;
				sound.isMP = false;
				AssetFileDescriptor afd = TOM4JNIActivity.instance.getAssets().openNonAssetFd(sound.file);
				sound.fileLength = afd.getLength();
				// Worked example: a 250000-byte asset takes the MediaPlayer branch, and a reported
				// length of 83500 ms becomes a duration of 83.5. A 40000-byte asset goes to the
				// SoundPool instead.
				if (sound.fileLength > 100000) {
					// Closed here because setDataSource opens its own descriptor for the same
					// asset.
					afd.close();
					sound.isMP = true;
					sound.mp = new MediaPlayer();
					sound.setDataSource();
					sound.mp.setOnPreparedListener(sound);
					sound.mp.setOnErrorListener(sound);
					// Synchronous prepare, so getDuration has a valid value on the next line.
					sound.mp.prepare();
					sound.duration = sound.mp.getDuration() / 1000.f;
					// The player exists only to read the duration; each play call creates a new
					// one.
					sound.mp.stop();
					sound.mp.release();
					sound.mp = null;
				} else {
					// Priority 1. The returned sample id is what the polling thread later passes
					// to sp.play.
					sound.soundID = sp.load(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength(), 1);
					afd.close();
					sound.duration = 0;
				}
				soundTable.put(soundID, sound);
			} catch (Exception e) {
				Log.e(TAG, e.toString() + " Fail to open " + file);
			}
		}
	}

	/**
	 * Same flow as loadSoundApk, but the source is an entry in the expansion zip, and no listeners
	 * are attached for the load-time prepare.
	 */
	public static void loadSoundApkX(String file, String soundID) {
		if (soundTable.get(soundID) == null) {
			try {
				TOM4JNISound sound = new TOM4JNISound();
				sound.isFromApkX = true;
				sound.file = file;
				sound.volume = 1;
				if (zipFile == null) {
					zipFile = new ZipResourceFile(TOM4JNILib.getAPKXPath());
				}
				AssetFileDescriptor afd = zipFile.getAssetFileDescriptor(sound.file);
				sound.fileLength = afd.getLength();
				if (sound.fileLength > 100000) {
					afd.close();
					sound.isMP = true;
					sound.mp = new MediaPlayer();
					sound.setDataSource();
					sound.mp.prepare();
					sound.duration = sound.mp.getDuration() / 1000.f;
					sound.mp.stop();
					sound.mp.release();
					sound.mp = null;
				} else {
					sound.soundID = sp.load(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength(), 1);
					afd.close();
					sound.duration = 0;
				}
				soundTable.put(soundID, sound);
			} catch (Exception e) {
				Log.e(TAG, e.toString() + " Fail to open " + file);
			}
		}
	}

	public static void loadSoundFile(String file, String soundID) {
		if (soundTable.get(soundID) == null) {
			try {
				TOM4JNISound sound = new TOM4JNISound();
				sound.file = file;
				sound.volume = 1;
				sound.isMP = false;
				File f = new File(sound.file);
				// File.length returns 0 for a missing file, so such a path goes to the SoundPool
				// branch.
				sound.fileLength = f.length();
				if (sound.fileLength > 100000) {
					sound.isMP = true;
					sound.mp = new MediaPlayer();
					sound.setDataSource();
					sound.mp.prepare();
					sound.duration = sound.mp.getDuration() / 1000.f;
					sound.mp.stop();
					sound.mp.release();
					sound.mp = null;
				} else {
					sound.soundID = sp.load(sound.file, 1);
					sound.duration = 0;
				}
				soundTable.put(soundID, sound);
			} catch (Exception e) {
				Log.e(TAG, e.toString() + " Fail to open " + file);
			}
		}
	}

	/**
	 * Returns 0 for an unknown id and for every SoundPool sound.
	 */
	public static float getDuration(String soundID) {
		if (soundTable.get(soundID) == null) {
			return 0;
		}
		TOM4JNISound sound = soundTable.get(soundID);
		return sound.duration;
	}

	/**
	 * Only a MediaPlayer sound that currently holds a player reports a position. If that query
	 * throws, the last position read for any sound is returned instead.
	 */
	public static float getCurrentTime(String soundID) {
		if (soundTable.get(soundID) == null) {
			return 0;
		}
		TOM4JNISound sound = soundTable.get(soundID);
		if (sound.isMP && (sound.mp != null)) {
			float posInSec = lastSoundPosition;
			try {
				posInSec = sound.mp.getCurrentPosition() / 1000.f;
			} catch (Exception e) {
				Log.e(TAG, "Fail to get MP current position.");
			}
			lastSoundPosition = posInSec;
			return posInSec;
		} else {
		return 0;
		}
	}
	
	/**
	 * Removes the entry only when a MediaPlayer sound holds an active player. Other entries stay
	 * registered.
	 */
	public static void releaseSound(String soundID) {
		if (soundTable.get(soundID) == null) {
			return;
		}
		TOM4JNISound sound = soundTable.get(soundID);

		if (sound.isMP && (sound.mp != null)) {
			sound.mp.release();
			sound.mp = null;
			soundTable.remove(soundID);
		}
	}

	/**
	 * A nonzero looped means loop. For a SoundPool sound this only raises waitForPlay; repeated
	 * calls before the next poll collapse into one play. A MediaPlayer sound restarts from the
	 * beginning: reset, then a new data source, then prepareAsync, with onPrepared applying volume
	 * and looping and starting playback.
	 */
	public static void playMusic(String soundID, int looped) {
		if (soundTable.get(soundID) == null) {
			return;
		}
		TOM4JNISound sound = soundTable.get(soundID);
		sound.looped = looped != 0;
		if ((sound.soundID >= 0) && (!sound.waitForPlay)) {
			sound.waitForPlay = true;
		}
		if (sound.isMP) {
			if (sound.mp != null) {
				// reset returns the player to the idle state so it can accept a data source again.
				sound.mp.reset();
			} else {
				sound.mp = new MediaPlayer();
			}

			try {
				sound.setDataSource();
				sound.mp.setOnErrorListener(sound);
				sound.mp.setOnPreparedListener(sound);
				sound.mp.prepareAsync();
			} catch (Exception e) {
				Log.e(TAG, "Fail to play sound: " + e);
			}
		}
	}
	
	/**
	 * Behaves exactly like playMusic.
	 */
	public static void playSfx(String soundID, int looped) {
		if (soundTable.get(soundID) == null) {
			return;
		}
		TOM4JNISound sound = soundTable.get(soundID);
		sound.looped = looped != 0;
		if ((sound.soundID >= 0) && (!sound.waitForPlay)) {
			sound.waitForPlay = true;
		}
		if (sound.isMP) {
			if (sound.mp != null) {
				sound.mp.reset();
			} else {
				sound.mp = new MediaPlayer();
			}

			try {
				sound.setDataSource();
				sound.mp.setOnErrorListener(sound);
				sound.mp.setOnPreparedListener(sound);
				sound.mp.prepareAsync();
			} catch (Exception e) {
				Log.e(TAG, "Fail to play sound: " + e);
			}
		}
	}

	/**
	 * An existing player is started from its current state, using the new looping flag and the
	 * stored volume. With no player, the sound is prepared from the beginning as in playMusic. For
	 * SoundPool sounds the polling thread stops any old stream and plays the sample from its
	 * start.
	 */
	public static void resumeMusic(String soundID, int looped) {
		if (soundTable.get(soundID) == null) {
			return;
		}
		TOM4JNISound sound = soundTable.get(soundID);
		sound.looped = looped != 0;
		if ((sound.soundID >= 0)) {
			sound.waitForPlay = true;
		}
		if (sound.isMP) {
			if (sound.mp != null) {

				sound.mp.setLooping(sound.looped);
				sound.mp.setVolume(sound.volume, sound.volume);
				sound.mp.start();
			} else {
				try {
					sound.mp = new MediaPlayer();
					sound.setDataSource();
					sound.mp.setOnErrorListener(sound);
					sound.mp.setOnPreparedListener(sound);
					sound.mp.prepareAsync();
				} catch (Exception e) {
					Log.e(TAG, "Fail to play sound: " + e);
				}
			}
		}
	}
	
	/**
	 * Unlike resumeMusic, this ignores the looped argument and keeps the looping flag set by the
	 * last play call.
	 */
	public static void resumeSfx(String soundID, int looped) {
		if (soundTable.get(soundID) == null) {
			return;
		}
		TOM4JNISound sound = soundTable.get(soundID);
		if ((sound.soundID >= 0)) {
			sound.waitForPlay = true;
		}
		if (sound.isMP) {
			if (sound.mp != null) {

				sound.mp.setLooping(sound.looped);
				sound.mp.setVolume(sound.volume, sound.volume);
				sound.mp.start();
			} else {
				try {
					sound.mp = new MediaPlayer();
					sound.setDataSource();
					sound.mp.setOnErrorListener(sound);
					sound.mp.setOnPreparedListener(sound);
					sound.mp.prepareAsync();
				} catch (Exception e) {
					Log.e(TAG, "Fail to play sound: " + e);
				}
			}
		}
	}

	/**
	 * Does nothing when the volume is unchanged. Otherwise it updates any active stream and
	 * player. The stored value is also what the polling thread and onPrepared apply on the next
	 * play.
	 */
	public static void setSfxVolume(String soundID, float volume) {
		if (soundTable.get(soundID) == null) {
			return;
		}
		TOM4JNISound sound = soundTable.get(soundID);
		if (sound.volume != volume) {
			sound.volume = volume;
			if (sound.streamID >= 0) {
				sp.setVolume(sound.streamID, sound.volume, sound.volume);
			}
			if (sound.mp != null) {
				sound.mp.setVolume(volume, volume);
			}
		}
	}

	public static void setMusicVolume(String soundID, float volume) {
		if (soundTable.get(soundID) == null) {
			return;
		}
		TOM4JNISound sound = soundTable.get(soundID);
		if (sound.volume != volume) {
			sound.volume = volume;
			if (sound.streamID >= 0) {
				sp.setVolume(sound.streamID, sound.volume, sound.volume);
			}
			if (sound.isMP && (sound.mp != null)) {
				sound.mp.setVolume(sound.volume, sound.volume);
			}
		}
	}
	
	/**
	 * Clearing waitForPlay first cancels a SoundPool play the thread has not yet picked up.
	 * Resetting streamID makes later volume calls skip the stopped stream. The released player
	 * means a later resume re-prepares from the start.
	 */
	public static void stopMusic(String soundID) {
		if (soundTable.get(soundID) == null) {
			return;
		}
		TOM4JNISound sound = soundTable.get(soundID);
		sound.waitForPlay = false;
		if (sound.streamID >= 0) {
			sp.stop(sound.streamID);
			sound.streamID = -1;
		}
		if (sound.isMP && (sound.mp != null)) {
			sound.mp.stop();
			sound.mp.release();
			sound.mp = null;
		}
	}
	
	public static void stopSfx(String soundID) {
		if (soundTable.get(soundID) == null) {
			return;
		}
		TOM4JNISound sound = soundTable.get(soundID);
		sound.waitForPlay = false;
		if (sound.streamID >= 0) {
			sp.stop(sound.streamID);
			sound.streamID = -1;
		}
		if (sound.isMP && (sound.mp != null)) {
			sound.mp.stop();
			sound.mp.release();
			sound.mp = null;
		}
	}

	/**
	 * SoundPool sounds always report false. A player that throws when asked, for example from a
	 * wrong state, also reports false.
	 */
	public static boolean isPlaying(String soundID) {
		if (soundTable.get(soundID) == null) {
			return false;
		}
		TOM4JNISound sound = soundTable.get(soundID);
		if (sound.isMP && (sound.mp != null)) {
			boolean ret = false;
			try {
				if (sound.mp.isPlaying()) {
					ret = true;
				}
			} catch (Exception e) {
				Log.e(TAG, "Check isPlaying error: " + e);
			}
			return ret;
		} else {
			return false;
		}
	}


	
// Thread part
	@Override
	public void run() {
		while ( runSoundPoolThread ) {
			for ( Iterator<TOM4JNISound> iterator = soundTable.values().iterator(); iterator.hasNext(); ) {
       			TOM4JNISound sound = iterator.next();
    			if (sound.isMP) continue;
        		if (!sound.waitForPlay) continue;
        		// Stops the previous stream first, so a repeated play restarts the sound instead
        		// of overlapping it.
        		if (sound.streamID >= 0) {
            		sp.stop(sound.streamID);
            	}
            	// A loop count of -1 repeats forever and 0 plays once. The sound uses priority 1
            	// and normal rate.
            	sound.streamID = sp.play(sound.soundID, sound.volume, sound.volume, 1, sound.looped ? -1 : 0, 1.f);
            	sound.waitForPlay = false;
    		}
			try {
				// A 10 ms sleep bounds the delay between a play call and the actual sp.play.
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		}
	}

// MP part
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e(TAG, "onError what=" + what + " extra=" + extra + " mp=" + mp + " file=" + file);
		// For any other code, the player is reset and re-prepared from the same source. Returning
		// true marks the error as handled. Returning false lets MediaPlayer go on to its
		// completion handling.
		if (what != MediaPlayer.MEDIA_ERROR_UNKNOWN) { // OK, lets continue...
			try {
				mp.reset();
				setDataSource();
				mp.setLooping(looped);
				mp.prepareAsync();
				return true;
			} catch (Exception e) {
				Log.e(TAG, "onError fail: " + e);
				return false;
			}
		}
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		try {
			mp.setVolume(volume, volume);
			mp.setLooping(looped);
			mp.start();
		} catch (Exception e) {
			Log.e(TAG, "onPrepared fail: " + e);
		}
	}
}
