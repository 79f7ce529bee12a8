/*
 * Drives the login screen and what follows a successful login. loginenter shows the clear button
 * whenever the phone field has text. getlogin validates both fields, stores the credentials in
 * ConfigurationVariable and calls doLoginCmd, which checks the network and then posts the login id
 * and the MD5 of the password. The main-looper handler reads the result. On success it binds the
 * service, opens the next screen and saves the user to the local BlueDB. openNextScreen and
 * saveLoginUser read the logged-in user from ConfigurationVariable, not from the response object.
 * openNextScreen casts context to LoginEnter, so loginenter must be given that activity.
 */
package com.calronia.sh.service.LoginServer;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.lyn.wkxannotationlib.utils.Utils;
import com.lyn.wkxannotationlib.utils.data.MD5EncryptUtils;
import com.lyn.wkxannotationlib.utils.netutils.NetUtil;
import com.lyn.wkxannotationlib.view.annotation.Injection;
import com.calronia.sh.activity.ContentActivity;
import com.calronia.sh.activity.bundling.SearchBlueActivity;
import com.calronia.sh.activity.loginUI.LoginEnter;
import com.calronia.sh.activity.loginUI.LoginNickName;
import com.calronia.sh.app.WKXApplication;
import com.calronia.sh.component.loginComponent.LoginEnterCompoent;
import com.calronia.sh.db.BlueDB;
import com.calronia.sh.db.UserModle;
import com.calronia.sh.entity.UserLogin;
import com.calronia.sh.http.HttpDataConnet;
import com.calronia.sh.http.loginHttp.LoginEnterHttp;
import com.calronia.sh.service.bundingServer.BundlingService;
import com.calronia.sh.util.ConfigurationVariable;
import com.calronia.sh.util.Constants;
import com.calronia.sh.util.NetUtils;
import com.calronia.sh.util.Tools;
import com.calronia.sh.view.dialog.ProgressDialogUtil;

import java.text.ParseException;

public class LoginEnterServer {
    private Context context;
    private LoginEnterHttp leh = null;
    @Injection
    LoginEnterCompoent let;
    @Injection
    BundlingService service;

