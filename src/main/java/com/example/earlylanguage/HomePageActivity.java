package com.example.earlylanguage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.example.earlylanguage.animatorutils.AnimatorUtils;
import com.example.earlylanguage.camerascan.MipcaActivityCapture;
import com.example.earlylanguage.camerascan.ScanResultActivity;
import com.example.earlylanguage.dialoginterface.DialogListener;
import com.example.earlylanguage.essays.EssaysMainActivity;
import com.example.earlylanguage.headhomepae.MessageShowActivity;
import com.example.earlylanguage.jdbc.MyDatabaseHelper;
import com.example.earlylanguage.login.LoginActivity;
import com.example.earlylanguage.permiss.RequestPermiss;
import com.example.earlylanguage.phrase.PhraseMainActivity;
import com.example.earlylanguage.sentence.SentenceMainActivity;
import com.example.earlylanguage.service.ActionService;
import com.example.earlylanguage.sharepreferences.SharePreUtils;
import com.example.earlylanguage.staticstate.StaticConst;
import com.example.earlylanguage.terms.TermsMainActivity;
import com.example.earlylanguage.update.Httprequest;
import com.example.earlylanguage.update.UpdateManager;
import com.example.earlylanguage.utils.HandlerUtils;
import com.example.earlylanguage.utils.L;
import com.example.earlylanguage.utils.PopupWindowFactory;
import com.example.earlylanguage.utils.SplitStringUtil;
import com.example.earlylanguage.utils.TimeUtils;
import com.example.earlylanguage.utils.ToastHelper;
import com.example.earlylanguage.utils.VolleyHttpclient;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

