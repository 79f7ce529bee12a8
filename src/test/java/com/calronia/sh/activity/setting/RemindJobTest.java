/*
 * Drives the bracelet reminder screens through their real views and checks each change in three
 * places: the rows the list shows, the user's reminders held by the server object, and the alarms
 * the bracelet object holds. Each test reaches the list through reminders(), which logs in once
 * per test instance and then reopens the list. add() chains turn(), pick() and save() to fill the
 * editor and sync it. Before a change, the count of the server's queryBraceletRemind log lines is
 * taken, so listed() returns only after a fresh answer has reached the list and its times match
 * the server's.
 */
package com.calronia.sh.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calronia.sh.R;
import com.calronia.sh.activity.ContentActivity;
import com.calronia.sh.bracelet.BraceletJobTest;
import com.calronia.sh.view.numberpicker.NumberPicker;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.bracelet.Bracelet;
import standin.server.StandInServer;

/** Reminders on the bracelet, from the More tab's 事项提醒: add, edit, delete, switch off and on. */
public class RemindJobTest extends BraceletJobTest {
	/**
	 * Set on the first reminders() call; JUnit builds a new instance for each test, so these start
	 * null in every test.
	 */
	private Bracelet bracelet;
	private StandInServer.User user;
	private ContentActivity main;

	/** From the app's start to the reminder list: log in, the More tab, 事项提醒. */
	private AlertActivity reminders(String phone) throws Exception {
		// Only the first call logs in. Later calls, such as reminders(null) after leaving the
		// list, reuse the open main screen and ignore the phone argument.
		if (main == null) {
			bracelet = new Bracelet("C0:FF:EE:00:00:09", DN).near();
			user = user(phone, DN);
			main = login(user, ContentActivity.class);
			main.findViewById(R.id.more).performClick();
		}
		// Counted before the tap so that listed() can tell the answer to this opening from earlier
		// ones.
		int answered = queries();
		tap(main, R.id.matter_remind);
		AlertActivity alert = opened(AlertActivity.class, 5);
		listed(alert, answered);
		return alert;
	}

	/** Waits for the list's next answer from the server to show. */
	private void listed(AlertActivity alert, int answered) throws Exception {
		// Compares only the times: shown "06:05 吃药 周一\r周三\ron\n" and stored "06:05 1 1,3 1\n" both
		// reduce to "06:05," through times().
		await(() -> queries() > answered && times(shown(alert)).equals(times(stored())), 5);
		pause();
	}

	private int queries() {
		// Each server log line naming queryBraceletRemind is one list query; the count only grows,
		// so callers compare it before and after an action.
		return (int) server.logLines().stream().filter(l -> l.contains("queryBraceletRemind")).count();
	}

	/** The list with 06:05 吃药 on Monday and Wednesday and 22:50 其他 on Sunday and Saturday, added in the app. */
	private AlertActivity twoReminders(String phone) throws Exception {
		AlertActivity alert = reminders(phone);
		// From a fresh editor, six taps below the hour and five below the minute give 06:05.
		add(alert, 6, 5, R.id.matter_medicine, R.id.repeat_monday, R.id.repeat_wednesday);
		// Negative steps tap above the value: two up on the hour and ten up on the minute give
		// 22:50, as the tests' assertions show.
		add(alert, -2, -10, R.id.matter_rest, R.id.repeat_sunday, R.id.repeat_saturday);
		return alert;
	}

	/** Adds a reminder: the wheels turned by taps, a type and days picked, then 同步. */
	private void add(AlertActivity alert, int hours, int minutes, int type, int... days) throws Exception {
		// my_suer on the list opens a new, empty editor.
		tap(alert, R.id.my_suer);
		AddRemindActivity editor = opened(AddRemindActivity.class, 5);
		turn(editor, R.id.numberPicker, hours);
		turn(editor, R.id.numberPicker1, minutes);
		pick(editor, type, days);
		save(alert, editor);
	}

