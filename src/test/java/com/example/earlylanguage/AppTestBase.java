package com.example.earlylanguage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.example.earlylanguage.login.LoginActivity;
import com.example.earlylanguage.sharepreferences.SharePreUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubs.Backend;

/**
 * Drives the app from its launcher activity against the backend stand-in (stubs/server), on a
 * tablet (1280x800 px, mdpi) unless a test names other qualifiers.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land")
public abstract class AppTestBase {

	private boolean paid;

	/** The device's part: the user has granted what the app asks for, so no screen stops to ask. */
	@Before
	public void startBackend() throws Exception {
		Backend.start();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
	}

	/** After a paid test the stand-in starts again, so billing answers unpaid as it does. */
	@After
	public void restoreBilling() throws Exception {
		if (paid) {
			Backend.stop();
			Backend.start();
		}
	}

	/** Runs the main looper, its clock included, until the condition holds; replies come from worker threads. */
	public static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the next screen that the activity starts, checks its class and starts it. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		final Intent[] started = new Intent[1];
		await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(type.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	/** Billing answers paid for this test: only test code swaps the stand-in's unpaid answer. */
	public void paid() {
		paid = true;
		Backend.http.removeContext("/Rehabilitation/Paytest");
		Backend.http.createContext("/Rehabilitation/Paytest", ex -> {
			byte[] body = "1".getBytes();
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
	}

	/**
	 * Taps submit while the file store (plain http) holds each request, and checks that the screen
	 * went on meanwhile; then the store answers the uploads with code, or drops them for 0.
	 */
	public static void submitWhileUploadsHeld(Activity screen, int submit, int code) {
		CountDownLatch release = new CountDownLatch(1);
		AtomicInteger answered = new AtomicInteger();
		Backend.http.removeContext("/");
		Backend.http.createContext("/", ex -> {
			try {
				release.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			if (ex.getRequestMethod().equals("POST")) {
				answered.incrementAndGet();
			}
			if (code > 0) {
				ex.sendResponseHeaders(code, -1);
			}
			ex.close();
		});
		click(screen, submit);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, answered.get());
		release.countDown();
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		assertNotNull(activity.findViewById(id));
		activity.findViewById(id).performClick();
	}

	public static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Opens the launcher activity and signs in with the stand-in's student account by hand. */
	public static LoginActivity signIn(String name, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_userlogin, name);
		type(login, R.id.et_userpaw, password);
		click(login, R.id.btn_login);
		return login;
	}

	/** Signs in as the stand-in's student and returns the home screen: tablet or phone. */
	public static <T extends Activity> T home(Class<T> type) {
		if (SharePreUtils.readUserName(RuntimeEnvironment.getApplication()) != null) {
			// started again, the launcher signs in by itself with the saved login; signing in by
			// hand as well would open home twice
			return next(Robolectric.buildActivity(LoginActivity.class).setup().get(), type);
		}
		return next(signIn("student", "123456"), type);
	}
}
