/*
 * Runs a two-picture sentence drill: for each entry in listMains it fetches two pictures, plays a
 * spoken prompt, then lets the user tap the left or right picture. Each entry is played twice,
 * first with picture 1 as the target (markNumber 1) and then picture 2, and chained MediaPlayer
 * completion listeners drive the flow loadFirst, then palyFind or palyFind2, then rightorerror,
 * then back to loadFirst. The shared mediaPlayer field is reused by every step, so each listener
 * releases it before the next clip is created. A Handler receives network results, timed reminder
 * animations and a request repeated every five seconds while the screen is resumed. When the
 * entries run out or the user leaves, intentActivity hands the collected Results to
 * ResultActivity.
 */
package com.example.earlylanguage.sentence.learn;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.earlylanguage.BaseActivity;
import com.example.earlylanguage.R;
import com.example.earlylanguage.entity.Results;
import com.example.earlylanguage.entity.SLearnMains;
import com.example.earlylanguage.entity.StudyWord;
import com.example.earlylanguage.result.ResultActivity;
import com.example.earlylanguage.sharepreferences.SharePreUtils;
import com.example.earlylanguage.staticstate.StaticConst;
import com.example.earlylanguage.utils.HandlerUtils;
import com.example.earlylanguage.utils.L;
import com.example.earlylanguage.utils.SplitStringUtil;
import com.example.earlylanguage.utils.ToastHelper;
import com.example.earlylanguage.utils.VolleyHttpclient;

import java.util.ArrayList;
import java.util.List;

public class SLTrainMainActivtiy extends BaseActivity implements HandlerUtils.OnReceiveMessageListener{
	
	private TextView textTittle,textContent;
	private ImageView imgShow;
	private Context context;
	/**
	 * Position in listMains. It only moves forward after the second target of an entry is answered
	 * correctly.
	 */
	private int index=0;
	/**
	 * Counts taps in the current round. rightorerror accepts one tap while this is below 1 and
	 * resets it to 0 on a wrong tap, so the user can try again.
	 */
	private int clickCount=0;
	/**
	 * Which picture is the target: 1 is the left one, 2 is the right one.
	 */
	private int markNumber=1;
	private MediaPlayer mediaPlayer;
	private String videoUrlQusetion = "";
	private String videoUrl = "";
	
	/**
	 * Bitmaps of the current entry. They arrive through handlerMessage and are reused in the
	 * markNumber 2 round without being fetched again.
	 */
	private Bitmap bm1=null,bm2=null;
	private LinearLayout linearFrame1,linearFrame2,linear1,linear2;
	private ImageView leftImg,rightImg,leftMark,rightMark;
	private VolleyHttpclient volley;
	private int workTime=5;
	private String accury="",project="";
	private ArrayList<SLearnMains> listMains=new ArrayList<SLearnMains>();
	private ArrayList<String> listTittle=new ArrayList<String>();
	private ArrayList<Results> funcResult=new ArrayList<Results>();
	private StudyWord studyWord=null;
	
	/**
	 * Response time is measured from the moment the two pictures appear to the correct tap.
	 */
	private long startTime=0,endTime=0;
	private int timeDifference=0,timeDifFirst=0,timeDifSecond=0;
	/**
	 * Cleared on a correct tap. The prompt chains check it before they enable the pictures, and
	 * loadFirst sets it back for the next round.
	 */
	private boolean isStartPay=true;
	
	/**
	 * Chooses the media folders and prompt style: values up to 4 use the first set, above 4 the
	 * second, 5 and 6 show a WhichOne text, and above 6 show the question text.
	 */
	private int type=0;
	
	private String urlpic="http://media.example/ClientSoftware/android/sentence/image/Easy/";
	private String urlpic2="http://media.example/ClientSoftware/android/sentence/image/Use/";
	private String urlVideo="http://media.example/ClientSoftware/android/sentence/audio/Easy/";
	private String urlVideo2="http://media.example/ClientSoftware/android/sentence/audio/Use/";
	private String rightUrl="http://media.example/ClientSoftware/Language/AudioEx/是的.mp3";
	private String thisISUrl="http://media.example/ClientSoftware/Language/AudioEx/这是.mp3";
	