	/** Taps the wheel below (steps > 0) or above its value. */
	private static void turn(Activity editor, int id, int steps) {
		NumberPicker wheel = (NumberPicker) editor.findViewById(id);
		for (int i = 0; i < Math.abs(steps); i++) {
			// For steps > 0 each tap lands at five sixths of the wheel's height, otherwise at one
			// sixth; with a 300 px wheel that is y 250 or y 50, a row below or above the centre.
			touch(wheel, MotionEvent.ACTION_DOWN, steps > 0 ? wheel.getHeight() * 5 / 6 : wheel.getHeight() / 6, 0);
			touch(wheel, MotionEvent.ACTION_UP, steps > 0 ? wheel.getHeight() * 5 / 6 : wheel.getHeight() / 6, 0);
		}
	}

	/** Drags the wheel up by this many rows, slowly enough not to fling it. */
	private static void drag(Activity editor, int id, int rows) {
		NumberPicker wheel = (NumberPicker) editor.findViewById(id);
		// Each row is taken as a third of the wheel's height; with a 300 px wheel and 15 rows,
		// bottom is 299 and top is 299 − 1500 − 1 = −1202, far above the view.
		int bottom = wheel.getHeight() - 1, top = bottom - rows * (wheel.getHeight() / 3) - 1;
		touch(wheel, MotionEvent.ACTION_DOWN, bottom, 0);
		// The move comes 1000 ms after the press and the release 2000 ms after it, which keeps the
		// finger's speed low.
		touch(wheel, MotionEvent.ACTION_MOVE, top, 1000);
		touch(wheel, MotionEvent.ACTION_UP, top, 2000);
	}

	private static void touch(View view, int action, float y, long later) {
		long now = SystemClock.uptimeMillis();
		// Down time is now and the event time is shifted by later; x is fixed at 20 and no meta
		// keys are held.
		MotionEvent event = MotionEvent.obtain(now, now + later, action, 20, y, 0);
		view.dispatchTouchEvent(event);
		// Returns the event to the framework's pool once the view has handled it.
		event.recycle();
	}

