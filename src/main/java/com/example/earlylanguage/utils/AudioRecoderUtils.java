package com.example.earlylanguage.utils;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.example.earlylanguage.MyApplication;

import java.io.File;
import java.io.IOException;

/**
 * Records from the microphone to an AMR file in the app's external files folder.
 */
public class AudioRecoderUtils {

	public interface OnAudioStatusUpdateListener {
		// db: 当前音量分贝, time: 已录时长(ms)
		void onUpdate(double db, long time);

		// filePath: 录音文件路径, 录音失败或太短(不足1秒)时为null
		void onStop(String filePath);
	}

	private MediaRecorder mMediaRecorder;
	private String filePath;
	private long startTime;
	private OnAudioStatusUpdateListener audioStatusUpdateListener;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Runnable mUpdateStatus = new Runnable() {
		@Override
		public void run() {
			if (mMediaRecorder == null) {
				return;
			}
			int ratio = mMediaRecorder.getMaxAmplitude();
			double db = ratio > 1 ? 20 * Math.log10(ratio) : 0;
			if (audioStatusUpdateListener != null) {
				audioStatusUpdateListener.onUpdate(db, SystemClock.elapsedRealtime() - startTime);
			}
			mHandler.postDelayed(this, 100);
		}
	};

	public void setOnAudioStatusUpdateListener(OnAudioStatusUpdateListener listener) {
		this.audioStatusUpdateListener = listener;
	}

	public void startRecord() {
		File dir = MyApplication.getActivity().getExternalFilesDir(null);
		filePath = new File(dir, System.currentTimeMillis() + ".amr").getAbsolutePath();
		mMediaRecorder = new MediaRecorder();
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mMediaRecorder.setOutputFile(filePath);
		try {
			mMediaRecorder.prepare();
			mMediaRecorder.start();
			startTime = SystemClock.elapsedRealtime();
			mHandler.post(mUpdateStatus);
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
	}

	/**
	 * Stops and returns the length in ms; 0 when nothing is being recorded.
	 */
	public long stopRecord() {
		if (mMediaRecorder == null) {
			return 0;
		}
		mHandler.removeCallbacks(mUpdateStatus);
		long time = SystemClock.elapsedRealtime() - startTime;
		try {
			mMediaRecorder.stop();
		} catch (RuntimeException e) {
			// 录音太短时stop会失败, 文件无效
			time = 0;
		}
		mMediaRecorder.release();
		mMediaRecorder = null;
		String path = filePath;
		if (time < 1000) {
			new File(filePath).delete();
			path = null;
		}
		if (audioStatusUpdateListener != null) {
			audioStatusUpdateListener.onStop(path);
		}
		return time;
	}
}
