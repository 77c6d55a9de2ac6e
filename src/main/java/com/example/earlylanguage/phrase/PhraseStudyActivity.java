/*
 * Runs a phrase drill. For each part of each entry it shows a prompt question and plays the prompt
 * audio. It then waits for one tap on the picture, which reveals the phrase and plays its audio.
 * init drives the sequence, calling itself again from MediaPlayer completion callbacks, while
 * markIndex and clickCount hold the shared position. Replies and self-posted messages arrive in
 * handlerMessage: images fill the picture, and while resumed a five-second poll can close every
 * activity.
 */
package com.example.earlylanguage.phrase;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class PhraseStudyActivity extends BaseActivity implements
		HandlerUtils.OnReceiveMessageListener {

	private Context context;
	private VolleyHttpclient volley;

	private TextView textContent;
	private ImageView imgShow;
	private LinearLayout linearFrame;

	/**
	 * Index of the current entry. It advances only after the second part of an entry finishes.
	 */
	private int markIndex = 0;
	/**
	 * Allows one accepted tap per picture. It is reset when init starts an item and when a new
	 * image arrives.
	 */
	private int clickCount = 0;

	private ArrayList<String> listStrings;
	private String classific;

	private String urlpic = "http://assets.example/ClientSoftware/Phrase/";
	private String urlVideo = "http://assets.example/ClientSoftware/Phrase/Audio/";

	/**
	 * One field holds the player for every step. Each completion callback releases it and sets it
	 * to null, so the next step creates a fresh one.
	 */
	private MediaPlayer mediaPlayer;

	private Handler mHandler = new HandlerUtils.HandlerHolder(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (paidOrMobile) {
			setContentView(R.layout.phrasestudy_activity);
		} else {
			setContentView(R.layout.mbphrasestudy_activity);
		}

		context = this;
		textContent = (TextView) findViewById(R.id.text_context);
		imgShow = (ImageView) findViewById(R.id.img_show);
		linearFrame = (LinearLayout) findViewById(R.id.frame_linear);
		volley = new VolleyHttpclient(context);
		volley.handler = new HandlerUtils.HandlerHolder(this);

		// The extras must hold a Bundle under Date with classific, ListString and pid. The pid is
		// saved so the usage poll can read it back.
		Bundle bundle = (Bundle) getIntent().getExtras().get("Date");
		classific = bundle.getString("classific");
		listStrings = bundle.getStringArrayList("ListString");

		String pid = bundle.getString("pid");
		SharePreUtils.savePid(context, pid);

		init(markIndex, 0);

		ImageView backImageView = (ImageView) findViewById(R.id.img_back);
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void init(int index, final int number) {

		// Going past the last entry ends the drill by finishing the activity.
		if (index >= listStrings.size()) {
			finish();
		} else {

			// Removes the previous tap handler, so taps during the prompt do nothing.
			imgShow.setOnClickListener(null);
			clickCount = 0;

			List<String> listStr = SplitStringUtil
					.splitString(listStrings.get(index), "/");

			// number picks the part: for A/B, number 0 uses A and number 1 uses B. Every entry
			// must split into at least two parts.
			final String value = listStr.get(number);
			String showContent = getContentText(value);
			String picUrl = "";
			try {

				picUrl = urlpic + classific + "/"
						+ URLEncoder.encode(value + ".png", "UTF-8");
				L.d("TAG", "value= " + value);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			textContent.setText(showContent);
			volley.getImageRequestVolley(picUrl);

			// The prompt audio is named after the question text under Other. The reveal audio is
			// named after the phrase under the classific folder.
			String audioUrl1 = urlVideo + "Other" + "/" + showContent + ".mp3";
			final String videoUrl = urlVideo + classific + "/" + value + ".mp3";

			if (mediaPlayer == null) {
				Uri uri = Uri.parse(audioUrl1);
				mediaPlayer = MediaPlayer.create(context, uri);
			}
			// MediaPlayer.create returns null when it cannot prepare the source. init then returns
			// before any tap handler is set, so this item does not advance.
			if (mediaPlayer == null) {
				return;
			}
			mediaPlayer.start();

			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer arg0) {
					mediaPlayer.release();
					mediaPlayer = null;

					imgShow.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (clickCount < 1) {
								clickCount++;

								// The prompt player was already released in the callback above.
								mediaPlayer = null;
								linearFrame.setBackgroundColor(Color.RED);

								textContent.setText(value);

								if (mediaPlayer == null) {
									Uri uri = Uri.parse(videoUrl);
									mediaPlayer = MediaPlayer.create(context,
											uri);
								}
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

												// After part 0 the same entry runs again with part
												// 1. After part 1 the drill moves on, e.g. index 2
												// part 1 leads to index 3 part 0.
												if (number == 0) {
													init(markIndex, 1);
												} else {
													markIndex++;
													init(markIndex, 0);
												}
											}
										});
							}
						}
					});
				}
			});
		}
	}

	/**
	 * Picks the prompt question from classific and the phrase. Under 0, four exact phrases get
	 * their own question and the rest share a default. Under 2 and 3 every keyword check runs in
	 * turn, so the last matching keyword wins, and a phrase with no keyword returns the empty
	 * string.
	 */
	private String getContentText(String value) {
		String showContent = "";
		if (classific.equals("0")) {
			if (value.equals("爷爷和奶奶")) {
				showContent = "他们是谁";
			} else if (value.equals("爷爷和叔叔")) {
				showContent = "他们是谁";
			} else if (value.equals("阿姨和叔叔")) {
				showContent = "他们是谁";
			} else if (value.equals("阿姨和奶奶")) {
				showContent = "她们是谁";
			} else {
				showContent = "这是什么";
			}
		} else if (classific.equals("1")) {
			showContent = "他在做什么";
		} else if (classific.equals("2")) {

			if (value.contains("阿姨")) {
				showContent = "阿姨做什么";
			}
			if (value.contains("爸爸")) {
				showContent = "爸爸做什么";
			}
			if (value.contains("弟弟")) {
				showContent = "弟弟做什么";
			}
			if (value.contains("哥哥")) {
				showContent = "哥哥做什么";
			}
			if (value.contains("姐姐")) {
				showContent = "姐姐做什么";
			}
			if (value.contains("妈妈")) {
				showContent = "妈妈做什么";
			}
			if (value.contains("妹妹")) {
				showContent = "妹妹做什么";
			}
			if (value.contains("奶奶")) {
				showContent = "奶奶做什么";
			}
			if (value.contains("叔叔")) {
				showContent = "叔叔做什么";
			}
			if (value.contains("爷爷")) {
				showContent = "爷爷做什么";
			}
		} else if (classific.equals("3")) {

			if (value.contains("积木")) {
				showContent = "什么样的积木";
			}
			if (value.contains("气球")) {
				showContent = "什么样的气球";
			}
			if (value.contains("镜子")) {
				showContent = "什么样的镜子";
			}
			if (value.contains("桌子")) {
				showContent = "什么样的桌子";
			}
			if (value.contains("猪")) {
				showContent = "什么样的猪";
			}
			if (value.contains("猫")) {
				showContent = "什么样的猫";
			}
			if (value.contains("裤子")) {
				showContent = "什么样的裤子";
			}
			if (value.contains("裙子")) {
				showContent = "什么样的裙子";
			}
			if (value.contains("叔叔")) {
				showContent = "什么样的积木";
			}
			if (value.contains("袜子")) {
				showContent = "什么样的袜子";
			}

			if (value.contains("鞋子")) {
				showContent = "什么样的鞋子";
			}
			if (value.contains("被子")) {
				showContent = "什么样的被子";
			}

			if (value.contains("书")) {
				showContent = "什么样的书";
			}
			if (value.contains("毛巾")) {
				showContent = "什么样的毛巾";
			}
			if (value.contains("衣服")) {
				showContent = "什么样的衣服";
			}
			if (value.contains("苹果")) {
				showContent = "什么样的苹果";
			}
			if (value.contains("橘子")) {
				showContent = "什么样的橘子";
			}
			if (value.contains("松树")) {
				showContent = "什么样的松树";
			}
			if (value.contains("房子")) {
				showContent = "什么样的房子";
			}
			if (value.contains("椅子")) {
				showContent = "什么样的椅子";
			}
			if (value.contains("沙发")) {
				showContent = "什么样的沙发";
			}
		} else {
			showContent = "小猪在哪里";
		}
		return showContent;
	}

	/**
	 * Releases the player if one exists. Otherwise it posts 3421 for 500 ms later, and that case
	 * does the same release if a player exists by then.
	 */
	private void stopPalyer() {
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
	protected void onPause() {
		// Removing pending 10001 messages stops the poll while paused; onResume starts it again.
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
		case 10001:
			// Each poll reads the token and the saved pid, then schedules the next poll five
			// seconds later.
			String url = StaticConst.PAYURL + readToken()
					+ "&itemid=43&minutes=10&pid="
					+ SharePreUtils.readPid(context);
			volley.getStringVolley(url);
			mHandler.sendEmptyMessageDelayed(10001, 1000 * 5);
			break;
		case 1000:

			List<String> listStrs = SplitStringUtil.splitString(msg.obj.toString(), ";");
			// Only the last character of the first semicolon-separated field is checked. A field
			// ending in 0 opens a dialog that cannot be cancelled, and its button closes every
			// activity.
			String result = listStrs.get(0);
			result = result.substring(result.length() - 1);
			L.d("TAG", "result=" + result);
			if (result.equals("0")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setCancelable(false);
				builder.setMessage("余额不足请充值！");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								removeALLActivity();
								arg0.dismiss();
							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();
			} else if (result.equals("-1")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setCancelable(false);
				builder.setMessage("Token失效,请重新登录！");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								removeALLActivity();
								arg0.dismiss();
							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
			break;
		case 3001:
			ToastHelper.show(context, "请检查网络是否连接！");
			break;
		case 5000:
			// A newly loaded picture resets the tap count and restores the frame colour, clearing
			// the red highlight from the reveal tap.
			clickCount = 0;
			linearFrame
					.setBackgroundColor(getResources().getColor(R.color.frame_color));
			Bitmap bm = (Bitmap) msg.obj;
			imgShow.setImageBitmap(bm);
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
		default:
			break;
		}
	}

}
