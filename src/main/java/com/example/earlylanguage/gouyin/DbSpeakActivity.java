/*
 * Runs a two-word speech contrast exercise. The course string picks lines from the pclist.txt
 * asset, and each line holds a pair of words split by a slash; the shared index field selects the
 * pair shown. Moving to another pair requests four images through VolleyHttpclient, whose bitmaps
 * come back to handlerMessage. It also restores that pair's recording state from a
 * SharedPreferences file named after the index. A pair must be recorded before it can be played or
 * judged, and the judge popup stores a right or wrong mark for each word in the same file, while a
 * self-rescheduling message polls a pay URL every five seconds during the resumed state.
 */
package com.example.earlylanguage.gouyin;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.earlylanguage.BaseActivity;
import com.example.earlylanguage.R;
import com.example.earlylanguage.permiss.RequestPermiss;
import com.example.earlylanguage.sharepreferences.SharePreUtils;
import com.example.earlylanguage.staticstate.StaticConst;
import com.example.earlylanguage.utils.AudioRecoderUtils;
import com.example.earlylanguage.utils.HandlerUtils;
import com.example.earlylanguage.utils.L;
import com.example.earlylanguage.utils.PopupWindowFactory;
import com.example.earlylanguage.utils.RecordPlayer;
import com.example.earlylanguage.utils.SplitStringUtil;
import com.example.earlylanguage.utils.TimeUtils;
import com.example.earlylanguage.utils.ToastHelper;
import com.example.earlylanguage.utils.VolleyHttpclient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the listener so that every HandlerHolder built with this activity delivers timer
 * messages and network results to handlerMessage.
 */
public class DbSpeakActivity extends BaseActivity implements HandlerUtils.OnReceiveMessageListener {

	private ImageView imgchar1, imgchar2, imgpic1, imgpic2, imgShang,
			imgNext, imgResult, imgLuyin, imgJude, imgPlay;
	private LinearLayout llShangPage, llNextPage, rl, llshowResult;
	private VolleyHttpclient volley;

	/**
	 * Filled from the "initials" bundle; course is a comma-separated list of line numbers into
	 * pclist.txt.
	 */
	private String token = null, pinYin = null, accountId, course;
	/**
	 * listIndex holds the course entries, listFiles every asset line, and listWenZis only the
	 * selected lines in course order, so listIndex and listWenZis share size and positions.
	 */
	private List<String> listIndex, listFiles, listWenZis;
	private Context context;
	/**
	 * Position of the current pair in listWenZis, and also the suffix of its SharedPreferences
	 * file name "speakJudegs" plus index.
	 */
	private int index = 0;
	/**
	 * Recording file of the current pair, or null when it has none.
	 */
	private String path;
	private AudioRecoderUtils mAudioRecoderUtils;
	private RecordPlayer player;
	/**
	 * Gates the judge and play buttons; only markRecorded and markNotRecorded change it.
	 */
	private boolean isSoundRecond = false;
	private String firstResult = "", secondResult = "";
	/**
	 * Each becomes 1 once its row in the judge popup is answered, and the pair is saved only when
	 * both are 1.
	 */
	private int clickFirstCount = 0, clickSecondCount = 0;
	private String firstChar = "", secondChar = "";
	private TextView textResult;
	private Button mButton = null;
	private ImageView mImageView = null;
	private TextView mTextView = null;
	private PopupWindowFactory mPop;
	/**
	 * Maximum recording length in seconds: a warning comes at timeCount minus 5 seconds and the
	 * stop 5 seconds later, so 10 gives a warning at 5 s and a stop at 10 s.
	 */
	private int timeCount = 10;
	/**
	 * Routes the delayed messages 10001, 10086 and 10087 to handlerMessage.
	 */
	private Handler mHandler = new HandlerUtils.HandlerHolder(this);
	private TextView tittleText;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// paidOrMobile comes from BaseActivity and picks one of two layouts with the same ids; it
		// also picks the judge popup layout and offsets below.
		if (paidOrMobile) {
			setContentView(R.layout.dbspeak_activitylayout);
		} else {
			setContentView(R.layout.mbdbspeak_activitylayout);
		}

