/*
 * Drives the profile screen hosted by the LoginNickName activity: it fills the form from a user
 * record, then picks, crops and uploads an avatar, then validates the form and posts it, and
 * finally updates the record, the global login info and the local database. loginnickname must run
 * first, because nearly every method uses the stored context and casts it to LoginNickName or
 * Activity. Avatar data flows from chooseAvatar or selectIcon through forResult, startPhotoZoom
 * and a saveCropPhoto overload to actPhotoSend. Its response reaches the handler field, which
 * stores the server path in the global login info. completClick and getback both read that stored
 * address, so submitting needs either a successful upload or an avatar already stored.
 */
package com.calronia.sh.service.LoginServer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.PopupWindow;

import com.lyn.wkxannotationlib.utils.Utils;
import com.lyn.wkxannotationlib.utils.WkxPathManager;
import com.lyn.wkxannotationlib.view.annotation.Injection;
import com.calronia.sh.activity.bundling.SearchBlueActivity;
import com.calronia.sh.activity.loginUI.LoginEnter;
import com.calronia.sh.activity.loginUI.LoginNickName;
import com.calronia.sh.component.loginComponent.LoginNickNameComponent;
import com.calronia.sh.db.BlueDB;
import com.calronia.sh.db.UserModle;
import com.calronia.sh.entity.UserBaiscInfo;
import com.calronia.sh.http.HttpDataConnet;
import com.calronia.sh.http.loginHttp.HttpLoginNickName;
import com.calronia.sh.http.loginHttp.HttpUserAvatar;
import com.calronia.sh.util.BitmapManager;
import com.calronia.sh.util.ConfigurationVariable;
import com.calronia.sh.util.Constants;
import com.calronia.sh.util.GlobalImageOptionSet;
import com.calronia.sh.util.NetUtils;
import com.calronia.sh.view.FbirdBottomDialog;
import com.calronia.sh.view.FbirdPromptDialog;
import com.calronia.sh.view.dialog.ProgressDialogUtil;

import java.io.File;
import java.util.ArrayList;

public class LoginNickNameServer {
	@Injection
	LoginNickNameComponent lnc;
	/**
	 * Record that receives the submitted values after a successful save; it is set by
	 * loginnickname or setUser.
	 */
	private UserBaiscInfo user;
	/**
	 * Mode 0 sends the user to LoginEnter on abandon and to SearchBlueActivity on save; mode 1
	 * just finishes the activity in both cases.
	 */
	private int modificationState;// 修改状态
	private Context context;
	View editalbum;
	private DatePickerDialog showdata;
	private int peopleSex;
	private int year, month, day;
	private String sexLabel = "";

	public UserBaiscInfo getUser() {
		return user;
	}

	public void setUser(UserBaiscInfo user) {
		this.user = user;
	}

	/**
	 * Stores the screen context, mode and record. Call it before any other method, because context
	 * is cast to LoginNickName when navigating.
	 */
	public void loginnickname(Context context, int modificationState, UserBaiscInfo user) {
		this.context = context;
		this.modificationState = modificationState;
		this.user = user;
	}

	private PopupWindow ppWindow = null;
	/**
	 * Request codes for the album picker, the crop activity and the camera. forResult switches on
	 * them, so they must stay distinct.
	 */
	private final int SELECT_ICON = 1;
	private final int SELECT_ICON_CROP = 2;
	private final int SELECT_CAMERA = 447;

	/**
	 * Avatar address shared across methods. completClick and getback reload it from the global
	 * login info, saveCropPhoto(Intent) sets the picked local path, and a successful upload sets
	 * the server path.
	 */
	private String iconAdress = "";

	/**
	 * Kept in a field so onExit can cancel an avatar upload that is still running.
	 */
	private HttpUserAvatar avatarUploader = null;

