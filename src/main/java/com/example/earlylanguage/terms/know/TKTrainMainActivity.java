/*
 * Runs a word-cognition drill over a list of items passed in through the launching intent, in one
 * of three modes (function, classification, matching) chosen by the "mark" extra. Each item
 * follows the same chain: an intro screen with one picture and narration, then a four-picture quiz
 * screen with a spoken question, then timed taps where only imageView3 counts as right. Each audio
 * step starts the next one from its completion listener, and all steps share the single
 * mediaPlayer field. The last step advances index and re-enters the show method. When the items
 * run out or back is tapped, the collected results are padded and handed to ResultActivity, while
 * a handler loop sends a billing request every five seconds as long as the activity is resumed.
 */
package com.example.earlylanguage.terms.know;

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
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.earlylanguage.BaseActivity;
import com.example.earlylanguage.R;
import com.example.earlylanguage.entity.Classification;
import com.example.earlylanguage.entity.Functions;
import com.example.earlylanguage.entity.Matching;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Receives pictures, billing replies and delayed stop requests in handlerMessage, which both
 * mHandler and the Volley client's handler are built to call.
 */
public class TKTrainMainActivity extends BaseActivity implements HandlerUtils.OnReceiveMessageListener{
	private Context context;
	/**
	 * Pictures stored by handlerMessage; bm also goes onto the intro picture at once, while the
	 * quiz screen copies these fields when it is built, so it shows whatever each one holds at
	 * that moment.
	 */
	private Bitmap bm,bm2,bm3,bm4,bm5;
	private StudyWord studyWord;
	private MediaPlayer mediaPlayer;
	/**
	 * Position of the current item in whichever list is active; it advances only after the
	 * right-answer feedback audio has finished.
	 */
	private int index=0;
	private ImageView imageView,imageView1,imageView2,imageView3,imageView4;
	private TextView tittleText,contentText,tittleText2,contentText2;
	private VolleyHttpclient volley;
	/**
	 * Set to 1 when an item is shown and raised on the first right tap, so further taps on the
	 * right picture during feedback are ignored.
	 */
	private int markOnly=1;
	private LinearLayout layout1,layout2;
	
	/**
	 * Only one of the three item lists is filled, depending on mark; the other two stay empty.
	 */
	private ArrayList<Functions> functionsList=new ArrayList<Functions>();
	private ArrayList<Classification> classificationList=new ArrayList<Classification>();
	private ArrayList<Matching> matchingsList=new ArrayList<Matching>();
	/**
	 * One Results per right answer, in answer order; intentActivity pads it with zero entries.
	 */
	private ArrayList<Results> funcResult = new ArrayList<Results>();
	
	/**
	 * The base paths below are joined with a class folder and a file name built from item data,
	 * e.g. base + classId + "/" + itemIndex + ".png".
	 */
	private String urlfunc="http://media.example/" +
			"ClientSoftware/Language/ImageEx/Function/";//功能图片地址
	private String funcPic="http://media.example/" +
			"ClientSoftware/Language/ImageEx/FunctionObj/";//功能物体图片地址
	private String urlFuncAudio="http://media.example/" +
			"ClientSoftware/Language/AudioEx/Function/";//功能语音地址
	/**
	 * Shared clip folder for the right-answer and wrong-answer feedback sounds.
	 */
	private String NorAudioUrl="http://media.example/ClientSoftware/Language/AudioEx/Normal/";
	
	private String project="";//训练方案
	/**
	 * Replaced in onCreate: "1" selects functions, "3" selects classification, and anything else
	 * selects matching.
	 */
	private String mark="1";//表示为功能
	private String classificUrlImg="http://media.example/ClientSoftware/Language/ImageEx/Classific";//归类大图片地址
	private String classificUrlMp3="http://media.example/ClientSoftware/Language/AudioEx/Classific/";//归类文字语音地址
	private String matchImgUrl="http://media.example/ClientSoftware/" +
			"Language/ImageEx/Match/";//匹配图片地址
	private String matchAudioUrl="http://media.example/ClientSoftware/" +
			"Language/AudioEx/Matching/";//匹配语音地址
	
	/**
	 * True when no wrong-answer clip is playing; errorMusic clears it for the length of the clip
	 * so repeated wrong taps do not stack sounds.
	 */
	private boolean errorFlag=true;
	