		tittleText = (TextView) findViewById(R.id.tittle2);
		llShangPage = (LinearLayout) findViewById(R.id.imgshangpage);
		llNextPage = (LinearLayout) findViewById(R.id.imgnextgpage);
		llshowResult = (LinearLayout) findViewById(R.id.speakll_result);
		textResult = (TextView) findViewById(R.id.show_result);
		imgShang = (ImageView) findViewById(R.id.shang);
		imgNext = (ImageView) findViewById(R.id.next);
		imgpic1 = (ImageView) findViewById(R.id.firstimg_pic);
		imgchar1 = (ImageView) findViewById(R.id.firstimg_cha);
		imgpic2 = (ImageView) findViewById(R.id.secondimg_pic);
		imgchar2 = (ImageView) findViewById(R.id.secondimg_cha);
		imgResult = (ImageView) findViewById(R.id.db_img_result);
		imgLuyin = (ImageView) findViewById(R.id.db_img_record);
		imgJude = (ImageView) findViewById(R.id.db_imgjude);
		imgPlay = (ImageView) findViewById(R.id.db_imgplay);
		rl = (LinearLayout) findViewById(R.id.rl);
		ImageView imgbac = (ImageView) findViewById(R.id.dbimg_goback1);
		imgbac.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		context = this;
		volley = new VolleyHttpclient(context);
		// Launching without extras or without the "initials" bundle throws a NullPointerException
		// here.
		Bundle bundle = (Bundle) (getIntent().getExtras().get("initials"));
		accountId = (String) bundle.get("accountId");
		L.d("TAG", "accountID=" + accountId);
		pinYin = (String) bundle.get("pinYin");
		tittleText.setText(pinYin + "音位对比");
		token = (String) bundle.get("token");
		course = (String) bundle.get("course");
		// The caller can open the exercise at any pair, so this must be a valid position in the
		// course list.
		index = bundle.getInt("index");

		listIndex = SplitStringUtil.splitString(course, ",");
		listWenZis = new ArrayList<String>();
		listFiles = readFile();

		for (int i = 0; i < listIndex.size(); i++) {
			int index = Integer.parseInt(listIndex.get(i));
			String zuhe = listFiles.get(index);
			listWenZis.add(zuhe);
		}

		// Images and saved state for the starting pair load before any listener is attached.
		downLoadImg(index);
		srResult(index);

