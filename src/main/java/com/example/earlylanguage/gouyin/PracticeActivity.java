/*
 * Runs a practice screen for one initial sound. It steps through a comma-separated list of items
 * and, for each, shows downloaded picture, character and pinyin images plus a tone image looked up
 * in a bundled asset. The learner can play a model recording, record an attempt and mark it.
 * Navigation, recording and judging all share the current position in index and the current
 * recording path. Each item's recording path and judgment are kept in their own SharedPreferences
 * file named from pinyin and position. Image replies, the payment poll, and the recording warning
 * and stop all arrive as Handler messages handled in handlerMessage.
 */
package com.example.earlylanguage.gouyin;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.example.earlylanguage.BaseActivity;
import com.example.earlylanguage.R;
import com.example.earlylanguage.permiss.RequestPermiss;
import com.example.earlylanguage.result.GyResultActivity;
import com.example.earlylanguage.sharepreferences.SharePreUtils;
import com.example.earlylanguage.staticstate.StaticConst;
import com.example.earlylanguage.utils.AudioRecoderUtils;
import com.example.earlylanguage.utils.HandlerUtils;
import com.example.earlylanguage.utils.L;
import com.example.earlylanguage.utils.PopupWindowFactory;
import com.example.earlylanguage.utils.RecordPlayer;
import com.example.earlylanguage.utils.ScreenUtils;
import com.example.earlylanguage.utils.SplitStringUtil;
import com.example.earlylanguage.utils.TimeUtils;
import com.example.earlylanguage.utils.ToastHelper;
import com.example.earlylanguage.utils.VolleyHttpclient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Implements the Handler listener interface and passes itself to the handler holders it creates,
 * so delayed and network messages with the codes below are handled in handlerMessage.
 */
public class PracticeActivity extends BaseActivity implements HandlerUtils.OnReceiveMessageListener {
    private ImageView picture, imgchar, imgpinyin, imgShengxian, imgShengxian2, imgSoundRec;
    private TextView tvJudgeResult;
    private EditText etJudgeResult;
    private LinearLayout llisVisiable;
    private ImageView imgJudge, imgPlay, playSr, imgForwordPage, imgNextPage, imgResults;
    private ImageView imgSetting;
    private LinearLayout linearLayout, rl;

    private View zhezhaoView;
    private Context context;
    /**
     * token, pinyin, type, accountId and hanZis come from the launching intent and are handed on
     * to the results screen; pinyin also names each item's preferences file.
     */
    private String token, pinyin, type, hanZis, accountId;
    private VolleyHttpclient volley;                                                                                //volley成员变量
    /**
     * Position of the current item in listStr. It starts at the position passed in the intent, or
     * at 0, and the arrow buttons keep it within 0 to listStr.size() - 1.
     */
    private int index = 0;
    private List<String> listStr = null;                                                                                //包含汉子和图片名称集合

    private List<String> listStrings = null;                                                                            //包含将数字和汉子一起处理集合

    private RecordPlayer player;
    /**
     * Recording path for the current item. A finished recording sets it, srResult replaces it with
     * the stored path and init clears it; spSaveSoundRecordPath saves it and the play-back button
     * reads it.
     */
    private String path = null;
    private AudioRecoderUtils mAudioRecoderUtils;                                                        //录音实例化对象
    private Button mButton = null;
    private ImageView mImageView = null;
    private TextView mTextView = null;
    private PopupWindowFactory mPop;                                                                    //弹出框