	private String workTime="";
	private String accuracy = "";
	/**
	 * Item names in list order; its size is the number of entries the report expects.
	 */
	private ArrayList<String> listValue = new ArrayList<String>();
	/**
	 * Drives the billing loop (10001) and the delayed release (3421) through handlerMessage.
	 */
	private Handler mHandler=new HandlerUtils.HandlerHolder(this);
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// paidOrMobile, inherited from BaseActivity, picks between two layout variants; every
		// later screen switch repeats this choice.
		if (paidOrMobile) {
			setContentView(R.layout.tkstudy_activity);
		}else {
			setContentView(R.layout.mbtkstudy_activity);
		}

		context=this;
		volley=new VolleyHttpclient(context);
		imageView=(ImageView)findViewById(R.id.img_show);
		tittleText=(TextView)findViewById(R.id.text_tittle);
		contentText=(TextView)findViewById(R.id.text_context);
		// The launcher must supply a bundle under "Date" with a non-null "mark"; a missing bundle
		// or mark throws here.
		Bundle bundle = getIntent().getBundleExtra("Date");
		mark=bundle.getString("mark");
		studyWord=(StudyWord)bundle.getSerializable("studyWord");
		workTime=bundle.getString("Time");
		accuracy = bundle.getString("Accuracy");
		project=bundle.getString("project");
		//根据mark 显示内容
		if(mark.equals("1")){
			functionsList=(ArrayList<Functions>)bundle.getSerializable("list");
			for (int i = 0; i < functionsList.size(); i++) {
				String name = functionsList.get(i).getItemName();
				listValue.add(name);
			}
			showFunction(index);//功能
		}else if(mark.equals("3")){
			classificationList=(ArrayList<Classification>)bundle.getSerializable("list");
			for (int i = 0; i < classificationList.size(); i++) {
				String name = classificationList.get(i).getItemName();
				listValue.add(name);
			}
			showClassific(index);//归类
		}else{
			matchingsList=(ArrayList<Matching>)bundle.getSerializable("list");
			for (int i = 0; i < matchingsList.size(); i++) {
				String name = matchingsList.get(i).getItemName();
				listValue.add(name);
			}
			showMatching(index);//匹配
		}
		volley.handler=new HandlerUtils.HandlerHolder(this);

