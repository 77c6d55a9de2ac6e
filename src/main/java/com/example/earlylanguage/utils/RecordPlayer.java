package com.example.earlylanguage.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

/**
 * Plays a local recording or a sound at a URL; the player is released when it ends.
 */
public class RecordPlayer {
	private Context context;

	public RecordPlayer(Context context) {
		this.context = context;
	}

	public void playRecordFile(String path) {
		MediaPlayer player = new MediaPlayer();
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		try {
			player.setDataSource(context, Uri.parse(path));
			player.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
			player.release();
		}
	}
}
