/*
 * Runs a picture-word recognition drill: each word from the launching bundle is shown with its
 * picture and spoken, then shown again beside a distractor picture, and the child taps the picture
 * that matches the replayed word. Each word takes two rounds, with the target on the left using
 * picture 1 and then on the right using picture 2. firstLoad starts a round, message 10086 runs
 * playMusic two seconds later, and the tap methods advance the round or the word before calling
 * firstLoad again. Images and the billing poll reply reach handlerMessage through a Handler.
 * Per-word results build up in results, and intentActivity hands them to ResultActivity, which
 * ends the drill.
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
import com.example.earlylanguage.utils.ToastHelper;
import com.example.earlylanguage.utils.VolleyHttpclient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class TLTrainActivity extends BaseActivity implements HandlerUtils.OnReceiveMessageListener {
	private ImageView rightImg;
	private ImageView leftImg;
	private TextView textTittle;
	private TextView textContent;
	private ImageView imgShow;
	private Bitmap bm;

	private VolleyHttpclient volley;
	private LinearLayout firstLinear;
	private LinearLayout secondLinear;

	private ImageView imgShow1;
	private ImageView imgShow2;
	private Bitmap bm2;
	private LinearLayout linearFrame1;
	private LinearLayout linearFrame2;

	/**
	 * Keys joined with "、" in init and passed on as the training name.
	 */
	private String trainsProject = "";
	private List<String> listKey = new ArrayList<String>();
	// 发音文字数据
	private ArrayList<String> listValue = new ArrayList<String>();
	/**
	 * Seconds, read from the bundle; spaces out the repeating hint message 10004.
	 */
	private int workTime = 5; // 训练时间
	/**
	 * Index into listKey/listValue of the word in play, and also the slot of its entry in results.
	 */
	private int startIndex = 0; // 一个专题训练开始计数
	/**
	 * 1 in a word's first round (target on the left, picture file suffix 1), 2 in its second round
	 * (target on the right, suffix 2).
	 */
	private int picIndex = 1; // 一个专题训练开始图片数据标记
	/**
	 * Tap guard: only one tap is handled per prompt; a wrong tap and firstLoad reset it.
	 */
	private int clickCount = 0;
	private String urlpic = "http://assets.example/ClientSoftware/Language/ImageEx/";// 图片
	private String urlVideo = "http://assets.example/ClientSoftware/Language/AudioEx/";// 音频
	private MediaPlayer mediaPlayer;
	/**
	 * Set when the choice screen appears; tap time is measured from here.
	 */
	private long startTime = 0;
	private long endTime = 0;
	// 每个选项耗时时间
	private int timeDifference = 0;
	private Context context;
	private ArrayList<Results> results = new ArrayList<Results>();
	private StudyWord studyWord = null;
	// 当前训练语句音频URL
	private String videoUrl = "";
	/**
	 * Delivers every delayed step of the drill to handlerMessage; onDestroy clears it so no step
	 * runs after teardown.
	 */
	private Handler mHandler = new HandlerUtils.HandlerHolder(this);
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(paidOrMobile){
			setContentView(R.layout.tltrain_activity);
		}else{
			setContentView(R.layout.mbtltrain_activity);
		}
		// init must run first, because firstLoad reads the lists it fills.
		init();
		firstLoad(startIndex);

		ImageView backImageView = (ImageView) findViewById(R.id.img_back);
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				intentActivity();
			}
		});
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
		volley = new VolleyHttpclient(context);
		// Volley replies go to a holder for this activity, so they arrive in handlerMessage like
		// the activity's own messages.
		volley.handler = new HandlerUtils.HandlerHolder(this);
		
		if (getIntent().getExtras() != null) {
			Bundle bundle = (Bundle) getIntent().getExtras().get("Date");
			if (bundle != null) {
				studyWord = (StudyWord) bundle.getSerializable("studyWord");
				String time = bundle.getString("workTime");
				// A missing or non-numeric workTime makes parseInt throw NumberFormatException
				// here.
				workTime = Integer.parseInt(time);
				String wordkey = bundle.getString("wordkey");
				
				SharePreUtils.savePid(context, bundle.getString("pid"));
				String wordValue = bundle.getString("wordValue");
				if(wordkey != null && wordValue != null){
					// Drops the first and last character, so "[cat,dog]" becomes "cat,dog" before
					// splitting on commas.
					wordkey = wordkey.substring(1, wordkey.length() - 1);
					wordValue = wordValue.substring(1, wordValue.length() - 1);
				}
				listKey = SplitStringUtil.splitString(wordkey, ",");
				listValue = (ArrayList<String>) SplitStringUtil.splitString(wordValue, ",");
				
			}
		}
		// trainsProject 拼接专项名称
		for (int i = 0; i < listKey.size(); i++) {
			// The last key gets no trailing separator, so keys a, b, c give "a、b、c".
			if (i < (listKey.size() - 1)) {
				trainsProject += listKey.get(i) + "、";
			} else {
				trainsProject += listKey.get(i);
			}
		}
	}

	// 加载第index项的文字、图片及音频地址
	private void firstLoad(int index) {
		// Past the last word the drill ends and the results screen opens.
		if (index >= listValue.size()) {
			intentActivity();
		} else {
			// 回调加载前先置空
			imgShow1.setOnClickListener(null);
			// Listeners are cleared so the new pictures can't be tapped until playMusic's audio
			// chain re-attaches them.
			imgShow2.setOnClickListener(null);
			clickCount = 0;
			textTittle.setText(listKey.get(index));
			textContent.setText(listValue.get(index));
			String pickUrl1 = "";
			String pickUrl2 = "";
			try {
				// Picture file is the word plus the round number, so word "cat" in round 2 gives
				// "cat2.png", URL-encoded.
				pickUrl1 = urlpic + URLEncoder.encode(listValue.get(index).trim() + picIndex + ".png", "UTF-8");
				videoUrl = urlVideo + URLEncoder.encode(listValue.get(index).trim() + ".mp3", "UTF-8"); // 主标准语句URL
				// The distractor is the next word's picture for the same round; the last word, or
				// a one-word list, uses the fixed "书" picture instead.
				if (listValue.size() == 1 || index == listValue.size() - 1) {
					pickUrl2 = urlpic + URLEncoder.encode("书" + picIndex + ".png", "UTF-8");
				} else {
					pickUrl2 = urlpic + URLEncoder.encode(listValue.get(index + 1).trim() + picIndex + ".png", "UTF-8");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			volley.getImageRequestVolley(pickUrl1);
			volley.getImageRequestVolley2(pickUrl2);
			// Gives both image requests two seconds before message 10086 starts playMusic.
			mHandler.sendEmptyMessageDelayed(10086, 2000);
		}
	}

	/**
	 * Plays the word audio, then switches to the choice screen, plays the bundled find.mp3 prompt,
	 * arms the hint timer, replays the word and only then enables taps. If the first
	 * MediaPlayer.create returns null, the chain stops and no choice screen appears.
	 */
	private void playMusic() {
		Uri uri = Uri.parse(videoUrl);
		mediaPlayer = MediaPlayer.create(context, uri);
		if (mediaPlayer == null) {
			return;
		}
		mediaPlayer.start();
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer paramMediaPlayer) {
				mediaPlayer.release();
				mediaPlayer = null;
				imgShow.setImageBitmap(null);
				firstLinear.setVisibility(View.GONE);
				secondLinear.setVisibility(View.VISIBLE);
				startTime = System.currentTimeMillis();
				// Round 1 puts the target picture bm on the left and round 2 puts it on the right;
				// the visible marker is on the target's side.
				if (picIndex == 1) {
					imgShow1.setImageBitmap(bm);
					imgShow2.setImageBitmap(bm2);
					
					rightImg.setVisibility(View.GONE);
					leftImg.setVisibility(View.VISIBLE);
				} else {
					imgShow2.setImageBitmap(bm);
					imgShow1.setImageBitmap(bm2);
					
					rightImg.setVisibility(View.VISIBLE);
					leftImg.setVisibility(View.GONE);
				}
				try {
					mediaPlayer = new MediaPlayer();
					AssetFileDescriptor fd = context.getAssets().openFd("find.mp3");
					mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
					mediaPlayer.prepare();
					mediaPlayer.start();
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer arg0) {
							mediaPlayer.release();
							mediaPlayer = null;
							// Hint timer starts now at workTime + 2 seconds, which is 7 s for the
							// default workTime of 5; any tap cancels it.
							mHandler.sendEmptyMessageDelayed(10004, (workTime + 2) * 1000);
							Uri uri = Uri.parse(videoUrl);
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
									imgShow1.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											RightOrError1();
										}
									});
									imgShow2.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											RightOrError2();
										}
									});
								}
							});
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	};

	/**
	 * Handles a tap on the left picture, which is correct only in round 1.
	 */
	private void RightOrError1() {
		if (clickCount < 1) {
			clickCount++;
			// Stops the pending hint; a wrong tap re-arms it below.
			mHandler.removeMessages(10004);
			Results result = new Results();
			try {
				mediaPlayer = new MediaPlayer();
				if (picIndex == 1) {
					endTime = System.currentTimeMillis();
					// Elapsed milliseconds divided by 10 in integer arithmetic gives hundredths of
					// a second: 2350 ms gives 235.
					timeDifference = (int) (endTime - startTime) / 10;
					result.setItemName(listValue.get(startIndex));
					// First round passed; RightOrError2 later upgrades this same entry to "2/2".
					result.setAccuracy("1/2");
					result.setTime("" + timeDifference);
					results.add(result);
					AssetFileDescriptor fd = context.getAssets().openFd("right.mp3");
					linearFrame1.setBackgroundColor(Color.RED);
					// Moves to round 2, so the firstLoad call below reloads the same word with its
					// second pictures.
					picIndex = 2;
					mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
					mediaPlayer.prepare();
					mediaPlayer.start();
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer arg0) {
							mediaPlayer.release();
							mediaPlayer = null;
							firstLinear.setVisibility(View.VISIBLE);
							secondLinear.setVisibility(View.GONE);
							linearFrame1.setBackgroundColor(getResources().getColor(R.color.frame_color));
							linearFrame2.setBackgroundColor(getResources().getColor(R.color.frame_color));
							firstLoad(startIndex);
						}
					});
				} else {
					// 左击错误
					anmonitor(rightImg, linearFrame2);
					mHandler.sendEmptyMessageDelayed(10004, workTime * 1000);
					clickCount = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void RightOrError2() {
		if (clickCount < 1) {
			clickCount++;
			mHandler.removeMessages(10004);
			try {
				mediaPlayer = new MediaPlayer();
				// The right picture is correct only in round 2.
				if (picIndex == 2) {
					endTime = System.currentTimeMillis();
					timeDifference = (int) (endTime - startTime) / 10;
					// results holds one entry per finished word plus the current one, so index
					// startIndex is the last entry, and removing and re-adding it keeps its
					// position.
					Results result = results.get(startIndex);
					result.setAccuracy("2/2");
					results.remove(startIndex);
					results.add(result);
					AssetFileDescriptor fd = context.getAssets().openFd("right.mp3");
					linearFrame2.setBackgroundColor(Color.RED);
					picIndex = 1;
					// Word finished: go back to round 1 of the next word; firstLoad ends the drill
					// if this was the last word.
					startIndex++;
					mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
					mediaPlayer.prepare();
					mediaPlayer.start();
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer arg0) {
							mediaPlayer.release();
							mediaPlayer = null;
							firstLinear.setVisibility(View.VISIBLE);
							secondLinear.setVisibility(View.GONE);
							linearFrame1.setBackgroundColor(getResources().getColor(R.color.frame_color));
							linearFrame2.setBackgroundColor(getResources().getColor(R.color.frame_color));
							firstLoad(startIndex);
						}
					});
				} else {
					// 右击错误
					anmonitor(leftImg, linearFrame1);
					mHandler.sendEmptyMessageDelayed(10004, workTime * 1000);
					clickCount = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * With no player yet, it retries once after 500 ms through message 3421, which releases a
	 * player started in the meantime.
	 */
	private void stopPalyer(){
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}else{
			mHandler.sendEmptyMessageDelayed(3421, 500);
		}
	}
	@Override
	protected void onDestroy() {
		// Pending messages are dropped first so no queued step plays audio or reloads after
		// teardown.
		mHandler.removeCallbacksAndMessages(null);
		stopPalyer();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Cancels the hint and leaves for the results screen, which finishes this activity.
			mHandler.removeMessages(10004);
			intentActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void intentActivity() {
		Intent intent = new Intent(context, ResultActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("studyWord", studyWord);
		bundle.putString("typedb", "早期语言干预——认识词语认识");
		bundle.putString("TrainsProject", trainsProject);
		bundle.putString("WorkTime", workTime + "");
		// 异常退出系统默认添加错误异常数据
		if (listValue.size() > results.size()) {
			int difNumber = listValue.size() - results.size();
			for (int i = 0; i < difNumber; i++) {
				Results result = new Results();
				result.setAccuracy("0/2");
				result.setTime("0");
				results.add(result);
			}
		}
		bundle.putSerializable("listResult", results);
		// 获取目标正确率
		String targetAccuracy = SplitStringUtil.splitString(studyWord.getContent(), ";").get(3);
		int accurary = (int) (Double.valueOf(targetAccuracy) * 100);
		bundle.putString("Accuracy", accurary + "");
		bundle.putString("marktrain", "ciyurenshi");
		bundle.putStringArrayList("listValue", listValue);
		intent.putExtra("Date", bundle);
		startActivity(intent);
		finish();
	}

	// 指定类型动画效果
	@SuppressLint("NewApi")
	private void anmonitor(ImageView img, View view) {
		// Two full turns of the marker over 2 s, while the frame's alpha flashes off and on three
		// times.
		ObjectAnimator animator1 = ObjectAnimator.ofFloat(img, "rotation", 0.0F, 720.0F).setDuration(2000);
		animator1.start();
		ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "alpha", 0, 1, 0, 1, 0, 1).setDuration(2000);
		animator2.start();
	}

	@Override
	protected void onPause() {
		// Stops the billing poll while the activity is in the background; onResume restarts it.
		mHandler.removeMessages(10001);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		mHandler.sendEmptyMessage(10001);
		super.onResume();
	}
	 //接口回调刷新界面
    public void handlerMessage(Message msg) {
    	//更新界面
		switch (msg.what) {
		case 500:
			// Distractor picture, shown only on the choice screen.
			bm2 = (Bitmap) msg.obj;
			break;
		case 1000:
			// The status is the last character of the first ";"-separated field of the reply.
			List<String> listStrs = SplitStringUtil.splitString(msg.obj.toString(), ";");
			String result = listStrs.get(0);
			result = result.substring(result.length()-1);
			L.d("TAG", "result="+result);
			if(result.equals("0")){ //余额不足
				AlertDialog.Builder  builder = new AlertDialog.Builder(this);
				// The dialog can't be cancelled, so its button is the only way out, and that
				// button calls removeALLActivity.
				builder.setCancelable(false);
				builder.setMessage("余额不足请充值！");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						removeALLActivity();
						dialog.dismiss();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
				
			}else if(result.equals("-1")){ //Token失效需要重新登陆
				AlertDialog.Builder  builder = new AlertDialog.Builder(this);
				builder.setCancelable(false);
				builder.setMessage("Token失效,请重新登录！");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						removeALLActivity();
						dialog.dismiss();
						
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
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
			// Target picture, shown alone while the word is first spoken.
			bm = (Bitmap) msg.obj;
			imgShow.setImageBitmap(bm);
			break;
		case 10001:
			// Sends the token and saved pid every 5 s for as long as the activity stays resumed.
			String url = StaticConst.PAYURL+readToken()+"&itemid=40&minutes=10&pid="+SharePreUtils.readPid(context);
			volley.getStringVolley(url);
			mHandler.sendEmptyMessageDelayed(10001, 5000);
			break;
		case 10004:	//超时提示正确选项
			if (picIndex == 1) {
				// 提示左侧选项
				anmonitor(leftImg, linearFrame1);
			} else {
				// 提示右侧选项
				anmonitor(rightImg, linearFrame2);
			}
			// Re-arms itself, so the hint repeats until a tap removes it.
			mHandler.sendEmptyMessageDelayed(10004, (workTime+2)*1000);
			break;
		case 10086:
			playMusic();
			break;
		case 3001:
			ToastHelper.show(context, "请检查网络是否连接！");
			break;
		default:
			break;
		}
    }

}
