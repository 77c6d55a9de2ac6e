/*
 * Runs a two-picture word drill. For each word in the list it shows a still frame taken from a
 * remote clip and plays the word's audio. It then shows two frames, one for this word and one for
 * the next word or a fixed clip, and waits for the learner to tap one. Timed handler messages and
 * chained MediaPlayer completion listeners drive each step: firstLoad posts 10086, handlerMessage
 * calls playMusic, and playMusic's nested listeners finally enable the taps. A tap on the first
 * image records a result and moves to the next word. Finishing the list or pressing back opens
 * ResultActivity. While the screen is resumed, message 10001 repeats a request every 5 s.
 */
package com.example.earlylanguage.terms.learn;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.earlylanguage.BaseActivity;
import com.example.earlylanguage.R;
import com.example.earlylanguage.entity.Results;
import com.example.earlylanguage.entity.StudyWord;
import com.example.earlylanguage.result.ResultActivity;
import com.example.earlylanguage.sharepreferences.SharePreUtils;
import com.example.earlylanguage.staticstate.StaticConst;
import com.example.earlylanguage.utils.HandlerUtils;
import com.example.earlylanguage.utils.L;
import com.example.earlylanguage.utils.SplitStringUtil;
import com.example.earlylanguage.utils.VolleyHttpclient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("deprecation")
public class TLTrain2Activity extends BaseActivity implements
		HandlerUtils.OnReceiveMessageListener {

	private TextView textTittle;
	private TextView textContent;
	private ImageView imgShow;
	private ImageView imgShow1;
	private ImageView imgShow2;

	private LinearLayout linearFrame1;
	private LinearLayout linearFrame2;
	private String trainsProject = "";
	private List<String> listKey = new ArrayList<String>();
	private ArrayList<String> listValue = new ArrayList<String>();
	/**
	 * workTime is in seconds and scales the hint delays, startIndex is the word now being drilled,
	 * clickCount limits taps per round, and picIndex picks which frame the 10004 hint animates.
	 */
	private int workTime = 5, startIndex = 0, clickCount = 0, picIndex = 1;
	private MediaPlayer mediaPlayer;
	/**
	 * Base URL for word audio files; file names are appended to it.
	 */
	private String urlVideo = "http://media.example/ClientSoftware/Language/AudioEx/";
	private long startTime = 0;
	/**
	 * bm is the current word's frame, reused on imgShow1 in the choice stage; bm2 is the other
	 * option's frame.
	 */
	private Bitmap bm, bm2;
	/**
	 * Holds one entry per first-image tap; intentActivity pads it with zero entries so it matches
	 * listValue in size.
	 */
	private ArrayList<Results> results = new ArrayList<Results>();
	private StudyWord studyWord = null;
	private LinearLayout firstLinear, secondLinear;
	private ImageView rightImg, leftImg;
	private Context context;
	private String urlClip = "http://media.example/ClientSoftware/Language/FlashEx/";

	private String videoUrl = "";
	/**
	 * Delivers this activity's timed messages to handlerMessage through the HandlerUtils holder.
	 */
	private Handler mHandler = new HandlerUtils.HandlerHolder(this);
	private VolleyHttpclient volley;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// paidOrMobile comes from BaseActivity and selects which layout is inflated.
		if (paidOrMobile) {
			setContentView(R.layout.tltrain_activity);
		} else {
			setContentView(R.layout.mbtltrain_activity);
		}
		init();
		firstLoad(startIndex);

		ImageView backImageView = (ImageView) findViewById(R.id.img_back);
		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				intentActivity();
			}
		});

		volley = new VolleyHttpclient(context);
		// Gives the HTTP client a handler that dispatches to this activity's handlerMessage.
		volley.handler = new HandlerUtils.HandlerHolder(this);
	}

	private void init() {
		context = this;
		textTittle = (TextView) findViewById(R.id.text_tittle);
		textContent = (TextView) findViewById(R.id.text_context);
		imgShow = (ImageView) findViewById(R.id.img_show);
		imgShow1 = (ImageView) findViewById(R.id.img_show1);
		imgShow2 = (ImageView) findViewById(R.id.img_show2);
		linearFrame1 = (LinearLayout) findViewById(R.id.frame_linear1);
		linearFrame2 = (LinearLayout) findViewById(R.id.frame_linear2);

		firstLinear = (LinearLayout) findViewById(R.id.first_layout);
		secondLinear = (LinearLayout) findViewById(R.id.second_layout);
		rightImg = (ImageView) findViewById(R.id.rightmark);
		leftImg = (ImageView) findViewById(R.id.leftmark);

		if (getIntent().getExtras() != null) {
			// Every launch value is read from the nested bundle stored under "Date";
			// Integer.parseInt throws if "workTime" is missing or not numeric.
			Bundle bundle = (Bundle) getIntent().getExtras().get("Date");
			studyWord = (StudyWord) bundle.getSerializable("studyWord");
			String time = bundle.getString("workTime");
			workTime = Integer.parseInt(time);
			String wordkey = bundle.getString("wordkey");
			SharePreUtils.savePid(context, bundle.getString("pid"));
			String wordValue = bundle.getString("wordValue");
			if (wordkey != null && wordValue != null) {
				// Drops the first and last character of each string, so "[a, b]" becomes "a, b"
				// before it is split on commas; later URL builders call trim() on each item.
				wordkey = wordkey.substring(1, wordkey.length() - 1);
				wordValue = wordValue.substring(1, wordValue.length() - 1);
			}
			listKey = SplitStringUtil.splitString(wordkey, ",");

			listValue = (ArrayList<String>) SplitStringUtil.splitString(
					wordValue, ",");
		}

		// Joins the keys with "、", so keys a, b, c give "a、b、c", passed to the result screen as
		// TrainsProject.
		for (int i = 0; i < listKey.size(); i++) {
			if (i < listKey.size() - 1) {
				trainsProject += listKey.get(i) + "、";
			} else {
				trainsProject += listKey.get(i);
			}
		}

	}

	@SuppressLint("NewApi")
	private void firstLoad(final int index) {
		// Once the index runs past the last word, the drill ends and results are shown.
		if (index >= listValue.size()) {
			intentActivity();
		} else {
			// Taps are detached during the prompt stage and only re-attached by playMusic's last
			// completion listener.
			imgShow1.setOnClickListener(null);
			imgShow2.setOnClickListener(null);
			firstLinear.setVisibility(View.VISIBLE);
			secondLinear.setVisibility(View.GONE);

			linearFrame1.setBackgroundColor(getResources().getColor(
					R.color.frame_color));
			linearFrame2.setBackgroundColor(getResources().getColor(
					R.color.frame_color));
			clickCount = 0;
			textTittle.setText(listKey.get(index));
			textContent.setText(listValue.get(index));

			String clipUrl = urlClip + listValue.get(index).trim() + ".mp4";
			// Reads a frame of the word's remote clip; on any runtime failure bm stays null, so
			// the view is blank instead of crashing.
			MediaMetadataRetriever mmr = new MediaMetadataRetriever();
			try {
				mmr.setDataSource(clipUrl, new HashMap<String, String>());
				bm = mmr.getFrameAtTime();
			} catch (RuntimeException e) {
				bm = null;
			}
			imgShow.setImageBitmap(bm);
			try {
				// The catch is there because release() declares IOException in the SDK this code
				// compiles against.
				mmr.release();
			} catch (java.io.IOException e) {
				e.printStackTrace();
			}

			try {
				// Only the file name is URL-encoded, so words with non-ASCII characters form a
				// valid URL.
				videoUrl = urlVideo
						+ URLEncoder
								.encode(listValue.get(index).trim() + ".mp3",
										"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Playback starts 2 s later through message 10086 rather than at once.
			mHandler.sendEmptyMessageDelayed(10086, 2000);
		}
	}

	/**
	 * Plays three clips in order through nested completion listeners: the word's audio, the choice
	 * prompt, then the word's audio again. Each listener releases the previous player before the
	 * next one starts, so the mediaPlayer field refers to only one player at a time.
	 */
	private void playMusic(final int index) {
		Uri uri = Uri.parse(videoUrl);
		mediaPlayer = MediaPlayer.create(context, uri);
		// create() returns null when the source cannot be prepared; the chain then stops and the
		// choice screen is never shown.
		if (mediaPlayer == null) {
			return;
		}
		mediaPlayer.start();
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer arg0) {
				mediaPlayer.release();
				mediaPlayer = null;
				imgShow.setImageBitmap(null);
				firstLinear.setVisibility(View.GONE);
				secondLinear.setVisibility(View.VISIBLE);
				String clipUrl;
				// The second option is the next word's clip, or a fixed clip when the current word
				// is the last or only one.
				if (listValue.size() == 1 || index == (listValue.size() - 1)) {
					clipUrl = urlClip + "骑.mp4";
				} else {
					clipUrl = urlClip + listValue.get(index + 1).trim()
							+ ".mp4";
				}
				MediaMetadataRetriever mmr = new MediaMetadataRetriever();
				try {
					mmr.setDataSource(clipUrl, new HashMap<String, String>());
					bm2 = mmr.getFrameAtTime();
				} catch (RuntimeException e) {
					bm2 = null;
				}
				try {
					mmr.release();
				} catch (java.io.IOException e) {
					e.printStackTrace();
				}

				// The reaction timer starts when the two options appear.
				startTime = System.currentTimeMillis();

				imgShow1.setImageBitmap(bm);
				imgShow2.setImageBitmap(bm2);

				rightImg.setVisibility(View.GONE);
				leftImg.setVisibility(View.VISIBLE);

				String videoUrl = urlVideo + "请指出哪个正在.mp3";

				Uri uri = Uri.parse(videoUrl);
				mediaPlayer = MediaPlayer.create(context, uri);
				if (mediaPlayer == null) {
					return;
				}
				mediaPlayer.start();
				mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer arg0) {
								mediaPlayer.release();
								mediaPlayer = null;
								// The first hint fires after (workTime + 2) s, for example 7000 ms
								// when workTime is 5; handlerMessage then repeats it at the same
								// interval until a tap removes it.
								mHandler.sendEmptyMessageDelayed(
										10004,
										(workTime + 2) * 1000);

								// Taps are accepted only after the word's audio has played a
								// second time.
								try {
									String videoUrl = urlVideo
											+ URLEncoder
													.encode(listValue.get(
															index).trim()
															+ ".mp3", "UTF-8");
									Uri uri = Uri.parse(videoUrl);
									mediaPlayer = MediaPlayer.create(context,
											uri);
									if (mediaPlayer == null) {
										return;
									}
									mediaPlayer.start();
									mediaPlayer
											.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

												@Override
												public void onCompletion(
														MediaPlayer mp) {
													mediaPlayer.release();
													mediaPlayer = null;
													imgShow1.setOnClickListener(new View.OnClickListener() {

														@Override
														public void onClick(
																View v) {
															RightOrError1();
														}
													});
													imgShow2.setOnClickListener(new View.OnClickListener() {

														@Override
														public void onClick(
																View v) {
															RightOrError2();
														}
													});
												}
											});

								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}
						});
			}
		});
	}

	/**
	 * 正确或错误处理
	 * */
	private void RightOrError1() {

		// Only the first tap of a round is accepted; firstLoad resets clickCount for the next
		// word.
		if (clickCount < 1) {
			clickCount++;
			mHandler.removeMessages(10004);
			
			Results result = new Results();
			try {
				mediaPlayer = new MediaPlayer();
				long endTime = System.currentTimeMillis();
				// The cast applies before the division, so the elapsed milliseconds become
				// hundredths of a second: 2350 ms gives 235.
				int timeDifference = (int) (endTime - startTime) / 10;
				result.setItemName(listValue.get(startIndex));
				result.setAccuracy("1/1");
				result.setTime("" + timeDifference);
				results.add(result);
				// Feedback audio is read from the bundled asset right.mp3 through its file
				// descriptor; any failure is only printed, and the round then does not advance.
				AssetFileDescriptor fd = context.getAssets().openFd(
						"right.mp3");
				linearFrame1.setBackgroundColor(Color.RED);
				mediaPlayer.setDataSource(fd.getFileDescriptor(),
						fd.getStartOffset(), fd.getLength());
				mediaPlayer.prepare();
				mediaPlayer.start();
				mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer arg0) {
								mediaPlayer.release();
								mediaPlayer = null;
								String videoUrl = urlVideo + "他在"
										+ listValue.get(startIndex).trim()
										+ ".mp3";
								Uri uri = Uri.parse(videoUrl);

								mediaPlayer = MediaPlayer.create(context, uri);
								if (mediaPlayer == null) {
									return;
								}
								mediaPlayer.start();
								mediaPlayer
										.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

											@Override
											public void onCompletion(
													MediaPlayer arg0) {
												mediaPlayer.release();
												mediaPlayer = null;
												// The next word loads only after the follow-up audio
												// ends.
												startIndex++;
												firstLoad(startIndex);
											}
										});
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Records no result for a tap on the second image. It cancels the pending hint, animates the
	 * mark and frame over the first image at once, and schedules the next hint after workTime s.
	 * Resetting clickCount lets the learner tap again.
	 */
	private void RightOrError2() {

		if (clickCount < 1) {
			clickCount++;
			mHandler.removeMessages(10004);
			anmonitor(leftImg, linearFrame1);
			mHandler.sendEmptyMessageDelayed(10004,
					workTime * 1000);
			clickCount = 0;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the result screen, and the key event is still passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			intentActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * activity退出时释放资源
	 * */
	private void stopPalyer() {
		// With no player, it checks again after 500 ms through message 3421 in case a listener has
		// created one in the meantime.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		} else {
			mHandler.sendEmptyMessageDelayed(3421, 500);
		}
	}

	@Override
	protected void onDestroy() {
		// Pending messages are cleared first so no queued step starts audio after teardown begins.
		mHandler.removeCallbacksAndMessages(null);
		stopPalyer();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Polling under 10001 runs only while the activity is in the foreground; onResume restarts
		// it.
		mHandler.removeMessages(10001);
		super.onPause();
	}

	@Override
	protected void onResume() {
		mHandler.sendEmptyMessage(10001);
		super.onResume();
	}

	/**
	 * Builds the result bundle and finishes this activity. For 5 words with 3 recorded results, 2
	 * entries with accuracy "0/1" and time "0" are added.
	 */
	private void intentActivity() {
		Intent intent = new Intent(context, ResultActivity.class);

		Bundle bundle = new Bundle();
		bundle.putString("typedb", "早期语言干预——认识词语");
		bundle.putSerializable("studyWord", studyWord);
		bundle.putString("TrainsProject", trainsProject);
		bundle.putString("WorkTime", workTime + "");

		if (listValue.size() > results.size()) {
			int difNumber = listValue.size() - results.size();
			for (int i = 0; i < difNumber; i++) {
				Results result = new Results();
				result.setAccuracy("0/1");
				result.setTime("0");
				results.add(result);
			}
		}
		bundle.putSerializable("listResult", results);
		bundle.putStringArrayList("listValue", listValue);
		// The target accuracy is the fourth ';'-separated field of the study word's content,
		// scaled to a percentage: "0.8" becomes "80".
		String targetAccuracy = SplitStringUtil.splitString(
				studyWord.getContent(), ";").get(3);
		int accurary = (int) (Double.valueOf(targetAccuracy) * 100);
		bundle.putString("Accuracy", accurary + "");
		bundle.putString("marktrain", "ciyurenshi");
		intent.putExtra("Date", bundle);
		startActivity(intent);
		finish();
	}

	@SuppressLint("NewApi")
	private void anmonitor(ImageView img, View view) {
		ObjectAnimator.ofFloat(img, "rotation", new float[] { 0.0F, 720F })
				.setDuration(2000).start();
		ObjectAnimator.ofFloat(view, "alpha",
				new float[] { 0.0F, 1.0F, 0.0F, 1.0F, 0.0F, 1.0F })
				.setDuration(2000).start();
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case 10004:
			// 10004 replays the hint animation and reschedules itself, so it keeps repeating until
			// removeMessages(10004) or onDestroy clears it.
			if (this.picIndex == 1) {
				anmonitor(leftImg, linearFrame1);
			} else {
				anmonitor(rightImg, linearFrame2);
			}
			mHandler.sendEmptyMessageDelayed(10004,
					(workTime + 2) * 1000);
			break;
		case 3421:
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				mediaPlayer.release();
				mediaPlayer = null;
			}
			break;

		case 10086:
			playMusic(startIndex);
			break;

		case 10001:
			// Repeats every 5 s while resumed, sending the stored token and pid.
			String url = StaticConst.PAYURL + readToken()
					+ "&itemid=40&minutes=10&pid=" + SharePreUtils.readPid(context);
			volley.getStringVolley(url);
			mHandler.sendEmptyMessageDelayed(10001, 5000);
			break;
			
		case 1000:
			// The reply is split on ';' and the last character of its first field decides the
			// case; on "0" a dialog that cannot be cancelled shows, and its button calls
			// removeALLActivity.
			List<String> listStrs = (List<String>) SplitStringUtil.splitString(
					msg.obj.toString(), ";");
			String result = listStrs.get(0);
			result = result.substring(result.length() - 1);
			L.d("TAG","result="+result);
			if (result.equals("0")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setCancelable(false);
				builder.setMessage("余额不足请充值！");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								removeALLActivity();
								dialog.dismiss();
							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();
			} else if (result.equals("-1")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setCancelable(false);
				builder.setMessage("Token失效,请确认是否重新登录！");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								removeALLActivity();
								dialog.dismiss();
							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
			break;
		default:
			break;
		}
	}
}
