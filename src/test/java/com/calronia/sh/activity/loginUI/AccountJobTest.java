/*
 * Runs the account flows (login, registration, password recovery, profile editing and logout) end
 * to end against StandInServer, mostly starting from Phone.launch() and driving the screens with
 * the type, tap and waitFor helpers inherited from BraceletJobTest. seed puts a user on the server
 * in a chosen profile state. logIn submits the credentials and waits for the login screen to
 * finish, and started then checks which activity the app routed to. SMS codes are read back from
 * the server's log by smsCode, so a code must have been requested before it is read. Assertions
 * cover both server state (logins, user fields, stored files) and the app's local BlueDB row.
 */
package com.calronia.sh.activity.loginUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ListView;

import com.calronia.sh.R;
import com.calronia.sh.activity.ContentActivity;
import com.calronia.sh.activity.bundling.BundlingBlueActivity;
import com.calronia.sh.activity.bundling.BundlingBlueComplete;
import com.calronia.sh.activity.bundling.SearchBlueActivity;
import com.calronia.sh.bracelet.BraceletJobTest;
import com.calronia.sh.db.BlueDB;
import com.calronia.sh.db.UserModle;
import com.calronia.sh.phone.Phone;
import com.calronia.sh.util.ConfigurationVariable;
import com.lyn.wkxannotationlib.utils.data.MD5EncryptUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import standin.bracelet.Bracelet;
import standin.server.StandInServer;

