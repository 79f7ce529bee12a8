/*
 * Drives each More tab entry from a fresh login. It opens every entry's screen and saves targets
 * to the server, the bracelet and the local target table. It also sends feedback, fetches the
 * terms page from the server, and runs the update download through UpdateService. moreTab logs in
 * and switches to the tab, and targetScreen and feedbackScreen open their screens from it. prompt
 * and tap(Dialog) read and press the app's dialogs, while updateService and installer drain the
 * shadow's queues of started services and activities.
 */
package com.calronia.sh.activity.moreUI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calronia.sh.R;
import com.calronia.sh.activity.ContentActivity;
import com.calronia.sh.activity.bundling.SearchBlueActivity;
import com.calronia.sh.activity.bundling.UnbundlingActivity;
import com.calronia.sh.activity.loginUI.LoginNickName;
import com.calronia.sh.activity.setting.AlertActivity;
import com.calronia.sh.bracelet.BraceletJobTest;
import com.calronia.sh.service.moreServer.UpdateService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import standin.bracelet.Bracelet;
import standin.server.StandInServer;

/** The More tab's jobs, each from the app's start through the login and the tab's entries. */
public class MoreJobTest extends BraceletJobTest {

	@Test
	public void eachEntryOpensItsScreen() throws Exception {
		// The expected profile texts are the values the inherited user helper gives the account.
		ContentActivity main = moreTab(user("13800000081", DN));
		tap(main, R.id.personal_news);
		LoginNickName profile = opened(LoginNickName.class, 5);
		assertArrayEquals(new String[] { "个人信息", "跑者", "男", "30", "170", "60" },
				texts(profile.getWindow().getDecorView(), R.id.security_title, R.id.login_nickname, R.id.login_nicksex, R.id.login_nickage,
						R.id.login_nickheight, R.id.login_nickweight));
		tap(main, R.id.target_set);
		opened(MoerTargetSetting.class, 5);
		tap(main, R.id.matter_remind);
		// The reminder entry's start is read from the application's shadow, and only its class is
		// checked.
		Intent remind = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AlertActivity.class.getName(), remind.getComponent().getClassName());
		tap(main, R.id.opinion_tickling);
		opened(MoerAboutFeedback.class, 5);
		tap(main, R.id.more_blueaboutus);
		opened(BlueAboutUs.class, 5);

