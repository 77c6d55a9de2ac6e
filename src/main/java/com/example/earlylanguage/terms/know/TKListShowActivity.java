/*
 * Shows one term's four kinds of lesson content (function, features, classification, matching) and
 * starts study or training screens for each kind. onCreate splits the term's content string on ";"
 * into four sections, each split on ","; when a section has a seventh field, that field lists
 * 1-based line numbers into the section's asset table. Each listed line is split on "|" into an
 * entity, named by a lookup in category.txt, and shown grouped by that name in the section's
 * TextView. The entity lists and joined category names built here are what the button listeners
 * later send in a Bundle under the key "Date". The four tables and the category list are read
 * before any section is parsed, because the parsing indexes into them.
 */
package com.example.earlylanguage.terms.know;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.earlylanguage.BaseActivity;
import com.example.earlylanguage.HomePageActivity;
import com.example.earlylanguage.R;
import com.example.earlylanguage.TestActivity;
import com.example.earlylanguage.entity.Category;
import com.example.earlylanguage.entity.Classification;
import com.example.earlylanguage.entity.Features;
import com.example.earlylanguage.entity.Functions;
import com.example.earlylanguage.entity.Matching;
import com.example.earlylanguage.entity.StudyWord;
import com.example.earlylanguage.sharepreferences.SharePreUtils;
import com.example.earlylanguage.utils.SplitStringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 显示Term'中“function”、“features”、“classification”、“matching”的内容的Activity
 */
public class TKListShowActivity extends BaseActivity {
    private Context context;                    // 当前Activity的上下文
    private StudyWord studyWord;                // term对象

    // LinearLayout
    private LinearLayout function_ll, features_ll, classfic_ll, match_ll;

    // 显示内容的TextView
    private TextView contextText, featuresText, classficText, matchText;

    // 学习和训练按钮
    private Button studyBtn1, trainBtn1, studyBtn2, trainBtn2, studyBtn3, trainBtn3, studyBtn4, trainBtn4;
    // 原数据表中获得的学习内容content
    private String content = "";
    // function.txt、features.txt、classification.txt和matching.txt数据表中每一行的内容
    private List<String> fileFuncList = new ArrayList<String>(),
            fileFeatList = new ArrayList<String>(),
            fileMatchList = new ArrayList<String>(),
            fileClassList = new ArrayList<String>();
    // function.txt、features.txt、classification.txt和matching.txt数据表中每一行的内容的实体对象列表
    private ArrayList<Functions> functionsList = new ArrayList<Functions>();
    /**
     * Filled once in onCreate from category.txt before any section is parsed; findSubClassName
     * searches it in file order, so the first row with a matching subClassId wins.
     */
    private List<Category> categoryList = new ArrayList<Category>();
    private ArrayList<Classification> classificationList = new ArrayList<Classification>();
    private ArrayList<Features> featuresList = new ArrayList<Features>();
    private ArrayList<Matching> matchingsList = new ArrayList<Matching>();
    // 下面是为了处理显示内容的StringBuffer
    private StringBuffer sBuffer = new StringBuffer(), sBuffer2 = new StringBuffer(), sBuffer3 = new StringBuffer(), sBuffer4 = new StringBuffer();
    /**
     * Each buffer collects the category names of one section joined by "、", adding a name only
     * when it differs from the previous item's name; the training buttons send this text as
     * "project".
     */
    private StringBuffer tittleBuffer = new StringBuffer(), tittleBuffer2 = new StringBuffer(), tittleBuffer3 = new StringBuffer(), tittleBuffer4 = new StringBuffer();
    /**
     * Shared by all four section loops, but each loop sets it on its first item, so a name from
     * one section never affects the grouping of the next.
     */
    private String lastTittle = "";
    /**
     * Filled only from the function section; the other training buttons read their own section's
     * fields 4 and 5 directly.
     */
    private String workTime = "", accuracy = "";


