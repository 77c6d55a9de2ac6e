/*
 * Drives the sentence section through Robolectric, from the home screen's sentence button into the
 * learn list, its study and training screens, and the spot-the-difference list, through to the
 * results screen and its upload. Each test walks the screens in the order the app opens them: hub,
 * learnRecord and knowRecord reach a record, and rows builds list rows from their adapters. Media
 * players are faked so each sound lasts 500 ms, and every player created is kept so that after
 * each test its source URL must still answer 200 from the Backend server. Timers run by advancing
 * the main looper's clock, not by waiting.
 */
package com.example.earlylanguage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.earlylanguage.login.LoginActivity;
import com.example.earlylanguage.result.ResultActivity;
import com.example.earlylanguage.sentence.SentenceMainActivity;
import com.example.earlylanguage.sentence.know.SKnowShowActivity;
import com.example.earlylanguage.sentence.know.SKonwMainActivity;
import com.example.earlylanguage.sentence.learn.SLStudyActivity;
import com.example.earlylanguage.sentence.learn.SLTrainMainActivtiy;
import com.example.earlylanguage.sentence.learn.SSListShowActivity;
import com.example.earlylanguage.sentence.learn.SStudyActivity;
import com.example.earlylanguage.sharepreferences.SharePreUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import stubs.Backend;

public class SentencesTest extends AppTestBase {

	/**
	 * Filled by the create listener registered in device, in creation order; played reads it once
	 * the screens have run.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();

	/** The device's part: every sound lasts half a second. */
	@Before
	public void device() {
		// MediaInfo(500, 0) gives each source a 500 ms duration and no preparation delay, so
		// completion callbacks fire once the looper is advanced half a second.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	/** The sounds the screens played so far. */
	private Set<String> played() {
		// A LinkedHashSet keeps first-play order and drops repeats, so a sound played twice is
		// checked once; players never given a source are skipped.
		Set<String> played = new LinkedHashSet<>();
		for (ShadowMediaPlayer p : players) {
			if (p.getSourceUri() != null) {
				played.add(p.getSourceUri().toString());
			}
		}
		return played;
	}

	/** Every sound a screen played is one the stand-in serves. */
	@After
	public void soundsAreServed() throws Exception {
		for (String url : played()) {
			// Parsing with URI and taking toASCIIString percent-encodes non-ASCII characters such
			// as the Chinese file names, so the request is valid; the assertion message names the
			// failing URL.
			HttpURLConnection c = (HttpURLConnection) new URI(new URI(url).toASCIIString()).toURL().openConnection();
			assertEquals(url, 200, c.getResponseCode());
		}
	}

	private static SentenceMainActivity hub() {
		HomePageActivity home = home(HomePageActivity.class);
		click(home, R.id.studySentence);
		return next(home, SentenceMainActivity.class);
	}

	/** The list's rows as its adapter makes them, once the records arrived. */
	private static List<View> rows(Activity list, int id) {
		ListView view = list.findViewById(id);
		// The adapter is set only once the records arrive, so reading rows earlier would see none.
		await(() -> view.getAdapter() != null);
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			// A null convert view makes the adapter inflate a fresh row each time; the rows are
			// not attached to the ListView, but listeners the adapter sets on them still run on
			// performClick.
			rows.add(view.getAdapter().getView(i, null, view));
		}
		return rows;
	}

	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static int margin(View mark) {
		// Throws ClassCastException if the mark is not laid out in a FrameLayout.
		return ((FrameLayout.LayoutParams) mark.getLayoutParams()).leftMargin;
	}

