/*
 * Drives the home, message and history screens and the update flow under Robolectric against the
 * Backend HTTP server, which is stopped and started again after each test. Message tests page the
 * list from 15 rows to 17 and check which screen and flag each message type opens. History tests
 * seed the comitresult table through MyDatabaseHelper and read the unread badge. Update tests set
 * the active network type, step through the dialogs by fragment tag and check the installer
 * intent. The static helpers find views, fragments and started intents, polling through await from
 * AppTestBase.
 */
package com.example.earlylanguage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.earlylanguage.headhomepae.MessageShowActivity;
import com.example.earlylanguage.jdbc.MyDatabaseHelper;
import com.example.earlylanguage.sentence.know.SKonwMainActivity;
import com.example.earlylanguage.sentence.learn.SStudyActivity;
import com.example.earlylanguage.sharepreferences.SharePreUtils;
import com.example.earlylanguage.staticstate.StaticConst;
import com.example.earlylanguage.terms.learn.TermsLearnActivity;
import com.example.earlylanguage.update.UpdateManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Map;
import java.util.concurrent.Semaphore;

import stubs.Backend;

public class MessagesTest extends AppTestBase {

	/** Taps mark messages read and tests add contexts: the stand-in starts again from its data. */
	@After
	public void restoreStandIn() throws Exception {
		Backend.stop();
		Backend.start();
		// each test has its own files folder, which FileProvider would keep from the first one
		Field roots = FileProvider.class.getDeclaredField("sCache");
		// sCache is a private static map in FileProvider, so reflection is needed; clearing it
		// makes the next URI lookup build its paths from the current test's files folder.
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
	}

	@Test
	public void messagesArePagedToTheEndAndATapMarksItReadAndOpensIt() {
		HomePageActivity home = home(HomePageActivity.class);
		click(home, R.id.message);
		MessageShowActivity screen = next(home, MessageShowActivity.class);
		ListView list = list(screen);
		// Row 14 is the last of the first 15-row page, so selecting it reaches the list's end and
		// loads the next page; a count of 17 means that page held 2 rows.
		list.setSelection(14);
		await(() -> list.getCount() == 17);
		// row() searches all 17 rows for the first one whose text contains the label.
		tap(list, row(list, "音位诱导"));
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(GouyinMainActivity.class.getName(), opened.getComponent().getClassName());
		// The flag extra tells the Gouyin message types apart: 3 here, against 1 and 2 in the next
		// test.
		assertEquals(3, opened.getIntExtra("flag", 0));
		// The read mark is checked on the server itself, by fetching the first page with the
		// student's token. It is awaited because it reaches the server after the tap.
		await(() -> standIn(home).contains("{\"ID\":\"3\",\"HasRead\":\"y\""));
		click(screen, R.id.goback);
		next(screen, HomePageActivity.class);
	}

