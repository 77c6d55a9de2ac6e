/*
 * Checks that the sign-in screen inflates its user, password and login views and shows its welcome
 * layout.
 */
package com.example.earlylanguage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.example.earlylanguage.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	/**
	 * The qualifiers select the xlarge landscape resources, so the tablet layout is the one under
	 * test.
	 */
	@Test
	@Config(qualifiers = "w1280dp-h800dp-xlarge-land")
	public void launcherShowsSignInViews() {
		// setup() creates, starts and resumes the activity, so its views exist before the lookups.
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertNotNull(activity.findViewById(R.id.et_userlogin));
		assertNotNull(activity.findViewById(R.id.et_userpaw));
		assertNotNull(activity.findViewById(R.id.btn_login));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.welcomeLayout).getVisibility());
	}
}