		ImageView backImageView=(ImageView)findViewById(R.id.img_back);
		backImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaving early still opens the report, and the unanswered items are counted there
				// as 0/1.
				intentActivity(listValue);
			}
		});
	}
	
	
	/**
	 * Matching mode for item i: ends the drill when i is past the list; otherwise it shows the
	 * intro picture with the answer text, narrates the answer, then switches to the quiz with the
	 * question. Five pictures are requested from one class folder: the item's own a, b and c
	 * pictures, plus the b and c pictures of two other items as distractors.
	 */
	private void showMatching(int i) {
		//匹配
		if(i>=matchingsList.size()){
			intentActivity(listValue);
			stopMediao();
			return;
		}
		markOnly=1;
		imageView.setVisibility(View.VISIBLE);
		imageView.setOnClickListener(null);
		
		final Matching matching=matchingsList.get(i);
		// The folder number is the class id from the data minus a fixed 65; e.g. "66" gives folder
		// 1.
		int classId=Integer.parseInt(matching.getClassId())-65;
		int itemIndex=Integer.parseInt(matching.getItemIndex());
		final String tittle=matching.getItemName();
		tittleText.setText(tittle);
		
		// trimAndEnd drops the last character after trimming, so the text can serve as an audio
		// file name; the screen adds its own "。" or "?".
		final String findFunction=trimAndEnd(matching.getMatchQuestion());//问题
		final String showText=trimAndEnd(matching.getMatchAnswer());
		
		contentText.setText(showText+"。");
		
		// Distractor pictures normally come from the two items after this one; for folders 6 and
		// above they are fixed to items 1 and 2. E.g. item 4 in folder 2 uses 5b and 6c, while
		// item 4 in folder 7 uses 1b and 2c.
		int imgmark2=itemIndex+1;
		int imgmark3=itemIndex+2;
		if(classId>=6){
			imgmark2=1;
			imgmark3=2;
		}
		String funcpic=matchImgUrl+classId+"/"+itemIndex+"a.png";
		String picUrl3=matchImgUrl+classId+"/"+itemIndex+"b.png";
		String picUrl1=matchImgUrl+classId+"/"+itemIndex+"c.png";
		String picUrl2=matchImgUrl+classId+"/"+imgmark2+"b.png";
		String picUrl4=matchImgUrl+classId+"/"+imgmark3+"c.png";
		
		final String urlAudio2=matchAudioUrl+"MatchAnswer/"+classId+"/"+showText+".mp3";//解释文字语音（中文）
		final String urlAudio3=matchAudioUrl+"MatchQuestion/"+classId+"/"+findFunction+".mp3";//问题语音（中文）
		
		// These requests run alongside the narration, and their results arrive later through
		// handlerMessage.
		volley.getImageRequestVolley(funcpic);
		volley.getImageRequestVolley2(picUrl3);
		volley.getImageRequestVolley3(picUrl2);
		volley.getImageRequestVolley4(picUrl4);
		volley.getImageRequestVolley5(picUrl1);
		
		try {
			//解释文字
			final Uri uri = Uri.parse(urlAudio2);
			mediaPlayer = MediaPlayer.create(context, uri);
			// MediaPlayer.create returns null when the clip cannot be prepared; in that case the
			// chain stops here and the current screen stays up.
			if (mediaPlayer == null) {
				return;
			}
			mediaPlayer.start();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					mediaPlayer.release();
					mediaPlayer=null;
					if (paidOrMobile) {
						setContentView(R.layout.tktrainfunc_layout);
					}else {
						setContentView(R.layout.mbtktrainfunc_layout);
					}
					
					imageView1 = (ImageView) findViewById(R.id.img_show1);
					imageView2 = (ImageView) findViewById(R.id.img_show2);
					imageView3 = (ImageView) findViewById(R.id.img_show3);
					imageView4 = (ImageView) findViewById(R.id.img_show4);
					layout1 = (LinearLayout) findViewById(R.id.img_layout);
					layout2 = (LinearLayout) findViewById(R.id.img_layout2);
					tittleText2 = (TextView) findViewById(R.id.text_tittle);
					contentText2 = (TextView) findViewById(R.id.text_context);
					tittleText2.setText(tittle);
					contentText2.setText(findFunction+"?");
					// The quiz screen takes the bitmaps cached so far; in this mode imageView1
					// shows bm2 and imageView3 shows bm5.
					imageView1.setImageBitmap(bm2);
					imageView3.setImageBitmap(bm5);
					imageView2.setImageBitmap(bm3);
					imageView4.setImageBitmap(bm4);
					
					// The new layout has its own back button, so it needs a listener again; this
					// one also stops audio.
					ImageView backImageView=(ImageView)findViewById(R.id.img_back);
					backImageView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							intentActivity(listValue);
							stopMediao();
						}
					});
					
					Uri uri = Uri.parse(urlAudio3);
					mediaPlayer = MediaPlayer.create(context, uri);
					if (mediaPlayer == null) {
						return;
					}
					mediaPlayer.start();
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mediaPlayer.release();
							mediaPlayer=null;
							
							// Start mark in hundredths of a second; the later difference is stored
							// as the item's time, e.g. a tap 2.5 s later gives 250.
							final int oldtime = (int) System.currentTimeMillis()/10;
							
							imageView3.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// On the first right tap this records a result and raises
									// markOnly to 2; later taps on this item are ignored until the
									// next show call resets it.
									if (markOnly==1) {
										int newTime=(int)System.currentTimeMillis()/10-oldtime;
										L.d("TAG", "用时="+newTime);
										
										Results results = new Results();
										results.setItemName(tittle);
										results.setTime(newTime+"");
										results.setAccuracy("1/1");
										funcResult.add(results);
										
										markOnly++;
										// Hiding both picture rows leaves only the answer text on
										// screen during feedback, and the hidden pictures take no
										// further taps.
										layout1.setVisibility(View.INVISIBLE);
										layout2.setVisibility(View.INVISIBLE);
										
										// Feedback chain: the shared right-answer clip, then the
										// answer narration again, then the move to the next item.
										String normalUrl=NorAudioUrl+"是的.mp3";
										Uri uri = Uri.parse(normalUrl);
										mediaPlayer = MediaPlayer.create(context, uri);
										contentText2.setText(showText+"。");
										if (mediaPlayer == null) {
											return;
										}
										mediaPlayer.start();
										mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
											
											@Override
											public void onCompletion(MediaPlayer mp) {
												//是
												mediaPlayer.release();
												mediaPlayer=null;
												
											
												Uri uri = Uri.parse(urlAudio2);
												mediaPlayer = MediaPlayer.create(context, uri);
												if (mediaPlayer == null) {
													return;
												}
												mediaPlayer.start();
												
												mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
													
													@Override
													public void onCompletion(MediaPlayer mp) {
														//解释
														mediaPlayer.release();
														mediaPlayer=null;
														
														// The item counts as done only here, after both
														// feedback clips; if either clip fails to load,
														// index does not advance and the quiz screen stays
														// up.
														index+=1;
														
														if (index>=matchingsList.size()) {
															intentActivity(listValue);
															stopMediao();
														}else {
															// Back to the intro layout; the view fields are
															// looked up again before showMatching is re-entered
															// for the next item.
															if (paidOrMobile) {
																setContentView(R.layout.tkstudy_activity);
															}else {
																setContentView(R.layout.mbtkstudy_activity);
															}
															imageView=(ImageView)findViewById(R.id.img_show);
															tittleText=(TextView)findViewById(R.id.text_tittle);
															contentText=(TextView)findViewById(R.id.text_context);
															showMatching(index);
														}	
													}
												});
											}
										});
									}
								}
							});
							
							// The two distractors play the wrong-answer clip and record nothing;
							// imageView1 gets no listener.
							imageView2.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									errorMusic();
								}
							});
							
							imageView4.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									errorMusic();
								}
							});
						}
					});
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}


	/**
	 * Classification mode, with the same screen and audio chain as showMatching. The intro picture
	 * comes from a cartoon folder and the choices from object folders, and every picture uses the
	 * item's own index.
	 */
	private void showClassific(int i) {
		//归类
		if(i>=classificationList.size()){
			intentActivity(listValue);
			stopMediao();
			return;
		}
		markOnly=1;
		imageView.setVisibility(View.VISIBLE);
		imageView.setOnClickListener(null);//取消
		
		final Classification classific=classificationList.get(i);
		// The folder number is the class id minus 42; e.g. "45" gives folder 3.
		int classId=Integer.parseInt(classific.getClassId())-42;
		final String tittle=classific.getItemName();
		tittleText.setText(tittle);
		
		final String findFunction=classific.getFindBelongToQuestion();//问题
		// The narration file name is the answer with its last character removed and every comma
		// stripped, while the screen shows the answer unchanged.
		final String useDescription=trimAndEnd(classific.getBelongToAnswer()).replace(",", "");//解释的文本
		final String showText=classific.getBelongToAnswer();
		
		contentText.setText(showText);
		
		// Distractors use the same item index in the next two class folders; from folder 22 on
		// they come from folders 1 and 2. E.g. folder 5, item 3 uses 6/3 and 7/3, while folder 23
		// uses 1/3 and 2/3.
		int imgmark2=classId+1;
		int imgmark3=classId+2;
		if(classId>=22){
			imgmark2=1;
			imgmark3=2;
		}
		String funcpic=classificUrlImg+"/1Cartoon/"+classId+"/"+classific.getItemIndex()+".png";//参考第一张图片
		String picUrl3=classificUrlImg+"/2Object/"+classId+"/"+classific.getItemIndex()+".png";//对应大图
		String picUrl2=classificUrlImg+"/2Object/"+imgmark2+"/"+classific.getItemIndex()+".png";//对应小图
		String picUrl4=classificUrlImg+"/2Object/"+imgmark3+"/"+classific.getItemIndex()+".png";//对应小图
		
		final String urlAudio2=classificUrlMp3+"BelongToAnswer/"+classId+"/"+useDescription+".mp3";//解释文字（中文）
		final String urlAudio3=classificUrlMp3+"FindBelongToQuestion/"+classId+"/"+trimAndEnd(findFunction)+".mp3";//问题语音（中文）
		
		volley.getImageRequestVolley(funcpic);
		volley.getImageRequestVolley2(picUrl3);
		volley.getImageRequestVolley3(picUrl2);
		volley.getImageRequestVolley4(picUrl4);
		
		try {
			//解释文字
			final Uri uri = Uri.parse(urlAudio2);
			mediaPlayer = MediaPlayer.create(context, uri);
			if (mediaPlayer == null) {
				return;
			}
			mediaPlayer.start();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					mediaPlayer.release();
					mediaPlayer=null;
					if (paidOrMobile) {
						setContentView(R.layout.tktrainfunc_layout);
					}else {
						setContentView(R.layout.mbtktrainfunc_layout);
					}
					
					imageView1 = (ImageView) findViewById(R.id.img_show1);
					imageView2 = (ImageView) findViewById(R.id.img_show2);
					imageView3 = (ImageView) findViewById(R.id.img_show3);
					imageView4 = (ImageView) findViewById(R.id.img_show4);
					layout1 = (LinearLayout) findViewById(R.id.img_layout);
					layout2 = (LinearLayout) findViewById(R.id.img_layout2);
					tittleText2 = (TextView) findViewById(R.id.text_tittle);
					contentText2 = (TextView) findViewById(R.id.text_context);
					tittleText2.setText(tittle);
					contentText2.setText(findFunction+"?");
					// Here imageView1 shows bm and imageView3 shows bm2, unlike matching, which
					// puts bm2 first and bm5 on imageView3.
					imageView1.setImageBitmap(bm);
					imageView3.setImageBitmap(bm2);
					imageView2.setImageBitmap(bm3);
					imageView4.setImageBitmap(bm4);
					
					ImageView backImageView=(ImageView)findViewById(R.id.img_back);
					backImageView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							intentActivity(listValue);
							stopMediao();
						}
					});
					
					Uri uri = Uri.parse(urlAudio3);
					mediaPlayer = MediaPlayer.create(context, uri);
					if (mediaPlayer == null) {
						return;
					}
					mediaPlayer.start();
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mediaPlayer.release();
							mediaPlayer=null;
							
							final int oldtime = (int) System.currentTimeMillis()/10;
							
							imageView3.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if(markOnly==1){
										//图片   用时
										int newTime=(int) System.currentTimeMillis()/10-oldtime;
										L.d("TAG", "用时="+newTime);
										Results results = new Results();
										results.setItemName(tittle);
										results.setTime(newTime+"");
										results.setAccuracy("1/1");
										funcResult.add(results);
										
										markOnly++;
										layout1.setVisibility(View.INVISIBLE);
										layout2.setVisibility(View.INVISIBLE);
										
										String normalUrl=NorAudioUrl+"是的.mp3";
										Uri uri = Uri.parse(normalUrl);
										mediaPlayer = MediaPlayer.create(context, uri);
										contentText2.setText(showText);
										if (mediaPlayer == null) {
											return;
										}
										mediaPlayer.start();
										mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
											
											@Override
											public void onCompletion(MediaPlayer mp) {
												//是
												mediaPlayer.release();
												mediaPlayer=null;
												
												//解释文字
											
												Uri uri = Uri.parse(urlAudio2);
												mediaPlayer = MediaPlayer.create(context, uri);
												if (mediaPlayer == null) {
													return;
												}
												mediaPlayer.start();
												
												mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
													
													@Override
													public void onCompletion(MediaPlayer mp) {
														//解释
														mediaPlayer.release();
														mediaPlayer=null;
														
														index+=1;
														
														// Past the last item the report opens and audio
														// stops; otherwise the intro layout is rebuilt for
														// the next item.
														if (index>=classificationList.size()) {
															intentActivity(listValue);
															stopMediao();
														}else {
															if (paidOrMobile) {
																setContentView(R.layout.tkstudy_activity);
															}else {
																setContentView(R.layout.mbtkstudy_activity);
															}
															imageView=(ImageView)findViewById(R.id.img_show);
															tittleText=(TextView)findViewById(R.id.text_tittle);
															contentText=(TextView)findViewById(R.id.text_context);
															showClassific(index);
														}	
													}
												});
											}
										});
									}
								}
							});
							
							imageView2.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									errorMusic();
								}
							});
							
							imageView4.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									errorMusic();
								}
							});
						}
					});
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}


	/**
	 * Function mode: shows the intro picture with its "this is" text, builds the picture and audio
	 * paths, and leaves the audio chain to playMusic. The class id is used as the folder name as
	 * it stands, with no offset.
	 */
	private void showFunction(int index) {
		//功能
		if(index>=functionsList.size()){
			intentActivity(listValue);
			stopMediao();
			return;//结束   显示  结果报告按钮
		}
		markOnly=1;
		imageView.setVisibility(View.VISIBLE);
		imageView.setOnClickListener(null);//取消
		
		final Functions functions=functionsList.get(index);
		String classId=functions.getClassId();
		final String tittle=functions.getItemName();
		tittleText.setText(tittle);
		
		final String findFunction=functions.getFindFunction();//问题
		// thisIs and description drop their last character for use in file names, while showText
		// keeps the full description for the screen.
		final String thisIs=trimAndEnd(functions.getThisIs());//去掉结尾的标点
		L.d("TAG", "description1= "+functions.getDescription());
		final String description=trimAndEnd(functions.getDescription());
		L.d("TAG", "description2= "+description);
		final String showText=functions.getDescription();
		contentText.setText(functions.getThisIs());
		
		// Distractors are the neighbouring item numbers when the item is 2 to 4; otherwise they
		// are fixed to 2 and 3. E.g. item 3 uses 2 and 4, and items 1 and 5 both use 2 and 3.
		int imgmark1=Integer.parseInt(functions.getItemIndex());
		int imgmark2=2;
		int imgmark3=3;
		if(imgmark1>1 && imgmark1<5){
			imgmark2=imgmark1-1;
			imgmark3=imgmark1+1;
		}
		
		// The choices come from the function folder, while the intro picture comes from the
		// function-object folder.
		String picUrl3=urlfunc+classId+"/"+functions.getItemIndex()+".png";//对应大图
		String picUrl2=urlfunc+classId+"/"+imgmark2+".png";
		String picUrl4=urlfunc+classId+"/"+imgmark3+".png";
		String funcpic=funcPic+classId+"/"+functions.getItemIndex()+".png";
		
		final String urlAudio2=urlFuncAudio+"FunctionDescription/"+classId+"/"+description+".mp3";//解释文字语音（中文）
		final String urlAudio3=urlFuncAudio+"FindFunction/"+classId+"/"+trimAndEnd(findFunction)+".mp3";//找功能（中文）
		
		volley.getImageRequestVolley(funcpic);
		volley.getImageRequestVolley2(picUrl3);
		volley.getImageRequestVolley3(picUrl2);
		volley.getImageRequestVolley4(picUrl4);
		
		// Everything after the picture requests is driven by clip completion inside playMusic.
		playMusic(functions,tittle,findFunction,thisIs,description,showText,urlAudio2,urlAudio3);
	}

	/**
	 * Function mode has one clip more than the other modes: first the "this is" narration, then
	 * the description, then the quiz with its question, then the same tap handling and feedback as
	 * showMatching.
	 */
	private void playMusic(final Functions functions, final String tittle,
			final String findFunction, String thisIs, 
			final String description,final String showText, 
			final String urlAudio2, final String urlAudio3) {
		try {
			//先播放"This is a"语音
			String urlAudio=urlFuncAudio+"ThisIs/"+functions.getClassId()+"/"+thisIs+".mp3";
			Uri uri = Uri.parse(urlAudio);
			mediaPlayer = MediaPlayer.create(context, uri);
			if (mediaPlayer == null) {
				return;
			}
			mediaPlayer.start();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer arg0) {
					// This is a
					mediaPlayer.release();
					mediaPlayer=null;
					Uri uri = Uri.parse(urlAudio2);
					mediaPlayer = MediaPlayer.create(context, uri);
					if (mediaPlayer == null) {
						return;
					}
					mediaPlayer.start();
					// The intro text switches from the "this is" sentence to the description while
					// the description is spoken.
					contentText.setText(description+"。 ");
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						
						@Override
						public void onCompletion(MediaPlayer mp) {
							//解释
							mediaPlayer.release();
							mediaPlayer=null;
							//找功能
							if (paidOrMobile) {
								setContentView(R.layout.tktrainfunc_layout);
							}else {
								setContentView(R.layout.mbtktrainfunc_layout);
							}
							
							imageView1 = (ImageView) findViewById(R.id.img_show1);
							imageView2 = (ImageView) findViewById(R.id.img_show2);
							imageView3 = (ImageView) findViewById(R.id.img_show3);
							imageView4 = (ImageView) findViewById(R.id.img_show4);
							layout1 = (LinearLayout) findViewById(R.id.img_layout);
							layout2 = (LinearLayout) findViewById(R.id.img_layout2);
							tittleText2 = (TextView) findViewById(R.id.text_tittle);
							contentText2 = (TextView) findViewById(R.id.text_context);
							tittleText2.setText(tittle);
							contentText2.setText(findFunction);
							imageView1.setImageBitmap(bm);
							imageView3.setImageBitmap(bm2);
							imageView2.setImageBitmap(bm3);
							imageView4.setImageBitmap(bm4);
							
							ImageView backImageView=(ImageView)findViewById(R.id.img_back);
							backImageView.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									intentActivity(listValue);
									stopMediao();
								}
							});
							
							Uri uri = Uri.parse(urlAudio3);
							mediaPlayer = MediaPlayer.create(context, uri);
							if (mediaPlayer == null) {
								return;
							}
							mediaPlayer.start();
							mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									mediaPlayer.release();
									mediaPlayer=null;
									
									final int oldtime = (int) System.currentTimeMillis()/10;
									
									imageView3.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											if(markOnly==1){
												//图片   用时
												int newTime=(int) System.currentTimeMillis()/10-oldtime;
												L.d("TAG", "用时="+newTime);
												Results results = new Results();
												results.setItemName(tittle);
												results.setTime(newTime+"");
												results.setAccuracy("1/1");
												funcResult.add(results);
												
												markOnly++;
												layout1.setVisibility(View.INVISIBLE);
												layout2.setVisibility(View.INVISIBLE);
												
												String normalUrl=NorAudioUrl+"是的.mp3";
												Uri uri = Uri.parse(normalUrl);
												mediaPlayer = MediaPlayer.create(context, uri);
												contentText2.setText(showText);
												if (mediaPlayer == null) {
													return;
												}
												mediaPlayer.start();
												mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
													
													@Override
													public void onCompletion(MediaPlayer mp) {
														//是
														mediaPlayer.release();
														mediaPlayer=null;
														
														//解释文字
													
														Uri uri = Uri.parse(urlAudio2);
														mediaPlayer = MediaPlayer.create(context, uri);
														if (mediaPlayer == null) {
															return;
														}
														mediaPlayer.start();
														
														mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
															
															@Override
															public void onCompletion(MediaPlayer mp) {
																//解释
																mediaPlayer.release();
																mediaPlayer=null;
																
																index+=1;
																
																// On the last item this branch only opens the
																// report, and intentActivity finishes the activity.
																if (index>=functionsList.size()) {
																	intentActivity(listValue);
																}else {
																	if (paidOrMobile) {
																		setContentView(R.layout.tkstudy_activity);
																	}else {
																		setContentView(R.layout.mbtkstudy_activity);
																	}
																	imageView=(ImageView)findViewById(R.id.img_show);
																	tittleText=(TextView)findViewById(R.id.text_tittle);
																	contentText=(TextView)findViewById(R.id.text_context);
																	showFunction(index);
																}	
															}
														});
													}
												});
											}
										}
									});
									
									imageView2.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											errorMusic();
										}
									});
									
									imageView4.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											errorMusic();
										}
									});
								}
							});
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Plays the wrong-answer clip one at a time: errorFlag is cleared while it plays and restored
	 * on completion, or at once if the clip cannot be created. It writes the shared mediaPlayer
	 * field, replacing the reference that was there.
	 */
	private void errorMusic(){
		if(errorFlag){
			errorFlag=false;
			String normalUrl=NorAudioUrl+"错了.mp3";
			Uri uri = Uri.parse(normalUrl);
			mediaPlayer = MediaPlayer.create(context, uri);
			if (mediaPlayer == null) {
				errorFlag=true;
				return;
			}
			mediaPlayer.start();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					// A right tap may have taken the field meanwhile: release only this clip.
					mp.release();
					if (mediaPlayer==mp) {
						mediaPlayer=null;
					}
					errorFlag=true;
				}
			});
		}
	}
	
	/**
	 * Releases the current clip if there is one; when there is none, it asks handlerMessage (3421)
	 * to release whatever clip exists half a second later.
	 */
	private void stopMediao(){
		if (mediaPlayer!=null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer=null;
		}else {
			mHandler.sendEmptyMessageDelayed(3421, 500);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Stops and releases any clip before the activity is destroyed.
		stopMediao();
		super.onDestroy();
	}
	
	
	/**
	 * Builds the report bundle for ResultActivity and finishes this activity, so back does not
	 * return to the drill. Values from the launching bundle pass through next to fixed labels for
	 * this drill.
	 */
	private void intentActivity(ArrayList<String> listValue){
		Intent intent = new Intent(context, ResultActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("WorkTime",workTime);//用时
		bundle.putString("typedb", "早期语言干预——词语认知");
		bundle.putString("marktrain", "ciyurenzhi");
		bundle.putString("TrainsProject", project);//训练方案
		bundle.putString("Accuracy", accuracy);//准确率
		bundle.putSerializable("listValue", listValue);//结果汇报标题内容
		bundle.putSerializable("studyWord", studyWord);
		
		//未完成的项目记为0/1
		if(listValue.size()>funcResult.size()){
			int difNumber=listValue.size()-funcResult.size();
			for (int i = 0; i < difNumber; i++) {
				Results result = new Results();
				result.setAccuracy("0/1");
				result.setTime("0");
				funcResult.add(result);
			}
		}
		bundle.putSerializable("listResult", funcResult);//结果汇报内容
		intent.putExtra("Date", bundle);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Trims whitespace, then drops the last character, e.g. "  cup. " becomes "cup"; an empty or
	 * blank string throws StringIndexOutOfBoundsException, and null throws NullPointerException.
	 */
	private String trimAndEnd(String str){
		String string=str.trim();
		return string.substring(0, string.length()-1);
	}
	
	@Override
	protected void onPause() {
		// Stops the billing loop while the activity is not in front; onResume restarts it with an
		// immediate request.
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
		case 5000://功能，归类，匹配共用
			bm=(Bitmap)msg.obj;
			imageView.setImageBitmap(bm);
			break;
		case 500:
			bm2=(Bitmap)msg.obj;
			break;
		case 600:
			bm3=(Bitmap)msg.obj;
			break;
		case 700:
			bm4=(Bitmap)msg.obj;
			break;
		case 800:
			bm5=(Bitmap)msg.obj;
			break;
		case 3421:
			// Delayed release requested by stopMediao: stops and frees whatever clip exists by
			// now.
			if (mediaPlayer!=null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				mediaPlayer.release();
				mediaPlayer=null;
			}
			break;
		case 3001://连不上
			ToastHelper.show(context, "请检查网络是否连接！");
			break;
		case 1000:// 请求成功
			// The reply is split on ";" and only the last character of the first part is checked;
			// "0" opens a dialog that cannot be cancelled.
			List<String> listStrs=SplitStringUtil.splitString(msg.obj.toString(),";");
			String result=listStrs.get(0);
			result=result.substring(result.length()-1);//取最后一个字符
			L.d("TAG", "result="+result);
			if (result.equals("0")) {//余额不足
				AlertDialog.Builder builder=new AlertDialog.Builder(this);
				builder.setCancelable(false);
				builder.setMessage("余额不足请充值！");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// This button is the only way out of the dialog; it calls
						// removeALLActivity and then dismisses the dialog.
						removeALLActivity();
						dialog.dismiss();
					}
				});
				AlertDialog dialog=builder.create();
				dialog.show();
			}else if (result.equals("-1")) {//Token失效
				AlertDialog.Builder builder=new AlertDialog.Builder(this);
				builder.setCancelable(false);
				builder.setMessage("Token失效,请重新登录！");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						removeALLActivity();
						dialog.dismiss();
					}
				});
				AlertDialog dialog=builder.create();
				dialog.show();
			}
			break;
		case 10001://计费
			// The billing request is built from the shared pay URL, readToken and the pid from
			// shared preferences, with the item id and minutes fixed for this drill.
			String url=StaticConst.PAYURL+readToken()+"&itemid=34&minutes=10&pid="+SharePreUtils.readPid(context);
			volley.getStringVolley(url);
			// Re-posting itself every 5000 ms makes a loop that only onPause breaks.
			mHandler.sendEmptyMessageDelayed(10001, 5000);
			break;

		default:
			break;
		}		
	}
}