    private String set1String = "", set2String = "", set3String = "";
    /**
     * Parallel to drawsString: the image at position i belongs to the initial at position i there,
     * so both arrays must keep the same order and length.
     */
    private int[] draws = {R.mipmap.b1, R.mipmap.c1, R.mipmap.ch1, R.mipmap.d1, R.mipmap.f1, R.mipmap.g1, R.mipmap.h1,
            R.mipmap.j1, R.mipmap.k1, R.mipmap.l1, R.mipmap.m1, R.mipmap.n1, R.mipmap.p1, R.mipmap.q1, R.mipmap.r1,
            R.mipmap.s1, R.mipmap.sh1, R.mipmap.t1, R.mipmap.x1, R.mipmap.z1, R.mipmap.zh1};
    private String[] drawsString = new String[]{"b", "c", "ch", "d", "f", "g", "h", "j", "k", "l", "m", "n", "p", "q",
            "r", "s", "sh", "t", "x", "z", "zh"};
    /**
     * Codes matched against the digits of a tonelist entry. A code's position here selects the
     * image pair used in pathImage, so reordering or inserting codes shifts every image after that
     * point.
     */
    private String[] toneCodes = new String[]{"1", "2", "3", "4", "10", "11", "12", "13", "14", "20", "21", "22", "23",
            "24", "30", "31", "32", "33", "34", "40", "41", "42", "43", "44", "101", "102", "104", "110", "111", "112",
            "113", "114", "120", "121", "122", "123", "124", "130", "131", "132", "133", "134", "140", "141", "142",
            "143", "144", "201", "202", "203", "204", "210", "211", "212", "213", "214", "220", "221", "222", "223",
            "224", "230", "231", "232", "233", "234", "240", "241", "242", "243", "244", "301", "304", "310", "311",
            "312", "313", "314", "320", "321", "322", "323", "324", "330", "331", "332", "333", "334", "340", "341",
            "342", "343", "344", "404", "410", "411", "412", "413", "414", "420", "421", "422", "423", "424", "430",
            "431", "432", "433", "434", "440", "441", "442", "443", "444"};

    /**
     * Maximum recording length in seconds, chosen again from set3String each time the recording
     * popup opens.
     */
    private int timeCount = 10;

    private Handler mHandler = new HandlerUtils.HandlerHolder(this);

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the "psoDate" bundle when present, which carries a start position as a string.
        // Otherwise it reads the "Date" bundle and index stays 0. Integer.parseInt throws if the
        // position is not a number.
        Bundle bundleIndex = (Bundle) getIntent().getExtras().get("psoDate");
        if (bundleIndex != null) {
            index = Integer.parseInt((String) bundleIndex.get("position"));
            token = (String) bundleIndex.get("token");
            pinyin = (String) bundleIndex.get("pinYin");
            type = (String) bundleIndex.get("type");
            accountId = (String) bundleIndex.get("accountId");
            hanZis = (String) bundleIndex.get("HanZiList");
        } else {
            Bundle bundle = (Bundle) getIntent().getExtras().get("Date");
            token = (String) bundle.get("token");
            pinyin = (String) bundle.get("pinYin");
            type = (String) bundle.get("type");
            accountId = (String) bundle.get("accountId");
            hanZis = (String) bundle.get("HanZiList");
        }

        // paidOrMobile is inherited. Here and below it picks between two layouts, two title texts
        // and two horizontal popup offsets.
        if (paidOrMobile == true) {
            setContentView(R.layout.text);
        } else {
            setContentView(R.layout.mbtext);
        }
        context = this;
        volley = new VolleyHttpclient(context);                                                                            //volley实例化对象
        picture = (ImageView) this.findViewById(R.id.img_picture);
        imgchar = (ImageView) this.findViewById(R.id.img_charater);
        imgpinyin = (ImageView) this.findViewById(R.id.img_pinyin);
        imgShengxian = (ImageView) this.findViewById(R.id.img_show_shengxian);
        imgShengxian2 = (ImageView) this.findViewById(R.id.img_show_shengxian2);
        imgSoundRec = (ImageView) this.findViewById(R.id.img_sound_recording);
        tvJudgeResult = (TextView) this.findViewById(R.id.tv_show_judge_result);
        etJudgeResult = (EditText) this.findViewById(R.id.et_show_judge_result);
        llisVisiable = (LinearLayout) this.findViewById(R.id.ll_isvisiable);
        imgJudge = (ImageView) this.findViewById(R.id.img_judge);
        imgPlay = (ImageView) this.findViewById(R.id.img_play);
        playSr = (ImageView) this.findViewById(R.id.img_play_sr);
        imgForwordPage = (ImageView) this.findViewById(R.id.img_forword_page);
        imgNextPage = (ImageView) this.findViewById(R.id.img_next_page);
        imgResults = (ImageView) this.findViewById(R.id.img_results);
        imgSetting = (ImageView) this.findViewById(R.id.img_setting);
        linearLayout = (LinearLayout) this.findViewById(R.id.ll_biankuang);
        zhezhaoView = this.findViewById(R.id.zhezhaoView);

