/*
 * Exercises the phrase and essay study and training screens reached from the home screen. It
 * checks which sounds are requested, which pictures load and which result bundle each training
 * ends on. Every MediaPlayer created is kept in players, and the media info provider makes each
 * source play for 100 ms. This lets quiet() wait for all sound to end and lets sounds() list what
 * was asked for. answer() waits for a prompt sound and for the pictures to accept taps, then taps
 * after response ms of real time. Study and training tests call the inherited paid() first, and
 * unpaidClosesTheApp does not.
 */
package com.example.earlylanguage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.earlylanguage.entity.Results;
import com.example.earlylanguage.essays.ELStudyActivity;
import com.example.earlylanguage.essays.ELTrainActivity;
import com.example.earlylanguage.essays.ELearnShowListActivity;
import com.example.earlylanguage.essays.EssaysMainActivity;
import com.example.earlylanguage.phrase.PhraseListShowActivity;
import com.example.earlylanguage.phrase.PhraseMainActivity;
import com.example.earlylanguage.phrase.PhraseStudyActivity;
import com.example.earlylanguage.phrase.PhraseTrainActivity;
import com.example.earlylanguage.result.ResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import stubs.Backend;

public class PhrasesEssaysTest extends AppTestBase {

	/**
	 * Filled by the create listener and never cleared within a test, so sounds() covers the whole
	 * test.
	 */
	final List<MediaPlayer> players = new ArrayList<>();

