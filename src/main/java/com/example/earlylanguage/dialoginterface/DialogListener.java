/*
 * Callback with a single method, sure, called for a dialog's confirm action.
 */
package com.example.earlylanguage.dialoginterface;

public interface DialogListener {
	/**
	 * 确定
	 */
	public void sure();

}
