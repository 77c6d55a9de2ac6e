/*
 * Steps through a list of Matching items passed in the intent, one at a time: showMatch fills the
 * title and two texts, requests two images and plays a prompt clip, and when that clip ends the
 * first image blinks and both images become clickable. A click swaps in a single-image layout with
 * the answer image, answer text and answer clip. When that clip ends the match layout is rebuilt,
 * index advances and showMatch runs again until the list runs out. The shared mediaPlayer field
 * holds whichever clip is current, and handlerMessage receives image bitmaps, network results and
 * a repeating poll that runs between onResume and onPause.
 */
package com.example.earlylanguage.terms.know;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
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
import android.widget.TextView;

import com.example.earlylanguage.BaseActivity;
import com.example.earlylanguage.R;
import com.example.earlylanguage.entity.Matching;
import com.example.earlylanguage.sharepreferences.SharePreUtils;
import com.example.earlylanguage.staticstate.StaticConst;
import com.example.earlylanguage.utils.DensityUtils;
import com.example.earlylanguage.utils.HandlerUtils;
import com.example.earlylanguage.utils.L;
import com.example.earlylanguage.utils.SplitStringUtil;
import com.example.earlylanguage.utils.ToastHelper;
import com.example.earlylanguage.utils.VolleyHttpclient;

import java.util.ArrayList;
import java.util.List;

/**学前
 * 
 * 界面样式：Match
 */
public class TKStudy2Activity extends BaseActivity implements HandlerUtils.OnReceiveMessageListener{
		private Context context;
		private VolleyHttpclient volley;
		private TextView textTittle,textContent1,textContent2;
		private ImageView imageShow1,imageShow2,imageView3;
		/**
		 * Replaced in onCreate by the list from the intent; showMatch reads entries by index.
		 */
		private ArrayList<Matching> matchingsList = new ArrayList<Matching>();
		/**
		 * Holds the clip now playing; each completion listener releases it and sets it to null
		 * before the next clip is created.
		 */
		private MediaPlayer mediaPlayer;
		/**
		 * Position of the current item in matchingsList; only the answer clip's completion
		 * listeners advance it.
		 */
		private int index = 0;
		private String imgUrl = "http://media.example/ClientSoftware/Language/ImageEx/Match/";
		private String audioUrl = "http://media.example/ClientSoftware/Language/AudioEx/Matching/";
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// paidOrMobile comes from BaseActivity and picks between two layouts, which both need
			// the view ids looked up below.
			if(paidOrMobile){
				setContentView(R.layout.tkstudy2_activity);
			}else{
				setContentView(R.layout.mbtkstudy2_activity);
			}
			
