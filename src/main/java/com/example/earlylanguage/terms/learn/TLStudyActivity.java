/*
 * Runs a timed picture-and-sound study screen that steps through a list of words, several pictures
 * per word. onCreate reads the word lists and settings from the launching intent and requests the
 * first picture. Each picture, delivered to handlerMessage as message 5000, plays a spoken prompt
 * and then enables a tap. A tap plays the word's audio, and its completion requests the next
 * picture, so the loop continues until the words run out. Separately, message 10001 re-sends a
 * request every 5 seconds while the screen is resumed, and its reply is checked for low balance or
 * an invalid token.
 */
package com.example.earlylanguage.terms.learn;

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
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.earlylanguage.BaseActivity;
import com.example.earlylanguage.R;
import com.example.earlylanguage.dialoginterface.DialogListener;
import com.example.earlylanguage.login.LoginActivity;
import com.example.earlylanguage.sharepreferences.SharePreUtils;
import com.example.earlylanguage.staticstate.StaticConst;
import com.example.earlylanguage.utils.HandlerUtils;
import com.example.earlylanguage.utils.L;
import com.example.earlylanguage.utils.SplitStringUtil;
import com.example.earlylanguage.utils.ToastHelper;
import com.example.earlylanguage.utils.VolleyHttpclient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class TLStudyActivity extends BaseActivity implements HandlerUtils.OnReceiveMessageListener{
	private TextView textTittle;
	private TextView textContent;
	private ImageView imgShow;
	//网络访问类
	private VolleyHttpclient volley;//网络访问对象
	//content
	private List<String> listKey=new ArrayList<String>();
	private List<String> listValue=new ArrayList<String>();
	//播放器
	private MediaPlayer mediaPlayer;
	//框布
	private LinearLayout linearFrame;
	private boolean isCarton = true;//显示的是卡通图还是真实图片 ，默认是true  卡通图
	/**
	 * index selects the current word; picIndex is the 1-based picture number for that word and
	 * appears in the image file name.
	 */
	private int index = 0;
	private int picIndex = 1;
	private boolean isdestry = false;
	private int clickCount = 0;
	private String urlpic = "http://media.example/ClientSoftware/Language/ImageEx/";
	private String urlVideo = "http://media.example/ClientSoftware/Language/AudioEx/";
	private Context context;
	/**
	 * Seconds to wait after a prompt before repeating it; the repeat delay is (workTime+2)*1000
	 * ms, so the default 5 gives 7000 ms.
	 */
	private int workTime = 5;
	/**
	 * Set only when a prompt finishes playing, and cleared by the first tap, so a tap counts only
	 * once per prompt.
	 */
	private boolean isCanClick = false;
    @SuppressLint("NewApi")
	@Override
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
		linearFrame = (LinearLayout) findViewById(R.id.frame_linear);
		//实例化volley
        volley=new VolleyHttpclient(context);
        
		if (getIntent().getExtras()!=null) {
			// Settings arrive as a nested Bundle under the "Date" extra; without it the lists stay
			// empty and the later listValue.get(0) fails.
			Bundle bundle = (Bundle) getIntent().getExtras().get("Date");
			if (bundle != null) {
				String time = bundle.getString("workTime");
				workTime = Integer.parseInt(time);
				isCarton = bundle.getBoolean("isCarton");
				SharePreUtils.savePid(context, bundle.getString("pid"));
				SharePreUtils.savePid(context, bundle.getString("pid"));
				String wordkey = bundle.getString("wordkey");
				String wordValue = bundle.getString("wordValue");
				if (wordkey!=null&&wordValue!=null) {
					// Drops the first and last character of each string, so "[cat,dog]" becomes
					// "cat,dog" before splitting.
					wordkey = wordkey.substring(1,wordkey.length()-1);
					wordValue = wordValue.substring(1, wordValue.length()-1);
				}
				listKey = SplitStringUtil.splitString(wordkey, ",");
				listValue = SplitStringUtil.splitString(wordValue, ",");
				textTittle.setText(listKey.get(index));
				textContent.setText(listValue.get(index));
			}
		}
		// 加载图片
		try {
			// The first picture is always number 1 for word 0, for example urlpic plus the encoded
			// "cat1.png".
			String picUrl = urlpic+URLEncoder.encode(listValue.get(index).trim() + "1.png", "UTF-8");
			volley.getImageRequestVolley(picUrl);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// Image replies are delivered through this handler into handlerMessage as message 5000.
		volley.handler = new HandlerUtils.HandlerHolder(this);
		imgShow.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				if (isCanClick) {
					isCanClick = false;
					// Cancels the pending prompt repeat so it does not play over the word's audio.
					mHandler.removeMessages(10000);
					try {
						linearFrame.setBackgroundColor(Color.RED);
						String videoUrl = urlVideo + URLEncoder.encode(listValue.get(index).trim() + ".mp3", "UTF-8");
						Uri uri = Uri.parse(videoUrl);
						// A repeated prompt may still play: its completion must not release the word's player.
						if (mediaPlayer != null) {
							mediaPlayer.release();
						}
						mediaPlayer = MediaPlayer.create(context, uri);
						if (mediaPlayer == null) {
							return;
						}
						mediaPlayer.start();
						mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								// 回收耗时操作并置空耗时对象
								mediaPlayer.release();
								mediaPlayer = null;
								// Advances to the next picture; a word is left after picture 6 in
								// cartoon mode or picture 3 otherwise. For example, in cartoon
								// mode picIndex 6 becomes 7, so index moves on and picIndex resets
								// to 1.
								picIndex++;
								String picUrl = "";
								if (isCarton) {
									if ((picIndex) > 6 && index < listValue.size()) {
										index++;
										picIndex = 1;
									}
								} else {
									if (picIndex > 3 && index < listValue.size()) {
										index++;
										picIndex = 1;
									}
								}

								// Past the last word the screen closes; isdestry is set first so a
								// late image does not start a prompt.
								if (index >= listValue.size()) {
									isdestry = true;
									finish();
								} else {
									textTittle.setText(listKey.get(index));
									textContent.setText(listValue.get(index));
									// 加载图片
									try {
										picUrl = urlpic+ URLEncoder.encode(listValue.get(index).trim() + picIndex + ".png", "UTF-8");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									volley.getImageRequestVolley(picUrl);
								}
							}
						});
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		});
		ImageView backImageView = (ImageView) findViewById(R.id.img_back);
		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onPause() {
		// Stops the request loop while the screen is not visible; onResume starts it again.
		mHandler.removeMessages(10001);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		mHandler.sendEmptyMessage(10001);
		super.onResume();
	}
	
	/**
	 * When no player exists, a 3421 message is queued for 500 ms later, which releases any player
	 * created in the meantime.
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
		// Removes the queued prompt before releasing the player so a delayed 10000 does not create
		// a new one, and an image that arrives late starts no prompt.
		isdestry = true;
		mHandler.removeMessages(10000);
		stopPalyer();
		super.onDestroy();
	}
	
	/**
	 * A second handler for this listener; it carries the prompt-repeat (10000), polling (10001)
	 * and cleanup (3421) messages.
	 */
	private Handler mHandler =  new HandlerUtils.HandlerHolder(this);

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
			case 1000:
				// The status is the last character of the first ';'-separated field: "0" means
				// insufficient balance and "-1" an invalid token; any other value leaves the
				// screen alone.
				List<String> listStrs = SplitStringUtil.splitString(msg.obj.toString(), ";");
				String result = listStrs.get(0);
				result = result.substring(result.length()-1);
	    		L.d("TAG", "result="+result);
	    		if (result.equals("0")) {
	    			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	         		builder.setCancelable(false);
	         		builder.setMessage("余额不足请充值！");
	         		builder.setPositiveButton("确定",
	                     new DialogInterface.OnClickListener() {
	                         public void onClick(DialogInterface dialog, int which) {
	                        	 // Both dialogs are non-cancelable, so the only way out is closing
	                        	 // every activity through removeALLActivity.
	                        	 removeALLActivity();
		                         dialog.dismiss();
	                         }
	                     });

	         		final AlertDialog dialog = builder.create();
	         		dialog.show();
				} else if(result.equals("-1")){
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
	         		builder.setCancelable(false);
	         		builder.setMessage("Token失效,请确认是否重新登录！");
	         		builder.setPositiveButton("确定",
	                     new DialogInterface.OnClickListener() {
	                         public void onClick(DialogInterface dialog, int which) {
	                        	 removeALLActivity();
		                         dialog.dismiss();
	                         }
	                     });

	         		final AlertDialog dialog = builder.create();
	         		dialog.show();
				}
				break;
			case 3001:
				String errormsgString = msg.obj.toString();
				// A signature error sends the user to login; any other error is shown as a network
				// toast.
				if (errormsgString.contains("签名无效")) {
					showDialog(new DialogListener() {
						
						@Override
						public void sure() {
							Intent intent = new Intent(context,LoginActivity.class);
							intent.putExtra("date", "from homepage");
							startActivity(intent);
							finish();
						}
					});
				} else {
					ToastHelper.show(context, "请检查网络是否连接！");
				}
				// 继续执行下面的分支，释放播放器
			case 3421:
				if(mediaPlayer!=null){
					if(mediaPlayer.isPlaying()){
						mediaPlayer.stop();
					}
					mediaPlayer.release();
					mediaPlayer = null;
				}
				break;
			case 5000:
				clickCount = 0;// 点击次数重置
				linearFrame.setBackgroundColor(getResources().getColor(R.color.frame_color));
				// msg.obj is the downloaded Bitmap; showing a new picture resets the frame colour
				// that a tap turned red.
				Bitmap bm = (Bitmap) msg.obj;
				imgShow.setImageBitmap(bm);
				// 播放提示语音
				if (isdestry) {
					break;
				}
				try {
					mediaPlayer = new MediaPlayer();
					AssetFileDescriptor file = context.getAssets().openFd("whatisit.mp3");
					mediaPlayer.setDataSource(file.getFileDescriptor(),file.getStartOffset(),file.getLength());
					mediaPlayer.prepare();
					mediaPlayer.start();
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						
						@Override
						public void onCompletion(MediaPlayer mp) {
							mediaPlayer.release();
							isCanClick = true;
							mediaPlayer = null;
							// Schedules the repeat; case 10000 reschedules itself in the same way,
							// so the prompt repeats every workTime+2 seconds until a tap removes
							// message 10000.
							mHandler.sendEmptyMessageDelayed(10000, (workTime+2)*1000);
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case 10000:
				try {
					mediaPlayer = new MediaPlayer();
					AssetFileDescriptor file = context.getAssets().openFd("whatisit.mp3");
					mediaPlayer.setDataSource(file.getFileDescriptor(),file.getStartOffset(),file.getLength());
					mediaPlayer.prepare();
					mediaPlayer.start();
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						
						@Override
						public void onCompletion(MediaPlayer mp) {
							mediaPlayer.release();
							isCanClick = true;
							mediaPlayer = null;
							mHandler.sendEmptyMessageDelayed(10000, (workTime+2)*1000);
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
				case 10001:
		    		// Builds the request from the stored token and pid with fixed item 40 and 10
		    		// minutes, then queues the next run 5000 ms later; onPause removes it.
		    		String url = StaticConst.PAYURL+readToken()+"&itemid=40"+"&minutes=10"+"&pid="+SharePreUtils.readPid(context);
		    		volley.getStringVolley(url);
		    		mHandler.sendEmptyMessageDelayed(10001, 5000);
		    		break;
			default:
				break;
		}
	}
}
