/*
 * Untitled dialog with a close icon that dismisses it, plus sure and less icons whose handlers the
 * caller sets before showing. The layout comes from the "PaidOrMobile" argument.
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
import android.widget.ImageView;

import com.example.earlylanguage.R;

@SuppressLint("NewApi")
public class TermsChoiceFg extends DialogFragment {
	private ImageView btnsure;
	private ImageView btnless;
	private ImageView btnclose;
	private OnClickListener btnsurelistener;
	private OnClickListener btnlesslistener;
	private boolean paidOrMobile;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		paidOrMobile = getArguments().getBoolean("PaidOrMobile");
		View view = null;
		if (paidOrMobile == true) {
			view = inflater.inflate(R.layout.termslearn_fg, null);
		} else {
			view = inflater.inflate(R.layout.mbtermslearn_fg, null);
		}

		btnclose = (ImageView) view.findViewById(R.id.closebtn);
		btnclose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});

		btnsure = (ImageView) view.findViewById(R.id.surebtn);
		// The stored handler is attached only when the view is built. Dismissing the dialog after
		// a sure or less click is left to those handlers.
		btnsure.setOnClickListener(btnsurelistener);

		btnless = (ImageView) view.findViewById(R.id.lessbtn);
		btnless.setOnClickListener(btnlesslistener);

		return view;
	}

	public void setOnSureBtnListener(OnClickListener btnlistener) {
		this.btnsurelistener = btnlistener;
	}

	public void setOnlessBtnListener(OnClickListener btnlistener) {
		this.btnlesslistener = btnlistener;
	}

}
