/*
 * Shows a modal alert requested by native code on the main thread and reports the button pressed
 * through TOM4JNILib.alertCallback: 0 for yesBtn, 1 for noBtn. A null noBtn gives a single-button
 * dialog. The request and the dialog it shows are held in statics, so interrupt, called from the
 * activity's onResume, can cancel the open dialog and post the same request again, building it
 * anew on the current activity. Each button handler clears both statics, so a finished alert is
 * never rebuilt.
 */
package com.welberex.treasuresofmontezuma4.gplay.premium;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class TOM4JNIAlertHelper implements Runnable {

	public Handler handler;
	public String title;
	public String message;
	public String yesBtn;
	public String noBtn;
	public static AlertDialog alertDialog = null;
	
	public static TOM4JNIAlertHelper currentRequest = null;

	public TOM4JNIAlertHelper() {
		handler = new Handler(Looper.getMainLooper());
	}

	public static void showAlertMsg(String title, String message,
			String yesBtn, String noBtn) {
		// Replaces any earlier request, so only the latest alert can be rebuilt by interrupt.
		currentRequest = new TOM4JNIAlertHelper();
		currentRequest.title = title;
		currentRequest.message = message;
		currentRequest.yesBtn = yesBtn;
		currentRequest.noBtn = noBtn;

		currentRequest.handler.post(currentRequest);
	}

	public static void interrupt() {
		// Does nothing unless a dialog is showing; exceptions from cancel are swallowed so the
		// rebuild still happens.
		if (alertDialog != null) {
			try {
				alertDialog.cancel();
			} catch (Throwable th) {

			}
			alertDialog = null;
			currentRequest.handler.post(currentRequest);
		}
	}

	@Override
	public void run() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				TOM4JNIActivity.getInstance());

		alertDialogBuilder.setTitle(title);

		if (noBtn != null) {
			alertDialogBuilder
					.setMessage(message)
					.setCancelable(false)
					.setPositiveButton(yesBtn,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									TOM4JNILib.alertCallback(0);
									currentRequest = null;
									alertDialog = null;
								}
							})
					.setNegativeButton(noBtn,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									TOM4JNILib.alertCallback(1);
									currentRequest = null;
									alertDialog = null;
								}
							});
		} else {
			alertDialogBuilder.setMessage(message).setCancelable(false)
					.setPositiveButton(yesBtn,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									TOM4JNILib.alertCallback(0);
									currentRequest = null;
									alertDialog = null;
								}
							});
		}
		alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
}
