/*
 * Runs a picture-naming drill over word pairs passed in the launching intent. Each item shows its
 * title and text, shows a frame grabbed from a remote clip, and plays a fixed spoken prompt. After
 * the prompt, one tap on the picture plays a sentence clip and then the item's own clip twice, and
 * load then moves to the next pair. Until that tap, message 10000 replays the prompt. Every timed
 * step runs through mHandler, and mediaPlayer is the one shared player that each step releases and
 * replaces. While the activity is in the foreground, message 10001 sends a billing request every
 * five seconds.
 */
package com.example.earlylanguage.terms.learn;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.example.earlylanguage.BaseActivity;
import com.example.earlylanguage.R;
import com.example.earlylanguage.sharepreferences.SharePreUtils;
import com.example.earlylanguage.staticstate.StaticConst;
import com.example.earlylanguage.utils.HandlerUtils;
import com.example.earlylanguage.utils.L;
import com.example.earlylanguage.utils.SplitStringUtil;
import com.example.earlylanguage.utils.ToastHelper;
import com.example.earlylanguage.utils.VolleyHttpclient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TLStudy2Activity extends BaseActivity implements HandlerUtils.OnReceiveMessageListener {
	private Context context;
	private TextView textTittle, textContent;
	private ImageView imgShow;
	private VideoView videoView;
	private LinearLayout linearFrame;

	private MediaPlayer mediaPlayer;
	private VolleyHttpclient volley;

	/**
	 * Parallel lists: position index gives an item's title in listKey and its text in listValue,
	 * and the text also names the item's clip and audio files.
	 */
	private List<String> listKey = new ArrayList<String>();
	private List<String> listValue = new ArrayList<String>();
	/**
	 * index is the current item; clickCount counts taps on the current picture, and only the first
	 * tap plays audio.
	 */
	private int index = 0, clickCount = 0;
	/**
	 * Seconds to wait after a prompt before it repeats; onCreate replaces this with the launching
	 * value.
	 */
	private int workTime = 5;

	/**
	 * Base folders: urlVideo holds the spoken mp3 files, urlClip the mp4 clips whose frames become
	 * pictures.
	 */
	private String urlVideo = "http://media-host.example/ClientSoftware/Language/AudioEx/";
	private String urlClip = "http://media-host.example/ClientSoftware/Language/FlashEx/";
	/**
	 * Timed steps posted here are handled in handlerMessage by their what code.
	 */
	private Handler mHandler = new HandlerUtils.HandlerHolder(this);

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (paidOrMobile) {
			setContentView(R.layout.tlstudy_activity);
		} else {
			setContentView(R.layout.mbtlstudy_activity);
		}
		context = this;
		textTittle = (TextView) findViewById(R.id.text_tittle);
		textContent = (TextView) findViewById(R.id.text_context);
		imgShow = (ImageView) findViewById(R.id.img_show);
		videoView = (VideoView) findViewById(R.id.video_show);
		linearFrame = (LinearLayout)findViewById(R.id.frame_linear);
		// The extras key "Date" holds a Bundle with workTime, wordkey, wordValue and pid; workTime
		// must be digits or parseInt throws NumberFormatException.
		Bundle b = (Bundle) getIntent().getExtras().get("Date");
		String time = b.getString("workTime");
		workTime = Integer.parseInt(time);
		String wordkey = b.getString("wordkey");
		String wordValue = b.getString("wordValue");
		SharePreUtils.savePid(context, b.getString("pid"));
		// Strip the surrounding brackets before splitting the list text
		wordkey = wordkey.substring(1, wordkey.length() - 1);
		wordValue = wordValue.substring(1, wordValue.length() - 1);
		// For example "[cat, dog]" becomes "cat, dog" and is split on commas; each value is
		// trimmed wherever it forms a file name.
		listKey = SplitStringUtil.splitString(wordkey, ",");
		listValue = SplitStringUtil.splitString(wordValue, ",");
		load(index);

		volley = new VolleyHttpclient(context);
		volley.handler = new HandlerUtils.HandlerHolder(TLStudy2Activity.this);
		ImageView backImageView = (ImageView) findViewById(R.id.img_back);
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pending prompt repeats are removed first so none starts a player after
				// finishing.
				mHandler.removeMessages(10000);
				finish();
			}
		});
	}

	@SuppressLint("NewApi")
	private void load(int number) {
		if (number >= listValue.size()) {
			finish();
		} else {
			textTittle.setText(listKey.get(number));
			textContent.setText(listValue.get(number));
			// Reset here so the picture accepts one tap again for the new item, once its prompt is over.
			imgShow.setOnClickListener(null);
			clickCount = 0;
			imgShow.setVisibility(View.VISIBLE);
			videoView.setVisibility(View.GONE);
			// The clip URL is the clip folder plus the trimmed value plus ".mp4". If the frame
			// can't be read, bitmap stays null and the picture shows empty.
			String uri = urlClip + listValue.get(number).trim() + ".mp4";
			MediaMetadataRetriever mmr = new MediaMetadataRetriever();
			Bitmap bitmap = null;
			try {
				mmr.setDataSource(uri, new HashMap<String, String>());
				bitmap = mmr.getFrameAtTime();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			imgShow.setImageBitmap(bitmap);
			try {
				mmr.release();
			} catch (java.io.IOException e) {
				e.printStackTrace();
			}
			// The frame color marks the waiting state; a tap turns it red.
			linearFrame.setBackgroundColor(getResources().getColor(R.color.frame_color));
			String videoUrl = urlVideo+"正在干什么.mp3";
			Uri videourl = Uri.parse(videoUrl);
			// When create returns null, no listener is set, the picture never accepts a tap, and
			// the drill stays on this item.
			mediaPlayer = MediaPlayer.create(context, videourl);
			if (mediaPlayer == null) {
				return;
			}
			mediaPlayer.start();
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer arg0) {
							// Clearing the field lets onResume and stopPalyer see that no prompt
							// is playing.
							mediaPlayer.release();
							mediaPlayer = null;
							// Repeat the prompt if the picture is not tapped in time
							mHandler.sendEmptyMessageDelayed(10000,
									workTime * 1000);
							// The tap listener is attached only now, so taps during the prompt do
							// nothing.
							imgShow.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (clickCount < 1) {
										clickCount++;
										// The tap cancels the pending prompt repeat.
										mHandler.removeMessages(10000);
										linearFrame.setBackgroundColor(Color.RED);
										// Sentence clip: audio folder, a fixed prefix, then the
										// trimmed value and ".mp3".
										String videoUrl = urlVideo+"他在"+listValue.get(number).trim()+".mp3";
										Uri videourl = Uri.parse(videoUrl);
										// A repeated prompt may still play: its completion must not end this sequence.
										if (mediaPlayer != null) {
											mediaPlayer.release();
										}
										mediaPlayer = MediaPlayer.create(context, videourl);
										if (mediaPlayer == null) {
											return;
										}
										mediaPlayer.start();
										mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
											@Override
											public void onCompletion(MediaPlayer arg0) {
												mediaPlayer.release();
												mediaPlayer = null;
												// The item's own clip now plays twice through nested
												// listeners; only the third completion after the tap
												// advances the drill.
												String videoUrl = urlVideo
														+ listValue.get(number).trim()+".mp3";
												Uri videourl = Uri.parse(videoUrl);
												mediaPlayer = MediaPlayer.create(context, videourl);
												if (mediaPlayer == null) {
													return;
												}
												mediaPlayer.start();
												mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
													@Override
													public void onCompletion(MediaPlayer arg0) {
														mediaPlayer.release();
														mediaPlayer = null;
														String videoUrl = urlVideo
																+ listValue.get(number).trim()+".mp3";
														Uri videourl = Uri.parse(videoUrl);
														mediaPlayer = MediaPlayer.create(context, videourl);
														if (mediaPlayer == null) {
															return;
														}
														mediaPlayer.start();
														mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
															@Override
															public void onCompletion(MediaPlayer arg0) {
																mediaPlayer.release();
																mediaPlayer = null;
																// load resets clickCount and removes the tap
																// listener for the new item.
																index++;
																load(index);
															}
														});
													}
												});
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
	 * With no player at this moment, message 3421 repeats the same release 500 ms later and
	 * catches a player created after this call.
	 */
	private void stopPalyer() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		} else {
			mHandler.sendEmptyMessageDelayed(
					3421, 500);
		}
	}

	@Override
	protected void onDestroy() {
		stopPalyer();
		mHandler.removeMessages(10000);
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		// The billing loop and the repeated prompt run only while the activity is in the
		// foreground. Removing the messages here stops them.
		mHandler.removeMessages(10001);
		mHandler.removeMessages(10000);
		super.onPause();
	}
	@Override
	protected void onResume() {
		// Billing starts at once on each resume and then reposts itself.
		mHandler.sendEmptyMessage(10001);
		// Waiting for a tap, with no prompt playing: the repeat starts again.
		if (clickCount < 1 && mediaPlayer == null && imgShow.hasOnClickListeners()) {
			mHandler.sendEmptyMessageDelayed(10000, workTime * 1000);
		}
		super.onResume();
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case 10001:
			// Periodic usage billing request while the activity is visible
			String url = StaticConst.PAYURL + readToken() + "&itemid=40"
					+ "&minutes=10&pid="+SharePreUtils.readPid(context);
			volley.getStringVolley(url);
			// Reposting every 5000 ms gives one request per five seconds until onPause removes
			// 10001.
			mHandler.sendEmptyMessageDelayed(10001, 5000);
			break;
		case 3001:
			// Message 3001 only shows a toast asking the user to check the network.
			ToastHelper.show(context, "请检查网络是否连接！");
			break;
		case 1000:
			// The reply text is split on semicolons, and only the last character of the first part
			// is kept, e.g. "code=0;x" gives "0".
			List<String> listStrs = SplitStringUtil.splitString(msg.obj.toString(),
					";");
			String result = listStrs.get(0);
			result = result.substring(result.length() - 1);
			L.d("TAG", "result=" + result);
			// A "0" result opens a dialog that can't be cancelled, and its button calls
			// removeALLActivity.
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
				builder.setMessage("Token失效,请重新登录！");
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
		case 10000:
			// Replays the prompt. Each later repeat waits workTime+2 seconds after a repeat ends:
			// with workTime 5, the first repeat comes 5 s after the first prompt and later ones 7
			// s apart. This goes on until a tap, onPause, the back button or onDestroy removes
			// 10000.
			String videoUrl = urlVideo+"正在干什么.mp3";
			Uri videourl = Uri.parse(videoUrl);
			mediaPlayer = MediaPlayer.create(context, videourl);
			if (mediaPlayer == null) {
				break;
			}
			mediaPlayer.start();
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer arg0) {
							mediaPlayer.release();
							mediaPlayer = null;
							mHandler.sendEmptyMessageDelayed(10000,
									(workTime+2) * 1000);
						}
					});
			break;
		case 3421:
			// Delayed release posted by stopPalyer: stops and frees any player that now exists.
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
