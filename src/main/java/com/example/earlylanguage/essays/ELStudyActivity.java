/*
 * Runs one picture-reading lesson. The launch extras give a title and content pair, from which it
 * builds URLs for four scene images, four caption images and the audio clips, then shows an
 * introduction while its audio plays. The next and previous buttons move a page index from 0, the
 * introduction, through pages 1 to 4, and tapping the main image plays that page's clip with its
 * caption. Image downloads and server replies arrive as messages in handlerMessage, which fills
 * the bitmap fields that setImage and palyVideo later show. While the activity is resumed, a
 * message loop repeats a request to a pay URL every five seconds and can raise a blocking dialog.
 */
package com.example.earlylanguage.essays;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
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
import com.example.earlylanguage.utils.VolleyHttpclient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class ELStudyActivity extends BaseActivity implements
		HandlerUtils.OnReceiveMessageListener {

	/**
	 * image1 to image4 show the four scene pictures in the introduction layout; imageNext and
	 * imageForword page through the lesson.
	 */
	private ImageView image1, image2, image3, image4, imageNext, imageForword;
	private LinearLayout introduce_ll;
	private LinearLayout main_ll;
	private ImageView mainImage, mainConImage;
	/**
	 * bm1 to bm4 hold the scene images and bm5 to bm8 the caption images; each stays null until
	 * handlerMessage receives it, so a page shown before then gets an empty image.
	 */
	private Bitmap bm1 = null;
	private Bitmap bm2 = null;
	private Bitmap bm3 = null;
	private Bitmap bm4 = null;
	private Bitmap bm5 = null;
	private Bitmap bm6 = null;
	private Bitmap bm7 = null;
	private Bitmap bm8 = null;
	/**
	 * Current page: 0 shows introduce_ll, and 1 to 4 show main_ll with the matching bitmaps.
	 */
	private int index = 0;
	private VolleyHttpclient volley;
	private Context context;
	private MediaPlayer mediaPlayer;
	/**
	 * Set to 1 when a tap starts a clip and back to 0 when the clip ends, fails to load or the
	 * page changes, so a second tap during playback is ignored.
	 */
	private int clickCount = 0;
	/**
	 * Stays false while the introduction audio plays, which keeps the next button from leaving
	 * page 0.
	 */
	private boolean isCanClick = false;
	private String urlPic = "http://media.example/ClientSoftware/android/Essays/Image/Game/";
	private String urlPicWZ = "http://media.example/ClientSoftware/android/Essays/Image/Passage/Learning/";
	private String videoUrl="http://media.example/ClientSoftware/android/Essays/Audio/Audio/";
	private String tittle = "";
	private String content = "";
	/**
	 * "0" selects the A-prefixed caption images and clips; any other value selects the B-prefixed
	 * ones.
	 */
	private String markIndex = null;

	/**
	 * Messages sent through this holder, such as 20001 and 3421, are handled by handlerMessage
	 * below.
	 */
	private Handler mHandler = new HandlerUtils.HandlerHolder(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (paidOrMobile) {
			setContentView(R.layout.elstudy_activity);
		} else {
			setContentView(R.layout.mbelstudy_activity);
		}
		context = this;
		// 初始化Volley
		volley = new VolleyHttpclient(context);
		// The extras hold a Bundle under "Date" carrying MarkIndex, pid and Content.
		Bundle b = (Bundle) getIntent().getExtras().get("Date");
		markIndex = b.getString("MarkIndex");
		L.d("TAG", "markIndex = " + markIndex);
		// 获取支付的Pid
		String PID = b.getString("pid");
		// Saved so the polling request built in handlerMessage can read it back.
		SharePreUtils.savePid(context, PID);
		String content2 = b.getString("Content");
		// Content is split on ":"; for "X:Y", tittle becomes "X" and content "Y", and both form
		// the folder path of every media URL.
		List<String> listStrs = SplitStringUtil
				.splitString(content2, ":");
		tittle = listStrs.get(0);
		content = listStrs.get(1);
		// 获取控件
		image1 = (ImageView) findViewById(R.id.img_show1);
		image2 = (ImageView) findViewById(R.id.img_show2);
		image3 = (ImageView) findViewById(R.id.img_show3);
		image4 = (ImageView) findViewById(R.id.img_show4);
		imageNext = (ImageView) findViewById(R.id.nextPage);
		imageForword = (ImageView) findViewById(R.id.shangPage);
		// 获取前面动画部分的父布局
		introduce_ll = (LinearLayout) findViewById(R.id.introduce_ll);
		// 获取点读部分的图片
		mainImage = (ImageView) findViewById(R.id.showMain_img);
		// 获取显示字幕的图片
		mainConImage = (ImageView) findViewById(R.id.showcontent_img);
		// 获取点读部分最根本的父布局
		main_ll = (LinearLayout) findViewById(R.id.main_ll);
		// 设置题目的标题
		TextView textTittle = (TextView) findViewById(R.id.text_tittle);
		// The heading shows the second part of Content, not tittle.
		textTittle.setText(content);

		// Each URL starts empty so that, if encoding throws, the later requests and Uri.parse
		// still receive a non-null string.
		String picUrl1 = "";
		String picUrl2 = "";
		String picUrl3 = "";
		String picUrl4 = "";
		String picUrlwz1 = "";
		String picUrlwz2 = "";
		String picUrlwz3 = "";
		String picUrlwz4 = "";
		String urlV="";
		try {
			// 设置第一张图片
			picUrl1 = urlPic + URLEncoder.encode(tittle, "UTF-8") + "/"
					+ URLEncoder.encode(content, "UTF-8") + "/1.png";
			// 设置第二张图片
			picUrl2 = urlPic + URLEncoder.encode(tittle, "UTF-8") + "/"
					+ URLEncoder.encode(content, "UTF-8") + "/2.png";
			// 设置第三张图片
			picUrl3 = urlPic + URLEncoder.encode(tittle, "UTF-8") + "/"
					+ URLEncoder.encode(content, "UTF-8") + "/3.png";
			// 设置第四张图片
			picUrl4 = urlPic + URLEncoder.encode(tittle, "UTF-8") + "/"
					+ URLEncoder.encode(content, "UTF-8") + "/4.png";
			// For tittle "X", content "Y" and markIndex "0", picUrlwz1 becomes urlPicWZ +
			// "X/Y/A1.png"; any other markIndex gives "X/Y/B1.png".
			if (markIndex.equals("0")) {
				// 字幕图片1
				picUrlwz1 = urlPicWZ + URLEncoder.encode(tittle, "UTF-8") + "/"
						+ URLEncoder.encode(content, "UTF-8") + "/A1.png";
				// 字幕图片2
				picUrlwz2 = urlPicWZ + URLEncoder.encode(tittle, "UTF-8") + "/"
						+ URLEncoder.encode(content, "UTF-8") + "/A2.png";
				// 字幕图片3
				picUrlwz3 = urlPicWZ + URLEncoder.encode(tittle, "UTF-8") + "/"
						+ URLEncoder.encode(content, "UTF-8") + "/A3.png";
				// 字幕图片4
				picUrlwz4 = urlPicWZ + URLEncoder.encode(tittle, "UTF-8") + "/"
						+ URLEncoder.encode(content, "UTF-8") + "/A4.png";
			} else {
				// 字幕图片5
				picUrlwz1 = urlPicWZ + URLEncoder.encode(tittle, "UTF-8") + "/"
						+ URLEncoder.encode(content, "UTF-8") + "/B1.png";
				// 字幕图片6
				picUrlwz2 = urlPicWZ + URLEncoder.encode(tittle, "UTF-8") + "/"
						+ URLEncoder.encode(content, "UTF-8") + "/B2.png";
				// 字幕图片7
				picUrlwz3 = urlPicWZ + URLEncoder.encode(tittle, "UTF-8") + "/"
						+ URLEncoder.encode(content, "UTF-8") + "/B3.png";
				// 字幕图片8
				picUrlwz4 = urlPicWZ + URLEncoder.encode(tittle, "UTF-8") + "/"
						+ URLEncoder.encode(content, "UTF-8") + "/B4.png";
			}
			//动画地址
			urlV=videoUrl+URLEncoder.encode(tittle, "UTF-8") + "/"
					+ URLEncoder.encode(content, "UTF-8") + "/introduce.mp3";
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// 用Volley获取8张图片
		volley.getImageRequestVolley(picUrl1);
		volley.getImageRequestVolley2(picUrl2);
		volley.getImageRequestVolley3(picUrl3);
		volley.getImageRequestVolley4(picUrl4);
		volley.getImageRequestVolley5(picUrlwz1);
		volley.getImageRequestVolley6(picUrlwz2);
		volley.getImageRequestVolley7(picUrlwz3);
		volley.getImageRequestVolley8(picUrlwz4);
		// Points the Volley helper's handler at a holder for this activity so that its replies
		// reach handlerMessage.
		volley.handler = new HandlerUtils.HandlerHolder(this);
		Uri uri = Uri.parse(urlV);
		// MediaPlayer.create returns null when the clip cannot be loaded, and in that case the
		// next button is unlocked at once instead of after completion.
		mediaPlayer=MediaPlayer.create(context, uri);
		if (mediaPlayer==null) {
			isCanClick=true;
		} else {
			mediaPlayer.start();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Releasing the player and clearing the field lets stopPalyer and message 3421
					// see that no introduction player remains.
					mediaPlayer.release();
					mediaPlayer=null;
					isCanClick=true;
				}
			});
		}
		imageForword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Does nothing on page 0; stepping back to 0 swaps main_ll for the introduction
				// layout and greys the back icon.
				if (index != 0) {
					index--;
					clickCount = 0;
					if (index == 0) {
						imageForword.setImageResource(R.mipmap.forwordgray);
						introduce_ll.setVisibility(View.VISIBLE);
						main_ll.setVisibility(View.GONE);
					} else {
						// Leaving page 4 restores the normal next icon, and the back icon stays
						// active because the index is still at least 1.
						imageNext.setImageResource(R.mipmap.nextnormal);
						imageForword.setImageResource(R.mipmap.forwordno);
						setImage(index);
						mainConImage.setVisibility(View.GONE);
						stopPalyer();
					}
				}
			}
		});
		imageNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blocks leaving the introduction until isCanClick is set, either by intro
				// completion or by a failed load.
				if (index == 0 && !isCanClick) {
					return;
				}
				// Page 4 is the last page. From index 3, a tap moves to 4, shows bm4 and bm8 and
				// greys the next icon.
				if (index < 4) {
					index++;
					clickCount = 0;
					if (index == 1) {
						introduce_ll.setVisibility(View.GONE);
						main_ll.setVisibility(View.VISIBLE);
						imageForword.setImageResource(R.mipmap.forwordno);
					}
					// Stops any clip from the previous page before the new page's images are
					// shown.
					stopPalyer();
					setImage(index);
					if (index == 4) {
						imageNext.setImageResource(R.mipmap.nextgary);
					} else {
						imageNext.setImageResource(R.mipmap.nextnormal);
					}
					// The caption stays hidden until the user taps mainImage to play the page's
					// clip.
					mainConImage.setVisibility(View.GONE);
				}
			}
		});
		mainImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Allows only one tap-started clip at a time; clickCount is reset by palyVideo's
				// completion or failure paths.
				if (clickCount > 0) {
					return;
				}
				clickCount++;
				palyVideo(index);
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

	// 设置点读文字的内容
	private void setImage(int number) {
		// Page n shows scene bitmap bm(n) and caption bm(n+4); any other number leaves both views
		// unchanged.
		switch (number) {
		case 1:
			mainImage.setImageBitmap(bm1);
			mainConImage.setImageBitmap(bm5);
			break;
		case 2:
			mainImage.setImageBitmap(bm2);
			mainConImage.setImageBitmap(bm6);
			break;
		case 3:
			mainImage.setImageBitmap(bm3);
			mainConImage.setImageBitmap(bm7);
			break;
		case 4:
			mainImage.setImageBitmap(bm4);
			mainConImage.setImageBitmap(bm8);
			break;
		default:
			break;
		}
	}
