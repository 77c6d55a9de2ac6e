/*
 * Hosts the update download's round progress bar plus cancel and run-in-background buttons, with
 * the caller supplying both click actions. The listeners are bound when onCreateView inflates the
 * layout, so they must be set before the dialog is shown. rpb exists only after onCreateView, so
 * setProgressValue works only once the view is created. Calling it earlier dereferences a null
 * field and throws.
 */
package com.example.earlylanguage.update;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.example.earlylanguage.R;
import com.example.earlylanguage.defineview.RoundProgressBar;

/**
 * 
 * 更新下载进度条对话框。
 * 
 */
@SuppressLint("NewApi")
public class ProgressDialogFg extends DialogFragment {

    private RoundProgressBar rpb;
    private Button cancelDownload, runInbg;
    private View.OnClickListener cacelListener, runBgListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.progress_dialog_layout, null);

        rpb = (RoundProgressBar) view.findViewById(R.id.update_progress);
        cancelDownload = (Button) view.findViewById(R.id.cancel_download);
        cancelDownload.setOnClickListener(cacelListener);
        runInbg = (Button) view.findViewById(R.id.download_backgrund);
        runInbg.setOnClickListener(runBgListener);
        return view;
    }

    /**
     * Passes the value straight to the round progress bar, which redraws itself with it.
     */
    public void setProgressValue(int number) {
        rpb.startinvalidate(number);
    }

    public void setCancelListener(View.OnClickListener cacelListener) {
        this.cacelListener = cacelListener;
    }

    /**
     * Stores the run-in-background action for the next onCreateView.
     */
    public void setrunInBgListener(View.OnClickListener runBgListener) {
        this.runBgListener = runBgListener;
    }
}
