/*
 * Shows a titleless two-button dialog whose cancel and OK actions are supplied by the caller. Both
 * listeners are read only in onCreateView, so they must be set before the dialog is shown. Setting
 * them afterwards does not change buttons already on screen, and a listener left unset gives a
 * button that does nothing.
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

@SuppressLint("NewApi")
public class NetTypeDialog extends DialogFragment {

    private Button cancelBtn, okBtn;
    private View.OnClickListener btnCancelistener, btnOklistener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.nettype_dialogfg_layout, null);

        cancelBtn = (Button) view.findViewById(R.id.net_cancel_btn);
        cancelBtn.setOnClickListener(btnCancelistener);

        okBtn = (Button) view.findViewById(R.id.net_ok_btn);
        okBtn.setOnClickListener(btnOklistener);
        return view;
    }

    /**
     * Stores the cancel action; it takes effect only on the next onCreateView.
     */
    public void setonCancelListener(View.OnClickListener btnCancelistener) {
        this.btnCancelistener = btnCancelistener;
    }

    /**
     * Stores the OK action; it takes effect only on the next onCreateView.
     */
    public void setonOkListener(View.OnClickListener btnoklistener) {
        this.btnOklistener = btnoklistener;
    }

}
