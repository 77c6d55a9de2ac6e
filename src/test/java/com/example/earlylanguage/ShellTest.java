/*
 * Covers the app's outer shell: the tablet home with its sliding panels, badges, avatar and
 * settings popup, the phone home built on web pages with a JavaScript bridge, QR scanning, the
 * background session check, the invalid-signature prompt and the section menu. The static helpers
 * click a view and check which screen it started, press dialog buttons and simulate a swipe on the
 * home's bottom frame, and they run the main looper afterwards so posted work and animations
 * finish before assertions. unreadHistoryAndFreshMessages restarts the Backend server and seeds
 * the local history database before a home screen reads its badge counts.
 */
package com.example.earlylanguage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.earlylanguage.camerascan.MipcaActivityCapture;
import com.example.earlylanguage.camerascan.ScanResultActivity;
import com.example.earlylanguage.essays.ELearnShowListActivity;
import com.example.earlylanguage.essays.EssaysMainActivity;
import com.example.earlylanguage.jdbc.MyDatabaseHelper;
import com.example.earlylanguage.login.LoginActivity;
import com.example.earlylanguage.phrase.PhraseListShowActivity;
import com.example.earlylanguage.phrase.PhraseMainActivity;
import com.example.earlylanguage.sentence.SentenceMainActivity;
import com.example.earlylanguage.sentence.know.SKonwMainActivity;
import com.example.earlylanguage.sentence.learn.SStudyActivity;
import com.example.earlylanguage.service.ActionService;
import com.example.earlylanguage.sharepreferences.SharePreUtils;
import com.example.earlylanguage.terms.TermsMainActivity;
import com.example.earlylanguage.terms.know.TermsKnowActivity;
import com.example.earlylanguage.terms.learn.TermsLearnActivity;
import com.example.earlylanguage.useroperation.UserFeedBackActivity;
import com.example.earlylanguage.utils.HttpRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import stubs.Backend;

public class ShellTest extends AppTestBase {

	/** The screen that the activity started last, by class. */
	static Intent started(Activity from, Class<?> type) {
		// Fails with NullPointerException if no screen was started, and with an assertion error if
		// the started one is of another class.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static Intent opens(Activity from, int id, Class<?> type) {
		click(from, id);
		return started(from, type);
	}