    /**
     * Does all loading and parsing on the UI thread before any listener is set, so every list and
     * buffer is complete by the time a button can be clicked.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // paidOrMobile is inherited from BaseActivity; it picks one of two layouts here and also
        // the close button's target, so both layouts must contain every view id looked up below.
        if (paidOrMobile) {
            setContentView(R.layout.tklistshow_activity);
        } else {
            setContentView(R.layout.mbtklistshow_activity);
        }

        context = this;

        // 获得启动当前Activity的Intent及用户选择的Term对象
        Intent intent = this.getIntent();
        // The caller must put a Bundle under "Date" holding a StudyWord under "studyWord"; if
        // either is absent the following lines throw.
        Bundle bundle = intent.getBundleExtra("Date");
        studyWord = (StudyWord) bundle.getSerializable("studyWord");

        content = studyWord.getContent();

        // The term's ID is saved through SharePreUtils before anything else uses the term.
        SharePreUtils.savePid(context, studyWord.getID());

        // 获得显示内容的TextView并赋值
        contextText = (TextView) findViewById(R.id.content);
        featuresText = (TextView) findViewById(R.id.feat_content);
        classficText = (TextView) findViewById(R.id.classfic_content);
        matchText = (TextView) findViewById(R.id.matchcontent);

        // 获得显示内容的LinearLayout
        function_ll = (LinearLayout) findViewById(R.id.function_ll);
        features_ll = (LinearLayout) findViewById(R.id.features_ll);
        classfic_ll = (LinearLayout) findViewById(R.id.classfic_ll);
        match_ll = (LinearLayout) findViewById(R.id.match_ll);

        // 获得“function”的学习按钮和训练按钮
        studyBtn1 = (Button) findViewById(R.id.study1_btn);
        trainBtn1 = (Button) findViewById(R.id.train1_btn);

        // 获得“features”的学习按钮和训练按钮
        studyBtn2 = (Button) findViewById(R.id.study2_btn);
        trainBtn2 = (Button) findViewById(R.id.train2_btn);

        // 获得“classification”的学习按钮和训练按钮
        studyBtn3 = (Button) findViewById(R.id.study3_btn);
        trainBtn3 = (Button) findViewById(R.id.train3_btn);

        // 获得“matching”的学习按钮和训练按钮
        studyBtn4 = (Button) findViewById(R.id.study4_btn);
        trainBtn4 = (Button) findViewById(R.id.train4_btn);

        // 从assets中的数据表读取内容，每行为一个元素
        fileFuncList = this.readFile("function.txt");
        fileFeatList = this.readFile("features.txt");
        fileClassList = this.readFile("classification.txt");
        fileMatchList = this.readFile("matching.txt");

        // 读取Category.txt内容
        categoryList = getCategoryList();

        // 学习内容content以“;”分隔为function、features、classification、matching四部分
        List<String> listContents = SplitStringUtil.splitString(content, ";");
        // Indexes 0 to 3 assume the content always has exactly these four sections in this order;
        // fewer sections throw an IndexOutOfBoundsException.
        String function = listContents.get(0);
        // 如：“[11], [function], [07], [8], [180], [4]”
        List<String> listFunction = SplitStringUtil.splitString(function, ",");
        // Time and accuracy are fields 4 and 5 of each section. In the example above these are 180
        // and 4. Each training button passes its own section's two values.
        workTime = listFunction.get(4);
        // Fields are counted from 0, so in "[11], [function], [07], [8], [180], [4]" get(4) is 180
        // and get(5) is 4.
        accuracy = listFunction.get(5);
        String features = listContents.get(1);
        // 如：“[185], [features], [10], [8], [240], [3]”
        List<String> listFeatures = SplitStringUtil.splitString(features, ",");
        String classification = listContents.get(2);
        // 如：“[350], [classification], [10], [42], [35], [4]”
        List<String> listClassification = SplitStringUtil.splitString(classification, ",");
        String mathing = listContents.get(3);
        // 如：“[420], [matching], [16], [8], [108], [12], [20-11-6-3-40-35-22-30-1-42-37-34-26]”
        List<String> listMathing = SplitStringUtil.splitString(mathing, ",");

        // 当拆分的content如果有7列，说明有词汇赋给function，只有6列的表示没有
        if (listFunction.size() == 7) {
            // 展示function
            function_ll.setVisibility(View.VISIBLE);
            // 拆分赋给function的词汇在function.txt中的行数，如：[20-11-6-3-40-35-22-30-1-42-37-34-26]
            List<String> functionContents = SplitStringUtil.splitString(listFunction.get(listFunction.size() - 1), "-");
            // Items are processed in the order the line numbers are listed, which is also the
            // order they appear on screen and in functionsList.
            for (int i = 0; i < functionContents.size(); i++) {
                // 根据function.txt的行数获取该行的内容，如fileStr：“X003|1|brush(刷)|What do you|use this.|for|It is u sed to clean something.|washing stuff|1”
                String fileStr = fileFuncList.get(Integer.parseInt(functionContents.get(i)) - 1);
                // 拆分获取各个列的内容
                List<String> contentStr = SplitStringUtil.splitString(fileStr, "|");
                // 封装为function对象
                Functions functions = listToFuncObj(contentStr);
                // The class id must match a subClassId in category.txt. Otherwise findSubClassName
                // returns null.
                String tittle = findSubClassName(functions.getClassId());
                // The looked-up name is stored on the entity so the study and training screens
                // receive it along with the item.
                functions.setClassName(tittle);
                functionsList.add(functions);
                // 在页面展示学习内容
                if (i == 0) {
                    // Grouping trace: items named brush, comb, cup with names A, A, B give
                    // "A:\bbrush、comb\nB:\bcup" and a title buffer of "A、B". Only neighbouring
                    // items merge, so names A, B, A give "A、B、A".
                    sBuffer.append(tittle + ":\b" + functions.getItemName());
                    tittleBuffer.append(tittle);
                    lastTittle = tittle;
                } else {
                    // A name equal to the previous item's continues the current display line; any
                    // other name starts a new line and is added to the title buffer.
                    if (tittle.equals(lastTittle)) {
                        sBuffer.append("、" + functions.getItemName());
                    } else {
                        tittleBuffer.append("、" + tittle);
                        sBuffer.append("\n" + tittle + ":\b" + functions.getItemName());
                        lastTittle = tittle;
                    }
                }
            }
            // 设置TextView的内容
            contextText.setText(sBuffer.toString());
        }

        // 当拆分的content如果有7列，说明有词汇赋给features，只有6列的表示没有
        if (listFeatures.size() == 7) {
            // 展示features
            features_ll.setVisibility(View.VISIBLE);
            // 拆分赋给features的词汇在features.txt中的行数
            List<String> featContents = SplitStringUtil.splitString(listFeatures.get(listFeatures.size() - 1), "-");
            // Same scheme as the function section, but the rows come from features.txt and fill
            // sBuffer2, tittleBuffer2 and featuresList.
            for (int i = 0; i < featContents.size(); i++) {
                // 根据features.txt的行数获取该行的内容并拆分
                String fileStr = fileFeatList.get(Integer.parseInt(featContents.get(i)) - 1);
                List<String> contentStr = SplitStringUtil.splitString(fileStr, "|");
                // 封装为features对象
                Features feature = listToFeatObj(contentStr);
                String tittle = findSubClassName(feature.getClassId());
                feature.setClassName(tittle);
                featuresList.add(feature);
                // 在界面展示学习内容
                if (i == 0) {
                    sBuffer2.append(tittle + ":\b" + feature.getItemName());
                    tittleBuffer2.append(tittle);
                    lastTittle = tittle;
                } else {
                    if (tittle.equals(lastTittle)) {
                        sBuffer2.append("、" + feature.getItemName());
                    } else {
                        tittleBuffer2.append("、" + tittle);
                        sBuffer2.append("\n" + tittle + ":\b" + feature.getItemName());
                        lastTittle = tittle;
                    }
                }
            }
            // 设置TextView的内容
            featuresText.setText(sBuffer2.toString());
        }

        // 当拆分的content如果有7列，说明有词汇赋给classification，只有6列的表示没有
        if (listClassification.size() == 7) {
            // 展示classification
            classfic_ll.setVisibility(View.VISIBLE);
            // 拆分赋给classification的词汇在classification.txt中的行数
            List<String> classficContents = SplitStringUtil.splitString(listClassification.get(listClassification.size() - 1), "-");
            // Same scheme again over classification.txt, filling sBuffer3, tittleBuffer3 and
            // classificationList.
            for (int i = 0; i < classficContents.size(); i++) {
                // 根据classification.txt的行数获取该行的内容并拆分
                String fileStr = fileClassList.get(Integer.parseInt(classficContents.get(i)) - 1);
                List<String> contentStr = SplitStringUtil.splitString(fileStr, "|");
                // 封装为classification对象
                Classification classific = listToClassficObj(contentStr);
                String tittle = findSubClassName(classific.getClassId());
                classific.setClassName(tittle);
                classificationList.add(classific);
                // 在界面展示学习内容
                if (i == 0) {
                    sBuffer3.append(tittle + ":\b" + classific.getItemName());
                    tittleBuffer3.append(tittle);
                    lastTittle = tittle;
                } else {
                    if (tittle.equals(lastTittle)) {
                        sBuffer3.append("、" + classific.getItemName());
                    } else {
                        tittleBuffer3.append("、" + tittle);
                        sBuffer3.append("\n" + tittle + ":\b" + classific.getItemName());
                        lastTittle = tittle;
                    }
                }
            }
            // 设置TextView的内容
            classficText.setText(sBuffer3.toString());
        }

        // 当拆分的content如果有7列，说明有词汇赋给matching，只有6列的表示没有
        if (listMathing.size() == 7) {
            // The matching section is shown only when its seventh field exists, as in the example
            // "[20-11-6-3-40-35-22-30-1-42-37-34-26]".
            match_ll.setVisibility(View.VISIBLE);
            // 拆分赋给matching的词汇在matching.txt中的行数
            List<String> macthContents = SplitStringUtil.splitString(listMathing.get(listMathing.size() - 1), "-");
            for (int i = 0; i < macthContents.size(); i++) {
                // A line number of 0 or one beyond the table's length throws here; parseInt throws
                // on any non-numeric piece of the dash list.
                String fileStr = fileMatchList.get(Integer.parseInt(macthContents.get(i)) - 1);
                List<String> contentStr = SplitStringUtil.splitString(fileStr, "|");
                Matching matching = listToMatchObj(contentStr);
                String tittle = findSubClassName(matching.getClassId());
                matching.setClassName(tittle);
                matchingsList.add(matching);
                // 在界面展示学习内容
                if (i == 0) {
                    sBuffer4.append(tittle + ":\b" + matching.getItemName());
                    tittleBuffer4.append(tittle);
                    lastTittle = tittle;
                } else {
                    if (tittle.equals(lastTittle)) {
                        sBuffer4.append("、" + matching.getItemName());
                    } else {
                        tittleBuffer4.append("、" + tittle);
                        sBuffer4.append("\n" + tittle + ":\b" + matching.getItemName());
                        lastTittle = tittle;
                    }
                }
            }
            // 设置TextView的内容
            matchText.setText(sBuffer4.toString());
        }

        // 为各个学习按钮添加监听函数
        studyBtn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The mark strings "1" to "3" tell TKStudyActivity which kind of entity list it
                // receives.
                intentActivity("1", functionsList);
            }
        });

        studyBtn2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                intentActivity("2", featuresList);
            }
        });

        studyBtn3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                intentActivity("3", classificationList);
            }
        });

        // matching的学习界面为TKStudy2Activity，与其他学习界面不同
        studyBtn4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Matching is sent with mark "4" to a separate study screen, built inline rather
                // than through intentActivity.
                Intent studyIntent = new Intent(context, TKStudy2Activity.class);
                Bundle bundleS = new Bundle();
                bundleS.putString("mark", "4");
                bundleS.putSerializable("list", matchingsList);
                studyIntent.putExtra("Date", bundleS);
                startActivity(studyIntent);
            }
        });

        // 为各个训练按钮添加监听函数
        trainBtn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The button is made unclickable and clickable again within the same click
                // handler, around the startActivity call.
                trainBtn1.setClickable(false);
                Intent trainIntent = new Intent(context, TKTrainMainActivity.class);
                Bundle bundleT = new Bundle();
                bundleT.putString("mark", "1");
                bundleT.putSerializable("list", functionsList);
                bundleT.putSerializable("studyWord", studyWord);
                // Sends function items, the term itself, the joined category names and the time
                // and accuracy taken from the function section.
                bundleT.putString("project", tittleBuffer.toString());
                bundleT.putString("Time", workTime);
                bundleT.putString("Accuracy", accuracy);
                trainIntent.putExtra("Date", bundleT);
                startActivity(trainIntent);
                trainBtn1.setClickable(true);
            }
        });

        trainBtn2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                trainBtn2.setClickable(false);
                // Features training opens TKTMFaetActivity, and unlike the other three training
                // buttons it puts no "mark" in the Bundle.
                Intent trainIntent = new Intent(context, TKTMFaetActivity.class);
                Bundle bundleT = new Bundle();
                bundleT.putSerializable("list", featuresList);
                bundleT.putSerializable("studyWord", studyWord);
                bundleT.putString("project", tittleBuffer2.toString());
                // listFeatures is an effectively final local captured by the listener; fields 4
                // and 5 are read at click time from the list built in onCreate.
                bundleT.putString("Time", listFeatures.get(4));
                bundleT.putString("Accuracy", listFeatures.get(5));
                trainIntent.putExtra("Date", bundleT);
                startActivity(trainIntent);
                trainBtn2.setClickable(true);
            }
        });

        trainBtn3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                trainBtn3.setClickable(false);
                // Classification and matching training share TKTrainMainActivity with function
                // training, told apart by marks "3" and "4".
                Intent trainIntent = new Intent(context, TKTrainMainActivity.class);
                Bundle bundleT = new Bundle();
                bundleT.putSerializable("list", classificationList);
                bundleT.putString("mark", "3");
                bundleT.putSerializable("studyWord", studyWord);
                bundleT.putString("project", tittleBuffer3.toString());
                bundleT.putString("Time", listClassification.get(4));
                bundleT.putString("Accuracy", listClassification.get(5));
                trainIntent.putExtra("Date", bundleT);
                startActivity(trainIntent);
                trainBtn3.setClickable(true);
            }
        });

        trainBtn4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                trainBtn4.setClickable(false);
                Intent trainIntent = new Intent(context, TKTrainMainActivity.class);
                Bundle bundleT = new Bundle();
                bundleT.putSerializable("list", matchingsList);
                bundleT.putString("mark", "4");
                bundleT.putSerializable("studyWord", studyWord);
                bundleT.putString("project", tittleBuffer4.toString());
                bundleT.putString("Time", listMathing.get(4));
                bundleT.putString("Accuracy", listMathing.get(5));
                trainIntent.putExtra("Date", bundleT);
                startActivity(trainIntent);
                trainBtn4.setClickable(true);
            }
        });

        // 添加“X”按钮的监听事件
        ImageView closeImageView = (ImageView) findViewById(R.id.img_close);
        // Closing starts HomePageActivity or TestActivity depending on paidOrMobile, then finishes
        // this screen either way.
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (paidOrMobile) {
                    Intent intent = new Intent(context, HomePageActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent i = new Intent(context, TestActivity.class);
                    startActivity(i);
                    finish();
                }
            }
        });

        // 添加“返回”按钮的监听事件
        ImageView backImageView = (ImageView) findViewById(R.id.img_back);
        // Back only finishes this Activity, returning to whatever screen started it.
        backImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    /*
     * 封装点击“学习”按钮后跳转Intent
     * */
    private void intentActivity(String mark, ArrayList list) {
        // Shared by the first three study buttons; it wraps the mark and the entity list under the
        // same "Date" key this Activity itself reads.
        Intent studyIntent = new Intent(context, TKStudyActivity.class);
        Bundle bundleS = new Bundle();
        bundleS.putString("mark", mark);
        bundleS.putSerializable("list", list);
        studyIntent.putExtra("Date", bundleS);
        startActivity(studyIntent);
    }

