/*
 * Shows a centered, non-cancelable prompt with a title, a message, a confirm button and an
 * optional cancel button. Each constructor stores its own subset of texts and the hide-cancel
 * flag, then calls init, which builds and shows the dialog right away. init does nothing when the
 * application is not in the foreground or the context is null. Confirm runs operate1 and cancel
 * runs operate2, each behind an 800 ms double-click guard and followed by dismiss.
 */
package com.calronia.sh.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lyn.wkxannotationlib.utils.Utils;
import com.calronia.sh.R;
import com.calronia.sh.app.WKXApplication;

/**
 * 提示框
 *
 */
public abstract class FbirdPromptDialog implements View.OnClickListener{
	
	private boolean isHiddenCancel = false; // true 隐藏取消
	private String title_tips = ""; // 主题
	private String message = ""; // 提示内容
	private String sure = ""; // 确认按钮
	
	private String end = ""; // 取消按钮
 
	private TextView title; // 主题
	private TextView tip; // 提示内容
	private Button submit; // 确认按钮
	private Button cancel; // 取消按钮
	private Context context;

	/**
	 * Stays null when init bails out and again after dismiss; isShow and dismiss test it.
	 */
	private AlertDialog dialog = null;
	/**
	 * 带有取消、确定按钮的对话框 无标题
	 * @param context
	 * @param message
	 */
	public FbirdPromptDialog(Context context, String message){
		this.context = context;
		this.message = message;
		init();
	}

	/**
	 * 带有取消、确定按钮的对话框 可自定义标题
	 * @param context
	 * @param title_tips
	 * @param message
	 */
	public FbirdPromptDialog(Context context, String title_tips, String message){
		this.context = context;
		this.title_tips = title_tips;
		this.message = message;
		init();
	}
	
	/**
	 * 带有取消、确定按钮的对话框  可自定义标题、自定义确定按钮名称
	 * @param context
	 * @param title_tips
	 * @param message
	 * @param sure
	 */
	public FbirdPromptDialog(Context context, String title_tips, String message, String sure){
		this.context = context;
		this.title_tips = title_tips;
		this.message = message;
		this.sure = sure;
		init();
	}
	
	/**
	 * 带有取消、确定按钮的对话框 可自定义标题、可自定义确定按钮、可自定义 取消 按钮
	 * @param context
	 * @param title_tips  null 标题
	 * @param message	  提示信息
	 * @param sure        确认按钮
	 * @param end         取消按钮
	 */
	public FbirdPromptDialog(Context context, String title_tips, String message, String sure, String end){
		this.context = context;
		this.title_tips = title_tips;
		this.message = message;
		this.sure = sure;
		this.end = end;
		init();
	}
	
	/**
	 * 带有取消、确定按钮的对话框  可自定义标题、可自定义确定按钮
	 * @param context
	 * @param title	
	 * @param message
	 * @param sure
	 * @param isHiddenCancle
	 */
	public FbirdPromptDialog(Context context, String title, String message, String sure,
							 boolean isHiddenCancle){
		this.context = context;
		this.title_tips = title;
		this.message = message;
		this.sure = sure;
		this.isHiddenCancel = isHiddenCancle;
		init();
	}
	
	/**
	 * 带有取消、确定按钮的对话框  可自定义确定按钮
	 * @param context
	 * @param message
	 * @param sure
	 * @param isHiddenCancle
	 */
	public FbirdPromptDialog(Context context, String message, String sure, boolean isHiddenCancle){
		this.context = context;
		this.message = message;
		this.sure = sure;
		this.isHiddenCancel = isHiddenCancle;
		init();
	}
	
	/**
	 * 带有取消、确定按钮的对话框  可隐藏取消按钮
	 * @param context
	 * @param message
	 * @param isHiddenCancle
	 */
	public FbirdPromptDialog(Context context, String message, boolean isHiddenCancle){
		this.context = context;
		this.message = message;
		this.isHiddenCancel = isHiddenCancle;
		init();
	}
	
	public boolean isShow(){
		return dialog != null && dialog.isShowing();
	}
	
	private void init(){
		// Returning here leaves every view and the dialog unset, so nothing appears and isShow
		// reports false, while dismiss stays harmless.
		if(!WKXApplication.isAppOnForeground()||context==null){
			return;
		}
		View v = LayoutInflater.from(context).inflate(R.layout.fbird_prompt_dialog, null);
		submit = (Button) v.findViewById(R.id.lyn_alterdialog_simple_submit);
		submit.setOnClickListener(this);
		// An empty label keeps the text defined in the layout; the same rule holds for the cancel
		// text, title and message below.
		if(!Utils.isEmpty(sure)){
			submit.setText(sure);
		}
		cancel = (Button) v.findViewById(R.id.lyn_alterdialog_simple_cancel);
		cancel.setOnClickListener(this);
		// A hidden cancel button ignores any custom end text.
		if(isHiddenCancel){
			cancel.setVisibility(View.GONE);
		} else {
			if(!Utils.isEmpty(end)){
				cancel.setText(end);
			}
		}
		
		title = (TextView) v.findViewById(R.id.lyn_alterdialog_simple_title);
		if(!Utils.isEmpty(title_tips)){
			title.setText(title_tips);
		}
		tip = (TextView) v.findViewById(R.id.lyn_alterdialog_simple_message);
		if(!Utils.isEmpty(message)){
			tip.setText(message);
		}
		if(context!=null){
			dialog = new AlertDialog.Builder(context).create();
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			Window window = dialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			// Width is four fifths of the screen, e.g. 1080 px wide gives 864 px; height wraps the
			// content.
			params.width = Utils.getScreenWidth(context)*4/5;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.gravity = Gravity.CENTER;
			window.setAttributes(params);
			dialog.getWindow().setContentView(v);
		}
	}
	
	/**
	 * Nulling dialog makes a second call a no-op, which matters because subclasses may dismiss
	 * inside operate1 or operate2 before onClick dismisses again.
	 */
	public void dismiss(){
		if(dialog!=null) {
			dialog.dismiss();
			dialog.cancel();
			dialog = null;
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lyn_alterdialog_simple_submit:
			if(!Utils.isFastDoubleClick(800)){
				// The callback runs while the dialog is still showing; it closes only afterwards.
				operate1();
				dismiss();
			}
			break;
		case R.id.lyn_alterdialog_simple_cancel:
			if(!Utils.isFastDoubleClick(800)){
				operate2();
				dismiss();
			}
			break;

		default:
			break;
		}
	}
	public abstract void operate1();
	/**
	 * By default cancel does nothing beyond the dismiss in onClick.
	 */
	public void operate2(){
	}

}
