/*
 * Plays a picture-word lesson item by item from the Date bundle. loadFirst shows an item's
 * question and picture, then plays the question audio. When that audio ends, one tap on the
 * picture is allowed. The tap plays the first or second thing's audio. When that audio completes,
 * markNumber moves from 1 to 2 on the same item, or from 2 back to 1 on the next item. This
 * repeats until the index passes the end of the list and the activity finishes. handlerMessage
 * also shows loaded images and runs a repeating request to StaticConst.PAYURL while the screen is
 * resumed.
 */
package com.example.earlylanguage.sentence.learn;

import android.annotation.SuppressLint;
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
import com.example.earlylanguage.entity.SLearnMains;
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

/**
 * 画面显示页,图象识词显示界面
 * @Class Name SLStudyActivity
 */
public class SLStudyActivity extends BaseActivity implements HandlerUtils.OnReceiveMessageListener {

	/** 上下文对象*/
	private Context context;
	/** 显示标题*/
	private TextView textTittle;
	/** 显示内容*/
	private TextView textContent;
	/** 图片*/
	private ImageView imgShow;
	/** 边框*/
	private LinearLayout linearFrame;
	/** 异步请求类对象*/
	private VolleyHttpclient volley;
	/** 临时存储的索引*/
	private int index=0;
	/** 图片的索引*/
	private int markNumber=1;
	/** 实体类集合*/
	private ArrayList<SLearnMains> listMains =new ArrayList<SLearnMains>();
	/** 显示标题的集合*/
	private ArrayList<String> listTittle=new ArrayList<String>();
	/** 存储实体类对象*/
	private SLearnMains sLearnMains;
	/** 存储主题的ID*/
	private int type=0;
	/** 播放音频的URL*/
	private String videoUrl="";
	/** 请求图片的前缀*/
	private String urlpic="http://media.example/ClientSoftware/android/sentence/image/Easy/";
	/**主题4-8的请求图像的前缀  */
	private String urlpic2="http://media.example/ClientSoftware/android/sentence/image/Use/";
	/** 请求语音的URL*/
	private String urlVideo="http://media.example/ClientSoftware/android/sentence/audio/Easy/";
	/** 请求语音的URL*/
	private String urlVideo2="http://media.example/ClientSoftware/android/sentence/audio/Use/";
	/** 音频播放类*/
	private MediaPlayer mediaPlayer;	
	/** 该类的消息处理类*/
	private Handler mHandler = new HandlerUtils.HandlerHolder(this);
	/** 是否可以点击*/
	private boolean isCanClick=false;
	
