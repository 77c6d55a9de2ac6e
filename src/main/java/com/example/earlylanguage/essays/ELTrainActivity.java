/*
 * Runs a four-round picture-choice drill for one short passage. Each round loads three pictures,
 * plays the round's audio twice, then asks the child to tap the matching picture. Control moves
 * through handler messages and MediaPlayer completion callbacks in a fixed chain: loadFirst
 * requests the images and posts 10086, playMusic switches to the choice layout, playVideo enables
 * taps and a repeating hint, and imgClick scores a correct tap and starts the next round. One
 * running result goes to ResultActivity at the end. While the screen is resumed, it also polls a
 * pay endpoint every five seconds and may show a blocking dialog.
 */
package com.example.earlylanguage.essays;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

/**
 * @Title: ELTrainActivity.java
 * @Package com.example.earlylanguage.essays
 * @Description: 文章训练界面
 * 
 */
public class ELTrainActivity extends BaseActivity implements
		HandlerUtils.OnReceiveMessageListener {
	/**
	 * Its handler is set to this activity in onCreate, so its replies can reach handlerMessage.
	 */
	private VolleyHttpclient volley;
	private LinearLayout first_ll, second_ll;
	private ImageView image1, image2, leftMark, rightMark, imageMain,
			imageContent;
	private LinearLayout frame_linear1, frame_linear2;
	private String urlPic = "http://media.example/ClientSoftware/android/Essays/Image/Game/";
	private String urlPicWZ = "http://media.example/ClientSoftware/android/Essays/Image/Passage/Training/";
	private String videoUrl = "http://media.example/ClientSoftware/android/Essays/Audio/Audio/";
	private Context context;
	private MediaPlayer mediaPlayer;
	/**
	 * bm1 is the target picture and bm2 the distractor; playMusic places them left or right by
	 * markNum parity, while bm3 is only shown in imageContent.
	 */
	private Bitmap bm1 = null, bm2 = null, bm3 = null;
	/**
	 * index and markNum both start at 1 and rise together, so a round number always equals
	 * markNum. clickCount lets only the first tap of a round through until a wrong tap resets it.
	 */
	private int index = 1, clickCount = 0;
	/**
	 * urlVideo is the current round's audio, rebuilt in loadFirst and played up to three times per
	 * round: in playMusic, in playVideo, and after correct feedback.
	 */
	private String tittle = "", content = "", urlVideo = "", targetAccuracy;
	private int markNum = 0;

	// 训练结果
	private ArrayList<Results> funcResult = new ArrayList<Results>();
	// 存放文件名的集合
	private ArrayList<String> listStrings = new ArrayList<String>();

	private StudyWord studyWord = null;

	/**
	 * Seconds, read from the study word; the hint repeats every workTime + 2 seconds, so 7000 ms
	 * with the default of 5.
	 */
	private int workTime = 5;

	/**
	 * startTime is set when the question audio ends, and endTime when the correct tap lands.
	 */
	private long startTime = 0, endTime = 0;
	private int timeDifference = 0, timeDifFirst = 0, timeDifSecond = 0;
	// 保存显示位置关系
	private String markIndex = null;

	/**
	 * HandlerHolder dispatches to handlerMessage. Every timed step goes through this handler, so
	 * onPause and onDestroy can cancel the steps by message code.
	 */
	private Handler mHandler = new HandlerUtils.HandlerHolder(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (paidOrMobile) {
			setContentView(R.layout.eltrain_activity);
		} else {
			setContentView(R.layout.mbeltrain_activity);
		}

		context = this;

		volley = new VolleyHttpclient(context);

		// 获取上个activity传过来的bundle信息
		Bundle bundle = (Bundle) getIntent().getExtras().get("Date");
		markIndex = bundle.getString("MarkIndex");
		// The Content extra is split on ':' into title and passage. The passage becomes the
		// heading and the only entry in listStrings, which sets how many results intentActivity
		// reports.
		List<String> listStrs = SplitStringUtil.splitString(
				bundle.getString("Content"), ":");
		tittle = listStrs.get(0);
		content = listStrs.get(1);

		TextView textTittle = (TextView) findViewById(R.id.text_tittle);
		textTittle.setText(content);

		listStrings.add(content);

		studyWord = (StudyWord) bundle.getSerializable("studyWord");

		// The saved ID is read back as pid by the pay poll in case 10001.
		SharePreUtils.savePid(context, studyWord.getID());

		// The second ';' part is split on ','. Its last item is the target accuracy and the one
		// before it the work time, so a part ending in ",5,80" gives workTime 5 and targetAccuracy
		// "80".
		List<String> firStrings = SplitStringUtil.splitString(
				studyWord.getContent(), ";");
		List<String> endStrings = SplitStringUtil.splitString(
				firStrings.get(1), ",");
		targetAccuracy = endStrings.get(endStrings.size() - 1);

		workTime = Integer.parseInt(endStrings.get(endStrings.size() - 2));

		first_ll = (LinearLayout) findViewById(R.id.first_ll);
		second_ll = (LinearLayout) findViewById(R.id.second_ll);

		image1 = (ImageView) findViewById(R.id.img_show1);
		image2 = (ImageView) findViewById(R.id.img_show2);

		frame_linear2 = (LinearLayout) findViewById(R.id.frame_linear2);
		frame_linear1 = (LinearLayout) findViewById(R.id.frame_linear1);

		leftMark = (ImageView) findViewById(R.id.leftmark);
		rightMark = (ImageView) findViewById(R.id.rightmark);

		imageMain = (ImageView) findViewById(R.id.img_show);
		imageContent = (ImageView) findViewById(R.id.content_img);

		// 获取Volley的handler消息
		volley.handler = new HandlerUtils.HandlerHolder(this);

		// Starts round 1; every later round is started from the last completion callback in
		// imgClick.
		loadFirst(index, 1);

		ImageView backImageView = (ImageView) findViewById(R.id.img_back);
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 跳转到结果界面
				intentActivity();
			}
		});
	}

	/**
	 * 开始训练
	 * 
	 * @param indexNum
	 */
	private void loadFirst(int indexNum, int markNumber) {
		// Rounds run for indexNum 1 to 4; the fifth call ends the drill.
		if (indexNum > 4) {
			// 跳转到结果界面
			intentActivity();
		} else {
			this.markNum = markNumber;
			// Clearing the listeners and clickCount keeps taps from counting until the second
			// playback in playVideo finishes.
			clickCount = 0;
			image1.setOnClickListener(null);
			image2.setOnClickListener(null);
			first_ll.setVisibility(View.VISIBLE);
			second_ll.setVisibility(View.GONE);
			try {
				String picUrlOther = "";
				String picUrl = urlPic + URLEncoder.encode(tittle, "UTF-8")
						+ "/" + URLEncoder.encode(content, "UTF-8") + "/"
						+ markNumber + ".png";
				String picUrlCon;
				// A markIndex of "0" picks the A-prefixed picture and audio, and any other value
				// picks the B-prefixed files. Both use markNumber, so round 2 fetches A2.png and
				// A2.mp3.
				if (markIndex.equals("0")) {
					picUrlCon = urlPicWZ + URLEncoder.encode(tittle, "UTF-8")
							+ "/" + URLEncoder.encode(content, "UTF-8")
							+ "/A" + markNumber + ".png";
					urlVideo = videoUrl + URLEncoder.encode(tittle, "UTF-8")
							+ "/" + URLEncoder.encode(content, "UTF-8")
							+ "/A" + markNumber + ".mp3";
				} else {
					picUrlCon = urlPicWZ + URLEncoder.encode(tittle, "UTF-8")
							+ "/" + URLEncoder.encode(content, "UTF-8")
							+ "/B" + markNumber + ".png";
					urlVideo = videoUrl + URLEncoder.encode(tittle, "UTF-8")
							+ "/" + URLEncoder.encode(content, "UTF-8")
							+ "/B" + markNumber + ".mp3";
				}

				// The distractor comes from the other passage under the same title, at the same
				// round number; for any title not listed here, picUrlOther stays empty.
				if (tittle.equals("动物")) {
					if (content.equals("房子里的老鼠")) {
						picUrlOther = urlPic
								+ URLEncoder.encode(tittle, "UTF-8")
								+ "/"
								+ URLEncoder.encode("饥饿的猫", "UTF-8") + "/"
								+ markNumber + ".png";
					} else {
						picUrlOther = urlPic
								+ URLEncoder.encode(tittle, "UTF-8")
								+ "/"
								+ URLEncoder.encode("房子里的老鼠", "UTF-8") + "/"
								+ markNumber + ".png";
					}
				} else if (tittle.equals("春天")) {
					if (content.equals("大扫除")) {
						picUrlOther = urlPic
								+ URLEncoder.encode(tittle, "UTF-8") + "/"
								+ URLEncoder.encode("旧箱子", "UTF-8") + "/"
								+ markNumber + ".png";
					} else {
						picUrlOther = urlPic
								+ URLEncoder.encode(tittle, "UTF-8") + "/"
								+ URLEncoder.encode("大扫除", "UTF-8") + "/"
								+ markNumber + ".png";
					}
				} else if (tittle.equals("秋天")) {
					if (content.equals("打扫落叶")) {
						picUrlOther = urlPic
								+ URLEncoder.encode(tittle, "UTF-8") + "/"
								+ URLEncoder.encode("饥饿的公鸡", "UTF-8") + "/"
								+ markNumber + ".png";
					} else {
						picUrlOther = urlPic
								+ URLEncoder.encode(tittle, "UTF-8") + "/"
								+ URLEncoder.encode("打扫落叶", "UTF-8") + "/"
								+ markNumber + ".png";
					}
				} else if (tittle.equals("冬天")) {
					if (content.equals("打篮球")) {
						picUrlOther = urlPic
								+ URLEncoder.encode(tittle, "UTF-8") + "/"
								+ URLEncoder.encode("堆雪人", "UTF-8") + "/"
								+ markNumber + ".png";
					} else {
						picUrlOther = urlPic
								+ URLEncoder.encode(tittle, "UTF-8") + "/"
								+ URLEncoder.encode("打篮球", "UTF-8") + "/"
								+ markNumber + ".png";
					}
				} else if (tittle.equals("夏天")) {
					if (content.equals("湖边的一天")) {
						picUrlOther = urlPic
								+ URLEncoder.encode(tittle, "UTF-8") + "/"
								+ URLEncoder.encode("两个人的野餐", "UTF-8") + "/"
								+ markNumber + ".png";
					} else {
						picUrlOther = urlPic
								+ URLEncoder.encode(tittle, "UTF-8") + "/"
								+ URLEncoder.encode("湖边的一天", "UTF-8") + "/"
								+ markNumber + ".png";
					}
				}

				// 10086 is posted one second later without waiting for the image replies.
				volley.getImageRequestVolley(picUrl);
				volley.getImageRequestVolley2(picUrlOther);
				volley.getImageRequestVolley3(picUrlCon);
				mHandler.sendEmptyMessageDelayed(10086, 1000);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 播放音频
	 */
	private void playMusic() {
		// 获取音频资源的路径
		Uri uri = Uri.parse(urlVideo);
		// 创建MediaPlay多媒体对象
		mediaPlayer = MediaPlayer.create(context, uri);
		// MediaPlayer.create returns null when the clip cannot be prepared; returning here leaves
		// the round on the first layout.
		if (mediaPlayer == null) {
			return;
		}
		mediaPlayer.start();

		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mediaPlayer.release();
				mediaPlayer = null;
				frame_linear1.setBackgroundColor(getResources().getColor(
						R.color.frame_color));
				frame_linear2.setBackgroundColor(getResources().getColor(
						R.color.frame_color));
				first_ll.setVisibility(View.GONE);
				second_ll.setVisibility(View.VISIBLE);

				// Odd rounds put the target bm1 in image1 with leftMark, and even rounds put it in
				// image2 with rightMark. So markNum % 2 equals the mark value of the correct
				// picture.
				if (markNum % 2 == 1) {
					rightMark.setVisibility(View.GONE);
					leftMark.setVisibility(View.VISIBLE);
					image1.setImageBitmap(bm1);
					image2.setImageBitmap(bm2);
				} else {
					rightMark.setVisibility(View.VISIBLE);
					leftMark.setVisibility(View.GONE);
					image1.setImageBitmap(bm2);
					image2.setImageBitmap(bm1);
				}
				// The same clip plays a second time before any answer is accepted.
				playVideo();
			}
		});
	}

	/**
	 * 播放音频
	 */
	private void playVideo() {
		// 获取音频资源的路径
		Uri uri = Uri.parse(urlVideo);
		// 创建MediaPlay多媒体对象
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
				// Reaction time is measured from the end of the second playback.
				startTime = System.currentTimeMillis();

				// image1 reports mark 1 and image2 reports mark 0, matching the parity used in
				// playMusic.
				image1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						imgClick(1);
					}
				});
				image2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						imgClick(0);
					}
				});

				// The first hint fires after workTime + 2 seconds. Case 100002 then reposts itself
				// until a correct tap removes it.
				mHandler.sendEmptyMessageDelayed(100002,
						(workTime + 2) * 1000);
			}
		});
	}

	/**
	 * 点击图片响应方法
	 */
	private void imgClick(int mark) {
		// A correct tap leaves clickCount at 1, so extra taps are ignored until loadFirst resets
		// it.
		if (clickCount <= 0) {
			clickCount++;
			String videoRight = videoUrl + "Other/" + "是的" + ".mp3";
			// A tap is correct when its mark equals markNum's parity; round 3 gives 3 % 2 = 1, so
			// it expects image1.
			if (markNum % 2 == mark) {
				// Stops the repeating hint once the round is answered.
				mHandler.removeMessages(100002);
				if (mark == 1) {
					frame_linear1.setBackgroundColor(Color.RED);
				} else {
					frame_linear2.setBackgroundColor(Color.RED);
				}

				endTime = System.currentTimeMillis();
				// The long difference is cast to int before the division, giving tens of
				// milliseconds: a 3000 ms tap stores 300.
				timeDifference = (int) (endTime - startTime) / 10;

				Results results = new Results();
				// Round 1 adds the only entry and later rounds replace it. funcResult therefore
				// holds one entry: rounds completed out of 4 and the mean time.
				if (markNum == 1) {
					timeDifFirst = timeDifference;
					results.setAccuracy("1/4");
					results.setTime("" + timeDifFirst);
					funcResult.add(results);
				} else {
					timeDifSecond = timeDifference;
					String forwordTimeStr = funcResult.get(
							funcResult.size() - 1).getTime();

					int forwordTime = Integer.parseInt(forwordTimeStr);

					funcResult.remove(funcResult.size() - 1);

					results.setAccuracy(markNum + "/4");
					// forwordTime is the mean of the markNum - 1 earlier rounds. Round 1 at 300
					// stores 300. Round 2 at 200 gives (200+300*1)/2 = 250, and round 3 at 100 gives
					// (100+250*2)/3 = 200.
					int time = (timeDifSecond + forwordTime * (markNum - 1)) / markNum;
					results.setTime("" + time);
					funcResult.add(results);
				}

				// Plays the feedback clip, then the round audio again, then starts the next round.
				// A null player at either step stops the drill there.
				Uri uri = Uri.parse(videoRight);
				// 创建MediaPlay多媒体对象
				mediaPlayer = MediaPlayer.create(context, uri);
				if (mediaPlayer == null) {
					return;
				}
				mediaPlayer.start();

				mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								mediaPlayer.release();
								mediaPlayer = null;

								Uri uri = Uri.parse(urlVideo);
								// 创建MediaPlay多媒体对象
								mediaPlayer = MediaPlayer.create(context, uri);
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

												// 训练指针加1
												index++;

												// The next loadFirst call fetches the next numbered
												// picture and audio set.
												markNum++;
												loadFirst(index, markNum);

											}
										});

							}
						});
			} else {
				// A wrong tap re-arms clicking and animates the mark and picture of the correct
				// side. Tapping image1 in an even round, for example, highlights rightMark and
				// image2.
				clickCount = 0;
				if (mark == 1) {
					anmonitor(rightMark, image2);
				} else {
					anmonitor(leftMark, image1);
				}
			}
		}

	}

	/**
	 * 页面跳转到结果界面
	 */
	private void intentActivity() {
		// Reached from the back button or after round 4, and it finishes this activity.
		Intent intent = new Intent(context, ResultActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("TrainsProject", tittle);
		bundle.putString("Accuracy", targetAccuracy);
		bundle.putString("WorkTime", "" + workTime);
		bundle.putString("typedb", "早期语言干预——短文认识");
		bundle.putStringArrayList("listValue", listStrings);

		// 如果训练结果个数小于listStrings的个数，补齐空结果
		if (listStrings.size() > funcResult.size()) {
			int difNumber = listStrings.size() - funcResult.size();

			for (int i = 0; i < difNumber; i++) {
				Results result = new Results();
				result.setAccuracy("0/4");
				result.setTime("0");
				funcResult.add(result);
			}
		}

		bundle.putSerializable("listResult", funcResult);
		bundle.putSerializable("studyWord", studyWord);
		bundle.putString("marktrain", "studyessay");
		intent.putExtra("Date", bundle);
		startActivity(intent);
		finish();
	}

	/**
	 * 停止播放音乐
	 */
	private void stopPalyer() {
		// If no player exists yet, 3421 is posted after 500 ms, and its case then releases any
		// player that exists by that time.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();// 停止播放
			}
			mediaPlayer.release(); // 释放资源
			mediaPlayer = null;
		} else {
			mHandler.sendEmptyMessageDelayed(3421, 500);
		}
	}

	@Override
	protected void onDestroy() {
		// Removes the pending audio start and hint so they cannot fire after the screen is
		// destroyed.
		stopPalyer();
		mHandler.removeMessages(100002);
		mHandler.removeMessages(10086);
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	private void anmonitor(ImageView img, View view) {
		// Turns the mark twice (720 degrees) and fades the picture in and out three times, each
		// over 2 s.
		ObjectAnimator.ofFloat(img, "rotation", 0F, 720F).setDuration(2000)
				.start();
		ObjectAnimator.ofFloat(view, "alpha", 0F, 1.0F, 0F, 1.0F, 0F, 1.0F)
				.setDuration(2000).start();
	}

	@Override
	protected void onPause() {
		// Paired with onResume, so the pay poll only runs while the screen is in the foreground.
		mHandler.removeMessages(10001);
		super.onPause();
	}

	@Override
	protected void onResume() {
		mHandler.sendEmptyMessage(10001);
		super.onResume();
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		// bm1 is displayed at once; bm2 is only stored until playMusic places it.
		case 5000:
			bm1 = (Bitmap) msg.obj;
			imageMain.setImageBitmap(bm1);
			break;
		case 500:
			bm2 = (Bitmap) msg.obj;
			break;
		case 600:
			bm3 = (Bitmap) msg.obj;
			imageContent.setImageBitmap(bm3);
			break;
		case 10086:
			playMusic();
			break;
		case 100002:
			// Animates the correct side with the same pairing as a wrong tap, then reposts itself.
			if (markNum % 2 == 1) {
				anmonitor(leftMark, image1);
			} else {
				anmonitor(rightMark, image2);
			}
			mHandler.sendEmptyMessageDelayed(100002,
					(workTime + 2) * 1000);
			break;
		case 3421:
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();// 停止播放
				}
				mediaPlayer.release(); // 释放资源
				mediaPlayer = null;
			}
			break;
		case 3001:
			ToastHelper.show(context, "请检查网络是否连接！");
			break;
		case 10001:
			// Sends the token and saved pid, then repeats every 5 s until onPause removes the
			// message.
			String url = StaticConst.PAYURL + readToken()
					+ "&itemid=49&minutes=10&pid="
					+ SharePreUtils.readPid(context);
			volley.getStringVolley(url);
			mHandler.sendEmptyMessageDelayed(10001, 5000);
			break;
		case 1000:
			// Only the last character of the first ';' piece is checked, so a reply starting "x0;"
			// yields "0". That value shows a non-cancelable dialog whose button calls
			// removeALLActivity.
			List<String> listStrs = SplitStringUtil.splitString(msg.obj
					.toString(), ";");
			String result = listStrs.get(0);
			result = result.substring(result.length() - 1);
			L.d("TAG", "result=" + result);
			if (result.equals("0")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
			} else if (result.equals("-1")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
		}
	}
}
