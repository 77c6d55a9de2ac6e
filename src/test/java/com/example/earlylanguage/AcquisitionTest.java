/*
 * Drives the articulation section from the home screen through its course list, the
 * phoneme-acquisition overview, the practice screen and the results screen, checking what each
 * screen shows and what reaches Backend. The helpers chain together: list() signs in and opens the
 * list, overview() enters the acquisition row, and practice() starts practice, so each test begins
 * on a fresh screen at the depth it needs. record() and judge() work the microphone and judgement
 * popups. The media-info provider set before each test logs every source a player is given, and
 * the tests read that log to see what was played. Tests that call paid() get the paid billing
 * answer, and the rest get the unpaid one.
 */
package com.example.earlylanguage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.earlylanguage.gouyin.DbShowCizuActivity;
import com.example.earlylanguage.gouyin.Images;
import com.example.earlylanguage.gouyin.PracticeActivity;
import com.example.earlylanguage.gouyin.PySecondPageActivity;
import com.example.earlylanguage.gouyin.SettingActivity;
import com.example.earlylanguage.gouyin.YouDaoMainActivity;
import com.example.earlylanguage.result.GyResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import stubs.Backend;

public class AcquisitionTest extends AppTestBase {

	/**
	 * Every data source handed to a media player, in order, so the last element is what the latest
	 * tap played. JUnit builds a new instance for each test, so this list starts empty every time.
	 */
	private final List<DataSource> played = new ArrayList<>();