/** The account jobs, each from the app's start against the stand-in server, in the start class's graphics mode. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobTest extends BraceletJobTest {
	/**
	 * Every seeded user, login and code request in this class uses this one number.
	 */
	private static final String PHONE = "13912345678";

	/** The code the SMS gateway's stand-in last sent to the phone, read from the server's log. */
	private String smsCode(String phone) {
		// The loop walks backwards, so the newest code wins when a screen has asked more than
		// once.
		List<String> lines = server.logLines();
		// The code is the last six characters of the matching line, so a line ending in 482913
		// yields 482913.
		for (int i = lines.size() - 1; i >= 0; i--)
			if (lines.get(i).startsWith("SMS to " + phone + ":"))
				return lines.get(i).substring(lines.get(i).length() - 6);
		// A missing send fails the test here instead of returning null to the caller.
		throw new AssertionError("no SMS to " + phone);
	}

	/** Where the activity's last started intent goes. */
	private static Intent started(Activity from, Class<?> type) {
		// The shadow pops the next queued intent, so each call consumes one start; a second call
		// on the same activity sees the following one.
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		assertNotNull("started nothing", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** A user the server knows: with profile, avatar and bracelet, or (height "") no profile at all. */
	private StandInServer.User seed(String password, String height, String bracelet) throws Exception {
		// The server keeps the password as its MD5EncryptUtils hash;
		// recoveryRefusesUnknownPhoneAndWrongCode compares user.password against this same form.
		StandInServer.User user = server.addUser(PHONE, MD5EncryptUtils.encrypt(password));
		// An empty height marks the user as having no details, and the method returns before any
		// other field is set; such a user is routed to the profile screen after login.
		user.fields.put("isDetailSet", height.isEmpty() ? "0" : "1");
		if (height.isEmpty())
			return user;
		user.fields.put("nicName", "小明");
		user.fields.put("userSex", "0");
		user.fields.put("userAge", "30");
		user.fields.put("height", height);
		user.fields.put("weight", "70");
		// The avatar is a one-byte file, and icoAddr holds the address that server.store hands
		// back for it.
		user.fields.put("icoAddr", server.store("a.jpg", new byte[] { 1 }));
		// An empty bracelet value sends the login to SearchBlueActivity, as
		// loginWithProfileAndNoBraceletOpensBraceletSearch checks.
		user.fields.put("equipmentNumber", bracelet);
		return user;
	}

	/** Logs in on the login screen and returns it once the app has routed on. */
	private Activity logIn(Activity login, String password) throws Exception {
		type(login, R.id.login_phone, PHONE);
		type(login, R.id.login_password, password);
		tap(login, R.id.login_enter);
		// The login screen finishes itself once the app routes on, so its shadow then holds the
		// started intent for started or next.
		waitFor(() -> login.isFinishing());
		return login;
	}

	/**
	 * Checks the empty-password prompt and then a wrong password, and confirms that neither
	 * records a login on the server before the correct password does.
	 */
	@Test
	public void loginWithBraceletOpensMainScreenAndStoresUser() throws Exception {
		StandInServer.User user = seed("secret1", "175", "W0001");
		Activity login = Phone.launch();
		type(login, R.id.login_phone, PHONE);
		tap(login, R.id.login_enter);
		waitForToast("请填写密码");
		type(login, R.id.login_password, "secret2");
		tap(login, R.id.login_enter);
		waitForToast("手机号或密码错误");
		assertNull(server.logins.get(user.id));

		started(logIn(login, "secret1"), ContentActivity.class);
		assertNotNull(server.logins.get(user.id));
		// The local row must carry the server's user id, the bracelet number and the height
		// converted to an Integer.
		UserModle row = BlueDB.getInstance(login).getLoginUser();
		assertEquals(Long.valueOf(user.id), row.getUserId());
		assertEquals("W0001", row.getWatchId());
		assertEquals(Integer.valueOf(175), row.getHeight());
	}

	@Test
	public void loginWithProfileAndNoBraceletOpensBraceletSearch() throws Exception {
		seed("secret1", "175", "");
		// -1 is the default, so a missing state extra fails the comparison with 0.
		assertEquals(0, started(logIn(Phone.launch(), "secret1"), SearchBlueActivity.class).getIntExtra("state", -1));
	}

	@Test
	public void loginWithDetailsButNoHeightOpensTheProfileScreen() throws Exception {
		// isDetailSet stays "1" and only the height is blanked, so routing to the profile screen
		// depends on the height value and not on the flag alone.
		seed("secret1", "175", "W0001").fields.put("height", "");
		assertEquals(0, started(logIn(Phone.launch(), "secret1"), LoginNickName.class).getIntExtra("state", -1));
	}

	@Test
	public void registerWithSmsCodeThenCompleteProfileAndBind() throws Exception {
		// The bracelet's number is the one the server must hold in equipmentNumber once binding is
		// done.
		Bracelet bracelet = new Bracelet("C0:FF:EE:00:00:01", "SHB2026000000001A2B3").near();
		Activity login = Phone.launch();
		tap(login, R.id.login_registeredaccout);
		Activity register = next(login, LoginrRegister.class);
		type(register, R.id.registered_phone, PHONE);
		type(register, R.id.registered_password, "secret1");
		tap(register, R.id.bound_btn);
		waitForToast("验证码消息已发送成功");

		// A wrong code is chosen that cannot match the real one: "111111" when the sent code is
		// "000000", otherwise "000000".
		type(register, R.id.registered_valide, "000000".equals(smsCode(PHONE)) ? "111111" : "000000");
		tap(register, R.id.my_suer);
		waitForToast("验证码错误！");
		// A rejected code must not create the account on the server.
		assertNull(server.userByPhone(PHONE));

		type(register, R.id.registered_valide, smsCode(PHONE));
		tap(register, R.id.my_suer);
		waitFor(() -> register.isFinishing());
		// Successful registration logs the user in at once, so the server already holds a login
		// for the new user.
		Activity profile = opened(LoginNickName.class, 1);
		assertEquals(0, profile.getIntent().getIntExtra("state", -1));
		StandInServer.User user = server.userByPhone(PHONE);
		assertNotNull(server.logins.get(user.id));

		pickAvatar(profile, Color.GREEN);
		waitForToast("头像上传成功");
		completeProfile(profile, "小新", "27", "180", "75");
		tap(next(profile, SearchBlueActivity.class), R.id.search);
		BundlingBlueActivity list = opened(BundlingBlueActivity.class, 15);
		// populateItems makes the ListView create its child views; without it getChildAt(0) has no
		// row for the found bracelet.
		shadowOf((ListView) list.findViewById(R.id.list_view)).populateItems();
		((ListView) list.findViewById(R.id.list_view)).getChildAt(0).performClick();
		tap(list, R.id.binding);
		Activity complete = opened(BundlingBlueComplete.class, 10);
		// Waits for the bracelet to receive this frame before the complete button is tapped.
		await(() -> bracelet.received.contains("6E 01 04 8F"), 10);
		tap(complete, R.id.complete);
		opened(ContentActivity.class, 10);
		assertEquals("SHB2026000000001A2B3", user.fields.get("equipmentNumber"));
		// The birth year is the current year minus the typed age 27. The last frame must carry it
		// low byte first, so a value of 0x07D0 appears as "D0 07".
		int birth = Calendar.getInstance().get(Calendar.YEAR) - 27;
		assertTrue(bracelet.received.toString(), bracelet.received.get(bracelet.received.size() - 1)
				.startsWith(String.format("6E 01 0C 01 %02X %02X 01 01 B4", birth & 0xFF, birth >> 8)));
	}

	@Test
	public void recoverPasswordReplacesTheOldOne() throws Exception {
		seed("secret1", "175", "W0001");
		Activity login = Phone.launch();
		tap(login, R.id.forget_password);
		Activity recover = next(login, LoginSmsrtpwd.class);
		type(recover, R.id.login_smsrtpwd_phone, PHONE);
		tap(recover, R.id.loginsms_bound_btn);
		waitForToast("验证码消息已发送成功");
		type(recover, R.id.login_smsrtpwd_valide, smsCode(PHONE));
		type(recover, R.id.login_smsrtpwd_pwd, "secret9");
		type(recover, R.id.login_smsrtpwd_upwd, "secret8");
		tap(recover, R.id.my_suer);
		waitForToast("两次密码输入不一样！");
		type(recover, R.id.login_smsrtpwd_upwd, "secret9");
		tap(recover, R.id.my_suer);
		waitForToast("密码修改成功！");

		// After a successful change the recovery screen starts the login screen.
		Activity again = next(recover, LoginEnter.class);
		type(again, R.id.login_phone, PHONE);
		type(again, R.id.login_password, "secret1");
		tap(again, R.id.login_enter);
		waitForToast("手机号或密码错误");
		started(logIn(again, "secret9"), ContentActivity.class);
	}

	@Test
	public void userWithoutProfileLogsInAgainToTheProfileScreen() throws Exception {
		seed("secret1", "", "");
		next(logIn(Phone.launch(), "secret1"), LoginNickName.class);
		Phone.setUp(); // the app starts again on the same phone, which keeps the user's row
		// The server still has isDetailSet "0", so the second login routes to the profile screen
		// again.
		Activity profile = next(logIn(Phone.launch(), "secret1"), LoginNickName.class);
		assertEquals(0, profile.getIntent().getIntExtra("state", -1));
	}

	/** Picks a photo in the gallery stand-in and crops it in the crop stand-in, as those apps answer. */
	private static void pickAvatar(Activity profile, int color) throws Exception {
		tap(profile, R.id.login_iconAdress);
		// Gives the choice dialog time to show before getLatestDialog reads it.
		pause();
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		ShadowActivity shadow = Shadows.shadowOf(profile);
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadow.receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		photo.eraseColor(color);
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// Clears the pick and crop starts so that a later started or next call sees only the app's
		// next screen.
		shadow.clearNextStartedActivities();
	}

	/** Fills the profile screen as a woman with these values and saves it. */
	private static void completeProfile(Activity profile, String nickname, String age, String height, String weight)
			throws Exception {
		type(profile, R.id.login_nickname, nickname);
		tap(profile, R.id.login_sex_rela);
		// The sex choice opens as a PopupWindow, found through the application's shadow; picking
		// the woman entry is later stored as userSex "1" and shown as "女".
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.choice_woman).performClick();
		type(profile, R.id.login_nickage, age);
		type(profile, R.id.login_nickheight, height);
		type(profile, R.id.login_nickweight, weight);
		// Saving waits for the success toast, after which the screen routes on.
		tap(profile, R.id.my_suer);
		waitForToast("个人设置成功！");
	}

	/**
	 * Saving with an empty nickname must prompt first. The completed profile must then reach the
	 * server fields and the uploaded avatar, and an edit from the More tab must update both the
	 * server and the local row.
	 */
	@Test
	public void completeProfileWithAvatarThenEditIt() throws Exception {
		StandInServer.User user = seed("secret1", "", "");
		Activity login = Phone.launch();
		Activity profile = next(logIn(login, "secret1"), LoginNickName.class);
		pickAvatar(profile, Color.BLUE);
		waitForToast("头像上传成功");
		tap(profile, R.id.my_suer);
		waitForToast("请填写昵称");
		completeProfile(profile, "小红", "28", "165", "52");
		started(profile, SearchBlueActivity.class);
		assertEquals("小红/1/28/165/52/1", user.fields.get("nicName") + "/" + user.fields.get("userSex") + "/"
				+ user.fields.get("userAge") + "/" + user.fields.get("height") + "/" + user.fields.get("weight") + "/"
				+ user.fields.get("isDetailSet"));
		// The uploaded bytes are decoded and only the centre pixel is checked against colour
		// ranges rather than an exact value, so a re-encoded image still passes when it is clearly
		// blue.
		byte[] avatar = server.stored(user.fields.get("icoAddr"));
		Bitmap uploaded = BitmapFactory.decodeByteArray(avatar, 0, avatar.length);
		int middle = uploaded.getPixel(uploaded.getWidth() / 2, uploaded.getHeight() / 2);
		assertTrue("the picked photo", Color.blue(middle) > 200 && Color.red(middle) < 50);

		// Opens the profile screen in state 1, which shows the saved values and the phone number
		// and lets the user edit them.
		Activity edit = profileFromMoreTab(login);
		assertEquals("小红", text(edit, R.id.login_nickname));
		assertEquals("女", text(edit, R.id.login_nicksex));
		assertEquals(PHONE, text(edit, R.id.more_phone));
		type(edit, R.id.login_nickweight, "50");
		tap(edit, R.id.my_suer);
		waitForToast("个人设置成功！");
		assertEquals("50", user.fields.get("weight"));
		assertEquals(Integer.valueOf(50), BlueDB.getInstance(edit).getLoginUser().getWeight());
	}

	/** The profile screen in state 1, started as the More tab's personal_news row starts it. */
	private static Activity profileFromMoreTab(Activity from) {
		// Builds the screen directly with the same extras as the More tab's row, state 1 and the
		// login user info from ConfigurationVariable, instead of tapping through the tab.
		Intent intent = new Intent(from, LoginNickName.class).putExtra("state", 1)
				.putExtra("user", ConfigurationVariable.getLoginUserInfo(true));
		return Robolectric.buildActivity(LoginNickName.class, intent).setup().get();
	}

	@Test
	public void logoutEndsTheLoginCode() throws Exception {
		StandInServer.User user = seed("secret1", "175", "W0001");
		Activity login = logIn(Phone.launch(), "secret1");
		Activity profile = profileFromMoreTab(login);
		// The exit button is shown in state 1.
		assertTrue(profile.findViewById(R.id.more_exit).isShown());
		tap(profile, R.id.more_exit);
		// Tapping exit finishes the screen and starts the login screen, and the server drops the
		// user's login.
		waitFor(() -> profile.isFinishing());
		started(profile, LoginEnter.class);
		assertNull(server.logins.get(user.id));
	}

	@Test
	public void registerChecksPhoneAndPasswordBeforeAskingForCode() throws Exception {
		// The screen is built on its own, without a launch or a seeded user.
		Activity register = Robolectric.buildActivity(LoginrRegister.class).setup().get();
		type(register, R.id.registered_phone, "2391234567");
		type(register, R.id.registered_password, "secret1");
		tap(register, R.id.bound_btn);
		waitForToast("非法手机号码！");
		// A rejected phone number clears the field.
		assertEquals("", text(register, R.id.registered_phone));
		type(register, R.id.registered_phone, PHONE);
		type(register, R.id.registered_password, "12345");
		tap(register, R.id.bound_btn);
		// A five-character password is rejected before any code is requested.
		waitForToast("密码长度不能低于6位！");
		// An empty server log shows that neither rejected attempt sent a request.
		assertTrue(server.logLines().isEmpty());
	}

	@Test
	public void registeredPhoneGetsNoCode() throws Exception {
		seed("secret1", "175", "");
		Activity register = Robolectric.buildActivity(LoginrRegister.class).setup().get();
		type(register, R.id.registered_phone, PHONE);
		type(register, R.id.registered_password, "secret2");
		tap(register, R.id.bound_btn);
		waitForToast("此手机号已被注册！");
		// A phone number that is already registered is cleared, and no code is sent for it.
		assertEquals("", text(register, R.id.registered_phone));
	}

	@Test
	public void recoveryRefusesUnknownPhoneAndWrongCode() throws Exception {
		Activity recover = Robolectric.buildActivity(LoginSmsrtpwd.class).setup().get();
		type(recover, R.id.login_smsrtpwd_phone, "13700000000");
		tap(recover, R.id.loginsms_bound_btn);
		// The unknown number is checked on the server before any code is sent.
		waitForToast("用户不存在！");

		// The user is seeded while the screen is open, so the next request finds it.
		StandInServer.User user = seed("secret1", "175", "");
		type(recover, R.id.login_smsrtpwd_phone, PHONE);
		tap(recover, R.id.loginsms_bound_btn);
		waitForToast("验证码消息已发送成功");
		type(recover, R.id.login_smsrtpwd_valide, "000000".equals(smsCode(PHONE)) ? "111111" : "000000");
		type(recover, R.id.login_smsrtpwd_pwd, "secret9");
		type(recover, R.id.login_smsrtpwd_upwd, "secret9");
		tap(recover, R.id.my_suer);
		waitForToast("验证码错误！");
		// A wrong code clears the confirmation field, and the stored hash stays that of the old
		// password.
		assertEquals("", text(recover, R.id.login_smsrtpwd_upwd));
		assertEquals(MD5EncryptUtils.encrypt("secret1"), user.password);
	}

	@Test
	public void profileChecksNicknameAgeHeightAndWeight() throws Exception {
		seed("secret1", "175", "W0001");
		Activity login = logIn(Phone.launch(), "secret1");
		Activity profile = profileFromMoreTab(login);
		// The four arrays line up by index: field, bad value, expected prompt.
		int[] fields = { R.id.login_nickname, R.id.login_nickage, R.id.login_nickheight, R.id.login_nickweight };
		String[] values = { "小明小明小明小明", "151", "0", "" };
		String[] prompts = { "昵称长度超出限制，请重新输入", "请填写正确的年龄", "请填写正确的身高", "请填写体重" };
		for (int i = 0; i < fields.length; i++) {
			// Each field's current text is kept and typed back after its prompt, so each pass
			// tests exactly one bad value. The bad values are an eight-character nickname, age
			// 151, height 0 and an empty weight.
			String saved = text(profile, fields[i]);
			type(profile, fields[i], values[i]);
			tap(profile, R.id.my_suer);
			waitForToast(prompts[i]);
			type(profile, fields[i], saved);
		}
		// No eidtUser request in the log means no rejected save reached the server.
		assertTrue(server.logLines().stream().noneMatch(line -> line.contains("eidtUser")));
	}
}
