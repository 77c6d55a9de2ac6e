/*
 * Drives the early-language word screens end to end under Robolectric. Each test walks from the
 * home page into the word hub, then into the learn list or the know detail. It opens a study or
 * training screen, taps pictures until the screen ends, and checks the result screen, uploads,
 * dialogs and the sounds played. device() runs before each test: it gives every MediaPlayer a 100
 * ms duration, collects each created player's shadow into players, and registers a frame for each
 * verb clip. The helpers build on one another: words() opens the hub, learn() and know() open a
 * list, open() opens a row's screen, play() taps until the screen ends, and train() chains these
 * to the ResultActivity. mediaServed() then asks the server again for every source URI the players
 * were given.
 */
package com.example.earlylanguage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Instrumentation;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.example.earlylanguage.entity.StudyWord;
import com.example.earlylanguage.jdbc.MyDatabaseHelper;
import com.example.earlylanguage.login.LoginActivity;
import com.example.earlylanguage.result.ResultActivity;
import com.example.earlylanguage.sharepreferences.SharePreUtils;
import com.example.earlylanguage.terms.TermsMainActivity;
import com.example.earlylanguage.terms.know.TKListShowActivity;
import com.example.earlylanguage.terms.know.TKStudy2Activity;
import com.example.earlylanguage.terms.know.TKStudyActivity;
import com.example.earlylanguage.terms.know.TKTMFaetActivity;
import com.example.earlylanguage.terms.know.TKTrainMainActivity;
import com.example.earlylanguage.terms.know.TermsKnowActivity;
import com.example.earlylanguage.terms.learn.TLStudy2Activity;
import com.example.earlylanguage.terms.learn.TLStudyActivity;
import com.example.earlylanguage.terms.learn.TLTrain2Activity;
import com.example.earlylanguage.terms.learn.TLTrainActivity;
import com.example.earlylanguage.terms.learn.TermsLearnActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import stubs.Backend;

public class WordsTest extends AppTestBase {
	/**
	 * device() checks the server and registers a frame for each of these five names, on both media
	 * hosts.
	 */
	static final String[] VERBS = { "吃饭", "喝水", "洗手", "睡觉", "骑" };
	/**
	 * Filled by the create listener in creation order and never cleared within a test, so "last
	 * player" checks read the most recently created player.
	 */
	final List<ShadowMediaPlayer> players = new ArrayList<>();

	/** The device's part: every sound plays for 100 ms, each verb clip's first frame decodes. */
	@Before
	public void device() throws Exception {
		// Every source reports a 100 ms duration and a preparation delay of 0, so playback
		// completes after 100 ms of looper time. missingClipsLeaveEachScreenStanding replaces this
		// provider for its own sources.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		for (String verb : VERBS) {
			for (String host : new String[] { "media", "media-host" }) {
				String clip = "http://" + host + ".example/ClientSoftware/Language/FlashEx/" + verb + ".mp4";
				// The server is asked first, so a clip the server lacks fails the setup with its
				// URL as the message.
				assertEquals(clip, 200, status(clip));
				// Registers a 4x4 bitmap as the frame at time 1 for this exact URL string, so only
				// a request with the same host and spelling matches it.
				ShadowMediaMetadataRetriever.addFrame(clip, new HashMap<>(), 1, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
			}
		}
	}

	static int status(String url) throws Exception {
		// toASCIIString percent-encodes the non-ASCII file names, so the URL can be sent. Only the
		// response code is read, not the body.
		HttpURLConnection c = (HttpURLConnection) new URL(new URI(url).toASCIIString()).openConnection();
		return c.getResponseCode();
	}

	/** Every sound that the screens opened from the network is there on the stand-in. */
	void mediaServed() throws Exception {
		for (ShadowMediaPlayer p : players) {
			// Players that never got a URI source are skipped. Each other URI is fetched again,
			// and the failure message names the clip.
			if (p.getSourceUri() != null) {
				assertEquals(p.getSourceUri().toString(), 200, status(p.getSourceUri().toString()));
			}
		}
	}

