/*
 * Builds and shows the app's toasts and dialogs from layout resources. The two text toasts share
 * one static Toast, so a new message replaces the text of the toast already showing instead of
 * stacking a second one. Progress, confirm and message dialogs are created, filled and shown in a
 * single call, then returned so the caller can dismiss them. The two-argument confirm delegates to
 * the four-argument one and keeps its result in the static dialog field. showWaitDialog inflates
 * its layout and hands it to showDialog, which widens the window to 90% of the screen.
 */
package com.app.obd.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.app.obd.generations.R;

public class DialogUtil {

	private static final String TAG = DialogUtil.class.getSimpleName();
	/**
	 * Holds the dialog that the latest two-argument confirm call opened. Its default cancel
	 * listener dismisses its own dialog.
	 */
	private static Dialog dialog;
	/**
	 * Shared by toast and toast_m. It is created from the first caller's Context and reused
	 * afterwards, so later calls only change its text and show it again.
	 */
	public static Toast mToast = null;
	public static void showToast(Context mContext, int stringId, int duration) {
	}
	
	/**
	 * 显示toast .
	 * 
	 * @param mContext
	 *            上下文
	 * @param content
	 *            内容
	 */
	public static void toast(Context mContext, String content) {
		 if (mToast != null) {
			mToast.setText(content);

		} else {
			// Only the first call sets the duration. Later calls keep the duration the toast was
			// created with, which is 1500 if toast_m created it first.
			mToast = Toast.makeText(mContext, content,
					700);
		}
		mToast.show();
	}
 
	public static void toast_m(Context mContext, String content) {
		 // Shows nothing while Constants.onCreateOronResume is true. Otherwise it behaves like
		 // toast and reuses the same Toast instance.
		 if (!Constants.onCreateOronResume) {
			if (mToast != null) {
				mToast.setText(content);
			} else {
				mToast = Toast.makeText(mContext, content,
						1500);
			}
			mToast.show();
		}
		
	}
	
	/**
	 * 自定义加载提示框
	 * 
	 * @param context
	 * @param content
	 */
	public static Dialog showProgress(Context context, CharSequence content) {

		View view = View.inflate(context, R.layout.progress_dialog, null);

		Dialog pgDialog = new Dialog(context, R.style.dialog);
		pgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pgDialog.setContentView(view);
		// The back key can close this dialog, so callers must cope with it going away without
		// their own dismiss call.
		pgDialog.setCancelable(true);

		TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
		// A null or empty message leaves the layout's own text in tvMessage. showProgress(context)
		// relies on this by passing null.
		if (!TextUtils.isEmpty(content)) {
			tvMessage.setText(content);
		}

		pgDialog.show();
		return pgDialog;
	}

	public static Dialog showProgress(Context context) {
		return showProgress(context, null);
	}

	/**
	 * Neither button dismisses the dialog by itself, so each listener decides whether to close it.
	 * A null listener leaves its button without click handling, and a touch outside the dialog
	 * closes it.
	 */
	public static Dialog confirm(Context context, CharSequence message,
			final View.OnClickListener confirmListener,
			final View.OnClickListener cancelListener) {
		final Dialog alertDialog = new Dialog(context, R.style.dialog);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setContentView(R.layout.confirm_dialog);

		TextView tvDlgMsg = (TextView) alertDialog.findViewById(R.id.tvDlgMsg);
		tvDlgMsg.setText(message);
		
		alertDialog.setCanceledOnTouchOutside(true);

		Button btnConfirm = (Button) alertDialog.findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(confirmListener);


		View btnCancel = alertDialog.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(cancelListener);

		alertDialog.show();

		return alertDialog;
	}

	public static Dialog confirm(Context context, CharSequence message,
			final View.OnClickListener confirmListener) {
		// The one-element array lets the anonymous cancel listener reach the dialog that confirm
		// returns, because the listener has to be built before that dialog exists. holder[0] is
		// assigned before show() returns control, so it is set before any click can arrive.
		final Dialog[] holder = new Dialog[1];
		holder[0] = confirm(context, message, confirmListener,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						holder[0].dismiss();
					}
				});
		// Overwritten on each two-argument call, so it only refers to the most recent such dialog.
		dialog = holder[0];
		return dialog;
	}
	/**
	 * Builds a new centered Toast on each call, unlike toast, so several can be queued. time is
	 * passed straight to setDuration.
	 */
	public static void titleBgToast(Context context, CharSequence content,
			CharSequence title, int time) {
		LayoutInflater ll = LayoutInflater.from(context);
		View layout = ll.inflate(R.layout.toast_util, null);
		TextView text = (TextView) layout.findViewById(R.id.tvTitleToast);
		text.setText(title);
		Toast pgToast = new Toast(context);
		pgToast.setGravity(Gravity.CENTER, 0, 0);
		pgToast.setDuration(time);
		pgToast.setView(layout);
		pgToast.show();
	}
	/**
	 * dialog基类
	 * 
	 * @param context
	 * @param layoutContent
	 * @return Dialog
	 */
	public static Dialog showDialog(Context context, View layoutContent) {
		final Dialog dialog = new AlertDialog.Builder(context).create();
		// The dialog is shown first so the AlertDialog has built its own window content. The
		// setContentView call that follows replaces that content with layoutContent.
		dialog.show();
		dialog.getWindow().setContentView(layoutContent);
		// Clearing these flags lets inputs inside the custom view take focus and raise the
		// keyboard. The soft-input mode keeps the keyboard hidden when the dialog opens and
		// resizes the window when the keyboard appears.
		dialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		Window dialogWindow = dialog.getWindow();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int heightPixels = dm.heightPixels;
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// For example, a widthPixels of 1080 gives 972. The cast truncates, so 1079 gives 971
		// rather than 971.1.
		lp.width = (int) (screenWidth * 0.9);
		dialogWindow.setAttributes(lp);
		return dialog;
	}

	/**
	 * Repeats the showDialog window setup inline with the dialog_message layout. An empty title or
	 * content keeps the layout's default text, and txt_confirm dismisses the dialog.
	 */
	public static Dialog ShowMessageDialog(Context context, String title,
			String content) {

		LayoutInflater dialogInflater =  LayoutInflater.from(context);
		View layoutContent = dialogInflater.inflate(R.layout.dialog_message,
				null);
		final Dialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		dialog.getWindow().setContentView(layoutContent);
		dialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		Window dialogWindow = dialog.getWindow();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int heightPixels = dm.heightPixels;
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = (int) (screenWidth * 0.9);
		dialogWindow.setAttributes(lp);
		TextView dialog_title = (TextView) layoutContent
				.findViewById(R.id.dialog_title);
		TextView dialog_content = (TextView) layoutContent
				.findViewById(R.id.dialog_content);
		TextView dialog_confirm = (TextView) layoutContent
				.findViewById(R.id.txt_confirm);
		if (!TextUtils.isEmpty(title)) {
			dialog_title.setText(title);
		}
		if (!TextUtils.isEmpty(content)) {
			dialog_content.setText(content);
		}
		dialog_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}

		});
		return dialog;
	}

	/**
	 * Nothing in dialog_load is wired to close the dialog, so the caller must keep the returned
	 * dialog to dismiss it.
	 */
	public static Dialog showWaitDialog(Context context, String content) {
		View layoutContent = LayoutInflater.from(context).inflate(
				R.layout.dialog_load, null);
		TextView mTxtDialog = (TextView) layoutContent
				.findViewById(R.id.txt_dialog);
		mTxtDialog.setText(content);
		return DialogUtil.showDialog(context, layoutContent);
	}

}