	@SuppressLint("NewApi") 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(paidOrMobile){
			setContentView(R.layout.slstudy_activity);
		}else{
			setContentView(R.layout.mbslstudy_activity);
		}
		context=this;
		textTittle=(TextView) findViewById(R.id.text_tittle);
		textContent=(TextView) findViewById(R.id.text_context);
		imgShow=(ImageView) findViewById(R.id.img_show);
		linearFrame=(LinearLayout) findViewById(R.id.frame_linear);
		volley=new VolleyHttpclient(context);
		volley.handler=new HandlerUtils.HandlerHolder(this);
		//得到数据
		Bundle bundle=(Bundle) getIntent().getExtras().get("Date");
		listTittle=bundle.getStringArrayList("listTittle");
		type=bundle.getInt("type");
		listMains=(ArrayList<SLearnMains>) bundle.getSerializable("EntityObject");
		loadFirst(index, 1);
		ImageView backImageView=(ImageView) findViewById(R.id.img_back);
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		//点击监听
		imgShow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// isCanClick is cleared at once, so further taps are ignored until loadFirst's
				// question audio ends or fails to load.
				if(isCanClick){
					isCanClick=false;
				// The red frame marks the tap; loadFirst sets the frame colour back for the next
				// image.
				linearFrame.setBackgroundColor(Color.RED);
				if(markNumber==1){
					// videoUrl holds the Thing folder prefix set by loadFirst, so appending the
					// name gives one full audio address. loadFirst resets it before every load, so
					// names never pile up.
					videoUrl+=sLearnMains.getThing1()+".mp3";
				    textContent.setText(sLearnMains.getThing1());
				}else{
					videoUrl+=sLearnMains.getThing2()+".mp3";
					textContent.setText(sLearnMains.getThing2());
				}
			    Uri uri = Uri.parse(videoUrl);
			    mediaPlayer= MediaPlayer.create(context, uri);
			    if(mediaPlayer==null){
			    	return;
			    }
		        mediaPlayer.start();
		        mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer paramMediaPlayer) {
							mediaPlayer.release();
							mediaPlayer = null;
							// Example: item 0 with image 1 reloads item 0 with image 2. The next
							// completion sets image 1 and moves to item 1.
							if(markNumber==1){
								markNumber=2;
								loadFirst(index, markNumber);
							}else{
								markNumber=1;
								index++;
								loadFirst(index, markNumber);
							}
						}
					});
			}
			}
		});
	}
	
	
	@SuppressLint("ResourceAsColor")
	private void loadFirst(int number,int markNum){
		// Passing the last item ends the lesson by finishing the activity.
		if(index>=listMains.size()) {
			finish();
		}else{
		markNumber=markNum;
		linearFrame.setBackgroundColor(this.getResources().getColor(R.color.frame_color));
		textTittle.setText(listTittle.get(index));
		sLearnMains=listMains.get(index);
		String content=listMains.get(index).getQuestion();
		int id;
		String picUrl="";
		String videoUrlQusetion="";
		// Types above 4 use the second image and audio prefixes, with the class id lowered by 4.
		// For example, OwnedByClassID 6, ItemIndex 3 and image 2 give the path 2/3/2.png under the
		// second image prefix. Lower types use the id unchanged under the first prefixes.
		if(type>4){
			//4-8主题显示
			id=Integer.parseInt(sLearnMains.getOwnedByClassID())-4;
			String markUrl=id + "/" + sLearnMains.getItemIndex() + "/";
			picUrl=urlpic2+markUrl+markNumber+".png";
			videoUrlQusetion=urlVideo2+id+"/Question/"+content+".mp3";
			if(paidOrMobile){
				// Only this branch changes the content text size, using a larger value on the paid
				// layout than on the mobile one.
				textContent.setTextSize(DensityUtils.sp2px(context, 10));
			}else{
				textContent.setTextSize(DensityUtils.sp2px(context, 4));
			}
			videoUrl=urlVideo2+id+"/Thing/";
		}else{
			//0-4主题显示
			id=Integer.parseInt(sLearnMains.getOwnedByClassID());
			String markUrl=id + "/" + sLearnMains.getItemIndex() + "/";
			picUrl=urlpic+markUrl+markNumber+".png";
			videoUrlQusetion=urlVideo+id+"/Question/"+content+".mp3";
			videoUrl=urlVideo+id+"/Thing/";
		}
		textContent.setText(content);
		// The image request is asynchronous, so the bitmap arrives later in handlerMessage and
		// replaces the picture.
		volley.getImageRequestVolley(picUrl);
		Uri uri = Uri.parse(videoUrlQusetion);
		mediaPlayer= MediaPlayer.create(context, uri);
		// If the question audio cannot be created, the tap is enabled at once so the lesson does
		// not stall.
		if(mediaPlayer==null){
			isCanClick=true;
			return;
		}
        mediaPlayer.start();
        mediaPlayer
			.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer arg0) {
					mediaPlayer.release();
					mediaPlayer = null;
					isCanClick=true;
				}
			});
		}
	}
	
	/**
	 * Releases the current player if there is one. Otherwise it posts message 3421 after 500 ms,
	 * so handlerMessage can release any player created in the meantime.
	 */
	private void stopPalyer() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		} else {
			// 延迟释放音频播放器
			mHandler.sendEmptyMessageDelayed(3421, 500);
		}
	}

	/**
	 * 此播放音乐需要执行
	 */
	@Override
	protected void onDestroy() {
		stopPalyer();
		super.onDestroy();
	}
	/**
	 * 为了计时
	 */
	@Override
	protected void onPause() {
		// Removing pending 10001 messages stops the repeating request loop while the screen is
		// paused.
		mHandler.removeMessages(10001);
		super.onPause();
	}
	/**
	 * 为了计时
	 */
	@Override
	protected void onResume() {
		// Sends 10001 at once. Each handling of it reschedules itself, so the request repeats
		// every 5 seconds until onPause.
		mHandler.sendEmptyMessage(10001);
		super.onResume();
	}
	
	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case 5000:
			Bitmap bm=(Bitmap) msg.obj;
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
		case 3001:
			// Code 3001 reads obj as error text. It shows a re-login toast if the text holds the
			// marker checked here, otherwise a network toast, and this screen stays open.
			if(msg.obj.toString().contains("签名无效")){
				ToastHelper.show(context, "数字签名过期，请重新登录！");
			}else{
				//显示提示信息
				ToastHelper.show(context, "请检查网络是否连接！");
			}
			break;
		case 10001:
			// Each tick rebuilds the request from the current token and stored pid, with item id
			// 46 and 10 minutes.
			String payUrl=StaticConst.PAYURL+readToken()+"&itemid=46&minutes=10&pid="+SharePreUtils.readPid(context);
			volley.getStringVolley(payUrl);
			mHandler.sendEmptyMessageDelayed(10001, 5000);
			break;
		case 1000:
			// Only the last character of the first semicolon-separated part is kept. For example,
			// a reply starting abc0; gives 0, which shows a non-cancellable dialog whose button
			// calls removeALLActivity.
			List<String> listStrs=SplitStringUtil.splitString(msg.obj.toString(), ";");
			String result=listStrs.get(0);
			result=result.substring(result.length() - 1);
			L.d("TAG", "result=" + result);
			if(result.equals("0"))
			{
				 AlertDialog.Builder builder3=new AlertDialog.Builder(this);
		         builder3.setCancelable(false);
		         builder3.setMessage("余额不足请充值！");
		         builder3.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		             @Override
		             public void onClick(DialogInterface dialog, int which) {
		            	 removeALLActivity();
		                 dialog.dismiss();
		             }
		         });
		         AlertDialog dialog3=builder3.create();
		         dialog3.show();
			}
			else if (result.equals("-1"))
			{
				 AlertDialog.Builder builder4=new AlertDialog.Builder(this);
		         builder4.setCancelable(false);
		         builder4.setMessage("Token失效,请重新登录！");
		         builder4.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		             @Override
		             public void onClick(DialogInterface dialog, int which) {
		            	 removeALLActivity();
		                 dialog.dismiss();
		             }
		         });
		         AlertDialog dialog4=builder4.create();
		         dialog4.show();
			}
			break;
		default:
			break;
		}
		
	}
}
