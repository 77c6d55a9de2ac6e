package com.example.earlylanguage;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.example.earlylanguage.camerascan.MipcaActivityCapture;
import com.example.earlylanguage.camerascan.ScanResultActivity;
import com.example.earlylanguage.essays.ELearnShowListActivity;
import com.example.earlylanguage.headhomepae.MessageShowActivity;
import com.example.earlylanguage.jdbc.MyDatabaseHelper;
import com.example.earlylanguage.login.LoginActivity;
import com.example.earlylanguage.permiss.RequestPermiss;
import com.example.earlylanguage.phrase.PhraseListShowActivity;
import com.example.earlylanguage.sentence.know.SKonwMainActivity;
import com.example.earlylanguage.sentence.learn.SStudyActivity;
import com.example.earlylanguage.service.ActionService;
import com.example.earlylanguage.sharepreferences.SharePreUtils;
import com.example.earlylanguage.staticstate.StaticConst;
import com.example.earlylanguage.terms.know.TermsKnowActivity;
import com.example.earlylanguage.terms.learn.TermsLearnActivity;
import com.example.earlylanguage.update.Httprequest;
import com.example.earlylanguage.update.UpdateManager;
import com.example.earlylanguage.utils.HandlerUtils;
import com.example.earlylanguage.utils.L;
import com.example.earlylanguage.utils.SplitStringUtil;
import com.example.earlylanguage.utils.TimeUtils;
import com.example.earlylanguage.utils.ToastHelper;
import com.example.earlylanguage.utils.VolleyHttpclient;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends BaseActivity implements HandlerUtils.OnReceiveMessageListener {
    private WebView mWebView;
    private Context context;
    private ImageView messageImg;
    private SlidingMenu menu;
    private String url = "https://app-content.example/ios/index1.html";
    private String setTingUrl = "https://app-content.example/ios/zhanghu2.html";
    private VolleyHttpclient volley;
    private RelativeLayout msgNotifiRel;
    private RelativeLayout hisNotifiRel;
    private ImageView historyImg;
    private Handler mHandler = new HandlerUtils.HandlerHolder(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atest);
        context = this;
        volley = new VolleyHttpclient(context);
        volley.handler = new HandlerUtils.HandlerHolder(this);
        scanning();
        initWebview(url);
        messageAndHistory();
        StartActionService();
        RequestPermiss.verifyStorgePermissions(this);
        UpdateEdition();
        slidingMenu();
        ImageView loginHeadImg = (ImageView) findViewById(R.id.login_img);
        loginHeadImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.showMenu();
            }
        });
    }

    /**
     * Requests the latest version info; the answer arrives as message 10010.
     */
    private void UpdateEdition() {
        Httprequest volley = new Httprequest();
        volley.handler = new HandlerUtils.HandlerHolder(this);
        volley.sendRequestWithHttpClient(StaticConst.UPDATEURL);
    }

    /**
     * Loads unread messages and history entries and wires up their buttons.
     */
    private void messageAndHistory() {
        volley.getStringVolleyHead(StaticConst.MESSAGEURL + "1&pgSize=" + StaticConst.PGSIZE);
        mHandler.sendEmptyMessageDelayed(10086, 100);
        msgNotifiRel = (RelativeLayout) findViewById(R.id.messnotifi);
        hisNotifiRel = (RelativeLayout) findViewById(R.id.historytifi);
        historyImg = (ImageView) findViewById(R.id.history);
        messageImg = (ImageView) findViewById(R.id.message);
        historyImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context, MessageShowActivity.class);
                intent.putExtra("Date", "History");
                startActivity(intent);
                finish();
            }
        });
        messageImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context, MessageShowActivity.class);
                intent.putExtra("Date", "meaasge");
                startActivity(intent);
                finish();
            }
        });
    }

    private void initWebview(String tagUrl) {
        mWebView = (WebView) findViewById(R.id.webview);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(true);
        settings.setTextZoom(100);
        // Exposed to the page's JavaScript under the name "tiger"
        AndroidtoJs mJs = new AndroidtoJs();
        mWebView.addJavascriptInterface(mJs, "tiger");
        mWebView.loadUrl(tagUrl);
        // Swallow long clicks so no text selection or context menu appears
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        MyWebViewClient client = new MyWebViewClient();
        mWebView.setWebViewClient(client);
    }

    /**
     * Methods callable from the web pages' JavaScript.
     */
    public class AndroidtoJs {

        @JavascriptInterface
        public void intentEssays() {
            Intent intent = new Intent(context, ELearnShowListActivity.class);
            TestActivity.this.startActivity(intent);
        }

        @JavascriptInterface
        public void intentPhrase() {
            Intent intent = new Intent(context, PhraseListShowActivity.class);
            TestActivity.this.startActivity(intent);
        }

        @JavascriptInterface
        public void intentSentenceLearn() {
            Intent intent = new Intent(context, SStudyActivity.class);
            TestActivity.this.startActivity(intent);
        }

        @JavascriptInterface
        public void intentSentenceKnow() {
            Intent intent = new Intent(context, SKonwMainActivity.class);
            TestActivity.this.startActivity(intent);
        }

        @JavascriptInterface
        public void intentTremLearn() {
            Intent intent = new Intent(context, TermsLearnActivity.class);
            TestActivity.this.startActivity(intent);
        }

        @JavascriptInterface
        public void intentTremKnow() {
            Intent intent = new Intent(context, TermsKnowActivity.class);
            TestActivity.this.startActivity(intent);
        }

        @JavascriptInterface
        public void intentGouyin(int i) {
            Intent intent = new Intent(context, GouyinMainActivity.class);
            intent.putExtra("flag", i);
            TestActivity.this.startActivity(intent);
        }

        @JavascriptInterface
        public String getUserName() {
            return SharePreUtils.readUserPTName(context);
        }

        @JavascriptInterface
        public String getUserImg() {
            return "http://www.rehab-portal.example" + SharePreUtils.readUserImgUrl(context);
        }

        @JavascriptInterface
        public String gecardPoints() {
            L.d("TAG", "" + SharePreUtils.readcardPoints(context));
            return "" + SharePreUtils.readcardPoints(context);
        }

        @JavascriptInterface
        public void intenChangeUser() {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("date", "from" + " homepage");
            startActivity(intent);
            TestActivity.this.finish();
        }

        @JavascriptInterface
        public void intenAskQQ() {
            boolean qqAvailable = isQQClientAvailable(context);
            if (qqAvailable) {
                String url = "mqqwpa://im/chat?chat_type=wpa&uin=123456789";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (isValidIntent(context, intent)) {
                    startActivity(intent);
                }
            } else {
                showToast("\u8bf7\u5148\u5b89\u88c5QQ\uff01");
            }
        }

        @JavascriptInterface
        public void intenPersonalCenter() {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            String strurl = "https://www.rehab-portal.example/client/index?token=" + SharePreUtils.readToken2(context) + "&url=https://www.rehab-portal.example/kfycenter";
            Uri content_url = Uri.parse(strurl);
            intent.setData(content_url);
            startActivity(intent);
        }

    }

    /**
     * Starts the QR/barcode scanner when the scan icon is tapped.
     */
    private void scanning() {

        ImageView scanImg = (ImageView) findViewById(R.id.scanimg);
        scanImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                new IntentIntegrator(TestActivity.this).setCaptureActivity(MipcaActivityCapture.class)
                        .setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
                        .setPrompt("\u8bf7\u5bf9\u51c6\u4e8c\u7ef4\u7801").setOrientationLocked(false)
                        .setCameraId(0)
                        .setBeepEnabled(true)
                        .setBarcodeImageEnabled(false)
                        .initiateScan();
            }
        });

    }

    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case 3001:
                ToastHelper.show(context, "\u8bf7\u68c0\u67e5\u7f51\u7edc\u662f\u5426\u8fde\u63a5\uff01");
                break;
            case 4001:
                // Count unread messages newer than the cutoff time
                JSONObject jsonobj = JSONObject.parseObject(msg.obj.toString());
                JSONArray jsonArray = (JSONArray) jsonobj
                        .get("Data");
                List<String> list = new ArrayList<String>();
                if (jsonArray.size() != 0) {
                    for (int i = 0; i < jsonArray.size(); i++) {
                        try {
                            JSONObject jsonDateObject = jsonArray
                                    .getJSONObject(i);
                            String time = jsonDateObject.getString("RecordTime");
                            time = time.replace("T", " ");
                            List<String> timestrs = SplitStringUtil
                                    .splitString(time, ".");
                            String time1 = timestrs.get(0);
                            String hasRead = jsonDateObject.getString("HasRead");
                            if (hasRead.equals("n")
                                    && TimeUtils.comerTime(time1)) {
                                list.add("hasred"+i);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (list.size() != 0) {
                        if (paidOrMobile) {
                            notification(msgNotifiRel, messageImg, list.size() + "", 12, 50);
                        } else {
                            notification(msgNotifiRel, messageImg, list.size() + "", 8, 50);
                        }
                    }
                } else {
                    showToast("accountID\u9519\u8bef\uff01");
                }
                break;
            case 10010:
                String updateXml = (String) msg.obj;
                UpdateManager manager = new UpdateManager(this, getFragmentManager());
                manager.checkUpdate(updateXml);
                break;
            case 10086:
                // Count unread entries in the local result history
                MyDatabaseHelper mDbHelper = new MyDatabaseHelper(context, "ComitResultdb.db", null, 2);
                String sql = "select * from comitresult";
                SQLiteDatabase db = mDbHelper.getWritableDatabase();
                Cursor cursor = db.rawQuery(sql, null);

                if (cursor != null && cursor.getCount() != 0) {
                    List<String> listdbStr = new ArrayList<String>();
                    while (cursor.moveToNext()) {
                        String hasRead = cursor.getString(cursor
                                .getColumnIndex("hasread"));
                        if (hasRead.equals("n")) {
                            listdbStr.add("yidu");
                        }
                    }
                    if (listdbStr.size() != 0) {
                        if (paidOrMobile) {
                            notification(hisNotifiRel, historyImg,
                                    listdbStr.size() + "", 12, 50);
                        } else {
                            notification(hisNotifiRel, historyImg,
                                    listdbStr.size() + "", 8, 50);
                        }
                    }
                }
                cursor.close();
                mDbHelper.close();
                break;
        }
    }

    /**
     * Sets up the sliding side menu holding the settings page.
     */
    private void slidingMenu() {
        menu = new SlidingMenu(context);
        menu.setMode(SlidingMenu.LEFT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.color.homepagefirst);
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        menu.setFadeDegree(0.7f);
        menu.setOffsetFadeDegree(0.5f);
        menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        menu.setMenu(R.layout.mbsettting_pop);
        initWebview2(setTingUrl);

    }

    /**
     * Adds a round badge with the given text beside the target view.
     *
     * @param frameLayout container the badge is added to
     * @param targetview  view the badge is placed next to
     * @param text        badge text
     * @param textsize    text size
     * @param viewWidth   badge width and height
     */
    private void notification(RelativeLayout frameLayout, View targetview,
                              String text, int textsize, int viewWidth) {
        int right = targetview.getRight();
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(textsize);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(viewWidth, viewWidth);
        params.setMargins(right - viewWidth / 3, 0, 0, 0);
        textView.setLayoutParams(params);
        textView.setBackgroundResource(R.drawable.roundbg);
        frameLayout.addView(textView);
    }

    private void initWebview2(String tagUrl) {
        mWebView = (WebView) findViewById(R.id.settingWebview);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(true);
        settings.setTextZoom(100);
        AndroidtoJs mJs = new AndroidtoJs();
        mWebView.addJavascriptInterface(mJs, "tiger");
        mWebView.loadUrl(tagUrl);
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        MyWebViewClient client = new MyWebViewClient();
        mWebView.setWebViewClient(client);
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Keep navigation inside this WebView
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            L.d("TAG", "\u7f51\u9875\u8bf7\u6c42\u51fa\u9519WebResourceRequest=" + request.toString() + "WebResourceError=" + error);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

    }

    private boolean isQQClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equalsIgnoreCase("com.tencent.qqlite")
                        || pn.equalsIgnoreCase("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isValidIntent(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(
                intent, 0);
        return !activities.isEmpty();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanResult != null) {
            // handle scan result
            if (scanResult.getContents() != null) {
                Intent intent = new Intent(TestActivity.this, ScanResultActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("result", scanResult.getContents());
                intent.putExtra("Date", bundle);
                TestActivity.this.startActivity(intent);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        StopActionService();
        super.onDestroy();
    }

    private void StartActionService() {
        Intent intent = new Intent(context, ActionService.class);
        startService(intent);
    }

    private void StopActionService() {
        Intent intent = new Intent(context, ActionService.class);
        stopService(intent);
    }
}
