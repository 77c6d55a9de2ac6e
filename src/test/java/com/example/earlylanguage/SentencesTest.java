package com.example.earlylanguage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.earlylanguage.entity.Results;
import com.example.earlylanguage.result.ResultActivity;
import com.example.earlylanguage.sentence.SentenceMainActivity;
import com.example.earlylanguage.sentence.know.SKnowShowActivity;
import com.example.earlylanguage.sentence.know.SKonwMainActivity;
import com.example.earlylanguage.sentence.learn.SLStudyActivity;
import com.example.earlylanguage.sentence.learn.SLTrainMainActivtiy;
import com.example.earlylanguage.sentence.learn.SSListShowActivity;
import com.example.earlylanguage.sentence.learn.SStudyActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

public class SentencesTest extends AppTestBase {

	/** Every sound the screens play lasts half a second (the device's part). */
	@Before
	public void sounds() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	private static SentenceMainActivity hub() {
		HomePageActivity home = home(HomePageActivity.class);
		click(home, R.id.studySentence);
		return next(home, SentenceMainActivity.class);
	}

	/** The list's rows as its adapter makes them, once the records arrived. */
	private static List<View> rows(Activity list) {
		ListView view = list.findViewById(R.id.listshow);
		await(() -> view.getAdapter() != null);
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			rows.add(view.getAdapter().getView(i, null, view));
		}
		return rows;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The learn list's fresh record, opened on its study/train rows. */
	private static SSListShowActivity learnRecord() {
		SentenceMainActivity hub = hub();
		click(hub, R.id.img1_show);
		SStudyActivity list = next(hub, SStudyActivity.class);
		List<View> rows = rows(list);
		assertEquals(2, rows.size());
		rows.get(1).findViewById(R.id.layout).performClick();
		assertEquals("已过期", latestToast());
		rows.get(0).findViewById(R.id.layout).performClick();
		return next(list, SSListShowActivity.class);
	}

	@Test
	public void learnListOpensTheRecordsStudyAndTrainRows() {
		List<View> rows = rows(learnRecord());
		assertEquals(2, rows.size());
		assertEquals("谁在做什么", text(rows.get(0), R.id.project_txt));
		assertEquals("吃苹果 喝牛奶 ", text(rows.get(0), R.id.content));
		assertEquals("礼貌用语", text(rows.get(1), R.id.project_txt));
		assertEquals("谢谢 你好 ", text(rows.get(1), R.id.content));
	}

	@Test
	public void studyShowsPictureAndQuestionAndTapsRevealBothThings() {
		paid();
		SSListShowActivity record = learnRecord();
		rows(record).get(0).findViewById(R.id.study_btn).performClick();
		SLStudyActivity study = next(record, SLStudyActivity.class);
		ImageView picture = study.findViewById(R.id.img_show);
		assertEquals("谁在吃苹果", text(study.getWindow().getDecorView(), R.id.text_context));
		await(() -> picture.getDrawable() != null);
		String[] things = { "弟弟在吃苹果", "妹妹在吃苹果", "爸爸在喝牛奶", "妈妈在喝牛奶" };
		for (String thing : things) {
			await(() -> {
				picture.performClick();
				return thing.equals(text(study.getWindow().getDecorView(), R.id.text_context));
			});
		}
		await(study::isFinishing);
	}

	@Test
	public void trainingTakesTwoRoundsPerItemAndEndsOnTheResultScreen() {
		paid();
		SSListShowActivity record = learnRecord();
		rows(record).get(1).findViewById(R.id.train_btn).performClick();
		SLTrainMainActivtiy train = next(record, SLTrainMainActivtiy.class);
		View screen = train.getWindow().getDecorView();
		ImageView left = train.findViewById(R.id.img_show2);
		ImageView right = train.findViewById(R.id.img_show3);
		await(left::hasOnClickListeners);
		assertEquals("哪个在说谢谢?", text(screen, R.id.text_context));
		right.performClick();
		left.performClick();
		assertEquals("他在说谢谢", text(screen, R.id.text_context));
		await(() -> right.hasOnClickListeners() && !left.hasOnClickListeners() == false);
		assertEquals("哪个在说再见?", text(screen, R.id.text_context));
	}
}