	private Handler mHandler=new HandlerUtils.HandlerHolder(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(paidOrMobile) {
			this.setContentView(R.layout.slstudy_activity);
		}else {
			this.setContentView(R.layout.mbslstudy_activity);
		}
		context=this;
		textTittle=(TextView)findViewById(R.id.text_tittle);
		textContent=(TextView)findViewById(R.id.text_context);
		imgShow=(ImageView)findViewById(R.id.img_show);
		linearFrame1=(LinearLayout) findViewById(R.id.frame_linear2);
		linearFrame2=(LinearLayout) findViewById(R.id.frame_linear3);
		linear1=(LinearLayout) findViewById(R.id.first_layout);
		linear2=(LinearLayout) findViewById(R.id.second_layout);
		leftMark=(ImageView) findViewById(R.id.leftmark);
		rightMark=(ImageView) findViewById(R.id.rightmark);
		leftImg=(ImageView) findViewById(R.id.img_show2);
		rightImg=(ImageView) findViewById(R.id.img_show3);
		
		volley=new VolleyHttpclient(context);
		// Giving volley this activity's handler makes its responses arrive in handlerMessage.
		volley.handler=new HandlerUtils.HandlerHolder(this);
		// Everything comes from the "Date" bundle, and WorkTime arrives as a string, so it is
		// parsed to seconds here.
		Bundle bundle=(Bundle) getIntent().getExtras().get("Date");
		workTime=Integer.parseInt(bundle.getString("WorkTime"));
		accury=bundle.getString("Accury");
		project=bundle.getString("Project");
		studyWord=(StudyWord) bundle.getSerializable("studyWord");
		listTittle=bundle.getStringArrayList("listTittle");
		type=bundle.getInt("type");
		listMains=(ArrayList<SLearnMains>)bundle.getSerializable("EntityObject");
		loadFirst(1);
		
		ImageView backImageView=(ImageView)findViewById(R.id.img_back);
		backImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				intentActivity();
				
			}
		});
	}
	
	/**
	 * Sets up one round for the current entry. markNum 1 fetches both pictures and targets the
	 * left one, while 2 reuses the stored bitmaps and targets the right one.
	 */
	private void loadFirst(int markNum) {
		// Running past the last entry ends the drill and opens the results.
		if(index>=listMains.size()) {
			intentActivity();
		}else {
			markNumber=markNum;
			clickCount=0;
			isStartPay=true;
			
			// Taps are ignored until the prompt audio has finished and the listeners are set
			// again.
			leftImg.setOnClickListener(null);
			rightImg.setOnClickListener(null);
			
			textTittle.setText(listTittle.get(index));
			linear1.setVisibility(View.VISIBLE);
			linear2.setVisibility(View.GONE);
			linearFrame1.setBackgroundColor(this.getResources().getColor(R.color.frame_color));
			linearFrame2.setBackgroundColor(this.getResources().getColor(R.color.frame_color));
			
			SLearnMains sLearnMains=listMains.get(index);
			String picUrl1 = "";
			String picUrl2 = "";
			videoUrl = "";
			videoUrlQusetion = "";
			if(type>4) {//后面部分
				// The second set stores class IDs offset by 4. For example, class ID "6" with item
				// index 3 gives id 2 and the path "2/3/1.png" under the second image folder.
				int id=Integer.parseInt(sLearnMains.getOwnedByClassID()) -4;
				String markUrl=id+"/"+sLearnMains.getItemIndex()+"/";
				picUrl1=urlpic2+markUrl+"1.png";
				picUrl2=urlpic2+markUrl+"2.png";
				videoUrl=urlVideo2+id+"/";
				videoUrlQusetion = urlVideo2+id+"/Thing/";
			}else {//前面部分
				int id=Integer.parseInt(sLearnMains.getOwnedByClassID());
				String markUrl=id+"/"+sLearnMains.getItemIndex()+"/";
				picUrl1=urlpic+markUrl+"1.png";
				picUrl2=urlpic+markUrl+"2.png";
				// The first set does not fill videoUrl, because only palyFind2 uses it.
				videoUrlQusetion = urlVideo+id+"/Thing/";
			}
			
			String content="";
		    if(markNumber==1){
				content=sLearnMains.getThing1();
				leftMark.setVisibility(View.VISIBLE);
				rightMark.setVisibility(View.GONE);
				volley.getImageRequestVolley(picUrl1);
				volley.getImageRequestVolley2(picUrl2);
			}else{
				leftMark.setVisibility(View.GONE);
				rightMark.setVisibility(View.VISIBLE);
				content=sLearnMains.getThing2();
				imgShow.setImageBitmap(bm2);
			}
		    
		    textContent.setText(content);
			// The question clip is named after the shown text, for example content "apple" plays
			// "apple.mp3" from the Thing folder.
			videoUrlQusetion += (content+".mp3");
			Uri uri=Uri.parse(videoUrlQusetion);
			mediaPlayer=MediaPlayer.create(context, uri);
			// If the clip cannot be created, the round stops here and the pictures are never
			// enabled.
			if(mediaPlayer==null){
				return;
			}
			mediaPlayer.start();//播放
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer arg0) {
					mediaPlayer.release();
					mediaPlayer=null;
					
					// When the question clip ends, the single picture is swapped for the pair, and
					// timing starts.
					linear1.setVisibility(View.GONE);
					linear2.setVisibility(View.VISIBLE);
					
					leftImg.setImageBitmap(bm1);
					rightImg.setImageBitmap(bm2);
					
					startTime=System.currentTimeMillis();
					
					if(type>4&&type<7){
						if(markNumber==1){
							textContent.setText(sLearnMains.getWhichOne1()+"?");
						}else{
							textContent.setText(sLearnMains.getWhichOne2()+"?");
						}
					}else if(type>6){
						textContent.setText(sLearnMains.getQuestion()+"？");
					}
					
					if(type<=4) {
						L.d("TAG", "zheli");
						palyFind(sLearnMains);
					}else {
						L.d("TAG", "haishi zheli");
						palyFind2(sLearnMains);
					}
				}
			});
		}
		
	}
	
	/**
	 * Opens ResultActivity with the drill settings and one Results entry per title, then finishes
	 * this screen.
	 */
	private void intentActivity() {
		Intent intent = new Intent(context, ResultActivity.class);
		Bundle bundle=new Bundle();
		bundle.putString("TrainsProject", project);
		bundle.putString("Accuracy", accury);
		bundle.putString("typedb","早期语言干预——句子认识");
		bundle.putString("WorkTime", workTime+"");
		bundle.putStringArrayList("listValue", listTittle);
		
		// Pads the results for entries never reached, so the list length matches listTittle. For
		// example, 5 titles and 2 results add three "0/2" entries with time "0".
		if(listTittle.size()>funcResult.size()){//说明没做完中间退出了
			int difNumber=listTittle.size()-funcResult.size();
			for(int i=0;i<difNumber;i++){
				Results result=new Results();
				result.setAccuracy("0/2");
				result.setTime("0");
				funcResult.add(result);
			}
		}
		
		bundle.putSerializable("listResult", funcResult);
		bundle.putSerializable("studyWord", studyWord);
		bundle.putString("marktrain","句子认识");
		intent.putExtra("Date", bundle);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Used for type 4 and below. It plays the fixed find prompt, then repeats the question clip,
	 * and only after that enables both pictures and starts the reminder timer.
	 */
	private void palyFind(final SLearnMains sLearnMains){
		Uri uri=Uri.parse(StaticConst.MUSICFIND);
		mediaPlayer=MediaPlayer.create(context, uri);
		if(mediaPlayer==null){
			return;
		}
		mediaPlayer.start();//播放
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer arg0) {
				mediaPlayer.release();
				mediaPlayer=null;
				if(isStartPay){
					Uri uri=Uri.parse(videoUrlQusetion);
					mediaPlayer=MediaPlayer.create(context, uri);
					if(mediaPlayer==null){
						return;
					}
					mediaPlayer.start();//播放
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer arg0) {
							mediaPlayer.release();
							mediaPlayer=null;
							
							leftImg.setOnClickListener(new View.OnClickListener() {
								public void onClick(View arg0) {
									rightorerror(1,sLearnMains);
								}
							});
							rightImg.setOnClickListener(new View.OnClickListener() {
								public void onClick(View arg0) {
									rightorerror(2,sLearnMains);
								}
							});
							
							// The first reminder fires after workTime seconds if no correct tap
							// has cancelled it.
							mHandler.sendEmptyMessageDelayed(100002, workTime*1000);
						}
					});
				}
			}
		});
	}
	
	/**
	 * Handles a tap on picture value (1 left, 2 right) and compares it with markNumber.
	 */
	public void rightorerror(int value,final SLearnMains sLearnMains) {
		if(clickCount<1) {
			clickCount++;
			if(markNumber==value){
				isStartPay=false;
				mHandler.removeMessages(100002);
				endTime=System.currentTimeMillis();
				// The long millisecond difference is cast to int before dividing, so the time is
				// kept in hundredths of a second. For example, 2350 ms is stored as 235.
				timeDifference=(int)(endTime-startTime)/10;
				
				if(markNumber==1) {
					textContent.setText(sLearnMains.getThing1());
				}else {
					textContent.setText(sLearnMains.getThing2());
				}
				
				Results results=new Results();
				if(markNumber==1){
					linearFrame1.setBackgroundColor(Color.RED);
					
					timeDifFirst=timeDifference;
				
					results.setAccuracy("1/2");
					results.setTime(timeDifFirst+"");
					funcResult.add(results);
				}else{
					linearFrame2.setBackgroundColor(Color.RED);

					timeDifSecond=timeDifference;
					// The second round replaces the "1/2" entry added in the first round. For
					// example, times 200 and 300 are stored as "2/2" with time 250.
					funcResult.remove(funcResult.size()-1);

					results.setAccuracy("2/2");
					int time =(timeDifFirst+timeDifSecond)/2;
					results.setTime(time+"");
					funcResult.add(results);
				}
				
				// On a correct tap, three clips play in order: the affirmation, the "this is"
				// clip, then the item's own clip. After that the next round starts, either the
				// same entry with mark 2 or the next entry with mark 1.
				Uri uri=Uri.parse(rightUrl);
				mediaPlayer=MediaPlayer.create(context, uri);
				if(mediaPlayer==null){
					return;
				}
				mediaPlayer.start();//播放
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer arg0) {
						mediaPlayer.release();
						mediaPlayer=null;
						
						Uri uri=Uri.parse(thisISUrl);
						mediaPlayer=MediaPlayer.create(context, uri);
						if(mediaPlayer==null){
							return;
						}
						mediaPlayer.start();//播放
						mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							public void onCompletion(MediaPlayer arg0) {
								mediaPlayer.release();
								mediaPlayer=null;
								
								Uri uri=Uri.parse(videoUrlQusetion);
								mediaPlayer=MediaPlayer.create(context, uri);
								if(mediaPlayer==null){
									return;
								}
								mediaPlayer.start();//播放
								mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									public void onCompletion(MediaPlayer arg0) {
										mediaPlayer.release();
										mediaPlayer=null;
										
										if(markNumber==1){
											loadFirst(2);
										}else{
											index++;
											loadFirst(1);
										}
									}
								});
							}
						});
					}
				});	
			}else {
				// On a wrong tap, the tap is allowed again and the pending reminder is dropped.
				// The target mark then spins once as a hint.
				clickCount=0;
				mHandler.removeMessages(100002);
				if(markNumber==1) {
					anmonitor(leftMark, linearFrame1);
				}else {
					anmonitor(rightMark, linearFrame2);
				}
			}
		}	
	}
	
	/**
	 * Used above type 4. It picks a single clip and then enables the pictures. When WhichOne1 is
	 * "wx", the question clip is played instead of a WhichOne clip.
	 */
	private void palyFind2(final SLearnMains sLearnMains){
		if(sLearnMains.getWhichOne1().equals("wx")) {
			videoUrl+="Question/"+sLearnMains.getQuestion()+".mp3";
		}else {
			if(markNumber==1) {
				videoUrl+="WhichOne/"+sLearnMains.getWhichOne1()+"？.mp3";
			}else {
				videoUrl+="WhichOne/"+sLearnMains.getWhichOne2()+"？.mp3";
			}
		}
		Uri uri=Uri.parse(videoUrl);
		mediaPlayer=MediaPlayer.create(context, uri);
		if(mediaPlayer==null){
			return;
		}
		mediaPlayer.start();//播放
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer arg0) {
				mediaPlayer.release();
				mediaPlayer=null;
				
				if(isStartPay){
					leftImg.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							rightorerror(1,sLearnMains);
						}
					});
					rightImg.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							rightorerror(2,sLearnMains);
						}
					});
					
					// Starts the repeating reminder, as in palyFind.
					mHandler.sendEmptyMessageDelayed(100002, workTime*1000);
				}
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the results screen before the default key handling runs.
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
			intentActivity();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * If no player exists yet, it checks again 500 ms later through message 3421, so a clip
	 * created in the meantime is still released.
	 */
	private void stopPalyer(){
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
		// Cancels the reminder first, so no animation runs on a destroyed view.
		mHandler.removeMessages(100002);
		stopPalyer();
		super.onDestroy();
	}
	
	@SuppressLint("NewApi")
	private void anmonitor(ImageView img,View view){
		// Spins the mark two full turns and blinks the frame three times, both over two seconds.
		ObjectAnimator	
		.ofFloat(img, "rotation",0, 720)  
	    .setDuration(2000)  
	    .start(); 
		
		ObjectAnimator	
		.ofFloat(view, "alpha",0,1,0,1,0,1)  
	    .setDuration(2000)  
	    .start();  
	}
	