	/**
	 * Flattens a view tree into text: each child of a group is followed by '|', nested groups
	 * recurse, and views that are not text give "". Example: a row holding TextViews "a" and "b"
	 * gives "a|b|", which tests split on '|' to pick a column.
	 */
	static String text(View v) {
		if (v instanceof ViewGroup) {
			StringBuilder s = new StringBuilder();
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				s.append(text(((ViewGroup) v).getChildAt(i))).append('|');
			}
			return s.toString();
		}
		return v instanceof TextView ? ((TextView) v).getText().toString() : "";
	}

	static View row(Activity a, int id, int position) {
		ListView list = a.findViewById(id);
		// Lists fill only after their data arrives, so this waits for more than position rows.
		// getView is called with no recycled view, so a fresh row is built whose listeners can be
		// clicked directly.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
		return list.getAdapter().getView(position, null, list);
	}

	/** Taps the view once it answers taps. */
	static void tap(Activity a, int id) {
		// The cast selects shadowOf(View). Screens attach listeners only after loading, so
		// clicking earlier would do nothing.
		await(() -> shadowOf((View) a.findViewById(id)).getOnClickListener() != null);
		click(a, id);
	}

	/** Taps the views while they answer taps, until the screen closes or starts the next one. */
	static void play(Activity a, int... ids) {
		// On each pass of the condition, every listed view that currently has a listener is
		// tapped, and missing ids are skipped. peekNextStartedActivity leaves the started intent
		// queued for the caller.
		await(() -> {
			for (int id : ids) {
				View v = a.findViewById(id);
				if (v != null && shadowOf(v).getOnClickListener() != null) {
					v.performClick();
				}
			}
			// The condition holds when the screen finishes or when it has started another screen.
			return a.isFinishing() || shadowOf(a).peekNextStartedActivity() != null;
		});
	}

	static TermsMainActivity words() {
		HomePageActivity home = home(HomePageActivity.class);
		click(home, R.id.early_btn);
		click(home, R.id.studyTerms);
		// The path is the home page, then the early button, then the study-terms button, then the
		// word hub.
		return next(home, TermsMainActivity.class);
	}

	static TermsLearnActivity learn(TermsMainActivity hub) {
		click(hub, R.id.img1_show);
		return next(hub, TermsLearnActivity.class);
	}

	static TKListShowActivity know(TermsMainActivity hub) {
		click(hub, R.id.img2_show);
		TermsKnowActivity list = next(hub, TermsKnowActivity.class);
		// Row 1 is tapped first and must answer with the expiry toast; row 0 then opens the
		// detail.
		row(list, R.id.listshow, 1).findViewById(R.id.layout).performClick();
		assertEquals("已过期", latestToast());
		row(list, R.id.listshow, 0).findViewById(R.id.layout).performClick();
		return next(list, TKListShowActivity.class);
	}

	/** A row's button; the noun study asks first for cartoon (surebtn) or real (lessbtn) pictures. */
	static <T extends Activity> T open(Activity list, int position, int button, int choice, Class<T> type) {
		row(list, R.id.listshow, position).findViewById(button).performClick();
		// A choice of 0 means the row opens its screen directly. Otherwise the DialogFragment
		// tagged "TAG" and its view are awaited before the choice button inside it is clicked.
		if (choice != 0) {
			await(() -> list.getFragmentManager().findFragmentByTag("TAG") != null);
			DialogFragment fg = (DialogFragment) list.getFragmentManager().findFragmentByTag("TAG");
			await(() -> fg.getView() != null);
			fg.getView().findViewById(choice).performClick();
		}
		return next(list, type);
	}

	/**
	 * Opens the training screen behind button, taps ids until it ends, and returns the result
	 * screen it starts.
	 */
	static ResultActivity train(Activity from, int button, Class<? extends Activity> type, int... ids) {
		click(from, button);
		Activity train = next(from, type);
		play(train, ids);
		return next(train, ResultActivity.class);
	}

	static String shown(Activity a, int id) {
		// Assumes the view with this id is a TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void learnListShowsItsRecordsWithExpiryAndTheCartoonOrRealChoice() {
		TermsLearnActivity list = learn(words());
		// In the expected text, items within a category are joined by the backspace character
		// '\b', and the two text views of the row are separated by text()'s '|'.
		assertTrue(text(row(list, R.id.listshow, 0)).contains("水果:\b苹果\b香蕉|动物:\b小狗\b小猫"));
		assertTrue(text(row(list, R.id.listshow, 1)).contains("日常动作:\b吃饭\b喝水\b洗手\b睡觉"));
		// Row 2's training button must answer with the expiry toast instead of opening a screen.
		row(list, R.id.listshow, 2).findViewById(R.id.tranbtn).performClick();
		assertEquals("已过期", latestToast());
		// Choosing surebtn must put isCarton=true into the "Date" bundle of the study screen's
		// intent.
		assertTrue(open(list, 0, R.id.studybtn, R.id.surebtn, TLStudyActivity.class).getIntent().getBundleExtra("Date").getBoolean("isCarton"));
	}

	@Test
	public void nounStudyShowsEachRealPictureAndSaysTheWord() throws Exception {
		paid();
		// lessbtn selects real pictures. The first word shown must be the first fruit of row 0.
		TLStudyActivity study = open(learn(words()), 0, R.id.studybtn, R.id.lessbtn, TLStudyActivity.class);
		assertEquals("苹果", shown(study, R.id.text_context));
		play(study, R.id.img_show);
		assertTrue(study.isFinishing());
		mediaServed();
	}

	/** A child taps again while the next verb's prompt still plays: the tap waits for the prompt, each answer says its own verb. */
	@Test
	public void verbStudyShowsEachClipAndSaysTheWord() throws Exception {
		paid();
		TLStudy2Activity study = open(learn(words()), 1, R.id.studybtn, 0, TLStudy2Activity.class);
		List<String> seen = new ArrayList<>();
		View picture = study.findViewById(R.id.img_show);
		// Each pass records the shown word only when it differs from the last recorded one, so
		// polling the same word many times counts it once. The picture is tapped whenever it has a
		// listener, even while a prompt plays.
		await(() -> {
			String word = shown(study, R.id.text_context).trim();
			if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(word)) {
				seen.add(word);
			}
			if (shadowOf(picture).getOnClickListener() != null) {
				picture.performClick();
			}
			return study.isFinishing();
		});
		assertEquals("[吃饭, 喝水, 洗手, 睡觉]", seen.toString());
		// Takes the file names of the players whose URI contains the prompt prefix. There must be
		// exactly one per verb, in order, so a tap during a prompt must neither skip nor repeat a
		// word's sound.
		assertEquals("[他在吃饭.mp3, 他在喝水.mp3, 他在洗手.mp3, 他在睡觉.mp3]", players.stream().map(p -> String.valueOf(p.getSourceUri()))
				.filter(clip -> clip.contains("他在")).map(clip -> clip.substring(clip.lastIndexOf('/') + 1)).collect(Collectors.toList()).toString());
		mediaServed();
	}

	@Test
	public void nounTrainingEndsOnTheResultScreen() throws Exception {
		paid();
		TLTrainActivity train = open(learn(words()), 0, R.id.tranbtn, 0, TLTrainActivity.class);
		// Tapping both pictures answers each item right. split("\\|")[2] is the third cell of row
		// 3, the right/total count.
		play(train, R.id.img_show1, R.id.img_show2);
		ResultActivity result = next(train, ResultActivity.class);
		assertEquals("100%", shown(result, R.id.total_accuracy));
		assertEquals("2/2", text(row(result, R.id.listview, 3)).split("\\|")[2]);
		mediaServed();
	}

	@Test
	public void verbTrainingEndsOnTheResultScreenThatUploadsIt() throws Exception {
		paid();
		TLTrain2Activity train = open(learn(words()), 1, R.id.tranbtn, 0, TLTrain2Activity.class);
		play(train, R.id.img_show1);
		ResultActivity result = next(train, ResultActivity.class);
		assertEquals("小明", shown(result, R.id.username));
		// The time is shown as "yyyy-MM-dd HH:mm:ss", without the 'T' or milliseconds that the
		// server's record times carry.
		assertTrue(shown(result, R.id.time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertTrue(shown(result, R.id.trainsproject).startsWith("日常动作、"));
		assertEquals("80%", shown(result, R.id.targetaccuracy));
		assertEquals("10秒", shown(result, R.id.timelimit));
		assertTrue(shown(result, R.id.total_average_time).matches("\\d+\\.\\d\\d秒"));
		assertEquals("100%", shown(result, R.id.total_accuracy));
		assertTrue(text(row(result, R.id.listview, 3)).contains("睡觉|"));
		// posted is the list size before this upload, so get(posted) is the form this upload added
		// even when earlier tests posted too.
		int posted = Backend.results.size();
		click(result, R.id.img_upload);
		await(result::isFinishing);
		assertEquals("上传成功！", latestToast());
		assertEquals("102", Backend.results.get(posted).get("PID"));
		assertTrue(Backend.results.get(posted).get("Content").contains("睡觉"));
		// Opens the app's local result database at version 2 and reads its newest row. Its type
		// and hasread columns are concatenated, so the expected value ends with the unread flag
		// "n".
		Cursor c = new MyDatabaseHelper(result, "ComitResultdb.db", null, 2).getReadableDatabase()
				.rawQuery("select type, hasread from comitresult", null);
		assertTrue(c.moveToLast());
		assertEquals("早期语言干预——认识词语n", c.getString(0) + c.getString(1));
		mediaServed();
	}

	/** The required check: a wrong picture is not counted as right; then an upload with a stale token. */
	@Test
	public void wrongPictureCountsAsNothingAndAnInvalidSignatureAsksToSignInAgain() throws Exception {
		paid();
		TLTrainActivity train = open(learn(words()), 0, R.id.tranbtn, 0, TLTrainActivity.class);
		// One wrong tap, then back, ends the training early. Accuracy must be 0% and row 0 must
		// read 0/2.
		tap(train, R.id.img_show2);
		click(train, R.id.img_back);
		ResultActivity result = next(train, ResultActivity.class);
		assertEquals("0%", shown(result, R.id.total_accuracy));
		assertTrue(text(row(result, R.id.listview, 0)).contains("|0/2|"));
		// Backend.user() returns null for a token it never issued, so submit answers with the
		// bad-signature body.
		SharePreUtils.saveToken2("stale", result);
		click(result, R.id.img_upload);
		// The dialog is matched by its title. Its positive button must lead to the login screen.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "账号异常".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		next(result, LoginActivity.class);
	}

	@Test
	public void knowListOpensTheDetailFromTheRecordAndAssets() {
		TKListShowActivity detail = know(words());
		assertEquals("生活用品:\b牙刷、杯子、毛巾", shown(detail, R.id.content));
		assertEquals("大小长短:\b大和小、长和短", shown(detail, R.id.feat_content));
		assertEquals("水果:\b苹果、香蕉", shown(detail, R.id.classfic_content));
		assertEquals("生活搭配:\b牙刷和牙膏、袜子和鞋子", shown(detail, R.id.matchcontent));
	}

	@Test
	public void knowStudiesOfFunctionFeaturesAndClassification() throws Exception {
		paid();
		TKListShowActivity detail = know(words());
		// Studies 1 and 3 end by tapping the single picture until the screen finishes.
		for (int button : new int[] { R.id.study1_btn, R.id.study3_btn }) {
			click(detail, button);
			TKStudyActivity study = next(detail, TKStudyActivity.class);
			play(study, R.id.img_show);
			assertTrue(study.isFinishing());
		}
		click(detail, R.id.study2_btn);
		TKStudyActivity features = next(detail, TKStudyActivity.class);
		// The features study has two items. Each is answered with img_show1 and then img_show2,
		// each tap waiting for its listener.
		for (int item = 0; item < 2; item++) {
			tap(features, R.id.img_show1);
			tap(features, R.id.img_show2);
		}
		await(features::isFinishing);
		mediaServed();
	}

	@Test
	public void knowMatchingStudy() throws Exception {
		paid();
		TKListShowActivity detail = know(words());
		click(detail, R.id.study4_btn);
		TKStudy2Activity study = next(detail, TKStudy2Activity.class);
		play(study, R.id.img_show);
		assertTrue(study.isFinishing());
		mediaServed();
	}

	@Test
	public void knowTrainingsOfFunctionClassificationAndMatchingEndOnTheResultScreen() throws Exception {
		paid();
		TKListShowActivity detail = know(words());
		// Trainings 1, 3 and 4 share TKTrainMainActivity and are won by tapping img_show3
		// repeatedly.
		for (int button : new int[] { R.id.train1_btn, R.id.train3_btn, R.id.train4_btn }) {
			ResultActivity result = train(detail, button, TKTrainMainActivity.class, R.id.img_show3);
			assertEquals("100%", shown(result, R.id.total_accuracy));
			assertEquals("80%", shown(result, R.id.targetaccuracy));
		}
		mediaServed();
	}

	@Test
	public void knowFeaturesTrainingEndsOnTheResultScreen() throws Exception {
		paid();
		ResultActivity result = train(know(words()), R.id.train2_btn, TKTMFaetActivity.class, R.id.img_show1, R.id.img_show2);
		// Row 1 of the result must be the second features item.
		assertTrue(text(row(result, R.id.listview, 1)).startsWith("长和短|"));
		assertEquals("100%", shown(result, R.id.total_accuracy));
		mediaServed();
	}

	/** Each know training gets its own section's time limit and target accuracy. */
	@Test
	public void knowTrainingsGetTheirOwnSectionsTimeAndAccuracy() {
		StudyWord word = (StudyWord) know(words()).getIntent().getBundleExtra("Date").getSerializable("studyWord");
		// Gives the features, classification and matching sections distinct time and accuracy
		// values (61/81, 62/82, 63/83), while the function section keeps 60/80. The detail is then
		// rebuilt from the edited record.
		word.setContent(word.getContent().replace("features,2,1,60,80", "features,2,1,61,81")
				.replace("classification,2,1,60,80", "classification,2,1,62,82").replace("matching,2,1,60,80", "matching,2,1,63,83"));
		Bundle date = new Bundle();
		date.putSerializable("studyWord", word);
		TKListShowActivity detail = Robolectric.buildActivity(TKListShowActivity.class, new Intent().putExtra("Date", date)).setup().get();
		int[] buttons = { R.id.train1_btn, R.id.train2_btn, R.id.train3_btn, R.id.train4_btn };
		for (int i = 0; i < buttons.length; i++) {
			click(detail, buttons[i]);
			// getNextStartedActivity consumes each intent, so every pass reads the intent from its
			// own click.
			Bundle sent = shadowOf(detail).getNextStartedActivity().getBundleExtra("Date");
			// Button i must send Time "6i" and Accuracy "8i". For example, i=0 (function) expects
			// "60s 80%" and i=3 (matching) expects "63s 83%", so each button must read its own
			// section.
			assertEquals("6" + i + "s 8" + i + "%", sent.getString("Time") + "s " + sent.getString("Accuracy") + "%");
		}
	}

	/** The picture a study screen shows. */
	static Bitmap picture(Activity a) {
		Drawable shown = ((ImageView) a.findViewById(R.id.img_show)).getDrawable();
		// Null when nothing is shown yet. Assumes the drawable is a BitmapDrawable.
		return shown == null ? null : ((BitmapDrawable) shown).getBitmap();
	}

	/** Waits until the prompt, over once, plays again unasked. */
	void awaitRepeatedPrompt() {
		// A one-element array, because the lambda cannot assign a local variable.
		ShadowMediaPlayer[] first = new ShadowMediaPlayer[1];
		await(() -> {
			ShadowMediaPlayer p = players.isEmpty() ? null : players.get(players.size() - 1);
			boolean playing = p != null && p.getState() == ShadowMediaPlayer.State.STARTED;
			if (first[0] == null && playing) {
				first[0] = p;
			}
			// The first player seen STARTED is remembered. The condition holds once the newest
			// player is STARTED and is a different object, meaning a second sound began without a
			// tap.
			return playing && p != first[0];
		});
	}

	/** A tap while the prompt repeats still says the word and moves on: noun and verb study. */
	@Test
	public void aTapWhileThePromptRepeatsMovesOn() {
		paid();
		TermsLearnActivity list = learn(words());
		TLStudyActivity nouns = open(list, 0, R.id.studybtn, R.id.lessbtn, TLStudyActivity.class);
		awaitRepeatedPrompt();
		Bitmap first = picture(nouns);
		click(nouns, R.id.img_show);
		// The bitmap is compared by identity, so any new picture object counts as moving on.
		await(() -> picture(nouns) != first);
		// The noun screen is destroyed before the verb study opens, so only one study screen is
		// live.
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(nouns);
		TLStudy2Activity verbs = open(list, 1, R.id.studybtn, 0, TLStudy2Activity.class);
		awaitRepeatedPrompt();
		click(verbs, R.id.img_show);
		// The tap during the repeated prompt must advance from the first verb to the second.
		await(() -> shown(verbs, R.id.text_context).trim().equals("喝水"));
	}

	/** A wrong tap is answered, and a right tap while that answer plays still goes on: features study, trainings. */
	@Test
	public void aRightTapWhileAWrongOneIsAnsweredGoesOn() {
		paid();
		TKListShowActivity detail = know(words());
		click(detail, R.id.study2_btn);
		TKStudyActivity features = next(detail, TKStudyActivity.class);
		// Each item has two questions, answered right by img_show1 and then by img_show2. Each
		// question is first tapped wrong, once a listener is set, and then tapped right at once,
		// while the wrong answer's sound still plays.
		for (int item = 0; item < 2; item++) {
			tap(features, R.id.img_show2);
			click(features, R.id.img_show1);
			tap(features, R.id.img_show1);
			click(features, R.id.img_show2);
		}
		await(features::isFinishing);
		for (int button : new int[] { R.id.train3_btn, R.id.train4_btn }) {
			click(detail, button);
			TKTrainMainActivity train = next(detail, TKTrainMainActivity.class);
			tap(train, R.id.img_show2);
			// The wrong tap must start the error sound under /Normal/.
			assertTrue(String.valueOf(players.get(players.size() - 1).getSourceUri()).endsWith("/Normal/错了.mp3"));
			// The right picture is clicked at once, during the error sound, and play then finishes
			// the training. 100% shows the wrong tap was not counted.
			click(train, R.id.img_show3);
			play(train, R.id.img_show3);
			assertEquals("100%", shown(next(train, ResultActivity.class), R.id.total_accuracy));
		}
	}

	/** A clip missing on the server (no player for it), or a clip whose picture can't be read: each screen stays. */
	@Test
	public void missingClipsLeaveEachScreenStanding() throws Exception {
		paid();
		String audio = "http://media.example/ClientSoftware/Language/AudioEx/";
		List<DataSource> missing = new ArrayList<>();
		for (String clip : new String[] { "http://media-host.example/ClientSoftware/Language/AudioEx/正在干什么.mp3",
				audio + URLEncoder.encode("喝水.mp3", "UTF-8"), audio + URLEncoder.encode("苹果.mp3", "UTF-8"),
				"http://assets.example/ClientSoftware/Language/AudioEx/" + URLEncoder.encode("苹果.mp3", "UTF-8"),
				audio + "Features/PleaseFind/1/1/请找出大的.mp3", audio + "Features/ThisOne/1/1/这个是大的.mp3",
				audio + "Matching/ThisIs/1/这是牙刷.mp3" }) {
			// toDataSource must give sources equal to those the screens build, so contains() in
			// the provider below matches them. The encoded names match screens that request the
			// URL-encoded form.
			missing.add(DataSource.toDataSource(clip));
		}
		// These sources get no media info; every other source keeps the 100 ms duration.
		ShadowMediaPlayer.setMediaInfoProvider(source -> missing.contains(source) ? null : new ShadowMediaPlayer.MediaInfo(100, 0));
		for (String clip : new String[] { "http://media.example/ClientSoftware/Language/FlashEx/喝水.mp4",
				"http://media-host.example/ClientSoftware/Language/FlashEx/吃饭.mp4" }) {
			// Frame extraction for these two clips throws, so their screens get no picture from
			// them.
			ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(clip), new RuntimeException("setDataSource failed"));
		}
		TermsMainActivity hub = words();
		TermsLearnActivity list = learn(hub);
		TKListShowActivity detail = know(hub);
		List<Activity> screens = new ArrayList<>();
		screens.add(open(list, 1, R.id.studybtn, 0, TLStudy2Activity.class));
		click(detail, R.id.study2_btn);
		screens.add(next(detail, TKStudyActivity.class));
		click(detail, R.id.study4_btn);
		screens.add(next(detail, TKStudy2Activity.class));
		click(detail, R.id.train2_btn);
		TKTMFaetActivity faet = next(detail, TKTMFaetActivity.class);
		screens.add(open(list, 0, R.id.tranbtn, 0, TLTrainActivity.class));
		TLStudyActivity study = open(list, 0, R.id.studybtn, R.id.lessbtn, TLStudyActivity.class);
		TLTrain2Activity verbs = open(list, 1, R.id.tranbtn, 0, TLTrain2Activity.class);
		// Waits until the noun study and the features training show a picture, then lets 1 s of
		// looper time pass before tapping.
		await(() -> picture(study) != null && ((ImageView) faet.findViewById(R.id.img_showbg)).getDrawable() != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		click(study, R.id.img_show);
		tap(verbs, R.id.img_show1);
		// The verb training must still move to its second verb even though that verb's sound has
		// no media info.
		await(() -> shown(verbs, R.id.text_context).trim().equals("喝水"));
		// 3 s more of looper time lets pending sounds and timers run before the screens are
		// checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		screens.addAll(List.of(faet, study, verbs));
		for (Activity screen : screens) {
			assertFalse(screen.isFinishing());
		}
	}

	/** A screen left or put in the background plays nothing more: noun study and verb training left, verb study paused. */
	@Test
	public void leftOrPausedScreensPlayNothingMore() {
		paid();
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		TermsLearnActivity list = learn(words());
		TLStudy2Activity verbs = open(list, 1, R.id.studybtn, 0, TLStudy2Activity.class);
		// The verb study is paused only after it can be tapped, that is, after it has loaded.
		await(() -> shadowOf((View) verbs.findViewById(R.id.img_show)).getOnClickListener() != null);
		instrumentation.callActivityOnPause(verbs);
		int from = players.size();
		TLStudyActivity nouns = open(list, 0, R.id.studybtn, R.id.lessbtn, TLStudyActivity.class);
		// from marks the player count before the noun study opens. The wait ends when a newer
		// player has reached END, the finished prompt.
		await(() -> players.size() > from && players.get(players.size() - 1).getState() == ShadowMediaPlayer.State.END);
		click(nouns, R.id.img_show);
		ShadowMediaPlayer word = players.get(players.size() - 1);
		// Runs main-looper tasks one at a time and stops as soon as the word's player ends, before
		// the task that shows the next picture runs.
		while (word.getState() != ShadowMediaPlayer.State.END) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// the word is said, the next picture on its way (its answer not run yet): back
		Bitmap first = picture(nouns);
		click(nouns, R.id.img_back);
		instrumentation.callActivityOnDestroy(nouns);
		// played is the player count once the noun screen is gone. The verb training is then
		// opened and left at once.
		int played = players.size();
		TLTrain2Activity train = open(list, 1, R.id.tranbtn, 0, TLTrain2Activity.class);
		click(train, R.id.img_back);
		instrumentation.callActivityOnDestroy(train);
		// The queued next-picture task still runs after leaving. The following 15 s of looper time
		// must create no player.
		await(() -> picture(nouns) != first);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertEquals(played, players.size());
		// Resuming the paused verb study must make it play again.
		instrumentation.callActivityOnResume(verbs);
		await(() -> players.size() > played);
	}

	/** The stand-in answers unpaid: each study and training screen says so; OK closes the app. */
	@Test
	public void unpaidStudyAndTrainingScreensCloseTheApp() {
		TermsMainActivity hub = words();
		TermsLearnActivity list = learn(hub);
		TKListShowActivity detail = know(hub);
		List<Activity> screens = new ArrayList<>();
		screens.add(open(list, 0, R.id.studybtn, R.id.surebtn, TLStudyActivity.class));
		screens.add(open(list, 1, R.id.studybtn, 0, TLStudy2Activity.class));
		screens.add(open(list, 0, R.id.tranbtn, 0, TLTrainActivity.class));
		screens.add(open(list, 1, R.id.tranbtn, 0, TLTrain2Activity.class));
		click(detail, R.id.study1_btn);
		screens.add(next(detail, TKStudyActivity.class));
		click(detail, R.id.study4_btn);
		screens.add(next(detail, TKStudy2Activity.class));
		click(detail, R.id.train1_btn);
		screens.add(next(detail, TKTrainMainActivity.class));
		AlertDialog[] unpaid = new AlertDialog[1];
		for (Activity screen : screens) {
			unpaid[0] = null;
			await(() -> {
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					Context owner = d.getContext();
					// A dialog's context may be wrapped, so the wrappers are unwound to the
					// Activity that owns the dialog.
					while (!(owner instanceof Activity)) {
						owner = ((ContextWrapper) owner).getBaseContext();
					}
					// Only a showing dialog of this screen with the unpaid message counts, so each
					// screen must show its own dialog.
					if (owner == screen && d.isShowing() && "余额不足请充值！".equals(shadowOf((AlertDialog) d).getMessage().toString())) {
						unpaid[0] = (AlertDialog) d;
					}
				}
				return unpaid[0] != null;
			});
		}
		// OK on the last screen's dialog must finish the hub and every screen opened from it.
		unpaid[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(hub::isFinishing);
		for (Activity screen : screens) {
			assertTrue(screen.isFinishing());
		}
	}

	/** The records' times come without fractional seconds (as when the milliseconds are zero). */
	@Test
	public void resultScreenShowsARecordTimeWithoutFractionalSeconds() throws Exception {
		paid();
		Backend.https.removeContext("/prescription/");
		Backend.https.createContext("/prescription/", ex -> {
			URL served = new URL("http://api.clinic.example" + ex.getRequestURI());
			byte[] body = new String(served.openStream().readAllBytes(), StandardCharsets.UTF_8)
					.replaceAll("(T\\d\\d:\\d\\d:\\d\\d)\\.\\d+", "$1").getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			// The length is taken from the rewritten body, which is shorter than the fetched one.
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		TLTrainActivity train = open(learn(words()), 0, R.id.tranbtn, 0, TLTrainActivity.class);
		play(train, R.id.img_show1, R.id.img_show2);
		ResultActivity result = next(train, ResultActivity.class);
		// The result screen must still show the full date and time when the record's time has no
		// milliseconds.
		assertTrue(shown(result, R.id.time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}
}