	// 返回键点击事件
	public void back() {
		// Confirmation prompt. Only its operate1 callback leaves the screen: it goes back to
		// LoginEnter in mode 0 and just finishes otherwise.
		new FbirdPromptDialog(context, "是否放弃当前的编辑?") {
			@Override
			public void operate1() {
				if (modificationState == 0) {

					((LoginNickName) context).startActivity(new Intent(context, LoginEnter.class));
					((LoginNickName) context).finish();
				} else {
					((LoginNickName) context).finish();
				}

			}

		};

	}
	// 显示用户资料
	public void setUserDetailInfo(UserBaiscInfo user) {
		// A null record leaves the form unchanged.
		if (user != null) {
			BitmapManager.showOnlineHeadImageView(
					GlobalImageOptionSet.getHeadImg(100), lnc.login_img,
					user.getIcoAddr());
			lnc.login_nickname.setText(user.getNicName());
			lnc.more_phone.setText(ConfigurationVariable
					.getUserLogin(true).userName());
			// Stored sex "0" shows 男, "1" shows 女, and any other value shows an empty field.
			lnc.login_nicksex.setText(user.getUserSex()
					.equals("0") ? "男" : user.getUserSex().equals("1") ? "女"
							: "");
			lnc.login_nickage.setText((user.getUserAge()));
			lnc.login_nickheight.setText((user.getHeight()));
			lnc.login_nickweight.setText((user.getWeight()));
		}
	}
	/**
	 * Avatar address captured when this object is built; getback compares it with the stored
	 * address, which an upload replaces, to detect an avatar change.
	 */
	private String path = ConfigurationVariable.getLoginUserInfo(true)
			.getIcoAddr();
	// 完成点击事件
	public void completClick() {
		// Taken from the global login info rather than the form, so it reflects the last
		// successful upload or the avatar already stored.
		iconAdress = ConfigurationVariable.getLoginUserInfo(true).getIcoAddr();// 头像地址

		String nicStr = lnc.login_nickname.getText().toString()
				.trim();// 昵称
		String sex = lnc.login_nicksex.getText().toString()
				.trim();// 性别
		String age = lnc.login_nickage.getText().toString()
				.trim();// 年龄
		String height = lnc.login_nickheight.getText()
				.toString().trim();// 身高
		String weight = lnc.login_nickweight.getText().toString()
				.trim();// 体重

		// Checks run in order and only the first failure is shown; the form is submitted only when
		// every check passes.
		if (Utils.isEmpty(iconAdress)) {
			NetUtils.showPrompt("请上传头像", NetUtils.TOAST_SHOW);
		} else if (Utils.isEmpty(nicStr)) {
			NetUtils.showPrompt("请填写昵称", NetUtils.TOAST_SHOW);
		} else if (nicStr.length() > 7) {
			NetUtils.showPrompt("昵称长度超出限制，请重新输入", NetUtils.TOAST_SHOW);
		} else if (Utils.isEmpty(sex)) {
			NetUtils.showPrompt("请选择性别", NetUtils.TOAST_SHOW);
		} else if (Utils.isEmpty(age)) {
			NetUtils.showPrompt("请选择年龄", NetUtils.TOAST_SHOW);
		} else if (Integer.parseInt(age)>150) {
			NetUtils.showPrompt("请填写正确的年龄", NetUtils.TOAST_SHOW);
		}else if (Integer.parseInt(age)<=0) {
			NetUtils.showPrompt("请填写正确的年龄", NetUtils.TOAST_SHOW);
		} else if (Utils.isEmpty(height)) {
			NetUtils.showPrompt("请填写身高", NetUtils.TOAST_SHOW);
		} else if (Integer.parseInt(height)>250) {
			NetUtils.showPrompt("请填写正确的身高", NetUtils.TOAST_SHOW);
		} else if (Integer.parseInt(height)<=0) {
			NetUtils.showPrompt("请填写正确的身高", NetUtils.TOAST_SHOW);
		} else if (Utils.isEmpty(weight)) {
			NetUtils.showPrompt("请填写体重", NetUtils.TOAST_SHOW);
		} else if (Integer.parseInt(weight)>250) {
			NetUtils.showPrompt("请填写正确的体重", NetUtils.TOAST_SHOW);
		} else if (Integer.parseInt(weight)<=0) {
			NetUtils.showPrompt("请填写正确的体重", NetUtils.TOAST_SHOW);
		} else {
			nicNameData(iconAdress, nicStr, sex, age, height, weight);
		}
	}

	public FbirdBottomDialog tview = null;

	// 初始化
	public void chooseAvatar() {
		// Nulling first makes the following null check always true, so each call builds a new
		// two-option dialog; clearing it again afterwards leaves the field empty.
		tview = null;
		if (tview == null) {
			tview = new FbirdBottomDialog(context,
					"拍照","从手机相册选择") {
				@Override
				public void operate2() {
					// The album option uses the same SELECT_ICON path as selectIcon.
					Utils.picSelect((Activity) context, SELECT_ICON);
				}
				@Override
				public void operate1() {
					addCameraPhoto();
				}
			};
		}
		tview = null;
	}

	// 记录拍照文件
	public File fileCamera = null;

