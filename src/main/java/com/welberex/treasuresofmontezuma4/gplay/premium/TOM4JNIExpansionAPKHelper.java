/*
 * Downloads and checks the app's expansion (.obb) files through the Play expansion downloader
 * library, showing its own progress layout over the activity until the files pass a CRC check.
 * init() runs once per cycle, guarded by isDownloadRun: it creates the shared instance, connects a
 * client stub, asks the library to start its download service, shows the downloader UI and, when
 * nothing needs downloading, validates at once. The service reports back through
 * onServiceConnected, onDownloadStateChanged and onDownloadProgress, and STATE_COMPLETED starts
 * validateXAPKZipFiles. Its AsyncTask reads every zip entry and, on success, hides the downloader
 * view, shows the activity's mView and sets the flag read by isComplete(). The activity forwards
 * onStart, onStop and onDestroy here so the stub reconnects and the static state resets.
 */
package com.welberex.treasuresofmontezuma4.gplay.premium;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Messenger;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Vector;
import java.util.zip.CRC32;

/**
 * Implements the downloader client callbacks. One instance is kept in a static field so the static
 * entry points, the service callbacks and the button handlers all share the same view references
 * and flags.
 */
public class TOM4JNIExpansionAPKHelper implements IDownloaderClient{
	
	public static final boolean ENABLED = true;
	public static final boolean TEST_MOD = false;
	
	/**
	 * Weight of the newest sample in the moving average of verify speed. For example, an average
	 * of 1000 bytes/ms and a sample of 2000 give 0.005*2000 + 0.995*1000 = 1005.
	 */
	private static final float SMOOTHING_FACTOR = 0.005f;
	
	/**
	 * Assigned only in onServiceConnected; both confirmation buttons call through it.
	 */
	private static IDownloaderService mRemoteService;
	/**
	 * Created on the first init and reused on later runs; onStart and onStop connect and
	 * disconnect it.
	 */
	private static IStub mDownloaderClientStub = null;
	
	private static TOM4JNIExpansionAPKHelper instance = null;
	
	/**
	 * Set true only after validation passes, and cleared again in onDestroy.
	 */
	private static boolean isDownloadComplete = false; 
	/**
	 * Blocks a second init while a cycle runs. It is cleared after validation passes, in
	 * onDestroy, and just before a retry after a corrupted file.
	 */
	public static boolean isDownloadRun = false;

	private ProgressBar mPB;
	
	private TextView mStatusText;
	private TextView mPauseText1;
	private TextView mPauseText2;
	private TextView mProgressFraction;
	private TextView mProgressPercent;
	private TextView mAverageSpeed;
	private TextView mTimeRemaining;
	
	private View mDashboard;
	
	private View mConfirmation;
	
	private Button cancelOnCell;
	
	private View downloaderView;
	
	/**
	 * Set when the service pauses for cellular approval. The resume button reads it to grant the
	 * cellular flag, and it decides whether the cancel button is shown.
	 */
	private boolean cellularPermission = false;
	
	/**
	 * While true, the resume button deletes the expansion file and restarts the download instead
	 * of continuing it.
	 */
	private boolean validationFail = false;
	
	/**
	 * Read after each buffer during validation; when true, the task stops early and reports
	 * success.
	 */
	private boolean mCancelValidation; 
	
	private static final String TAG = "tom4 download";
	
	/**
	 * Joined between the external storage root and the package name to form the expansion folder,
	 * <root>/Android/obb/<package>.
	 */
	private static final String EXP_PATH = "/Android/obb/";
	
