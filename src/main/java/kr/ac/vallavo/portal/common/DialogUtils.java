/*
 * Builds and shows standard Android dialogs: alerts with one confirm button, two-button
 * confirmations, item pickers and indeterminate progress spinners. Button labels come from the
 * lang preference, where n gives English and anything else gives Korean. Most alerts are stretched
 * to full screen width after being shown.
 */
package kr.ac.vallavo.portal.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;
import android.widget.ListAdapter;

public class DialogUtils {
	/**
	 * Uses the message as both title and body and cannot be cancelled, so the button is the only
	 * way out. The listener is passed through unchanged, and the width change is wrapped so a
	 * failure there only prints a stack trace.
	 */
	public static void error(final Context context, final String message,
			final DialogInterface.OnClickListener listener) {
		String label = "n".equals(CommonUtil.getPref(context, "lang")) ? "OK"
				: "확인";
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message).setTitle(message).setCancelable(false)
				.setPositiveButton(label, listener);

		AlertDialog alert = builder.show();

		try {
			alert.getWindow().setLayout(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * A null listener is swapped for one that only dismisses, so callers may pass null to get a
	 * plain acknowledgement.
	 */
	public static void notify(final Context context, final String message,
			DialogInterface.OnClickListener listener) {

		String label = "n".equals(CommonUtil.getPref(context, "lang")) ? "OK"
				: "확인";
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		if (null == listener) {
			listener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// just dismiss
					dialog.dismiss();
				}
			};
		}

		builder.setMessage(message).setCancelable(false).setPositiveButton(
				label, listener);

		AlertDialog alert = builder.show();
		try {
			alert.getWindow().setLayout(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Cancelable list dialog; the listener receives the tapped row's position in the adapter.
	 */
	public static AlertDialog showCustomDialog(Context context, String title,
			ListAdapter adapter, DialogInterface.OnClickListener listener) {
		return new AlertDialog.Builder(context).setTitle(title).setCancelable(true).setAdapter(
				adapter, listener).show();
	}

	/**
	 * Returns the shown spinner so the caller can dismiss it; cancel decides whether the back
	 * button can close it.
	 */
	public static ProgressDialog showLoadingDialog(Context context,
			boolean cancel) {
		ProgressDialog progress = new ProgressDialog(context);
		progress.setMessage("Now loading...");
		progress.setIndeterminate(true);
		progress.setCancelable(cancel);
		progress.show();

		return progress;
	}

	/**
	 * show single choice dialog
	 * 
	 * @param context
	 *            the context
	 * @param title
	 * @param items
	 * @param isSingleChoice
	 * @param listener
	 */
	public static void showSingleChoice(Context context, String title,
			String[] items, boolean isSingleChoice,
			DialogInterface.OnClickListener listener) {
		// Passing -1 as the checked item starts the radio list with nothing selected; without
		// single choice the items form a plain list that closes on tap.
		AlertDialog.Builder inst = new AlertDialog.Builder(context);
		inst.setCancelable(true);
		if (isSingleChoice) {
			inst.setSingleChoiceItems(items, -1, listener);
		} else {
			inst.setItems(items, listener);
		}
		inst.show();
	}

	public static void showSingleChoiceShowTitle(Context context, String title,
			String[] items, boolean isSingleChoice,
			DialogInterface.OnClickListener listener) {
		AlertDialog.Builder inst = new AlertDialog.Builder(context);

		// An empty title leaves the dialog untitled.
		if (!"".equals(title))
			inst.setTitle(title);
		inst.setCancelable(true);
		if (isSingleChoice) {
			inst.setSingleChoiceItems(items, -1, listener);
		} else {
			inst.setItems(items, listener);
		}
		inst.show();
	}

	/**
	 * Two-button confirmation with both listeners passed as given; the width change here runs
	 * outside a try block, so an exception from it reaches the caller.
	 */
	public static void tt_yesno(Context context, String title,
			String message, final DialogInterface.OnClickListener listener,
			final DialogInterface.OnClickListener listener2) {

		String label_ok = "";
		String label_cancel = "";

		if ("n".equals(CommonUtil.getPref(context, "lang"))) {
			label_ok = "OK";
			label_cancel = "Cancel";
		} else {
			label_ok = "확인";
			label_cancel = "취소";
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message).setTitle(title).setCancelable(false)
				.setPositiveButton(label_ok, listener).setNegativeButton(
						label_cancel, listener2);

		AlertDialog alert = builder.show();
		alert.getWindow().setLayout(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

	}

	public static void yesno(Context context, String message,
			DialogInterface.OnClickListener listener, DialogInterface.OnClickListener listener2) {

		String label_ok = "";
		String label_cancel = "";

		String lang = CommonUtil.getPref(context, "lang");

		// The message s is a shortcut for the data reset text from Const, chosen in the current
		// language.
		if ("s".equals(message)) {

			if ("n".equals(lang)) {
				message = Const.DataReSet_EN;
			} else {
				message = Const.DataReSet_KO;
			}
		}

		if ("n".equals(lang)) {
			label_ok = "OK";
			label_cancel = "Cancel";
		} else {
			label_ok = "확인";
			label_cancel = "취소";
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		// A button left without a listener simply dismisses the dialog.
		if (null == listener2) {
			listener2 = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// just dismiss
					dialog.dismiss();
				}
			};
		}

		if (null == listener) {
			listener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// just dismiss
					dialog.dismiss();
				}
			};
		}

		builder.setMessage(message).setCancelable(false).setPositiveButton(
				label_ok, listener).setNegativeButton(label_cancel, listener2);

		AlertDialog alert = builder.show();

		alert.getWindow().setLayout(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

	}

	/**
	 * Same as the other loading dialog but with caller-supplied text.
	 */
	public static ProgressDialog showLoadingDialog(Context context,
			String message, boolean cancel) {
		ProgressDialog progress = new ProgressDialog(context);
		progress.setMessage(message);
		progress.setIndeterminate(true);
		progress.setCancelable(cancel);
		progress.show();

		return progress;
	}

	/**
	 * Titled variant of notify with the same null-listener fallback and guarded width change.
	 */
	public static void notify(Context context, String title, String message,
			DialogInterface.OnClickListener listener) {

		String label = "n".equals(CommonUtil.getPref(context, "lang")) ? "OK"
				: "확인";
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (null == listener) {
			listener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// just dismiss
					dialog.dismiss();
				}
			};
		}

		builder.setMessage(message).setTitle(title).setCancelable(false)
				.setPositiveButton(label, listener);

		AlertDialog alert = builder.show();

		try {
			alert.getWindow().setLayout(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
