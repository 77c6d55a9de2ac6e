/*
 * Drives the contrast and guidance courses of the articulation list: the contrast overview with
 * its listen-or-speak choice, the listening and speaking screens with their results and
 * submissions, and the guidance screens with their pictures, sounds and articulation videos.
 * openRow signs in and enters a list row, and choose goes one step further through the choice
 * fragment, so each test begins on a fresh screen. Every media player created is kept in players,
 * and last() returns the one behind the latest tap. served() then fetches that player's URL to
 * prove the file is really answered. Submissions are checked through Backend.results,
 * Backend.uploads and the local comitresult table.
 */
package com.example.earlylanguage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.example.earlylanguage.gouyin.DbListenActivity;
import com.example.earlylanguage.gouyin.DbListenResultActivity;
import com.example.earlylanguage.gouyin.DbShowCizuActivity;
import com.example.earlylanguage.gouyin.DbSpeakActivity;
import com.example.earlylanguage.gouyin.DbSpeakResultActivity;
import com.example.earlylanguage.gouyin.YouDaoActivity;
import com.example.earlylanguage.gouyin.YouDaoFaYinActivity;
import com.example.earlylanguage.gouyin.YouDaoMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.Backend;

public class ContrastGuideTest extends AppTestBase {

	/**
	 * Shadows of every media player created during the test, in creation order. A new list is made
	 * for each test.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();

	/** The device plays any sound it is given, for one second. */
	@Before
	public void device() {
		// Every source reports one second of length and no preparation delay, and the shadow of
		// each new player is appended to players.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	@Test
	public void overviewListsThePairsAndOffersListenOrSpeak() {
		DbShowCizuActivity show = openRow("音位对比(b/p)", DbShowCizuActivity.class);
		assertEquals("b/p", text(show, R.id.db_pinyin));
		assertEquals("八/趴\b\b爸/怕\b\b包/抛\b\b饱/跑\b\b", text(show, R.id.db_cizu));
		// Opens the choice fragment. Each of its two buttons must be wider than its measured
		// label, so neither label is cut off.
		View dialog = choice(show).getView();
		for (int id : new int[] { R.id.db_img_listen, R.id.db_img_speak }) {
			Button button = dialog.findViewById(id);
			assertTrue(button.getWidth() > button.getPaint().measureText(button.getText().toString()));
		}
		// Cancel removes the fragment tagged TAG, and the wait holds until it is gone.
		dialog.findViewById(R.id.dbimg_cancel).performClick();
		await(() -> show.getFragmentManager().findFragmentByTag("TAG") == null);
	}

	@Test
	public void listeningJudgesTheTapOnThePlayedWordAndSubmits() throws Exception {
		paid();
		DbListenActivity listen = choose(R.id.db_img_listen, DbListenActivity.class);
		await(() -> images(listen, R.id.imgpic, R.id.imgcharacter, R.id.imgpic2, R.id.imgcharacter2));
		// play returns the word the screen spoke. Tapping dbshow1 for 八 and dbshow2 otherwise
		// answers the first pair correctly.
		String word = play(listen);
		listen.findViewById(word.equals("八") ? R.id.dbshow1 : R.id.dbshow2).performClick();
		// After the tap, the video view holds a local android.resource URI.
		assertTrue(shadowOf((VideoView) listen.findViewById(R.id.viedo_view)).getVideoURIString().startsWith("android.resource"));
		click(listen, R.id.ll_video);
		click(listen, R.id.db_leftfragement);
		ListView side = listen.findViewById(R.id.left_listview);
		// Picking side item 1 jumps to the second pair, and next then moves on to the third pair,
		// whose words are 包 and 抛.
		side.performItemClick(side.getAdapter().getView(1, null, side), 1, 1);
		click(listen, R.id.db_next_img);
		word = play(listen);
		assertTrue(word.equals("包") || word.equals("抛"));
		// The opposite side is tapped this time, so the third pair is answered wrongly whichever
		// word was played.
		listen.findViewById(word.equals("包") ? R.id.dbshow2 : R.id.dbshow1).performClick();
		click(listen, R.id.db_result_img);
		DbListenResultActivity result = next(listen, DbListenResultActivity.class);
		// Score 1/4: only the first pair is right. The second was skipped, the third is wrong and
		// the fourth was never reached, so rows 2 and 3 read wrong and unanswered.
		assertEquals("得分:1/4", text(result, R.id.dbtv_score));
		assertEquals("正确率:25%", text(result, R.id.dbtv_Correctrate));
		assertEquals("错", rowText(result.findViewById(R.id.db_listview), 2, R.id.result));
		assertEquals("未答题", rowText(result.findViewById(R.id.db_listview), 3, R.id.result));
		// the result and its token go over https only
		Backend.http.removeContext("/Rehabilitation/SubmitResult");
		click(result, R.id.db_btn_commit);
		await(() -> "提交成功！".equals(latestToast()));
		assertEquals("801", lastResult().get("PID"));
		// AnswerState is 1 for the two pairs that got a tap, right or wrong, and 0 for the two
		// that got none.
		assertTrue(lastResult().get("Content").contains(
				"\"ListenResults\":[{\"AnswerState\":1},{\"AnswerState\":0},{\"AnswerState\":1},{\"AnswerState\":0}]"));
		// Exactly one row of the contrast type lands in the local history table.
		assertEquals(1, history(result));
	}

	@Test
	public void speakingRecordsJudgesAndUploadsTheRecordings() throws Exception {
		paid();
		DbSpeakActivity speak = choose(R.id.db_img_speak, DbSpeakActivity.class);
		await(() -> images(speak, R.id.firstimg_cha, R.id.firstimg_pic, R.id.secondimg_cha, R.id.secondimg_pic));
		// record writes voice into the recorder's file, which later lets the test compare paths
		// and uploaded bytes.
		File voice = record(speak, 2000);
		click(speak, R.id.db_imgplay);
		assertEquals(voice.getPath(), last().getSourceUri().toString());
		click(speak, R.id.db_imgjude);
		View judge = popup().getContentView();
		// The first word is marked wrong and the second right, which shows ✘;✔ and leaves the
		// score at 0/4.
		judge.findViewById(R.id.fir_img_error).performClick();
		judge.findViewById(R.id.sec_img_right).performClick();
		assertEquals("✘;✔", text(speak, R.id.show_result));
		click(speak, R.id.db_img_result);
		DbSpeakResultActivity result = next(speak, DbSpeakResultActivity.class);
		assertEquals("得分:0/4", text(result, R.id.dbtv_score1));
		ListView rows = result.findViewById(R.id.db_listview1);
		assertEquals("八:✘;\b趴:✔", rowText(rows, 0, R.id.result1));
		assertEquals("未评判", rowText(rows, 1, R.id.result1));
		// The row's play control plays the same recorded file again.
		row(rows, 0).findViewById(R.id.lt_tv_sr).performClick();
		assertEquals(voice.getPath(), last().getSourceUri().toString());
		// the screen goes on while the file store holds the upload, which then fails: nothing is
		// submitted, and the screen says so
		int sent = Backend.results.size();
		// Code 0 makes the file store close each held upload without an answer, so the upload
		// fails.
		submitWhileUploadsHeld(result, R.id.db_btn_commit1, 0);
		await(() -> "请检查网络是否连接！".equals(latestToast()));
		assertEquals(sent, Backend.results.size());
		// Restarting Backend restores its default handlers and its unpaid billing, which is why
		// paid() is called again.
		Backend.stop();
		Backend.start();
		paid();
		// over https only
		Backend.http.removeContext("/Rehabilitation/SubmitResult");
		click(result, R.id.db_btn_commit1);
		await(() -> "提交成功！".equals(latestToast()));
		// The retry uploads the file under Record/ with its own name, and the submitted content
		// links to that key on the bucket.
		assertEquals("voice", new String(Backend.uploads.get("Record/" + voice.getName())));
		assertTrue(lastResult().get("Content").contains("http://media-bucket.example/Record/" + voice.getName()));
		assertEquals(1, history(result));
	}

	@Test
	@Config(qualifiers = "+xhdpi")
	public void guidePagesThePicturesToTheLastAndShowsTheArticulation() throws Exception {
		paid();
		YouDaoMainActivity main = openRow("音位诱导(b)", YouDaoMainActivity.class);
		// 12 sp at twice the density
		assertEquals(24f, ((TextView) ((LinearLayout) main.findViewById(R.id.layout_hanziCount1)).getChildAt(0)).getTextSize(), 0.5f);
		click(main, R.id.btn_practice1);
		YouDaoActivity guide = next(main, YouDaoActivity.class);
		ImageView picture = guide.findViewById(R.id.img_ydpicture), next = guide.findViewById(R.id.img_ydnext_page);
		await(() -> images(guide, R.id.img_ydpicture, R.id.img_ydcharater, R.id.img_ydpinyin));
		// Each of two taps on next must change the picture. The wait compares the picture against
		// the drawable it held before the tap.
		for (int i = 1; i <= 2; i++) {
			Object before = picture.getDrawable();
			click(guide, R.id.img_ydnext_page);
			await(() -> picture.getDrawable() != before);
		}
		// A third tap reaches the last page, where the next button's image becomes next_normalee.
		click(guide, R.id.img_ydnext_page);
		await(() -> shadowOf(next.getDrawable()).getCreatedFromResId() == R.mipmap.next_normalee);
		// Play on the first tab serves the cartoon sound and shows zhezhaoView. After yd_rb_text2,
		// play serves the figure sound.
		click(guide, R.id.img_ydplay);
		served(last().getSourceUri().toString(), "/AudioEx/b_cartoon.mp3");
		assertEquals(View.VISIBLE, guide.findViewById(R.id.zhezhaoView).getVisibility());
		click(guide, R.id.yd_rb_text2);
		click(guide, R.id.img_ydplay);
		served(last().getSourceUri().toString(), "/AudioEx/b_figure.mp3");
		click(guide, R.id.img_fayin);
		YouDaoFaYinActivity fayin = next(guide, YouDaoFaYinActivity.class);
		assertEquals("呼读音\b\bbo", text(fayin, R.id.ydtv_hudu));
		// The two buttons load the b and bo videos into the two video views, and both URLs must be
		// served.
		click(fayin, R.id.yd_img_benyin);
		click(fayin, R.id.yd_hudu);
		served(shadowOf((VideoView) fayin.findViewById(R.id.ydviedo_view1)).getVideoURIString(), "/FlashEx/b.mp4");
		served(shadowOf((VideoView) fayin.findViewById(R.id.ydviedo_view2)).getVideoURIString(), "/FlashEx/bo.mp4");
	}

	@Test
	public void pagingOrPickingAPairStopsThePromptAndPlayWorksAgain() throws Exception {
		paid();
		DbListenActivity listen = choose(R.id.db_img_listen, DbListenActivity.class);
		// The first prompt's player is kept. Paging and playing again must create a different
		// player, so play still works after paging.
		click(listen, R.id.db_play_img);
		ShadowMediaPlayer prompt = last();
		click(listen, R.id.db_next_img);
		click(listen, R.id.db_play_img);
		assertNotSame(prompt, last());
		ListView side = listen.findViewById(R.id.left_listview);
		// Picking side item 2 jumps to the third pair. After two seconds, tapping both sides
		// stores no result2 in the listenRelult preferences.
		side.performItemClick(side.getAdapter().getView(2, null, side), 2, 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		click(listen, R.id.dbshow1);
		click(listen, R.id.dbshow2);
		assertNull(listen.getSharedPreferences("listenRelult", 0).getString("result2", null));
	}

	@Test
	public void unpaidBillingClosesTheApp() {
		DbListenActivity listen = choose(R.id.db_img_listen, DbListenActivity.class);
		AlertDialog[] dialog = new AlertDialog[1];
		// Waits for an alert that carries the balance message. Its positive button must finish the
		// listening screen.
		await(() -> (dialog[0] = ShadowAlertDialog.getLatestAlertDialog()) != null
				&& "余额不足请充值！".equals(shadowOf(dialog[0]).getMessage().toString()));
		dialog[0].getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(listen::isFinishing);
	}

	@Test
	public void listeningResultsRefuseAnEmptyRoundAndSubmitAgainAfterAFailureWithOneToken() throws Exception {
		paid();
		DbListenActivity listen = choose(R.id.db_img_listen, DbListenActivity.class);
		// Going straight to results shows rows marked unanswered. Submitting them only raises a
		// toast and adds nothing to Backend.results.
		click(listen, R.id.db_result_img);
		DbListenResultActivity empty = next(listen, DbListenResultActivity.class);
		assertEquals("未答题", rowText(empty.findViewById(R.id.db_listview), 0, R.id.result));
		int sent = Backend.results.size();
		click(empty, R.id.db_btn_commit);
		await(() -> "没有资源可以提交!".equals(latestToast()));
		assertEquals(sent, Backend.results.size());
		DbListenActivity again = choose(R.id.db_img_listen, DbListenActivity.class);
		await(() -> images(again, R.id.imgpic, R.id.imgcharacter, R.id.imgpic2, R.id.imgcharacter2));
		again.findViewById(play(again).equals("八") ? R.id.dbshow1 : R.id.dbshow2).performClick();
		click(again, R.id.db_result_img);
		DbListenResultActivity result = next(again, DbListenResultActivity.class);
		// With the https handler removed, the first submit fails with the network toast. After
		// Backend restarts, the same results screen submits successfully with pid 801.
		Backend.https.removeContext("/Rehabilitation/SubmitResult");
		click(result, R.id.db_btn_commit);
		await(() -> "请检查网络是否连接！".equals(latestToast()));
		Backend.stop();
		Backend.start();
		paid();
		click(result, R.id.db_btn_commit);
		await(() -> "提交成功！".equals(latestToast()));
		assertEquals("801", lastResult().get("PID"));
	}

	@Test
	public void speakingNeedsALongEnoughRecordingToSubmit() throws Exception {
		paid();
		DbSpeakActivity speak = choose(R.id.db_img_speak, DbSpeakActivity.class);
		int sent = Backend.results.size();
		// A half-second hold leaves no file. The judge button then opens no new popup, so the
		// latest popup is still the microphone's.
		record(speak, 500);
		assertEquals("录音时间太短，无法生成录音文件！", latestToast());
		PopupWindow microphone = popup();
		click(speak, R.id.db_imgjude);
		assertSame(microphone, popup());
		click(speak, R.id.db_img_result);
		DbSpeakResultActivity result = next(speak, DbSpeakResultActivity.class);
		assertEquals("得分:0/4", text(result, R.id.dbtv_score1));
		click(result, R.id.db_btn_commit1);
		await(() -> "没有资源可以提交!".equals(latestToast()));
		assertEquals(sent, Backend.results.size());
		ListView rows = result.findViewById(R.id.db_listview1);
		// Redo on row 2 finishes the results screen and starts speaking with index 2 in its
		// initials bundle.
		row(rows, 2).findViewById(R.id.chongzuo1).performClick();
		assertEquals(2, next(result, DbSpeakActivity.class).getIntent().getBundleExtra("initials").getInt("index"));
		assertTrue(result.isFinishing());
	}

	/** Home, the articulation list (all three kinds), the row with this course, its enter button. */
	private static <T extends Activity> T openRow(String course, Class<T> type) {
		HomePageActivity home = home(HomePageActivity.class);
		click(home, R.id.gouyin_img);
		GouyinMainActivity list = next(home, GouyinMainActivity.class);
		ListView rows = list.findViewById(R.id.lv_chufangwork);
		int[] row = { -1 };
		// Rows come from a reply, so the wait rescans the adapter until some row's course matches.
		// If several rows match, the last one wins, and a course that never appears times out.
		await(() -> {
			for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
				row[0] = course.equals(rowText(rows, i, R.id.tv_course)) ? i : row[0];
			}
			return row[0] >= 0;
		});
		// The row view is built fresh by the adapter, so the list need not have laid it out for
		// the click to reach its enter button.
		row(rows, row[0]).findViewById(R.id.date_btn).performClick();
		return next(list, type);
	}

	/**
	 * Taps the action button and waits until the fragment tagged TAG is added and has its view.
	 */
	private static Fragment choice(DbShowCizuActivity show) {
		click(show, R.id.db_doaction);
		Fragment[] choice = new Fragment[1];
		await(() -> (choice[0] = show.getFragmentManager().findFragmentByTag("TAG")) != null && choice[0].getView() != null);
		return choice[0];
	}

	/**
	 * Opens the b/p contrast course and taps one of the choice fragment's buttons, then returns
	 * the screen that tap starts.
	 */
	private static <T extends Activity> T choose(int button, Class<T> type) {
		DbShowCizuActivity show = openRow("音位对比(b/p)", DbShowCizuActivity.class);
		choice(show).getView().findViewById(button).performClick();
		return next(show, type);
	}

	/** Taps play, checks the stand-in serves the sound and lets it end; returns the word played. */
	private String play(DbListenActivity listen) throws Exception {
		click(listen, R.id.db_play_img);
		ShadowMediaPlayer player = last();
		// Checks that the URL ends in .mp3 and is answered with 200, then waits for the one-second
		// sound to reach END.
		served(player.getSourceUri().toString(), ".mp3");
		await(() -> player.getState() == ShadowMediaPlayer.State.END);
		// The word is the file name minus its four-character extension: 八.mp3 gives 八.
		String name = player.getSourceUri().getLastPathSegment();
		return name.substring(0, name.length() - 4);
	}

	/** Holds the speak button; the device's microphone leaves "voice" in the recorder's file. */
	private static File record(DbSpeakActivity speak, long millis) throws Exception {
		click(speak, R.id.db_img_record);
		View button = popup().getContentView().findViewById(R.id.speak_btn);
		// Both events carry time 0, so the length of the hold comes only from the looper clock
		// advanced between them.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// Reads the path from speakJudegs0 and returns null when the screen stored none, as after
		// too short a hold.
		String path = speak.getSharedPreferences("speakJudegs0", 0).getString("recordPath", null);
		return path == null ? null : Files.write(new File(path).toPath(), "voice".getBytes()).toFile();
	}

	/**
	 * Throws IndexOutOfBoundsException if no player has been created yet.
	 */
	private ShadowMediaPlayer last() {
		return players.get(players.size() - 1);
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Opens a real connection to the URL and expects status 200, so the file must actually be
	 * answered, not just named.
	 */
	private static void served(String url, String end) throws Exception {
		assertTrue(url, url.endsWith(end));
		assertEquals(url, 200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
	}

	/**
	 * True once every listed image has a drawable. A single null drawable keeps the caller's wait
	 * going.
	 */
	private static boolean images(Activity activity, int... ids) {
		for (int id : ids) {
			if (((ImageView) activity.findViewById(id)).getDrawable() == null) {
				return false;
			}
		}
		return true;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Builds a new row view from the adapter, independent of what the list has laid out.
	 */
	private static View row(ListView rows, int position) {
		return rows.getAdapter().getView(position, null, rows);
	}

	private static String rowText(ListView rows, int position, int id) {
		return ((TextView) row(rows, position).findViewById(id)).getText().toString();
	}

	private static Map<String, String> lastResult() {
		return Backend.results.get(Backend.results.size() - 1);
	}

	/**
	 * Opens the app's database directly and counts the comitresult rows whose type is the contrast
	 * course. try-with-resources closes the database afterwards.
	 */
	private static long history(Activity activity) {
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("ComitResultdb.db").getPath(), null, 0)) {
			return DatabaseUtils.queryNumEntries(db, "comitresult", "type = ?", new String[] { "构音障碍康复训练——音位对比" });
		}
	}
}
