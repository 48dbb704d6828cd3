/*
 * Builds a non-cancelable download-progress dialog from a layout and hands the shown dialog and
 * its views to a caller-supplied callback. The callback is then responsible for updating the
 * progress and closing the dialog.
 */
package cn.weldanor.xuehuiyi.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.weldanor.xuehuiyi.R;

public class DialogUtils
{
	/**
	 * The type argument is accepted but not read here. The inflater must be able to inflate the
	 * download layout.
	 */
	public static void createDownloadDialog(final Context context, final LayoutInflater inflater,
			final CallBackView callback, final int type)
	{
		final Dialog dialog = new Dialog(context, R.style.mdialog);
		View view = inflater.inflate(R.layout.download_file_layout, null);

		final TextView progressTitle = (TextView) view.findViewById(R.id.download_txt);
		final ProgressBar progress = (ProgressBar) view.findViewById(R.id.progressbar);
		final Button cancel = (Button) view.findViewById(R.id.cancel);
		dialog.setContentView(view);
		// The back key does not close this dialog. The caller closes it, typically from the cancel
		// button passed to the callback.
		dialog.setCancelable(false);
		dialog.show();
		// The callback runs after show(), so it receives views that are already on screen.
		if (callback != null)
		{
			callback.callback(dialog, progressTitle, progress, cancel);
		}
	}

	public static interface ShowNewThingLayoutCallBack
	{
		public void ShowLayotCallBack(Dialog dialog, LinearLayout ll_guide_nodownload,
				LinearLayout ll_guide_download);
	}

	public static interface ShowLayotCallBack
	{
		public void ShowLayotCallBack(Dialog dialog, LinearLayout ll_guide_no_emailerror,
				LinearLayout ll_guide_download, LinearLayout ll_guide_register);
	}

	/**
	 * Gives the caller the live dialog, its title text, its progress bar and its cancel button.
	 */
	public static interface CallBackView
	{
		public void callback(Dialog dialog, TextView progressTitle, ProgressBar progress, Button cancel);
	}

}
