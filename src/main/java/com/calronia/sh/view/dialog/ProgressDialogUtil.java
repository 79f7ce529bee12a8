/*
 * Shows and hides one app-wide loading dialog with a spinning image and an optional title. The
 * public calls post messages to a handler on the main looper, so they may come from any thread,
 * and the handler builds, retitles or tears down the dialog in the order the messages were posted.
 * dialog, title and context are static and shared by every caller. startLoad replaces context and
 * posts a stop before the start, so the previous dialog is dismissed first.
 */
package com.calronia.sh.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.lyn.wkxannotationlib.utils.Utils;
import com.calronia.sh.R;
import com.calronia.sh.app.WKXApplication;
import com.calronia.sh.util.Tools;

public class ProgressDialogUtil {
	/**
	 * Set only by init and cleared by the stop message.
	 */
	private static AlertDialog dialog = null;
	private static TextView title = null;
	private static Context context = null;

    private static final int START_DIALOG = 0;
    private static final int UPDATE_DIALOG = 1;
    private static final int STOP_DIALOG = 2;

	private static Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case START_DIALOG:
                String message=(String) msg.obj;
				// Any dialog still held here is dismissed before init replaces the reference.
				if (dialog != null) {
					dialog.dismiss();
				}
				init(message);
                isTouchDismiss(false);
				break;
			case UPDATE_DIALOG:
                String newTitle=(String) msg.obj;
				// title is null before any dialog is built and after a stop, so an update sent
				// then is dropped.
				if (title == null) {
					break;
				}
				// An empty title hides the text view rather than showing blank text.
				if (Utils.isEmpty(newTitle)) {
					title.setVisibility(View.GONE);
				} else {
					title.setVisibility(View.VISIBLE);
					title.setText(newTitle);
				}
				break;
			case STOP_DIALOG:
				// Both fields are cleared, so later update messages are ignored until the next
				// start.
				if (dialog != null) {
					dialog.dismiss();
					dialog.cancel();
					dialog = null;
					title = null;
				}
				break;

			}
		}

	};

	private static void init(String mssg) {

		// Without a foreground app or a context nothing is built, and dialog is left as it was.
		if (WKXApplication.isAppOnForeground() && context != null) {
			View v = LayoutInflater.from(context).inflate(
					R.layout.loading, null);
            // The dialog's window belongs to an activity: for an application context, the one shown.
            dialog = new AlertDialog.Builder(context instanceof Activity ? context : Tools.getUiContext(), R.style.progressdialog)
                    .create();
			dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
			// The dialog is shown before its window is stretched to fill the screen and its
			// content view is set.
			dialog.show();
			ImageView progressImageView = (ImageView) v
					.findViewById(R.id.loading_animato);

			title = (TextView) v.findViewById(R.id.loading_title);
			View loadingGroup = v.findViewById(R.id.loading_group);
			if (Utils.isEmpty(mssg)) {
				title.setVisibility(View.GONE);
				// With no message, the group's background is made colorless so only the spinner
				// shows.
				loadingGroup.setBackgroundColor(Tools.getUiContext()
						.getResources().getColor(R.color.colorless));
			} else {
				title.setVisibility(View.VISIBLE);
				title.setText(mssg);
			}
			Animation progressAnimato = AnimationUtils.loadAnimation(Tools.getUiContext(),
					R.anim.loading_rotate);

			progressImageView.startAnimation(progressAnimato);
			Window window = dialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			params.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
			params.gravity = Gravity.CENTER;
			window.setAttributes(params);
			dialog.getWindow().setContentView(v);
		}
	}

	/**
	 * context is stored directly, not through the handler, so it is the value init reads when the
	 * start message later runs on the main thread.
	 */
	public static void startLoad(Context con,String msg) {
        stopLoad();
        context=con;
        Message mssage = new Message();
        mssage.what = START_DIALOG;
        mssage.obj=msg;
        handler.sendMessage(mssage);
    }

    public static void UpdateMsg(String msg) {
        Message message=new Message();
        message.what=UPDATE_DIALOG;
        message.obj=msg;
        handler.sendMessage(message);
    }

    /**
     * Acts on the dialog at call time, bypassing the handler, so right after startLoad it still
     * sees the previous dialog or null, not the one being requested.
     */
    public static void openCancelable(boolean flag){
       if (dialog!=null){
           dialog.setCancelable(flag);
       }
    }

    /**
     * Runs immediately like openCancelable; the start message itself applies false after building
     * the dialog, which overrides an earlier call.
     */
    public static void isTouchDismiss(boolean isdimiss){
        if (dialog!=null){
            dialog.setCanceledOnTouchOutside(isdimiss);
        }
    }

	/**
	 * Posting rather than acting directly keeps the teardown ordered after any start already
	 * queued.
	 */
	public static void stopLoad() {
		handler.sendEmptyMessage(STOP_DIALOG);
	}

}
