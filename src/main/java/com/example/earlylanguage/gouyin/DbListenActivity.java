/*
 * Runs a listening drill on pairs of contrasting words. onCreate reads the word pairs and settings
 * from the launching intent and loads the current pair's four images. The play button streams one
 * randomly chosen word of the pair, and tapping one of the two tiles grades the answer into
 * SharedPreferences. Audio, video and sidebar state live in shared fields that the click handlers,
 * the back key and the handler callbacks all read and reset. While the screen is resumed, a
 * self-rescheduling handler message sends a billing request every five seconds.
 */
package com.example.earlylanguage.gouyin;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.example.earlylanguage.BaseActivity;
import com.example.earlylanguage.R;
import com.example.earlylanguage.gouyinadapter.DbLeftAdapter;
import com.example.earlylanguage.sharepreferences.SharePreUtils;
import com.example.earlylanguage.staticstate.StaticConst;
import com.example.earlylanguage.utils.HandlerUtils;
import com.example.earlylanguage.utils.L;
import com.example.earlylanguage.utils.SplitStringUtil;
import com.example.earlylanguage.utils.ToastHelper;
import com.example.earlylanguage.utils.VolleyHttpclient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 *
 * <pre>
 *     desc   :音位对比听辨
 * </pre>
 */
public class DbListenActivity extends BaseActivity implements HandlerUtils.OnReceiveMessageListener{
	private TextView tittleText,leftPinYin;
	private ImageView imgResult,imgShangPage,imgNextPage,imgPlay,imgpic1,imgpic2,imgchar1,imgchar2,imgleft,imgGoback;
	private LinearLayout ll1,ll2,llVideo,llLeftfg;
	private VideoView mVideoView;
	private String accountId;
	private String token=null;
	private String pinYin=null;
	private String course;
	private List<String> listWenZis,listIndex,listFiles;
	/**
	 * Position of the current pair in listWenZis; it is set from the intent extra "index" and
	 * later changed by the page buttons and the sidebar.
	 */
	private int index = 0;
	private boolean isplayBtn = true;
	/**
	 * True only after a prompt has finished playing, so a tile tap is graded against the word that
	 * was just heard.
	 */
	private boolean isCanClick = false;
	/**
	 * 0 or 1: which word of the current pair was played last.
	 */
	private int playedWordIndex = 0;
	private boolean isplayShow = false;
	private boolean isLeftfg = false;
	private Context context;
	private VolleyHttpclient volley;
	private ListView listview;
	private MediaPlayer mediaPlayer;
	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// paidOrMobile, inherited from BaseActivity, picks between two layouts that must both
		// define every view id looked up in initView.
		if(paidOrMobile){
			setContentView(R.layout.dblisten_activity_layout);
		}else{
			setContentView(R.layout.mbdblisten_activity_layout);
		}
		context = this;
		volley = new VolleyHttpclient(context);
		// initView must run before leftSidebar and downLoadImg, because both read listWenZis,
		// which initView builds.
		initView();
		leftSidebar();
		downLoadImg(index);
		imgResult.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,DbListenResultActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("accountId", accountId);
				bundle.putString("pinYin", pinYin);
				bundle.putString("course", course);
				bundle.putString("token", token);
				intent.putExtra("initials", bundle);
				startActivity(intent);
				// Finishing means that returning from the result screen does not come back to this
				// drill.
				finish();
			}
		});
		
		imgShangPage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The audio is stopped before the page changes so a prompt for the old pair does
				// not keep playing over the new images.
				if(index != 0){
					    stopMediao();
						index --;
						downLoadImg(index);
				    }
			}
		});
		
		imgNextPage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The last valid position is size - 1; taps there do nothing.
				if(index != listWenZis.size() - 1){
					  stopMediao();
					  index ++;
					  downLoadImg(index);
	    			}
			}
		});
		
		imgPlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				playBtnOnClick();
			}
		});
		
		imgOnClick();
		
		llVideo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				llVideo.setVisibility(View.GONE);
				mVideoView.stopPlayback();
				isplayShow = false;
				
			}
		});
		imgGoback = (ImageView) findViewById(R.id.dbimg_goback);
		imgGoback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				
			}
		});
	}
	
	@Override
    protected void onDestroy() {
		// stopEndMediao either releases the player now or schedules message 3421 to retry half a
		// second later.
		stopEndMediao();
	        super.onDestroy();
	  }
	
	@Override
	protected void onPause() {
		// Removing 10001 stops the periodic billing request while the screen is not visible;
		// onResume restarts it.
		mHandler.removeMessages(10001);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		mHandler.sendEmptyMessage(10001);
		super.onResume();
	}
	
	private void imgOnClick() {
		ll1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(isCanClick){
						isCanClick = false;
						// The ll1 tile is correct when word 0 was played. A correct answer plays
						// right.mp3, shows a random bonus video and records "对". A wrong answer
						// plays error.mp3 and records "错". Either way clicking is turned off until
						// the sound or video completes.
						if(playedWordIndex == 0){
							playResultMp3("right.mp3");
							llVideo.setVisibility(View.VISIBLE);
							playVideo();
							isplayShow = true;
							saveResult(index,"对");
						}else{
							playResultMp3("error.mp3");
							saveResult(index,"错");
						}
					}
				}
			});
		ll2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(isCanClick){
					isCanClick = false;
					if(playedWordIndex == 1){
						playResultMp3("right.mp3");
						llVideo.setVisibility(View.VISIBLE);
						playVideo();
						isplayShow = true;
						saveResult(index,"对");
					}else{
						playResultMp3("error.mp3");
						saveResult(index,"错");
					}
				}
			}
		});
	}
	
	/**
	 * The sound plays only when no player exists, so it never interrupts a prompt that is still
	 * playing. On completion the player is released. Only the error sound turns clicking back on,
	 * so the child can retry; after a correct answer, clicking comes back when the bonus video
	 * ends.
	 */
	private void playResultMp3(final String fileName){
		if(mediaPlayer == null){
			mediaPlayer = new MediaPlayer();
			try {
				AssetFileDescriptor fd;
				fd = context.getAssets().openFd(fileName);
				mediaPlayer.setDataSource(fd.getFileDescriptor(),fd.getStartOffset(),fd.getLength());
				mediaPlayer.prepare();
				mediaPlayer.start();
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer arg0) {
						mediaPlayer.release();
						mediaPlayer = null;
						// The check is on the file name, so "error.mp3" re-enables tile taps and
						// "right.mp3" does not.
						if (fileName.contains("error")) {
							isCanClick = true;
						}

					}
				});
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Wires the arrow that toggles the sidebar and fills the sidebar list with the same listWenZis
	 * entries. Choosing an item jumps straight to that pair's index.
	 */
	private void leftSidebar(){
		imgleft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(!isLeftfg){
					imgleft.setImageResource(R.mipmap.db_pinyin_right2);
					showSidebar();
				}else{
					imgleft.setImageResource(R.mipmap.db_pinyin_left);
					hideSidebar();
				}
				
			}
		});
		DbLeftAdapter adapter = new DbLeftAdapter(listWenZis,context);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			stopMediao();
			index = arg2;
			downLoadImg(index);
			hideSidebar();
			}
		});
	}
	
	/**
	 * Streams the prompt word from the remote audio folder. getRandom(0, 10) returns 0..9, and
	 * taking it modulo 2 gives a roughly even choice between the two words. For a pair "X/Y" with
	 * s = 7, playedWordIndex is 1 and "Y.mp3", URL-encoded, is requested.
	 */
	private void playBtnOnClick() {
		// isplayBtn blocks a second tap from starting another prompt until the current one
		// completes, fails to load or is stopped.
		if (isplayBtn) {
			stopMediao();
			isplayBtn = false;
			int s = getRandom(0, 10);
			// playedWordIndex is 0 or 1 and picks which of the two words in the pair is played;
			// the ll1 tile counts as the right answer for 0 and the ll2 tile for 1.
			playedWordIndex = s % 2;
			List<String> wenzis = SplitStringUtil.splitString(listWenZis.get(index), "/");
					String url = "http://media-bucket.example/ClientSoftware/PhonemeContrast"
							+ "/AudioEx/";
					Uri uri;
					try {
						uri = Uri.parse(url
								+ URLEncoder.encode(wenzis.get(playedWordIndex)+ ".mp3", "UTF-8"));

						// MediaPlayer.create returns null when the source cannot be prepared. The
						// button is then unlocked again and a toast is shown.
						mediaPlayer = MediaPlayer.create(context, uri);
						if (mediaPlayer == null) {
							isplayBtn = true;
							ToastHelper.show(context, "音频文件损坏，不能正常播放！");
							return;
						}
						mediaPlayer.start();
						mediaPlayer
								.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									public void onCompletion(MediaPlayer arg0) {
										// Releasing the player and clearing the field on
										// completion lets the next prompt or result sound create a
										// fresh player.
										mediaPlayer.release();
										mediaPlayer = null;
										isplayBtn = true;
										isCanClick = true;
									}
								});

					} catch (UnsupportedEncodingException e) {
						ToastHelper.show(context, "音频文件损坏，不能正常播放！");
					}
		}
	}

	
	private void initView() {
		tittleText = (TextView) findViewById(R.id.tittle);
		imgResult = (ImageView) findViewById(R.id.db_result_img);
		imgShangPage = (ImageView) findViewById(R.id.db_shang_img);
		imgNextPage = (ImageView) findViewById(R.id.db_next_img);
		imgPlay = (ImageView) findViewById(R.id.db_play_img);
		imgpic1 = (ImageView) findViewById(R.id.imgpic);
		imgchar1 = (ImageView) findViewById(R.id.imgcharacter);
		imgpic2 = (ImageView) findViewById(R.id.imgpic2);
		imgchar2 = (ImageView) findViewById(R.id.imgcharacter2);
		ll1 = (LinearLayout) findViewById(R.id.dbshow1);
		ll2 = (LinearLayout) findViewById(R.id.dbshow2);
		llVideo = (LinearLayout) findViewById(R.id.ll_video);
		llLeftfg = (LinearLayout) findViewById(R.id.dbll_leftfg);
		mVideoView = (VideoView) findViewById(R.id.viedo_view);
		leftPinYin = (TextView) findViewById(R.id.left_pinyin);
		listview = (ListView) findViewById(R.id.left_listview);
		imgleft = (ImageView) findViewById(R.id.db_leftfragement);
		Intent intent = getIntent();
		// The launching intent must carry a Bundle under "initials"; every value below is read
		// from it.
		Bundle bundle = (Bundle) intent.getExtras().get("initials");
		accountId = (String) bundle.get("accountId");
		index = bundle.getInt("index");
		pinYin = (String) bundle.get("pinYin");
		tittleText.setText(pinYin+"音位对比");
		leftPinYin.setText(pinYin);
		token = (String) bundle.get("token");
		course = (String) bundle.get("course");
		listIndex = SplitStringUtil.splitString(course, ",");
		L.d("TAG", "对比文字位置："+listIndex.toString());
		listWenZis = new ArrayList<String>();
		listFiles = readFile();
		for(int i=0;i<listIndex.size();i++){
			// This local index shadows the field, so the current page position set above is not
			// changed by the loop.
			int index = Integer.parseInt(listIndex.get(i));
			String zuhe = listFiles.get(index);
			listWenZis.add(zuhe);
		}
	}

	/**
	 * getRandom(0, 26) yields 0..25, which covers exactly the 26 bonus clips. The clip is played
	 * from the app's raw resources via an android.resource URI.
	 */
	private void playVideo() {
		int random = getRandom(0, 26);
		int[] videoLists = new int[]{R.raw.bonus1,R.raw.bonus2,R.raw.bonus3,R.raw.bonus4,R.raw.bonus5,R.raw.bonus6,R.raw.bonus7,R.raw.bonus8,R.raw.bonus9,R.raw.bonus10,R.raw.bonus11,
				R.raw.bonus12,R.raw.bonus13,R.raw.bonus14,R.raw.bonus15,R.raw.bonus16,R.raw.bonus17,R.raw.bonus18,R.raw.bonus19,R.raw.bonus20,R.raw.bonus21,R.raw.bonus22,R.raw.bonus23,
				R.raw.bonus24,R.raw.bonus25,R.raw.bonus26};
		String uri = "android.resource://" + context.getPackageName() + "/"+videoLists[random];
		mVideoView.setVideoURI(Uri.parse(uri));
		mVideoView.start();
		
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer arg0) {
				// When the video ends, the overlay is hidden and tile clicks are turned back on
				// for the next prompt.
				llVideo.setVisibility(View.GONE);
				isplayShow = false;
				isCanClick = true;
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first stops the audio and pauses the video. It then closes the video overlay or the
		// sidebar if one is open and consumes the key. Only when neither is open does the default
		// back behaviour run.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			stopMediao();
			if(isplayShow){
				llVideo.setVisibility(View.GONE);	
				isplayShow = false;
				return true;
		   }else if(isLeftfg){
			  hideSidebar();
			 return true;
		   }
		 }
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Used before every page change and on back. Besides releasing the player, it unlocks the play
	 * button, because a prompt cut off this way never reaches its completion listener.
	 */
	private void stopMediao(){
		if(mediaPlayer != null){
			if(mediaPlayer.isPlaying()){
				mediaPlayer.stop();
		 }
		   mediaPlayer.release();
		   mediaPlayer = null;
		   isplayBtn = true;
	  }
		
		if(mVideoView != null){
			if(mVideoView.isPlaying()){
				mVideoView.pause();
		 }
	  }
	
  }
	
	/**
	 * Unlike stopMediao, this neither pauses the video nor resets flags, since the activity is
	 * going away.
	 */
	private void stopEndMediao(){
		if(mediaPlayer != null){
			if(mediaPlayer.isPlaying()){
				mediaPlayer.stop();
		 }
		   mediaPlayer.release();
		   mediaPlayer = null;
	  }else{
		  mHandler.sendEmptyMessageDelayed(3421,500);
	  }
  }
	
	
	
	/**
	 * Each pair's result is stored under the key "result" + index in the "listenRelult"
	 * preferences. A later answer for the same index overwrites the earlier one. commit writes
	 * synchronously.
	 */
	private void saveResult(int index,String value){
		SharedPreferences userSettings =getSharedPreferences("listenRelult",0);
		SharedPreferences.Editor editor = userSettings.edit();
		editor.putString("result"+index, value);
		editor.commit();
	}
	
	/**
	 * Builds four image URLs in the form base/folder/encoded pair/encoded word plus suffix. The
	 * folder is pinYin with "/" removed, or just "bp" whenever that text contains "bp". For the
	 * pair "X/Y" the pair segment is "XY", and the files are X_character.png, X_pic.png,
	 * Y_character.png and Y_pic.png.
	 */
	private void downLoadImg(int index) {
		String urlpic = "http://media-bucket.example/ClientSoftware/PhonemeContrast/ImageEx/";
		String urlc1 = "",urlp1 = "",urlc2 = "",urlp2 = "";
		String pinyin = SplitStringUtil.removeDelimiters(pinYin, "/");
		List<String> wenzis = SplitStringUtil.splitString(listWenZis.get(index), "/");
		String url = wenzis.get(0)+wenzis.get(1);
		if(pinyin.contains("bp")){
			pinyin = "bp" ;
		}
		try {
			urlc1 = urlpic + pinyin+ "/" + URLEncoder.encode(url, "UTF-8") + "/" + URLEncoder.encode(wenzis.get(0) + "_character.png", "UTF-8");
	        urlp1 = urlpic + pinyin+ "/" + URLEncoder.encode(url, "UTF-8") + "/" + URLEncoder.encode(wenzis.get(0) + "_pic.png", "UTF-8");
	        urlc2 = urlpic + pinyin+ "/" + URLEncoder.encode(url, "UTF-8") + "/" + URLEncoder.encode(wenzis.get(1) + "_character.png", "UTF-8");
	        urlp2 = urlpic + pinyin+ "/" + URLEncoder.encode(url, "UTF-8") + "/" + URLEncoder.encode(wenzis.get(1) + "_pic.png", "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		volley.getImageRequestVolley(urlc1);
		volley.getImageRequestVolley2(urlp1);
		volley.getImageRequestVolley3(urlc2);
		volley.getImageRequestVolley4(urlp2);
		// The loaded images and other responses reach handlerMessage through this handler, which
		// points back at this activity.
		volley.handler = new HandlerUtils.HandlerHolder(this);
		
	}
	
	
	
	/**
	 * Returns one list entry per line of the pclist.txt asset, in file order. If reading fails,
	 * the lines read so far, possibly none, are returned.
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

	private Integer getRandom(int min,int max){
		Random random = new Random();
		// With min 0 the modulo by max + 1 leaves nextInt(max) unchanged, so the result lies in
		// 0..max-1. For example, getRandom(0, 26) gives 0..25.
		int s = random.nextInt(max)%(max-min+1) + min;
		L.d("TAG", "随机数="+s);
		return s;
	}
	
	@SuppressLint("NewApi")
	private void showSidebar(){
		isLeftfg = true;
		// The panel slides from translationX -400 to 500 over one second; hideSidebar runs the
		// reverse animation. isLeftfg records which side it is on.
		ObjectAnimator animator = ObjectAnimator.ofFloat(llLeftfg, "translationX",-400f, 500f);  	
		animator.setDuration(1000);  	
		animator.start(); 
	}
	
	@SuppressLint("NewApi")
	private void hideSidebar(){
		isLeftfg = false;
		ObjectAnimator animator = ObjectAnimator.ofFloat(llLeftfg, "translationX", 500f,-400f);  	
		animator.setDuration(1000);  	
		animator.start(); 
	}
	
	@Override
	public void handlerMessage(Message msg) {
		// The codes 500, 5000, 600 and 700 each fill one of the four image views with the Bitmap
		// carried in msg.obj.
		switch (msg.what) {
		case 500:
			Bitmap bm = (Bitmap) msg.obj;
			imgpic1.setImageBitmap(bm);
			break;
		case 5000:
			Bitmap bm3 = (Bitmap) msg.obj;
			imgchar1.setImageBitmap(bm3);
			break;
		case 600:
			Bitmap bm2 = (Bitmap) msg.obj;
			imgchar2.setImageBitmap(bm2);
			break;
		case 700:
			Bitmap bm4 = (Bitmap) msg.obj;
			imgpic2.setImageBitmap(bm4);
			break;
		case 3001:
			ToastHelper.show(this, "请检查网络是否连接！");
			break;
		case 1000:
			// The last character of the first ';'-separated field is the status. "0" shows a
			// dialog that cannot be cancelled, and its button calls removeALLActivity.
			List<String> listStrs = SplitStringUtil.splitString(msg.obj.toString(), ";");
			String result = listStrs.get(0);
			result = result.substring(result.length()-1);
			L.d("TAG", "result="+result);
			if(result.equals("0")){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setCancelable(false);
				builder.setMessage("余额不足请充值！");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						removeALLActivity();
						dialog.dismiss();
					}
				});
				final AlertDialog dialog = builder.create();
				dialog.show();
			}else if(result.equals("-1")){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setCancelable(false);
				builder.setMessage("Token失效,请确认是否重新登录！");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						removeALLActivity();
						dialog.dismiss();
					}
				});
				final AlertDialog dialog = builder.create();
				dialog.show();
			}
			break;
		case 3421:
			   // This is the delayed retry from stopEndMediao. It releases a player that appeared
			   // after onDestroy began.
			   if(mediaPlayer != null){
					if(mediaPlayer.isPlaying()){
						mediaPlayer.stop();
				 }
				   mediaPlayer.release();
				   mediaPlayer = null;
			  }
			break;
		case 10001:
			// The billing request carries the token, fixed item and minutes values, and the stored
			// pid. The message then reposts itself every 5000 ms until onPause removes it.
			String url = StaticConst.PAYURL+token+"&itemid=34"+"&minutes=10"+"&pid="+SharePreUtils.readPid(context);
			volley.getStringVolley(url);
			mHandler.sendEmptyMessageDelayed(10001, 5000);
			break;
		}
		}
	/**
	 * The field is initialised before onCreate runs, so onResume can post 10001 straight away.
	 */
	private Handler mHandler = new HandlerUtils.HandlerHolder(this);

}
