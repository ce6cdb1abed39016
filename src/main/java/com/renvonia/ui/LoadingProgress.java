/*
 * Shows an indeterminate, cancelable progress dialog over an activity and runs a callback once the
 * dialog closes normally. The caller calls start, does its work, then calls done; done dismisses
 * the dialog, and the dismiss listener runs the callback. A user cancel goes through stopProgress,
 * which sets mProgressCanceled before dismissing, so the same dismiss listener skips the callback
 * and can also finish the activity.
 */
package com.renvonia.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.renvonia.Logger;
import com.renvonia.R;

public class LoadingProgress {
	
	private ProgressDialog mProgress;
	private Activity mActivity;
	/**
	 * Set by a cancel before the dismiss it causes; the dismiss listener reads it to tell a cancel
	 * from a normal done.
	 */
	private boolean mProgressCanceled;
	private boolean mFinishOnCancel;
	private Runnable mOnDone;
	
	public LoadingProgress(Activity activity) {
		mActivity = activity;
	}
	
	public void start(Runnable onDone, String loadingWhat) {
		start(onDone, loadingWhat, false);
	}
	
	public void start(Runnable onDone, String loadingWhat, boolean finishOnCancel) {
		mOnDone = onDone;
		mFinishOnCancel = finishOnCancel;
		showProgressDialog(loadingWhat);
	}
	
	/**
	 * Dismissing fires the dismiss listener, which runs mOnDone unless the dialog was canceled
	 * first.
	 */
	public void done() {
		if (mProgress != null) {
			mProgress.dismiss();
		}
	}
	
	private void showProgressDialog(String loadingWhat) {
		if (mActivity == null) {
        	Logger.l("Try to start progress without context");
        	return;
        }
		// Reset on each show, so a cancel of an earlier dialog cannot suppress this one's
		// callback.
		mProgressCanceled = false;
        mProgress = ProgressDialog.show(mActivity, loadingWhat, "אנא המתן...", true, true, new DialogInterface.OnCancelListener() {
        	public void onCancel(DialogInterface di) {
        		stopProgress();
        	}
        });
        mProgress.setIcon(R.drawable.ic_dialog_menu_generic);
        mProgress.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface di) {
				if (!mProgressCanceled) {
					mOnDone.run();
				}
			}
        });
	}
	
	private void stopProgress() {
		// Must be set before dismiss, because dismiss fires the listener that checks it.
		mProgressCanceled = true;
		if (mProgress != null) {
			mProgress.dismiss();
			if (mFinishOnCancel && mActivity != null) {
				mActivity.finish();
			}
		}
	}

}