//按home键 停止支付	
@Override
protected void onPause() {
// Stops the repeating request while the screen is in the background. onResume restarts it.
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
case 1000:
	// Only the last character of the first ";"-separated part of the response decides which
	// dialog, if any, is shown.
	List<String> listStrs = SplitStringUtil.splitString(msg.obj.toString(), ";");
	String result = listStrs.get(0);
	result = result.substring(result.length() - 1);
	L.d("TAG", "result=" + result);
	if (result.equals("0")) {
		AlertDialog.Builder builder = new AlertDialog.Builder(SLTrainMainActivtiy.this);
		// The dialog cannot be cancelled, so the only way out is the button, which calls
		// removeALLActivity.
		builder.setCancelable(false);
		builder.setMessage("余额不足请充值！");
		builder.setPositiveButton("确定", new
		DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			removeALLActivity();
			dialog.dismiss();
		}
		});
		AlertDialog dialog=builder.create();
		dialog.show();
	} else if (result.equals("-1")) {
		AlertDialog.Builder builder = new AlertDialog.Builder(SLTrainMainActivtiy.this);
		builder.setCancelable(false);
		builder.setMessage("Token失效,请重新登录！");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			removeALLActivity();
			dialog.dismiss();
		}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	break;
// Reminder: animates the current target and reschedules itself at workTime plus 2 seconds. With
// workTime 5, it fires at 5 s and then every 7 s until it is removed.
case 100002:
	if(markNumber==1) {
		anmonitor(leftMark, linearFrame1);
	}else {
		anmonitor(rightMark, linearFrame2);
	}
	mHandler.sendEmptyMessageDelayed(100002, (workTime+2)*1000);
	break;
case 5000:
	// The bitmap for code 5000 becomes the left picture and is also shown alone while the question
	// plays.
	bm1=(Bitmap)msg.obj;
	imgShow.setImageBitmap(bm1);
	break;
case 500:
	bm2=(Bitmap)msg.obj;
	break;
case 3421:
	// Deferred release requested by stopPalyer.
	if(mediaPlayer!=null){
		if(mediaPlayer.isPlaying()){
      		mediaPlayer.stop();
     	}
      mediaPlayer.release();
      mediaPlayer=null;
	}
break;
case 3001:
	ToastHelper.show(context, "请检查网络是否连接！");
	break;
	case 10001:
	// Each tick sends a request with the stored token and pid and schedules the next tick after
	// 5000 ms.
	String url = StaticConst.PAYURL + readToken() + "&itemid=46&minutes=10&pid=" +	SharePreUtils.readPid(context);
	volley.getStringVolley(url);
	mHandler.sendEmptyMessageDelayed(10001, 5000);
	break;
}
}

	
	
	
}