	/** The type (a button of matter_remind) and the days (boxes of repeat_remind), each confirmed with my_back. */
	private static void pick(AddRemindActivity editor, int type, int... days) throws Exception {
		tap(editor, R.id.remind_rela);
		MatterRemind types = opened(MatterRemind.class, 5);
		types.findViewById(type).performClick();
		tap(types, R.id.my_back);
		// The screens are built separately, so the type screen's result is handed to the editor by
		// hand, matched by the intent that started it; without it the editor would not learn the
		// picked type.
		shadowOf(editor).receiveResult(types.getIntent(), shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
		tap(editor, R.id.repeat_rela);
		RepeatRemind repeat = opened(RepeatRemind.class, 5);
		// Days are clicked in the given order, which is the order the list and the server then
		// show, as in 周天 before 周六.
		for (int day : days)
			repeat.findViewById(day).performClick();
		tap(repeat, R.id.my_back);
		shadowOf(editor).receiveResult(repeat.getIntent(), shadowOf(repeat).getResultCode(), shadowOf(repeat).getResultIntent());
	}

	/** 同步: the editor closes once server and bracelet took the reminder, and the list shows it. */
	private void save(AlertActivity alert, AddRemindActivity editor) throws Exception {
		int answered = queries();
		tap(editor, R.id.remind_synchrodata);
		// The editor finishes only after the sync; up to 20 seconds are allowed for the server and
		// bracelet round trips.
		await(editor::isFinishing, 20);
		assertEquals("已同步", ShadowToast.getTextOfLatestToast());
		// Hands the editor's result to the list, which then queries the server again; listed()
		// waits for that query.
		shadowOf(alert).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		listed(alert, answered);
	}

	private static String times(String rows) {
		// Cuts each line from its first space to its newline down to a comma: "06:05 1 1,3
		// 1\n22:50 5 7,6 1\n" becomes "06:05,22:50,".
		return rows.replaceAll(" [^\n]*\n", ",");
	}

	/** A finger held on the row for a second. */
	private static void longPress(AlertActivity alert, int i) {
		View list = alert.findViewById(R.id.remind_list);
		// The row's vertical middle in the list's coordinates, so the press lands on that row.
		float y = row(alert, i).getTop() + row(alert, i).getHeight() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, y, 0);
		// The looper's clock moves a full second while the finger is down, before the release.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(list, MotionEvent.ACTION_UP, y, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the row's switch and waits for the app's answer. */
	private static void toggle(AlertActivity alert, int i, String toast) throws Exception {
		pause();
		// Clearing the toast means the await below can only be satisfied by the toast that follows
		// this tap.
		ShadowToast.reset();
		row(alert, i).findViewById(R.id.remind_screen).performClick();
		await(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 5);
	}

	private static View row(AlertActivity alert, int i) {
		// i counts the rows the list has laid out, from the top.
		return ((ListView) alert.findViewById(R.id.remind_list)).getChildAt(i);
	}

	/** The list as shown: time type days on/off, one row a line. */
	private static String shown(AlertActivity alert) {
		StringBuilder out = new StringBuilder();
		ListView list = (ListView) alert.findViewById(R.id.remind_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// On or off is read from the resource the switch's background was made from: btn_kai
			// is on, anything else off.
			int on = shadowOf(row.findViewById(R.id.remind_screen).getBackground()).getCreatedFromResId();
			out.append(text(row, R.id.time)).append(' ').append(text(row, R.id.type)).append(' ')
					.append(text(row, R.id.days)).append(on == R.drawable.btn_kai ? "on" : "off").append('\n');
		}
		return out.toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The user's reminders on the server: time type days switch, one a line. */
	private String stored() {
		StringBuilder out = new StringBuilder();
		// One map per reminder under this user's id, read by the keys time, type, days and switch.
		server.reminders.reminders.get(user.id).values()
				.forEach(r -> out.append(r.get("time")).append(' ').append(r.get("type")).append(' ').append(r.get("days"))
						.append(' ').append(r.get("switch")).append('\n'));
		return out.toString();
	}

	@Test
	public void addTwoThenTheSameAgainGivesTheDuplicatePrompt() throws Exception {
		// Opens the list itself, not through twoReminders(), so the prompt for an untouched editor
		// can be checked first.
		AlertActivity alert = reminders("13800000091");
		tap(alert, R.id.my_suer);
		AddRemindActivity editor = opened(AddRemindActivity.class, 5);
		// Syncing with nothing chosen only gives the prompt for a missing type or repeat.
		tap(editor, R.id.remind_synchrodata);
		await(() -> "未选择事项提醒或重复提醒".equals(ShadowToast.getTextOfLatestToast()), 20);
		turn(editor, R.id.numberPicker, 6);
		turn(editor, R.id.numberPicker1, 5);
		pick(editor, R.id.matter_medicine, R.id.repeat_monday, R.id.repeat_wednesday);
		save(alert, editor);
		add(alert, -2, -10, R.id.matter_rest, R.id.repeat_sunday, R.id.repeat_saturday);

		assertEquals("06:05 吃药 周一\r周三\ron\n22:50 其他 周天\r周六\ron\n", shown(alert));
		// The server holds the types as numbers, 吃药 as 1 and 其他 as 5, the days in the order
		// clicked, and 1 for switched on.
		assertEquals("06:05 1 1,3 1\n22:50 5 7,6 1\n", stored());
		assertEquals("{06:05=1 00000101, 22:50=255 01100000}", bracelet.alarms.toString());

		tap(alert, R.id.my_suer);
		editor = opened(AddRemindActivity.class, 5);
		turn(editor, R.id.numberPicker, 6);
		turn(editor, R.id.numberPicker1, 5);
		pick(editor, R.id.matter_medicine, R.id.repeat_monday, R.id.repeat_wednesday);
		// A refused duplicate gives no save(), so the toast is checked right after the tap and the
		// server still holds two reminders.
		tap(editor, R.id.remind_synchrodata);
		assertEquals("该提醒已存在！", ShadowToast.getTextOfLatestToast());
		assertEquals(2, server.reminders.reminders.get(user.id).size());
	}

	@Test
	public void editShowsTheReminderAndANewTimeReachesListServerAndBracelet() throws Exception {
		AlertActivity alert = twoReminders("13800000092");
		// Row 1 is switched off first so the test can check that editing row 0 leaves that state
		// as it was.
		toggle(alert, 1, "同步成功");
		tap(alert, R.id.my_back);
		// Leaving the list and reopening it through reminders(null) makes the list load again from
		// the server.
		AlertActivity later = reminders(null);

		row(later, 0).performClick();
		AddRemindActivity editor = opened(AddRemindActivity.class, 5);
		assertEquals(6, ((NumberPicker) editor.findViewById(R.id.numberPicker)).getValue());
		assertEquals(5, ((NumberPicker) editor.findViewById(R.id.numberPicker1)).getValue());
		assertEquals("吃药", text(editor, R.id.alert_type));
		assertEquals("周一\r周三\r", text(editor, R.id.repeat_text));
		// Fifteen rows up on the minute wheel move 06:05 to 06:20.
		drag(editor, R.id.numberPicker1, 15);
		save(later, editor);

		assertEquals("06:20 吃药 周一\r周三\ron\n22:50 其他 周天\r周六\roff\n", shown(later));
		assertEquals("06:20 1 1,3 1\n22:50 5 7,6 0\n", stored());
		assertEquals("1 00000101", bracelet.alarms.get("06:20"));
	}

	@Test
	public void longPressDeletesFromListServerAndBracelet() throws Exception {
		AlertActivity alert = twoReminders("13800000093");
		// Row 0 is the 06:05 reminder.
		longPress(alert, 0);
		// The long press must not also open the editor: no screen was started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("是否删除当前提醒", text(dialog.getWindow().getDecorView(), R.id.lyn_alterdialog_simple_message));
		dialog.findViewById(R.id.lyn_alterdialog_simple_submit).performClick();
		await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && shown(alert).startsWith("22:50"), 5);

		assertEquals("22:50 其他 周天\r周六\ron\n", shown(alert));
		assertEquals("22:50 5 7,6 1\n", stored());
		assertEquals("{22:50=255 01100000}", bracelet.alarms.toString());
		// The app's own database keeps only the remaining reminder's time.
		assertEquals("22:50\n", rows("select b_time from blue_matter_remind"));
	}

	@Test
	public void switchOffAndOnKeepsTheStateOnTheServerAndTheAlarmOnTheBracelet() throws Exception {
		AlertActivity alert = twoReminders("13800000094");
		// Switching off keeps the reminder on the server with switch 0 but takes its alarm off the
		// bracelet; switching on restores it.
		toggle(alert, 0, "同步成功");
		assertEquals("06:05 1 1,3 0\n22:50 5 7,6 1\n", stored());
		assertEquals("{22:50=255 01100000}", bracelet.alarms.toString());
		assertEquals("06:05 吃药 周一\r周三\roff\n22:50 其他 周天\r周六\ron\n", shown(alert));

		toggle(alert, 0, "同步成功");
		assertEquals("06:05 1 1,3 1\n22:50 5 7,6 1\n", stored());
		assertEquals("{06:05=1 00000101, 22:50=255 01100000}", bracelet.alarms.toString());
	}

	@Test
	public void repliesOtherThanDoneGiveTheAppsPromptsAndChangeNothing() throws Exception {
		AlertActivity alert = reminders("13800000095");
		add(alert, 6, 5, R.id.matter_medicine, R.id.repeat_monday, R.id.repeat_wednesday);
		server.reminders.reminders.get(user.id).clear(); // removed on another phone
		// With the server's reminder gone, the switch is answered 同步失败 and the row stays on.
		toggle(alert, 0, "同步失败");
		pause();
		assertEquals("06:05 吃药 周一\r周三\ron\n", shown(alert));
		longPress(alert, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.lyn_alterdialog_simple_submit).performClick();
		// The delete request shows in the server log, yet after pause() the row is still listed.
		await(() -> server.logLines().stream().anyMatch(l -> l.contains("deleteBraceletRemind")), 5);
		pause();
		assertEquals("06:05", text(row(alert, 0), R.id.time));

		server.logins.put(user.id, "elsewhere"); // logged in on another phone
		row(alert, 0).performClick();
		AddRemindActivity editor = opened(AddRemindActivity.class, 5);
		// One tap on the minute wheel gives the editor a changed time to save.
		turn(editor, R.id.numberPicker1, 1);
		tap(editor, R.id.remind_synchrodata);
		// With the login moved to another phone, the save ends in the connection-failure prompt.
		await(() -> "连接服务器失败...".equals(ShadowToast.getTextOfLatestToast()), 5);
		// The bracelet still holds only the 06:05 alarm, so none of the refused changes reached
		// it.
		assertEquals("{06:05=1 00000101}", bracelet.alarms.toString());
	}
}