	@Test
	public void eachTypeOpensItsScreenAndUnopenedOrExpiredOnesOnlySaySo() {
		HomePageActivity home = home(HomePageActivity.class);
		click(home, R.id.message);
		MessageShowActivity screen = next(home, MessageShowActivity.class);
		ListView list = list(screen);
		// Clearing earlier intents makes each getNextStartedActivity below return the one started
		// by the latest tap.
		shadowOf(screen).clearNextStartedActivities();
		// Each entry holds a row label, the screen it must open and the expected flag extra. 0 is
		// also what getIntExtra returns when no flag was put.
		Object[][] kinds = { { "音位习得", GouyinMainActivity.class, 1 }, { "音位对比", GouyinMainActivity.class, 2 },
				{ "认识词语", TermsLearnActivity.class, 0 }, { "句子认知", SKonwMainActivity.class, 0 },
				{ "认识句子", SStudyActivity.class, 0 } };
		for (Object[] kind : kinds) {
			tap(list, row(list, (String) kind[0]));
			Intent opened = shadowOf(screen).getNextStartedActivity();
			assertEquals(((Class<?>) kind[1]).getName(), opened.getComponent().getClassName());
			assertEquals(kind[2], opened.getIntExtra("flag", 0));
		}
		// A type with no matching screen starts nothing and only shows a toast.
		tap(list, row(list, "无法识别的"));
		assertEquals("作业未开通，请在电脑端小小虎使用本作业", latestToast());
		list.setSelection(14);
		await(() -> list.getCount() == 17);
		// Index 16 is the last of the 17 rows once the second page is in; that message is expected
		// to be expired.
		tap(list, 16);
		assertEquals("已过期", latestToast());
		// Null shows that neither the unrecognised row nor the expired row started any screen.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-normal-port-xxhdpi")
	public void phoneHomeOpensTheMessagesAndBackReturnsToIt() {
		// Phone-sized portrait qualifiers give the phone home screen, TestActivity, in place of
		// HomePageActivity.
		TestActivity home = home(TestActivity.class);
		click(home, R.id.message);
		MessageShowActivity screen = next(home, MessageShowActivity.class);
		// Called only to wait for the first page, so the list has loaded before going back.
		list(screen);
		click(screen, R.id.goback);
		next(screen, TestActivity.class);
	}

	@Test
	public void historyListsTheStoredResultsCountsTheUnreadAndLeavingMarksThemRead() {
		// Two of the three stored results are unread, so the badge should read 2.
		store(1, "词语认知", "n");
		store(2, "认识句子", "n");
		store(3, "词组认识", "y");
		HomePageActivity home = home(HomePageActivity.class);
		await(() -> "2".equals(badge(home, R.id.historytifi)));
		click(home, R.id.history);
		MessageShowActivity screen = next(home, MessageShowActivity.class);
		// list() is not used here because it waits for 15 rows, while history shows exactly the 3
		// stored rows.
		ListView list = screen.findViewById(R.id.msglistview);
		assertEquals("认识句子", text(list, 1));
		// the list's end shows at once, yet history asks the server for nothing more
		long end = System.currentTimeMillis() + 1000;
		await(() -> System.currentTimeMillis() > end);
		assertEquals(3, list.getCount());
		click(screen, R.id.goback);
		HomePageActivity back = next(screen, HomePageActivity.class);
		// Leaving the history screen must leave no stored row with hasread "n".
		assertEquals(0, DatabaseUtils.queryNumEntries(db(), "comitresult", "hasread = ?", new String[] { "n" }));
		// The badge is checked only after 200 ms of main-looper time, which gives the home screen
		// time to refresh its count.
		shadowOf(back.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertNull(badge(back, R.id.historytifi));
	}

	@Test
	public void noStoredResultsShowNoDataAndNoBadge() {
		HomePageActivity home = home(HomePageActivity.class);
		// The looper time lets the unread count load before the test asserts that no count child
		// is present.
		shadowOf(home.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertNull(badge(home, R.id.historytifi));
		click(home, R.id.history);
		MessageShowActivity screen = next(home, MessageShowActivity.class);
		// With no stored rows, the no-data view replaces the list.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.nodates).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.msglistview).getVisibility());
	}

	@Test
	public void newerVersionIsOfferedAndDownloadedForTheInstallerAfterTheWifiWarning() throws Exception {
		HomePageActivity home = home(HomePageActivity.class);
		// A mobile connection sends the download through the wifi warning tagged nettype. On wifi
		// that dialog is skipped, as the next test shows.
		network(ConnectivityManager.TYPE_MOBILE);
		View offer = dialog(home, "update");
		assertEquals("版本号：1.1", ((TextView) offer.findViewById(R.id.show_version)).getText().toString());
		ViewGroup lines = offer.findViewById(R.id.show_update_msg);
		// The update notes are child views of show_update_msg: two of them, and the second holds
		// the text checked.
		assertEquals(2, lines.getChildCount());
		assertEquals("修复了已知问题", ((TextView) lines.getChildAt(1)).getText().toString());
		offer.findViewById(R.id.ok_btn).performClick();
		// Cleared so that installer() sees the intent started by the download and not earlier
		// ones.
		shadowOf(home).clearNextStartedActivities();
		dialog(home, "nettype").findViewById(R.id.net_ok_btn).performClick();
		Intent install = installer(home);
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The served file is read from disk under the stubs.dir property, which defaults to the
		// relative stubs folder. It must match, byte for byte, what the install intent's content
		// URI delivers.
		File offered = new File(System.getProperty("stubs.dir", "stubs"),
				"server/data/files/files.therapyassets.example/UpdateAndroid/earlylanguage-1.1.apk");
		assertArrayEquals(Files.readAllBytes(offered.toPath()), home.getContentResolver().openInputStream(install.getData()).readAllBytes());
	}

	@Test
	public void updateCancelsRunsInBackgroundAndOffersNoOlderVersion() {
		// The semaphore starts with no permits, so each download request blocks in its handler
		// until the test releases one permit.
		Semaphore gate = new Semaphore(0);
		// the offered file comes in two halves, the second once the test opens the gate
		Backend.http.createContext("/UpdateAndroid/earlylanguage-1.1.apk", ex -> {
			// A declared length of 4 with only 2 bytes sent leaves the download unfinished while
			// the handler waits at the gate.
			ex.sendResponseHeaders(200, 4);
			ex.getResponseBody().write(new byte[2]);
			ex.getResponseBody().flush();
			gate.acquireUninterruptibly();
			ex.getResponseBody().write(new byte[2]);
			ex.close();
		});
		HomePageActivity home = home(HomePageActivity.class);
		network(ConnectivityManager.TYPE_MOBILE);
		// Cancelling the offer must remove its dialog. offer() then builds a fresh home screen,
		// which checks for updates and shows the offer again.
		dialog(home, "update").findViewById(R.id.cancel_btn).performClick();
		gone(home, "update");
		home = offer();
		dialog(home, "update").findViewById(R.id.ok_btn).performClick();
		// Cancelling the wifi warning also ends this attempt without any download.
		dialog(home, "nettype").findViewById(R.id.net_cancel_btn).performClick();
		gone(home, "nettype");
		home = offer();
		dialog(home, "update").findViewById(R.id.ok_btn).performClick();
		dialog(home, "nettype").findViewById(R.id.net_ok_btn).performClick();
		File file = new File(home.getExternalFilesDir(null), "earlylanguage-1.1.apk");
		// The file appears once the first 2 bytes arrive, while the handler is still blocked on
		// the gate.
		await(file::exists);
		dialog(home, "progress").findViewById(R.id.cancel_download).performClick();
		gone(home, "progress");
		// The first permit lets the cancelled request finish. The partial file must then be
		// deleted and no installer started.
		gate.release();
		await(() -> !file.exists());
		assertNull(shadowOf(home).getNextStartedActivity());
		// On wifi no nettype warning may appear, which the null check on that tag confirms after
		// the download starts.
		network(ConnectivityManager.TYPE_WIFI);
		HomePageActivity last = offer();
		dialog(last, "update").findViewById(R.id.ok_btn).performClick();
		// Sending the download to the background closes the progress dialog without stopping the
		// download. The second permit then lets it complete and start the installer.
		dialog(last, "progress").findViewById(R.id.download_backgrund).performClick();
		gone(last, "progress");
		assertNull(last.getFragmentManager().findFragmentByTag("nettype"));
		gate.release();
		assertTrue(installer(last).getData().getPath().endsWith("earlylanguage-1.1.apk"));
		// A document with version code 1 must offer nothing: after idling, no update dialog may be
		// present.
		new UpdateManager(last, last.getFragmentManager()).checkUpdate("<update><versionCode>1</versionCode></update>");
		shadowOf(last.getMainLooper()).idle();
		assertNull(last.getFragmentManager().findFragmentByTag("update"));
	}

	/** The message list once its first page (StaticConst.PGSIZE) is in. */
	static ListView list(Activity screen) {
		ListView list = screen.findViewById(R.id.msglistview);
		// Polls until the count is exactly 15, which is the full first page.
		await(() -> list.getCount() == 15);
		return list;
	}

	static String text(ListView list, int position) {
		// Builds a fresh row view from the adapter instead of reading visible children, so rows
		// that are off screen can be read too.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.showmsg)).getText().toString();
	}

	/**
	 * Returns the index of the first row whose message text contains the label, or fails the test
	 * with the label as its message.
	 */
	static int row(ListView list, String kind) {
		for (int i = 0; i < list.getCount(); i++) {
			if (text(list, i).contains(kind)) {
				return i;
			}
		}
		throw new AssertionError(kind);
	}

	static void tap(ListView list, int position) {
		// performItemClick runs the list's item click listener with the row view, its position and
		// id 0, as a real tap would.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	/** The stand-in's first message page, as the signed-in student. */
	static String standIn(Activity a) {
		try {
			// MESSAGEURL ends where the page number goes. Page 1 with pgSize 20 brings all 17
			// messages in one response.
			HttpURLConnection c = (HttpURLConnection) new URL(StaticConst.MESSAGEURL + "1&pgSize=20").openConnection();
			// The token stored at sign-in authorises the request as that student.
			c.setRequestProperty("Authorization", SharePreUtils.readToken2(a));
			return new String(c.getInputStream().readAllBytes(), "UTF-8");
		} catch (IOException e) {
			// Rethrown unchecked, so callers need not declare IOException.
			throw new UncheckedIOException(e);
		}
	}

	static String badge(Activity a, int id) {
		ViewGroup g = a.findViewById(id);
		// The badge is the group's last child. It gives the count when that child is a TextView,
		// and null otherwise.
		View last = g.getChildAt(g.getChildCount() - 1);
		return last instanceof TextView ? ((TextView) last).getText().toString() : null;
	}

	static SQLiteDatabase db() {
		// Each call opens a new helper on ComitResultdb.db at version 2 and returns a writable
		// database.
		return new MyDatabaseHelper(RuntimeEnvironment.getApplication(), "ComitResultdb.db", null, 2).getWritableDatabase();
	}

	/** A result uploaded before, as the result screens store it. */
	static void store(int hour, String type, String hasread) {
		ContentValues values = new ContentValues();
		values.put("type", type);
		// For example, hour 3 gives today's ISO date followed by " 03:00:00". The fixed leading 0
		// yields a two-digit hour only for hours 0 to 9.
		values.put("comittime", LocalDate.now() + " 0" + hour + ":00:00");
		values.put("hasread", hasread);
		db().insert("comitresult", null, values);
	}

	static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Replaces the active network with a connected one of the given type; the update flow
		// shows the wifi warning only on the mobile type.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED));
	}

	/** Another home screen of the signed-in student: it checks for an update again. */
	static HomePageActivity offer() {
		// setup() runs create, start and resume, so the new screen checks for an update again.
		// Earlier intents are cleared so installer() sees only new ones.
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		shadowOf(home).clearNextStartedActivities();
		return home;
	}

	static View dialog(Activity a, String tag) {
		// A one-element array, so the lambda can hand the found fragment out.
		android.app.DialogFragment[] f = new android.app.DialogFragment[1];
		// Waits for both the tagged fragment and its view, since a fragment can be found before
		// its view exists.
		await(() -> (f[0] = (android.app.DialogFragment) a.getFragmentManager().findFragmentByTag(tag)) != null
				&& f[0].getView() != null);
		return f[0].getView();
	}

	static void gone(Activity a, String tag) {
		await(() -> a.getFragmentManager().findFragmentByTag(tag) == null);
	}

	static Intent installer(Activity a) {
		Intent[] i = new Intent[1];
		// Waits for the next started activity and requires it to be a view intent, the form that
		// opens the package installer.
		await(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, i[0].getAction());
		return i[0];
	}
}
