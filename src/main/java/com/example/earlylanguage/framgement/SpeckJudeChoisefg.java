/*
 * Small untitled dialog for judging two spoken characters, each with a right icon and an error
 * icon. onCreateDialog reads the layout flag, both characters and a screen position from the
 * arguments. It wires the four click handlers set earlier and places the window near that
 * position. The firstRight, firstError, secondRight and secondError methods swap the icon pair to
 * show which judgement is selected.
 */
package com.example.earlylanguage.framgement;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.example.earlylanguage.R;

@SuppressLint("NewApi")
public class SpeckJudeChoisefg extends DialogFragment {
	private TextView tvfirstChar;
	private TextView tvsecondChar;
	private ImageView firstRight;
	private ImageView firstError;
	private ImageView secondRight;
	private ImageView secondError;

	private OnClickListener btncorrectlistener;
	private OnClickListener btnmisslistener;
	private OnClickListener btndistorlistener;
	private OnClickListener btnrepleacelistener;
	private int x, y;

	private boolean paidOrMobile;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bundle bundle = getArguments();
		// Expected argument keys are PaidOrMobile, locationX, locationY, FirstChar and SecondChar.
		// Missing int keys read as 0.
		paidOrMobile = bundle.getBoolean("PaidOrMobile");
		x = bundle.getInt("locationX");
		y = bundle.getInt("locationY");
		View view = null;
		if (paidOrMobile == true) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.speakjudeschose_layout, null);
		} else {
			view = LayoutInflater.from(getContext()).inflate(R.layout.mbspeakjudeschose_layout, null);
		}

		tvfirstChar = (TextView) view.findViewById(R.id.firstchar);
		tvsecondChar = (TextView) view.findViewById(R.id.secondchar);

		tvfirstChar.setText(bundle.getString("FirstChar"));
		tvsecondChar.setText(bundle.getString("SecondChar"));

		firstRight = (ImageView) view.findViewById(R.id.fir_img_right);
		firstError = (ImageView) view.findViewById(R.id.fir_img_error);
		secondRight = (ImageView) view.findViewById(R.id.sec_img_right);
		secondError = (ImageView) view.findViewById(R.id.sec_img_error);

		// Mapping: the first right icon goes to the correct handler, the first error icon to miss,
		// the second right icon to distor, and the second error icon to replace. Handlers must be
		// set before the dialog is created, because they are read only here.
		firstRight.setOnClickListener(btncorrectlistener);
		firstError.setOnClickListener(btnmisslistener);
		secondRight.setOnClickListener(btndistorlistener);
		secondError.setOnClickListener(btnrepleacelistener);

		TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,
				TableLayout.LayoutParams.WRAP_CONTENT);
		dialog.addContentView(view, params);
		dialog.setCanceledOnTouchOutside(true);
		Window w = dialog.getWindow();
		WindowManager.LayoutParams wlp = w.getAttributes();
		// With gravity top-start, x and y are pixel offsets from the window's top-left. For
		// example, locationX 300 and locationY 500 place the dialog at 200, 300.
		wlp.gravity = Gravity.TOP | Gravity.START;
		wlp.x = x - 100; // x位置
		wlp.y = y - 200; // y位置
		w.setAttributes(wlp);

		return dialog;
	}

	/**
	 * The four icon methods use the views created in onCreateDialog, so they need the dialog to
	 * have been created first. In each pair, right_1 with error_2 marks "right", and right_2 with
	 * error_1 marks "error".
	 */
	public void firstRight() {
		firstRight.setImageResource(R.mipmap.right_1);
		firstError.setImageResource(R.mipmap.error_2);
	}

	public void firstError() {
		firstRight.setImageResource(R.mipmap.right_2);
		firstError.setImageResource(R.mipmap.error_1);
	}

	public void secondRight() {
		secondRight.setImageResource(R.mipmap.right_1);
		secondError.setImageResource(R.mipmap.error_2);
	}

	public void secondError() {
		secondRight.setImageResource(R.mipmap.right_2);
		secondError.setImageResource(R.mipmap.error_1);
	}

	public void setOncorrectClickListener(OnClickListener btncorrectlistener) {
		this.btncorrectlistener = btncorrectlistener;
	}

	public void setOnMIssclickListener(OnClickListener btnmisslistener) {
		this.btnmisslistener = btnmisslistener;
	}

	public void setOnDisclickListener(OnClickListener btndistorlistener) {
		this.btndistorlistener = btndistorlistener;
	}

	public void setOnrelpaceclickListener(OnClickListener btnrepleacelistener) {
		this.btnrepleacelistener = btnrepleacelistener;
	}

}