	static void settle() {
		// The panel slides are over within 400 ms, so translations read afterwards are their end
		// positions.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	static void swipe(Activity home, float dx) {
		View frame = home.findViewById(R.id.bottom_frame);
		long t = SystemClock.uptimeMillis();
		frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 5, 0));
		// Down and up share one timestamp and lie dx pixels apart at y = 5; a negative dx swipes
		// left.
		frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200 + dx, 5, 0));
		settle();
	}

	static String badge(Activity home, int id) {
		ViewGroup parent = home.findViewById(id);
		// The badge TextView is added as the container's second child once the count is known.
		await(() -> parent.getChildCount() == 2);
		return ((TextView) parent.getChildAt(1)).getText().toString();
	}

	static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Two unread and one read row in the local history, and the stand-in's messages as in its files. */
	static void unreadHistoryAndFreshMessages() throws Exception {
		// Restarting resets the Backend server's state, so the message count comes from its files
		// again.
		Backend.stop();
		Backend.start();
		// The rows carry only the read flag; the two marked n are the unread ones behind the badge
		// of 2.
		SQLiteDatabase db = new MyDatabaseHelper(RuntimeEnvironment.getApplication(), "ComitResultdb.db", null, 2)
				.getWritableDatabase();
		for (String read : new String[] { "n", "y", "n" }) {
			ContentValues row = new ContentValues();
			row.put("hasread", read);
			db.insert("comitresult", null, row);
		}
	}

	@Test
	public void tabletHomePanelsOpenTheSectionsAndTheArticulationList() {
		HomePageActivity home = home(HomePageActivity.class);
		View cover = home.findViewById(R.id.second_ll);
		click(home, R.id.gouyin_btn);
		settle();
		assertTrue(cover.getTranslationX() > 0);
		// The articulation image opens its section with flag 4.
		assertEquals(4, opens(home, R.id.gouyin_img, GouyinMainActivity.class).getIntExtra("flag", 0));
		// Each swipe moves the cover one position: from right to centre, then from centre to left.
		swipe(home, -100);
		assertEquals(0f, cover.getTranslationX(), 0);
		swipe(home, -100);
		assertTrue(cover.getTranslationX() < 0);
		// With the cover on the left the early-language panel is shown and the articulation panel
		// hidden, so the four section buttons respond.
		assertEquals(View.VISIBLE, home.findViewById(R.id.earlyll).getVisibility());
		assertEquals(View.INVISIBLE, home.findViewById(R.id.gouyinll).getVisibility());
		opens(home, R.id.studyTerms, TermsMainActivity.class);
		opens(home, R.id.studyPhrase, PhraseMainActivity.class);
		opens(home, R.id.studySentence, SentenceMainActivity.class);
		opens(home, R.id.studyEssays, EssaysMainActivity.class);
		swipe(home, 100);
		assertEquals(0f, cover.getTranslationX(), 0);
		swipe(home, 100);
		assertTrue(cover.getTranslationX() > 0);
		// From the right, each tap on the early button moves the cover one position left.
		click(home, R.id.early_btn);
		settle();
		assertEquals(0f, cover.getTranslationX(), 0);
		click(home, R.id.early_btn);
		settle();
		assertTrue(cover.getTranslationX() < 0);
	}

	@Test
	public void tabletHomeShowsBadgesAvatarAndTheSettingsPopup() throws Exception {
		unreadHistoryAndFreshMessages();
		HomePageActivity home = home(HomePageActivity.class);
		assertEquals("10", badge(home, R.id.messnotifi));
		assertEquals("2", badge(home, R.id.historytifi));
		SimpleDraweeView avatar = home.findViewById(R.id.login_img);
		// isSameImageRequest compares the avatar's request with one built for the expected URL,
		// without loading any image.
		assertTrue(avatar.getController().isSameImageRequest(Fresco.newDraweeControllerBuilder()
				.setUri("http://www.avatars.example/Upload/Avatar/1001.png").build()));

		click(home, R.id.login_img);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.user_ask).performClick();
		// The ask option shows this toast when QQ is not installed.
		assertEquals("请先安装QQ！", latestToast());
		click(home, R.id.login_img);
		pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.user_setting).performClick();
		// The settings option opens the portal with the saved token as the first query parameter.
		assertTrue(shadowOf(home).getNextStartedActivity().getDataString().startsWith(
				"https://www.portal.example/client/index?token=" + SharePreUtils.readToken2(home) + "&"));
		click(home, R.id.login_img);
		pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.user_change).performClick();
		// Changing user passes the value under the date extra and finishes the home.
		assertEquals("from homepage", started(home, LoginActivity.class).getStringExtra("date"));
		assertTrue(home.isFinishing());
	}

	/** Scans the link and returns the address that the opened page loads. */
	static String scanned(HomePageActivity home, String link) {
		Intent scan = opens(home, R.id.scanimg, MipcaActivityCapture.class);
		// The scanner's answer comes back under SCAN_RESULT as if the camera had read the link.
		shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", link));
		ScanResultActivity page = next(home, ScanResultActivity.class);
		return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void qrScanOpensTheLinkWithTheUsersDetails() {
		HomePageActivity home = home(HomePageActivity.class);
		shadowOf(home).clearNextStartedActivities();
		Intent scan = opens(home, R.id.scanimg, MipcaActivityCapture.class);
		shadowOf(home).receiveResult(scan, Activity.RESULT_CANCELED, new Intent());
		// A cancelled scan starts no page.
		assertNull(shadowOf(home).getNextStartedActivity());
		// For an https link on the portal host, the signed-in name and password are appended as us
		// and pd.
		assertEquals("https://www.portal.example/scan?id=7&us=student&pd=123456",
				scanned(home, "https://www.portal.example/scan?id=7"));
		// the details go to the app's own portal over https only
		assertEquals("http://www.portal.example/scan?id=7", scanned(home, "http://www.portal.example/scan?id=7"));
		assertEquals("https://other.example/scan?id=7", scanned(home, "https://other.example/scan?id=7"));
	}

	/**
	 * These qualifiers describe a phone, so sign-in opens TestActivity instead of the tablet home.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-normal-port-xxhdpi")
	public void phoneHomeBridgeMenuBadgesAndScan() throws Exception {
		unreadHistoryAndFreshMessages();
		TestActivity home = home(TestActivity.class);
		WebView page = home.findViewById(R.id.webview);
		assertEquals("https://app-content.example/ios/index1.html", shadowOf(page).getLastLoadedUrl());
		// The page reaches the bridge object under the name tiger; calling its methods here plays
		// the part of the page's script.
		TestActivity.AndroidtoJs tiger = (TestActivity.AndroidtoJs) shadowOf(page).getJavascriptInterface("tiger");
		assertEquals("小明", tiger.getUserName());
		assertEquals("http://www.rehab-portal.example/Upload/Avatar/1001.png", tiger.getUserImg());
		assertEquals("120", tiger.gecardPoints());
		tiger.intentTremLearn();
		started(home, TermsLearnActivity.class);
		tiger.intentTremKnow();
		started(home, TermsKnowActivity.class);
		tiger.intentSentenceLearn();
		started(home, SStudyActivity.class);
		tiger.intentSentenceKnow();
		started(home, SKonwMainActivity.class);
		tiger.intentPhrase();
		started(home, PhraseListShowActivity.class);
		tiger.intentEssays();
		started(home, ELearnShowListActivity.class);
		// Each articulation flag from 1 to 4 is passed on unchanged.
		for (int flag = 1; flag <= 4; flag++) {
			tiger.intentGouyin(flag);
			assertEquals(flag, started(home, GouyinMainActivity.class).getIntExtra("flag", 0));
		}
		assertEquals("10", badge(home, R.id.messnotifi));
		assertEquals("2", badge(home, R.id.historytifi));
		opens(home, R.id.scanimg, MipcaActivityCapture.class);

		WebView settings = home.findViewById(R.id.settingWebview);
		// The settings web view's parent is the menu, hidden until the avatar is tapped.
		View menu = (View) settings.getParent();
		assertEquals(View.INVISIBLE, menu.getVisibility());
		click(home, R.id.login_img);
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertEquals("https://app-content.example/ios/zhanghu2.html", shadowOf(settings).getLastLoadedUrl());
		// The settings page has its own bridge object under the same name.
		tiger = (TestActivity.AndroidtoJs) shadowOf(settings).getJavascriptInterface("tiger");
		tiger.intenPersonalCenter();
		assertTrue(shadowOf(home).getNextStartedActivity().getDataString().startsWith(
				"https://www.rehab-portal.example/client/index?token=" + SharePreUtils.readToken2(home) + "&"));
		tiger.intenAskQQ();
		assertEquals("请先安装QQ！", latestToast());
		tiger.intenChangeUser();
		started(home, LoginActivity.class);
		assertTrue(home.isFinishing());
	}

	@Test
	public void sessionWatchClosesTheAppOnceSignedInElsewhere() {
		HomePageActivity home = home(HomePageActivity.class);
		// Starting ActionService begins its periodic check of the session.
		Robolectric.buildService(ActionService.class).create();
		// the first poll, 5 s on, finds the session still valid
		await(() -> ShadowLog.getLogsForTag("TAG").stream().anyMatch(l -> l.msg.startsWith("result=")));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Once a new token is requested for the same account, the next poll brings up the dialog.
		HttpRequest.sendPost("http://api.sample-service.example/token/get", "LoginName=student&Password=123456");
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("您的账号在另一地登录！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(home.isFinishing());
	}

	@Test
	public void invalidSignatureAsksToSignInAgain() {
		HomePageActivity home = home(HomePageActivity.class);
		// A token that was never issued fails the signature check when the next home screen
		// starts.
		SharePreUtils.saveToken2("0123456789abcdef", home);
		HomePageActivity again = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Declining closes both home screens.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(home.isFinishing() && again.isFinishing());
		// Clearing the dialog record makes the next await wait for the new dialog instead of
		// finding the old one.
		ShadowAlertDialog.reset();
		again = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		press(AlertDialog.BUTTON_POSITIVE);
		LoginActivity login = next(again, LoginActivity.class);
		assertTrue(again.isFinishing());
		// the sign-in screen comes without the splash and waits for the user
		assertEquals(View.GONE, login.findViewById(R.id.welcomeLayout).getVisibility());
	}

	@Test
	public void sectionMenuAndFeedbackOpen() {
		// EarlyMainActivity carries the same four section buttons as the tablet home's panel.
		EarlyMainActivity menu = Robolectric.buildActivity(EarlyMainActivity.class).setup().get();
		opens(menu, R.id.studyTerms, TermsMainActivity.class);
		opens(menu, R.id.studyPhrase, PhraseMainActivity.class);
		opens(menu, R.id.studySentence, SentenceMainActivity.class);
		opens(menu, R.id.studyEssays, EssaysMainActivity.class);
		click(menu, R.id.goback);
		assertTrue(menu.isFinishing());
		// The feedback screen is only built, to show it starts without throwing.
		Robolectric.buildActivity(UserFeedBackActivity.class).setup();
	}
}