public class HomePageActivity extends BaseActivity implements HandlerUtils.OnReceiveMessageListener{
    private Context context;
    private ImageView messageImg,historyImg;
    private TextView usernameTxt;
    private String token=null;
    private SlidingMenu menu;
    private ImageView gouyinBtn,earlyBtn;
    private LinearLayout gouyinLayout,earlyLayout;
    private LinearLayout first_ll,second_ll;
    private boolean isLlShow=true;
    private PopupWindowFactory pop;
    private RelativeLayout msgNotifiRel, hisNotifiRel;
    private VolleyHttpclient volley;
    private int flag=1;
    private AnimatorUtils animatorUtils;
    private float startX,endX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        token = readToken();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.mainhomepage_activity);
        // initPingban and initView both look up views, so they must run after setContentView.
        initPingban();
        RequestPermiss.verifyStorgePermissions(HomePageActivity.this);
        // usernameTxt is looked up here because initView writes the greeting into it.
        usernameTxt = (TextView) findViewById(R.id.username);
        animatorUtils = new AnimatorUtils(context);
        initView();
        volley = new VolleyHttpclient(HomePageActivity.this);
        // The holder must be attached before the request is sent, so that the reply reaches
        // handlerMessage on this activity.
        volley.handler = new HandlerUtils.HandlerHolder(HomePageActivity.this);
        UpdateEdition();
        StartActionService();
        // Only the first page of StaticConst.PGSIZE records is requested.
        volley.getStringVolleyHead(StaticConst.MESSAGEURL + "1" + "&pgSize=" + StaticConst.PGSIZE);
        // notification places the badge from historyImg.getRight(), which stays 0 until the view
        // has been laid out. The 100 ms delay gives the first layout pass time to run before the
        // unread count is drawn.
        mHandler.sendEmptyMessageDelayed(10086,100);
    }

    private void initPingban() {
        gouyinLayout = (LinearLayout) findViewById(R.id.gouyinll);
        earlyLayout = (LinearLayout) findViewById(R.id.earlyll);
        gouyinBtn = (ImageView) findViewById(R.id.gouyin_btn);
        earlyBtn = (ImageView) findViewById(R.id.early_btn);
        first_ll = (LinearLayout) findViewById(R.id.first_ll);
        second_ll = (LinearLayout) findViewById(R.id.second_ll);
        FrameLayout bottomFrame= (FrameLayout) findViewById(R.id.bottom_frame);
        gouyinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                earlyLayout.setVisibility(View.INVISIBLE);
                if (isLlShow) {
                    gouyinLayout.setVisibility(View.VISIBLE);
                    animatorUtils.translationX(first_ll, second_ll);
                    isLlShow = false;
                    flag=2;
                } else {
                    animatorUtils.translationX2(first_ll, second_ll);
                    isLlShow = true;
                    flag=1;
                }
            }
        });
        earlyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gouyinLayout.setVisibility(View.INVISIBLE);
                if (isLlShow) {
                    earlyLayout.setVisibility(View.VISIBLE);
                    animatorUtils.translationX2(second_ll, first_ll);
                    isLlShow = false;
                    flag=3;
                } else {
                    animatorUtils.translationX(second_ll, first_ll);
                    isLlShow = true;
                    flag=1;
                }
            }
        });
        bottomFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = event.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        endX = event.getX();
                        // This is a signed distance, not an absolute one. Dragging from x=100 to
                        // x=150 gives 50, which passes the 30 px threshold as a rightward swipe.
                        // In state 1, moves within 30 px either way change nothing.
                        float distanceX = endX - startX;
                        // flag records which panel is open: 1 means none, 2 the gouyin panel, 3
                        // the early panel. isLlShow is true exactly when flag is 1, so the buttons
                        // and swipes must always update both together.
                        switch (flag){
                            case 1:
                                if (distanceX > 30) {
                                    earlyLayout.setVisibility(View.INVISIBLE);
                                    gouyinLayout.setVisibility(View.VISIBLE);
                                    animatorUtils.translationX(first_ll, second_ll);
                                    isLlShow = false;
                                    flag=2;
                                } else if (distanceX < -30) {
                                    gouyinLayout.setVisibility(View.INVISIBLE);
                                    earlyLayout.setVisibility(View.VISIBLE);
                                    animatorUtils.translationX2(second_ll, first_ll);
                                    isLlShow = false;
                                    flag=3;
                                }
                                break;
                            case 2:
                                // While the gouyin panel is open, any rightward move is left
                                // unconsumed. Only a leftward move beyond 30 px closes the panel.
                                if (distanceX > 0) {
                                    return false;
                                } else if (distanceX < -30) {
                                    animatorUtils.translationX2(first_ll, second_ll);
                                    isLlShow = true;
                                    flag=1;
                                }
                                break;
                            case 3:
                                // While the early panel is open, any rightward move closes it. A
                                // leftward move beyond 30 px is left unconsumed.
                                if (distanceX > 0) {
                                    animatorUtils.translationX(second_ll, first_ll);
                                    isLlShow = true;
                                    flag=1;
                                } else if (distanceX < -30) {
                                    return false;
                                }
                                break;
                        }
                        break;
                }
                // Returning true for ACTION_DOWN keeps ACTION_UP coming to this listener.
                // Returning false there would mean no swipe is ever detected.
                return true;
            }
        });
    }

    /**
     * Draws a round badge with msg near the top-right corner of view, inside layout.
     */
    private void notification(RelativeLayout layout,View view,String msg,int txtsize,int ll_wh){
        int right = view.getRight();
        TextView txt = new TextView(context);
        txt.setText(msg);
        txt.setTextSize(txtsize);
        txt.setGravity(Gravity.CENTER);
        txt.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ll_wh, ll_wh);
        // The badge is an ll_wh square whose left edge sits a third of its width inside the icon's
        // right edge. With right 200 and ll_wh 50 the margin is 200 - 16 = 184, using integer
        // division. getRight is measured from the icon's parent, so the badge lines up only when
        // that parent starts where layout starts.
        rlp.setMargins(right-ll_wh/3, 0, 0, 0);
        txt.setLayoutParams(rlp);
        txt.setBackgroundResource(R.drawable.roundbg);
        // Each call adds another TextView, and nothing here removes an earlier badge.
        layout.addView(txt);
    }

    @SuppressLint({ "ResourceAsColor", "NewApi" })
    private void initView() {
        msgNotifiRel = (RelativeLayout) findViewById(R.id.messnotifi);
        hisNotifiRel = (RelativeLayout) findViewById(R.id.historytifi);
        final SimpleDraweeView loginHeadImg = (SimpleDraweeView)findViewById(R.id.login_img);
        final ImageView scanImg = (ImageView)findViewById(R.id.scanimg);
        historyImg = (ImageView)findViewById(R.id.history);
        messageImg = (ImageView)findViewById(R.id.message);
        String userHeadImgUrl = SharePreUtils.readUserImgUrl(context);
        if(userHeadImgUrl!=null) {
            // The avatar loads only when a stored path exists. The path is appended as is to the
            // host.
            loginHeadImg.setImageURI("http://www.avatars.example" + userHeadImgUrl);
        }
        String tiitle = getResources().getString(R.string.homework);
        // The homework string is a format pattern that receives the stored user name.
        usernameTxt.setText(String.format(tiitle,SharePreUtils.readUserPTName(context)));
        historyImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent historyIntent = new Intent(context,MessageShowActivity.class);
                historyIntent.putExtra("Date","History");
                startActivity(historyIntent);
                // The history and message buttons both open MessageShowActivity and finish this
                // page. Only the "Date" extra tells them apart, so those values are passed exactly
                // as written.
                finish();
            }
        });
        messageImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent messageIntent = new Intent(context,MessageShowActivity.class);
                messageIntent.putExtra("Date","meaasge");
                startActivity(messageIntent);
                finish();
            }
        });
        scanImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentIntegrator intentIntegrator = new IntentIntegrator(HomePageActivity.this);
                intentIntegrator.setCaptureActivity(MipcaActivityCapture.class)
                .setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
                .setPrompt("请对准二维码")
                .setOrientationLocked(false)
                .setCameraId(0)//0后置，1前置
                .setBeepEnabled(true)
                .setBarcodeImageEnabled(false)//图片产生保存
                .initiateScan();
            }
        });
        loginHeadImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FrameLayout layout_root = (FrameLayout)findViewById(R.id.parent_layout);
                RelativeLayout head_tittle_layout = (RelativeLayout) findViewById(R.id.head_tittle_layout);
                imgsetting(layout_root,head_tittle_layout);
            }
        });
        ImageView gouyinImg = (ImageView)findViewById(R.id.gouyin_img);
        gouyinImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomePageActivity.this,GouyinMainActivity.class);
                intent.putExtra("flag",4);
                startActivity(intent);
            }
        });


        ImageView studyTerms = (ImageView) findViewById(R.id.studyTerms);
        studyTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent homeworkIntent = new Intent(context, TermsMainActivity.class);
                startActivity(homeworkIntent);
            }
        });
        ImageView studyPhrase = (ImageView) findViewById(R.id.studyPhrase);
        studyPhrase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent homeworkIntent = new Intent(context, PhraseMainActivity.class);
                startActivity(homeworkIntent);
            }
        });
        ImageView studyEssays = (ImageView) findViewById(R.id.studyEssays);
        studyEssays.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,EssaysMainActivity.class);
                startActivity(intent);
            }
        });
        ImageView studySentence = (ImageView) findViewById(R.id.studySentence);
        studySentence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,SentenceMainActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for request codes that did not come from
        // IntentIntegrator. getContents is null when the scan was cancelled. In either case
        // nothing is opened.
        IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (intentResult != null && intentResult.getContents() != null) {
            Intent scanIntent = new Intent(context,ScanResultActivity.class);
            Bundle bunde = new Bundle();
            bunde.putString("result",intentResult.getContents());
            scanIntent.putExtra("Date",bunde);
            startActivity(scanIntent);
        }
        // super still runs for every result, so other request codes reach the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void imgsetting(FrameLayout layout,RelativeLayout layout1){
        View contentView = null;
        // paidOrMobile picks between two popup layouts. Both must contain user_ask, user_setting
        // and user_change, or the lookups below return null.
        if(paidOrMobile) {
            contentView = LayoutInflater.from(context).inflate(R.layout.settting_pop, null);
        }else {
            contentView = LayoutInflater.from(context).inflate(R.layout.mbsettting_pop, null);
        }
        TextView userAskTxt = (TextView) contentView.findViewById(R.id.user_ask);
        userAskTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                boolean flag = isQQClientAvailable(context);
                if(flag == true) {
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin=10000000";
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    // Without a matching activity, startActivity would throw
                    // ActivityNotFoundException. So the link opens only when something can handle
                    // it; otherwise the tap just dismisses the popup.
                    if (isValidIntent(context, intent)) {
                        startActivity(intent);
                    }
                }else {
                    showToast("请先安装QQ！");
                }
            }
        });
        TextView userSettingTxt = (TextView) contentView.findViewById(R.id.user_setting);
        userSettingTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                String strurl = "https://www.portal.example/client/index?token="+token+"&url=https://www.portal.example/kfycenter";
                Uri content_url = Uri.parse(strurl);
                intent.setData(content_url);
                startActivity(intent);
            }
        });
        TextView userChangeTxt = (TextView) contentView.findViewById(R.id.user_change);
        userChangeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                Intent intent = new Intent(HomePageActivity.this,LoginActivity.class);
                intent.putExtra("date","from homepage");
                startActivity(intent);
                finish();
            }
        });
        // pop is replaced each time the popup opens. The click handlers above read the field when
        // clicked, so they dismiss this newest popup.
        pop = new PopupWindowFactory(context,contentView);
        // The popup is placed 40 px from the start edge and 20 px below the bottom of the header
        // layout.
        pop.showAtLocation(layout, Gravity.TOP|Gravity.START,40, layout1.getHeight()+20);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Pairs with StartActionService in onCreate, so the service started by this page is
        // stopped when the page is destroyed.
        StopActionService();
        super.onDestroy();
    }

    private void StartActionService(){
        Intent startIntent = new Intent(context, ActionService.class);
        startService(startIntent);
    }
    private void StopActionService(){
        Intent stopIntent = new Intent(context, ActionService.class);
        stopService(stopIntent);
    }

    /**
     * Returns true when either listed package name is installed, compared ignoring case. A null
     * package list counts as not installed.
     */
    private boolean isQQClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equalsIgnoreCase("com.tencent.qqlite") || pn.equalsIgnoreCase("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断是否有可处理该 Intent 的 Activity
     */
    private boolean isValidIntent(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, 0);
        if (!resolveInfo.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Uses its own Httprequest with a handler bound to this activity, so its reply also arrives
     * through handlerMessage.
     */
    private void UpdateEdition() {
        Httprequest volley = new Httprequest();
        volley.handler = new HandlerUtils.HandlerHolder(HomePageActivity.this);
        volley.sendRequestWithHttpClient(StaticConst.UPDATEURL);
    }

    /**
     * Created at field initialization, so it already exists when onCreate posts the delayed 10086
     * message. Its messages are delivered to handlerMessage.
     */
    private Handler mHandler = new HandlerUtils.HandlerHolder(this);
    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what){
            case 10086:
                // Counts local rows whose hasread is "n". The history badge appears only when at
                // least one such row exists, using text size 12 or 8 depending on paidOrMobile and
                // always 50 px square.
                MyDatabaseHelper mDbHelper = new MyDatabaseHelper(context, "ComitResultdb.db",null, 2);
                String sulsql = "select * from comitresult";
                List<String> listdbStr = new ArrayList<>();
                Cursor cursor = mDbHelper.getWritableDatabase().rawQuery(sulsql, null);
                if(cursor!=null&&cursor.getCount()!=0) {
                    while (cursor.moveToNext()) {
                        String comnum = cursor.getString(cursor.getColumnIndex("hasread"));
                        if (comnum.equals("n")) {
                            listdbStr.add("yidu");
                        }
                    }
                    if(listdbStr.size()!=0){
                        if(paidOrMobile) {
                            notification(hisNotifiRel, historyImg, "" + listdbStr.size(), 12, 50);
                        }else {
                            notification(hisNotifiRel, historyImg, "" + listdbStr.size(), 8, 50);
                        }
                    }
                }
                cursor.close();
                mDbHelper.close();
                break;
            case 3001:
                // The reply is matched against the exact server phrase. On a match the user is
                // asked to log in again; any other failure is shown as a connection problem.
                if(msg.obj.toString().contains("签名无效")){
                    showDialog(new DialogListener() {
                        @Override
                        public void sure() {
                            Intent intent = new Intent(context,LoginActivity.class);
                            intent.putExtra("date","from homepage");
                            startActivity(intent);
                            finish();
                        }
                    });
                }else {
                    ToastHelper.show(HomePageActivity.this,"请检查网络是否连接！");
                }
                break;
            case 9001:
                L.d("TAG",msg.obj.toString());
                break;
            case 4001:
                // "Data" is cast to a JSON array whose records carry RecordTime and HasRead.
                JSONArray jsonArray = (JSONArray) JSONObject.parseObject(msg.obj.toString()).get("Data");
                List<String> unreadMessages = new ArrayList<>();
                if(jsonArray.size()!=0){
                    for(int i=0;i<jsonArray.size();i++){
                        try {
                            JSONObject jsonDateObject = jsonArray.getJSONObject(i);
                            String dateTime = jsonDateObject.getString("RecordTime");
                            // RecordTime of the form yyyy-MM-ddTHH:mm:ss.SSS becomes yyyy-MM-dd
                            // HH:mm:ss: the T turns into a space and the part from the first "."
                            // is dropped.
                            dateTime = dateTime.replace("T"," ");
                            List<String> strTimes = SplitStringUtil.splitString(dateTime,".");
                            String reoderTime = strTimes.get(0);
                            String hasRead = jsonDateObject.getString("HasRead");
                            if(hasRead.equals("n")&&TimeUtils.comerTime(reoderTime)) {
                                // Only the list size is used; each entry just marks one qualifying
                                // record.
                                unreadMessages.add("hasred" + i);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if(unreadMessages.size()!=0){
                        if(paidOrMobile) {
                            notification(msgNotifiRel, messageImg, "" + unreadMessages.size(), 12, 50);
                        }else {
                            notification(msgNotifiRel, messageImg, "" + unreadMessages.size(), 8, 50);
                        }
                    }
                }else {
                    // An empty Data array is reported as an accountID problem rather than shown as
                    // a zero badge.
                    showToast("accountID错误！");
                }
                break;
            case 10010:
                // The update response arrives as a String in msg.obj and is passed unchanged to
                // checkUpdate.
                String updateXml = (String) msg.obj;
                UpdateManager manager = new UpdateManager(HomePageActivity.this, getFragmentManager());
                // 检查软件更新
                manager.checkUpdate(updateXml);
                break;
        }
    }
}