//播放对应的动画
	private void palyVideo(int number) {
		// For page 2 with markIndex "0", the clip URL is videoUrl + encoded tittle + "/" + encoded
		// content + "/A2.mp3".
		String endVideo="";
		String urlV="";
		try {
			urlV=videoUrl+URLEncoder.encode(tittle, "UTF-8") + "/"
					+ URLEncoder.encode(content, "UTF-8") +"/";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The caption view is made visible before the clip loads, so it still shows if create
		// fails.
		mainConImage.setVisibility(View.VISIBLE);
		switch (number) {
		case 1:
			mainConImage.setImageBitmap(bm5);
			if (markIndex.equals("0")) {
				endVideo = urlV+"A1.mp3";
			} else {
				endVideo = urlV+"B1.mp3";
			}
			
			break;
		case 2:
			mainConImage.setImageBitmap(bm6);
			if (markIndex.equals("0")) {
				endVideo = urlV+"A2.mp3";
			} else {
				endVideo = urlV+"B2.mp3";
			}
			break;
		case 3:
			mainConImage.setImageBitmap(bm7);
			if (markIndex.equals("0")) {
				endVideo = urlV+"A3.mp3";
			} else {
				endVideo = urlV+"B3.mp3";
			}
			break;
		case 4:
			mainConImage.setImageBitmap(bm8);
			if (markIndex.equals("0")) {
				endVideo = urlV+"A4.mp3";
			} else {
				endVideo = urlV+"B4.mp3";
			}
			break;
		default:
			break;
		}
		Uri uri = Uri.parse(endVideo);
		// A delayed release still pending from a page change must not stop this new clip.
		mHandler.removeMessages(3421);
		mediaPlayer=MediaPlayer.create(context, uri);
		if (mediaPlayer==null) {
			// Resetting clickCount lets the user tap again after a failed load.
			clickCount=0;
			return;
		}
		mediaPlayer.start();
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Clearing the field and clickCount together re-enables the tap and leaves no
				// player for stopPalyer to stop.
				mediaPlayer.release();
				mediaPlayer=null;
				clickCount=0;
			}
		});
	}
	private void stopPalyer(){
		// stop is called only while the player is playing, but release is called either way.
		if (mediaPlayer!=null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer=null;
		}else {
			// No player exists at this point, so a release is retried once 500 ms later through
			// message 3421, which stops and frees whatever player exists by then unless palyVideo
			// has started a page clip since.
			mHandler.sendEmptyMessageDelayed(3421, 500);
		}
	}
	@Override
	protected void onDestroy() {
		// Stops and frees any player still held when the activity is destroyed.
		stopPalyer();
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		// Removing the pending 20001 ends the polling loop while the activity is paused; onResume
		// starts it again.
		mHandler.removeMessages(20001);
		super.onPause();
	}
	@Override
	protected void onResume() {
		mHandler.sendEmptyMessage(20001);
		super.onResume();
	}
	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case 5000:
			// Codes 5000, 500, 600 and 700 carry the scene bitmaps, which also appear at once in
			// the introduction thumbnails. Codes 800 to 10002 carry caption bitmaps that appear
			// only through setImage and palyVideo.
			bm1 = (Bitmap) msg.obj;
			image1.setImageBitmap(bm1);
			break;
		case 500:
			bm2 = (Bitmap) msg.obj;
			image2.setImageBitmap(bm2);
			break;
		case 600:
			bm3 = (Bitmap) msg.obj;
			image3.setImageBitmap(bm3);
			break;
		case 700:
			bm4 = (Bitmap) msg.obj;
			image4.setImageBitmap(bm4);
			break;
		case 800:
			bm5 = (Bitmap) msg.obj;
			break;
		case 900:
			bm6 = (Bitmap) msg.obj;
			break;
		case 10001:
			bm7 = (Bitmap) msg.obj;
			break;
		case 10002:
			bm8 = (Bitmap) msg.obj;
			break;
		case 1000:
			// The reply is split on ";" and only the last character of its first part is compared;
			// a first part ending in 0 gives result "0".
			List<String>listStrs=SplitStringUtil.splitString(msg.obj.toString(), ";");
			String result = listStrs.get(0);
			result=result.substring(result.length()-1);
			L.d("TAG", "result="+result);
			if (result.equals("0")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// The dialog cannot be cancelled, so the only way out is the button, which calls
				// removeALLActivity before dismissing.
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
			}else if (result.equals("-1")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setCancelable(false);
				builder.setMessage("Token失效,请重新登录！");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,int which) {
								removeALLActivity();
								dialog.dismiss();
							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
			break;
		case 20001:
			// Built from StaticConst.PAYURL, the stored token and the pid saved in onCreate.
			String  url=StaticConst.PAYURL+readToken()+"&itemid=49&minutes=10&pid="+SharePreUtils.readPid(context);
			volley.getStringVolley(url);
			// Re-posting itself 5 * 1000 = 5000 ms later turns this into a repeating request that
			// stops only when onPause removes the message.
			mHandler.sendEmptyMessageDelayed(20001, 5*1000);
			break;
		case 3421:
			// Runs the same release as stopPalyer's non-null branch, but 500 ms later, so a player
			// created during that delay is also stopped.
			if (mediaPlayer!=null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				mediaPlayer.release();
				mediaPlayer=null;
			}
			break;
		default:
			break;
		}

	}
}