        rl = (LinearLayout) this.findViewById(R.id.rl);
        //填充拼音声母
        int indexs = 0;
        // Linear search for the initial. If pinyin matches no entry of drawsString, indexs stays 0
        // and the first image is shown.
        for (int i = 0; i < drawsString.length; i++) {
            if (pinyin.equals(drawsString[i])) {
                indexs = i;
                break;
            }
        }
        LinearLayout ll = (LinearLayout) this.findViewById(R.id.ll_show_img);
        int height = ScreenUtils.getScreenHeight(context);
        int width = ScreenUtils.getScreenWidth(context);
        ImageView pinYinImage = new ImageView(context);
        pinYinImage.setImageResource(draws[indexs]);
        // Makes the initial's image a square one fifth of the screen height, with a top margin of
        // height/11 and a right margin of width/11*7. Integer division applies, so a 1920-wide
        // screen gives 174 * 7 = 1218 pixels of right margin.
        TableLayout.LayoutParams params = new TableLayout.LayoutParams(height / 5, height / 5);
        params.setMargins(0, height / 11, width / 11 * 7, 0);
        pinYinImage.setLayoutParams(params);
        ll.addView(pinYinImage);

        TextView tvTittle = (TextView) this.findViewById(R.id.tv_tittle_xl);
        if (paidOrMobile == true) {
            tvTittle.setText("治疗篇——" + "构音语音训练——" + "/" + pinyin + "/" + "——音位习得");
        } else {
            tvTittle.setText("构音语音训练——" + "/" + pinyin + "/" + "——音位习得");
        }
        //取出传到此页面的集合
        listStr = SplitStringUtil.splitString(hanZis, ",");

        //一、读取声调列表文件 去除逗号
        String str = readFile();
        // readFile joins the asset's lines with no separator, and this loop drops every comma. The
        // result is then split on semicolons, so each element of listStrings is one
        // semicolon-delimited entry mixing characters and digits. For example, "X1,;Y2;" becomes
        // "X1;Y2;" before the split.
        StringTokenizer st = new StringTokenizer(str, ",");
        StringBuffer sBuffer = new StringBuffer();
        while (st.hasMoreElements()) {
            String aString = st.nextToken();
            sBuffer.append(aString);
        }
        L.d("TAG", "去除分号=" + sBuffer.toString());
        listStrings = SplitStringUtil.splitString(sBuffer.toString(), ";");


        //二、获取原始数据汉子中的汉子集合
        String regEx1 = "[\\u4e00-\\u9fa5]";
        // The image lookup at startup uses the entry at the start position.
        String hanZi = SplitStringUtil.matchResult(regEx1, listStr.get(index));
        pathImage(listStrings, imgShengxian, hanZi);

        //三、下载生字及其他图片
        downLoadImg(index);

