/*
 * Builds and at once shows a non-cancelable dialog pinned to the bottom of the screen at full
 * screen width, holding up to two action buttons and a cancel button. All the work happens during
 * construction through layoutInt, and a button whose label is empty is hidden and gets no
 * listener. Clicks pass an 800 ms double-click guard, run operate1, operate2 or operate6, and then
 * close the dialog; subclasses must supply operate1 and operate2.
 */
package com.calronia.sh.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.lyn.wkxannotationlib.utils.Utils;
import com.calronia.sh.R;

public abstract class FbirdBottomDialog implements View.OnClickListener{

	private Button button1, button2, cancle;
	private Context con;
	private String name1 = "", name2 = "";
	private AlertDialog dialog = null;

	public FbirdBottomDialog(Context con, String name1, String name2) {
		this.con = con;
		this.name1 = name1;
		this.name2 = name2;
		layoutInt();
	}

	public FbirdBottomDialog(Context con, String name1, String name2,
			String name3) {
		this.con = con;
		this.name1 = name1;
		this.name2 = name2;
		layoutInt();
	}

	/**
	 * Needs con, name1 and name2 set first, which both constructors do before calling it; with a
	 * null con no dialog is created and dialog stays null.
	 */
	public void layoutInt() {
		View view = Utils.LoadXmlView(con, R.layout.album_modify);
		button1 = (Button) view.findViewById(R.id.button1);
		button2 = (Button) view.findViewById(R.id.button2);
		cancle = (Button) view.findViewById(R.id.button6);
		cancle.setOnClickListener(this);
		if(Utils.isEmpty(name1)){
			button1.setVisibility(View.GONE);
		}else{
			button1.setText(name1);
			button1.setOnClickListener(this);
		}
		if(Utils.isEmpty(name2)){
			button2.setVisibility(View.GONE);
		}else{
			button2.setText(name2);
			button2.setOnClickListener(this);
		}
		if(con!=null){
			dialog = new AlertDialog.Builder(con).create();
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.getWindow().setWindowAnimations(R.style.BottomDialogAnimation);
			// show() comes before the window setup because AlertDialog installs its own layout
			// when first shown, which would replace a content view set earlier.
			dialog.show();
			Window window = dialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			params.width = Utils.getScreenWidth(con);
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.gravity = Gravity.BOTTOM;
			window.setAttributes(params);
			dialog.getWindow().setContentView(view);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			if (!Utils.isFastDoubleClick(800)) {
				operate1();
				dismiss();
			}
			break;
		case R.id.button2:
			if (!Utils.isFastDoubleClick(800)) {
				operate2();
				dismiss();
			}
			break;
		case R.id.button6:
			if (!Utils.isFastDoubleClick(800)) {
				// The default operate6 already dismisses, so the following dismiss finds dialog
				// null and does nothing.
				operate6();
				dismiss();
			}
			break;

		default:
			break;
		}

	}
	/**
	 * Clearing the reference makes repeated calls no-ops.
	 */
	public void dismiss(){
		if (dialog != null) {
			dialog.dismiss();
			dialog.cancel();
			dialog = null;
		}
	}
	public void operate3() {
	}

	public void operate6() {
		dismiss();
	}

	public abstract void operate1();
	public abstract void operate2();

}