    /*
    * 判断小类名所属的大类名
    * */
    private String findSubClassName(String mark) {
        // Linear scan returning the subClassName of the first Category whose subClassId equals
        // mark; with no match it returns null, and a null mark throws on mark.equals.
        String subClassName = null;
        for (int i = 0; i < categoryList.size(); i++) {
            if (mark.equals(categoryList.get(i).getSubClassId())) {
                subClassName = categoryList.get(i).getSubClassName();
                return subClassName;
            }
        }
        return subClassName;
    }

    /*将文档转为Functions对象*/
    private Functions listToFuncObj(List<String> contentStr) {
        // Function rows need at least nine "|" columns; the example row
        // "X003|1|brush(刷)|...|washing stuff|1" has nine, so its class id is the last value, 1.
        Functions function = new Functions();
        function.setItemId(contentStr.get(0));
        function.setItemIndex(contentStr.get(1));
        function.setItemName(contentStr.get(2));
        function.setPleaseFind(contentStr.get(3));
        function.setThisIs(contentStr.get(4));
        function.setDescription(contentStr.get(5));
        function.setFindFunction(contentStr.get(6));
        function.setFindObject(contentStr.get(7));
        function.setClassId(contentStr.get(8));
        return function;
    }

    /*将文档转为Features对象*/
    private Features listToFeatObj(List<String> contentStr) {
        // Needs at least ten columns; columns 0 to 8 fill fixed fields and the class id comes from
        // whatever column is last.
        Features features = new Features();
        features.setItemId(contentStr.get(0));
        features.setItemIndex(contentStr.get(1));
        features.setItemName(contentStr.get(2));
        features.setThisOne1(contentStr.get(3));
        features.setThisOne2(contentStr.get(4));
        features.setPleaseFind1(contentStr.get(5));
        features.setPleaseFind2(contentStr.get(6));
        features.setWhichOne1(contentStr.get(7));
        features.setWhichOne2(contentStr.get(8));
        features.setClassId(contentStr.get(contentStr.size() - 1));
        return features;
    }