	private static void idle(int seconds) {
		// Runs every task posted to become due within that many seconds; idle(0) runs only tasks
		// already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static void tap(View view, int x, int y) {
		long t = SystemClock.uptimeMillis();
		// The up event comes 50 ms after the down at the same point, so views see a complete tap;
		// idle then runs whatever the tap posted.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the dialog with this message and presses its positive button. */
	private static void confirm(String message) {
		// Matching the message, not just any dialog, keeps an earlier dialog from being pressed.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
	}

	/** The learn list's fresh record, opened on its study/train rows; the expired one says so. */
	private static SSListShowActivity learnRecord() {
		SentenceMainActivity hub = hub();
		click(hub, R.id.img1_show);
		SStudyActivity list = next(hub, SStudyActivity.class);
		List<View> rows = rows(list, R.id.listshow);
		// The learn list holds exactly two records: the first fresh, the second expired.
		assertEquals(2, rows.size());
		rows.get(1).findViewById(R.id.layout).performClick();
		// Tapping the expired row shows the toast and opens nothing, so the next started screen is
		// the fresh row's.
		assertEquals("已过期", latestToast());
		rows.get(0).findViewById(R.id.layout).performClick();
		return next(list, SSListShowActivity.class);
	}

	/** The know list's record with this row text; the expired one says so. */
	private static SKnowShowActivity knowRecord(SentenceMainActivity hub, String name) {
		click(hub, R.id.img2_show);
		SKonwMainActivity list = next(hub, SKonwMainActivity.class);
		List<View> rows = rows(list, R.id.listshow);
		// Five records; the one with the fixed name below is the expired one.
		assertEquals(5, rows.size());
		View row = null;
		for (View r : rows) {
			if (text(r, R.id.tv_name).equals("多了什么:老虎、鸭群")) {
				r.findViewById(R.id.train_btn).performClick();
				assertEquals("已过期", latestToast());
			} else if (text(r, R.id.tv_name).equals(name)) {
				// If several rows carry the name the last wins; if none does, row stays null and
				// the click below throws NullPointerException.
				row = r;
			}
		}
		row.findViewById(R.id.train_btn).performClick();
		return next(list, SKnowShowActivity.class);
	}

	@Test
	public void learnListOpensTheRecordsStudyAndTrainRows() {
		List<View> rows = rows(learnRecord(), R.id.listshow);
		assertEquals(2, rows.size());
		assertEquals("谁在做什么", text(rows.get(0), R.id.project_txt));
		// Each item in a row's content is followed by one space, hence the trailing space.
		assertEquals("吃苹果 喝牛奶 ", text(rows.get(0), R.id.content));
		assertEquals("礼貌用语", text(rows.get(1), R.id.project_txt));
		assertEquals("谢谢 你好 ", text(rows.get(1), R.id.content));
	}

	@Test
	public void studyShowsPictureAndQuestionAndTapsRevealBothThings() {
		paid();
		SSListShowActivity record = learnRecord();
		rows(record, R.id.listshow).get(0).findViewById(R.id.study_btn).performClick();
		SLStudyActivity study = next(record, SLStudyActivity.class);
		ImageView picture = study.findViewById(R.id.img_show);
		assertEquals("谁在吃苹果", text(study, R.id.text_context));
		await(() -> picture.getDrawable() != null);
		for (String thing : new String[] { "弟弟在吃苹果", "妹妹在吃苹果", "爸爸在喝牛奶", "妈妈在喝牛奶" }) {
			// Each tap is repeated until the caption shows the expected sentence, so a tap the
			// screen does not act on is retried instead of failing the test.
			await(() -> {
				picture.performClick();
				return thing.equals(text(study, R.id.text_context));
			});
		}
		// After the fourth sentence the screen closes by itself.
		await(study::isFinishing);
	}

	@Test
	public void trainingTakesTwoRoundsPerItemHintsAfterTheWorkTimeAndEndsOnTheResults() {
		paid();
		SSListShowActivity record = learnRecord();
		rows(record, R.id.listshow).get(1).findViewById(R.id.train_btn).performClick();
		SLTrainMainActivtiy train = next(record, SLTrainMainActivtiy.class);
		ImageView left = train.findViewById(R.id.img_show2);
		ImageView right = train.findViewById(R.id.img_show3);
		View leftMark = train.findViewById(R.id.leftmark);
		View rightMark = train.findViewById(R.id.rightmark);
		// The picture gets its click listener only when the round is ready; taps before that would
		// be lost.
		await(left::hasOnClickListeners);
		assertEquals("哪个在说谢谢?", text(train, R.id.text_context));
		// Nine seconds in, no hint has started: the mark is not rotated.
		idle(9);
		assertEquals(0f, leftMark.getRotation(), 0f);
		// The hint turns the left mark through two full turns, 720 degrees.
		await(() -> leftMark.getRotation() == 720f);
		// The other picture is tapped before the correct left one; the round still ends on the
		// answer caption checked below.
		right.performClick();
		left.performClick();
		assertEquals("他在说谢谢", text(train, R.id.text_context));
		await(() -> rightMark.getVisibility() == View.VISIBLE && right.hasOnClickListeners());
		assertEquals("哪个在说再见?", text(train, R.id.text_context));
		// The question's sound URL is built from level, item number and question text; the @After
		// check also requests it.
		assertTrue(played().contains("http://media.example/ClientSoftware/android/sentence/audio/Use/1/WhichOne/哪个在说再见？.mp3"));
		right.performClick();
		// Round two is answered on the right, and the screen moves to the second item, whose first
		// round again has its answer on the left.
		await(() -> "你好".equals(text(train, R.id.text_tittle)) && left.getVisibility() == View.VISIBLE
				&& leftMark.getVisibility() == View.VISIBLE && left.hasOnClickListeners());
		left.performClick();
		await(() -> rightMark.getVisibility() == View.VISIBLE && right.hasOnClickListeners());
		right.performClick();
		ResultActivity result = next(train, ResultActivity.class);
		List<View> rows = rows(result, R.id.listview);
		assertEquals("谢谢", text(rows.get(0), R.id.text_zi));
		// Two of two for the first item despite the early tap on the other picture in its first
		// round.
		assertEquals("2/2", text(rows.get(0), R.id.text_accuracy));
		assertEquals("2/2", text(rows.get(1), R.id.text_accuracy));
		assertEquals("100%", text(result, R.id.total_accuracy));
	}

	@Test
	public void spotTheDifferenceMarksTapsHintsAfterTwoTimeOutsAndEndsOnTheResultsWithItsGrade() {
		paid();
		SKnowShowActivity know = knowRecord(hub(), "多了什么:屋顶、公园长凳");
		ImageView original = know.findViewById(R.id.img_show);
		ImageView after = know.findViewById(R.id.img_show2);
		FrameLayout marks = know.findViewById(R.id.frame_layout);
		assertEquals("屋顶", text(know, R.id.text_tittle));
		await(() -> original.getDrawable() != null && after.getDrawable() != null);
		idle(1);
		// A tap at (10, 300) on the second picture misses every difference of this item, so no
		// mark is added.
		tap(after, 10, 300);
		assertEquals(0, marks.getChildCount());
		tap(after, 300, 80);
		// A hit adds two marks, one over each picture.
		assertEquals(2, marks.getChildCount());
		int[] a = new int[2], b = new int[2];
		original.getLocationOnScreen(a);
		after.getLocationOnScreen(b);
		assertTrue(b[0] > a[0]);
		// The pair's left margins differ by the pictures' horizontal distance on screen, so the
		// difference is marked at the same place on both.
		assertEquals(b[0] - a[0], margin(marks.getChildAt(1)) - margin(marks.getChildAt(0)));
		await(() -> "公园长凳".equals(text(know, R.id.text_tittle)));
		assertEquals(0, marks.getChildCount());
		// Thirty seconds without a tap still bring no mark; the hint needs a second time-out.
		idle(30);
		assertEquals(0, marks.getChildCount());
		await(() -> marks.getChildCount() == 2);
		ResultActivity result = next(know, ResultActivity.class);
		List<View> rows = rows(result, R.id.listview);
		assertEquals("1/1", text(rows.get(0), R.id.text_accuracy));
		assertEquals("公园长凳", text(rows.get(1), R.id.text_zi));
		// A difference revealed by the hint counts as not found, so one of two gives the 50%
		// below.
		assertEquals("0/1", text(rows.get(1), R.id.text_accuracy));
		assertEquals("50%", text(result, R.id.total_accuracy));
		// Backend.results is shared across tests, so the count taken now lets the new entry be
		// read by index.
		int before = Backend.results.size();
		click(result, R.id.img_upload);
		await(() -> Backend.results.size() > before);
		assertEquals("401", Backend.results.get(before).get("PID"));
		assertTrue(Backend.results.get(before).get("Content").contains("\"DiffcultyLevel\":0"));
	}

	/** Each difference's area, in the picture's pixels, by item: a finger on it, through the screen. */
	@Test
	public void spotTheDifferenceFindsEveryDifferenceByAFingerWhereItIsDrawn() {
		paid();
		SentenceMainActivity hub = hub();
		SKnowShowActivity know = knowRecord(hub, "多了什么:老虎");
		find(know, 375, 228);
		assertEquals("1/1", text(rows(next(know, ResultActivity.class), R.id.listview).get(0), R.id.text_accuracy));
		know = knowRecord(hub, "多了什么:一家人、厨房");
		// Three differences per item; the second call waits until the second item's picture is
		// drawn and the marks are cleared.
		find(know, 78, 52, 312, 261, 398, 69);
		find(know, 240, 49, 87, 132, 269, 357);
		List<View> rows = rows(next(know, ResultActivity.class), R.id.listview);
		assertEquals("3/3", text(rows.get(0), R.id.text_accuracy));
		assertEquals("3/3", text(rows.get(1), R.id.text_accuracy));
	}

	/** A hint reveals the difference still unfound, not the one last tapped, and a tap on it is not counted again. */
	@Test
	public void aHintRevealsTheDifferenceStillUnfoundAndATapOnItIsNotCountedAgain() {
		paid();
		SKnowShowActivity know = knowRecord(hub(), "多了什么:一家人、厨房");
		FrameLayout marks = know.findViewById(R.id.frame_layout);
		find(know, 78, 52);
		// the third follow-up timeout (WorkTime 60 s + 2 s each) reveals a difference
		idle(180);
		// Four marks: the pair from the tap and the pair the hint drew.
		await(() -> marks.getChildCount() == 4);
		// The hint's mark lies 234 px right of the tapped one, so it marks another difference than
		// the one last tapped.
		assertEquals(254 - 20, margin(marks.getChildAt(2)) - margin(marks.getChildAt(0)));
		idle(2);
		int[] b = new int[2];
		know.findViewById(R.id.img_show2).getLocationInWindow(b);
		// The point is sent through the decor view at its window position, as a finger would touch
		// it.
		tap(know.getWindow().getDecorView(), b[0] + 312, b[1] + 261);
		idle(2);
		// Still the first item: the tap on the revealed difference did not complete it.
		assertEquals("一家人", text(know, R.id.text_tittle));
	}

	/** A sound that cannot be loaded (network down, file missing) is skipped and the screen goes on. */
	@Test
	public void aSoundThatCannotBeLoadedIsSkippedAndTheScreenGoesOn() throws Exception {
		paid();
		// DataSource equality compares the exact string the screen passes, so the know screen's
		// paths are written URL-encoded and the learn screen's raw.
		String know = "http://media.example/ClientSoftware/android/sentence/Know/Audio/" + URLEncoder.encode("多了什么", "UTF-8") + "/Other/";
		Set<DataSource> missing = Set.of(DataSource.toDataSource("http://media.example/ClientSoftware/android/sentence/audio/Easy/1/Question/谁在吃苹果.mp3"),
				DataSource.toDataSource(know + URLEncoder.encode("找找看，图片上多了什么", "UTF-8") + ".mp3"),
				DataSource.toDataSource(know + URLEncoder.encode("对了", "UTF-8") + ".mp3"));
		// These three sources get no media info; every other source still lasts 500 ms.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> missing.contains(ds) ? null : new ShadowMediaPlayer.MediaInfo(500, 0));
		SSListShowActivity record = learnRecord();
		rows(record, R.id.listshow).get(0).findViewById(R.id.study_btn).performClick();
		SLStudyActivity study = next(record, SLStudyActivity.class);
		study.findViewById(R.id.img_show).performClick();
		// The caption moves on although the question's sound did not load.
		assertEquals("弟弟在吃苹果", text(study, R.id.text_context));
		SKnowShowActivity spot = knowRecord(hub(), "多了什么:老虎");
		find(spot, 375, 228);
		next(spot, ResultActivity.class);
	}

	/** Taps the screen at each point of the second picture; each marks its difference on both pictures. */
	private static void find(SKnowShowActivity know, int... points) {
		// before is the original picture and after the one with the differences; points are in the
		// latter's pixels.
		View screen = know.getWindow().getDecorView(), before = know.findViewById(R.id.img_show), after = know.findViewById(R.id.img_show2);
		FrameLayout marks = know.findViewById(R.id.frame_layout);
		// No marks means the previous item's marks were cleared, so the counts below start from
		// zero.
		await(() -> ((ImageView) after).getDrawable() != null && ((ImageView) before).getDrawable() != null && marks.getChildCount() == 0);
		int[] a = new int[2], b = new int[2], frame = new int[2];
		before.getLocationInWindow(a);
		after.getLocationInWindow(b);
		marks.getLocationInWindow(frame);
		// The picture must be laid out at 480 by 460 and fit on the screen, so a point in picture
		// pixels maps one to one onto the window.
		assertTrue(after.getWidth() == 480 && after.getHeight() == 460 && b[0] + 480 <= screen.getWidth() && b[1] + 460 <= screen.getHeight());
		for (int i = 0; i < points.length; i += 2) {
			// Each found difference adds two marks, so after the n-th pair the frame must hold 2n
			// children; found is that count.
			int x = points[i], y = points[i + 1], found = i + 2;
			await(() -> {
				// A tap is sent only while the difference is still unmarked, so a retry never taps
				// a found difference twice.
				if (marks.getChildCount() < found) {
					tap(screen, b[0] + x, b[1] + y);
				}
				return marks.getChildCount() == found;
			});
			View one = marks.getChildAt(found - 2), two = marks.getChildAt(found - 1);
			// The first mark's margins are moved into the original picture's coordinates by adding
			// the frame's window offset and subtracting the picture's.
			int left = margin(one) + frame[0] - a[0], top = ((FrameLayout.LayoutParams) one.getLayoutParams()).topMargin + frame[1] - a[1];
			// The point must lie in a 250 by 200 box right of and below that corner; for (375,
			// 228) the mark's left must be 126 to 374 and its top 29 to 228.
			assertTrue(0 < x - left && x - left < 250 && 0 <= y - top && y - top < 200);
			assertEquals(margin(two) - margin(one), b[0] - a[0]);
		}
	}

	@Test
	public void unpaidBillingClosesTheAppAndABadSignatureLeadsToSignIn() {
		// Without paid(), opening study brings up the balance dialog.
		SSListShowActivity record = learnRecord();
		rows(record, R.id.listshow).get(0).findViewById(R.id.study_btn).performClick();
		SLStudyActivity study = next(record, SLStudyActivity.class);
		confirm("余额不足请充值！");
		// Confirming closes both the study screen and the record screen behind it.
		assertTrue(study.isFinishing() && record.isFinishing());

		SentenceMainActivity hub = hub();
		// A token the server never issued fails the signature check on the next request.
		SharePreUtils.saveToken2("not-issued", hub);
		click(hub, R.id.img2_show);
		SKonwMainActivity list = next(hub, SKonwMainActivity.class);
		confirm("您的账号在另一地登录或数字签名过期，是否重新登陆？");
		next(list, LoginActivity.class);
	}
}