		llShangPage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// At the first pair only the previous arrow turns grey and a toast appears; index
				// stays unchanged.
				if (index == 0) {
					imgShang.setImageResource(R.mipmap.shang_gray);
					ToastHelper.show(context, "已经是第一页！");
				} else {
					imgShang.setImageResource(R.mipmap.shang_normal);
					// Restores the next arrow, which may have been greyed at the last pair.
					imgNext.setImageResource(R.mipmap.next_normal2);
					index--;
					downLoadImg(index);
					srResult(index);
				}
			}
		});

		llNextPage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The last position is size minus one, so with three pairs the next button stops
				// at index 2.
				if (index == listIndex.size() - 1) {
					imgNext.setImageResource(R.mipmap.next_gray);
					ToastHelper.show(context, "已经是第后一页！");
				} else {
					imgShang.setImageResource(R.mipmap.shang_normal);
					index++;
					downLoadImg(index);
					srResult(index);
				}
			}
		});

		imgResult.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The result screen gets the identity and course but not the index, and finish
				// keeps back navigation from returning here.
				Intent intent = new Intent(context, DbSpeakResultActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("accountId", accountId);
				bundle.putString("pinYin", pinYin);
				bundle.putString("course", course);
				bundle.putString("token", token);
				bundle.putString("type", "构音障碍康复训练——音位对比");
				intent.putExtra("initials", bundle);
				startActivity(intent);
				finish();
			}
		});

		imgLuyin.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				// Permissions are checked only on KitKat and above: storage first, then recording,
				// and the popup opens only when both are granted.
				boolean isKitKat = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT;
				if (isKitKat) {
					if (!RequestPermiss
							.verifyStorgePermissions(DbSpeakActivity.this)) {
						showToast("请打开文件读写权限，否则录音功能无法实现！");
					} else if (!RequestPermiss
							.verifyLuyinPermissions(DbSpeakActivity.this)) {
						showToast("请打开录音权限，否则录音功能无法实现！");
					} else {
						luyinPopwindow();
					}
				} else {
					luyinPopwindow();
				}
			}
		});

		imgJude.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Judging does nothing until the current pair has a recording.
				if (isSoundRecond) {
					List<String> list = SplitStringUtil.splitString(
							listWenZis.get(index), "/");
					firstChar = list.get(0);
					secondChar = list.get(1);

					int location[] = new int[2];
					// getLocationInWindow fills x and y, and the popup is placed up and left of
					// the button by 200 and 400 pixels on one layout or 100 and 200 on the other.
					imgJude.getLocationInWindow(location);

					View view;
					if (paidOrMobile) {
						view = LayoutInflater.from(context).inflate(
								R.layout.speakjudeschose_layout, null);
					} else {
						view = LayoutInflater.from(context).inflate(
								R.layout.mbspeakjudeschose_layout, null);
					}

					TextView tvfirstChar = (TextView) view
							.findViewById(R.id.firstchar);
					TextView tvsecondChar = (TextView) view
							.findViewById(R.id.secondchar);
					tvfirstChar.setText(firstChar);
					tvsecondChar.setText(secondChar);
					final ImageView firstRight = (ImageView) view
							.findViewById(R.id.fir_img_right);
					final ImageView firstError = (ImageView) view
							.findViewById(R.id.fir_img_error);
					final ImageView secondRight = (ImageView) view
							.findViewById(R.id.sec_img_right);
					final ImageView secondError = (ImageView) view
							.findViewById(R.id.sec_img_error);
					final PopupWindowFactory pop = new PopupWindowFactory(
							context, view);
					if (paidOrMobile) {
						pop.showAtLocation(rl, Gravity.START | Gravity.TOP,
								location[0] - 200, location[1] - 400);
					} else {
						pop.showAtLocation(rl, Gravity.START | Gravity.TOP,
								location[0] - 100, location[1] - 200);
					}
					// The four row listeners share one pattern. Each sets its row icons, stores
					// its mark and sets its own count to 1, and only when the other count is
					// already 1 resets both, closes the popup, shows the marks and saves. Counts
					// are fields, so a count left at 1 by a popup closed after one answer carries
					// over, and a single click in the other row then completes the pair.
					firstRight.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							firstRight.setImageResource(R.mipmap.right_1);
							firstError.setImageResource(R.mipmap.error_2);
							firstResult = "✔";
							clickFirstCount = 1;
							if (clickSecondCount == 1) {
								clickSecondCount = 0;
								clickFirstCount = 0;
								pop.dismiss();
								// With firstChar X, secondChar Y and marks right then wrong, this
								// builds "X:✔;" followed by a backspace character and "Y:✘".
								String result = firstChar + ":" + firstResult
										+ ";\b" + secondChar + ":"
										+ secondResult;
								llshowResult.setVisibility(View.VISIBLE);
								textResult.setText(firstResult + ";"
										+ secondResult);
								// Saved under the current index together with the current
								// recording path.
								spSavePath(result);
							}
						}
					});

					secondError.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							secondRight.setImageResource(R.mipmap.right_2);
							secondError.setImageResource(R.mipmap.error_1);
							secondResult = "✘";
							clickSecondCount = 1;
							if (clickFirstCount == 1) {
								clickSecondCount = 0;
								clickFirstCount = 0;
								pop.dismiss();
								String result = firstChar + ":" + firstResult
										+ ";\b" + secondChar + ":"
										+ secondResult;
								llshowResult.setVisibility(View.VISIBLE);
								textResult.setText(firstResult + ";"
										+ secondResult);
								spSavePath(result);
							}
						}
					});

					firstError.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							firstRight.setImageResource(R.mipmap.right_2);
							firstError.setImageResource(R.mipmap.error_1);
							firstResult = "✘";
							clickFirstCount = 1;
							if (clickSecondCount == 1) {
								clickSecondCount = 0;
								clickFirstCount = 0;
								pop.dismiss();
								String result = firstChar + ":" + firstResult
										+ ";" + secondChar + ":" + secondResult;
								llshowResult.setVisibility(View.VISIBLE);
								textResult.setText(firstResult + ";"
										+ secondResult);
								spSavePath(result);
							}
						}
					});

					secondRight.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							secondRight.setImageResource(R.mipmap.right_1);
							secondError.setImageResource(R.mipmap.error_2);
							secondResult = "✔";
							clickSecondCount = 1;
							if (clickFirstCount == 1) {
								clickSecondCount = 0;
								clickFirstCount = 0;
								pop.dismiss();
								String result = firstChar + ":" + firstResult
										+ ";\b" + secondChar + ":"
										+ secondResult;
								llshowResult.setVisibility(View.VISIBLE);
								textResult.setText(firstResult + ";"
										+ secondResult);
								spSavePath(result);
							}
						}
					});
				}
			}
		});

		imgPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isSoundRecond) {
					// A new player is made on each tap, and path is either the file just recorded
					// or the one restored by srResult.
					player = new RecordPlayer(context);
					player.playRecordFile(path);
				}
			}
		});
	}

	@Override
	protected void onPause() {
		// Stops the pay polling while paused; onResume restarts it, so polling runs only in the
		// foreground.
		mHandler.removeMessages(10001);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Message 10001 runs at once and then reschedules itself every 5000 ms.
		mHandler.sendEmptyMessage(10001);
		super.onResume();
	}

	/**
	 * Builds the recording popup at the bottom with a fresh AudioRecoderUtils each time; the
	 * recorded file arrives through onStop, not through the touch handler.
	 */
	private void luyinPopwindow() {
		View view = View.inflate(this, R.layout.layout_microphone, null);
		mPop = new PopupWindowFactory(this, view);
		mImageView = (ImageView) view.findViewById(R.id.iv_recording_icon);
		mTextView = (TextView) view.findViewById(R.id.tv_recording_time);
		mButton = (Button) view.findViewById(R.id.speak_btn);
		mAudioRecoderUtils = new AudioRecoderUtils();
		if (paidOrMobile) {
			mPop.showAtLocation(rl, Gravity.BOTTOM, 0, 0);
		} else {
			mPop.showAtLocation(rl, Gravity.BOTTOM, 0, 0);
		}

		mButton.setOnTouchListener(new View.OnTouchListener() {
			long time;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mButton.setText("松开保存");
					mAudioRecoderUtils.startRecord();
					// With timeCount 10 this is (10 - 5) * 1000 = 5000 ms before the warning
					// message.
					mHandler.sendEmptyMessageDelayed(10086, (timeCount - 5)
							* 1000);// 将在5秒后结束录音
					break;
				case MotionEvent.ACTION_UP:
					time = mAudioRecoderUtils.stopRecord();
					// Removing both stops the warning and the automatic stop from firing after a
					// manual release.
					mHandler.removeMessages(10086);
					mHandler.removeMessages(10087);
					// Integer division: a time of 800 gives 0 and the too-short toast, while 1500
					// gives 1 * 10 = 10 and the success toast. This only picks the toast; whether
					// a file is kept is decided in onStop.
					long temp = (time / 1000) * 10;
					if (temp < 5) {
						ToastHelper.show(DbSpeakActivity.this,
								"录音时间太短，无法生成录音文件！");
					} else {
						ToastHelper.show(DbSpeakActivity.this, "录音成功！");
					}
					mPop.dismiss();
					mButton.setText("按住说话");
					break;
				}
				// Returning true consumes the whole gesture, so the button receives the release
				// after the press.
				return true;
			}
		});
		mAudioRecoderUtils
				.setOnAudioStatusUpdateListener(new AudioRecoderUtils.OnAudioStatusUpdateListener() {
					@Override
					public void onUpdate(double db, long time) {
						// Scales db to a drawable level, which runs from 0 to 10000, so db 50
						// gives level 4500.
						mImageView.getDrawable().setLevel(
								(int) (9000.0 * db / 100.0));
						mTextView.setText(TimeUtils.long2String(time));
					}

					@Override
					public void onStop(String filePath) {
						L.d("TAG", "录音1=" + filePath);
						mTextView.setText(TimeUtils.long2String(0));
						// Only a non-null file marks the pair recorded. Saving with a null result
						// stores the new path and removes any earlier judgment, since putString
						// with null acts as remove.
						if (filePath != null) {
							path = filePath;
							markRecorded();
							spSavePath(null);
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request 200 supplies a recording path.
		if (resultCode == RESULT_OK) {
			if (requestCode == 200) {
				path = data.getStringExtra("path");
			}
		}
	}

	/**
	 * Restores recording state for the given pair: with no stored path, play and judge are
	 * disabled. The result panel is hidden and its label reset each time, even when a judgment is
	 * stored.
	 */
	private void srResult(int index) {
		SharedPreferences userSettings = getSharedPreferences("speakJudegs"
				+ index, 0);
		if (userSettings != null) {
			path = userSettings.getString("recordPath", null);
			if (path == null) {
				markNotRecorded();
			} else {
				markRecorded();
			}
			llshowResult.setVisibility(View.GONE);
			textResult.setText("结果");

		}
	}

	/**
	 * Writes into the file of the index field, not of any parameter; apply commits the change
	 * asynchronously.
	 */
	private void spSavePath(String result) {
		SharedPreferences spf = getSharedPreferences("speakJudegs" + index, 0);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("recordPath", path);
		editor.putString("record", result);
		editor.apply();
	}

	private void markRecorded() {
		imgLuyin.setImageResource(R.mipmap.record_normal);
		imgJude.setImageResource(R.mipmap.assessment_normal);
		imgPlay.setImageResource(R.mipmap.play_normal);
		isSoundRecond = true;
	}

	private void markNotRecorded() {
		// Clearing path stops play from reusing the previous pair's file.
		path = null;
		imgLuyin.setImageResource(R.mipmap.record_enter);
		imgJude.setImageResource(R.mipmap.assessment_disabled);
		imgPlay.setImageResource(R.mipmap.play_disabled);
		isSoundRecond = false;
	}

	/**
	 * Each URL is base, pinyin folder, the encoded pair joined, then the encoded word plus
	 * "_character.png" or "_pic.png"; for the pair A/B in folder bp the first becomes
	 * ".../bp/AB/A_character.png".
	 */
	private void downLoadImg(int index) {

		String urlpic = "http://assets.example/ClientSoftware/PhonemeContrast/ImageEx/";
		String urlc1 = "", urlp1 = "", urlc2 = "", urlp2 = "";
		String pinyin = SplitStringUtil.removeDelimiters(pinYin, "/");
		List<String> wenzis = SplitStringUtil.splitString(
				listWenZis.get(index), "/");
		String url = wenzis.get(0) + wenzis.get(1);
		L.d("TAG", "url= " + url);
		// Any pinyin containing "bp" is collapsed to the folder bp.
		if (pinyin.contains("bp")) {
			pinyin = "bp";
		}
		try {
			urlc1 = urlpic
					+ pinyin
					+ "/"
					+ URLEncoder.encode(url, "UTF-8")
					+ "/"
					+ URLEncoder.encode((wenzis.get(0) + "_character.png"),
							"UTF-8");
			urlp1 = urlpic + pinyin + "/" + URLEncoder.encode(url, "UTF-8")
					+ "/"
					+ URLEncoder.encode((wenzis.get(0) + "_pic.png"), "UTF-8");
			urlc2 = urlpic
					+ pinyin
					+ "/"
					+ URLEncoder.encode(url, "UTF-8")
					+ "/"
					+ URLEncoder.encode((wenzis.get(1) + "_character.png"),
							"UTF-8");
			urlp2 = urlpic + pinyin + "/" + URLEncoder.encode(url, "UTF-8")
					+ "/"
					+ URLEncoder.encode((wenzis.get(1) + "_pic.png"), "UTF-8");
			L.d("TAG", "urlc1= " + urlc1);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		volley.getImageRequestVolley(urlc1);
		volley.getImageRequestVolley2(urlp1);
		volley.getImageRequestVolley3(urlc2);
		volley.getImageRequestVolley4(urlp2);
		// Bitmaps from these requests are delivered to handlerMessage through this handler.
		volley.handler = new HandlerUtils.HandlerHolder(this);
	}

	/**
	 * Returns one entry per line of the pclist.txt asset. The list exists before the file opens,
	 * so on IOException it returns the lines read so far, possibly none, and never null.
	 */
	private List<String> readFile() {
		List<String> list = null;
		try {
			list = new ArrayList<String>();
			InputStreamReader inputReader = new InputStreamReader(context
					.getAssets().open("pclist.txt"));
			BufferedReader br = new BufferedReader(inputReader);
			String str;
			while ((str = br.readLine()) != null) {
				list.add(str);
			}
			br.close();
			inputReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public void handlerMessage(Message msg) {
		// Codes 5000, 500, 600 and 700 carry the bitmaps for the first character, first picture,
		// second character and second picture views.
		switch (msg.what) {
		case 5000:
			Bitmap bm = (Bitmap) msg.obj;
			imgchar1.setImageBitmap(bm);
			break;
		case 500:
			Bitmap bm1 = (Bitmap) msg.obj;
			imgpic1.setImageBitmap(bm1);
			break;
		case 600:
			Bitmap bm2 = (Bitmap) msg.obj;
			imgchar2.setImageBitmap(bm2);
			break;
		case 700:
			Bitmap bm3 = (Bitmap) msg.obj;
			imgpic2.setImageBitmap(bm3);
			break;
		case 1000:
			// The reply is split on semicolons, and only the last character of the first field is
			// checked; a "0" shows a non-cancelable dialog whose button closes all activities.
			String strResign = msg.obj.toString();
			List<String> listresult = SplitStringUtil.splitString(strResign,
					";");
			String result = listresult.get(0);
			result = result.substring(result.length() - 1);
			L.d("TAG", "result=" + result);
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
		case 3001:
			ToastHelper.show(context, "请检查网络是否连接！");
			break;
		case 10001:

			// The pay URL is built from the token and the stored pid, with fixed item and minutes
			// values.
			String urlisPay = StaticConst.PAYURL + token
					+ "&itemid=34&minutes=10&pid="
					+ SharePreUtils.readPid(context);
			volley.getStringVolley(urlisPay);
			// Reschedules itself, so polling repeats every 5 seconds until onPause removes it.
			mHandler.sendEmptyMessageDelayed(10001, 5000);
			break;
		case 10086:
			ToastHelper.show(context, "本次最大录音时间为" + timeCount
					+ "s,将在5s后结束本次录音！");
			// Second stage of the time limit: the recording stops 5 seconds after this warning.
			mHandler.sendEmptyMessageDelayed(10087, 5000);
			break;
		case 10087:
			ToastHelper.show(context, "录音结束！");
			// Ends the recording without a touch release, so the too-short check in the release
			// branch does not run here.
			mAudioRecoderUtils.stopRecord();
			mPop.dismiss();
			break;
		default:
			break;
		}

	}

}