    /*将文档转为Classification对象*/
    private Classification listToClassficObj(List<String> contentStr) {
        // Needs at least ten columns, with the class id at index 9.
        Classification classific = new Classification();
        classific.setItemId(contentStr.get(0));
        classific.setItemIndex(contentStr.get(1));
        classific.setItemName(contentStr.get(2));
        classific.setDescription(contentStr.get(3));
        classific.setSameClassQuestion(contentStr.get(4));
        classific.setBelongToAnswer(contentStr.get(5));
        classific.setBelongToQuestion(contentStr.get(6));
        classific.setFindBelongToAnswer(contentStr.get(7));
        classific.setFindBelongToQuestion(contentStr.get(8));
        classific.setClassId(contentStr.get(9));
        return classific;
    }

    /*将文档转为Matching对象*/
    private Matching listToMatchObj(List<String> contentStr) {
        // Needs at least eight columns, with the class id at index 7.
        Matching matching = new Matching();
        matching.setItemId(contentStr.get(0));
        matching.setItemIndex(contentStr.get(1));
        matching.setItemName(contentStr.get(2));
        matching.setThisIsMatch(contentStr.get(3));
        matching.setThisIsObject(contentStr.get(4));
        matching.setMatchQuestion(contentStr.get(5));
        matching.setMatchAnswer(contentStr.get(6));
        matching.setClassId(contentStr.get(7));
        return matching;
    }