    public void loginenter(Context context) {
        this.context = context;
        // The clear button is shown for any non-empty phone text and hidden again when the field
        // is emptied.
        let.login_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!Utils.isEmpty(let.login_phone.getText().toString())) {
                    let.login_clear.setVisibility(View.VISIBLE);
                } else {
                    let.login_clear.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 点击登陆
     */
    public void getlogin() {
        // Both-empty is checked first so one combined prompt is shown; with phone "" and password
        // "abc", only the username prompt appears.
        if (let.login_phone.getText().toString().equals("") && let.login_password.getText().toString().equals("")) {
            NetUtils.showPrompt("请填写用户名和密码", NetUtils.TOAST_SHOW);
        } else if (let.login_phone.getText().toString().equals("")) {
            NetUtils.showPrompt("请填写用户名", NetUtils.TOAST_SHOW);
        } else if (let.login_password.getText().toString().equals("")) {
            NetUtils.showPrompt("请填写密码", NetUtils.TOAST_SHOW);
        } else {
            UserLogin userlogin = new UserLogin(let.login_phone.getText().toString(), let.login_password.getText().toString());
            ConfigurationVariable.setUserLogin(userlogin);
            ProgressDialogUtil.startLoad(WKXApplication.getAppContext(), "登录中,请稍后...");
            // The credentials are read back from ConfigurationVariable rather than from the local
            // userlogin object.
            doLoginCmd(ConfigurationVariable.getUserLogin(true).userName(), ConfigurationVariable.getUserLogin(true).possWard());
        }
    }

    public void doLoginCmd(String userName, String userPassword) {
        // Without a network the dialog opened by getlogin is dismissed here, because no response
        // will arrive to dismiss it.
        boolean isNet = NetUtil.isNetworkAvailable(context);
        if (!isNet) {
            NetUtils.showPrompt("请检查网络设置", NetUtils.ALERT_SHOW);
            ProgressDialogUtil.stopLoad();
        } else {
            leh = new LoginEnterHttp(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    LoginEnterHttp loginhttp = (LoginEnterHttp) msg.obj;
                    ProgressDialogUtil.stopLoad();
                    // Outer 0 means the response was parsed, and the inner result decides: -2
                    // server busy, 0 success, 1 wrong phone or password, any other value shows
                    // nothing. A non-zero outer value is reported as server busy.
                    switch (loginhttp.isDataExist()) {
                        case 0:
                            switch (loginhttp.isResult()) {
                                case -2:
                                    NetUtils.showPrompt("服务器繁忙，登陆失败！", NetUtils.TOAST_SHOW);
                                    break;
                                case 0:
                                    NetUtils.showPrompt("登陆成功", NetUtils.TOAST_SHOW);
                                    //尝试开启服务

                                    service.bindLeService();

                                    // finish() does not stop this handler, so saveLoginUser still
                                    // runs after the next screen is started, using the stored
                                    // context.
                                    openNextScreen();//验证是否设置过个人信息

                                    saveLoginUser(context);
                                    break;
                                case 1:
                                    NetUtils.showPrompt("手机号或密码错误", NetUtils.TOAST_SHOW);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            NetUtils.showPrompt("服务器繁忙，登陆失败！", NetUtils.TOAST_SHOW);
                            break;
                    }
                }
            }, 2);
            try {

                // Only the MD5 digest of the password is sent; if sending throws, the exception is
                // just logged and the loading dialog stays up.
                leh.sendRequest(Constants.LOGINENTER, HttpDataConnet.POST_HTTPCONNET_TYPE, new String[]{"loginId", "password"}, new Object[]{userName, MD5EncryptUtils.encrypt(userPassword)}, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 存储登录用户信息到本地数据库
     */
    public static void saveLoginUser(Context context) {
        // Static and keyed by userId, so it can run without an instance as long as
        // ConfigurationVariable already holds the logged-in user.
        long cruUserId = ConfigurationVariable.getLoginUserInfo(true).getUserId();
        BlueDB db = BlueDB.getInstance(context);
        // A known user gets the login-state update and then a field update; an unknown user is
        // inserted into the "blue_user" table.
        if (db.thisUserIsExist(cruUserId)) {
            //检查本地数据库是否已经存储该用户数据
            db.updateUserLoginstate(cruUserId);//更新数据库中上次登录用户信息
            //存在用户信息，就更新
            UserModle user = new UserModle();
            user.setAddress("");
            // Empty strings become null rather than being parsed: "" gives null and "25" gives 25.
            // A non-numeric value throws NumberFormatException, which nothing in this method
            // catches.
            user.setAge(Utils.isEmpty(ConfigurationVariable.getLoginUserInfo(true).getUserAge()) ? null : Integer.valueOf(ConfigurationVariable.getLoginUserInfo(true).getUserAge()));
            user.setHeight(Utils.isEmpty(ConfigurationVariable.getLoginUserInfo(true).getHeight()) ? null : Integer.valueOf(ConfigurationVariable.getLoginUserInfo(true).getHeight()));
            user.setIslogin(0);
            // The name column is filled from the equipment model value.
            user.setName(ConfigurationVariable.getLoginUserInfo(true).getEquipmentModel());
            user.setSex(Utils.isEmpty(ConfigurationVariable.getLoginUserInfo(true).getUserSex()) ? null : Integer.valueOf(ConfigurationVariable.getLoginUserInfo(true).getUserSex()));
            user.setUserId(ConfigurationVariable.getLoginUserInfo(true).getUserId());
            user.setWatchId(Utils.isEmpty(ConfigurationVariable.getLoginUserInfo(true).getEquipmentNumber()) ? null : ConfigurationVariable.getLoginUserInfo(true).getEquipmentNumber());
            user.setWeight(Utils.isEmpty(ConfigurationVariable.getLoginUserInfo(true).getWeight()) ? null : Integer.valueOf(ConfigurationVariable.getLoginUserInfo(true).getWeight()));
            db.updateUserInfor(user);
        } else {
            try {
                //存储用户信息到数据库
                UserModle user = new UserModle();
                user.setAddress("");
                user.setAge(Utils.isEmpty(ConfigurationVariable.getLoginUserInfo(true).getUserAge()) ? null : Integer.valueOf(ConfigurationVariable.getLoginUserInfo(true).getUserAge()));
                user.setHeight(Utils.isEmpty(ConfigurationVariable.getLoginUserInfo(true).getHeight()) ? null : Integer.valueOf(ConfigurationVariable.getLoginUserInfo(true).getHeight()));
                user.setIslogin(0);
                user.setName(ConfigurationVariable.getLoginUserInfo(true).getEquipmentModel());
                user.setSex(Utils.isEmpty(ConfigurationVariable.getLoginUserInfo(true).getUserSex()) ? null : Integer.valueOf(ConfigurationVariable.getLoginUserInfo(true).getUserSex()));
                user.setUserId(ConfigurationVariable.getLoginUserInfo(true).getUserId());
                user.setWatchId(Utils.isEmpty(ConfigurationVariable.getLoginUserInfo(true).getEquipmentNumber()) ? null : ConfigurationVariable.getLoginUserInfo(true).getEquipmentNumber());
                // Unlike the update path, an empty weight is stored as 0 here, not null.
                user.setWeight(Utils.isEmpty(ConfigurationVariable.getLoginUserInfo(true).getWeight()) ? 0 : Integer.valueOf(ConfigurationVariable.getLoginUserInfo(true).getWeight()));
                db.inSert("blue_user", user);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 完善信息
     */
    public void openNextScreen() {
        Intent intent;
        /**
         * 0-未设置
         */
        if (Integer.parseInt(ConfigurationVariable.getLoginUserInfo(true).getIsDetailSet()) == 0 || Utils.isEmpty(ConfigurationVariable.getLoginUserInfo(true).getHeight()) || Integer.parseInt(ConfigurationVariable.getLoginUserInfo(true).getHeight()) == 0) {
            // Incomplete profile: the setup screen receives state 0 and the whole user object.
            intent = new Intent(context, LoginNickName.class);
            intent.putExtra("state", 0);
            intent.putExtra("user", ConfigurationVariable.getLoginUserInfo(true));
            context.startActivity(intent);
            ((LoginEnter) context).finish();
        } else if (Utils.isEmpty(ConfigurationVariable.getLoginUserInfo(true).getEquipmentNumber())) {
            intent = new Intent(context, SearchBlueActivity.class);
            intent.putExtra("state", 0);
            context.startActivity(intent);
            ((LoginEnter) context).finish();
        } else {
            //开启蓝牙


            Tools.openBlueTooth();

            intent = new Intent(context, ContentActivity.class);
            context.startActivity(intent);
            ((LoginEnter) context).finish();
        }

    }

    /**
     * Cancels only the most recent login request, since leh is replaced on each doLoginCmd.
     */
    public void onExit() {
        if (leh != null) {
            leh.httpCancelRequests(true);
        }
    }

}
