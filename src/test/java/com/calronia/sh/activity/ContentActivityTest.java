/*
 * Drives the main screen after a login made through BraceletJobTest. The first test clicks each
 * tab's radio button and checks which fragment fills R.id.frame. The second presses back twice and
 * checks that the app exits with status 0, catching the exit with a temporary SecurityManager so
 * the test JVM keeps running.
 */
package com.calronia.sh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.KeyEvent;
import android.widget.RadioButton;

import com.calronia.sh.R;
import com.calronia.sh.app.WKXApplication;
import com.calronia.sh.bracelet.BraceletJobTest;
import com.calronia.sh.fragment.ActionFragment;
import com.calronia.sh.fragment.InformationFragment;
import com.calronia.sh.fragment.MoreFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

/** The main screen: its tabs and the double back press that exits. */
public class ContentActivityTest extends BraceletJobTest {

	@Test
	public void radioGroupSwitchesAmongTheThreeTabs() throws Exception {
		ContentActivity main = login(user("13800000031", DN), ContentActivity.class);
		assertTrue(shown(main) instanceof ActionFragment);
		// The order starts away from the Action tab, which is already shown, so each click has to
		// switch fragments.
		int[] tabs = { R.id.information, R.id.more, R.id.action };
		Class<?>[] fragments = { InformationFragment.class, MoreFragment.class, ActionFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			((RadioButton) main.findViewById(tabs[i])).performClick();
			// pause moves the clock on and idles the main looper, so the fragment transaction has
			// run before the check.
			pause();
			assertTrue(fragments[i].isInstance(shown(main)));
		}
	}

	@Test
	public void backTwiceExits() throws Exception {
		ContentActivity main = login(user("13800000032", DN), ContentActivity.class);
		assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// The first press only shows this toast and leaves the activity open.
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertTrue(!main.isFinishing());
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// Permits every other check, including the one needed to restore the previous manager
			// in finally.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// Turns System.exit into an exception that carries its status, so the second press
				// ends the try block instead of the JVM.
				throw new SecurityException("exit " + status);
			}
		});
		try {
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			fail("the app did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restored in finally so later tests run without the exit trap.
			System.setSecurityManager(before);
		}
		assertTrue(main.isFinishing());
		// After the exit the application no longer holds the Bluetooth service.
		assertNull(WKXApplication.getInstance().getmBluetoothLeService());
	}

	private static Object shown(ContentActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.frame);
	}
}