    /*将category.txt的内容按“|”拆分并转为Category对象*/
    private List<Category> getCategoryList() {
        // Each category.txt line is split on "|" into four columns: sub-class id, owning class id,
        // sub-class name and sub-class index; a line with fewer columns throws.
        List<Category> listCategory = new ArrayList<Category>();
        List<String> list = readFile("category.txt");
        for (int i = 0; i < list.size(); i++) {
            List<String> contentList = SplitStringUtil.splitString(list.get(i), "|");
            Category cgy = new Category();
            cgy.setSubClassId(contentList.get(0));
            cgy.setOwnedByClassId(contentList.get(1));
            cgy.setSubClassName(contentList.get(2));
            cgy.setSubClassIndex(contentList.get(3));
            listCategory.add(cgy);
        }
        return listCategory;
    }

    /*读文件内容*/
    private List<String> readFile(String fileName) {
        BufferedReader br;
        // The list is created before any call that can throw, so the method never returns null;
        // after an IOException it returns the lines read so far, which is empty if the file could
        // not be opened.
        List<String> list = null;
        try {
            list = new ArrayList<String>();
            // Files are opened from the app's assets by name; readLine strips line endings, so
            // each element is one row's text without its terminator.
            InputStreamReader inputReader = new InputStreamReader(context.getAssets().open(fileName));
            br = new BufferedReader(inputReader);
            String str;
            while ((str = br.readLine()) != null) {
                list.add(str);
            }
            br.close();
            inputReader.close();

        } catch (IOException e) {
            // The error is only printed, so a missing table shows up later as an index error when
            // a section asks for one of its lines.
            e.printStackTrace();
        }
        return list;
    }
}