		tap(main, R.id.my_bracelet);
		UnbundlingActivity unbind = opened(UnbundlingActivity.class, 5);
		// After unbinding, the app opens the bracelet search, and the My Bracelet entry then leads
		// to the search as well.
		tap(unbind, R.id.bund_undund);
		opened(SearchBlueActivity.class, 10);
		tap(main, R.id.my_bracelet);
		opened(SearchBlueActivity.class, 5);
	}

	@Test
	public void targetsShowTheSavedOnesAndSaveNewOnesToServerAndBracelet() throws Exception {
		Bracelet bracelet = new Bracelet("C0:FF:EE:00:00:01", DN).near();
		StandInServer.User user = user("13800000082", DN);
		// Targets already on the server must show on the screen once it has loaded.
		server.bracelets.targets.put(user.id, targets("10000", "6000", "300", "8"));
		MoerTargetSetting screen = targetScreen(user);
		await(() -> Arrays.equals(new String[] { "10000", "6000", "300", "8" },
				texts(screen.getWindow().getDecorView(), FIELDS)), 5);

		String[] wanted = { "12000", "8000", "500", "7" };
		// FIELDS and wanted share one order: steps, distance, calorie, sleep.
		for (int i = 0; i < wanted.length; i++)
			type(screen, FIELDS[i], wanted[i]);
		tap(screen, R.id.target_synchrodata);
		await(() -> "已同步".equals(ShadowToast.getTextOfLatestToast()), 20);
		assertEquals(targets(wanted), server.bracelets.targets.get(user.id));
		assertTrue(bracelet.received.toString(), bracelet.received.containsAll(
				Arrays.asList("6E 01 0D E0 2E 00 00 8F", "6E 01 A2 40 1F 00 00 8F", "6E 01 A2 F4 01 00 00 8F")));
		// rows returns the query result with columns joined by "|" and one line per row.
		assertEquals("12000|8000|500|7\n", rows("select t_goal_steps, t_goal_dis, t_goal_cal, t_goal_sleep from target"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void targetRepliesOtherThanOneFailTheSave() throws Exception {
		new Bracelet("C0:FF:EE:00:00:01", DN).near();
		StandInServer.User user = user("13800000083", DN);
		MoerTargetSetting screen = targetScreen(user);
		type(screen, R.id.target_step, "9000");
		type(screen, R.id.target_distance, "5000");
		tap(screen, R.id.target_synchrodata);
		await(() -> "同步失败".equals(ShadowToast.getTextOfLatestToast()), 20);
		assertNull(server.bracelets.targets.get(user.id));

		type(screen, R.id.target_calorie, "250");
		// Overwriting the stored login makes the app's login code no longer match the server's.
		server.logins.put(user.id, "a login on another phone");
		tap(screen, R.id.target_synchrodata);
		await(() -> "连接服务器失败".equals(ShadowToast.getTextOfLatestToast()), 10);
		assertNull(server.bracelets.targets.get(user.id));
		assertFalse(screen.isFinishing());
	}

	@Test
	public void feedbackWithTheFirstTwoFieldsReachesTheServer() throws Exception {
		StandInServer.User user = user("13800000084", DN);
		MoerAboutFeedback screen = feedbackScreen(user);
		assertEquals("发送", text(screen, R.id.my_suer));
		type(screen, R.id.feedback_edit2, "同步后步数为零");
		tap(screen, R.id.my_suer);
		assertEquals("问题描述不能为空", ShadowToast.getTextOfLatestToast());

		type(screen, R.id.feedback_edit1, "步数不对");
		tap(screen, R.id.my_suer);
		await(() -> "发送成功，感谢您的反馈！".equals(ShadowToast.getTextOfLatestToast()), 10);
		// The server keeps one entry per send: the prefix, then each of the first two fields
		// followed by a comma.
		assertEquals(Arrays.asList("来自手环：步数不对,同步后步数为零,"), server.more.ideas.get(user.id));
		assertTrue(screen.isFinishing());
	}

	/**
	 * Empty feedback content is rejected before any request. With a login replaced on the server,
	 * the send fails with the login error and nothing is stored.
	 */
	@Test
	public void feedbackNeedsItsContentAndAValidLogin() throws Exception {
		StandInServer.User user = user("13800000085", DN);
		MoerAboutFeedback screen = feedbackScreen(user);
		type(screen, R.id.feedback_edit1, "步数不对");
		tap(screen, R.id.my_suer);
		assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());

		type(screen, R.id.feedback_edit2, "同步后步数为零");
		server.logins.put(user.id, "a login on another phone");
		tap(screen, R.id.my_suer);
		await(() -> "登录错误".equals(ShadowToast.getTextOfLatestToast()), 10);
		assertNull(server.more.ideas.get(user.id));
		assertFalse(screen.isFinishing());
	}

	@Test
	public void termsPointTheWebViewAtThePageTheServerServes() throws Exception {
		ContentActivity main = moreTab(user("13800000086", DN));
		tap(main, R.id.more_blueaboutus);
		BlueAboutUs about = opened(BlueAboutUs.class, 5);
		tap(about, R.id.about_agreement);
		MoerTermsforusage terms = opened(MoerTermsforusage.class, 5);
		String url = shadowOf((WebView) terms.findViewById(R.id.webViewproblem)).getLastLoadedUrl();
		// The page is then fetched over plain HTTP to confirm the server really serves it as UTF-8
		// HTML.
		assertEquals(server.address() + "/wkxsh/pages/private/private.jsp", url);

		HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, page.getResponseCode());
		assertEquals("text/html;charset=UTF-8", page.getContentType());
		assertTrue(new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("<h3>使用条款</h3>"));
	}

	@Test
	public void updateDownloadsTheNewVersionAndAsksToInstallIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ContentActivity main = moreTab(user("13800000087", DN));
		tap(main, R.id.opinion_update);
		Dialog offer = prompt("版本更新", server.more.updateLog);
		assertEquals("以后再说", text(offer, R.id.lyn_alterdialog_simple_cancel));
		tap(offer, R.id.lyn_alterdialog_simple_submit, "立即更新");
		Intent start = updateService();
		assertNotNull("UpdateService started", start);
		ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, start).create()
				.startCommand(0, 1);

		Intent install = installer(20);
		File apk = new File(app.getExternalCacheDir(), "update/2.0.apk");
		assertEquals(Uri.fromFile(apk), install.getData());
		assertArrayEquals(Files.readAllBytes(server.more.apk.toPath()), Files.readAllBytes(apk.toPath()));
		long size = server.more.apk.length();
		// The log must show a plain GET followed by a ranged GET over the whole file, so a size of
		// 1000 bytes gives "bytes=0-999".
		assertTrue(server.logLines().containsAll(Arrays.asList("GET /wkxsh/apk.action -> 200",
				"GET /wkxsh/apk.action bytes=0-" + (size - 1) + " -> 206")));
		// The notification's RemoteViews are inflated here to read the progress bar and texts.
		View progress = service.get().contentView.apply(app, null);
		assertEquals(100, ((ProgressBar) progress.findViewById(R.id.downloadprogeressbar)).getProgress());
		assertArrayEquals(new String[] { "100%", "完成" }, texts(progress, R.id.downloadtext1, R.id.download_btn));
		NotificationManager notices = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
		// Notification 1 is gone when the download ends, and notification 0 announces the finished
		// download.
		assertNull(shadowOf(notices).getNotification(1));
		assertEquals("手环下载完成", shadowOf(notices).getNotification(0).tickerText);

		tap(main, R.id.opinion_update);
		tap(prompt("版本更新", server.more.updateLog), R.id.lyn_alterdialog_simple_submit, "立即更新");
		service.withIntent(updateService()).startCommand(0, 2);
		tap(prompt("版本更新", "更新包下载完成，点击“确定”进行安装！"), R.id.lyn_alterdialog_simple_submit, "确定");
		assertEquals(Uri.fromFile(apk), installer(1).getData());
	}

	@Test
	public void noNewerVersionOrNoReplySaysSo() throws Exception {
		ContentActivity main = moreTab(user("13800000088", DN));
		Application app = RuntimeEnvironment.getApplication();
		// With the installed versionName changed and the server's versionCode set to 1, the check
		// must report that the app is up to date.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.1";
		server.more.versionCode = 1;
		tap(main, R.id.opinion_update);
		tap(prompt("系统提示", "您当前已经是最新版本"), R.id.lyn_alterdialog_simple_submit, "确定");
		// With the server stopped, the check must show the no-reply message and start no service.
		server.stop();
		tap(main, R.id.opinion_update);
		prompt("系统提示", "无法获取版本更新信息");
		assertNull(updateService());
	}

	@Test
	public void aMissingPackageWaitsForContinueAndALargeOneCountsToAHundred() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File small = server.more.apk, large = Files.createTempFile("sh", ".apk").toFile();
		large.deleteOnExit();
		// none.apk is placed beside the real package so that only the file is missing.
		server.more.apk = new File(small.getParentFile(), "none.apk");
		ContentActivity main = moreTab(user("13800000089", DN));
		tap(main, R.id.opinion_update);
		tap(prompt("版本更新", server.more.updateLog), R.id.lyn_alterdialog_simple_submit, "立即更新");
		ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, updateService()).create()
				.startCommand(0, 1);
		await(() -> UpdateService.downloadState == 2, 10);
		assertEquals("点击“继续”下载...", texts(service.get().contentView.apply(app, null), R.id.downloadtext3)[0]);

		Files.write(large.toPath(), Arrays.copyOf(Files.readAllBytes(small.toPath()), 22000000));
		server.more.apk = large;
		pause();
		// The broadcast stands for the user pressing "continue" in the notification.
		app.sendBroadcast(new Intent("com.lyn.pp.notif_start"));
		installer(60);
		View progress = service.get().contentView.apply(app, null);
		assertArrayEquals(new String[] { "100%", "完成" }, texts(progress, R.id.downloadtext1, R.id.download_btn));
	}

	/**
	 * The target fields in the same order as the keys in targets and the values typed in the
	 * tests.
	 */
	private static final int[] FIELDS = { R.id.target_step, R.id.target_distance, R.id.target_calorie, R.id.target_sleep };

	/** Logs in and shows the More tab. */
	private ContentActivity moreTab(StandInServer.User user) throws Exception {
		// login comes from BraceletJobTest and here must land on ContentActivity.
		ContentActivity main = login(user, ContentActivity.class);
		((RadioButton) main.findViewById(R.id.more)).performClick();
		// Gives the tab switch time to settle before entries are tapped.
		pause();
		return main;
	}

	private MoerTargetSetting targetScreen(StandInServer.User user) throws Exception {
		tap(moreTab(user), R.id.target_set);
		MoerTargetSetting screen = opened(MoerTargetSetting.class, 5);
		// Waits until the screen has made two querySportT requests and then pauses, so the loaded
		// values are in place before a test reads them or types over them.
		await(() -> server.logLines().stream().filter(l -> l.contains("querySportT")).count() >= 2, 5);
		pause();
		return screen;
	}

	private MoerAboutFeedback feedbackScreen(StandInServer.User user) throws Exception {
		tap(moreTab(user), R.id.opinion_tickling);
		return opened(MoerAboutFeedback.class, 5);
	}

	/**
	 * Maps the values by position to the server's target keys; exactly four values are expected,
	 * and fewer throw ArrayIndexOutOfBoundsException.
	 */
	private static Map<String, String> targets(String... values) {
		Map<String, String> map = new HashMap<String, String>();
		String[] keys = { "stepNum", "distance", "calorie", "sleep" };
		for (int i = 0; i < keys.length; i++)
			map.put(keys[i], values[i]);
		return map;
	}

	/**
	 * Each id must name a TextView under root, or the cast fails.
	 */
	private static String[] texts(View root, int... ids) {
		String[] texts = new String[ids.length];
		for (int i = 0; i < ids.length; i++)
			texts[i] = ((TextView) root.findViewById(ids[i])).getText().toString();
		return texts;
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Waits for the app's prompt dialog with this title and message. */
	private static Dialog prompt(String title, String message) throws Exception {
		// The one-element array lets the polling lambda hand the found dialog back to this method.
		Dialog[] shown = new Dialog[1];
		await(() -> {
			shown[0] = ShadowDialog.getLatestDialog();
			// The dialog is accepted only once it is showing, has the app's title view, and shows
			// this title; any other latest dialog keeps the wait going.
			return shown[0] != null && shown[0].isShowing() && shown[0].findViewById(R.id.lyn_alterdialog_simple_title) != null
					&& title.equals(text(shown[0], R.id.lyn_alterdialog_simple_title));
		}, 10);
		assertEquals(message, text(shown[0], R.id.lyn_alterdialog_simple_message));
		return shown[0];
	}

	/** Taps the dialog's button with this text. */
	private static void tap(Dialog dialog, int id, String label) throws InterruptedException {
		// Checking the label first makes a wrong button fail the test before it is pressed.
		assertEquals(label, text(dialog, id));
		pause();
		dialog.findViewById(id).performClick();
	}

	/** The next start of UpdateService the app asked for, or null. */
	private static Intent updateService() {
		Intent started;
		// Skips any other started services and returns null once the queue is empty; each call
		// consumes the intents it reads.
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
				&& !started.getComponent().getClassName().equals(UpdateService.class.getName()))
			;
		return started;
	}

	/** Waits for the app to start the package installer and returns its intent. */
	private static Intent installer(int seconds) throws Exception {
		Intent[] started = new Intent[1];
		// Polls the next started activity until one appears, then checks that it is a VIEW of an
		// Android package.
		await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, seconds);
		assertEquals(Intent.ACTION_VIEW, started[0].getAction());
		assertEquals("application/vnd.android.package-archive", started[0].getType());
		return started[0];
	}
}
