/*
 * Shows one of two lists, chosen by the "Date" extra. With "History", it loads locally stored
 * submission results from the comitresult table once and marks them all read on exit. Otherwise it
 * pages server messages: onCreate requests page 1, the reply comes back through handlerMessage as
 * 4001 and builds the adapter, and each load-more asks for the next page, which arrives as 23333
 * and is added to the same list. Tapping a message marks it read on the server, checks its
 * seven-day validity and opens the screen for its homework type.
 */
package com.example.earlylanguage.headhomepae;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.example.earlylanguage.BaseActivity;
import com.example.earlylanguage.GouyinMainActivity;
import com.example.earlylanguage.HomePageActivity;
import com.example.earlylanguage.R;
import com.example.earlylanguage.TestActivity;
import com.example.earlylanguage.adapter.MessageAda;
import com.example.earlylanguage.defineview.LoadMoreListView;
import com.example.earlylanguage.dialoginterface.DialogListener;
import com.example.earlylanguage.entity.Initials;
import com.example.earlylanguage.essays.ELearnShowListActivity;
import com.example.earlylanguage.jdbc.DBManager;
import com.example.earlylanguage.jdbc.MyDatabaseHelper;
import com.example.earlylanguage.login.LoginActivity;
import com.example.earlylanguage.phrase.PhraseListShowActivity;
import com.example.earlylanguage.sentence.know.SKonwMainActivity;
import com.example.earlylanguage.sentence.learn.SStudyActivity;
import com.example.earlylanguage.staticstate.StaticConst;
import com.example.earlylanguage.terms.know.TermsKnowActivity;
import com.example.earlylanguage.terms.learn.TermsLearnActivity;
import com.example.earlylanguage.utils.HandlerUtils;
import com.example.earlylanguage.utils.L;
import com.example.earlylanguage.utils.SplitStringUtil;
import com.example.earlylanguage.utils.ToastHelper;
import com.example.earlylanguage.utils.VolleyHttpclient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 消息界面
 */
