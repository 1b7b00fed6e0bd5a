/*
 * Decodes one or two video files on a background thread into OpenGL external textures, and holds
 * each frame until a clock set by the caller reaches it. create runs initVideoDecoder on the
 * calling thread, which must have a current GL context, and only then starts the thread that
 * executes run(). MediaCodec decoders render into Surfaces that wrap SurfaceTextures. The
 * frame-available callback sets updateSurface flags, and checkTextureUpdate, called on the GL
 * thread, latches the new image. releaseVideo interrupts and joins the decoder thread before it
 * frees the surfaces and textures.
 */
package com.welberex.treasuresofmontezuma4.gplay.premium;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class TOM4JNIVideoPlayer implements Runnable{

	/**
	 * Every player made by create stays in this list until its releaseVideo removes it.
	 */
	private static List<TOM4JNIVideoPlayer> playerList = new ArrayList<TOM4JNIVideoPlayer>();
	
	private int[] textures = null;
	private SurfaceTexture[] st = null;
	private Surface[] decodeSurface = null;
	private MediaExtractor [] extractor = null;
	private MediaCodec[] decoder = null;
	private int textureWidth = 0, textureHeight = 0;
	private int textureNum; // 0,1,2 - number of textures for video rendering
	
	public String videoFile1, videoFile2; //video files to decoding
	/**
	 * currentFrame / FPS is the playback clock in seconds that presentationTime is compared
	 * against; the caller writes it and the decoder thread reads it, hence volatile.
	 */
	private volatile int currentFrame;
	private volatile float FPS;
	
	/**
	 * Each flag is set by the frame-available listener and cleared by checkTextureUpdate; the
	 * array object is also the lock both of them use.
	 */
	public Boolean [] updateSurface;
	/**
	 * Presentation time in seconds of the latest decoded frame of each stream.
	 */
	public float [] presentationTime;
	private float [] textureMatrix1;
	private float [] textureMatrix2;
	private volatile boolean endOfStream = false;
	private Boolean[] inited;
	private Thread decoderThread;
	
	/**
	 * The decoder thread starts only after initVideoDecoder has filled the arrays that run()
	 * indexes.
	 */
	public static TOM4JNIVideoPlayer create( String file1, String file2, int frameRate ){
		TOM4JNIVideoPlayer player = new TOM4JNIVideoPlayer();
		player.videoFile1 = file1;
		player.videoFile2 = file2;
		player.currentFrame = 0; //start frame
		player.FPS = 30; //default FPS
		player.textureNum = 0;
		player.initVideoDecoder();
		playerList.add(player);
		player.decoderThread = new Thread(player);
		player.decoderThread.start();
	
		return player;
	}
	
	void initVideoDecoder(){
		
		// An empty second file name gives one stream and one texture; otherwise both files are
		// decoded side by side.
		textureNum = (videoFile2.isEmpty()) ? 1 : 2;
		textures = new int[textureNum];
		st = new SurfaceTexture[textureNum];
		
	    GLES20.glGenTextures(textureNum, textures, 0);
	    
	    decodeSurface = new Surface[textureNum];
	    updateSurface = new Boolean[textureNum];
	    presentationTime = new float[textureNum];
	    
	    textureMatrix1 = new float[16];
	    textureMatrix2 = (textureNum > 0) ? new float[16] : null;
	    
	    inited = new Boolean[textureNum];
	    
	    for( int i = 0; i < textureNum; i++ )
	    {
	    	// SurfaceTexture requires the external OES target, so every texture parameter is set
	    	// on that target.
	    	GLES20.glBindTexture( GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[i] );

	    	GLES20.glTexParameterf( GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST );
	    	GLES20.glTexParameterf( GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR );
	    	GLES20.glTexParameteri( GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE );
	    	GLES20.glTexParameteri( GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE );

		    st[i] = new SurfaceTexture( textures[i] );
		    st[i].setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
	
				@Override
				public void onFrameAvailable(SurfaceTexture st) {
	
					// One listener is created per texture, but it finds its index by comparing the
					// firing SurfaceTexture with each entry by identity.
					for( int j = 0; j < textureNum; j++ )
						if( TOM4JNIVideoPlayer.this.st[j] == st ){
							synchronized (updateSurface) {
								updateSurface[j] = true;
							}
						}
				}
	    	});
		    decodeSurface[i] = new Surface(st[i]);
		    
	    	updateSurface[i] = false;
	    	presentationTime[i] = 0;
	    	inited[i] = false;
	    }
	}

	public void releaseVideo(){
		// Joining first means the decoder thread has stopped and released its codecs before the
		// surfaces they render into are released below.
		decoderThread.interrupt();
		try {
			decoderThread.join();
		} catch (InterruptedException e) {
		}
		for( int i = 0; i < textureNum; i++ ){
			decodeSurface[i].release();
			st[i].release();
		}
		GLES20.glDeleteTextures(textureNum, textures, 0);
		TOM4JNIVideoPlayer.playerList.remove(this);
	}
	
	public void setFPS( float fps ){
		FPS = fps;
	}
	
	public void setFrame( int frame ){
		currentFrame = frame;		
	}
	
	public int getTextureWidth(){
		return textureWidth;
	}
	
	public int getTextureHeight(){
		return textureHeight;
	}

	/**
	 * Returns 0 when nothing is new, 1 when a frame was latched or a shown frame is still ahead of
	 * the clock, and 2 on an out-of-range id or any exception. It must run on the GL thread
	 * because updateTexImage binds to the current context.
	 */
	public int checkTextureUpdate( int id ){
		int result = 0;
		if( id >= textureNum ) return 2; //error
		synchronized ( updateSurface ) {
			try{
				if( updateSurface[id] ){
					st[id].updateTexImage();
					if( id == 0 )
						st[id].getTransformMatrix( textureMatrix1 );
					else
						st[id].getTransformMatrix( textureMatrix2 );
					updateSurface[id] = false;
					inited[id] = true;
					result = 1;
				}
				// Example: with FPS 30 and currentFrame 45 the clock is 1.5 s, so a frame at 1.6 s
				// reports 1 once the texture has been latched at least once.
				if( presentationTime[id] > currentFrame / FPS && inited[id] ) result = 1;
			} catch( Throwable e ){
				result = 2;
				endOfStream = true;
			}
		}
		return result;
	}
	
	public boolean isEndOfStream(){
		return endOfStream;
	}
	
	public int getTextureNum(){
		return textureNum;
	}
	
	public int getTextureID( int id ){
		return (id >= textureNum) ? 0 : textures[id];
	}
	
	public void run() {
		extractor = new MediaExtractor[textureNum];
		decoder = new MediaCodec[textureNum]; 
		
		for( int i = 0; i < textureNum; i++ ){
			extractor[i] = new MediaExtractor();
	
			try {
				// Stream 0 reads videoFile1 and stream 1 reads videoFile2, matching the texture
				// order.
				extractor[i].setDataSource( (i == 0 ) ? videoFile1 : videoFile2 );
			} catch (Exception e) {
				Log.e("TOM4","Fail to set data source for video: " + ((i == 0) ? videoFile1 : videoFile2));
				endOfStream = true;
				break;
			}
	
			// Only the first video track is selected, and the loop breaks after that attempt.
			for (int k = 0; k < extractor[i].getTrackCount(); k++) {
			    MediaFormat format = extractor[i].getTrackFormat(k);
			    format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
			    String mime = format.getString(MediaFormat.KEY_MIME);
			    if (!mime.startsWith("video/")) continue;
			    
			    extractor[i].selectTrack(k);
			    
				try {
					decoder[i] = MediaCodec.createDecoderByType(mime);
					decoder[i].configure(format, decodeSurface[i], null, 0);
					
					// Both streams write the same width and height, so the last stream configured
					// wins.
					textureWidth = format.getInteger(MediaFormat.KEY_WIDTH);
					textureHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
			    } catch (IOException e) {
			    }
			    break;
			}
			// A file with no video track, or a codec that failed to be created, leaves decoder
			// null and ends setup.
			if (decoder[i] == null) {
				Log.e("TOM4", "Can't find video info! " + ((i == 0) ? videoFile1 : videoFile2));
				endOfStream = true;
				break;
			} else{
				decoder[i].start();
			}
		}
		
		ByteBuffer [][] inputBuffers = new ByteBuffer[textureNum][];
		ByteBuffer [][] outputBuffers = new ByteBuffer[textureNum][];
		MediaCodec.BufferInfo [] info = new MediaCodec.BufferInfo[textureNum];
		boolean [] isEOS = new boolean[textureNum];
		long [] startMs = new long[textureNum];
		boolean [] prepareToReleaseBuffer = new boolean[2];
		int [] outIndex = new int[2];
		
		// When setup failed, endOfStream is already true, so these arrays and the main loop below
		// are skipped.
		for( int i = 0; i < textureNum && !endOfStream; i++ ){
			inputBuffers[i] = decoder[i].getInputBuffers();
			outputBuffers[i] = decoder[i].getOutputBuffers();
			info[i] = new MediaCodec.BufferInfo();
			isEOS[i] = false;
			startMs[i] = System.currentTimeMillis();
			prepareToReleaseBuffer[i] = false;
		}
		
		// Thread.interrupted clears the flag, so inner breaks set endOfStream to make this loop
		// exit.
		while( !Thread.interrupted() && !endOfStream ){

			for( int i = 0; i < textureNum && !endOfStream; i++ ){

				// A frame dequeued on an earlier pass is held here instead of decoding more for
				// this stream.
				if( prepareToReleaseBuffer[i] ){

					// hold the decoded frame until its presentation time is reached
					if( !( presentationTime[i] <= currentFrame / FPS ) && inited[i] ){
						// The interrupt is checked before sleeping so that releaseVideo can stop a
						// thread that is waiting on a held frame.
						if( Thread.interrupted() ){
							endOfStream = true;
							isEOS[i] = true;
							break;
						}
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
			                Log.d("TOM4",e.toString());
			    			endOfStream = true;
			    			isEOS[i] = true;
			    			break;
						}
						continue;
					}
					prepareToReleaseBuffer[i] = false;
					// Rendering with true sends the frame to the Surface, which fires
					// onFrameAvailable and lets checkTextureUpdate latch it.
					decoder[i].releaseOutputBuffer(outIndex[i], true);
					continue;
				}
				
	            if (!isEOS[i] ) {
	
			    	// A zero timeout keeps the call non-blocking, so the loop can take turns
			    	// between both streams.
			    	int inIndex = decoder[i].dequeueInputBuffer(0);
	        		if (inIndex >= 0) {
	        			ByteBuffer buffer = inputBuffers[i][inIndex];
			            int sampleSize = extractor[i].readSampleData(buffer, 0);
			            // A negative size means the extractor has no more samples, so an empty
			            // buffer carrying the end-of-stream flag is queued.
			            if (sampleSize < 0) {
			            	decoder[i].queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
	            			isEOS[i] = true;
			            } else {
			            	decoder[i].queueInputBuffer(inIndex, 0, sampleSize, extractor[i].getSampleTime(), 0);
			            	extractor[i].advance();
			            }
	        		}
	            }
		
	            // This is also non-blocking; INFO_TRY_AGAIN_LATER just moves on to the next
	            // stream.
	            outIndex[i] = decoder[i].dequeueOutputBuffer(info[i], 0);
				switch ( outIndex[i] ) {
				
		        	case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
		        		outputBuffers[i] = decoder[i].getOutputBuffers();
		        		break;
		        		
		        	case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
				    	MediaFormat format = decoder[i].getOutputFormat();
						textureWidth = format.getInteger(MediaFormat.KEY_WIDTH);
						textureHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
		        		break;
		        		
		        	case MediaCodec.INFO_TRY_AGAIN_LATER:
		        		break;
		        		
		        	default:
		    			// Converts microseconds to seconds: 2500000 µs becomes 2.5f.
		    			presentationTime[i] = info[i].presentationTimeUs / 1000000.0f;
		    			prepareToReleaseBuffer[i] = true;
		        		break;
		        }

		        // End of stream on any one stream stops playback of all of them.
		        if ( (info[i].flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
	    			endOfStream = true;
	    			break;
	    		}
			}
		}
		
		// A file that failed to open leaves the later decoders and extractors null.
		for( int i = 0; i < textureNum; i++ ){
			if( decoder[i] != null ){
				decoder[i].stop();
		        decoder[i].release();
			}
			if( extractor[i] != null ) extractor[i].release();
		}
	}
}
