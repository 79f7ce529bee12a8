/*
 * Checks a server for a newer build and picks the prompt to show. checkAppUpdate reads the
 * installed version and can show a progress dialog. It then fetches version data on a background
 * thread and posts the result to a Handler bound to the calling thread. The Handler compares
 * version codes, then either hands the result to showNoticeDialog or reports that the app is up to
 * date or that the check failed.
 */
package com.calronia.sh.activity.moreUI;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.calronia.sh.entity.Update;
import com.calronia.sh.http.moreHttp.HttpGetData;
import com.calronia.sh.service.moreServer.UpdateService;
import com.calronia.sh.util.Constants;
import com.calronia.sh.view.FbirdPromptDialog;
import com.calronia.sh.view.ShowUpdateApk;

/**
 * 检查更新功能实现类，直接引用，调用checkAppUpdate方法，实现检查更新功能
 */
public class CheckUpdate {

    /**
     * This field is static, so the last context passed to checkAppUpdate is shared by every
     * instance. showNoticeDialog gives this field, not its own parameter, to the update view.
     */
    private static Context context = null;

    static final private int DIALOG_TYPE_LATEST = 0;
    static final private int DIALOG_TYPE_FAIL = 1;

    private String curVersionName ="";
    private int curVersionCode =0;
    private String updateMsg = "";
    private int isneed =0;

    private ProgressDialog mProDialog = null;
    private Update mUpdate = null;
    private FbirdPromptDialog latestOrFailDialog = null;

    public static CheckUpdate getCheckUpdate(){
    	return new CheckUpdate();
    }
    /**
     * 供外部调用的方法，实现更新的主要方法
     * @param isShowMsg true是用户手动触发，false是程序自动触发
     * @param mcontext context上下文
     */
    public void checkAppUpdate(Context mcontext,final boolean isShowMsg){
		context = mcontext;
		UpdateService.mContext = mcontext;
		getCurrentVersion(mcontext);
		// On a manual check, a repeat call on the same instance returns early while its progress
		// dialog or result dialog is still on screen.
		if(isShowMsg){
			if(mProDialog == null){
				mProDialog = ProgressDialog.show(mcontext, null, "正在检测，请稍后...",
						true, true);
			}else if(mProDialog.isShowing() 
					|| (latestOrFailDialog != null && latestOrFailDialog.isShow())){
				return;
			}
		}

		final Handler handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {

				// 如果有升级，则在下载叫等待的过程中进度框不消失，否则讲进度框取消
				if (mProDialog == null || mProDialog.isShowing()) {
					// 进度框取消
					if (isShowMsg && mProDialog != null) {
						mProDialog.dismiss();
						mProDialog = null;
					}

					// what is set to 1 only when checkVersion returned without throwing. The
					// untouched default of 0 leads to the fail dialog. A null Update with what 1
					// shows nothing.
					if (msg.what == 1) {
						mUpdate = (Update) msg.obj;
						if (mUpdate != null) {
							// 判断服务器上的版本是否大于当前版本
							if (curVersionCode < mUpdate.getVersionCode()) {
								// The installed versionCode is compared with the server's
								// versionCode. The download URL is always replaced with the host's
								// apk.action.
								String apkUrl = Constants.HTTPHOST+Constants.NEWVERSIONDOWNLOAD;
								updateMsg=mUpdate.getUpdateLog();
								mUpdate.setDownloadUrl(apkUrl);
								if (mUpdate.getIsNeed().equals("0")) {
									isneed=0;
							    } else if (mUpdate.getIsNeed().equals("1")){
							    	isneed=1;
								}
							    showNoticeDialog(mcontext,mUpdate);
							} else {
								if (isShowMsg) {
									showLatestOrFailDialog(DIALOG_TYPE_LATEST,mcontext);
								}
							}
						}

					} else {
						if (isShowMsg) {
							showLatestOrFailDialog(DIALOG_TYPE_FAIL,mcontext);
						}
					}
				}
			}
		};

		// 开启新线程获取新版本信息
		Thread thread = new Thread() {

			public void run() {
				Message msg = new Message();
				try {
					Update updata = HttpGetData.checkVersion();
					msg.what = 1;
					msg.obj = updata;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The message is sent even after an exception, so the Handler always gets a reply.
				handler.sendMessage(msg);
			}
		};
		thread.start();
	
	}
    
	private void showNoticeDialog(final Context mContext, Update mUpda){
		// A downloadState of 1 shows only a toast. A state of 2 restarts the service's update and
		// resets its notification. Any other state, or no service instance, opens the update view.
		if (UpdateService.getInstance() != null) {
			if (UpdateService.downloadState == 1) {
				Toast.makeText(mContext,"正在下载更新中···",Toast.LENGTH_SHORT).show();
			} else if(UpdateService.downloadState == 2){
				if (mContext != null) {
					try{
						UpdateService.getInstance().startUpdate();
						UpdateService.getInstance().updateNotification(
								"", "暂停", -1);
						Toast.makeText(mContext,"正在下载更新中···",Toast.LENGTH_SHORT).show();
					} catch (Exception e){
						e.printStackTrace();
					}
				}
			}else {
				if (mContext != null) {
					// 检测到新版本，一版提示用户升级，实例化显示界面的类
					new ShowUpdateApk(context,updateMsg,mUpda,isneed);
				}
			}
		} else {
			if (mContext != null) {
				// 检测到新版本，一版提示用户升级，实例化显示界面的类
				new ShowUpdateApk(context,updateMsg,mUpda,isneed);
			}
		}
	}
	
	// 获取当前版本号和版本名称
	private void getCurrentVersion(Context mContext){
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
			curVersionName = info.versionName;
			curVersionCode = info.versionCode;
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
	}


	/**
	 * The dialog gets a fixed title and one confirm button whose operate1 does nothing. An unknown
	 * dialogType leaves the message empty.
	 */
	private void showLatestOrFailDialog(int dialogType, Context mContext) {
		String msg = "";
		if (dialogType == DIALOG_TYPE_LATEST) {
			msg = "您当前已经是最新版本";
		} else if (dialogType == DIALOG_TYPE_FAIL) {
			msg = "无法获取版本更新信息";
		} 
		latestOrFailDialog = new FbirdPromptDialog(mContext, "系统提示", msg,
				"确定", true) {
			@Override
			public void operate1() {
			}
		};
	}

}
