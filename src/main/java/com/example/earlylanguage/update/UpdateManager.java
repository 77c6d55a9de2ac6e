package com.example.earlylanguage.update;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 检查更新。The description is a small XML file:
 * <pre>
 * &lt;update&gt;
 *     &lt;versionCode&gt;2&lt;/versionCode&gt;
 *     &lt;versionName&gt;1.1&lt;/versionName&gt;
 *     &lt;url&gt;http://host/app.apk&lt;/url&gt;
 *     &lt;message&gt;第一条。第二条。&lt;/message&gt;
 * &lt;/update&gt;
 * </pre>
 * A versionCode above the installed one offers the file at url.
 */
public class UpdateManager {
	private Activity activity;
	private FragmentManager fragmentManager;
	private ProgressDialogFg progressDialog;
	private volatile boolean cancelled;
	private volatile boolean inBackground;

	public UpdateManager(Activity activity, FragmentManager fragmentManager) {
		this.activity = activity;
		this.fragmentManager = fragmentManager;
	}

	public void checkUpdate(String xml) {
		final Map<String, String> info = new HashMap<String, String>();
		int versionCode;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
					info.put(parser.getName(), parser.nextText());
				}
				event = parser.next();
			}
			versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (XmlPullParserException | IOException | PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}
		if (Integer.parseInt(info.get("versionCode")) <= versionCode) {
			return;
		}
		final UpdateDialogFragement updateDialog = new UpdateDialogFragement();
		Bundle bundle = new Bundle();
		bundle.putString("Versionvalue", info.get("versionName"));
		bundle.putString("message", info.get("message"));
		updateDialog.setArguments(bundle);
		updateDialog.setOKButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateDialog.dismiss();
				final String url = info.get("url");
				if (isWifi()) {
					download(url);
					return;
				}
				// 非wifi网络先提醒
				final NetTypeDialog netDialog = new NetTypeDialog();
				netDialog.setonCancelListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						netDialog.dismiss();
					}
				});
				netDialog.setonOkListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						netDialog.dismiss();
						download(url);
					}
				});
				netDialog.show(fragmentManager, "nettype");
			}
		});
		updateDialog.show(fragmentManager, "update");
	}

	private boolean isWifi() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private void download(final String url) {
		progressDialog = new ProgressDialogFg();
		progressDialog.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelled = true;
				progressDialog.dismiss();
			}
		});
		progressDialog.setrunInBgListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inBackground = true;
				progressDialog.dismiss();
			}
		});
		progressDialog.show(fragmentManager, "progress");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					long length = conn.getContentLength();
					final File file = new File(activity.getExternalFilesDir(null),
							url.substring(url.lastIndexOf('/') + 1));
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					long count = 0;
					int len, shown = -1;
					while (!cancelled && (len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
						count += len;
						final int progress = (int) (count * 100 / length);
						if (progress != shown) {
							shown = progress;
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (!cancelled && !inBackground) {
										progressDialog.setProgressValue(progress);
									}
								}
							});
						}
					}
					in.close();
					out.close();
					conn.disconnect();
					if (cancelled) {
						file.delete();
						return;
					}
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!inBackground) {
								progressDialog.dismiss();
							}
							install(file);
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	// 交给系统安装
	private void install(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivity(intent);
	}
}
