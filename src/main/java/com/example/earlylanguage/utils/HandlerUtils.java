package com.example.earlylanguage.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class HandlerUtils {

	public interface OnReceiveMessageListener {
		void handlerMessage(Message msg);
	}

	/**
	 * Runs on the main looper and hands each message to its listener; the listener is held weakly
	 * so a finished screen can be collected.
	 */
	public static class HandlerHolder extends Handler {
		private WeakReference<OnReceiveMessageListener> listener;

		public HandlerHolder(OnReceiveMessageListener listener) {
			super(Looper.getMainLooper());
			this.listener = new WeakReference<OnReceiveMessageListener>(listener);
		}

		@Override
		public void handleMessage(Message msg) {
			OnReceiveMessageListener l = listener.get();
			if (l != null) {
				l.handlerMessage(msg);
			}
		}
	}
}