public class MessageShowActivity extends BaseActivity implements HandlerUtils.OnReceiveMessageListener {
    /**
     * Backing list shared with the adapter; josnArrayToInitials appends to this same object and
     * returns it, so notifyDataSetChanged is enough to show new pages.
     */
    private List<Initials> listInitial = new ArrayList<Initials>();
    private VolleyHttpclient volley;
    private LoadMoreListView listview;
    private ProgressBar pb;
    private Context context;
    private TextView nodate;
    private MyDatabaseHelper mDbHelper;
    private DBManager mDbManager;
    /**
     * Mode switch read from the "Date" extra; the value "History" selects the local list and every
     * other value selects server messages.
     */
    private String flag;
    private MessageAda msgada;
    /**
     * Last requested page number; the first request hard-codes page 1, so the first loadMore asks
     * for page 2.
     */
    private int index = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // paidOrMobile picks the landscape layout and, on exit, the home screen to return to.
        if (paidOrMobile) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setContentView(R.layout.messageshow_activity);
        } else {
            setContentView(R.layout.mbmessageshow_activity);
        }
        nodate = findViewById(R.id.nodates);
        context = this;
        pb = findViewById(R.id.progress);
        listview = findViewById(R.id.msglistview);
        volley = new VolleyHttpclient(context);
        if (getIntent().getExtras() != null)
            flag = (String) getIntent().getExtras().get("Date");
        TextView text = (TextView) findViewById(R.id.titte);
        if (flag.equals("History")) {
            text.setText("历史记录");
            //先读取本地的历史数据
            mDbManager = DBManager.getInstance(context);
            // Opens the local results database by file name at schema version 2.
            mDbHelper = new MyDatabaseHelper(context, "ComitResultdb.db", null, 2);
            String sql = "select * from comitresult";
            Cursor cursor = mDbHelper.getWritableDatabase().rawQuery(sql, null);
            pb.setVisibility(View.GONE);
            if (cursor != null && cursor.getCount() != 0) {
                // Each row becomes one entry whose time, read flag and state come from comittime,
                // hasread and type, with the entry type fixed to "1". The list is re-sorted by
                // Initials' natural order after every add.
                while (cursor.moveToNext()) {
                    Initials initial = new Initials();
                    String type = cursor.getString(cursor.getColumnIndex("type"));
                    String comittime = cursor.getString(cursor.getColumnIndex("comittime"));
                    String hasread = cursor.getString(cursor.getColumnIndex("hasread"));
                    initial.setTime(comittime);
                    initial.setContent(hasread);
                    initial.setState(type);
                    initial.setType("1");
                    listInitial.add(initial);
                    Collections.sort(listInitial);
                }
                msgada = new MessageAda(listInitial, context, paidOrMobile, flag);
                listview.setAdapter(msgada);
            } else {
                nodate.setVisibility(View.VISIBLE);
                listview.setVisibility(View.GONE);
            }
            cursor.close();
        } else {
            text.setText("消息通知");
            volley.getStringVolleyHead(StaticConst.MESSAGEURL + "1&pgSize=" + StaticConst.PGSIZE);
        }
        // Server replies are routed to handlerMessage through this holder; both modes set it.
        volley.handler = new HandlerUtils.HandlerHolder(this);
        // Only message mode gets load-more and item clicks, so history rows open nothing.
        if (!flag.equals("History")) {
            // Load-more belongs to the messages; history is the local results alone.
            listview.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
                @Override
                public void onloadMore() {
                    loadMore();
                }
            });
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                    // Row position indexes straight into listInitial, which relies on the adapter
                    // showing that list in the same order.
                    Initials initial = listInitial.get(position);
                    final String id = initial.getPrescriptionID();
                    ImageView messageimg = (ImageView) view.findViewById(R.id.messsageImg);
                    // Switches the row icon right away; the read request below is sent without
                    // waiting for its reply.
                    messageimg.setImageResource(R.mipmap.messageiconnor);
                    String type = initial.getType();
                    //读取过后将消息置为已读
                    String url = "https://api.service.example/client/SetMessageRead?token=" + readToken() + "&msgid=" + id;
                    volley.getStringVolley(url);
                    //判断作业的有效期
                    String time = SplitStringUtil.splitString(initial.getTime(), " ").get(0);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.SIMPLIFIED_CHINESE);
                    long oldTime = 0;
                    try {
                        Date date = sdf.parse(time);
                        // Converts to whole days since the epoch. If parsing fails, oldTime stays
                        // 0, so the message is treated as expired.
                        oldTime = date.getTime() / 1000 / 60 / 60 / 24;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    long nowTime = new Date().getTime() / 1000 / 60 / 60 / 24;
                    // A message stays valid for seven days after its date. If it is on day 100,
                    // day 107 still opens it (107 < 107 is false), while day 108 reports it
                    // expired.
                    if (oldTime + 7 < nowTime) {
                        //过期了
                        ToastHelper.show(context, "已过期");
                    } else {
                        //做点击事件
                        intentActivityTag(type);
                    }
                }
            });

        }
        ImageView imgback = (ImageView) findViewById(R.id.goback);
        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving history marks every stored result as read, not just the ones shown.
                if (flag.equals("History")) {
                    String sql = "update comitresult set hasread = 'y'";
                    mDbManager.execSql(mDbHelper.getWritableDatabase(), sql);
                }
                //返回
                if (paidOrMobile) {
                    Intent intent = new Intent(context, HomePageActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context, TestActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        });
    }

    /**
     * 按作业类型跳转到对应界面
     */
    private void intentActivityTag(String type) {
        // Maps the server homework type to its screen. Types 1, 2 and 15 share GouyinMainActivity,
        // told apart by flag 1, 2 and 3. Any other type only shows a toast saying the homework is
        // not available here.
        switch (type) {
            case "1":
                Intent intent1 = new Intent(context, GouyinMainActivity.class);
                intent1.putExtra("flag", 1);
                context.startActivity(intent1);
                break;
            case "2":
                Intent intent2 = new Intent(context, GouyinMainActivity.class);
                intent2.putExtra("flag", 2);
                context.startActivity(intent2);
                break;
            case "5":
                //词语学习
                Intent intent3 = new Intent(context, TermsLearnActivity.class);
                context.startActivity(intent3);
                break;
            case "6":
                //词语了解
                Intent intent4 = new Intent(context, TermsKnowActivity.class);
                context.startActivity(intent4);
                break;
            case "8":
                Intent intent5 = new Intent(context, PhraseListShowActivity.class);
                context.startActivity(intent5);
                break;
            case "9":
                //句子了解
                Intent intent6 = new Intent(context, SKonwMainActivity.class);
                context.startActivity(intent6);
                break;
            case "10":
                Intent intent7 = new Intent(context, ELearnShowListActivity.class);
                context.startActivity(intent7);
                break;
            case "11":
                //句子学习
                Intent intent8 = new Intent(context, SStudyActivity.class);
                context.startActivity(intent8);
                break;
            case "15":
                Intent intent9 = new Intent(context, GouyinMainActivity.class);
                intent9.putExtra("flag", 3);
                context.startActivity(intent9);
                break;
            default:
                showToast("作业未开通，请在电脑端小小虎使用本作业");
                break;
        }
    }

    /**
     * 加载更多
     */
    private void loadMore() {
        // The counter moves forward before the reply arrives, so a failed or empty page is not
        // requested again.
        index++;
        volley.getStringPgMessage(StaticConst.MESSAGEURL + index + "&pgSize=" + StaticConst.PGSIZE);
    }

    /**
     * 重写手机返回键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same exit path as the back arrow: mark history read, open the home screen for this
        // layout, and finish. The event is still passed to the superclass afterwards.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (flag.equals("History")) {
                String sql = "update comitresult set hasread= 'y'";
                mDbManager.execSql(mDbHelper.getWritableDatabase(), sql);
            }
            //返回

            if (paidOrMobile) {
                Intent intent = new Intent(context, HomePageActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(context, TestActivity.class);
                startActivity(intent);
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 转换成类
     */
    private List<Initials> josnArrayToInitials(JSONArray jsonArray) {
        // Only items with a "Data" object are added. An item whose parse throws JSONException is
        // skipped, and the loop goes on with the rest.
        for (int i = 0; i < jsonArray.size(); i++) {
            Initials initial = new Initials();
            JSONObject jsonObject;
            try {
                jsonObject = jsonArray.getJSONObject(i);
                JSONObject jsondateObject = (JSONObject) jsonObject.get("Data");
                String prescriptionId = jsonObject.getString("ID");
                initial.setPrescriptionID(prescriptionId);
                L.d("TAG", "处方编号=" + prescriptionId);
                if (jsondateObject != null) {
                    // RecordTime such as "yyyy-MM-ddTHH:mm:ss.fff" becomes "yyyy-MM-dd HH:mm:ss":
                    // the T turns into a space and the fraction after "." is dropped. This gives
                    // the space-separated form the click handler splits.
                    List<String> strs = SplitStringUtil.splitString(jsondateObject.getString("RecordTime").replace("T", " "), ".");
                    // If the split yields nothing, the item is still added, but without time, read
                    // flag, teacher or type.
                    if (strs.size() > 0) {
                        initial.setTime(strs.get(0));
                        String hasRead = jsonObject.getString("HasRead");
                        initial.setContent(hasRead);
                        String teacher = jsondateObject.getString("TeacherName");
                        initial.setTeacherName(teacher);
                        String type = jsondateObject.getString("Type");
                        initial.setType(type);
                    }
                    listInitial.add(initial);
                    Collections.sort(listInitial);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return listInitial;

    }

    @Override
    public void handlerMessage(Message msg) {
        // Dispatches Volley results by code: 4001 for the first page, 23333 for later pages, 3001
        // for errors and 1000 is only logged.
        switch (msg.what) {
            //获取到消息
            case 1000:
                L.d("TAG", "消息=" + msg.obj.toString());
                break;
            //异常
            case 3001:
                pb.setVisibility(View.GONE);
                // An error text containing "签名无效" leads to a dialog that reopens login. Any other
                // error replaces the list with a network hint.
                if (msg.obj.toString().contains("签名无效")) {
                    showDialog(new DialogListener() {
                        @Override
                        public void sure() {
                            Intent intent = new Intent(context, LoginActivity.class);
                            intent.putExtra("date", "from homepage");
                            startActivity(intent);
                            finish();
                        }
                    });
                } else {
                    nodate.setVisibility(View.VISIBLE);
                    nodate.setText("请检查网络！");
                    listview.setVisibility(View.GONE);
                }
                break;
            case 23333:
                JSONObject messagejson = JSONObject.parseObject(msg.obj.toString());
                JSONArray jsonArrayend = (JSONArray) messagejson.get("Data");
                // An empty later page changes nothing, and setLoadCompleted is not called.
                if (jsonArrayend.size() != 0) {
                    listInitial = josnArrayToInitials(jsonArrayend);
                    // This relies on msgada having been created by an earlier 4001 reply.
                    msgada.notifyDataSetChanged();
                    listview.setLoadCompleted();
                }
                break;
            case 4001:
                JSONObject messagejsonhead = JSONObject.parseObject(msg.obj.toString());
                JSONArray jsonArray = (JSONArray) messagejsonhead.get("Data");
                //先判断是否还有数据
                if (jsonArray.size() != 0) {
                    listInitial = josnArrayToInitials(jsonArray);
                    msgada = new MessageAda(listInitial, context, paidOrMobile, flag);
                    listview.setAdapter(msgada);
                    pb.setVisibility(View.GONE);
                    msgada.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

}
