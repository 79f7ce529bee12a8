/*
 * Drives the Information tab through Robolectric against the server inherited from
 * BraceletJobTest, whose feed some tests change before logging in. Each test logs in its own phone
 * number through informationTab, which waits for the first page. The list is read through the
 * adapter's getView rather than on-screen rows, and taps, typing and waits on text or the latest
 * toast use inherited helpers. Pulls are synthesised touch gestures, so the PullToRefreshListView
 * takes the same path it takes for a finger. The counts asserted show pages of five rows: 5, then
 * 10, then 12 when the last page holds two.
 */
package com.calronia.sh.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calronia.sh.R;
import com.calronia.sh.activity.ContentActivity;
import com.calronia.sh.activity.inforUI.InforActDetails;
import com.calronia.sh.activity.inforUI.InforSearch;
import com.calronia.sh.bracelet.BraceletJobTest;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** The information feed from the app's start: the tab's pages, search, an activity's detail, publish. */
public class InformationJobTest extends BraceletJobTest {

	@Test
	public void tabListsPagesLoadsMoreOnPullUpAndReloadsOnPullDown() throws Exception {
		ContentActivity main = informationTab("13800000071");
		PullToRefreshListView feed = (PullToRefreshListView) main.findViewById(R.id.pull_refresh_scrollview);
		// The first page: five titles in feed order.
		assertEquals("周末徒步西湖,城市夜跑,亲子骑行,山林徒步挑战,晨练太极", titles(feed));

		pull(feed, true);
		// Each pull up appends a page: 5 rows become 10, then 12.
		await(() -> titles(feed).split(",").length == 10, 10);
		pull(feed, true);
		await(() -> titles(feed).split(",").length == 12, 10);
		assertTrue(titles(feed).endsWith("环湖马拉松训练,周日广场舞"));
		pull(feed, true);
		// A pull up past the last page adds no rows and only shows this toast, so the count stays
		// 12.
		await(() -> "亲，已是最后一页了".equals(ShadowToast.getTextOfLatestToast()), 10);
		assertEquals(12, titles(feed).split(",").length);

		// A pull down reloads from the first page, replacing the twelve rows with five.
		pull(feed, false);
		await(() -> titles(feed).split(",").length == 5, 10);
	}

	@Test
	public void searchListsTheTitlesWithTheWordAndAsksForOne() throws Exception {
		ContentActivity main = informationTab("13800000072");
		tap(main, R.id.my_search);
		InforSearch search = opened(InforSearch.class, 5);
		EditText box = (EditText) search.findViewById(R.id.discusslist_seach);
		// Searching with an empty box is refused with a toast and leaves the result list empty.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		assertEquals("", titles((PullToRefreshListView) search.findViewById(R.id.discuss_partake_listview)));

		type(search, R.id.discusslist_seach, "徒步");
		// Once text is typed, the cancel button reads 搜索 and tapping it runs the search.
		assertEquals("搜索", text(search, R.id.discusslist_seach_cancle));
		tap(search, R.id.discusslist_seach_cancle);
		PullToRefreshListView found = (PullToRefreshListView) search.findViewById(R.id.discuss_partake_listview);
		await(() -> titles(found).equals("周末徒步西湖,山林徒步挑战"), 10);

		type(search, R.id.discusslist_seach, "滑雪");
		tap(search, R.id.discusslist_seach_cancle);
		// A word with no match shows this toast and empties the list of earlier results.
		await(() -> "没有找到符合相关条件的活动".equals(ShadowToast.getTextOfLatestToast()), 10);
		assertEquals("", titles(found));
	}

	@Test
	public void searchPullUpAddsTheNextPageToTheFoundOnes() throws Exception {
		// Adds four copies of the first activity with new ids and titles containing 徒步, so the
		// search matches six activities, one more than a page of five.
		for (int i = 1; i <= 4; i++) {
			Map<String, Object> act = new HashMap<String, Object>(server.feed.activities.get(0));
			act.put("aId", "20" + i);
			act.put("title", "徒步" + i);
			server.feed.activities.add(act);
		}
		ContentActivity main = informationTab("13800000075");
		tap(main, R.id.my_search);
		InforSearch search = opened(InforSearch.class, 5);
		type(search, R.id.discusslist_seach, "徒步");
		tap(search, R.id.discusslist_seach_cancle);
		PullToRefreshListView found = (PullToRefreshListView) search.findViewById(R.id.discuss_partake_listview);
		// The first result page stops at five matches; the pull up adds the sixth after them
		// without replacing them.
		await(() -> titles(found).equals("周末徒步西湖,山林徒步挑战,徒步1,徒步2,徒步3"), 10);
		pull(found, true);
		await(() -> titles(found).equals("周末徒步西湖,山林徒步挑战,徒步1,徒步2,徒步3,徒步4"), 10);
	}