			context = this;
			textTittle = (TextView) findViewById(R.id.text_tittle);
			textContent1 = (TextView) findViewById(R.id.text_context);
			textContent2 = (TextView) findViewById(R.id.text_context2);
			imageShow1 = (ImageView) findViewById(R.id.img_show);
			imageShow2 = (ImageView) findViewById(R.id.img_show2);
			// Expects a bundle extra "Date" holding a serializable "list"; if either is absent
			// this line fails before anything is shown.
			matchingsList =  (ArrayList<Matching>)this.getIntent().getBundleExtra("Date").getSerializable("list");
			volley = new VolleyHttpclient(context);
			// Routes volley's replies to this activity's handlerMessage, where the requested
			// bitmaps and network results land.
			volley.handler = new HandlerUtils.HandlerHolder(this);		
			//文字显示
			showMatch(index);
			ImageView backImageView = (ImageView) findViewById(R.id.img_back);
			backImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

		}
		//停止音频
		private void stopPalyer(){
			if(mediaPlayer!=null){
				if(mediaPlayer.isPlaying()){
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
			stopPalyer();
			super.onDestroy();
		}
		//Match方法
		private void showMatch(int position){
			// Past the last item the activity closes; with three items, the third answer leaves
			// index at 3 and finish is called here.
			if(position>=matchingsList.size()){
				finish();
			}else{
				// Clears clicks left from the previous item so neither image reacts until the new
				// prompt clip has finished.
				imageShow1.setOnClickListener(null);
				imageShow2.setOnClickListener(null);
				Matching matching = matchingsList.get(position);
				final String tittle = matching.getItemName();
				textTittle.setText(tittle);
				textContent1.setText(matching.getThisIsMatch());
				textContent2.setText(matching.getThisIsObject());
				final String text = matching.getMatchAnswer();
				String endtext = trimAndEnd(text);
				// ClassId must parse as an integer; "66" gives folder 1, used in both the image
				// and audio paths.
				int type = Integer.parseInt(matching.getClassId())-65;
				
				// The b and c images fill the two choices and the a image is kept for the answer
				// screen, all named by item index inside the type folder.
				String imgurl1 = imgUrl+type+"/"+matching.getItemIndex()+"b.png";
				String imgurl2 = imgUrl+type+"/"+matching.getItemIndex()+"c.png";
				final String imgurl3 = imgUrl+type+"/"+matching.getItemIndex()+"a.png";
				volley.getImageRequestVolley(imgurl1);
				volley.getImageRequestVolley2(imgurl2);
				
				// The prompt clip is named after the ThisIsMatch text, and the answer clip after
				// the answer text with its last character removed.
				String urlAudio = audioUrl+"ThisIs/"+type+"/"+matching.getThisIsMatch()+".mp3";
				final String urlAudio2 = audioUrl+"MatchAnswer/"+type+"/"+endtext+".mp3";
				Uri uri = Uri.parse(urlAudio);
				mediaPlayer = MediaPlayer.create(context, uri);
				// create returns null when the clip cannot be prepared; the item then stays on
				// screen with no click handlers attached.
				if (mediaPlayer == null) {
					return;
				}
				mediaPlayer.start();
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						mediaPlayer.release();
						mediaPlayer = null;
						// Blinks the first image as a cue, then both images get handlers that lead
						// to the same answer screen.
						anmonitor(imageShow1);
						imageShow1.setOnClickListener(new View.OnClickListener() {		
							@Override
							public void onClick(View v) {
								// setContentView replaces the whole view tree, so imageView3 and
								// the texts are looked up again; the fields bound to the match
								// layout now refer to detached views.
								setContentView(R.layout.tkstudy_activity);
								imageView3 = (ImageView) findViewById(R.id.img_show);
								imageView3.setVisibility(View.VISIBLE);
								TextView textView = (TextView) findViewById(R.id.text_context);
								TextView texttittle = (TextView) findViewById(R.id.text_tittle);
								volley.getImageRequestVolley3(imgurl3);
								textView.setTextSize(DensityUtils.sp2px(context, 25));
								textView.setText(text);
								texttittle.setText(tittle);

								ImageView backImageView = (ImageView) findViewById(R.id.img_back);
								backImageView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										finish();
									}
								});
								Uri uri = Uri.parse(urlAudio2);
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
										// Reinflating the match layout leaves the old fields
										// stale, hence the fresh lookups before showMatch fills
										// them for the next item.
										setContentView(R.layout.tkstudy2_activity);
										textTittle = (TextView) findViewById(R.id.text_tittle);
										textContent1 = (TextView) findViewById(R.id.text_context);
										textContent2 = (TextView) findViewById(R.id.text_context2);
										imageShow1 = (ImageView) findViewById(R.id.img_show);
										imageShow2 = (ImageView) findViewById(R.id.img_show2);
										index++;
										showMatch(index);
									}
								});

							}
						});

						imageShow2.setOnClickListener(new View.OnClickListener() {	
							@Override
							public void onClick(View v) {
								
								setContentView(R.layout.tkstudy_activity);
								imageView3 = (ImageView) findViewById(R.id.img_show);
								imageView3.setVisibility(View.VISIBLE);							
								
								TextView textView = (TextView) findViewById(R.id.text_context);
								volley.getImageRequestVolley3(imgurl3);
								textView.setTextSize(DensityUtils.sp2px(context, 25));
								textView.setText(text);
								ImageView backImageView = (ImageView) findViewById(R.id.img_back);
								backImageView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Stops and releases the answer clip before closing.
										stopPalyer();
										finish();
									}
								});
								Uri uri = Uri.parse(urlAudio2);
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
										setContentView(R.layout.tkstudy2_activity);
										textTittle = (TextView) findViewById(R.id.text_tittle);
										textContent1 = (TextView) findViewById(R.id.text_context);
										textContent2 = (TextView) findViewById(R.id.text_context2);
										imageShow1 = (ImageView) findViewById(R.id.img_show);
										imageShow2 = (ImageView) findViewById(R.id.img_show2);
										index++;
										showMatch(index);
									}
								});
							}
						});
								
					}
				});

			}
		
			
		}
		/**
		 * Trims spaces, then drops the final character, so " apple. " becomes "apple"; the text
		 * must be non-empty after trimming.
		 */
		private String trimAndEnd (String str){
			str = str.trim();
			return str.substring(0, str.length()-1);
		}
		@SuppressLint("NewApi")
		private void anmonitor(View v){
			// Alpha runs from 0 to 1 three times over 2000 ms, about 667 ms per fade-in.
			ObjectAnimator animator = ObjectAnimator.ofFloat(v, "alpha", 0f, 1f,0f,1f,0f,1f);
			animator.setDuration(2000);
			animator.start();
		}
		/**
		 * A second holder on this activity; its messages also arrive in handlerMessage.
		 */
		private Handler mHandler = new HandlerUtils.HandlerHolder(this);

		
		@Override
		protected void onPause() {
			// Removing pending 10001 messages stops the poll loop while the activity is not in the
			// foreground.
			mHandler.removeMessages(10001);
			super.onPause();
		}
		@Override
		protected void onResume() {
			// Starts the poll at once; each run of case 10001 schedules the next one.
			mHandler.sendEmptyMessage(10001);
			super.onResume();
		}
		@Override
		public void handlerMessage(Message msg) {
			String url;
			switch (msg.what) {
			// Bitmaps arrive in msg.obj; the labels tie 5000, 500 and 600 to imageShow1,
			// imageShow2 and imageView3.
			case 500:// 加载图片2
				Bitmap bm2 = (Bitmap) msg.obj;
				imageShow2.setImageBitmap(bm2);
				break;
				
			case 600:// 加载图片3
				Bitmap bm3 = (Bitmap) msg.obj;
				// imageView3 is only assigned in the click handlers set up by showMatch.
				imageView3.setImageBitmap(bm3);
				break;
			case 3421:
				if(mediaPlayer != null){
					if(mediaPlayer.isPlaying()){
						mediaPlayer.stop();
					}
					
					mediaPlayer.release();
					mediaPlayer = null;
				}
				break;
			case 5000:// 加载图片1
				Bitmap bm = (Bitmap) msg.obj;
				imageShow1.setImageBitmap(bm);
				break;
			case 1000:
				// Only the first ';'-separated part is read, and only its last character is
				// compared.
				List<String> listStrs = SplitStringUtil
						.splitString(msg.obj.toString(), ";");
				String result = listStrs.get(0);
				result = result.substring(result.length() - 1);
				L.d("TAG", "result=" + result);
				// A "0" shows a dialog that cannot be cancelled; confirming calls
				// removeALLActivity and dismisses it.
				if (result.equals("0")) {// balance不足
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
				} else if (result.equals("-1")) {// token过期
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
			case 3001:
				ToastHelper.show(context, "请检查网络是否连接！");
			
				break;
			case 10001:
				// Builds the request from the stored token and pid, sends it, then reposts itself
				// after 5000 ms, so the request repeats every five seconds until onPause removes
				// it.
				url = StaticConst.PAYURL + readToken()
						+ "&itemid=40&minutes=10&pid="
						+ SharePreUtils.readPid(context);
				volley.getStringVolley(url);
				mHandler.sendEmptyMessageDelayed(
						10001, 5000);
				break;
			}
		}

	
}
