/*
 * Asks the user to install a downloaded update package: construction shows a prompt at once,
 * cancel just closes it, and confirm closes it and starts an ACTION_VIEW intent for the file URI
 * with the Android package MIME type so the system installer can handle it.
 */
package com.calronia.sh.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class ShowInstallApk {
	private Context context = null;
	private String installFile = "";
	private FbirdPromptDialog dialog = null;
	private int isNeed;
	
	public ShowInstallApk(Context context, String installFile, int isNeed) {
		this.context = context;
		this.installFile = installFile;
		this.isNeed = isNeed;
		checkInstallApk();
	}
	
	private void checkInstallApk() {
		dialog = new FbirdPromptDialog(context, "版本更新", "更新包下载完成，点击“确定”进行安装！") {
			
			@Override
			public void operate2() {
				dismiss();
			}
			
			@Override
			public void operate1() {
				dismiss();
				Uri uri = Uri.fromFile(new File(installFile));
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				context.startActivity(intent);
			}
		};
	}
	
	public void dismiss() {
		if(dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
