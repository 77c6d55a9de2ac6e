/*
 * Runs a two-picture quiz over each item in the features list passed in the intent, then hands the
 * collected scores to ResultActivity. showFeatures loads an item's three images through
 * VolleyHttpclient and builds its explanation and question audio URLs. When handlerMessage
 * receives the background image (message 600), it plays both explanations, asks the first question
 * and calls imageClick to arm the picture listeners. A correct first answer leads to the second
 * question, and a correct second answer advances index and calls showFeatures again. mediaPlayer,
 * isCanClick, flagIndex and oldtime are shared by all these callbacks, so only one audio chain
 * should run at a time.
 */
package com.example.earlylanguage.terms.know;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.earlylanguage.BaseActivity;
import com.example.earlylanguage.R;
import com.example.earlylanguage.entity.Features;
import com.example.earlylanguage.entity.Results;
import com.example.earlylanguage.entity.StudyWord;
import com.example.earlylanguage.result.ResultActivity;
import com.example.earlylanguage.utils.HandlerUtils;
import com.example.earlylanguage.utils.ToastHelper;
import com.example.earlylanguage.utils.VolleyHttpclient;

import java.util.ArrayList;

public class TKTMFaetActivity extends BaseActivity implements HandlerUtils.OnReceiveMessageListener {
	private String itemName;
	private MediaPlayer mediaPlayer;
	private Context context;
	private VolleyHttpclient volley;
	private ImageView featuresImg1;
	private ImageView featuresImg2;
	private ImageView featuresImgbg;
	private TextView tittleText, contentText;
	//初始化
	private int index = 0;
	private ArrayList<Features> featuresList = new ArrayList<Features>();
	/**
	 * Holds one Results per item answered: it is added as 1/2 when the first question is answered,
	 * then replaced by a 2/2 entry when the second is.
	 */
	private ArrayList<Results> funcResult = new ArrayList<Results>();

	private String urlpic = "http://media.example/ClientSoftware/Language/ImageEx/Features/";
	private String teatAudiourl = "http://media.example/ClientSoftware/Language/AudioEx/Features/";
	private String NorAudioUrl = "http://media.example/ClientSoftware/Language/AudioEx/Normal/";
	private String audioUrl;
	private String audioUrl2;
	private String rightUrl, rightUrl2;
	/**
	 * These are the question and explanation phrases with their last character cut off by
	 * trimAndEnd; they name the audio files and are shown in contentText with punctuation
	 * appended.
	 */
	private String thisis, thisis2, findString, findString2;
	private String project = "", workTime = "", accuracy = "";
	private ArrayList<String> listValue = new ArrayList<String>();
	private StudyWord studyWord;
	//防止快速点击
	private boolean isCanClick = false;
	/**
	 * flagIndex tells which question is open: 1 means featuresImg1 is the right answer, 2 means
	 * featuresImg2 is, and 0 means none. oldtime is when the current question's audio ended, in
	 * the same units as newTime in the click handlers.
	 */
	private int flagIndex = 0, oldtime = 0;