	@Before
	public void device() {
		// Each player asks this provider for its media info. Answering 500 ms with no preparation
		// delay lets any source play, and logging the source here is how the tests learn which
		// file or URL was played.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(500, 0);
		});
	}

	/** The list's rows, laid out once all of them are in. */
	static ListView rows(Activity a, int id, int count) {
		ListView lv = a.findViewById(id);
		// Rows arrive from a worker thread's reply, so the wait holds until the adapter exists and
		// has exactly count rows. A count that never arrives fails at the await timeout.
		await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count);
		// getChildAt only returns rows after a measure and a layout. With a 4000 px height the
		// list lays out every row that fits, and row() searches only laid-out children.
		lv.measure(0, 0);
		lv.layout(0, 0, 1280, 4000);
		return lv;
	}

	/**
	 * Matches the course text exactly against each laid-out child. A course that isn't found fails
	 * the test with the course as the message.
	 */
	static View row(ListView lv, String course) {
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (text(lv.getChildAt(i), R.id.tv_course).equals(course)) {
				return lv.getChildAt(i);
			}
		}
		throw new AssertionError(course);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Looks the id up from the window's decor view, so any view in the activity's layout can be
	 * reached.
	 */
	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Home -> the articulation list (flag 4). */
	static GouyinMainActivity list() {
		// home() either signs in or reuses the saved login. The articulation button then starts
		// the list, which next() builds and sets up.
		HomePageActivity home = home(HomePageActivity.class);
		click(home, R.id.gouyin_img);
		return next(home, GouyinMainActivity.class);
	}

	static PySecondPageActivity overview() {
		GouyinMainActivity list = list();
		// The acquisition row for b. Its date button acts as the enter button while the course is
		// open, and it starts the overview screen.
		click(row(rows(list, R.id.lv_chufangwork, 6), "音位习得(b)"), R.id.date_btn);
		return next(list, PySecondPageActivity.class);
	}

	static PracticeActivity practice() {
		PySecondPageActivity overview = overview();
		click(overview, R.id.btn_practice);
		return next(overview, PracticeActivity.class);
	}

	/** Holds the record button for the given time; the microphone's part, the file, is written here. */
	static String record(PracticeActivity p, int index, long millis) throws Exception {
		click(p, R.id.img_sound_recording);
		View speak = popup().getContentView().findViewById(R.id.speak_btn);
		// Both events share the down time t. The up event's time, t + millis, gives the screen the
		// length of the hold, and idleFor advances the looper clock by the same amount so that
		// timed callbacks during the hold run.
		long t = SystemClock.uptimeMillis();
		speak.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		speak.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, 0, 0, 0));
		// The screen stores the recording's path in preferences named judegsb plus the word index.
		// When no path is stored, as after too short a hold, no file is written and null is
		// returned.
		String path = p.getSharedPreferences("judegsb" + index, 0).getString("recordPath", null);
		if (path != null) {
			// Writes voice plus the index into the file, so an uploaded file can later be matched
			// to its word by its bytes.
			Files.write(new File(path).toPath(), ("voice" + index).getBytes());
		}
		return path;
	}

	static void judge(PracticeActivity p, int choice) {
		click(p, R.id.img_judge);
		assertTrue(popup().isShowing());
		click(popup().getContentView(), choice);
	}

	static PopupWindow popup() {
		// The latest popup the application has shown, whichever screen opened it.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static void click(View v, int id) {
		v.findViewById(id).performClick();
	}

	/**
	 * The resource id that Robolectric recorded the image's drawable as created from.
	 */
	static int resId(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void listOpensEachKindAndRefusesExpiredRows() {
		GouyinMainActivity list = list();
		// Once the list opens, the setting file holds exactly these three values. Copying them
		// into a TreeMap sorts the keys, so the string does not depend on the map's order.
		assertEquals("{set1String=2, set2String=1, set3String=1}", new TreeMap<>(list.getSharedPreferences("setting", 0).getAll()).toString());
		ListView lv = rows(list, R.id.lv_chufangwork, 6);
		String[] open = { "音位习得(b)", "音位对比(b/p)", "音位诱导(b)" };
		String[] closed = { "音位习得(p)", "音位对比(d/t)", "音位诱导(d)" };
		// Each expired row shows the expired label on its enter button, and a tap on its state
		// button gives the same text as a toast. The check after the loop confirms that none of
		// these taps started a screen.
		for (String c : closed) {
			assertEquals("已过期", text(row(lv, c), R.id.date_btn));
			click(row(lv, c), R.id.btn_states);
			assertEquals("已过期", latestToast());
		}
		assertNull(shadowOf(list).getNextStartedActivity());
		Class<?>[] kinds = { PySecondPageActivity.class, DbShowCizuActivity.class, YouDaoMainActivity.class };
		// Row open[i] starts kinds[i]. Its initials bundle carries a course string and a pid of
		// 701 + 100·i; for example, i = 1 gives the contrast screen with course 1,2,3,4 and pid
		// 801.
		for (int i = 0; i < 3; i++) {
			View r = row(lv, open[i]);
			assertEquals("进入", text(r, R.id.date_btn));
			click(r, R.id.date_btn);
			Intent started = shadowOf(list).getNextStartedActivity();
			assertEquals(kinds[i].getName(), started.getComponent().getClassName());
			Bundle b = started.getBundleExtra("initials");
			assertEquals(new String[] { "1,2,3,4", "1,2,3,4", "杯子,爸爸" }[i], b.getString("course"));
			assertEquals(String.valueOf(701 + 100 * i), b.getString("pid"));
		}
	}

	@Test
	public void flagsOneToThreeListOneKindEachAndKeepSavedSettings() {
		Activity home = home(HomePageActivity.class);
		// Saves a set1String value before any list opens. The final assertion shows that opening
		// the lists leaves it unchanged.
		home.getSharedPreferences("setting", 0).edit().putString("set1String", "1").commit();
		String[] kinds = { "音位习得", "音位对比", "音位诱导" };
		// Flags 1 to 3 each list two rows of a single kind, kinds[flag - 1]: acquisition,
		// contrast, then guidance.
		for (int flag = 1; flag <= 3; flag++) {
			GouyinMainActivity list = Robolectric.buildActivity(GouyinMainActivity.class,
					new Intent(home, GouyinMainActivity.class).putExtra("flag", flag)).setup().get();
			ListView lv = rows(list, R.id.lv_chufangwork, 2);
			for (int i = 0; i < 2; i++) {
				assertTrue(text(lv.getChildAt(i), R.id.tv_course).startsWith(kinds[flag - 1]));
			}
		}
		assertEquals("1", home.getSharedPreferences("setting", 0).getString("set1String", null));
	}

	@Test
	public void overviewShowsTheRecordAndStartsPractice() {
		paid();
		PySecondPageActivity overview = overview();
		// The expected date is today minus one day on the test machine's clock.
		assertEquals(LocalDate.now().minusDays(1).toString(), text(overview, R.id.tv_datetime));
		assertEquals("康复师：王老师", text(overview, R.id.tv_trainer));
		LinearLayout words = overview.findViewById(R.id.layout_hanziCount);
		// The words sit in one text view, each followed by two backspace characters.
		assertEquals("包子\b\b爸爸\b\b杯子\b\b鼻子\b\b", ((TextView) words.getChildAt(0)).getText().toString());
		assertEquals(overview.getResources().getColor(R.color.font_color), ((TextView) words.getChildAt(0)).getCurrentTextColor());
		click(overview, R.id.btn_practice);
		PracticeActivity p = next(overview, PracticeActivity.class);
		assertEquals("治疗篇——构音语音训练——/b/——音位习得", text(p, R.id.tv_tittle_xl));
	}

	@Test
	public void practiceShowsRecordsJudgesPagesAndTakesSettings() throws Exception {
		paid();
		PracticeActivity p = practice();
		ImageView[] pics = { p.findViewById(R.id.img_picture), p.findViewById(R.id.img_charater), p.findViewById(R.id.img_pinyin) };
		// The picture, character and pinyin images load asynchronously, so the wait ends only when
		// all three hold bitmaps.
		await(() -> pics[0].getDrawable() instanceof BitmapDrawable && pics[1].getDrawable() instanceof BitmapDrawable
				&& pics[2].getDrawable() instanceof BitmapDrawable);
		// 包子 is "10" in tonelist.txt, the 5th code
		assertEquals(Images.imgDraws[9], resId(p.findViewById(R.id.img_show_shengxian)));
		click(p, R.id.img_play);
		// The last logged source is what the play button handed the player: a fixed audio URL.
		assertEquals(DataSource.toDataSource("http://audio-cdn.example/ClientSoftware/PhonemeAcquisition/AudioEx/%E5%8C%85%E5%AD%90.mp3"),
				played.get(played.size() - 1));
		// A two-second hold counts as a successful recording, and playing it back hands the player
		// the recorded file's path.
		String path = record(p, 0, 2000);
		assertEquals("录音成功！", latestToast());
		click(p, R.id.img_play_sr);
		assertEquals(DataSource.toDataSource(path), played.get(played.size() - 1));
		String[] names = { "正确", "遗漏", "歪曲" };
		int[] choices = { R.id.correct_btn, R.id.miss_btn, R.id.distort_btn };
		// Each of the first three judgement buttons writes its own label into the result text.
		for (int i = 0; i < 3; i++) {
			judge(p, choices[i]);
			assertEquals(names[i], text(p, R.id.tv_show_judge_result));
		}
		// The replace choice shows an edit field instead, and the test types the replacing sound
		// into it.
		judge(p, R.id.replace_btn);
		assertEquals(View.VISIBLE, p.findViewById(R.id.et_show_judge_result).getVisibility());
		type(p, R.id.et_show_judge_result, "b");

		click(p, R.id.img_next_page);
		// Clearing the picture first makes the wait below see the new page's bitmap, not the old
		// one.
		pics[0].setImageDrawable(null);
		await(() -> pics[0].getDrawable() instanceof BitmapDrawable);
		// 爸爸 is "40", the 20th code
		assertEquals(Images.imgDraws[39], resId(p.findViewById(R.id.img_show_shengxian)));
		// On the next page the judgement text is gone and the edit field is empty. Going back
		// shows the typed b again, so each page keeps its own judgement.
		assertEquals(View.GONE, p.findViewById(R.id.tv_show_judge_result).getVisibility());
		assertEquals("", text(p, R.id.et_show_judge_result));
		click(p, R.id.img_forword_page);
		assertEquals("b", text(p, R.id.tv_show_judge_result));

		// The settings screen is built from the exact intent practice started, and its result is
		// fed back through receiveResult, as the system would do when the screen finishes.
		click(p, R.id.img_setting);
		Intent request = shadowOf(p).getNextStartedActivity();
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class, request).setup().get();
		click(s, R.id.btn_wenzi);
		click(s, R.id.btn_notshow);
		click(s, R.id.btn_setting_sure);
		assertTrue(s.isFinishing());
		shadowOf(p).receiveResult(request, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		// After the two setting buttons and confirm, the pinyin image and the ll_isvisiable layout
		// are INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, pics[2].getVisibility());
		assertEquals(View.INVISIBLE, p.findViewById(R.id.ll_isvisiable).getVisibility());
	}

	@Test
	public void resultsSubmitEachRecordingAndRedoKeepsTheRecord() throws Exception {
		paid();
		PracticeActivity p = practice();
		// Word 0 is recorded and judged correct, word 1 is recorded and judged missing, and words
		// 2 and 3 are left untouched.
		String first = record(p, 0, 2000);
		judge(p, R.id.correct_btn);
		click(p, R.id.img_next_page);
		record(p, 1, 1500);
		judge(p, R.id.miss_btn);
		click(p, R.id.img_results);
		GyResultActivity r = next(p, GyResultActivity.class);
		// One correct word out of four gives 25.0%, so untouched words still count in the
		// denominator.
		assertEquals("正确率：25.0%", text(r, R.id.tv_zquelv));
		ListView lv = rows(r, R.id.lv_result, 4);
		// Each row shows its chosen judgement in red (correct in row 0, missing in row 1). Row 2,
		// never recorded, shows lt_tv_txt instead.
		assertEquals(Color.RED, ((TextView) lv.getChildAt(0).findViewById(R.id.tv_corret_lv)).getCurrentTextColor());
		assertEquals(Color.RED, ((TextView) lv.getChildAt(1).findViewById(R.id.tv_miss_lv)).getCurrentTextColor());
		assertEquals(View.VISIBLE, lv.getChildAt(2).findViewById(R.id.lt_tv_txt).getVisibility());

		// redo the second word: the practice opens there, and its submit still names the record
		click(lv.getChildAt(1), R.id.btn_chongzuo);
		// Redo finishes the results screen and reopens practice at word 1, with its earlier
		// judgement and its picture.
		assertTrue(r.isFinishing());
		p = next(r, PracticeActivity.class);
		assertEquals("遗漏", text(p, R.id.tv_show_judge_result));
		assertEquals(Images.imgDraws[39], resId(p.findViewById(R.id.img_show_shengxian)));
		record(p, 1, 1500);
		judge(p, R.id.distort_btn);
		click(p, R.id.img_results);
		GyResultActivity sent = next(p, GyResultActivity.class);
		// The index the next stored result will take, so the assertions read exactly this
		// submission.
		int posted = Backend.results.size();
		click(sent, R.id.btn_commit);
		await(sent::isFinishing);
		assertEquals("上传成功！", latestToast());
		Map<String, String> form = Backend.results.get(posted);
		assertEquals("701", form.get("PID"));
		// Word 0's file name gives the bucket key. The bucket holds voice0 under that key, and the
		// submitted content links to it, although word 1 was the one redone.
		String key = "Record/" + new File(first).getName();
		assertTrue(form.get("Content"), form.get("Content").contains("\"RecordFilePath\":\"http://media-bucket.example/" + key + "\""));
		assertTrue(form.get("Content").contains("\"AssessResult\":\"歪曲\""));
		assertArrayEquals("voice0".getBytes(), Backend.uploads.get(key));
		// The submission is also written to the local comitresult table under the acquisition
		// type.
		try (Cursor c = sent.openOrCreateDatabase("ComitResultdb.db", 0, null).rawQuery("select type from comitresult", null)) {
			assertTrue(c.moveToFirst());
			assertEquals("构音障碍康复训练——音位习得", c.getString(0));
		}
		// After a successful submit, word 0's preferences are empty.
		assertTrue(sent.getSharedPreferences("judegsb0", 0).getAll().isEmpty());
	}

	@Test
	public void releasingAfterTheWarningCancelsTheTimedStop() throws Exception {
		paid();
		PracticeActivity p = practice();
		// A six-second hold runs past the warning point. Releasing must still give the success
		// toast, and five more seconds of looper time must not put a later toast over it.
		record(p, 0, 6000);
		assertEquals("录音成功！", latestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("录音成功！", latestToast());
	}

	@Test
	public void uploadsLeaveTheScreenFreeAndAFailedOneKeepsItsSlot() throws Exception {
		paid();
		PracticeActivity p = practice();
		record(p, 0, 2000);
		judge(p, R.id.correct_btn);
		click(p, R.id.img_results);
		GyResultActivity r = next(p, GyResultActivity.class);
		// The file store holds each upload until released, then answers 500. The results screen
		// must still finish, and the submitted list keeps the first word's judgement, with an
		// empty object for each of the other three words.
		submitWhileUploadsHeld(r, R.id.btn_commit, 500);
		await(r::isFinishing);
		assertTrue(Backend.results.get(Backend.results.size() - 1).get("Content")
				.contains("\"ResultList\":[{\"AssessResult\":\"正确\"},{},{},{}]"));
	}

	@Test
	public void unpaidPracticeClosesTheApp() {
		// Without paid(), billing answers unpaid. The practice screen shows an alert with the
		// balance message, and its positive button finishes the screen.
		PracticeActivity p = practice();
		await(() -> ShadowDialog.getLatestDialog() != null);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("余额不足请充值！", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(p::isFinishing);
	}

	@Test
	public void shortRecordingIsDroppedAndNothingIsSubmitted() throws Exception {
		paid();
		PracticeActivity p = practice();
		// A half-second hold stores no path, so record returns null. After that, the judge button
		// shows no popup, and submitting posts nothing and leaves the results screen open.
		assertNull(record(p, 0, 500));
		assertEquals("录音时间太短，无法生成录音文件！", latestToast());
		click(p, R.id.img_judge);
		assertFalse(popup().isShowing());
		click(p, R.id.img_results);
		GyResultActivity r = next(p, GyResultActivity.class);
		int posted = Backend.results.size();
		click(r, R.id.btn_commit);
		await(() -> "没有资源可以提交".equals(latestToast()));
		assertEquals(posted, Backend.results.size());
		assertFalse(r.isFinishing());
	}
}
