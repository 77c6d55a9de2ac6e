/*
 * Runs a sentence-recognition picture game over a list of items: for each item it downloads two
 * pictures and up to three overlay images, plays a spoken prompt, and checks taps on the second
 * picture against hard-coded rectangles for the current title, grade and item. A hit draws the
 * overlay on both pictures and plays a "right" sound and then the item's own audio. That audio's
 * completion either saves the item's result and loads the next item, or plays a "find more"
 * prompt. Delayed handler messages re-prompt after idle periods and eventually reveal a marker
 * themselves. Per-item state (total, marks, listTypes, everyTime, isClick and the single
 * mediaPlayer) is reset in loadFirst and mutated by the tap, audio and handler callbacks. Finished
 * results are collected in funcResult and passed to ResultActivity together with values received
 * in the starting intent.
 */
package com.example.earlylanguage.sentence.know;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
 * Title: SKnowShowActivity.java
 * @Description:句子认知训练
 *
 */

public class SKnowShowActivity extends BaseActivity  implements HandlerUtils.OnReceiveMessageListener{

	private ImageView img;
	private ImageView img2;
	private TextView textTittle;
	private VolleyHttpclient volley;
	private FrameLayout frame;
	private Context context;
	/**
	 * Base for picture URLs; loadFirst appends the URL-encoded title folder, the encoded item
	 * folder and a file name.
	 */
	private String urlPic="http://media.example/ClientSoftware/android/sentence/Know/";
	/**
	 * Holds one Results per item; saveFuncResult appends to it, and intentActivity pads it so it
	 * has at least as many entries as listValue.
	 */
	private ArrayList<Results> funcResult=new ArrayList<Results>();//结果集合---经过时间//正确/正确+错误

	/**
	 * Shared by every playback stage; each completion callback releases it and sets it to null
	 * before the next stage assigns a new player.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Overlay for marker 1, filled by handler message 600; judgment draws bm11 for marker 1, bm12
	 * (message 700) for marker 2 and bm13 (message 800) for marker 3.
	 */
	private Bitmap bm11=null;//小图
	private Bitmap bm12=null;//小图
	private Bitmap bm13=null;//小图
	/**
	 * Index into listValue of the current item; only isCanFlip advances it.
	 */
	private int markIndex=0;//记录
	/**
	 * Replaced by the "WorkTime" extra; a hint timeout fires (workTime+2) seconds after a prompt
	 * ends, e.g. 5 gives 7000 ms.
	 */
	private int workTime=5;//训练时间
	
	/**
	 * Press and release positions on img2 in the view's own coordinates, written by the touch
	 * listener and read by the click handler and judgment.
	 */
	private int downX=0;
	private int downY=0;
	private int upX=0;
	private int upY=0;

	private ArrayList<String> listValue=null;//传递过来的值

	private String tittle="";//训练目标
	private String grade="";//训练难度
	private String content="";//当前实现内容

	/**
	 * Number of markers shown for the current item, counting both taps and hints; isCanFlip
	 * compares it with the expected count.
	 */
	private int total=0;
	/**
	 * Expected markers for the current item (1, 2 or 3), set in loadFirst; it is the denominator
	 * of the accuracy string.
	 */
	private int totalCount=0;
	private String accury="";//准确率

	private StudyWord studyWord=null;

	/**
	 * Candidate marker numbers 1 to 4, refilled per item; surplusMarks removes each found marker,
	 * and the first one left is what the follow-up hint reveals.
	 */
	private List<Integer> marks=new ArrayList<Integer>();//标记点集合----4个
	/**
	 * Marker the follow-up hint (message 1001) reveals; it starts at 1 and is recomputed after
	 * every hit.
	 */
	private int surplusMark=1;//除以提示过的点，剩余一个点在判断

	/**
	 * Count of first-prompt timeouts (message 2000) for the current item; the third one reveals
	 * marker 1.
	 */
	private int firstTishi=0;//第一次提示
	/**
	 * Count of follow-up timeouts (message 1001); every third one reveals surplusMark.
	 */
	private int secondTishi=0;//第二次提示

	/**
	 * startTime is reset when an item loads and whenever a prompt finishes; each timed hit stores
	 * elapsed milliseconds divided by 10, e.g. 2350 ms gives 235.
	 */
	private long startTime=0;//开始时间
	private long endTime=0;//结束时间
	private int timeDifference=0;//时间差
	private List<Integer> everyTime;//每次测量时间

