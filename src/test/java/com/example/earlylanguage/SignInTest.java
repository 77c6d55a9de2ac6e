/*
 * Checks the sign-in screen against the Backend server: successful sign-in on tablet and phone,
 * toasts for wrong, empty and offline input, failing token answers, saved credentials used at
 * start-up, and the form's buttons and links. Tests that stop the server or change its handlers
 * restart it in a finally block, so later tests see its usual endpoints.
 */
package com.example.earlylanguage;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.example.earlylanguage.login.LoginActivity;
import com.example.earlylanguage.sharepreferences.SharePreUtils;
import com.example.earlylanguage.staticstate.StaticConst;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.Backend;

public class SignInTest extends AppTestBase {

	@Test
	public void tabletSignInSavesTheUserAndOpensTheTabletHome() {
		HomePageActivity home = home(HomePageActivity.class);
		// Sign-in stores the display name and the token in shared preferences.
		assertEquals("小明", SharePreUtils.readUserPTName(home));
		assertNotNull(SharePreUtils.readToken2(home));
	}

	/**
	 * The phone qualifiers make sign-in open TestActivity instead of the tablet home.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-normal-port-xxhdpi")
	public void phoneSignInOpensThePhoneHome() {
		home(TestActivity.class);
	}

	@Test
	public void wrongPasswordAndTeacherAccountGiveTheirToasts() {
		// A wrong password gets one toast; the teacher account gets another, since only student
		// accounts are accepted.
		LoginActivity login = signIn("student", "wrong");
		await(() -> "用户名或密码错误！".equals(latestToast()));
		type(login, R.id.et_userlogin, "teacher");
		type(login, R.id.et_userpaw, "123456");
		click(login, R.id.btn_login);
		await(() -> "请用学生账号登录！".equals(latestToast()));
	}

	@Test
	public void emptyFieldAndNoNetworkGiveTheirToasts() throws Exception {
		LoginActivity login = signIn("student", "");
		// An empty field is rejected before any request, so the toast is already there without
		// waiting.
		assertEquals("账号密码不能为空!", latestToast());
		ShadowToast.reset();
		type(login, R.id.et_userlogin, "");
		type(login, R.id.et_userpaw, "123456");
		click(login, R.id.btn_login);
		assertEquals("账号密码不能为空!", latestToast());
		// With the server stopped the request cannot connect, which brings the network toast.
		Backend.stop();
		type(login, R.id.et_userlogin, "student");
		click(login, R.id.btn_login);
		await(() -> "请检查网络连接！".equals(latestToast()));
		Backend.start();
		click(login, R.id.btn_login);
		next(login, HomePageActivity.class);
	}

	/** Name, password and the token go over https only: the plain-http server takes none of them. */
	@Test
	public void signInReachesNoPlainHttpServer() throws Exception {
		// With the plain-http handlers for both token paths removed, a sign-in sent there would
		// fail, so reaching home shows it went over https.
		Backend.http.removeContext("/api/Account/Token");
		Backend.http.removeContext("/token/get");
		try {
			home(HomePageActivity.class);
		} finally {
			Backend.stop();
			Backend.start();
		}
	}

	/** The token service fails, with an error answer or an error status: the button answers again. */
	@Test
	public void aFailedTokenRequestLetsTheUserSignInAgain() throws Exception {
		LoginActivity login = null;
		try {
			for (int status : new int[] { 200, 500 }) {
				Backend.https.removeContext("/token/get");
				// The replacement handler answers Code -1, first with status 200 and then with
				// 500.
				Backend.https.createContext("/token/get", ex -> {
					byte[] body = "{\"Code\":-1,\"Message\":\"error\"}".getBytes();
					ex.sendResponseHeaders(status, body.length);
					ex.getResponseBody().write(body);
					ex.close();
				});
				if (login == null) {
					login = signIn("student", "123456");
				} else {
					click(login, R.id.btn_login);
				}
				// Each failure logs one line starting with the error prefix, so one is expected
				// after the first pass and two after the second.
				long errors = status == 200 ? 1 : 2;
				await(() -> ShadowLog.getLogsForTag("TAG").stream().filter(l -> l.msg.startsWith("错误")).count() == errors);
			}
		} finally {
			Backend.stop();
			Backend.start();
		}
		// After the restart the same button signs in, so neither failure left it disabled.
		click(login, R.id.btn_login);
		next(login, HomePageActivity.class);
	}

	/** Saved details that no longer sign in: the splash still goes and the form waits for the user. */
	@Test
	public void savedCredentialsThatFailLeaveTheFormAfterTheSplash() {
		// The saved password no longer matches, so the automatic sign-in at start is refused with
		// the wrong-password toast.
		SharePreUtils.saveUser("student", "wrong", RuntimeEnvironment.getApplication());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		await(() -> "用户名或密码错误！".equals(latestToast()));
		// Three seconds cover the splash, after which the welcome layout is gone and the form
		// stays.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.GONE, login.findViewById(R.id.welcomeLayout).getVisibility());
	}

	@Test
	public void savedCredentialsSignInByThemselvesAfterTheSplash() {
		// the home's storage permission request is left out of the screens awaited below
		shadowOf(home(HomePageActivity.class)).clearNextStartedActivities();
		// home() above saved working credentials, so this sign-in screen signs in on its own.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(View.VISIBLE, login.findViewById(R.id.welcomeLayout).getVisibility());
		next(login, HomePageActivity.class);
	}

	@Test
	public void passwordShowHideClearButtonsAndLinks() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText name = login.findViewById(R.id.et_userlogin);
		EditText password = login.findViewById(R.id.et_userpaw);
		type(login, R.id.et_userpaw, "123456");
		click(login, R.id.passhow_miss);
		// The first tap shows the password as plain text, the second hides it again.
		assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		click(login, R.id.passhow_miss);
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
		assertEquals(View.VISIBLE, login.findViewById(R.id.pwddelet).getVisibility());
		click(login, R.id.pwddelet);
		assertEquals("", password.getText().toString());
		// Clearing the field also hides its clear button.
		assertEquals(View.INVISIBLE, login.findViewById(R.id.pwddelet).getVisibility());
		type(login, R.id.et_userlogin, "student");
		click(login, R.id.delet);
		assertEquals("", name.getText().toString());
		assertEquals(View.INVISIBLE, login.findViewById(R.id.delet).getVisibility());
		click(login, R.id.findpwd);
		// The forgotten-password and register links are opened by their URLs as intent data.
		assertEquals(StaticConst.FORGETPWDURL, shadowOf(login).getNextStartedActivity().getDataString());
		click(login, R.id.register);
		assertEquals("http://www.therapyportal.example/account/register", shadowOf(login).getNextStartedActivity().getDataString());
	}
}
