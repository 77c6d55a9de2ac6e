/*
 * Shows the teaching page for one pinyin initial passed in the "initials" extra: a local drawing
 * of the initial, a mouth-shape image with a sliding overlay, and three pictures fetched over the
 * network through VolleyHttpclient. Downloaded bitmaps and server replies come back as messages to
 * handlerMessage, which sets the matching view by message code. A radio group switches between
 * cartoon and real-object pictures, and the page buttons change subscript to request other picture
 * indexes until a 3001 message marks the end. While the activity is resumed, message 10001 sends a
 * billing request every five seconds and reschedules itself; onPause cancels it.
 */
package com.example.earlylanguage.gouyin;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;

import com.example.earlylanguage.BaseActivity;
import com.example.earlylanguage.R;
import com.example.earlylanguage.sharepreferences.SharePreUtils;
import com.example.earlylanguage.staticstate.StaticConst;
import com.example.earlylanguage.utils.HandlerUtils;
import com.example.earlylanguage.utils.L;
import com.example.earlylanguage.utils.RecordPlayer;
import com.example.earlylanguage.utils.ScreenUtils;
import com.example.earlylanguage.utils.SplitStringUtil;
import com.example.earlylanguage.utils.VolleyHttpclient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class YouDaoActivity extends BaseActivity implements HandlerUtils.OnReceiveMessageListener{

	private ImageView imgShengxian, imgShengxian2;
	private ImageView imgchar,imgpinyin,picture;
	private String pinYin = null;// 声母
	private String firstStr = "";
	private RecordPlayer player; // 播放器1
	private VolleyHttpclient volley; // volley请求网络
	private ImageView imgNextPage; // 下一页按钮
	private int subscript= 0;//图片数据下标
	private boolean isFigure = false;//是否是实物
	private Context context; // 保存activity 的context
	private boolean isMaxPicture = false;// 是否到了最后一张图片
	private View zhezhaoView; // 声母遮照view

	// 本地声母对应的画片
	private int draws[] = { R.mipmap.b1, R.mipmap.c1, R.mipmap.ch1,
			R.mipmap.d1, R.mipmap.f1, R.mipmap.g1, R.mipmap.h1, R.mipmap.j1,
			R.mipmap.k1, R.mipmap.l1, R.mipmap.m1, R.mipmap.n1, R.mipmap.p1,
			R.mipmap.q1, R.mipmap.r1, R.mipmap.s1, R.mipmap.sh1, R.mipmap.t1,
			R.mipmap.x1, R.mipmap.z1, R.mipmap.zh1 };

	// 对应图片的声母
	private String drawsString[] = { "b", "c", "ch", "d", "f", "g", "h", "j",
			"k", "l", "m", "n", "p", "q", "r", "s", "sh", "t", "x", "z", "zh" };

	// 对应图片的id
		private String toneCodes[] = { "1", "2", "3", "4", "10", "11", "12", "13", "14", "20", "21", 
				"22", "23", "24", "30", "31", "32", "33", "34", "40", "41", "42", "43", "44", "101",
				"102", "104", "110", "111", "112", "113", "114", "120",  "121", "122", "123", "124", 
				"130", "131", "132", "133", "134", "140", "141", "142", "143", "144", "201", "202",
				"203", "204", "210", "211", "212", "213", "214", "220", "221", "222", "223", "224", 
				"230", "231", "232", "233", "234", "240", "241", "242", "243",  "244", "301", "304",
				"310", "311", "312", "313", "314", "320", "321", "322", "323", "324", "330", "331",
				"332", "333", "334", "340", "341", "342", "343", "344", "404", "410", "411", "412",
				"413", "414", "420", "421", "422", "423", "424", "430", "431", "432", "433", "434",
				"440", "441", "442", "443", "444" };

	/**
	 * Holds only the billing message 10001; onResume posts it and onPause removes it.
	 */
	private Handler mHandler = new HandlerUtils.HandlerHolder(this);
	
	//文字和图片的映射
	private String [] wenziLists = {"杯子","彩虹","草莓","茶壶","灯","袋鼠","飞机","狗","花","猴子",
			                        "鸡","哭","鹿","老虎","猫咪","女孩","葡萄","汽车","四","狮子",
			                        "兔子","象","笑","坐","猪","肉"};

	/**
	 * This is parallel to wenziLists. pathImage() looks each word's entry up in toneCodes.
	 */
	private String [] wenziListsIndex ={"10","32","32","22","1","43","11","3","1","20",
			                            "1","1","4","33","11","32","20","41","4","11",
			                            "20","4","4","4","1","4"};

	// 请求图片的URL
	private String urli = "http://assets.example/ClientSoftware/PhonemeGuide/ImageEx/picture/";
	private String urlc = "http://assets.example/ClientSoftware/PhonemeGuide/ImageEx/character/";
	private String urlp = "http://assets.example/ClientSoftware/PhonemeGuide/ImageEx/pinyin/";
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(paidOrMobile){
			setContentView(R.layout.youdaoactivtiy_layout); // 要加载的布局的id
		}else{
			setContentView(R.layout.mbyoudaoactivtiy_layout); // 要加载的布局的id
		}
		context = this;
		volley = new VolleyHttpclient(context);
		imgShengxian = (ImageView) findViewById(R.id.img_yd_shengxian);
		imgShengxian2 = (ImageView) findViewById(R.id.img_yd_shengxian2);
		zhezhaoView = findViewById(R.id.zhezhaoView);
		RadioGroup rg = (RadioGroup) findViewById(R.id.yd_radiogroup);
		RadioButton rb1 = (RadioButton) findViewById(R.id.yd_rb_text);
		RadioButton rb2 = (RadioButton) findViewById(R.id.yd_rb_text2);
		imgchar = (ImageView) findViewById(R.id.img_ydcharater);
		imgpinyin = (ImageView) findViewById(R.id.img_ydpinyin);
		picture = (ImageView) findViewById(R.id.img_ydpicture);
		ImageView imgPlay = (ImageView) findViewById(R.id.img_ydplay);
		ImageView imgForwordPage = (ImageView) findViewById(R.id.img_ydforword_page);
		imgNextPage = (ImageView) findViewById(R.id.img_ydnext_page);
		ImageView imgfayin= (ImageView) findViewById(R.id.img_fayin);

		// The caller must put a Bundle under "initials" carrying "pinYin", "hanzi", "hanzi2" and
		// "content"; the "fayin" button builds the same bundle shape, with only "pinYin", for
		// YouDaoFaYinActivity.
		Bundle bundle = (Bundle) getIntent().getExtras().get("initials");
		pinYin = (String) bundle.get("pinYin");// 声母

		//获取拼音的图片
		int pyIndex = 0;
		// If pinYin matches no entry, pyIndex stays 0 and the first drawing is shown.
		for(int i=0;i<drawsString.length;i++){
			if(pinYin.equals(drawsString[i])){
				pyIndex = i;
				break;
			}
		}
		LinearLayout llLayout = (LinearLayout)findViewById(R.id.ll_ydshow_img);
		int height = ScreenUtils.getScreenHeight(context);// 获取屏幕的高
		int width = ScreenUtils.getScreenWidth(context);// 获取屏幕的宽
		ImageView pinYinImage = new ImageView(context);
		pinYinImage.setImageResource(draws[pyIndex]);
		// Sizes come from integer division of the screen size: with a 1080 px height and 1920 px
		// width the image is 216 px square, with a 98 px top margin and a right margin of 174*7 =
		// 1218 px.
		TableLayout.LayoutParams params = new TableLayout.LayoutParams(height/5, height/5);
		params.setMargins(0, height/11, (width/11)*7, 0);
		pinYinImage.setLayoutParams(params);
		llLayout.addView(pinYinImage);
		
		
		String hanzi = (String) bundle.get("hanzi");
		String hanzi2 = bundle.getString("hanzi2");
		// The labels are also read back by the listener below, which tells the two buttons apart
		// only by whether the text contains "卡通".
		rb1.setText("卡通" + "\b(" + hanzi + ")");
		rb2.setText("实物" + "\b(" + hanzi2 + ")");
		firstStr = (String) bundle.get("content");
		pathImage(hanzi); // 加载遮照

		// Switching kind resets paging to index 0, clears the end-of-pictures flag, restores both
		// page-button images and reloads the mouth-shape drawables for that kind's word.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				int radioButtonId = arg0.getCheckedRadioButtonId();  
                RadioButton rb = (RadioButton) findViewById(radioButtonId);
                String bestContent = (String)rb.getText();
                if(bestContent.contains("卡通")){
                	isFigure = false;
                	pathImage(hanzi);	// 加载遮照
                }else{
                	isFigure = true;
                	pathImage(hanzi2);	// 加载遮照
                }
                isMaxPicture = false;
    			imgForwordPage.setImageResource(R.mipmap.pre_normalee);
    			imgNextPage.setImageResource(R.mipmap.next_normal);
				subscript = 0;
				downLoadPageImg(isFigure,"0");
              
			}
		});

		// 加载第一个图片
		downLoadImg();

		// 播放声音的按钮
		imgPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					String url = "http://assets.example/ClientSoftware/PhonemeGuide/AudioEx/";
					// The audio file name depends only on the initial and the picture kind, not on
					// subscript; each click creates a new RecordPlayer before playing and starting
					// the overlay animation.
					if(isFigure) {	//真人图片播放
						url = url+URLEncoder.encode(pinYin+"_"+"figure.mp3","UTF-8");
					} else {		//卡通图片播放
						url = url+URLEncoder.encode(pinYin+"_"+"cartoon.mp3","UTF-8");
					}
					player = new RecordPlayer(context);
					player.playRecordFile(url);
					
					startPropertyAnim();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} 
		});
		imgfayin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,YouDaoFaYinActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("pinYin", pinYin);
				intent.putExtra("initials", bundle);
				startActivity(intent);
			}
		});

		//向前翻页 事件
		imgForwordPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				isMaxPicture = false;
				// At index 0 nothing is requested; only the back-button image is reset.
				if (subscript == 0) {
					imgForwordPage.setImageResource(R.mipmap.pre_normalee);
				} else {
					imgShengxian2.setVisibility(View.GONE);
					zhezhaoView.setVisibility(View.GONE);
					// The overlay and second mouth image are hidden so that a new page starts
					// without the played state.
					subscript = subscript - 1;
					String indexstr = "" + subscript;
					if (subscript == 0) {
						imgForwordPage.setImageResource(R.mipmap.pre_normalee);
					} else {
						imgForwordPage.setImageResource(R.mipmap.pre_normal);
					}
					imgNextPage.setImageResource(R.mipmap.next_normal);
					downLoadPageImg(isFigure,indexstr);
				}
			}
		});

		//向后翻页 事件
		imgNextPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Once isMaxPicture is set, clicks do nothing until a back click or a change of
				// picture kind clears it.
				if (!isMaxPicture) {
					imgShengxian2.setVisibility(View.GONE);
					zhezhaoView.setVisibility(View.GONE);
					imgForwordPage
							.setImageResource(R.mipmap.pre_normal);
					imgNextPage.setImageResource(R.mipmap.next_normal);
					// The index is raised before the reply arrives; a 3001 message later takes it
					// back down by one.
					subscript = subscript + 1;
					String indexstr = "" + subscript;
					downLoadPageImg(isFigure,indexstr);
				}
			}
		});

		// 返回按钮的单击事件
		ImageView imgBack = (ImageView) findViewById(R.id.img_ydbck);
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                YouDaoActivity.this.finish();
			}
		});

	}

	// 请求图片
	private void downLoadImg() {
		// The URLs start empty and are requested as they stand if encoding throws.
		String urlc1 = "";
		String urli1 = "";
		String urlp1 = "";
		try {
			urli1 = urli + URLEncoder.encode(pinYin+"_"+"cartoon_0.png", "UTF-8");
			urlp1 = urlp+URLEncoder.encode(pinYin+"_"+"cartoon.png", "UTF-8");
			urlc1 = urlc+URLEncoder.encode(pinYin+"_"+"cartoon.png", "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		volley.getImageRequestVolley(urli1);
		volley.getImageRequestVolley2(urlc1);
		volley.getImageRequestVolley3(urlp1);
		// The handler is set once here, and later downLoadPageImg() requests reuse it for their
		// results.
		volley.handler = new HandlerUtils.HandlerHolder(this);
	}

	// 请求图片
	private void downLoadPageImg(boolean isFigure, String index) {
		String urlc1 = "";
		String urli1 = "";
		String urlp1 = "";
		try {
			if(isFigure) {	//请求实物图片
				urli1 = urli + URLEncoder.encode(pinYin+"_"+"figure"+"_"+index+".png", "UTF-8");
				urlp1 = urlp+URLEncoder.encode(pinYin+"_"+"figure.png", "UTF-8");
				urlc1 = urlc+URLEncoder.encode(pinYin+"_"+"figure.png", "UTF-8");
			} else {	//请求卡通图片
				urli1 = urli + URLEncoder.encode(pinYin+"_"+"cartoon"+"_"+index+".png", "UTF-8");
				urlp1 = urlp+URLEncoder.encode(pinYin+"_"+"cartoon.png", "UTF-8");
				urlc1 = urlc+URLEncoder.encode(pinYin+"_"+"cartoon.png", "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		volley.getImageRequestVolley(urli1);
		volley.getImageRequestVolley2(urlc1);
		volley.getImageRequestVolley3(urlp1);
	}

	
	@SuppressLint("NewApi")
	private void pathImage(String hanzi) {
		// The word is searched in wenziLists and the code taken from the matching wenziListsIndex
		// entry; without a break, a later match would win, and an unknown word keeps code "1",
		// which sits at position 0 of toneCodes.
		String toneCode = "1";
		for(int i=0;i<wenziLists.length;i++){
			if(hanzi.equals(wenziLists[i])){
				toneCode = wenziListsIndex[i];
			}
		}
		// The code is then found by value in toneCodes; for "10", position 4 gives drawables 9 and
		// 8.
		for (int j = 0; j < toneCodes.length; j++) { // 看当前声母的发声
			if (toneCode.equals(toneCodes[j])) {
				// Entry j of toneCodes owns two drawables at indices 2j+1 and 2j, so j=0 uses 1 and
				// 0, and j=3 uses 7 and 6.
				imgShengxian.setImageDrawable((getResources().getDrawable(Images.imgDraws[(j + 1) * 2 - 1])));
				imgShengxian2.setImageDrawable((getResources().getDrawable(Images.imgDraws[(j + 1) * 2 - 2])));
				
			}
		}
	}

	// 遮挡层的属性动画
	@SuppressLint({ "NewApi", "WrongConstant" })
	private void startPropertyAnim() {
		imgShengxian2.setVisibility(View.VISIBLE);
		zhezhaoView.setVisibility(View.VISIBLE);
		// The overlay slides right by the width of the first mouth image over 2000 ms; reading
		// getWidth() here relies on the layout having been measured, which holds once the user can
		// click.
		int traslateX = imgShengxian.getWidth();

		// 添加属性动画
		ObjectAnimator anim = ObjectAnimator
				.ofFloat(zhezhaoView, "translationX", 0, traslateX);
		anim.setDuration(2000);
		anim.start();
	}

	// 停止计费轮询
	@Override
	protected void onPause() {
		mHandler.removeMessages(10001);
		super.onPause();
	}

	// 开始计费轮询
	@Override
	protected void onResume() {
		mHandler.sendEmptyMessage(10001);
		super.onResume();
	}

	@Override
	public void handlerMessage(Message msg) {
		// Codes 500, 600 and 5000 carry a Bitmap in msg.obj for the character, pinyin and picture
		// views respectively; 1000 carries the billing reply.
		switch (msg.what) {
		case 10001:
			// 计费请求使用
			String url = StaticConst.PAYURL + readToken() + "&itemid=34&minutes=10&pid="
					+ SharePreUtils.readPid(context);
			volley.getStringVolley(url);
			// Rescheduling itself here keeps the poll going until onPause removes the pending
			// message.
			mHandler.sendEmptyMessageDelayed(10001, 5000);
			break;
		case 500:
			Bitmap charBitmap = (Bitmap) msg.obj;
			imgchar.setImageBitmap(charBitmap);
			break;
		case 600:
			Bitmap pinyinBitmap = (Bitmap) msg.obj;
			imgpinyin.setImageBitmap(pinyinBitmap);
			break;
		case 5000:
			Bitmap pictureBitmap = (Bitmap) msg.obj;
			picture.setImageBitmap(pictureBitmap);
			break;
		case 1000:
			// Only the final character of the first ";"-separated part is compared; for a first
			// part ending in "0" the balance dialog is shown.
			List<String> listStrs = SplitStringUtil.splitString(msg.obj.toString(), ";");
			String result =listStrs.get(0);
			 result = (String) result.subSequence(result.length()-1, result.length());
			L.d("TAG", "result="+result);
			if (result.equals("0")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// The dialog cannot be cancelled, so leaving it requires the button, which calls
				// removeALLActivity().
				builder.setCancelable(false);
				builder.setMessage("余额不足请充值！");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						//清空集合内的所有activity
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
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						//清空集合内的所有activity
						 removeALLActivity();
						dialog.dismiss();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
			break;
		
		
		case 3001:
			// 已到最后一张图片
			isMaxPicture = true;
			// Undoes the increment from the last next-page click, so subscript again points at the
			// index shown before that click.
			subscript =subscript -1;
			imgNextPage.setImageResource(R.mipmap.next_normalee);
			break;
		default:
			break;
		}

	}

}