	/**
	 * Tap gate: cleared while a hit is being handled and set again when a prompt finishes, when
	 * its player can't be created, or after a miss or repeated hit.
	 */
	private boolean isClick=true;
	/**
	 * Marker numbers already credited in this item, so that tapping the same marker again is not
	 * counted twice.
	 */
	private List<Integer> listTypes;//已经设置过的类型，防止多次重复添加某一类型

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sknowshow_activity);
		// context must be set before VolleyHttpclient and getBunleState use it.
		context=this;
		volley=new VolleyHttpclient(context);
		// Gives the HTTP client a handler built from this activity as its
		// OnReceiveMessageListener, so the client's messages can be dispatched to handlerMessage.
		volley.handler=new HandlerUtils.HandlerHolder(this);
		img=(ImageView)findViewById(R.id.img_show);
		img2=(ImageView)findViewById(R.id.img_show2);
		textTittle=(TextView)findViewById(R.id.text_tittle);
		frame=(FrameLayout)findViewById(R.id.frame_layout);
		// The bundle values (title, grade, items) must be read before loadFirst, which uses all of
		// them.
		getBunleState();
		loadFirst(markIndex);
		secondClick();

		//返回----跳转至结果页面
		ImageView backImageView=(ImageView) findViewById(R.id.img_back);
		// Saves the current item's partial result before leaving, so an item with at least one
		// timed hit still appears in the results.
		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveFuncResult();
				intentActivity();
			}
		});

	}

	private void loadFirst(int index) {
		// This is how the session ends: after isCanFlip advances markIndex past the last item, the
		// next call goes straight to the results page.
		if(index>=listValue.size()){
			intentActivity();
		}else{
			total=0;
			firstTishi=0;
			secondTishi=0;
			// Removes the previous item's overlays; marks is refilled with 1 to 4 for the new
			// item.
			frame.removeAllViews();
			marks.clear();
			marks.add(1);
			marks.add(2);
			marks.add(3);
			marks.add(4);
			startTime=System.currentTimeMillis();
			listTypes=new ArrayList<Integer>();
			everyTime=new ArrayList<Integer>();
			content=listValue.get(index);
			textTittle.setText(content);
			String picurl="";
			String picurl2="";
			String picurl3="";
			String picurl4="";
			String picurl5="";
			try {
				// Each URL is base + encoded title + "/" + encoded item + file name; a.png and
				// b.png are the two pictures, and 1a, 2a and 3a are the overlays. UTF-8 is a
				// charset every Java platform must support, so the catch is not expected to run.
				picurl=urlPic+URLEncoder.encode(tittle,"UTF-8")+"/"+URLEncoder.encode(content,"UTF-8")+"/a.png";
				picurl2=urlPic+URLEncoder.encode(tittle,"UTF-8")+"/"+URLEncoder.encode(content,"UTF-8")+"/b.png";
				picurl3=urlPic+URLEncoder.encode(tittle,"UTF-8")+"/"+URLEncoder.encode(content,"UTF-8")+"/1a.png";
				picurl4=urlPic+URLEncoder.encode(tittle,"UTF-8")+"/"+URLEncoder.encode(content,"UTF-8")+"/2a.png";
				picurl5=urlPic+URLEncoder.encode(tittle,"UTF-8")+"/"+URLEncoder.encode(content,"UTF-8")+"/3a.png";
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			L.d("TAG", "DIZHI="+picurl3);
			L.d("TAG", "DIZHI2="+picurl4);
			L.d("TAG", "DIZHI3="+picurl5);
			// The two picture requests are made for every item; their bitmaps come back as
			// messages 5000 and 500.
			volley.getImageRequestVolley(picurl);
			volley.getImageRequestVolley2(picurl2);

			// The title and grade decide how many overlays are requested, and totalCount must
			// match the count isCanFlip waits for; e.g. grade "1" with this title requests 1a and
			// 2a and sets 2. Every other title, and any other grade, falls to the three-overlay
			// branch.
			if(grade.equals("0")&&tittle.equals("多了什么")){
				volley.getImageRequestVolley3(picurl3);
				totalCount=1;
			}else if(grade.equals("1")&&tittle.equals("多了什么")){
				volley.getImageRequestVolley3(picurl3);
				volley.getImageRequestVolley4(picurl4);
				totalCount=2;
			}else{
				volley.getImageRequestVolley3(picurl3);
				volley.getImageRequestVolley4(picurl4);
				volley.getImageRequestVolley5(picurl5);
				totalCount=3;
			}
			// The first prompt; when it finishes, it arms the first-hint timer (message 2000).
			playVideoFind(1);//标记找找看的
		}
	}





	private void secondClick() {//包含3种游戏类型的点击事件
		img2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Ignores taps while a hit's audio chain is running.
				if(isClick){
					boolean flip=false;
					// A tap counts only if the finger moved at most 5 px on each axis between
					// press and release; e.g. press (100,200) and release (104,197) give deltas 4
					// and -3, so it counts, while a 6 px drag is ignored.
					if(upX-downX>=-5&&upX-downX<=5&&upY-downY>=-5&&upY-downY<=5){
						flip=true;
					}else{
						flip=false;
					}
					if(flip){
						isClick=false;
						// Argument 0 forces no marker, so only the release position decides; on a
						// hit judgment has already drawn the overlays and incremented total.
						int type=judgment(0);
						if(type!=0){
							// A hit cancels any pending hint timeout so a hint can't fire during
							// the feedback audio.
							mHandler.removeMessages(2000);//移除第一次点击
							mHandler.removeMessages(1001);//移除其它
							// judgment increments total even for a marker that was already found,
							// so the duplicate is undone here and tapping reopens.
							if(listTypes.contains(type)){
								total--;
								isClick=true;
							}else{
								listTypes.add(type);
								// Stops whatever prompt is playing before the "right" sound takes
								// over the shared player.
								if(mediaPlayer!=null){

									if(mediaPlayer.isPlaying()){
										mediaPlayer.stop();
									}
									mediaPlayer.release();
								}
								// Drops the found marker and picks the next one the follow-up hint
								// would reveal.
								surplusMark=surplusMarks(type);
								playVideoRight(type);//播放对了的音频--然后语音提示
								endTime=System.currentTimeMillis();
								// The cast applies before the division, so this is the elapsed
								// milliseconds truncated to int and then divided by 10.
								timeDifference=(int)(endTime-startTime)/10;
								everyTime.add(timeDifference);
							}
						}else{
							isClick=true;
						}
					}
				}
			}
		});

		img2.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					downX=(int)event.getX();
					downY=(int)event.getY();
					L.d("TAG", "起始位置："+"("+event.getX()+","+event.getY());
					break;
				case MotionEvent.ACTION_UP:
					upX=(int)event.getX();
					upY=(int)event.getY();
					L.d("TAG", "结束位置："+"("+event.getX()+","+event.getY());
					break;
				}
				// Returning false leaves the event unconsumed, so the view's own handling
				// continues and the click listener still runs.
				return false;
			}
		});
	}

	//找找看的语音
	private void playVideoFind(final int mark) {
		// The URL is base + encoded title + "/Other/" + the encoded prompt sentence + ".mp3"; mark
		// 1 selects the opening prompt and any other value selects the "more" prompt.
		String url="http://media.example/ClientSoftware/android/sentence/Know/Audio/";
		String findString="";
		String otherString="";
		if(tittle.equals("多了什么")){
			findString="找找看，图片上多了什么";
			otherString="还多了什么";
		}else{
			findString="找找看，图片上哪里不一样";
			otherString="还有什么不一样";
		}
		try {
			if(mark==1){
				url=url+URLEncoder.encode(tittle,"UTF-8")+"/Other/"+URLEncoder.encode(findString,"UTF-8")+".mp3";
			}else{
				url=url+URLEncoder.encode(tittle,"UTF-8")+"/Other/"+URLEncoder.encode(otherString,"UTF-8")+".mp3";
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Uri uri = Uri.parse(url);
		// MediaPlayer.create returns null when the player can't be created; then taps are reopened
		// and no hint timer is armed.
		mediaPlayer=MediaPlayer.create(context, uri);
		if(mediaPlayer==null){
			isClick=true;
			return;
		}
		mediaPlayer.start();
		// On completion the player is freed, taps reopen and the clock restarts; mark 1 arms
		// message 2000 and any other value arms 1001, both after (workTime+2) seconds.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mediaPlayer.release();
				mediaPlayer=null;
				isClick=true;
				startTime=System.currentTimeMillis();//开始时间
				if(mark==1){
					mHandler.sendEmptyMessageDelayed(2000,(workTime+2)*1000);
				}else{
					mHandler.sendEmptyMessageDelayed(1001,(workTime+2)*1000);
				}
			}
		});
	}

	//播放选择正确的提示音
	private void playVideoRight(final int type) {
		String url="http://media.example/ClientSoftware/android/sentence/Know/Audio/";
		String findString="对了";
		try {
			url=url+URLEncoder.encode(tittle,"UTF-8")+"/Other/"+URLEncoder.encode(findString,"UTF-8")+".mp3";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Uri uri = Uri.parse(url);
		// If the "right" sound can't be played, the chain goes straight on to the item audio.
		mediaPlayer=MediaPlayer.create(context, uri);
		if(mediaPlayer==null){
			playVideo(type);
			return;
		}
		mediaPlayer.start();
		// The "right" sound is chained into the item audio for the same marker.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mediaPlayer.release();
				mediaPlayer=null;
				playVideo(type);
			}
		});
	}

	//对了--播放显示多了什么的提示音
	private void playVideo(int type) {
		String url="http://media.example/ClientSoftware/android/sentence/Know/Audio/";
		try {
			// The item audio lives in the item folder and is named after the marker number, e.g.
			// marker 2 gives ".../2.mp3".
			url=url+URLEncoder.encode(tittle,"UTF-8")+"/"+URLEncoder.encode(content,"UTF-8")+"/"+type+".mp3";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Uri uri = Uri.parse(url);
		mediaPlayer=MediaPlayer.create(context, uri);
		// If this player can't be created, nothing further is scheduled from this method.
		if(mediaPlayer==null){
			return;
		}
		mediaPlayer.start();
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mediaPlayer.release();
				mediaPlayer=null;
				// isCanFlip also advances markIndex when the item is complete, so loadFirst
				// receives the next index.
				if(isCanFlip()){
					saveFuncResult();
					loadFirst(markIndex);
				}else{
					playVideoFind(2);//播找找看是的音频
				}
			}
		});
	}

	//保存完成每道题的正确率与花费时间
	private void saveFuncResult(){
		Results result=new Results();
		int timeCount=0;
		// An entry is added only when at least one tap was timed; hints don't add to everyTime.
		// E.g. everyTime [235, 410] with totalCount 3 gives accuracy "2/3" and time "645".
		if(everyTime.size()>0){
			for(int i=0;i<everyTime.size();i++){
				timeCount=timeCount+everyTime.get(i);
			}
			result.setAccuracy(everyTime.size()+"/"+totalCount);
			result.setTime(""+timeCount);
			funcResult.add(result);
		}
	}

	//判断当前题目的标记点是否全部找到，找到则进入下一题
	private boolean isCanFlip(){
		boolean flip=false;

		// The counts required here are the ones loadFirst puts in totalCount: 1 for grade "0", 2
		// for grade "1" and 3 otherwise for this title, and 3 for every other title.
		if(tittle.equals("多了什么")){
			if(grade.equals("0")){
				if(total==1){
					flip=true;
					// Advancing here as a side effect means each call on a complete item moves on
					// one item.
					markIndex++;
				}else{
					flip=false;
				}
			}else if(grade.equals("1")){
				if(total==2){
					flip=true;
					markIndex++;
				}else{
					flip=false;
				}
			}else{
				if(total==3){
					flip=true;
					markIndex++;
				}else{
					flip=false;
				}
			}
		}else{
			if(total==3){
				flip=true;
				markIndex++;
			}else{
				flip=false;
			}
		}
		return flip;
	}

	//剩余的哪个标记号
	private int surplusMarks(int type) {
		// Marker numbers are distinct, so at most one entry matches; e.g. marks [1,2,3,4] with
		// type 2 becomes [1,3,4] and returns 1. Four values are loaded so that, after markers 1 to
		// 3 are removed, 4 is left to return.
		for(int i=0;i<marks.size();i++){
			if(type==marks.get(i)){
				marks.remove(i);
			}
		}
		return marks.get(0);
	}

	//跳转至结果页面
	private void intentActivity() {
		Intent intentPara=new Intent(context,ResultActivity.class);
		Bundle bundles=new Bundle();
		// Keys and values the results page reads; accury is passed through unchanged from the
		// starting intent.
		bundles.putString("TrainsProject", tittle);
		bundles.putString("Accuracy", accury);
		bundles.putString("typedb", "早期语言干预——句子认知");
		bundles.putString("WorkTime",workTime+"");
		bundles.putStringArrayList("listValue",listValue);//内容数据

		// Items without a saved entry get "0/" + totalCount and time "0", using the current item's
		// totalCount; e.g. 5 items and 2 saved results add 3 entries.
		if(listValue.size()>funcResult.size()){
			int difNumber=listValue.size()-funcResult.size();
			for(int i=0;i<difNumber;i++){
				Results result=new Results();
				result.setAccuracy("0/"+totalCount);
				result.setTime("0");
				funcResult.add(result);
			}
		}
		bundles.putSerializable("listResult", funcResult);//结果数据
		bundles.putSerializable("studyWord", studyWord);
		bundles.putString("marktrain", "句子认知");
		bundles.putString("grade", grade);
		intentPara.putExtra("Date",bundles);
		startActivity(intentPara);
		// Finishing removes this game from the back stack once the results page starts.
		finish();
	}



	//接收传入的数据
	private void getBunleState() {
		// Expects a Bundle stored under the "Date" extra; WorkTime must be a decimal integer
		// string or parseInt throws.
		Bundle bundle=(Bundle)this.getIntent().getExtras().get("Date");
		workTime=Integer.parseInt(bundle.getString("WorkTime"));
		accury=bundle.getString("Accury");
		tittle=bundle.getString("Project");
		listValue=bundle.getStringArrayList("listContent");
		grade=bundle.getString("leval");
		studyWord=(StudyWord) bundle.getSerializable("studyWord");
		// The stored id is read again as the pid of the periodic request built in handlerMessage.
		SharePreUtils.savePid(context, studyWord.getID());//存储id
	}


	/**Title: judgment
	 * @Description:判断是否点击正确
	 * @param mark 判断提示或提示后的判断
	 * @return 命中的标记号，未命中为0
	 */
	private int judgment(int mark) {
		// Overlays are placed at each picture's on-screen origin plus the rectangle's top-left
		// corner, passed as FrameLayout margins.
		int locationImage[]=new int[2];
		img.getLocationOnScreen(locationImage);
		int xOne=locationImage[0];
		int yOne=locationImage[1];

		int locationImage2[]=new int[2];
		img2.getLocationOnScreen(locationImage2);
		int xTwo=locationImage2[0];
		int yTwo=locationImage2[1];

		// Each item has one to three rectangles in img2 touch coordinates with strict bounds. A
		// marker is taken when the release point is inside its rectangle, or when mark equals its
		// number, which is how hints force a marker. Rectangles are tested in order, so when
		// several match, the lower-numbered marker wins.
		if(tittle.equals("多了什么")){
			// Grade "0" items have a single marker, so only mark 1 can force one.
			if(grade.equals("0")){
				if(content.equals("屋顶")){
					// E.g. a release at (300, 50) lies inside 226<x<388 and 0<y<170, so overlay
					// bm11 goes to each picture's origin plus (226, 0) and 1 is returned.
					if((226<upX&&upX<388&&upY>0&&upY<170)||mark==1){
						addView(xOne+226,yOne+0,bm11);
						addView(xTwo+226,yTwo+0,bm11);
						total++;
						return 1;
					}else{
						return 0;
					}
				}else if(content.equals("公园长凳")){
					if((225<upX&&upX<368&&34<upY&&upY<177)||mark==1){
						addView(xOne+225,yOne+34,bm11);
						addView(xTwo+225,yTwo+34,bm11);
						total++;
						return 1;
					}else{
						return 0;
					}
				}else if(content.equals("老虎")){
					if((313<upX&&upX<437&&153<upY&&upY<303)||mark==1){
						addView(xOne+313,yOne+153,bm11);
						addView(xTwo+313,yTwo+153,bm11);
						total++;
						return 1;
					}else{
						return 0;
					}
				}else if(content.equals("鸭群")){
					if((347<upX&&upX<436&&96<upY&&upY<161)||mark==1){
						addView(xOne+347,yOne+96,bm11);
						addView(xTwo+347,yTwo+96,bm11);
						total++;
						return 1;
					}else{
						return 0;
					}
				}else if(content.equals("闪电")){
					if((339<upX&&upX<447&&115<upY&&upY<278)||mark==1){
						addView(xOne+339,yOne+115,bm11);
						addView(xTwo+339,yTwo+115,bm11);
						total++;
						return 1;
					}else{
						return 0;
					}
				}else if(content.equals("攀缘架")){
					if((317<upX&&upX<479&&104<upY&&upY<254)||mark==1){
						addView(xOne+317,yOne+104,bm11);
						addView(xTwo+317,yTwo+104,bm11);
						total++;
						return 1;
					}else{
						return 0;
					}
				}else if(content.equals("太空")){
					if((8<upX&&upX<145&&upY>0&&upY<89)||mark==1){
						addView(xOne+8,yOne+0,bm11);
						addView(xTwo+8,yTwo+0,bm11);
						total++;
						return 1;
					}else{
						return 0;
					}
				}else if(content.equals("热带雨林")){
					if((308<upX&&upX<437&&upY>0&&upY<108)||mark==1){
						addView(xOne+308,yOne+0,bm11);
						addView(xTwo+308,yTwo+0,bm11);
						total++;
						return 1;
					}else{
						return 0;
					}
				}
			}else if(grade.equals("1")){
				// Grade "1" items have two markers; marker 2 is tested only after marker 1's
				// rectangle and mark check both fail.
				if(content.equals("爬树")){
					if((116<upX&&upX<224&&upY>0&&upY<91)||mark==1){
						addView(xOne+116,yOne+0,bm11);
						addView(xTwo+116,yTwo+0,bm11);
						total++;
						return 1;
					}else if((282<upX&&upX<390&&191<upY&&upY<282)||mark==2){
						addView(xOne+282,yOne+191,bm12);
						addView(xTwo+282,yTwo+191,bm12);
						total++;
						return 2;
					}else{
						return 0;
					}
				}else if(content.equals("阳台")){
					if((47<upX&&upX<126&&39<upY&&upY<115)||mark==1){
						addView(xOne+47,yOne+39,bm11);
						addView(xTwo+47,yTwo+39,bm11);
						total++;
						return 1;
					}else if((282<upX&&upX<390&&150<upY&&upY<240)||mark==2){
						addView(xOne+282,yOne+150,bm12);
						addView(xTwo+282,yTwo+150,bm12);
						total++;
						return 2;
					}else{
						return 0;
					}
				}else if(content.equals("浇花")){
					if((49<upX&&upX<161&&163<upY&&upY<254)||mark==1){
						addView(xOne+49,yOne+163,bm11);
						addView(xTwo+49,yTwo+163,bm11);
						total++;
						return 1;
					}else if((173<upX&&upX<286&&227<upY&&upY<340)||mark==2){
						addView(xOne+173,yOne+227,bm12);
						addView(xTwo+173,yTwo+227,bm12);
						total++;
						return 2;
					}else{
						return 0;
					}
				}else if(content.equals("瀑布")){
					if((98<upX&&upX<209&&155<upY&&upY<293)||mark==1){
						addView(xOne+98,yOne+155,bm11);
						addView(xTwo+98,yTwo+155,bm11);
						total++;
						return 1;
					}else if((311<upX&&upX<422&&168<upY&&upY<259)||mark==2){
						addView(xOne+311,yOne+168,bm12);
						addView(xTwo+311,yTwo+168,bm12);
						total++;
						return 2;
					}else{
						return 0;
					}
				}else if(content.equals("工地")){
					if((85<upX&&upX<193&&upY>0&&upY<90)||mark==1){
						addView(xOne+85,yOne+0,bm11);
						addView(xTwo+85,yTwo+0,bm11);
						total++;
						return 1;
					}else if((367<upX&&upX<475&&81<upY&&upY<171)||mark==2){
						addView(xOne+367,yOne+81,bm12);
						addView(xTwo+367,yTwo+81,bm12);
						total++;
						return 2;
					}else{
						return 0;
					}
				}else if(content.equals("向日葵")){
					if((32<upX&&upX<140&&146<upY&&upY<272)||mark==1){
						addView(xOne+32,yOne+146,bm11);
						addView(xTwo+32,yTwo+146,bm11);
						total++;
						return 1;
					}else if((191<upX&&upX<367&&82<upY&&upY<249)||mark==2){
						addView(xOne+191,yOne+82,bm12);
						addView(xTwo+191,yTwo+82,bm12);
						total++;
						return 2;
					}else{
						return 0;
					}
				}else if(content.equals("装瓶机")){
					if((55<upX&&upX<163&&127<upY&&upY<251)||mark==1){
						addView(xOne+55,yOne+127,bm11);
						addView(xTwo+55,yTwo+127,bm11);
						total++;
						return 1;
					}else if((268<upX&&upX<376&&133<upY&&upY<241)||mark==2){
						addView(xOne+268,yOne+133,bm12);
						addView(xTwo+268,yTwo+133,bm12);
						total++;
						return 2;
					}else{
						return 0;
					}
				}else if(content.equals("天空")){
					if((33<upX&&upX<201&&124<upY&&upY<305)||mark==1){
						addView(xOne+33,yOne+124,bm11);
						addView(xTwo+33,yTwo+124,bm11);
						total++;
						return 1;
					}else if((325<upX&&upX<433&&4<upY&&upY<141)||mark==2){
						addView(xOne+325,yOne+4,bm12);
						addView(xTwo+325,yTwo+4,bm12);
						total++;
						return 2;
					}else{
						return 0;
					}
				}
			}else{
				// The remaining grades have three markers per item. Bounds are strict, so a
				// coordinate of exactly 0 lies in no rectangle, including those starting at x>0.
				if(content.equals("海洋世界")){
					if((upX>0&&upX<116&&83<upY&&upY<179)||mark==1){
						addView(xOne+0,yOne+83,bm11);
						addView(xTwo+0,yTwo+83,bm11);
						total++;
						return 1;
					}else if((87<upX&&upX<203&&140<upY&&upY<236)||mark==2){
						addView(xOne+87,yOne+140,bm12);
						addView(xTwo+87,yTwo+140,bm12);
						total++;
						return 2;
					}else if((199<upX&&upX<315&&327<upY&&upY<423)||mark==3){
						addView(xOne+199,yOne+327,bm13);
						addView(xTwo+199,yTwo+327,bm13);
						total++;
						return 3;
					}else{
						return 0;
					}
				}else if(content.equals("果盘")){
					if((268<upX&&upX<384&&80<upY&&upY<176)||mark==1){
						addView(xOne+268,yOne+80,bm11);
						addView(xTwo+268,yTwo+80,bm11);
						total++;
						return 1;
					}else if((356<upX&&upX<472&&151<upY&&upY<247)||mark==2){
						addView(xOne+356,yOne+151,bm12);
						addView(xTwo+356,yTwo+151,bm12);
						total++;
						return 2;
					}else if((3<upX&&upX<119&&190<upY&&upY<286)||mark==3){
						addView(xOne+3,yOne+190,bm13);
						addView(xTwo+3,yTwo+190,bm13);
						total++;
						return 3;
					}else{
						return 0;
					}
				}else if(content.equals("轮胎垃圾")){
					if((95<upX&&upX<211&&169<upY&&upY<265)||mark==1){
						addView(xOne+95,yOne+169,bm11);
						addView(xTwo+95,yTwo+169,bm11);
						total++;
						return 1;
					}else if((167<upX&&upX<283&&39<upY&&upY<135)||mark==2){
						addView(xOne+167,yOne+39,bm12);
						addView(xTwo+167,yTwo+39,bm12);
						total++;
						return 2;
					}else if((352<upX&&upX<468&&144<upY&&upY<240)||mark==3){
						addView(xOne+352,yOne+144,bm13);
						addView(xTwo+352,yTwo+144,bm13);
						total++;
						return 3;
					}else{
						return 0;
					}
				}else if(content.equals("一家人")){
					if((20<upX&&upX<136&&1<upY&&upY<104)||mark==1){
						addView(xOne+20,yOne+1,bm11);
						addView(xTwo+20,yTwo+1,bm11);
						total++;
						return 1;
					}else if((254<upX&&upX<370&&213<upY&&upY<309)||mark==2){
						addView(xOne+254,yOne+213,bm12);
						addView(xTwo+254,yTwo+213,bm12);
						total++;
						return 2;
					}else if((340<upX&&upX<456&&21<upY&&upY<117)||mark==3){
						addView(xOne+340,yOne+21,bm13);
						addView(xTwo+340,yTwo+21,bm13);
						total++;
						return 3;
					}else{
						return 0;
					}
				}else if(content.equals("厨房")){
					if((182<upX&&upX<298&&1<upY&&upY<97)||mark==1){
						addView(xOne+182,yOne+1,bm11);
						addView(xTwo+182,yTwo+1,bm11);
						total++;
						return 1;
					}else if((29<upX&&upX<145&&63<upY&&upY<201)||mark==2){
						addView(xOne+29,yOne+63,bm12);
						addView(xTwo+29,yTwo+63,bm12);
						total++;
						return 2;
					}else if((211<upX&&upX<327&&273<upY&&upY<441)||mark==3){
						addView(xOne+211,yOne+273,bm13);
						addView(xTwo+211,yTwo+273,bm13);
						total++;
						return 3;
					}else{
						return 0;
					}
				}else if(content.equals("施工现场")){
					if((110<upX&&upX<226&&21<upY&&upY<139)||mark==1){
						addView(xOne+110,yOne+21,bm11);
						addView(xTwo+110,yTwo+21,bm11);
						total++;
						return 1;
					}else if((74<upX&&upX<190&&178<upY&&upY<274)||mark==2){
						addView(xOne+74,yOne+178,bm12);
						addView(xTwo+74,yTwo+178,bm12);
						total++;
						return 2;
					}else if((58<upX&&upX<174&&328<upY&&upY<424)||mark==3){
						addView(xOne+58,yOne+328,bm13);
						addView(xTwo+58,yTwo+328,bm13);
						total++;
						return 3;
					}else{
						return 0;
					}
				}else if(content.equals("河面上")){
					if((3<upX&&upX<119&&1<upY&&upY<97)||mark==1){
						addView(xOne+3,yOne+1,bm11);
						addView(xTwo+3,yTwo+1,bm11);
						total++;
						return 1;
					}else if((148<upX&&upX<264&&78<upY&&upY<184)||mark==2){
						addView(xOne+148,yOne+78,bm12);
						addView(xTwo+148,yTwo+78,bm12);
						total++;
						return 2;
					}else if((341<upX&&upX<457&&58<upY&&upY<154)||mark==3){
						addView(xOne+341,yOne+58,bm13);
						addView(xTwo+341,yTwo+58,bm13);
						total++;
						return 3;
					}else{
						return 0;
					}
				}else if(content.equals("雪山")){
					if((91<upX&&upX<199&&1<upY&&upY<109)||mark==1){
						addView(xOne+91,yOne+1,bm11);
						addView(xTwo+91,yTwo+1,bm11);
						total++;
						return 1;
					}else if((11<upX&&upX<132&&200<upY&&upY<300)||mark==2){
						addView(xOne+11,yOne+200,bm12);
						addView(xTwo+11,yTwo+200,bm12);
						total++;
						return 2;
					}else if((299<upX&&upX<442&&194<upY&&upY<291)||mark==3){
						addView(xOne+299,yOne+194,bm13);
						addView(xTwo+299,yTwo+194,bm13);
						total++;
						return 3;
					}else{
						return 0;
					}
				}
			}
		}else{
			// For any other title every item has three markers, which matches the count of 3 that
			// isCanFlip and loadFirst use for these titles.
			if(content.equals("厨师")){
				if((126<upX&&upX<223&&4<upY&&upY<111)||mark==1){
					addView(xOne+126,yOne+4,bm11);
					addView(xTwo+126,yTwo+4,bm11);
					total++;
					return 1;
				}else if((140<upX&&upX<197&&284<upY&&upY<362)||mark==2){
					addView(xOne+140,yOne+284,bm12);
					addView(xTwo+140,yTwo+284,bm12);
					total++;
					return 2;
				}else if((199<upX&&upX<322&&315<upY&&upY<434)||mark==3){
					addView(xOne+199,yOne+315,bm13);
					addView(xTwo+199,yTwo+315,bm13);
					total++;
					return 3;
				}else{
					return 0;
				}
			}else if(content.equals("午餐")){
				if((97<upX&&upX<177&&285<upY&&upY<351)||mark==1){
					addView(xOne+97,yOne+285,bm11);
					addView(xTwo+97,yTwo+285,bm11);
					total++;
					return 1;
				}else if((15<upX&&upX<114&&249<upY&&upY<328)||mark==2){
					addView(xOne+15,yOne+249,bm12);
					addView(xTwo+15,yTwo+249,bm12);
					total++;
					return 2;
				}else if((143<upX&&upX<212&&201<upY&&upY<278)||mark==3){
					addView(xOne+143,yOne+201,bm13);
					addView(xTwo+143,yTwo+201,bm13);
					total++;
					return 3;
				}else{
					return 0;
				}
			}else if(content.equals("足球小子")){
				if((upX>0&&upX<110&&150<upY&&upY<396)||mark==1){
					addView(xOne+0,yOne+150,bm11);
					addView(xTwo+0,yTwo+150,bm11);
					total++;
					return 1;
				}else if((217<upX&&upX<287&&279<upY&&upY<377)||mark==2){
					addView(xOne+217,yOne+279,bm12);
					addView(xTwo+217,yTwo+279,bm12);
					total++;
					return 2;
				}else if((101<upX&&upX<189&&339<upY&&upY<426)||mark==3){
					addView(xOne+101,yOne+339,bm13);
					addView(xTwo+101,yTwo+339,bm13);
					total++;
					return 3;
				}else{
					return 0;
				}
			}else if(content.equals("爸爸")){
				if((170<upX&&upX<196&&102<upY&&upY<163)||mark==1){
					addView(xOne+170,yOne+102,bm11);
					addView(xTwo+170,yTwo+102,bm11);
					total++;
					return 1;
				}else if((194<upX&&upX<219&&117<upY&&upY<140)||mark==2){
					addView(xOne+194,yOne+117,bm12);
					addView(xTwo+194,yTwo+117,bm12);
					total++;
					return 2;
				}else if((80<upX&&upX<142&&71<upY&&upY<259)||mark==3){
					addView(xOne+80,yOne+71,bm13);
					addView(xTwo+80,yTwo+71,bm13);
					total++;
					return 3;
				}else{
					return 0;
				}
			}else if(content.equals("卧室")){
				if((33<upX&&upX<76&&97<upY&&upY<149)||mark==1){
					addView(xOne+33,yOne+97,bm11);
					addView(xTwo+33,yTwo+97,bm11);
					total++;
					return 1;
				}else if((193<upX&&upX<311&&252<upY&&upY<394)||mark==2){
					addView(xOne+193,yOne+252,bm12);
					addView(xTwo+193,yTwo+252,bm12);
					total++;
					return 2;
				}else if((191<upX&&upX<274&&129<upY&&upY<199)||mark==3){
					addView(xOne+191,yOne+129,bm13);
					addView(xTwo+191,yTwo+129,bm13);
					total++;
					return 3;
				}else{
					return 0;
				}
			}else if(content.equals("滑板")){
				if((171<upX&&upX<220&&45<upY&&upY<85)||mark==1){
					addView(xOne+171,yOne+45,bm11);
					addView(xTwo+171,yTwo+45,bm11);
					total++;
					return 1;
				}else if((65<upX&&upX<149&&249<upY&&upY<318)||mark==2){
					addView(xOne+65,yOne+249,bm12);
					addView(xTwo+65,yTwo+249,bm12);
					total++;
					return 2;
				}else if((159<upX&&upX<282&&169<upY&&upY<288)||mark==3){
					addView(xOne+159,yOne+169,bm13);
					addView(xTwo+159,yTwo+169,bm13);
					total++;
					return 3;
				}else{
					return 0;
				}
			}else if(content.equals("骑车")){
				if((118<upX&&upX<259&&143<upY&&upY<203)||mark==1){
					addView(xOne+118,yOne+143,bm11);
					addView(xTwo+118,yTwo+143,bm11);
					total++;
					return 1;
				}else if((21<upX&&upX<118&&61<upY&&upY<172)||mark==2){
					addView(xOne+21,yOne+61,bm12);
					addView(xTwo+21,yTwo+61,bm12);
					total++;
					return 2;
				}else if((103<upX&&upX<197&&9<upY&&upY<83)||mark==3){
					addView(xOne+103,yOne+9,bm13);
					addView(xTwo+103,yTwo+9,bm13);
					total++;
					return 3;
				}else{
					return 0;
				}
			}else if(content.equals("画画")){
				if((138<upX&&upX<222&&109<upY&&upY<146)||mark==1){
					addView(xOne+138,yOne+109,bm11);
					addView(xTwo+138,yTwo+109,bm11);
					total++;
					return 1;
				}else if((upX>0&&upX<133&&upY>0&&upY<110)||mark==2){
					addView(xOne+0,yOne+0,bm12);
					addView(xTwo+0,yTwo+0,bm12);
					total++;
					return 2;
				}else if((211<upX&&upX<303&&57<upY&&upY<138)||mark==3){
					addView(xOne+211,yOne+57,bm13);
					addView(xTwo+211,yTwo+57,bm13);
					total++;
					return 3;
				}else{
					return 0;
				}
			}else if(content.equals("化妆")){
				if((128<upX&&upX<253&&28<upY&&upY<151)||mark==1){
					addView(xOne+128,yOne+28,bm11);
					addView(xTwo+128,yTwo+28,bm11);
					total++;
					return 1;
				}else if((21<upX&&upX<138&&323<upY&&upY<420)||mark==2){
					addView(xOne+21,yOne+323,bm12);
					addView(xTwo+21,yTwo+323,bm12);
					total++;
					return 2;
				}else if((194<upX&&upX<300&&289<upY&&upY<399)||mark==3){
					addView(xOne+194,yOne+289,bm13);
					addView(xTwo+194,yTwo+289,bm13);
					total++;
					return 3;
				}else{
					return 0;
				}
			}else if(content.equals("钓鱼")){
				if((156<upX&&upX<237&&187<upY&&upY<254)||mark==1){
					addView(xOne+156,yOne+187,bm11);
					addView(xTwo+156,yTwo+187,bm11);
					total++;
					return 1;
				}else if((25<upX&&upX<142&&303<upY&&upY<400)||mark==2){
					addView(xOne+25,yOne+303,bm12);
					addView(xTwo+25,yTwo+303,bm12);
					total++;
					return 2;
				}else if((265<upX&&upX<296&&3<upY&&upY<295)||mark==3){
					addView(xOne+265,yOne+3,bm13);
					addView(xTwo+265,yTwo+3,bm13);
					total++;
					return 3;
				}else{
					return 0;
				}
			}else if(content.equals("小丑")){
				if((62<upX&&upX<173&&372<upY&&upY<456)||mark==1){
					addView(xOne+62,yOne+372,bm11);
					addView(xTwo+62,yTwo+372,bm11);
					total++;
					return 1;
				}else if((112<upX&&upX<178&&111<upY&&upY<181)||mark==2){
					addView(xOne+112,yOne+111,bm12);
					addView(xTwo+112,yTwo+111,bm12);
					total++;
					return 2;
				}else if((62<upX&&upX<179&&14<upY&&upY<110)||mark==3){
					addView(xOne+62,yOne+14,bm13);
					addView(xTwo+62,yTwo+14,bm13);
					total++;
					return 3;
				}else{
					return 0;
				}
			}else if(content.equals("野餐")){
				if((193<upX&&upX<304&&319<upY&&upY<403)||mark==1){
					addView(xOne+193,yOne+319,bm11);
					addView(xTwo+193,yTwo+319,bm11);
					total++;
					return 1;
				}else if((171<upX&&upX<254&&217<upY&&upY<343)||mark==2){
					addView(xOne+171,yOne+217,bm12);
					addView(xTwo+171,yTwo+217,bm12);
					total++;
					return 2;
				}else if((38<upX&&upX<125&&218<upY&&upY<342)||mark==3){
					addView(xOne+38,yOne+218,bm13);
					addView(xTwo+38,yTwo+218,bm13);
					total++;
					return 3;
				}else{
					return 0;
				}
			}else if(content.equals("旅行")){
				if((228<upX&&upX<265&&330<upY&&upY<368)||mark==1){
					addView(xOne+228,yOne+330,bm11);
					addView(xTwo+228,yTwo+330,bm11);
					total++;
					return 1;
				}else if((121<upX&&upX<161&&235<upY&&upY<283)||mark==2){
					addView(xOne+121,yOne+235,bm12);
					addView(xTwo+121,yTwo+235,bm12);
					total++;
					return 2;
				}else if((23<upX&&upX<105&&63<upY&&upY<250)||mark==3){
					addView(xOne+23,yOne+63,bm13);
					addView(xTwo+23,yTwo+63,bm13);
					total++;
					return 3;
				}else{
					return 0;
				}
			}else if(content.equals("看书")){
				if((34<upX&&upX<126&&98<upY&&upY<183)||mark==1){
					addView(xOne+34,yOne+98,bm11);
					addView(xTwo+34,yTwo+98,bm11);
					total++;
					return 1;
				}else if((1<upX&&upX<92&&233<upY&&upY<282)||mark==2){
					addView(xOne+1,yOne+233,bm12);
					addView(xTwo+1,yTwo+233,bm12);
					total++;
					return 2;
				}else if((28<upX&&upX<179&&312<upY&&upY<435)||mark==3){
					addView(xOne+28,yOne+312,bm13);
					addView(xTwo+28,yTwo+312,bm13);
					total++;
					return 3;
				}else{
					return 0;
				}
			}else if(content.equals("打电话")){
				if((11<upX&&upX<128&&125<upY&&upY<239)||mark==1){
					addView(xOne+11,yOne+125,bm11);
					addView(xTwo+11,yTwo+125,bm11);
					total++;
					return 1;
				}else if((45<upX&&upX<142&&346<upY&&upY<413)||mark==2){
					addView(xOne+45,yOne+346,bm12);
					addView(xTwo+45,yTwo+346,bm12);
					total++;
					return 2;
				}else if((192<upX&&upX<314&&279<upY&&upY<421)||mark==3){
					addView(xOne+192,yOne+279,bm13);
					addView(xTwo+192,yTwo+279,bm13);
					total++;
					return 3;
				}else{
					return 0;
				}
			}else if(content.equals("玩具柜")){
				if((110<upX&&upX<167&&207<upY&&upY<261)||mark==1){
					addView(xOne+110,yOne+207,bm11);
					addView(xTwo+110,yTwo+207,bm11);
					total++;
					return 1;
				}else if((126<upX&&upX<197&&120<upY&&upY<193)||mark==2){
					addView(xOne+126,yOne+120,bm12);
					addView(xTwo+126,yTwo+120,bm12);
					total++;
					return 2;
				}else if((42<upX&&upX<122&&73<upY&&upY<128)||mark==3){
					addView(xOne+42,yOne+73,bm13);
					addView(xTwo+42,yTwo+73,bm13);
					total++;
					return 3;
				}else{
					return 0;
				}
			}else if(content.equals("照镜子")){
				if((3<upX&&upX<70&&196<upY&&upY<322)||mark==1){
					addView(xOne+3,yOne+196,bm11);
					addView(xTwo+3,yTwo+196,bm11);
					total++;
					return 1;
				}else if((116<upX&&upX<184&&175<upY&&upY<240)||mark==2){
					addView(xOne+116,yOne+175,bm12);
					addView(xTwo+116,yTwo+175,bm12);
					total++;
					return 2;
				}else if((189<upX&&upX<284&&157<upY&&upY<248)||mark==3){
					addView(xOne+189,yOne+157,bm13);
					addView(xTwo+189,yTwo+157,bm13);
					total++;
					return 3;
				}else{
					return 0;
				}
			}else if(content.equals("小女孩")){
				if((236<upX&&upX<305&&274<upY&&upY<346)||mark==1){
					addView(xOne+236,yOne+274,bm11);
					addView(xTwo+236,yTwo+274,bm11);
					total++;
					return 1;
				}else if((35<upX&&upX<91&&283<upY&&upY<337)||mark==2){
					addView(xOne+35,yOne+283,bm12);
					addView(xTwo+35,yTwo+283,bm12);
					total++;
					return 2;
				}else if((84<upX&&upX<201&&234<upY&&upY<422)||mark==3){
					addView(xOne+84,yOne+234,bm13);
					addView(xTwo+84,yTwo+234,bm13);
					total++;
					return 3;
				}else{
					return 0;
				}
			}else if(content.equals("吹萨克斯")){
				if((116<upX&&upX<144&&63<upY&&upY<86)||mark==1){
					addView(xOne+116,yOne+63,bm11);
					addView(xTwo+116,yTwo+63,bm11);
					total++;
					return 1;
				}else if((35<upX&&upX<152&&75<upY&&upY<225)||mark==2){
					addView(xOne+35,yOne+75,bm12);
					addView(xTwo+35,yTwo+75,bm12);
					total++;
					return 2;
				}else if((184<upX&&upX<304&&148<upY&&upY<243)||mark==3){
					addView(xOne+184,yOne+148,bm13);
					addView(xTwo+184,yTwo+148,bm13);
					total++;
					return 3;
				}else{
					return 0;
				}
			}else if(content.equals("工作")){
				if((214<upX&&upX<299&&265<upY&&upY<360)||mark==1){
					addView(xOne+214,yOne+265,bm11);
					addView(xTwo+214,yTwo+265,bm11);
					total++;
					return 1;
				}else if((upX>0&&upX<159&&320<upY&&upY<445)||mark==2){
					addView(xOne+0,yOne+320,bm12);
					addView(xTwo+0,yTwo+320,bm12);
					total++;
					return 2;
				}else if((26<upX&&upX<85&&239<upY&&upY<276)||mark==3){
					addView(xOne+26,yOne+239,bm13);
					addView(xTwo+26,yTwo+239,bm13);
					total++;
					return 3;
				}else{
					return 0;
				}
			}else if(content.equals("男孩")){
				if((62<upX&&upX<311&&248<upY&&upY<407)||mark==1){
					addView(xOne+62,yOne+248,bm11);
					addView(xTwo+62,yTwo+248,bm11);
					total++;
					return 1;
				}else if((37<upX&&upX<170&&107<upY&&upY<212)||mark==2){
					addView(xOne+37,yOne+107,bm12);
					addView(xTwo+37,yTwo+107,bm12);
					total++;
					return 2;
				}else if((74<upX&&upX<134&&52<upY&&upY<115)||mark==3){
					addView(xOne+74,yOne+52,bm13);
					addView(xTwo+74,yTwo+52,bm13);
					total++;
					return 3;
				}else{
					return 0;
				}
			}else if(content.equals("老爷爷")){
				if((62<upX&&upX<137&&279<upY&&upY<338)||mark==1){
					addView(xOne+62,yOne+279,bm11);
					addView(xTwo+62,yTwo+279,bm11);
					total++;
					return 1;
				}else if((224<upX&&upX<311&&324<upY&&upY<436)||mark==2){
					addView(xOne+224,yOne+324,bm12);
					addView(xTwo+224,yTwo+324,bm12);
					total++;
					return 2;
				}else if((59<upX&&upX<149&&194<upY&&upY<264)||mark==3){
					addView(xOne+59,yOne+194,bm13);
					addView(xTwo+59,yTwo+194,bm13);
					total++;
					return 3;
				}else{
					return 0;
				}
			}else if(content.equals("弹吉他")){
				if((upX>0&&upX<50&&305<upY&&upY<348)||mark==1){
					addView(xOne+0,yOne+305,bm11);
					addView(xTwo+0,yTwo+305,bm11);
					total++;
					return 1;
				}else if((91<upX&&upX<124&&131<upY&&upY<163)||mark==2){
					addView(xOne+91,yOne+131,bm12);
					addView(xTwo+91,yTwo+131,bm12);
					total++;
					return 2;
				}else if((33<upX&&upX<191&&upY>0&&upY<126)||mark==3){
					addView(xOne+33,yOne+0,bm13);
					addView(xTwo+33,yTwo+0,bm13);
					total++;
					return 3;
				}else{
					return 0;
				}
			}else if(content.equals("裁缝店")){
				if((129<upX&&upX<193&&357<upY&&upY<403)||mark==1){
					addView(xOne+129,yOne+357,bm11);
					addView(xTwo+129,yTwo+357,bm11);
					total++;
					return 1;
				}else if((60<upX&&upX<128&&115<upY&&upY<226)||mark==2){
					addView(xOne+60,yOne+115,bm12);
					addView(xTwo+60,yTwo+115,bm12);
					total++;
					return 2;
				}else if((157<upX&&upX<259&&87<upY&&upY<305)||mark==3){
					addView(xOne+157,yOne+87,bm13);
					addView(xTwo+157,yTwo+87,bm13);
					total++;
					return 3;
				}else{
					return 0;
				}
			}

		}

		// An item not listed for the current title and grade, or a release outside every rectangle
		// with no forcing mark, yields 0, which callers treat as a miss.
		return 0;
	}




	//添加图片
	private void addView(int xIndex,int yIndex,Bitmap bm){
		// Each call adds a new wrap-content ImageView at the given top-left margin; loadFirst's
		// removeAllViews is what clears them.
		ImageView img=new ImageView(context);
		FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(xIndex, yIndex, 0, 0);
		img.setLayoutParams(layoutParams);
		img.setImageBitmap(bm);
		frame.addView(img);
	}

	//防止返回主界面的时候不保存结果
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key saves the current item and opens the results page; the superclass is still
		// called afterwards.
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
			saveFuncResult();
			intentActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	//停止播放
	private void stopPalyer(){
		// With no player, message 3421 is posted to run the same release 500 ms later if a player
		// exists by then.
		if(mediaPlayer!=null){
			if(mediaPlayer.isPlaying()){
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer=null;
		}else{
			mHandler.sendEmptyMessageDelayed(3421, 500);
		}
	}

	@Override
	protected void onDestroy() {
		// Pending hint timeouts are removed so they can't call judgment or start audio after the
		// activity is destroyed.
		mHandler.removeMessages(2000);
		mHandler.removeMessages(1001);
		stopPalyer();
		super.onDestroy();
	}

	/**
	 * Instance initializers run during construction, so this handler exists before onCreate posts
	 * anything; it is a separate holder from the one given to the HTTP client, and both are bound
	 * to this activity.
	 */
	private Handler mHandler = new HandlerUtils.HandlerHolder(this);

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		// Messages 500 and 5000 carry the second and first pictures, and 600, 700 and 800 carry
		// overlays for markers 1 to 3.
		case 500:
			Bitmap bm2=(Bitmap) msg.obj;
			img2.setImageBitmap(bm2);
			break;
		case 600:
			bm11=(Bitmap) msg.obj;
			break;
		case 700:
			bm12=(Bitmap) msg.obj;
			break;
		case 800:
			bm13=(Bitmap) msg.obj;
			break;
		case 5000:
			Bitmap bm=(Bitmap) msg.obj;
			img.setImageBitmap(bm);
			break;
		case 2000:
			// First-prompt timeout: the first two firings replay the opening prompt, which re-arms
			// this message; the third reveals marker 1. With workTime 5 that is three idle waits
			// of 7 s each, plus prompt playback.
			firstTishi++;
			if(firstTishi>2){
				// Mark 1 forces marker 1 if the item is known; playing its audio then leads to
				// isCanFlip, as a tapped hit would.
				int type=judgment(1);
				listTypes.add(type);
				playVideo(1);
				surplusMark=surplusMarks(type);
			}else{
				playVideoFind(1);
			}
			break;
		case 1001:
			secondTishi++;
			// Follow-up timeout: the counter is not reset after a reveal within an item, so
			// reveals happen on the 3rd, 6th, 9th firing and so on, and the other firings replay
			// the "more" prompt.
			if(secondTishi%3==0){
				// The last tap's position must not pick the marker: the hint reveals surplusMark.
				upX=0;
				int type=judgment(surplusMark);
				listTypes.add(type);
				playVideo(surplusMark);
				surplusMark=surplusMarks(type);
			}else{
				playVideoFind(2);
			}
			break;
		case 3421:
			if(mediaPlayer!=null){
				if(mediaPlayer.isPlaying()){
					mediaPlayer.stop();
				}
				mediaPlayer.reset();
				mediaPlayer.release();
			}
			break;
		case 3001:
			ToastHelper.show(context, "请检查网络是否连接！");
			break;
		case 1000:
			String resultStr=msg.obj.toString();
			List<String> listStrs=SplitStringUtil.splitString(resultStr, ";");
			// Takes the last character of the first ';'-separated field of the response as the
			// status code.
			String result=listStrs.get(0);
			result=result.substring(result.length()-1);
			L.d("TAG", "result="+result);
			// A non-cancelable dialog appears, and its button calls removeALLActivity.
			if(result.equals("0")){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setCancelable(false);
				builder.setMessage("余额不足请充值！");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int id) 
					{
						removeALLActivity();
						dialog.dismiss();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}else if(result.equals("-1")){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setCancelable(false);
				builder.setMessage("Token失效,请重新登录！");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int id) 
					{
						removeALLActivity();
						dialog.dismiss();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
			break;
		case 10001:
			// Periodic request built from StaticConst.PAYURL, the value readToken returns, and the
			// pid saved in getBunleState; it re-posts itself every 5 s.
			String PayUrl=StaticConst.PAYURL+readToken()+"&itemid=46&minutes=10&pid="+SharePreUtils.readPid(context);
			volley.getStringVolley(PayUrl);
			mHandler.sendEmptyMessageDelayed(10001, 5*1000);
			break;
		default:
			break;
		}
	}

	
	@Override
	protected void onPause() {
		// Stops the 5-second request loop while the activity is not in the foreground.
		mHandler.removeMessages(10001);//计时器
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// Restarts the loop immediately each time the activity returns to the foreground,
		// including the first start.
		mHandler.sendEmptyMessage(10001);
		super.onResume();
	}
}
