/*
 * Dialog that offers a listen choice, a speak choice and a cancel icon. The caller registers the
 * three click handlers with the setters, then shows the dialog. onCreateView picks the layout from
 * the "PaidOrMobile" argument and attaches whatever handlers are stored at that moment.
 */
package com.example.earlylanguage.framgement;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.example.earlylanguage.R;

@SuppressLint("NewApi")
public class DbChoiseFragement extends DialogFragment {
	private ImageView imgCancel;
	private Button imgListen;
	private Button imgSpeak;
	private OnClickListener btnCancel;
	private OnClickListener btnListen;
	private OnClickListener btnSpeak;
	private boolean paidOrMobile;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The arguments bundle must be set before the dialog is shown, because getArguments() is
		// read here without a null check.
		paidOrMobile = getArguments().getBoolean("PaidOrMobile");
		View view = null;
		if (paidOrMobile == true) {
			view = inflater.inflate(R.layout.db_chose_fg, null);
		} else {
			view = inflater.inflate(R.layout.mbdb_chose_fg, null);
		}

		imgCancel = (ImageView) view.findViewById(R.id.dbimg_cancel);
		imgListen = (Button) view.findViewById(R.id.db_img_listen);
		imgSpeak = (Button) view.findViewById(R.id.db_img_speak);
		// Handlers are copied onto the views only here. A setter called after the view exists has
		// no effect, and a handler left unset leaves that button with no action.
		imgCancel.setOnClickListener(btnCancel);
		imgListen.setOnClickListener(btnListen);
		imgSpeak.setOnClickListener(btnSpeak);

		return view;

	}

	public void setCancekOnclickListener(OnClickListener btnCancel) {
		this.btnCancel = btnCancel;
	}

	public void setListenOnclickListener(OnClickListener btnListen) {
		this.btnListen = btnListen;
	}

	public void setSpeakOnclickListener(OnClickListener btnSpeak) {
		this.btnSpeak = btnSpeak;
	}
}