	/** The device plays each stream for 100 ms, its players kept. */
	@Before
	public void device() {
		// MediaInfo(100, 0) means each source lasts 100 ms with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	/** Waits until every sound started so far has played to its end. */
	void quiet() {
		// Players not yet given a source are ignored; every other player must have reached END.
		await(() -> players.stream().allMatch(p -> shadowOf(p).getSourceUri() == null
				|| shadowOf(p).getState() == ShadowMediaPlayer.State.END));
	}

	/** The sounds asked for so far, decoded. */
	List<String> sounds() {
		List<String> urls = new ArrayList<>();
		for (MediaPlayer p : players) {
			Uri uri = shadowOf(p).getSourceUri();
			if (uri != null) {
				// Decoded as UTF-8, so percent-encoded paths compare equal to the plain-text words
				// in the assertions.
				urls.add(URLDecoder.decode(uri.toString(), StandardCharsets.UTF_8));
			}
		}
		return urls;
	}

	/** Checks that the stand-in serves each sound asked for and that no picture failed to load. */
	void served() throws Exception {
		for (String s : sounds()) {
			// URI.create(...).toASCIIString() percent-encodes the non-ASCII path again for the
			// HTTP request.
			URL url = new URL(URI.create(s).toASCIIString());
			assertEquals(s, 200, ((HttpURLConnection) url.openConnection()).getResponseCode());
		}
		// If the network-check toast is the latest toast, a picture failed to load.
		assertNotEquals("请检查网络是否连接！", latestToast());
	}

	/**
	 * Scans only the list's current child views, keeping the last exact match, and repeats until a
	 * match appears.
	 */
	static View row(Activity list, int textId, String text) {
		ListView view = list.findViewById(R.id.listshow);
		View[] found = new View[1];
		await(() -> {
			for (int i = 0; i < view.getChildCount(); i++) {
				TextView t = view.getChildAt(i).findViewById(textId);
				if (t.getText().toString().equals(text)) {
					found[0] = view.getChildAt(i);
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/**
	 * Taps the given button in the matching row and returns the screen that it opens.
	 */
	static <T extends Activity> T open(Activity list, int textId, String text, int button, Class<T> type) {
		row(list, textId, text).findViewById(button).performClick();
		return next(list, type);
	}

	/**
	 * Reaches the phrase list through the early-learning button, the phrase entry and the hub's
	 * first image.
	 */
	static PhraseListShowActivity phrases() {
		HomePageActivity home = home(HomePageActivity.class);
		click(home, R.id.early_btn);
		click(home, R.id.studyPhrase);
		PhraseMainActivity hub = next(home, PhraseMainActivity.class);
		click(hub, R.id.img1_show);
		return next(hub, PhraseListShowActivity.class);
	}

	/**
	 * Reaches the essay list through the early-learning button, the essay entry and the hub's
	 * first image.
	 */
	static ELearnShowListActivity essays() {
		HomePageActivity home = home(HomePageActivity.class);
		click(home, R.id.early_btn);
		click(home, R.id.studyEssays);
		EssaysMainActivity hub = next(home, EssaysMainActivity.class);
		click(hub, R.id.img1_show);
		return next(hub, ELearnShowListActivity.class);
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static boolean drawn(Activity a, int id) {
		return ((ImageView) a.findViewById(id)).getDrawable() != null;
	}

	/** The child's response time in real ms: the screens time answers by the wall clock. */
	long response = 0;

	/** Waits until the pictures take a tap after the given sound, then taps one after the response time. */
	void answer(Activity train, String sound, int picture) {
		// The joined list must end with the sound, so the prompt, for example "/吃苹果.mp3", must be
		// the latest request. A click listener on the picture shows it takes taps.
		await(() -> String.join(" ", sounds()).endsWith(sound) && train.findViewById(picture).hasOnClickListeners());
		// With response 0 the tap follows at once. The essay training test sets 500 so that the
		// uploaded mean can be checked.
		long end = System.currentTimeMillis() + response;
		await(() -> System.currentTimeMillis() >= end);
		click(train, picture);
	}

	static void idle(int seconds) {
		// Advances the main looper's clock, running the posted tasks that fall due within the
		// given seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	static Bundle result(Activity train) {
		// The result screen receives its data as a bundle under the extra key "Date".
		return next(train, ResultActivity.class).getIntent().getBundleExtra("Date");
	}

	static List<String> accuracies(Bundle b) {
		List<String> out = new ArrayList<>();
		// listResult holds one Results for each pair or essay, for example "2/2" for a phrase pair
		// with both words right.
		for (Results r : (ArrayList<Results>) b.getSerializable("listResult")) {
			out.add(r.getAccuracy());
		}
		return out;
	}

	/**
	 * Both words of each pair are studied and trained in order: the first is answered with
	 * img_show1, the second with img_show2.
	 */
	static final List<String> PAIRS = List.of("吃苹果/喝牛奶", "洗手/刷牙", "看书/画画");
	/**
	 * The row text is the category, followed by the pairs joined by 、.
	 */
	static final String DONGBIN = "动宾: 吃苹果/喝牛奶、洗手/刷牙、看书/画画";

	@Test
	public void phraseListShowsTheRecordsWithTheirWords() {
		PhraseListShowActivity list = phrases();
		View row = row(list, R.id.content, DONGBIN);
		// The record's date shows as yesterday's ISO date with '-' turned into '.'.
		assertEquals(LocalDate.now().minusDays(1).toString().replace('-', '.'),
				((TextView) row.findViewById(R.id.tv_time)).getText().toString());
		row(list, R.id.content, "介宾: 小猪在桌子上/小猪在桌子下、小猪在房子里/小猪在房子外、小猪在椅子前/小猪在椅子后");
		row(list, R.id.content, "并列: 爷爷和奶奶/阿姨和叔叔、爷爷和叔叔/阿姨和奶奶、苹果和香蕉/牙刷和杯子");
	}

	@Test
	public void phraseStudyAsksThenShowsEachWordOnTap() throws Exception {
		paid();
		PhraseStudyActivity study = open(phrases(), R.id.content, DONGBIN, R.id.studybtn, PhraseStudyActivity.class);
		TextView text = study.findViewById(R.id.text_context);
		List<String> words = new ArrayList<>();
		// Six words in all. For each one, the prompt text shows and the picture loads, then a tap
		// shows the word and plays its clip.
		for (String pair : PAIRS) {
			for (String word : pair.split("/")) {
				assertEquals("他在做什么", text.getText().toString());
				await(() -> drawn(study, R.id.img_show));
				// quiet() before the tap lets the prompt sound end, and the quiet() after it lets
				// the word's clip end before the next word.
				quiet();
				click(study, R.id.img_show);
				assertEquals(word, text.getText().toString());
				words.add("http://assets.example/ClientSoftware/Phrase/Audio/1/" + word + ".mp3");
				quiet();
			}
		}
		// After the sixth word the screen finishes by itself.
		assertTrue(study.isFinishing());
		assertTrue(sounds().containsAll(words));
		assertTrue(sounds().contains("http://assets.example/ClientSoftware/Phrase/Audio/Other/他在做什么.mp3"));
		served();
	}

	@Test
	public void phraseTrainingAsksBothWordsOfEachPairAndEndsOnTheResult() throws Exception {
		paid();
		PhraseTrainActivity train = open(phrases(), R.id.content, DONGBIN, R.id.tranbtn, PhraseTrainActivity.class);
		for (String pair : PAIRS) {
			// The prompt sound names the word. Its picture is img_show1 for the first word of a
			// pair and img_show2 for the second.
			answer(train, "/" + pair.split("/")[0] + ".mp3", R.id.img_show1);
			answer(train, "/" + pair.split("/")[1] + ".mp3", R.id.img_show2);
		}
		Bundle b = result(train);
		assertEquals("动宾", b.getString("TrainsProject"));
		assertEquals(PAIRS, b.getStringArrayList("listValue"));
		// One accuracy per pair: six right answers give 2/2 for each.
		assertEquals(List.of("2/2", "2/2", "2/2"), accuracies(b));
		assertEquals("80", b.getString("Accuracy"));
		assertEquals("10", b.getString("WorkTime"));
		// The last pair's words and the Other prompts must also have been requested.
		assertTrue(sounds().containsAll(List.of("http://media.example/ClientSoftware/Phrase/Audio/1/看书.mp3",
				"http://media.example/ClientSoftware/Phrase/Audio/1/画画.mp3",
				"http://media.example/ClientSoftware/Phrase/Audio/Other/find.mp3",
				"http://media.example/ClientSoftware/Phrase/Audio/Other/是的.mp3")));
		// Both answer pictures must have loaded.
		assertTrue(drawn(train, R.id.img_show1) && drawn(train, R.id.img_show2));
		served();
	}

	@Test
	public void essayListShowsTheRecords() {
		ELearnShowListActivity list = essays();
		row(list, R.id.tv_content, "动物:房子里的老鼠");
		row(list, R.id.tv_content, "春天:大扫除");
		row(list, R.id.tv_content, "秋天:打扫落叶");
	}

	@Test
	public void essayStudyShowsTheIntroductionThenFourCaptionedPagesForBothMarkIndexValues() throws Exception {
		paid();
		ELearnShowListActivity list = essays();
		// Each entry pairs an essay label with the letter its page clips start with, A or B.
		String[][] essays = { { "动物:房子里的老鼠", "A" }, { "春天:大扫除", "B" } };
		for (String[] essay : essays) {
			ELStudyActivity study = open(list, R.id.tv_content, essay[0], R.id.studybtn, ELStudyActivity.class);
			// ':' becomes '/' for the audio path, so 动物:房子里的老鼠 gives 动物/房子里的老鼠. substring(3) then
			// drops the three characters 动物/ to give the title.
			String name = essay[0].replace(':', '/');
			assertEquals(name.substring(3), ((TextView) study.findViewById(R.id.text_tittle)).getText().toString());
			// The first nextPage shows the introduction with its four pictures.
			click(study, R.id.nextPage);
			assertTrue(shown(study, R.id.introduce_ll));
			await(() -> drawn(study, R.id.img_show1) && drawn(study, R.id.img_show2)
					&& drawn(study, R.id.img_show3) && drawn(study, R.id.img_show4));
			quiet();
			// Each later page shows the main picture and hides its caption until the picture is
			// tapped.
			for (int page = 1; page <= 4; page++) {
				click(study, R.id.nextPage);
				assertTrue(shown(study, R.id.main_ll) && !shown(study, R.id.introduce_ll)
						&& drawn(study, R.id.showMain_img) && !shown(study, R.id.showcontent_img));
				click(study, R.id.showMain_img);
				assertTrue(shown(study, R.id.showcontent_img) && drawn(study, R.id.showcontent_img));
				quiet();
			}
			String audio = "http://media.example/ClientSoftware/android/Essays/Audio/Audio/" + name + "/";
			List<String> played = sounds();
			assertTrue(played.contains(audio + "introduce.mp3"));
			for (int page = 1; page <= 4; page++) {
				// Clips are named by letter and page, so the first essay's pages play A1 to A4.
				assertTrue(played.contains(audio + essay[1] + page + ".mp3"));
			}
			served();
			// Finishing the study screen returns to the list, so the next essay's row can be
			// opened.
			study.finish();
		}
	}

	@Test
	public void essayTrainingRunsFourRoundsAgainstTheDistractorAndEndsOnTheResult() throws Exception {
		paid();
		ELTrainActivity train = open(essays(), R.id.tv_content, "动物:房子里的老鼠", R.id.tranbtn, ELTrainActivity.class);
		// Half a second passes between each moment the pictures take taps and the tap itself, so
		// the uploaded mean has a lower bound.
		response = 500;
		for (int round = 1; round <= 4; round++) {
			// Round n plays An; odd rounds are answered with img_show1 and even rounds with
			// img_show2.
			answer(train, "/A" + round + ".mp3", round % 2 == 1 ? R.id.img_show1 : R.id.img_show2);
		}
		ResultActivity result = next(train, ResultActivity.class);
		Bundle b = result.getIntent().getBundleExtra("Date");
		assertEquals("动物", b.getString("TrainsProject"));
		assertEquals(List.of("房子里的老鼠"), b.getStringArrayList("listValue"));
		assertEquals(List.of("4/4"), accuracies(b));
		assertTrue(sounds().contains("http://media.example/ClientSoftware/android/Essays/Audio/Audio/动物/房子里的老鼠/A4.mp3"));
		assertTrue(drawn(train, R.id.img_show) && drawn(train, R.id.content_img));
		served();
		// each round answered 0.5 s or more after its pictures took taps: so is the mean uploaded
		int before = Backend.results.size();
		click(result, R.id.img_upload);
		await(() -> Backend.results.size() > before);
		String content = Backend.results.get(before).get("Content");
		// The regex pulls the AverageTime number out of the uploaded Content string;
		// "AverageTime":"0.52", for example, gives 0.52.
		assertTrue(content, Float.parseFloat(content.replaceAll(".*\"AverageTime\":\"([0-9.]+)\".*", "$1")) >= 0.5f);
	}

	@Test
	public void aPageClipTappedRightAfterTurningThePagePlaysToItsEndAndCanPlayAgain() {
		paid();
		// Clips now last 1 s, so the tap right after the page turn comes while the clip is still
		// playing.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ELStudyActivity study = open(essays(), R.id.tv_content, "动物:房子里的老鼠", R.id.studybtn, ELStudyActivity.class);
		quiet();
		click(study, R.id.nextPage);
		click(study, R.id.showMain_img);
		// Waiting until the clip ends and then tapping again must request A1 a second time, for
		// two requests in all.
		quiet();
		click(study, R.id.showMain_img);
		assertEquals(2, sounds().stream().filter(s -> s.endsWith("/A1.mp3")).count());
	}

	/** A sound that cannot be loaded (network down, file missing) is skipped; no screen crashes. */
	@Test
	public void aSoundThatCannotBeLoadedIsSkippedWithoutACrash() throws Exception {
		paid();
		// DataSource matches the exact string the screen passes, so the essay paths here are
		// percent-encoded and the phrase paths are plain text.
		String essay = "http://media.example/ClientSoftware/android/Essays/Audio/Audio/" + URLEncoder.encode("动物", "UTF-8")
				+ "/" + URLEncoder.encode("房子里的老鼠", "UTF-8") + "/";
		Set<DataSource> missing = Set.of(DataSource.toDataSource(essay + "introduce.mp3"), DataSource.toDataSource(essay + "A1.mp3"),
				DataSource.toDataSource("http://assets.example/ClientSoftware/Phrase/Audio/Other/他在做什么.mp3"),
				DataSource.toDataSource("http://media.example/ClientSoftware/Phrase/Audio/1/吃苹果.mp3"));
		// These sources get no media info, which makes them unplayable in the shadow player. Every
		// other source still plays for 100 ms.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> missing.contains(ds) ? null : new ShadowMediaPlayer.MediaInfo(100, 0));
		ELStudyActivity study = open(essays(), R.id.tv_content, "动物:房子里的老鼠", R.id.studybtn, ELStudyActivity.class);
		click(study, R.id.nextPage);
		click(study, R.id.showMain_img);
		assertTrue(shown(study, R.id.main_ll) && shown(study, R.id.showcontent_img));
		ELTrainActivity train = open(essays(), R.id.tv_content, "动物:房子里的老鼠", R.id.tranbtn, ELTrainActivity.class);
		open(phrases(), R.id.content, DONGBIN, R.id.studybtn, PhraseStudyActivity.class);
		PhraseTrainActivity phrase = open(phrases(), R.id.content, DONGBIN, R.id.tranbtn, PhraseTrainActivity.class);
		// Two seconds of looper time let any failure run its course; neither training screen may
		// be finishing.
		idle(2);
		assertTrue(!train.isFinishing() && !phrase.isFinishing());
	}

	@Test
	public void wrongTapsAreNotCountedAndLeavingEarlyScoresTheRestZero() {
		paid();
		PhraseTrainActivity train = open(phrases(), R.id.content, DONGBIN, R.id.tranbtn, PhraseTrainActivity.class);
		// A wrong picture first, then the right one for the same sound: the wrong tap adds
		// nothing.
		answer(train, "/吃苹果.mp3", R.id.img_show2);
		answer(train, "/吃苹果.mp3", R.id.img_show1);
		// The second word gets the wrong picture before the test leaves, so the first pair scores
		// 1/2 and the untried pairs 0/2.
		answer(train, "/喝牛奶.mp3", R.id.img_show1);
		click(train, R.id.img_back);
		assertEquals(List.of("1/2", "0/2", "0/2"), accuracies(result(train)));

		ELTrainActivity essay = open(essays(), R.id.tv_content, "春天:大扫除", R.id.tranbtn, ELTrainActivity.class);
		// The essay follows the same pattern: B1 right on retry, B2 wrong, then back, which gives
		// 1 of 4 rounds.
		answer(essay, "/B1.mp3", R.id.img_show2);
		answer(essay, "/B1.mp3", R.id.img_show1);
		answer(essay, "/B2.mp3", R.id.img_show1);
		click(essay, R.id.img_back);
		assertEquals(List.of("1/4"), accuracies(result(essay)));
	}

	@Test
	public void unpaidClosesTheApp() {
		// No paid() call here, so opening the study screen brings up the balance alert.
		PhraseListShowActivity list = phrases();
		PhraseStudyActivity study = open(list, R.id.content, DONGBIN, R.id.studybtn, PhraseStudyActivity.class);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "余额不足请充值！"
				.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the alert finishes both the study screen and the list beneath it.
		await(() -> study.isFinishing() && list.isFinishing());
	}

	@Test
	public void expiredRowsSayExpired() {
		// A tap on an expired record's training or study button only shows the expired toast.
		row(phrases(), R.id.content, "并列: 爷爷和奶奶/阿姨和叔叔、爷爷和叔叔/阿姨和奶奶、苹果和香蕉/牙刷和杯子")
				.findViewById(R.id.tranbtn).performClick();
		assertEquals("已过期", latestToast());
		ELearnShowListActivity essays = essays();
		row(essays, R.id.tv_content, "秋天:打扫落叶").findViewById(R.id.studybtn).performClick();
		assertEquals("已过期", latestToast());
	}
}
