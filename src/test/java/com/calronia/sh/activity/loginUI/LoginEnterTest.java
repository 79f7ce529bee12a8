/*
 * Checks the login screen the app shows at start: both fields empty, the login button shown, and
 * the register and recovery links opening their screens. It also checks that a UserLogin saved
 * through ConfigurationVariable prefills both fields. setUp calls Phone.setUp before each test so
 * every launch starts from a fresh phone.
 */
package com.calronia.sh.activity.loginUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.calronia.sh.R;
import com.calronia.sh.entity.UserLogin;
import com.calronia.sh.phone.Phone;
import com.calronia.sh.util.ConfigurationVariable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginEnterTest {

	@Before
	public void setUp() throws Exception {
		Phone.setUp();
	}

	@Test
	public void startShowsLoginScreenAndOpensRegisterAndRecovery() {
		Activity shown = Phone.launch();
		assertTrue(shown instanceof LoginEnter);
		EditText phone = (EditText) shown.findViewById(R.id.login_phone);
		EditText password = (EditText) shown.findViewById(R.id.login_password);
		assertEquals("", phone.getText().toString());
		assertEquals("", password.getText().toString());
		assertTrue(shown.findViewById(R.id.login_enter).isShown());

		shown.findViewById(R.id.login_registeredaccout).performClick();
		assertEquals(LoginrRegister.class.getName(), shadowOf(shown).getNextStartedActivity().getComponent().getClassName());
		// Moves the clock one second forward so that the second tap does not come straight after
		// the first.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		shown.findViewById(R.id.forget_password).performClick();
		assertEquals(LoginSmsrtpwd.class.getName(), shadowOf(shown).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void savedLoginFillsBothFields() {
		// The saved login must be set before the launch so that the screen finds it when it is
		// created.
		ConfigurationVariable.setUserLogin(new UserLogin("13800000001", "secret1"));
		Activity shown = Phone.launch();
		assertEquals("13800000001", ((EditText) shown.findViewById(R.id.login_phone)).getText().toString());
		assertEquals("secret1", ((EditText) shown.findViewById(R.id.login_password)).getText().toString());
		assertTrue(shown.findViewById(R.id.login_clear).isShown());
	}
}