	// 拍照上传
	public void addCameraPhoto() {
		// The camera writes into this file. forResult reads fileCamera on SELECT_CAMERA instead of
		// the result intent, so the field must keep its value until the result arrives.
		fileCamera = Utils.creatFile(WkxPathManager.getDownloadImagePath());
		Utils.photoPic((Activity) context, fileCamera, SELECT_CAMERA);
	}

	// 选择头像照片
	public void selectIcon(Activity act) {
		Utils.picSelect(act, SELECT_ICON);
	}

	// 处理返回图片结果
	public void forResult(int requestCode, int resultCode, Intent data) {
		// Album and crop results are handled whenever data is non-null, whatever the resultCode,
		// while a camera result needs RESULT_OK.
		switch (requestCode) {
		// 选择照片
		case SELECT_ICON:
			if (data != null) {
				// The picked image goes to the cropper first; the cropped result comes back here
				// as SELECT_ICON_CROP.
				startPhotoZoom(data.getData());
			}
			break;
		case SELECT_ICON_CROP:
			if (data != null) {
				try {
					// Any exception while reading or processing the cropped image ends as an
					// upload-failed prompt.
					saveCropPhoto(data);
				} catch (Exception e) {
					e.printStackTrace();
					NetUtils.showPrompt("头像上传失败！", NetUtils.TOAST_SHOW);
				}
			}
			break;
		case SELECT_CAMERA:
			if (resultCode == Activity.RESULT_OK) {
				saveCropPhoto(fileCamera);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 裁剪图片
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks a crop activity for a square cut (aspect 1:1) scaled to 200 by 200 pixels.
		// return-data asks for the image to come back in the result intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 是否裁切
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("scale", true);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		((LoginNickName) context).startActivityForResult(intent,
				SELECT_ICON_CROP);
	}

	/**
	 * 保存获取图片
	 * 
	 * @param picdata
	 */
	public void saveCropPhoto(Intent picdata) throws Exception {
		// Runs on the caller's thread. The image found from the result intent is reduced to a
		// thumbnail about 50dp square and written to the download image path, and that file is
		// what gets uploaded.
		iconAdress = Utils.getPicPath(picdata, (Activity) context);
		Bitmap protraitBitmap = BitmapManager.loadImgThumbnailLogic(iconAdress,
				BitmapManager.diptopx(context,50.0F), BitmapManager.diptopx(context,50.0F));
		String localAddress = WkxPathManager.getDownloadImagePath();
		if (protraitBitmap != null) {
			BitmapManager.saveImage(localAddress, protraitBitmap);
			final File file = Utils.creatFile(localAddress);
			// The upload goes ahead only when the file is smaller than the free SD space reported
			// by Utils.getSDFreeSize; either way the progress dialog is stopped.
			if (file.length() >= Utils.getSDFreeSize()) {
				NetUtils.showPrompt("SD卡内存不足！", NetUtils.TOAST_SHOW);
				ProgressDialogUtil.stopLoad();
			} else {
				actPhotoSend(file, protraitBitmap);
				ProgressDialogUtil.stopLoad();
			}
			// The bitmap is recycled after actPhotoSend returns; the upload request itself carries
			// only the file.
			if (protraitBitmap != null)
				protraitBitmap.recycle();
		} else {
			ProgressDialogUtil.stopLoad();
			NetUtils.showPrompt("图片格式不正确！", NetUtils.TOAST_SHOW);
		}
	}

	public void saveCropPhoto(final File file) {
		// Decoding and preparing the camera photo happen on a new thread, and the file itself then
		// becomes the upload payload.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String pathString = file.getPath();
				Bitmap protraitBitmap = null;
				try {
					protraitBitmap = BitmapManager.revitionImageSize(pathString);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if (protraitBitmap != null) {
					// Called with the bitmap and the camera file before the size check, so the
					// check measures the file as it is after this call.
					Utils.uploadFileComp(protraitBitmap, file);
					if (file.length() >= Utils.getSDFreeSize()) {
						NetUtils.showPrompt("SD卡内存不足", NetUtils.TOAST_SHOW);
					} else {
						try {
							actPhotoSend(file, protraitBitmap);
						} catch (Exception e) {
							e.printStackTrace();
						}
						ProgressDialogUtil.stopLoad();
					}
					if (protraitBitmap != null)
						protraitBitmap.recycle();
				} else {
					ProgressDialogUtil.stopLoad();
					NetUtils.showPrompt("图片格式不正确", NetUtils.TOAST_SHOW);
				}
			}
		}).start();
	}