        // Recording starts only after both the storage and the recording permission checks pass.
        // Each press builds a fresh popup and a fresh AudioRecoderUtils and overwrites the fields
        // that held the previous ones.
        imgSoundRec.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(View arg0) {
                //判断文件读取权限是否打开
                boolean isStorPermiss = RequestPermiss.verifyStorgePermissions(PracticeActivity.this);
                if (!isStorPermiss) {
                    showToast("请打开文件读写权限，否则录音功能无法实现！");
                } else {
                    //需检查录音权限是否打开
                    boolean isLuyinPermiss = RequestPermiss.verifyLuyinPermissions(PracticeActivity.this);
                    if (isLuyinPermiss) {
                        final View view = View.inflate(PracticeActivity.this, R.layout.layout_microphone, null);
                        //实例化引入的布局
                        mPop = new PopupWindowFactory(PracticeActivity.this, view);
                        mImageView = (ImageView) view.findViewById(R.id.iv_recording_icon);
                        mTextView = (TextView) view.findViewById(R.id.tv_recording_time);
                        mButton = (Button) view.findViewById(R.id.speak_btn);
                        //实例化录音工具类
                        mAudioRecoderUtils = new AudioRecoderUtils();
                        if (paidOrMobile == true) {
                            mPop.showAtLocation(rl, Gravity.START, 200, 0);
                        } else {
                            mPop.showAtLocation(rl, Gravity.START, 100, 0);
                        }

                        // set3String "1" gives 10 s, "2" gives 20 s, and any other value gives 30
                        // s.
                        if (set3String.equals("1")) {
                            timeCount = 10;
                        } else if (set3String.equals("2")) {
                            timeCount = 20;
                        } else {
                            timeCount = 30;
                        }

                        // Returning true consumes every touch, so the button receives the whole
                        // press; only ACTION_DOWN and ACTION_UP are acted on.
                        mButton.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                switch (event.getAction()) {
                                    //按下
                                    case MotionEvent.ACTION_DOWN:
                                        mButton.setText("松开保存");
                                        mAudioRecoderUtils.startRecord();
                                        // 最大录音时长前5秒提示
                                        mHandler.sendEmptyMessageDelayed(10086, (timeCount - 5) * 1000);
                                        break;

                                    //弹起
                                    case MotionEvent.ACTION_UP:
                                        //停止录音并返回录音时长
                                        long time = mAudioRecoderUtils.stopRecord();
                                        // Cancels the warning if the button is released before it
                                        // fires, or the stop that the warning queued.
                                        mHandler.removeMessages(10086);
                                        mHandler.removeMessages(10087);
                                        // Divides the returned milliseconds as integers: 999 ms
                                        // gives 0 and counts as too short, while 1000 ms gives 1.
                                        if ((time / 1000) < 1) {
                                            ToastHelper.show(PracticeActivity.this, "录音时间太短，无法生成录音文件！");
                                        } else {
                                            ToastHelper.show(PracticeActivity.this, "录音成功！");
                                        }
                                        // The popup closes and the button label resets on every
                                        // release, whether or not the recording was long enough.
                                        mPop.dismiss();
                                        mButton.setText("按住说话");
                                        break;
                                }
                                return true;
                            }
                        });
                        mAudioRecoderUtils
                                .setOnAudioStatusUpdateListener(new AudioRecoderUtils.OnAudioStatusUpdateListener() {

                                    //录音中....db为声音分贝，time为录音时长
                                    @Override
                                    public void onUpdate(double db, long time) {
                                        // Maps the decibel value onto the drawable level; for
                                        // example, db 50 gives level 4500.
                                        mImageView.getDrawable().setLevel((int) (9000 * db / 100));
                                        mTextView.setText(TimeUtils.long2String(time));
                                    }

                                    //录音结束，filePath为保存路径
                                    @Override
                                    public void onStop(String filePath) {
                                        L.d("TAG", "录音1=" + filePath);
                                        mTextView.setText(TimeUtils.long2String(0));
                                        // Only a non-null path is kept. It is stored with a null
                                        // judgment, and SharedPreferences.Editor.putString with
                                        // null removes that key, so any earlier judgment for this
                                        // item is dropped. The play and judge buttons are then
                                        // enabled.
                                        if (filePath != null) {
                                            path = filePath;
                                            spSaveSoundRecordPath(index, null);
                                            hasSoundRecordResult();
                                        }
                                    }
                                });
                    } else {
                        showToast("请打开录音权限，否则无法实现录音功能！");
                    }
                }
            }
        });

        // Judging and play-back stay disabled until hasSoundRecordResult attaches listeners, after
        // a recording finishes or a stored one is restored.
        imgJudge.setOnClickListener(null);

        imgPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String url = "http://audio-cdn.example/ClientSoftware/PhonemeAcquisition/AudioEx/";
                String url1 = null;
                try {
                    // Appends ".mp3" to the item name and URL-encodes the whole as one segment, so
                    // non-ASCII characters become percent escapes and a space would become "+".
                    url1 = url + URLEncoder.encode(listStr.get(index) + ".mp3", "UTF-8");
                    L.d("TAG", "声音===" + url1);
                    // Creates a new RecordPlayer on each press, and starts the mask animation
                    // right after play-back is requested.
                    player = new RecordPlayer(PracticeActivity.this);
                    //播放示范音频
                    player.playRecordFile(url1);

                    startPropertyAnim();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
        });
        playSr.setOnClickListener(null);
        imgForwordPage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // At the first item only the arrow image changes. Otherwise the typed replacement
                // is saved before index moves, so it is stored under the item it belongs to.
                if (index == 0) {
                    imgForwordPage.setImageResource(R.mipmap.pre_normalee);
                } else {
                    imgForwordPage.setImageResource(R.mipmap.pre_normal);
                    imgNextPage.setImageResource(R.mipmap.next_normal);
                    saveReplacement();
                    index--;
                    // 获取数据
                    downLoadImg(index);
                    String regEx1 = "[\\u4e00-\\u9fa5]";
                    String hanZi = SplitStringUtil.matchResult(regEx1, listStr.get(index));
                    pathImage(listStrings, imgShengxian, hanZi);
                    // init must run before srResult. init clears the previous item's recording
                    // state and srResult then restores the new item's stored path and judgment; in
                    // the other order the restored state would be wiped.
                    init();
                    srResult(index);
                }
            }
        });
        imgNextPage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Mirrors the back arrow. At the last position only the image changes; otherwise
                // it saves, advances, reloads the images and tone image, resets, then restores.
                if (index == listStr.size() - 1) {
                    imgNextPage.setImageResource(R.mipmap.next_normalee);
                } else {
                    imgForwordPage.setImageResource(R.mipmap.pre_normal);
                    imgNextPage.setImageResource(R.mipmap.next_normal);
                    saveReplacement();
                    index++;
                    downLoadImg(index);

                    String regEx1 = "[\\u4e00-\\u9fa5]";
                    String hanZi = SplitStringUtil.matchResult(regEx1, listStr.get(index));
                    pathImage(listStrings, imgShengxian, hanZi);
                    init();
                    srResult(index);
                }
            }
        });
        imgResults.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Stores the typed judgment before leaving.
                saveReplacement();
                // Passes the list, pinyin and account data on under "Date" and finishes this
                // activity, so Back from the results screen does not return here.
                Intent inte = new Intent(PracticeActivity.this, GyResultActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("token", token);
                bundle.putString("pinyin", pinyin);
                bundle.putString("hanziList", hanZis);
                bundle.putString("accountId", accountId);
                bundle.putString("type", type);
                bundle.putBoolean("paidOrMobile", paidOrMobile);
                inte.putExtra("Date", bundle);
                startActivity(inte);
                PracticeActivity.this.finish();
            }
        });
        imgSetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent inte = new Intent(PracticeActivity.this,
                        SettingActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("paidOrMobile", paidOrMobile);
                inte.putExtra("Date", bundle);
                // Request code 300 is the one onActivityResult checks before re-reading the
                // settings.
                startActivityForResult(inte, 300);
            }


        });

        ImageView imgBack = (ImageView) this.findViewById(R.id.img_bck);
        imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();

            }
        });
        //用户设置
        userSetting();
        // Restores any stored recording and judgment for the starting item, so reopening the
        // screen shows earlier work.
        srResult(index);
    }

    //有录音结果
    private void hasSoundRecordResult() {
        // Enables play-back of path and the judge button. It runs after a recording stops and when
        // srResult finds a stored recording with a judgment. The play listener reads path at click
        // time, so it plays whatever path holds then.
        playSr.setImageDrawable(this.getResources().getDrawable(R.mipmap.play_normal));
        playSr.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                player = new RecordPlayer(PracticeActivity.this);
                player.playRecordFile(path);
            }
        });
        imgJudge.setImageDrawable(this.getResources().getDrawable(R.mipmap.assessment_normal));
        imgJudge.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(View arg0) {
                View view = LayoutInflater.from(context).inflate(R.layout.jude_fragement, null);
                ImageView correctBtn = (ImageView) view.findViewById(R.id.correct_btn);
                ImageView missBtn = (ImageView) view.findViewById(R.id.miss_btn);
                ImageView distortBtn = (ImageView) view.findViewById(R.id.distort_btn);
                ImageView replaceBtn = (ImageView) view.findViewById(R.id.replace_btn);
                // Builds a new judgment popup on every click, anchored to its own replace button.
                final PopupWindowFactory pop = new PopupWindowFactory(context, view);
                if (paidOrMobile == true) {
                    pop.showAtLocation(replaceBtn, Gravity.START | Gravity.CENTER_VERTICAL, 200, 0);
                } else {
                    pop.showAtLocation(replaceBtn, Gravity.START | Gravity.CENTER_VERTICAL, 100, 0);
                }

                // Correct, missed and distorted each show their fixed label, hide the text box,
                // and store the label with the current path under the current index. The
                // replacement choice instead leaves storing to saveReplacement.
                correctBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        tvJudgeResult.setText("正确");
                        tvJudgeResult.setVisibility(View.VISIBLE);
                        etJudgeResult.setVisibility(View.GONE);
                        linearLayout.setVisibility(View.GONE);
                        spSaveSoundRecordPath(index, "正确");
                        pop.dismiss();
                    }
                });
                missBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        tvJudgeResult.setText("遗漏");
                        tvJudgeResult.setVisibility(View.VISIBLE);
                        etJudgeResult.setVisibility(View.GONE);
                        linearLayout.setVisibility(View.GONE);
                        spSaveSoundRecordPath(index, "遗漏");
                        pop.dismiss();
                    }
                });
                distortBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        tvJudgeResult.setText("歪曲");
                        tvJudgeResult.setVisibility(View.VISIBLE);
                        etJudgeResult.setVisibility(View.GONE);
                        linearLayout.setVisibility(View.GONE);
                        spSaveSoundRecordPath(index, "歪曲");
                        pop.dismiss();
                    }
                });
                replaceBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Shows the text box for a replacement; the typed text is stored under this
                        // item when the page turns or the results button is pressed.
                        tvJudgeResult.setVisibility(View.GONE);
                        etJudgeResult.setVisibility(View.VISIBLE);
                        linearLayout.setVisibility(View.VISIBLE);
                        etJudgeResult.setBackgroundColor(Color.WHITE);
                        etJudgeResult.requestFocus();
                        pop.dismiss();
                    }
                });
            }
        });
    }

    // Stores a typed replacement under the current item, but only while the box shows and is not
    // empty, so an earlier judgment is not overwritten by an empty string.
    private void saveReplacement() {
        if (etJudgeResult.getVisibility() == View.VISIBLE && etJudgeResult.getText().toString().length() > 0) {
            spSaveSoundRecordPath(index, etJudgeResult.getText().toString());
        }
    }

    //点击前后箭头显示结果
    private void srResult(int index) {
        // Reads the per-item file that spSaveSoundRecordPath writes; for example, pinyin "b" and
        // index 3 give "judegsb3". path is overwritten even when nothing is stored, which leaves
        // it null for an item with no stored path. State is restored only when both a path and a
        // judgment exist: the label "替代" reopens the text box, and any other text is shown as the
        // result.
        SharedPreferences userSettings = getSharedPreferences("judegs" + pinyin + index, Context.MODE_PRIVATE);
        if (userSettings != null) {
            path = userSettings.getString("recordPath", null);
            String result = userSettings.getString("record", null);
            if (path != null && result != null) {
                if (result.equals("替代")) {
                    tvJudgeResult.setVisibility(View.GONE);
                    etJudgeResult.setVisibility(View.VISIBLE);
                    etJudgeResult.requestFocus();
                    etJudgeResult.setBackgroundColor(Color.WHITE);
                } else {
                    tvJudgeResult.setText(result);
                    tvJudgeResult.setVisibility(View.VISIBLE);
                    etJudgeResult.setVisibility(View.GONE);
                }
                hasSoundRecordResult();
            }
        }
    }

    @SuppressLint("NewApi")
    private void pathImage(List<String> listStrings2, ImageView imgShengxian, String hanZi) {
        String regEx1 = "[\\u4e00-\\u9fa5]";
        String regEx2 = "[0-9]";
        // Scans every tonelist entry without breaking, so if several entries hold the same
        // character the last match sets the images. If no entry or code matches, the tone image
        // keeps what it showed before.
        for (int i = 0; i < listStrings2.size(); i++) {
            String s = SplitStringUtil.matchResult(regEx1, listStrings2.get(i));
            if (s.equals(hanZi)) {
                String toneIndex = SplitStringUtil.matchResult(regEx2, listStrings2.get(i));

                for (int j = 0; j < toneCodes.length; j++) {
                    if (toneIndex.equals(toneCodes[j])) {
                        // Images.imgDraws holds two entries per code in toneCodes, in the same
                        // order. The code at position j uses entry 2j+1 here and 2j for
                        // imgShengxian2. For example, j=0 ("1") uses 1 and 0, and j=4 ("10") uses
                        // 9 and 8. The array therefore needs at least 2 * toneCodes.length entries.
                        imgShengxian.setImageDrawable(this.getResources().getDrawable(Images.imgDraws[(j + 1) * 2 - 1]));
                        imgShengxian2.setImageDrawable(this.getResources().getDrawable(Images.imgDraws[(j + 1) * 2 - 2]));
                        // Hides the overlay image and the mask so the sweep from a previous item
                        // does not stay visible until the model sound is played again.
                        imgShengxian2.setVisibility(View.GONE);
                        zhezhaoView.setVisibility(View.GONE);
                    }
                }
            }
        }

    }

    //保存录音及评价
    private void spSaveSoundRecordPath(int index, String result) {
        // Stores path and judgment together in the item's file. apply returns before the write
        // reaches disk.
        SharedPreferences userSettings = getSharedPreferences("judegs" + pinyin + index, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userSettings.edit();
        editor.putString("recordPath", path);
        editor.putString("record", result);
        editor.apply();
    }

    /**
     * Defaults apply when the settings file has no value: set1String "2" keeps the pinyin image
     * visible, set2String "1" shows llisVisiable, and set3String "1" gives a 10 s recording limit.
     */
    private void userSetting() {
        SharedPreferences userSettings = getSharedPreferences("setting", Context.MODE_PRIVATE);
        set1String = userSettings.getString("set1String", "2");
        set2String = userSettings.getString("set2String", "1");
        set3String = userSettings.getString("set3String", "1");
        if (set1String.equals("1")) {
            imgpinyin.setVisibility(View.INVISIBLE);
        } else {
            imgpinyin.setVisibility(View.VISIBLE);
        }
        if (set2String.equals("1")) {
            llisVisiable.setVisibility(View.VISIBLE);
        } else {
            llisVisiable.setVisibility(View.INVISIBLE);
        }

    }

    // 重置数据
    private void init() {
        // Resets per-item view state. It drops path, hides both result views and empties the text
        // box so a previous replacement is not saved under the next item, then disables play-back
        // and judging.
        path = null;
        tvJudgeResult.setVisibility(View.GONE);
        etJudgeResult.setVisibility(View.GONE);
        etJudgeResult.setText("");
        playSr.setImageDrawable(this.getResources().getDrawable(R.mipmap.play_disabled));
        playSr.setOnClickListener(null);
        imgJudge.setImageDrawable(this.getResources().getDrawable(R.mipmap.assessment_disabled));
        imgJudge.setOnClickListener(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Settings are re-read only when the settings screen returns RESULT_OK for request code
        // 300; any other result keeps the current values.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 300:
                    // 获取设置
                    userSetting();
                    break;

                default:
                    break;
            }
        }
    }

    // 下载生字
    private void downLoadImg(int index) {
        // Requests three images for one item from three base URLs, each file name being the item
        // name plus ".png", URL-encoded. The client is then given a holder for this activity as
        // its handler, which is how bitmaps reach handlerMessage.
        String urlc1, urli1, urlp1;
        urlc1 = "";
        urli1 = "";
        urlp1 = "";
        try {
            urli1 = StaticConst.XIDEPICTURE + URLEncoder.encode(listStr.get(index) + ".png", "UTF-8");
            urlp1 = StaticConst.XIDEPINYIN + URLEncoder.encode(listStr.get(index) + ".png", "UTF-8");
            urlc1 = StaticConst.XIDECHARACTER + URLEncoder.encode(listStr.get(index) + ".png", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        volley.getImageRequestVolley(urli1);
        volley.getImageRequestVolley2(urlc1);
        volley.getImageRequestVolley3(urlp1);
        volley.handler = new HandlerUtils.HandlerHolder(this);
    }

    //读取文件
    private String readFile() {
        // Reads the bundled tonelist.txt asset line by line and concatenates the lines without
        // separators. On an IOException it logs the error and returns whatever was read so far.
        StringBuffer sb = new StringBuffer();
        InputStreamReader inputReader;
        try {
            inputReader = new InputStreamReader(getAssets().open("tonelist.txt"));
            BufferedReader br = new BufferedReader(inputReader);
            String str = "";
            while ((str = br.readLine()) != null) {
                sb.append(str);
            }
            br.close();
            inputReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    // 属性动画
    @SuppressLint("NewApi")
    private void startPropertyAnim() {
        // Shows the second tone image and the mask, then slides the mask right by the tone image's
        // current width over 2000 ms. getWidth returns 0 before layout, and in that case the mask
        // does not move.
        int durationTime = 2000;
        int value = imgShengxian.getWidth();
        ObjectAnimator animator;

        imgShengxian2.setVisibility(View.VISIBLE);
        zhezhaoView.setVisibility(View.VISIBLE);
        animator = ObjectAnimator.ofFloat(zhezhaoView, "translationX", 0f, value);
        animator.setDuration(durationTime);
        animator.start();
    }

    @Override
    protected void onPause() {

        // Stops the polling loop while paused. onResume restarts it with an immediate message, so
        // pausing and resuming do not stack extra chains of 10001 messages.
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
            // Sends the poll request and reposts itself every 5000 ms until onPause removes it.
            case 10001:
                //循环获取支付系统中接口
                String urlbd = StaticConst.PAYURL + token + "&itemid=34&minutes=10&pid=" + SharePreUtils.readPid(context);
                volley.getStringVolley(urlbd);
                mHandler.sendEmptyMessageDelayed(10001, 5000);
                break;
            case 1000:
                // Takes the first semicolon-separated part of the reply and keeps only its last
                // character; for example, "ab;cd" gives "b". A "0" opens a dialog that cannot be
                // cancelled, and its button calls removeALLActivity.
                List<String> list = SplitStringUtil.splitString(msg.obj.toString(), ";");
                String str = list.get(0);
                str = str.substring(str.length() - 1);
                L.d("TAG", "result=" + str);
                if (str.equals("0")) {//余额不足
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    builder.setMessage("余额不足请充值！");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            removeALLActivity();
                            dialog.dismiss();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else if (str.equals("-1")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    builder.setMessage("Token失效,请确认是否重新登录！");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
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
            // Bitmap replies: 5000 goes to the main picture, 600 to the pinyin image and 500 to
            // the character image.
            case 5000://接口中图片
                Bitmap bm = (Bitmap) msg.obj;
                picture.setImageBitmap(bm);
                break;
            case 600://拼音
                Bitmap bm1 = (Bitmap) msg.obj;
                imgpinyin.setImageBitmap(bm1);
                break;
            case 500://生字
                Bitmap bm2 = (Bitmap) msg.obj;
                imgchar.setImageBitmap(bm2);
                break;

            // 10086 is the warning scheduled when the button is pressed. It queues 10087, which
            // stops the recorder and closes the popup; ACTION_UP removes both messages if the
            // button is released first.
            case 10086:
                ToastHelper.show(context, "本次最大录音时间为" + timeCount + "s,将在5s后结束本次录音！");
                mHandler.sendEmptyMessageDelayed(10087, 1000 * 5);
                break;
            case 10087:
                ToastHelper.show(context, "录音结束！");
                mAudioRecoderUtils.stopRecord();
                mPop.dismiss();
                break;
        }
    }
}
