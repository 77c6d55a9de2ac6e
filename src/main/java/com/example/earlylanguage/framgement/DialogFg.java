/*
 * Untitled, non-cancelable message dialog. It shows the "Text" argument and a single button whose
 * click handler is supplied through setOnSureBtnListener before the view is created.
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
import android.widget.TextView;

import com.example.earlylanguage.R;

@SuppressLint("NewApi")
public class DialogFg extends DialogFragment {
	private Button btn;
	private TextView textview;
	private String textValue = null;
	private OnClickListener btnsurelistener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bundle bundle = getArguments();
		View view = inflater.inflate(R.layout.permission_fragement, null);
		textview = (TextView) view.findViewById(R.id.permisson_context_text);
		textview.setText(bundle.getString("Text"));
		btn = (Button) view.findViewById(R.id.permisson_bottom_button);
		btn.setOnClickListener(btnsurelistener);
		// Back and outside touches cannot close this dialog. It closes only if the supplied button
		// handler dismisses it.
		setCancelable(false);
		return view;

	}

	public void setOnSureBtnListener(OnClickListener btnlistener) {
		this.btnsurelistener = btnlistener;
	}
}