	private Handler mHandler = new HandlerUtils.HandlerHolder(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (paidOrMobile) {
			setContentView(R.layout.tkstudy_activity);
		} else {
			setContentView(R.layout.mbtkstudy_activity);
		}
		context = this;
		volley = new VolleyHttpclient(context);
		featuresImg1 = (ImageView) findViewById(R.id.img_show1);
		featuresImg2 = (ImageView) findViewById(R.id.img_show2);
		featuresImgbg = (ImageView) findViewById(R.id.img_showbg);
		FrameLayout featuresLayout = (FrameLayout) findViewById(R.id.features_layout);

		tittleText = (TextView) findViewById(R.id.text_tittle);
		contentText = (TextView) findViewById(R.id.text_context);
		// 获取传递过来的参数
		Bundle bundle = getIntent().getBundleExtra("Date");
		studyWord = (StudyWord) bundle.getSerializable("studyWord");
		workTime = bundle.getString("Time");
		accuracy = bundle.getString("Accuracy");
		project = bundle.getString("project");

		featuresList = (ArrayList<Features>) bundle.getSerializable("list");
		// 获取所有项目的名字
		for (int i = 0; i < featuresList.size(); i++) {
			String name = featuresList.get(i).getItemName();
			listValue.add(name);
		}
		// 默认 参数
		featuresLayout.setVisibility(ImageView.VISIBLE);
		// Starts the first item; the images it requests arrive later in handlerMessage.
		showFeatures(index);
		// Image replies and network errors reach handlerMessage through this holder.
		volley.handler = new HandlerUtils.HandlerHolder(this);
		// 返回事件
		ImageView backImageView = (ImageView) findViewById(R.id.img_back);
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intentActivity();
			}
		});
	}

	// 显示下一组项目
	private void showFeatures(int index) {
		// Running past the last item ends the session and opens the results screen; with an empty
		// list this happens on the very first call.
		if (index >= featuresList.size()) {
			intentActivity();
		} else {
			// Listeners are removed and clicks blocked until the new item's audio chain calls
			// imageClick again, so taps on the pictures can't score the new item early.
			featuresImg1.setOnClickListener(null);
			featuresImg2.setOnClickListener(null);
			mediaPlayer = null;
			flagIndex = 0;
			isCanClick = false;

			Features features = featuresList.get(index);
			itemName = features.getItemName();
			tittleText.setText(itemName);
			contentText.setText(features.getThisOne1());

			// Image names are the item id with 1, 2 or 3 appended: the two answer pictures and the
			// background.
			String urlimg1 = urlpic + features.getItemId() + "1.png";
			String urlimg2 = urlpic + features.getItemId() + "2.png";
			String urlbg = urlpic + features.getItemId() + "3.png";

			volley.getImageRequestVolley(urlimg1);
			volley.getImageRequestVolley2(urlimg2);
			volley.getImageRequestVolley3(urlbg);

			/**
			 * 获得音频路径
			 */
			int teatType = Integer.parseInt(features.getClassId());

			// contentText later appends its own '?' or '。' to these trimmed phrases.
			findString = trimAndEnd(features.getWhichOne1());
			thisis = trimAndEnd(features.getThisOne1());
			findString2 = trimAndEnd(features.getWhichOne2());
			thisis2 = trimAndEnd(features.getThisOne2());

			// 讲解音频
			rightUrl = teatAudiourl + "ThisOne/" + (teatType - 10) + "/" + features.getItemIndex() + "/" + thisis + ".mp3";
			// The class id minus 10 and the item index select the folder, and the trimmed phrase
			// names the file; for example, class id 12 and item index 3 give ThisOne/2/3/.
			rightUrl2 = teatAudiourl + "ThisOne/" + (teatType - 10) + "/" + features.getItemIndex() + "/" + thisis2 + ".mp3";
			// 提问音频
			audioUrl = teatAudiourl + "WhichOne/" + (teatType - 10) + "/" + features.getItemIndex() + "/" + findString + ".mp3";
			// Question audio uses the same folder layout under WhichOne/.
			audioUrl2 = teatAudiourl + "WhichOne/" + (teatType - 10) + "/" + features.getItemIndex() + "/" + findString2 + ".mp3";

		}
	}

	/**
	 * Arms both pictures for the current item. Each listener checks flagIndex to tell a right
	 * choice from a wrong one, so the same pair of listeners serves both questions.
	 */
	private void imageClick() {
		featuresImg2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isCanClick) {
					isCanClick = false;
					// With question 1 open, featuresImg1 is the answer, so tapping featuresImg2
					// flashes featuresImg1 as a hint and re-enables clicks without recording
					// anything.
					if (flagIndex == 1) {
						// 选错时提示正确的图片
						anmonitor(featuresImg1);
						isCanClick = true;
					} else {
						String normalUrl = NorAudioUrl + "是的.mp3";
						Uri uri = Uri.parse(normalUrl);
						mediaPlayer = MediaPlayer.create(context, uri);
						contentText.setText(thisis2 + "。");

						// Time since the second question's audio ended; oldtime is not reset on
						// wrong taps, so time spent on wrong guesses is included.
						int newTime = (int) System.currentTimeMillis() / 10 - oldtime;
						// The last entry is the 1/2 result saved for this item's first question.
						// Its time is added to this answer's time and the entry is replaced by a
						// 2/2 one; for example, 300 then 450 leave a single entry with time 750.
						Results oldResults = funcResult.get(funcResult.size() - 1);
						String time = oldResults.getTime();
						int totalTime = newTime + Integer.parseInt(time);
						funcResult.remove(funcResult.size() - 1);
						Results results = new Results();
						results.setItemName(itemName);
						results.setTime(totalTime + "");
						results.setAccuracy("2/2");
						funcResult.add(results);
						// 播放语音文件
						if (mediaPlayer == null) {
							// If the confirmation sound can't be created, the 2/2 result is
							// already saved but the item does not advance.
							return;
						}
						mediaPlayer.start();
						mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								mediaPlayer.release();
								mediaPlayer = null;

								Uri uri = Uri.parse(rightUrl2);
								mediaPlayer = MediaPlayer.create(context, uri);
								if (mediaPlayer == null) {
									return;
								}
								mediaPlayer.start();

								mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {
										mediaPlayer.release();
										mediaPlayer = null;
										// Only after the explanation finishes is the next item
										// loaded; its background image restarts the audio chain in
										// handlerMessage.
										index++;
										showFeatures(index);
									}
								});
					
							}
						});
					}
				}
			}
		});

		featuresImg1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isCanClick) {
					isCanClick = false;
					// With question 2 open, featuresImg2 is the answer, so tapping featuresImg1
					// flashes featuresImg2 instead.
					if (flagIndex == 2) {
						// 选错时提示正确的图片
						anmonitor(featuresImg2);
						isCanClick = true;
					} else {
						String normalUrl = NorAudioUrl + "是的.mp3";
						Uri uri = Uri.parse(normalUrl);
						mediaPlayer = MediaPlayer.create(context, uri);
						contentText.setText(thisis + "。");
						int newTime = (int) System.currentTimeMillis() / 10 - oldtime;

						Results results = new Results();
						results.setItemName(itemName);
						results.setTime(newTime + "");
						// A correct first answer adds a new entry counting one of the item's two
						// questions.
						results.setAccuracy("1/2");
						funcResult.add(results);
						// 播放语音文件
						if (mediaPlayer == null) {
							return;
						}
						mediaPlayer.start();
						mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								mediaPlayer.release();
								mediaPlayer = null;

								Uri uri = Uri.parse(rightUrl);
								mediaPlayer = MediaPlayer.create(context, uri);
								if (mediaPlayer == null) {
									return;
								}
								mediaPlayer.start();

								mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {
										mediaPlayer.release();
										mediaPlayer = null;
										// After the explanation, the second question is asked; the
										// chain ends by setting flagIndex to 2, so the next tap is
										// judged against featuresImg2.
										Uri uri = Uri.parse(audioUrl2);
										mediaPlayer = MediaPlayer.create(context, uri);
										contentText.setText(findString2 + "?");
										if (mediaPlayer == null) {
											return;
										}
										mediaPlayer.start();

										mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
											@Override
											public void onCompletion(MediaPlayer mp) {
												mediaPlayer.release();
												mediaPlayer = null;
												isCanClick = true;
												// The second question's timer starts only once it
												// has been fully spoken.
												oldtime = (int) System.currentTimeMillis() / 10;
												flagIndex = 2;
											}
										});
									}
								});
							}
						});
					}
				}
			}
		});

	}

	/**
	 * Builds the results bundle from the values passed in plus this session's per-item Results,
	 * opens ResultActivity and finishes this activity. It is reached at the end of the list, from
	 * the back button or from the back key.
	 */
	private void intentActivity() {
		Intent intent = new Intent(context, ResultActivity.class);
		Bundle bundle = new Bundle();

		// 时间
		bundle.putString("WorkTime", workTime);
		bundle.putString("marktrain", "ciyurenzhi");
		bundle.putString("TrainsProject", project);
		bundle.putString("Accuracy", accuracy);
		// 执行的项目
		bundle.putString("typedb", "早期语言干预——词语认知");
		bundle.putSerializable("listValue", listValue);
		bundle.putSerializable("studyWord", studyWord);
		// 重新设置结果值
		if (listValue.size() > funcResult.size()) {
			int difNumber = listValue.size() - funcResult.size();
			for (int i = 0; i < difNumber; i++) {
				Results result = new Results();
				result.setAccuracy("0/2");
				result.setTime("0");
				funcResult.add(result);
			}
		}
		// 给结果值
		bundle.putSerializable("listResult", funcResult);
		intent.putExtra("Date", bundle);
		startActivity(intent);
		finish();
	}

	// 停止音频
	private void stopPalyer() {
		// Stops and releases any current player. If none exists, message 3421 is sent after 500
		// ms, and it releases any player created in the meantime.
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
		stopPalyer();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			intentActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Trims whitespace and drops the last character, so ' cup. ' becomes 'cup'. Text that is empty
	 * after trimming makes substring throw.
	 */
	private String trimAndEnd(String text) {
		String trim = text.trim();
		return trim.substring(0, trim.length() - 1);
	}

	@SuppressLint("NewApi")
	private void anmonitor(View view) {
		// Blinks the view: alpha goes 0, 1, 0, 1, 0, 1 over 2 seconds and ends fully visible.
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1f, 0f, 1f, 0f, 1f).setDuration(2000);
		animator.start();
	}

	@Override
	public void handlerMessage(Message msg) {
		// Messages 5000, 500 and 600 carry the two answer images and the background as Bitmaps,
		// and 3001 shows a network toast.
		switch (msg.what) {
		// 反馈信息
		case 3001:
			ToastHelper.show(context, "请检查网络是否连接！");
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
		case 5000:
			Bitmap bm = (Bitmap) msg.obj;
			featuresImg1.setImageBitmap(bm);
			break;
		case 500:
			Bitmap bm2 = (Bitmap) msg.obj;
			featuresImg2.setImageBitmap(bm2);
			break;
		case 600:
			Bitmap bm3 = (Bitmap) msg.obj;
			featuresImgbg.setImageBitmap(bm3);
			// The background image arriving starts the item's audio: the first explanation plays,
			// then picture 1 flashes while the second explanation plays, then picture 2 flashes
			// while the first question plays.
			Uri uri = Uri.parse(rightUrl);
			mediaPlayer = MediaPlayer.create(context, uri);
			// If any audio in this chain can't be created, the chain stops here and clicks stay
			// disabled for this item.
			if (mediaPlayer == null) {
				break;
			}
			mediaPlayer.start();

			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mediaPlayer.release();
					mediaPlayer = null;
					anmonitor(featuresImg1);
					Uri uri = Uri.parse(rightUrl2);
					mediaPlayer = MediaPlayer.create(context, uri);
					contentText.setText(thisis2 + "。");
					if (mediaPlayer == null) {
						return;
					}
					mediaPlayer.start();
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mediaPlayer.release();
							mediaPlayer = null;
							anmonitor(featuresImg2);
							Uri uri = Uri.parse(audioUrl);
							mediaPlayer = MediaPlayer.create(context, uri);
							if (mediaPlayer == null) {
								return;
							}
							mediaPlayer.start();
							contentText.setText(findString + "?");
							mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									mediaPlayer.release();
									mediaPlayer = null;
									// Only now are clicks allowed and the answer timer started,
									// with picture 1 marked as the answer.
									isCanClick = true;
									oldtime = (int) System.currentTimeMillis() / 10;
									flagIndex = 1;
									// Listeners are attached here rather than in showFeatures, so
									// the pictures stay inert until the first question has been
									// heard.
									imageClick();
								}
							});
						}
					});
				}
			});

			break;
		}
	}

}
