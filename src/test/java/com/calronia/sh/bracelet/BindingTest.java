/*
 * Runs the binding flows from login: a search lists the bracelets near, binding one records it on
 * the server, in the app's blue_user table and on the bracelet, and unbinding clears the server's
 * fields. The main screen's bracelet button leads to the unbind screen while a bracelet is bound
 * and to the search screen after unbinding. unbound() is the shared unbind path for a user logged
 * in with a bracelet already bound.
 */
package com.calronia.sh.bracelet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.widget.ListView;
import android.widget.TextView;

import com.calronia.sh.R;
import com.calronia.sh.activity.ContentActivity;
import com.calronia.sh.activity.bundling.BundlingBlueActivity;
import com.calronia.sh.activity.bundling.BundlingBlueComplete;
import com.calronia.sh.activity.bundling.SearchBlueActivity;
import com.calronia.sh.activity.bundling.UnbundlingActivity;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import standin.bracelet.Bracelet;
import standin.server.StandInServer;

/** Search, bind and unbind, each from the app's start. */
public class BindingTest extends BraceletJobTest {

	@Test
	public void bindPicksAStandInAndTheServerRecordsIt() throws Exception {
		Bracelet bracelet = new Bracelet("C0:FF:EE:00:00:01", DN).near();
		// An empty device number makes the login lead to the search screen rather than the main
		// screen.
		StandInServer.User user = user("13800000011", "");
		SearchBlueActivity search = login(user, SearchBlueActivity.class);
		tap(search, R.id.search);
		BundlingBlueActivity list = opened(BundlingBlueActivity.class, 15);
		ListView rows = (ListView) list.findViewById(R.id.list_view);
		// Robolectric builds the adapter's rows, which a list does not do without a real layout
		// pass.
		shadowOf(rows).populateItems();
		assertEquals(1, rows.getCount());
		assertEquals(bracelet.name(), text(list, R.id.blue_name));

		tap(list, R.id.binding);
		// Binding before a row is chosen only gives the prompt.
		assertEquals("没有指定设备，请先扫描选择设备!", ShadowToast.getTextOfLatestToast());
		rows.getChildAt(0).performClick();
		tap(list, R.id.binding);
		// The latest dialog must belong to the list screen, checked through the base context of
		// its wrapper.
		assertSame("the binding screen's loading dialog", list,
				((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
		BundlingBlueComplete complete = opened(BundlingBlueComplete.class, 10);
		// Waits until the bracelet has received this command before the completion screen's button
		// is tapped.
		await(() -> bracelet.received.contains("6E 01 04 8F"), 10);
		pause();
		tap(complete, R.id.complete);
		ContentActivity main = opened(ContentActivity.class, 10);

		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals(DN, user.fields.get("equipmentNumber"));
		assertEquals(bracelet.name(), user.fields.get("equipmentModel"));
		assertEquals(user.id + "|" + DN + "|" + bracelet.name() + "|C0:FF:EE:00:00:01\n",
				rows("select user_id, watchId, username, address from blue_user"));
		// The user's age is 30, so the year of birth is this year minus 30.
		int birth = Calendar.getInstance().get(Calendar.YEAR) - 30;
		// On failure the message lists every received command; the last one must carry that year
		// low byte first, then high byte.
		assertTrue(bracelet.received.toString(), bracelet.received.get(bracelet.received.size() - 1)
				.startsWith(String.format("6E 01 0C 00 %02X %02X", birth & 0xFF, birth >> 8)));
		tap(main, R.id.bundling);
		// Now bound, the same button leads to the unbind screen.
		opened(UnbundlingActivity.class, 1);
	}

	@Test
	public void unbindDropsTheBindingAndTheButtonLeadsToSearchAgain() throws Exception {
		StandInServer.User user = user("13800000012", DN);
		ContentActivity main = unbound(user);
		// Unbinding also empties the model field; unbound() already checked the device number.
		assertEquals("", user.fields.get("equipmentModel"));
		tap(main, R.id.bundling);
		opened(SearchBlueActivity.class, 1);
	}

	@Test
	public void searchFromTheActionTabListsEachStandInNear() throws Exception {
		ContentActivity main = unbound(user("13800000013", DN));
		tap(main, R.id.bundling);
		SearchBlueActivity search = opened(SearchBlueActivity.class, 1);
		tap(search, R.id.search);
		// Waits until search_text shows after the first search, run with nothing near; the two
		// bracelets are made near only after it.
		await(() -> search.findViewById(R.id.search_text).isShown(), 15);

		new Bracelet("C0:FF:EE:00:00:01", DN).near();
		new Bracelet("C0:FF:EE:00:00:02", "SHB2026000000002C4D5").near();
		tap(search, R.id.search);
		ListView rows = (ListView) opened(BundlingBlueActivity.class, 15).findViewById(R.id.list_view);
		shadowOf(rows).populateItems();
		assertEquals(2, rows.getCount());
		// Expected names are "SHB" plus each device number's last five characters, in the order
		// the bracelets were made near.
		assertEquals("SHB1A2B3", ((TextView) rows.getChildAt(0).findViewById(R.id.blue_name)).getText());
		assertEquals("SHB2C4D5", ((TextView) rows.getChildAt(1).findViewById(R.id.blue_name)).getText());
	}

	@Test
	public void leavingTheSearchBeforeItsEndWithNothingFoundOpensNothing() throws Exception {
		SearchBlueActivity search = login(user("13800000014", ""), SearchBlueActivity.class);
		tap(search, R.id.search);
		// black_btn is tapped while the search is still running, then the screen is destroyed.
		tap(search, R.id.black_btn);
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(search);
		// Real time, not the looper's clock, runs past ten seconds before pause() and the check
		// that no screen was started.
		Thread.sleep(10500);
		pause();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Logs in with the bracelet bound and unbinds it through the Action tab's bracelet button. */
	private ContentActivity unbound(StandInServer.User user) throws Exception {
		ContentActivity main = login(user, ContentActivity.class);
		// The main screen shows the bound model's name before unbinding.
		assertEquals("SHB1A2B3", text(main, R.id.blue_name));
		tap(main, R.id.bundling);
		UnbundlingActivity unbind = opened(UnbundlingActivity.class, 1);
		assertEquals("解绑", text(unbind, R.id.bund_undund));
		tap(unbind, R.id.bund_undund);
		opened(SearchBlueActivity.class, 10);
		assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", user.fields.get("equipmentNumber"));
		// The unbind screen is finishing once the search screen has been started.
		assertTrue(unbind.isFinishing());
		return main;
	}
}
