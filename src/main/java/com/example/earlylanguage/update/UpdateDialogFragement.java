/*
 * Shows an update prompt with the new version number and the update notes, one sentence per line.
 * The arguments bundle must contain "Versionvalue" and "message", and setOKButton must be called
 * before showing, because both are read in onCreateView. The dialog cannot be dismissed by back or
 * an outside touch. It closes only through cancel, or through whatever the OK listener does.
 */
package com.example.earlylanguage.update;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.earlylanguage.MyApplication;
import com.example.earlylanguage.R;
import com.example.earlylanguage.utils.DensityUtils;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * 版本更新提示。
 */
@SuppressLint("NewApi")
public class UpdateDialogFragement extends DialogFragment {

    private TextView showVersion;
    private String versionvalue, message;
    private Button cancelBtn, okBtn;
    private View.OnClickListener btnlistener;
    private Context context;
    private LinearLayout linear;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Bundle bundle = getArguments();
        View view = inflater.inflate(R.layout.diaolog_fragement_layout, null);
        showVersion = (TextView) view.findViewById(R.id.show_version);
        // getArguments() returns null when no bundle was set, so this line then throws; showing
        // the dialog requires the arguments.
        showVersion.setText("版本号：" + bundle.getString("Versionvalue"));
        message = bundle.getString("message");
        linear = (LinearLayout) view.findViewById(R.id.show_update_msg);
        cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateDialogFragement.this.dismiss();
            }
        });
        // The notes' TextViews are built with this context, so it must be set before showUpdatemsg
        // runs below.
        context = MyApplication.getActivity();
        okBtn = (Button) view.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(btnlistener);
        // Stops back presses and outside touches from closing the dialog, leaving the buttons as
        // the only way out.
        setCancelable(false);

        showUpdatemsg();
        return view;
    }

    public void setOKButton(View.OnClickListener listener) {
        this.btnlistener = listener;
    }

    /**
     * StringTokenizer drops the delimiter and skips empty pieces, so "a。b。。c" gives ["a", "b",
     * "c"]. A null message throws NullPointerException.
     */
    private ArrayList<String> split(String message) {
        final String split = "。";
        ArrayList<String> list = new ArrayList<String>();
        StringTokenizer st = new StringTokenizer(message, split);
        while (st.hasMoreElements()) {
            String aString = st.nextToken();
            list.add(aString);
        }
        return list;
    }

    /**
     * Adds one TextView per sentence to the container, each with a 5dp bottom margin. Calling it
     * again appends the lines a second time, because the container is never cleared.
     */
    public void showUpdatemsg() {
        ArrayList<String> list = split(message);
        for (int i = 0; i < list.size(); i++) {
            TextView txt = new TextView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, DensityUtils.dp2px(context, 5));
            txt.setLayoutParams(params);
            txt.setText(list.get(i));
            // Each sentence is limited to a single line, so a longer sentence is cut off rather
            // than wrapped.
            txt.setMaxLines(1);
            txt.setTextColor(getResources().getColor(R.color.update_message));
            linear.addView(txt);
        }
    }
}
