/*
 * Shows the animated demonstration for one pinyin initial: onCreate reads the initial from the
 * launching intent, pairs it with its read-aloud syllable and a picture through three parallel
 * arrays, and fills in the labels. playVedio then puts the same preview frame on both thumbnails
 * and wires each one to its VideoView. Tapping a thumbnail streams the matching mp4. The player
 * hides that thumbnail once the first video frame renders and shows it again when playback
 * completes. The fields pinYin and huduYin, set in onCreate, are read later by the click handlers.
 */
package com.example.earlylanguage.gouyin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.example.earlylanguage.BaseActivity;
import com.example.earlylanguage.R;

/**
 * 构音原理动画演示
 */
public class YouDaoFaYinActivity extends BaseActivity {

	private Context context;
	private ImageView mShowVideoImage,mShowVideoImage2;
	private VideoView mVideoView1,mVideoView2;
	private String pinYin=null;//获取出来的音位
	/**
	 * The arrays benyins, huduyins and imgs are parallel, so index i must mean the same initial in
	 * all three; for example "ch" is index 2, which pairs with "chi" and R.mipmap.ydch.
	 */
	private String [] benyins={"b","c","ch","d","f","g","h","j","k","l","m","n","p","q","s","sh","t","x","z","zh","r"};//难点音位
	private String [] huduyins={"bo","ci","chi","de","fo","ge","he","ji","ke","le","mo","ne","po","qi","si","shi","te","xi","zi","zhi","ri"};
	private int[] imgs={R.mipmap.ydb, R.mipmap.ydc, R.mipmap.ydch,
			R.mipmap.ydd, R.mipmap.ydf, R.mipmap.ydg, R.mipmap.ydh,
			R.mipmap.ydj, R.mipmap.ydk, R.mipmap.ydl, R.mipmap.ydm,
			R.mipmap.ydn, R.mipmap.ydp, R.mipmap.ydq, R.mipmap.yds,
			R.mipmap.ydsh, R.mipmap.ydt, R.mipmap.ydx, R.mipmap.ydz,
			R.mipmap.ydzh, R.mipmap.ydr };
	/**
	 * Stays empty when pinYin matches no entry in benyins, and the label and the second video name
	 * then carry an empty syllable.
	 */
	private String huduYin ="";
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// paidOrMobile comes from BaseActivity and chooses between the two layouts, which must
		// both define the view ids used below.
		if (paidOrMobile) {
			setContentView(R.layout.youdaofayin_layout);
		}else {
			setContentView(R.layout.mbyoudaofayin_layout);
		}

		context = this;
		ImageView imgContent = (ImageView) findViewById(R.id.yd_maincontent);
		TextView textBenyin = (TextView) findViewById(R.id.ydtv_benyin);
		TextView textHuduyin = (TextView) findViewById(R.id.ydtv_hudu);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The caller must put an "initials" Bundle holding a non-null "pinYin" string, because
		// pinYin.equals is called on it in the loop.
		Bundle initials = (Bundle) bundle.get("initials");
		pinYin = (String) initials.get("pinYin");
		textBenyin.setText("本  音\b\b" + pinYin);
		// The loop has no break, but the entries are distinct, so at most one index sets both the
		// syllable and the picture.
		for (int i = 0; i < benyins.length; i++) {
			if (this.pinYin.equals(benyins[i])) {//判断音位和哪个呼读音配对
				huduYin=huduyins[i];
				imgContent.setImageResource(imgs[i]);
			}
		}
		textHuduyin.setText("呼读音\b\b" + huduYin);
		mShowVideoImage = (ImageView) findViewById(R.id.yd_img_benyin);
		mShowVideoImage2 = (ImageView) findViewById(R.id.yd_hudu);
		mVideoView1 = (VideoView) findViewById(R.id.ydviedo_view1);
		mVideoView2 = (VideoView) findViewById(R.id.ydviedo_view2);
		// Must run after the four view fields are assigned, since it registers listeners on all of
		// them.
		playVedio();
		ImageView imgBack = (ImageView) findViewById(R.id.img_ydbck2);// 返回上一级
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * 播放动画
	 */
	@SuppressLint("NewApi")
	private void playVedio() {// 播放动画
		// 音位
		String uri1 = "android.resource://" + getPackageName()
				+ "/2131427355";
		// A single frame of the packaged resource is read once and shown on both thumbnails.
		MediaMetadataRetriever media = new MediaMetadataRetriever();
		media.setDataSource(context,Uri.parse(uri1));
		Bitmap bitmap = media.getFrameAtTime();
		mShowVideoImage.setImageBitmap(bitmap);
		// 呼读音
		mShowVideoImage2.setImageBitmap(bitmap);
		
		
		mShowVideoImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mVideoView1.setBackgroundResource(R.color.white);
				// The file name is the initial plus ".mp4", so "b" streams b.mp4.
				String sdPath1 = "http://media.example/ClientSoftware/PhonemeGuide/FlashEx/"+pinYin+".mp4";
				mVideoView1.setVideoURI(Uri.parse(sdPath1));
				mVideoView1.start();
				mVideoView1.setBackground(null);
			}
		});
		mShowVideoImage2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mVideoView2.setBackgroundResource(R.color.white);
				// Uses the paired syllable, so "b" streams bo.mp4.
				String sdPath2 = "http://media.example/ClientSoftware/PhonemeGuide/FlashEx/"+huduYin+".mp4";
				mVideoView2.setVideoURI(Uri.parse(sdPath2));
				mVideoView2.start();
				mVideoView2.setBackground(null);
			}
		});
		// The info listener is attached inside onPrepared so that it lands on the player prepared
		// for the current URI. The preview is hidden only at the first rendered frame, so it stays
		// visible while the video loads.
		mVideoView1.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {// 视频开始渲染时隐藏预览图
					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
									@Override
									public boolean onInfo(MediaPlayer mp,
											int what, int extra) {
										if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
											mShowVideoImage
													.setVisibility(View.GONE);
										}
										return true;
									}
								});
					}
				});

		// Bringing the thumbnail back after playback lets the user tap it to replay.
		mVideoView1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {// 当播放完毕的时候，显示那副数据的图片
					@Override
					public void onCompletion(MediaPlayer mediaPlayer) {
						mShowVideoImage.setVisibility(View.VISIBLE);

					}
				});

		// Second player, with the same hide-on-render and show-on-completion handling for the
		// read-aloud syllable.
		mVideoView2.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {// 视频开始渲染时隐藏预览图
					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
									@Override
									public boolean onInfo(MediaPlayer mp,
											int what, int extra) {
										if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
											mShowVideoImage2
													.setVisibility(View.GONE);
										}
										return true;
									}
								});
					}
				});

		mVideoView2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {// 当播放完毕的时候，显示那副数据的图片
					@Override
					public void onCompletion(MediaPlayer mediaPlayer) {
						mShowVideoImage2.setVisibility(View.VISIBLE);

					}
				});
		
	}
}
