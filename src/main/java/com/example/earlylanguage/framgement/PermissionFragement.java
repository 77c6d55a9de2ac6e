/*
 * Untitled, non-cancelable dialog with a fixed message asking the user to enable the recording
 * permission in the phone's app management. Its single button dismisses it.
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
public class PermissionFragement extends DialogFragment {
	private Button btn;
	private TextView textview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.permission_fragement, null);
		textview = (TextView) view.findViewById(R.id.permisson_context_text);
		textview.setText("请在手机的应用管理中，打开录音权限");
		btn = (Button) view.findViewById(R.id.permisson_bottom_button);
		btn.setOnClickListener(new btnListener());
		setCancelable(false);
		return view;
	}

	/**
	 * Dismisses only when the click comes from the permission button. Any other view id is
	 * ignored.
	 */
	class btnListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.permisson_bottom_button:
				dismiss();
				break;
			default:
				break;
			}
		}
	}

}
