/*
 * Runs a two-picture phrase drill in which each entry of listStrings is split on "/" into two
 * words, and each word is trained as a round: first the left picture is the target, then the
 * right. A round shows the word and plays its audio, then swaps to the picture pair, plays a
 * prompt and the word again, and waits for a tap. Timed steps, hints and volley replies all arrive
 * as message codes in handlerMessage. A correct tap records a result in funcResult, plays
 * confirmation audio and loads the next round; after the last entry, or on back, the results go to
 * ResultActivity. While the screen is resumed, a billing request repeats every five seconds.
 */
package com.example.earlylanguage.phrase;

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
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
 * Receives its own timer messages and volley's replies in handlerMessage, since init gives volley
 * a HandlerHolder built on this activity.
 */
public class PhraseTrainActivity extends BaseActivity implements HandlerUtils.OnReceiveMessageListener{
    private String classific;
    private TextView textContent;
    private LinearLayout linearFrame1, linearFrame2, firstLinear, secondLinear;
    private ImageView imgShow, imgShow1, imgShow2, rightImg, leftImg;
    private Bitmap bm, bm2;
    private ProgressBar progressBar;
    /**
     * Last comma-separated value of the second ";" part of the launch content; it is passed to the
     * result screen unchanged.
     */
    private String targetAccuracy;
    private String time = "";
    /**
     * Seconds to wait after the target audio before the first hint; init overwrites the default
     * from the launch content.
     */
    private int workTime = 5;//工作时长
    /**
     * Position in listStrings of the phrase being trained; firstLoad compares against it to tell a
     * new phrase from the second round of the same one.
     */
    private int index = 0;
    private Context context;
    private MediaPlayer mediaPlayer;
    private VolleyHttpclient volley;
    private ArrayList<String> listStrings;
    private boolean isdestry = false;
    /**
     * Taps accepted in the current round; a correct tap leaves it at 1, so further taps are
     * ignored until firstLoad or the feedback chain resets it.
     */
    private int clickCount = 0;
    private String urlpic = "http://media.example/ClientSoftware/Phrase/";//图片
    private String urlVideo = "http://media.example/ClientSoftware/Phrase/Audio/";//音频前部分
    private String urlVideoRight = "http://media.example/ClientSoftware/Phrase/Audio/Other/是的.mp3";//获取是的音频
    private String urlVideoThis = "http://media.example/ClientSoftware/Phrase/Audio/Other/这是.mp3";//获取这是的音频
    private String urlVideofind = "http://media.example/ClientSoftware/Phrase/Audio/Other/find.mp3";//找下一个目标
    private Uri uri;
    private long startTime = 0;
    private long endTime = 0;
    /**
     * Response times are kept in 10 ms units; timeDifFirst holds the first round's value so the
     * second round can average the two.
     */
    private int timeDifference = 0;
    private int timeDifFirst = 0;
    private int timeDifSecond = 0;
    private String audioUrl = "";
    private String audioUrl2 = "";
    /**
     * One Results per finished phrase: the first round adds a 1/2 entry and the second round
     * replaces it with 2/2.
     */
    private ArrayList<Results> funcResult = new ArrayList<>();
    /**
     * 0 while the first word (left picture) is the target, 1 while the second word (right picture)
     * is.
     */
    private int markNumber = 0;
    private StudyWord studyWord = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (paidOrMobile) {
            setContentView(R.layout.phrasetrain_activity);
        } else {
            setContentView(R.layout.mbphrasetrain_activity);
        }
        // init must run first, since firstLoad needs listStrings, volley and the views it fills.
        init();
        firstLoad(0, 0);
        //返回键
        ImageView imgback = (ImageView) findViewById(R.id.img_back);
        imgback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intentActivity();
            }
        });
    }

    /**
     * @Describe 图片和音频第一次进来的加载播放。
     * @param number 控制第几次播放
     */
    private void firstLoad(int number, int mark) {
        // Once past the last phrase the session ends and the results screen opens.
        if (number >= listStrings.size()) {
            intentActivity();
        } else {
            markNumber = mark;
            // Only a move to a new phrase shows the progress bar; the second round of the same
            // phrase reuses bitmaps already loaded. Case 5000 hides the bar again.
            if (number != index) {
                progressBar.setVisibility(View.VISIBLE);
            }
            index = number;
            // Listeners are cleared and frames reset so taps during the audio chain count for
            // nothing; playMusic installs new listeners once the target word has played twice.
            imgShow1.setOnClickListener(null);
            imgShow2.setOnClickListener(null);
            linearFrame1.setBackgroundColor(getResources().getColor(R.color.frame_color));
            linearFrame2.setBackgroundColor(getResources().getColor(R.color.frame_color));
            clickCount = 0;
            // Each entry needs two words separated by "/"; value is the first-round target and
            // value2 the second.
            List<String> listStr = SplitStringUtil.splitString(listStrings.get(number), "/");
            String value = listStr.get(0);
            String value2 = listStr.get(1);
            // Both audio URLs are built now because the feedback chain in case 20001 picks one by
            // markNumber.
            audioUrl = urlVideo + classific + "/" + value + ".mp3";
            audioUrl2 = urlVideo + classific + "/" + value2 + ".mp3";
            if (markNumber == 0) {
                textContent.setText(value);
                String picUrl1 = "";
                String picUrl2 = "";
                try {
                    // Only the file name with its extension is URL-encoded; the classific folder
                    // is appended as it is.
                    picUrl1 = urlpic + classific + "/" + URLEncoder.encode(value + ".png", "UTF-8");
                    picUrl2 = urlpic + classific + "/" + URLEncoder.encode(value2 + ".png", "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // These calls only start the downloads; bm and bm2 are assigned in handlerMessage
                // cases 5000 and 500, and case 5000 also shows bm in imgShow.
                volley.getImageRequestVolley(picUrl1);
                volley.getImageRequestVolley2(picUrl2);
                uri = Uri.parse(audioUrl);
            } else {
                textContent.setText(value2);
                // The second round shows the picture already held in bm2, so no new request is
                // made.
                imgShow.setImageBitmap(bm2);
                uri = Uri.parse(audioUrl2);
            }
            // Case 10086 calls playMusic after this one-second pause.
            mHandler.sendEmptyMessageDelayed(10086, 1000);
        }
    }

    /**
     * 播放第一个音频
     */
    private void playMusic() {
        // Plays uri, the target word chosen by firstLoad; if no player can be created, nothing
        // further is scheduled for this round.
        mediaPlayer = MediaPlayer.create(context, uri);
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.start();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer arg0) {
                // Each step of this chain releases its player before creating the next, so the
                // field holds at most one MediaPlayer at a time.
                mediaPlayer.release();
                mediaPlayer = null;
                firstLinear.setVisibility(View.GONE);
                secondLinear.setVisibility(View.VISIBLE);
                imgShow1.setImageBitmap(bm);
                imgShow2.setImageBitmap(bm2);
                // The marker sits beside the correct picture: leftImg in round 0, rightImg in
                // round 1.
                if (markNumber == 0) {
                    leftImg.setVisibility(View.VISIBLE);
                    rightImg.setVisibility(View.GONE);
                } else {
                    leftImg.setVisibility(View.GONE);
                    rightImg.setVisibility(View.VISIBLE);
                }
                // After the swap comes the find prompt, then the target word again, and only then
                // does the tap window open.
                try {
                    Uri urifind = Uri.parse(urlVideofind);
                    mediaPlayer = MediaPlayer.create(context, urifind);
                    mediaPlayer.start();
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer arg0) {
                            mediaPlayer.release();
                            mediaPlayer = null;
                            mediaPlayer = MediaPlayer.create(context, uri);
                            if (mediaPlayer == null) {
                                return;
                            }
                            mediaPlayer.start();
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(MediaPlayer arg0) {
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                    // Response time starts when the repeated word finishes, and
                                    // the first hint is due workTime seconds later.
                                    startTime = System.currentTimeMillis();
                                    mHandler.sendEmptyMessageDelayed(100002, workTime*1000);
                                    imgShow1.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // A correct tap keeps clickCount at 1, which blocks
                                            // further taps. A wrong tap animates the correct
                                            // picture's marker and frame as a hint and sets
                                            // clickCount back to 0 so the child can try again.
                                            if (clickCount < 1) {
                                                clickCount++;
                                                if (markNumber == 0) {
                                                    // Removing the pending hint stops the 100002
                                                    // repetition once the answer is right.
                                                    mHandler.removeMessages(100002);
                                                    linearFrame1.setBackgroundColor(Color.RED);
                                                    mHandler.sendEmptyMessage(20001);
                                                } else {
                                                    anmonitor(rightImg, linearFrame2);
                                                    clickCount = 0;
                                                }
                                            }
                                        }
                                    });
                                    imgShow2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Mirrors the left-picture handler, with the right
                                            // picture correct when markNumber is 1.
                                            if (clickCount < 1) {
                                                clickCount++;
                                                if (markNumber == 1) {
                                                    mHandler.removeMessages(100002);
                                                    linearFrame2.setBackgroundColor(Color.RED);
                                                    mHandler.sendEmptyMessage(20001);
                                                } else {
                                                    anmonitor(leftImg, linearFrame1);
                                                    clickCount = 0;
                                                }
                                            }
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
        });
    }

    private void init() {
        context = this;
        textContent = (TextView) findViewById(R.id.text_context);
        imgShow = (ImageView) findViewById(R.id.img_show);
        imgShow1 = (ImageView) findViewById(R.id.img_show1);
        imgShow2 = (ImageView) findViewById(R.id.img_show2);
        linearFrame1 = (LinearLayout) findViewById(R.id.frame_linear1);
        linearFrame2 = (LinearLayout) findViewById(R.id.frame_linear2);
        firstLinear = (LinearLayout) findViewById(R.id.first_layout);
        secondLinear = (LinearLayout) findViewById(R.id.second_layout);
        rightImg = (ImageView) findViewById(R.id.rightmark);
        leftImg = (ImageView) findViewById(R.id.leftmark);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        volley = new VolleyHttpclient(context);
        volley.handler = new HandlerUtils.HandlerHolder(this);
        Bundle bundle = (Bundle) getIntent().getExtras().get("Date");
        // Example: content "a;b,5,80" gives the second part "b,5,80", so workTime becomes 5 and
        // targetAccuracy "80". At least two values must follow the ";".
        List<String> endStrings = SplitStringUtil.splitString(SplitStringUtil.splitString(bundle.getString("content"), ";").get(1), ",");
        targetAccuracy = endStrings.get(endStrings.size() - 1);
        workTime = Integer.parseInt(endStrings.get(endStrings.size() - 2));
        studyWord = (StudyWord) bundle.getSerializable("studyWord");
        time = studyWord.getTime();
        classific = bundle.getString("classific");
        listStrings = bundle.getStringArrayList("ListString");
        // This pid is read back when case 10001 builds the billing URL.
        SharePreUtils.savePid(context, studyWord.getID());
    }

    private void stopPalyer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        } else {
            // When no player exists, a 3421 message checks again after 500 ms and releases any
            // player present then.
            mHandler.sendEmptyMessageDelayed(3421, 500);
        }
    }

    @Override
    protected void onDestroy() {
        // This ends the repeating hint chain so it does not keep rescheduling after destruction,
        // and drops a target audio not yet started.
        mHandler.removeMessages(100002);
        mHandler.removeMessages(10086);
        stopPalyer();
        super.onDestroy();
    }

    /**
     * Every message code sent on this handler is a case of handlerMessage.
     */
    private Handler mHandler = new HandlerUtils.HandlerHolder(this);

    private void intentActivity() {
        Intent intent = new Intent(context, ResultActivity.class);
        Bundle bundle = new Bundle();
        // Maps the numeric category code to its display name for the result screen; any other
        // value passes through unchanged. The field itself is overwritten before finish().
        if (classific.equals("0")) {
            classific = "并列";
        } else if (classific.equals("1")) {
            classific = "动宾";
        } else if (classific.equals("2")) {
            classific = "主谓";
        } else if (classific.equals("3")) {
            classific = "偏正";
        } else if (classific.equals("4")) {
            classific = "介宾";
        }
        bundle.putString("typedb", "早期语言干预——词组认识");
        bundle.putString("TrainsProject", classific);
        bundle.putString("Accuracy", targetAccuracy);
        bundle.putString("WorkTime", workTime + "");//工作时长
        bundle.putStringArrayList("listValue", listStrings);
        // 未完成的词组补记为 0/2
        if (listStrings.size() > funcResult.size()) {
            int difNumber = listStrings.size() - funcResult.size();
            for (int i = 0; i < difNumber; i++) {
                Results results = new Results();
                results.setAccuracy("0/" + 2);
                results.setTime("0");
                funcResult.add(results);
            }
        }
        bundle.putSerializable("listResult", funcResult);
        bundle.putSerializable("studyWord", studyWord);
        bundle.putString("marktrain", "phrase");
        intent.putExtra("Date", bundle);
        startActivity(intent);
        finish();
    }

    /**
     * @Describe 旋转提示标记并让边框闪烁
     */
    @SuppressLint("NewApi")
    private void anmonitor(ImageView img, View view) {
        // The marker makes two full turns over 2 s while the frame's alpha blinks from 0 to 1
        // three times in the same 2 s.
        ObjectAnimator animator = ObjectAnimator.ofFloat(img, "rotation", 0, 720);
        animator.setDuration(2000).start();
        ObjectAnimator.ofFloat(view, "alpha", 0, 1, 0, 1, 0, 1).setDuration(2000)
                .start();
    }

    @Override
    protected void onPause() {
        // Billing polls run only while the screen is visible: onResume starts the
        // self-rescheduling 10001 loop, and this removes the pending message.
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
            case 500:
                // The second picture is shown only later: after the first audio in playMusic, or
                // directly in round two.
                bm2 = (Bitmap) msg.obj;
                break;
            case 1000:
                // Only the last character of the first ";"-separated part is checked. A "0" opens
                // a non-cancelable dialog whose button calls removeALLActivity.
                List<String> listStrs = SplitStringUtil.splitString(msg.obj.toString(), ";");
                String result = listStrs.get(0);
                result = result.substring(result.length() - 1);
                L.d("TAG", "result=" + result);
                if (result.equals("0")) {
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
                } else if (result.equals("-1")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    builder.setMessage("Token失效,请重新登录！");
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
            case 3421://Activity销毁时，停止播放
                // Does the same release as stopPalyer for a player that appeared after onDestroy.
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                break;
            case 5000:
                bm = (Bitmap) msg.obj;
                imgShow.setImageBitmap(bm);
                // Arrival of the first picture marks the phrase as loaded, so the progress bar is
                // hidden here.
                progressBar.setVisibility(View.GONE);
                break;
            case 10001://每5秒请求一次计费接口
            {
                // The query combines the token, a fixed item and minutes, and the pid saved in
                // init; the loop continues until onPause removes it.
                String url = StaticConst.PAYURL + readToken() + "&itemid=43&minutes=10&pid=" + SharePreUtils.readPid(context);
                volley.getStringVolley(url);
                mHandler.sendEmptyMessageDelayed(10001, 5000);
            }
            break;
            case 10086:
                playMusic();
                break;
            case 20001://选中正确图片后记录结果并播放提示音频
                endTime = System.currentTimeMillis();
                // The cast applies to the difference before the division, so the result is in 10
                // ms units; a tap 2340 ms after startTime gives 234.
                timeDifference = (int) (endTime - startTime) / 10;//所用的时间
                Uri uri2 = Uri.parse(urlVideoRight);
                mediaPlayer = MediaPlayer.create(context, uri2);
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                }
                Results results = new Results();
                // Round 0 adds a 1/2 entry. Round 1 starts only after that success, so the last
                // entry is this phrase's, and it is replaced with 2/2 and the average time; for
                // example, 150 and 250 give 200.
                if (markNumber == 0) {
                    timeDifFirst = timeDifference;
                    results.setAccuracy("1/" + 2);
                    results.setTime(timeDifFirst + "");
                    funcResult.add(results);
                } else {
                    timeDifSecond = timeDifference;
                    funcResult.remove(funcResult.size() - 1);
                    results.setAccuracy("2/" + 2);
                    int time = (timeDifFirst + timeDifSecond) / 2;
                    results.setTime(time + "");
                    funcResult.add(results);
                }
                if (mediaPlayer == null) {
                    break;
                }
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer arg0) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                        // The feedback chain plays confirmation, then the phrase lead-in, then the
                        // target word once more.
                        Uri uri3 = Uri.parse(urlVideoThis);
                        mediaPlayer = MediaPlayer.create(context, uri3);
                        if (mediaPlayer == null) {
                            return;
                        }
                        mediaPlayer.start();
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer arg0) {
                                Uri uri4;
                                if (markNumber == 0) {
                                    uri4 = Uri.parse(audioUrl);
                                } else {
                                    uri4 = Uri.parse(audioUrl2);
                                }
                                mediaPlayer.release();
                                mediaPlayer = null;
                                mediaPlayer = MediaPlayer.create(context, uri4);
                                if (mediaPlayer == null) {
                                    return;
                                }
                                mediaPlayer.start();
                                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer arg0) {
                                        mediaPlayer.release();
                                        mediaPlayer = null;
                                        // After the feedback, round 0 reloads the same phrase as
                                        // round 1, while round 1 advances index; firstLoad ends
                                        // the session once index passes the last phrase.
                                        clickCount = 0;
                                        firstLinear.setVisibility(View.VISIBLE);
                                        secondLinear.setVisibility(View.GONE);
                                        if (markNumber == 0) {
                                            firstLoad(index, 1);
                                        } else {
                                            index++;
                                            firstLoad(index, 0);
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
                break;
            case 100002:
                // The hint marks the correct picture and repeats every workTime + 2 seconds until
                // a correct tap removes it. With workTime 5, the first hint comes at 5 s and then
                // every 7 s.
                if (markNumber == 0) {
                    anmonitor(leftImg, linearFrame1);
                } else {
                    anmonitor(rightImg, linearFrame2);
                }
                mHandler.sendEmptyMessageDelayed(100002, ((workTime+2)*1000));
        }
    }
}