	/**
	 * 发送头像
	 * 
	 * @param file
	 * @param protraitBitmap
	 */
	public void actPhotoSend(File file, final Bitmap protraitBitmap) {
		// The response handler runs on the main looper. On success (isDataExist 0 and status
		// "success") the server file path replaces iconAdress and is forwarded to the handler
		// field as message 0; any other outcome shows an upload failure.
		avatarUploader = new HttpUserAvatar(new Handler(
				Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				HttpUserAvatar hut = (HttpUserAvatar) msg.obj;
				switch (hut.isDataExist()) {
				case 0:
					if (hut.getStatus().equals("success")) {
						iconAdress = hut.getFilePath();// 上传头像数据处理
						Message mssg = new Message();
						mssg.what = 0;
						mssg.obj = iconAdress;
						handler.sendMessage(mssg);
					} else {
						NetUtils.showPrompt("头像上传失败！", NetUtils.TOAST_SHOW);
					}
					break;
				case -1:
					NetUtils.showPrompt("头像上传失败！", NetUtils.TOAST_SHOW);
					ProgressDialogUtil.stopLoad();
					break;
				default:
					NetUtils.showPrompt("头像上传失败！", NetUtils.TOAST_SHOW);
					ProgressDialogUtil.stopLoad();
					break;
				}
			}
		}, 3);
		// The upload request carries no key/value pairs, only a one-element file list.
		ArrayList<File> files = new ArrayList<File>();
		files.add(file);
		try {
			avatarUploader
					.sendRequest(Constants.AMENDAVATAR, HttpDataConnet.UPLOAD_PHOTO_HTTPCONNET_TYPE,
							new String[0], new Object[0],
							files);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Main-thread handler for a finished avatar upload. It shows the new avatar and stores the
	 * server path in the global login info.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 更新照片
			case 0:
				// Storing the path globally is what lets completClick pass its avatar check, and
				// it is what getback compares against path.
				ConfigurationVariable
						.getLoginUserInfo(true).setIcoAddr(iconAdress);
				BitmapManager
						.showOnlineHeadImageView(
								GlobalImageOptionSet.getHeadImg(100),
								lnc.login_img, (String) msg.obj);
				lnc.login_img.clearFocus();
				NetUtils.showPrompt("头像上传成功", NetUtils.TOAST_SHOW);
				break;
			}
		}
	};

	/**
	 * 修改信息
	 * 
	 * @param iconAdress
	 *            新头像
	 * @param nicStr
	 *            新的昵称
	 * @param sex
	 *            新的性别
	 * @param age
	 *            新的年纪
	 * @param height
	 *            新的身高
	 * @param weight
	 *            新的体重
	 */
	@SuppressLint("HandlerLeak")
	public void nicNameData(final String iconAdress, final String nicStr,
			final String sex, final String age, final String height,
			final String weight) {
		// The progress dialog opened here is closed first thing in the response handler, whatever
		// the result.
		ProgressDialogUtil.startLoad(context, "资料正在上传中...");
		HttpLoginNickName hln = new HttpLoginNickName(new Handler(
				Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				HttpLoginNickName hle = (HttpLoginNickName) msg.obj;
				ProgressDialogUtil.stopLoad();
				// Success needs both isDataExist 0 and isResult 0. A failed isResult shows a
				// prompt, and other outcomes leave the screen as it is.
				switch (hle.isDataExist()) {
				case 0:
					switch (hle.isResult()) {
					case -1:
						NetUtils.showPrompt("资料上传失败！", NetUtils.TOAST_SHOW);
						break;
					case 0:

						NetUtils.showPrompt("个人设置成功！", NetUtils.TOAST_SHOW);
						switch (modificationState) {
						case 0:

							user.setIcoAddr(iconAdress);
							user.setNicName(nicStr);
							// Display text 男 becomes "0" and anything else becomes "1", matching
							// the value sent in the request below.
							user.setUserSex(sex.equals("男") ? "0" : "1");
							user.setUserAge(age);
							user.setHeight(height);
							user.setWeight(weight);
							Intent intent = new Intent(context,SearchBlueActivity.class);
							intent.putExtra("state",0);
							((LoginNickName) context).startActivity(intent);
							((LoginNickName) context).finish();
							break;
						case 1:
							user.setIcoAddr(iconAdress);
							user.setNicName(nicStr);
							user.setUserSex(sex.equals("男") ? "0" : "1");
							user.setUserAge(age);
							user.setHeight(height);
							user.setWeight(weight);
							((LoginNickName) context).finish();
							break;
						}

						// The global login info is updated in both modes, after the record, so
						// getback and later reads see the saved values.
						ConfigurationVariable.getLoginUserInfo(true)
								.setIcoAddr(iconAdress);
						ConfigurationVariable.getLoginUserInfo(true)
								.setNicName(nicStr);
						ConfigurationVariable.getLoginUserInfo(true).setUserSex(
								sex.equals("男") ? "0" : "1");
						ConfigurationVariable.getLoginUserInfo(true)
								.setUserAge(age);
						ConfigurationVariable.getLoginUserInfo(true).setHeight(
								height);
						ConfigurationVariable.getLoginUserInfo(true).setWeight(
								weight);

						// Mirrors age, height, weight, sex and user id into the local database as
						// integers. When reached through completClick, age, height and weight have
						// already passed its numeric checks, and sex comes from the global info
						// set just above, so it is "0" or "1".
						BlueDB db = BlueDB.getInstance(context);
						UserModle userModle = new UserModle();
						userModle.setAddress(null);
						userModle.setAge(Integer.valueOf(age));
						userModle.setHeight(Integer.valueOf(height));
						userModle.setIslogin(null);
						userModle.setName(null);
						userModle.setSex(Integer.valueOf(ConfigurationVariable.getLoginUserInfo(true).getUserSex()));
						userModle.setUserId(ConfigurationVariable
								.getLoginUserInfo(true).getUserId());
						
						userModle.setWatchId(null);
						userModle.setWeight(Integer.valueOf(weight));
						db.updateUserInfor(userModle);
						break;
					default:
						break;
					}
					break;
				case -1:

					break;
				}
			}
		}, 2);

		try {
			// Keys and values are matched by index, so reordering one array means reordering the
			// other; sex is sent as "0" or "1".
			hln.sendRequest(Constants.INFORMATION,
					HttpDataConnet.POST_HTTPCONNET_TYPE,
					new String[] { "headPath", "nicName", "sex", "age",
							"height", "weight" },
					new Object[] { iconAdress, nicStr, sex.equals("男") ? "0"
							: "1", age, height, weight }, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false only when all five form fields match the global login info and the stored
	 * avatar address still equals path from construction. For example, an empty sex field against
	 * stored sex "1" compares "" with "女" and reports a change.
	 */
	public boolean getback() {
		boolean change = true;
		// Overwrites the shared field with the stored address, replacing any local path set by
		// saveCropPhoto(Intent).
		iconAdress = ConfigurationVariable.getLoginUserInfo(true).getIcoAddr();// 头像地址
		
		String nicStr = Utils.isEmpty(lnc.login_nickname.getText().toString().trim()) ? "" : lnc.login_nickname
				.getText().toString().trim();// 昵称
		String sex = Utils.isEmpty(lnc.login_nicksex.getText()
				.toString().trim()) ? "" : lnc.login_nicksex.getText()
				.toString().trim();// 性别
		String age = Utils.isEmpty(lnc.login_nickage.getText()
				.toString().trim()) ? "" : lnc.login_nickage.getText()
				.toString().trim();// 年龄
		String height = Utils.isEmpty(lnc.login_nickheight.getText().toString()
				.trim()) ? "" : lnc.login_nickheight.getText().toString()
				.trim();// 身高
		String weight = Utils.isEmpty(lnc.login_nickweight
				.getText().toString().trim()) ? "" : lnc.login_nickweight
				.getText().toString().trim();// 体重
		
		String nicstr1 = ConfigurationVariable.getLoginUserInfo(true)
				.getNicName();
		// Stored "0" maps to 男 and every other value, null included, maps to 女. setUserDetailInfo
		// differs here: it shows an empty field for unknown values.
		String sex1 = "0".equals(ConfigurationVariable
				.getLoginUserInfo(true).getUserSex()) ? "男" : "女";
		String age1 = ConfigurationVariable.getLoginUserInfo(true)
				.getUserAge();
		String height1 = ConfigurationVariable.getLoginUserInfo(true)
				.getHeight();
		String weight1 = ConfigurationVariable.getLoginUserInfo(true)
				.getWeight();
		if (nicStr.equals(nicstr1) && sex.equals(sex1) && age.equals(age1)
				&& height.equals(height1) && weight.equals(weight1)&& iconAdress.equals(path)) {
			change = false;
		} else {
			change = true;
		}

		return change;
	}

	// 关闭请求
	public void onExit() {
		// Only the avatar upload is cancelled. The profile request in nicNameData lives in a local
		// variable and cannot be reached from here.
		if (avatarUploader != null) {
			avatarUploader.httpCancelRequests(true);
		}
	}
}