	public static void init() {
		if(!isDownloadRun) {
			isDownloadRun = true;
			
			if(instance == null)
				instance = new TOM4JNIExpansionAPKHelper();
			
			// The work runs on the UI thread because it inflates and changes views.
			TOM4JNIActivity.getInstance().runOnUiThread(new Runnable(){
				@Override
				public void run() {
					try {
						if (mDownloaderClientStub == null) {
							mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(instance,
									TOM4JNIDownloaderService.class);
						}
						
						// Connects the stub so the service can deliver callbacks to this instance
						// once it binds.
						mDownloaderClientStub.connect(TOM4JNIActivity.getInstance());
						
						Intent launchIntent = TOM4JNIActivity.getInstance().getIntent();
						
						// The notification intent copies the launch action and categories so that
						// tapping the download notification returns to this activity. CLEAR_TOP
						// reuses the existing activity instead of stacking another one.
						Intent intentToLaunchThisActivityFromNotification = new Intent(TOM4JNIActivity.getInstance(), TOM4JNIActivity.class);

						intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());

						if (launchIntent.getCategories() != null) {
							for (String category : launchIntent.getCategories()) {
								intentToLaunchThisActivityFromNotification.addCategory(category);
							}
						}
						
						PendingIntent pendingIntent = PendingIntent.getActivity(TOM4JNIActivity.getInstance(), 0, intentToLaunchThisActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT);

						// The result tells whether a download was started or no download was
						// needed.
						int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(TOM4JNIActivity.getInstance(), pendingIntent, TOM4JNIDownloaderService.class);
						
						Log.i(TAG, "DownloaderClientMarshaller.startDownloadServiceIfRequired " + startResult);
						// The UI is shown even when no download is needed, so validation progress
						// has somewhere to appear.
						instance.initializeDownloadUI();
						
						if(startResult == DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED){
							instance.validateXAPKZipFiles();
						}
					} catch (PackageManager.NameNotFoundException e) {
						Log.e(TAG, "Cannot find own package! MAYDAY!");
						e.printStackTrace();
					}
				}
			});
			
		}

		
	}
	
	/**
	 * Inflates and wires the layout only while downloaderView is null; later calls just hide the
	 * game views and show it again.
	 */
	private void initializeDownloadUI() {
		if(downloaderView == null) {
			downloaderView = LayoutInflater.from(TOM4JNIActivity.getInstance()).inflate(R.layout.main, null);
			
			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			TOM4JNIActivity.getInstance().addContentView(downloaderView, flp);
			
			mPB = TOM4JNIActivity.getInstance().findViewById(R.id.progressBar);
			mStatusText = TOM4JNIActivity.getInstance().findViewById(R.id.statusText);
			mProgressFraction = TOM4JNIActivity.getInstance().findViewById(R.id.progressAsFraction);
			mProgressPercent = TOM4JNIActivity.getInstance().findViewById(R.id.progressAsPercentage);
			mAverageSpeed = TOM4JNIActivity.getInstance().findViewById(R.id.progressAverageSpeed);
			mTimeRemaining = TOM4JNIActivity.getInstance().findViewById(R.id.progressTimeRemaining);
			mDashboard = TOM4JNIActivity.getInstance().findViewById(R.id.downloaderDashboard);
			mConfirmation = TOM4JNIActivity.getInstance().findViewById(R.id.confirmation);
			mPauseText1 = TOM4JNIActivity.getInstance().findViewById(R.id.textPausedParagraph1);
			mPauseText2 = TOM4JNIActivity.getInstance().findViewById(R.id.textPausedParagraph2);
			cancelOnCell = TOM4JNIActivity.getInstance().findViewById(R.id.cancelButton);
			cancelOnCell.setText(TOM4JNILib.getMTFStringFixed("downloader_text_button_cancel"));
			// Continues the download without setting the cellular flag, then hides the
			// confirmation panel.
			cancelOnCell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mRemoteService.requestContinueDownload();
					mConfirmation.setVisibility(View.GONE);
				}
			});
			Button resumeOnCell = TOM4JNIActivity.getInstance().findViewById(R.id.okButton);
			resumeOnCell.setText(TOM4JNILib.getMTFStringFixed("downloader_text_button_resume_cellular"));
			resumeOnCell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// After a failed CRC check this button re-downloads: obbFile holds the path of
					// the last file validation examined.
					if(validationFail){
						// Corrupted expansion file: delete it and restart the download
						validationFail = false;
						
						File f = new File(obbFile);
						
						boolean deleted = f.delete();
						Log.d(TAG, "File deleted: " + obbFile + " sucess=" + deleted);
						
						// isDownloadRun is cleared first so the guard in init lets the restart
						// through; the existing stub and UI are reused.
						isDownloadRun = false;
						init();
					}else{
						// The cellular flag is granted only when the pause came from a need for
						// cellular permission, and that request is then cleared.
						if(cellularPermission){
				            mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
						}
						
						cellularPermission = false;
			            mRemoteService.requestContinueDownload();
						mConfirmation.setVisibility(View.GONE);
					}
				}
			});
		}
		
		TOM4JNIActivity.getInstance().videoView.setVisibility(View.GONE);
		TOM4JNIActivity.getInstance().mView.setVisibility(View.GONE);
		downloaderView.setVisibility(View.VISIBLE);
		downloaderView.requestFocus();
	}

	@Override
	public void onServiceConnected(Messenger m) {
		// Wraps the service messenger in a proxy and hands it this client's messenger, so state
		// and progress updates can flow back.
		mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
		mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
	}
	
	/**
	 * Does nothing until init has created the stub.
	 */
	public static void onStart() {
		Log.d(TAG, "TOM4JNIExpansionAPKHelper.onStart");
		if (mDownloaderClientStub != null) {
			mDownloaderClientStub.connect(TOM4JNIActivity.getInstance());
		}
	}
	
	/**
	 * Clearing downloaderView makes the next initializeDownloadUI inflate and wire a fresh layout.
	 */
	public static void onDestroy() {
		isDownloadRun = false;
		isDownloadComplete = false;
		
		if(instance != null) {
			instance.downloaderView = null;
		}
	}
	
	public static void onStop() {
		if (mDownloaderClientStub != null) {
			mDownloaderClientStub.disconnect(TOM4JNIActivity.getInstance());
		}		
	}
	
	/**
	 * Each case sets the texts and three flags, which are applied after the switch.
	 * STATE_COMPLETED returns early into validation and skips those visibility updates.
	 */
	@Override
	public void onDownloadStateChanged(int newState) {
		boolean showDashboard = true;
		boolean showCellMessage = false;
		boolean paused = false;
		boolean indeterminate = true;
		switch (newState) {
		
	    case IDownloaderClient.STATE_IDLE:
	        paused = false;
	        indeterminate = true;
	        mStatusText.setText(TOM4JNILib.getMTFStringFixed("downloader_text_verifying_download"));
	        mPauseText1.setText("");
	        mPauseText2.setText("");
	        break;
	    case IDownloaderClient.STATE_CONNECTING:
	    case IDownloaderClient.STATE_FETCHING_URL:
	    	showDashboard = true;
	        paused = false;
	        indeterminate = true;
	        mStatusText.setText(TOM4JNILib.getMTFStringFixed("downloader_text_verifying_download"));
	        mPauseText1.setText("");
	        mPauseText2.setText("");
	        break;

	    case IDownloaderClient.STATE_DOWNLOADING:
	    	paused = false;
	        showDashboard = true;
	        indeterminate = false;
	        mStatusText.setText(TOM4JNILib.getMTFStringFixed("downloader_text_verifying_download"));
	        mPauseText1.setText("");
	        mPauseText2.setText("");
	        break;

	    case IDownloaderClient.STATE_FAILED_CANCELED:
	    case IDownloaderClient.STATE_FAILED:
	    case IDownloaderClient.STATE_FAILED_FETCHING_URL:
	    case IDownloaderClient.STATE_FAILED_UNLICENSED:
	    	paused = true;
	        showDashboard = false;
	        indeterminate = false;
	        mStatusText.setText(TOM4JNILib.getMTFStringFixed("connection_error"));
	        mPauseText1.setText(TOM4JNILib.getMTFStringFixed("server_not_available"));
	        mPauseText2.setText("");
	        break;

	    case IDownloaderClient.STATE_FAILED_SDCARD_FULL:
	    	paused = true;
	        showDashboard = false;
	        indeterminate = false;
	        mStatusText.setText(TOM4JNILib.getMTFStringFixed("connection_error"));
	        mPauseText1.setText(TOM4JNILib.getMTFStringFixed("downloader_state_paused_sdcard_unavailable"));
	        mPauseText2.setText("");
	        break;

	    case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
	        paused = true;
	        indeterminate = false;
	        mStatusText.setText(TOM4JNILib.getMTFStringFixed("downloader_text_verifying_download"));
	        mPauseText1.setText("");
	        mPauseText2.setText("");
	        break;

	    case IDownloaderClient.STATE_PAUSED_ROAMING:
	    case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
	        paused = true;
	        indeterminate = false;
	        mStatusText.setText(TOM4JNILib.getMTFStringFixed("downloader_text_verifying_download"));
	        mPauseText1.setText(TOM4JNILib.getMTFStringFixed("downloader_state_paused_sdcard_unavailable"));
	        mPauseText2.setText("");
	        break;

	    // Both cellular pauses hide the dashboard and show the confirmation with the cancel
	    // button, and set cellularPermission so that resume grants the cellular flag.
	    case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR:
	    case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
	    	cellularPermission = true;
	        paused = true;
	        indeterminate = false;
	        showCellMessage = true;
	        showDashboard = false;
	        mStatusText.setText(TOM4JNILib.getMTFStringFixed("downloader_text_verifying_download"));
	        mPauseText1.setText(TOM4JNILib.getMTFStringFixed("downloader_text_paused_cellular"));
	        mPauseText2.setText(TOM4JNILib.getMTFStringFixed("downloader_text_paused_cellular_2"));
	        break;

	    // Validation begins here; its onPreExecute sets the dashboard and confirmation visibility.
	    case IDownloaderClient.STATE_COMPLETED:
	    	mPauseText1.setText("");
	        mPauseText2.setText("");
	        mStatusText.setText(TOM4JNILib.getMTFStringFixed("downloader_text_verifying_download"));
	        
	        validateXAPKZipFiles();
	        return;
	        
	    default:
	    	paused = true;
	        indeterminate = true;
	        showDashboard = true;
	        mStatusText.setText(TOM4JNILib.getMTFStringFixed("connection_error"));
	        mPauseText1.setText(TOM4JNILib.getMTFStringFixed("connection_lost"));
	        mPauseText2.setText("");
	        break;
		}
		
		// A visibility is changed only when it differs from the current one.
		int newDashboardVisibility = showDashboard ? View.VISIBLE : View.GONE;
		if (mDashboard.getVisibility() != newDashboardVisibility) {
			mDashboard.setVisibility(newDashboardVisibility);
		}
		// The confirmation panel also appears for failures, because they set paused. For example,
		// STATE_FAILED hides the dashboard and shows the panel with the server_not_available text.
		int cellMessageVisibility = showCellMessage || paused ? View.VISIBLE : View.GONE;
		if (mConfirmation.getVisibility() != cellMessageVisibility) {
			mConfirmation.setVisibility(cellMessageVisibility);
		}
		// cellularPermission stays true until resume is pressed, so the cancel button stays
		// visible across later state changes until then.
		cancelOnCell.setVisibility(cellularPermission ? View.VISIBLE : View.GONE);

		mPB.setIndeterminate(indeterminate);
		
		Log.d(TAG, "onDownloadStateChanged: " + newState + " paused=" + paused + " showDashboard=" + showDashboard + " showCellMessage=" + showCellMessage + " indeterminate=" + indeterminate);
	}
	
	/**
	 * Also called by the validation task to show verification progress in the same widgets.
	 */
	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
		String s = null;
		try{
			// The localized template marks its value with %param%, which becomes %s for
			// String.format. Each field has its own try, so a bad template only logs and leaves
			// that field alone.
			s = TOM4JNILib.getMTFStringFixed("downloader_kilobytes_per_second").replace("%param%", "%s");
			mAverageSpeed.setText(String.format(s, Helpers.getSpeedString(progress.mCurrentSpeed)));
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		try{
			s = TOM4JNILib.getMTFStringFixed("downloader_time_remaining").replace("%param%", "%s");
			mTimeRemaining.setText(String.format(s, Helpers.getTimeRemaining(progress.mTimeRemaining)));
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

		// Values are scaled down so they fit into the int range of the progress bar
		mPB.setMax((int) (progress.mOverallTotal >> 8));
		// Shifting by 8 divides by 256. For example, 3,000,000,000 bytes becomes a maximum of
		// 11,718,750.
		mPB.setProgress((int) (progress.mOverallProgress >> 8));
		// The percentage uses the unscaled long values, so 750 of 3000 bytes shows 25%.
		mProgressPercent.setText(Long.toString(progress.mOverallProgress
				* 100 / progress.mOverallTotal) + "%");
		mProgressFraction.setText(Helpers.getDownloadProgressString
				(progress.mOverallProgress,
						progress.mOverallTotal));
	}
	
	/**
	 * Full path of the last matching file seen by validation; the resume button deletes it after a
	 * CRC failure.
	 */
	private static String obbFile;	

	/**
	 * Returns the paths of files in the expansion folder whose names contain "<package>.obb". The
	 * array is empty when storage is not mounted or the folder cannot be listed.
	 */
	public static String[] getExpansionFile(){
		String packageName = TOM4JNIActivity.getInstance().getPackageName();
		Vector<String> ret = new Vector<String>();
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File sdCard = Environment.getExternalStorageDirectory();
			File expPath = new File(sdCard.toString() + EXP_PATH + packageName);
			Log.d(TAG, "APKX Scan for path: " + expPath.getPath());
			File[] list = expPath.listFiles();
			if(list != null) {
				for(int i = 0; i < list.length; i++) {
					Log.d(TAG, "APKX File:" + list[i].getName());
					if(list[i].getName().contains(TOM4JNIActivity.getInstance().getPackageName()+".obb")) {
						ret.add(expPath + "/" + list[i].getName());
					}
				}
			}
		} else {
			Log.e(TAG, "No External Storage mounted");
		}
		
		String[] sArr = new String[ret.size()];
		ret.toArray(sArr);

		return sArr;
	}
	
	public static boolean isComplete() {
		return isDownloadComplete;
	}
	
	/**
	 * onPreExecute runs on the UI thread and shows the dashboard. doInBackground then checks each
	 * matching file entry by entry and returns false on the first CRC mismatch or IOException.
	 */
	void validateXAPKZipFiles()
	{
		AsyncTask<Object, DownloadProgressInfo, Boolean> validationTask = new AsyncTask<Object, DownloadProgressInfo, Boolean>() {

			@Override
			protected void onPreExecute() {
				mDashboard.setVisibility(View.VISIBLE);
				mConfirmation.setVisibility(View.GONE);
				mStatusText.setText(TOM4JNILib.getMTFStringFixed("downloader_text_verifying_download"));
			}
			
			@Override
			protected Boolean doInBackground(Object... params) {
				String packageName = TOM4JNIActivity.getInstance().getPackageName();
				
				File sdCard = Environment.getExternalStorageDirectory();
				File expPath = new File(sdCard.toString() + EXP_PATH + packageName);
				File[] list = expPath.listFiles();
				
				for(int i = 0; i < list.length; i++) {
					if(list[i].getName().contains(TOM4JNIActivity.getInstance().getPackageName()+".obb")) {
						Log.d(TAG, "validate APKX path: " + list[i].getAbsolutePath());

						// The library builds the full path in its save location from the file
						// name.
						String fileName = Helpers.generateSaveFileName(TOM4JNIActivity.getInstance(), list[i].getName());
						
						obbFile = fileName;
						
						// A 0x40000-byte buffer is 256 KiB.
						final int BUFFER_SIZE = 0x40000;
						
						byte[] buf = new byte[BUFFER_SIZE];
						
						try {
							ZipResourceFile zrf = new ZipResourceFile(fileName);
							ZipResourceFile.ZipEntryRO[] entries = zrf.getAllEntries();
							// These totals map verified uncompressed bytes onto the compressed
							// size, which is shown as progress.
							long totalUncompressedLength = 0;
							long totalCompressedLength = 0;
							for (ZipResourceFile.ZipEntryRO zipEntryRO : entries) {
								totalUncompressedLength += zipEntryRO.mUncompressedLength;
								totalCompressedLength += zipEntryRO.mCompressedLength;
							}
							long totalBytesRemaining = totalUncompressedLength;

							float averageVerifySpeed = 0;
							// Check the CRC of every entry, reporting progress along the way
							for (ZipResourceFile.ZipEntryRO entry : entries) {
								// Entries whose CRC is -1 are skipped without being read.
								if (-1 != entry.mCRC32) {
									long length = entry.mUncompressedLength;
									CRC32 crc = new CRC32();
									DataInputStream dis = null;
									try {
										dis = new DataInputStream(zrf.getInputStream(entry.mFileName));

										long startTime = SystemClock.uptimeMillis();
										
										while (length > 0) {
											// Reads at most one buffer at a time. For example, a
											// 600,000-byte entry is read as 262,144, 262,144 and
											// 75,712 bytes.
											int seek = (int) (length > buf.length ? buf.length : length);

											dis.readFully(buf, 0, seek);
											
											crc.update(buf, 0, seek);
											
											length -= seek;
											
											long currentTime = SystemClock.uptimeMillis();
											long timePassed = currentTime - startTime;
											
											// Samples with no elapsed time are skipped so the
											// speed is never divided by zero.
											if (timePassed > 0) {
												
												// Speed is in bytes per millisecond, so
												// timeRemaining comes out in milliseconds.
												float currentSpeedSample = (float)seek / (float)timePassed;
												
												if (0 != averageVerifySpeed) {
													averageVerifySpeed = SMOOTHING_FACTOR * currentSpeedSample + (1 - SMOOTHING_FACTOR) * averageVerifySpeed;
												} else {
													averageVerifySpeed = currentSpeedSample;
												}
												
												totalBytesRemaining -= seek;
												
												long timeRemaining = (long)((float)totalBytesRemaining / averageVerifySpeed);
												
												// Progress is reported in compressed units. With 100
												// MB compressed, 200 MB uncompressed and 50 MB
												// checked, it shows 25 MB of 100 MB, and the speed
												// is scaled by the same ratio.
												this.publishProgress(new DownloadProgressInfo(
												                totalCompressedLength, 
												                totalCompressedLength * (totalUncompressedLength - totalBytesRemaining) / totalUncompressedLength,
												                timeRemaining,
												                totalCompressedLength * averageVerifySpeed / totalUncompressedLength));
											}
											
											// Resetting startTime makes each sample measure just
											// one buffer.
											startTime = currentTime;
											
											if (mCancelValidation)
											    return true;
										}
										
										if (crc.getValue() != entry.mCRC32) {
											Log.e("LVLDL", "CRC does not match for entry: " + entry.mFileName);
											Log.e("LVLDL", "In file: " + entry.getZipFileName());
											return false;
										}
									} finally {
										if (null != dis) {
											dis.close();
										}
									}
								}
							}
						} catch ( IOException e ) {
							e.printStackTrace();
							return false;
						}
					}
				}
				
				return true;
			}
		
			@Override
			protected void onProgressUpdate(DownloadProgressInfo... values) {
				// Runs on the UI thread and reuses the download progress display.
				onDownloadProgress(values[0]);
				super.onProgressUpdate(values);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// On success the stub disconnects, the completion flag is set and mView replaces
				// the downloader view. Clearing isDownloadRun lets init run again.
				if (result) {
					mDashboard.setVisibility(View.GONE);
					mDownloaderClientStub.disconnect(TOM4JNIActivity.getInstance());
					isDownloadComplete = true;
                    downloaderView.setVisibility(View.GONE);
                    TOM4JNIActivity.getInstance().videoView.setVisibility(View.GONE);
                    TOM4JNIActivity.getInstance().mView.setVisibility(View.VISIBLE);
                    TOM4JNIActivity.getInstance().mView.requestFocus();
					isDownloadRun = false;
				} else {
					// On failure the corrupted_data message and the confirmation panel are shown
					// with cancel hidden. validationFail turns the OK button into
					// delete-and-redownload.
					mDashboard.setVisibility(View.GONE);
					mStatusText.setText(TOM4JNILib.getMTFStringFixed("error"));
			        mPauseText1.setText(TOM4JNILib.getMTFStringFixed("corrupted_data"));
			        mPauseText2.setText("");
			        mConfirmation.setVisibility(View.VISIBLE);
			        cancelOnCell.setVisibility(View.GONE);
			        validationFail = true;
				}
				super.onPostExecute(result);
			}
		};

		// The parameter is a placeholder; doInBackground ignores its params.
		validationTask.execute(new Object());
	}
}