	@Test
	public void rowOpensTheActivityDetail() throws Exception {
		ContentActivity main = informationTab("13800000073");
		PullToRefreshListView feed = (PullToRefreshListView) main.findViewById(R.id.pull_refresh_scrollview);
		row(feed, 1).performClick();
		InforActDetails detail = opened(InforActDetails.class, 5);
		// The detail loads asynchronously; the time text turning non-empty marks its arrival.
		await(() -> text(detail, R.id.infor_time).length() > 0, 10);
		assertEquals("城市夜跑", text(detail, R.id.infordetails_item_title));
		assertEquals("杭州奥体中心", text(detail, R.id.infordetails_address));
		assertEquals("30元", text(detail, R.id.infordetails_cost));
		assertEquals("南门广场", text(detail, R.id.actroadmapAddress));
		assertEquals("2026-05-03 19:00——2026-05-03 21:00", text(detail, R.id.infor_time));
		WebView note = (WebView) detail.findViewById(R.id.infor_note);
		// The note is loaded into the WebView as HTML with a base URL, and the shadow keeps the
		// last data loaded.
		assertEquals("<p>五公里夜跑，赠送反光背心。</p>", shadowOf(note).getLastLoadDataWithBaseURL().data);

		pause();
		row(feed, 0).performClick();
		InforActDetails free = opened(InforActDetails.class, 5);
		await(() -> text(free, R.id.infor_time).length() > 0, 10);
		// The first activity's detail shows its cost as 免费 instead of an amount.
		assertEquals("免费", text(free, R.id.infordetails_cost));
	}

	@Test
	public void aRowReusedForAnActivityWithoutPictureShowsNone() throws Exception {
		// An empty headPath gives the second activity no picture.
		server.feed.activities.get(1).put("headPath", "");
		PullToRefreshListView feed = (PullToRefreshListView) informationTab("13800000076").findViewById(R.id.pull_refresh_scrollview);
		ListView list = feed.getRefreshableView();
		// A null convertView builds a fresh row for the first activity; positions are offset by
		// the header count.
		android.view.View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		ImageView picture = (ImageView) row.findViewById(R.id.infor_img);
		await(() -> picture.getDrawable() != null, 10);
		// Passing the same row back as convertView reuses it for the second activity, whose
		// missing picture must clear the image the first one left.
		list.getAdapter().getView(list.getHeaderViewsCount() + 1, row, list);
		assertNull(picture.getDrawable());
	}

	@Test
	public void publishWithoutTheOtherAppGivesThePrompt() throws Exception {
		ContentActivity main = informationTab("13800000074");
		assertEquals("发布", text(main, R.id.my_suer));
		tap(main, R.id.my_suer);
		// Publishing needs another app that is not installed here, so it only shows a prompt and
		// starts no activity.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请先下载"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Logs in with a bracelet bound, opens the Information tab and waits for its first page. */
	private ContentActivity informationTab(String phone) throws Exception {
		ContentActivity main = login(user(phone, DN), ContentActivity.class);
		((RadioButton) main.findViewById(R.id.information)).performClick();
		// The list view may not exist until the tab's content is shown, so the null check comes
		// before reading titles.
		await(() -> {
			PullToRefreshListView feed = (PullToRefreshListView) main.findViewById(R.id.pull_refresh_scrollview);
			return feed != null && titles(feed).length() > 0;
		}, 10);
		return main;
	}

	/** The titles of the adapter's rows, in order, joined by ",". */
	private static String titles(PullToRefreshListView ptr) {
		StringBuilder sb = new StringBuilder();
		ListView list = ptr.getRefreshableView();
		int headers = list.getHeaderViewsCount();
		// Header and footer views count in the adapter but are not rows, so the loop stops before
		// the footers; row() adds the header count back.
		for (int i = headers; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++)
			sb.append(sb.length() == 0 ? "" : ",")
					.append(((TextView) row(ptr, i - headers).findViewById(R.id.inforlist_item_title)).getText());
		return sb.toString();
	}

	private static android.view.View row(PullToRefreshListView ptr, int position) {
		ListView list = ptr.getRefreshableView();
		// A null convertView gives a fresh view on each call, so reading titles never depends on a
		// reused row.
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	/** A finger's pull on the list: up at the list's end (load more) or down at its top (reload). */
	private static void pull(PullToRefreshListView ptr, boolean up) throws Exception {
		ListView list = ptr.getRefreshableView();
		// Scrolls to the second-to-last or second position; the await then waits until layout has
		// actually moved the list there.
		list.setSelection(up ? list.getCount() - 2 : 1);
		await(() -> up ? list.getLastVisiblePosition() >= list.getCount() - 2 : list.getFirstVisiblePosition() <= 1, 5);
		// A pull up moves from 80% to 10% of the height, a pull down from 20% to 90%, both down
		// the middle column.
		float x = ptr.getWidth() / 2f, from = ptr.getHeight() * (up ? 0.8f : 0.2f), to = ptr.getHeight() * (up ? 0.1f : 0.9f);
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		// Ten moves ten milliseconds apart, then the release at 110 ms, so the gesture arrives as
		// a drag rather than a tap.
		for (int i = 1; i <= 10; i++)
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, to, 0));
	}
}
