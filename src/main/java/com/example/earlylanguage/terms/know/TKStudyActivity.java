/*
 * Runs a step-by-step listening lesson over one of three item lists passed in the launching
 * intent, choosing the lesson from the bundle's "mark" value. Each show method takes the shared
 * index, shows the item's text, requests its images and chains MediaPlayer clips through
 * completion listeners. Taps on the pictures are wired only after a prompting clip ends. The last
 * clip of an item increments index and calls the same method again, which finishes the activity
 * once index passes the list end. One mediaPlayer field holds the current clip across all
 * callbacks, and handlerMessage paints fetched bitmaps, releases a leftover player and runs a
 * five-second check loop while the activity is resumed.
 */
package com.example.earlylanguage.terms.know;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.earlylanguage.BaseActivity;
import com.example.earlylanguage.R;
import com.example.earlylanguage.entity.Classification;
import com.example.earlylanguage.entity.Features;
import com.example.earlylanguage.entity.Functions;
import com.example.earlylanguage.sharepreferences.SharePreUtils;
import com.example.earlylanguage.staticstate.StaticConst;
import com.example.earlylanguage.utils.HandlerUtils;
import com.example.earlylanguage.utils.L;
import com.example.earlylanguage.utils.SplitStringUtil;
import com.example.earlylanguage.utils.ToastHelper;
import com.example.earlylanguage.utils.VolleyHttpclient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Passes itself to each HandlerUtils.HandlerHolder it builds as the OnReceiveMessageListener, so
 * their messages reach handlerMessage.
 */
public class TKStudyActivity extends BaseActivity implements
		HandlerUtils.OnReceiveMessageListener {

	/**
	 * imageView serves the function and classification lessons; the other three views hold the two
	 * answer pictures and the background of the feature lesson.
	 */
	private ImageView imageView, featuresImg1, featuresImg2, featuresImgbg;
	private TextView tittleText, contentText;
	/**
	 * Only one clip is tracked at a time: each completion listener releases this field and nulls
	 * it before assigning the next clip, and onDestroy releases whatever it still holds.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Only the list that matches the mark is replaced from the bundle; the other two stay empty.
	 */
	private ArrayList<Functions> functionsList = new ArrayList<Functions>();
	private ArrayList<Classification> classificationList = new ArrayList<Classification>();
	private ArrayList<Features> featuresList = new ArrayList<Features>();
	/**
	 * Fetches images and check replies. Its handler is assigned at the end of onCreate, after the
	 * first item has already issued its image requests.
	 */
	private VolleyHttpclient volley;
	private Context context;
	// 判断点击图片的次数
	private int markOnly = 1;
	// 功能的云端图片 功能描述的云端图片 音频等资源地址
	private String urlfunc = "http://media.example/ClientSoftware/Language/ImageEx/Function/";
	/**
	 * Holds the object picture shown on the first tap in the function lesson; paths are base +
	 * classId + "/" + itemIndex + ".png".
	 */
	private String funcPic = "http://media.example/ClientSoftware/Language/ImageEx/FunctionObj/";
	/**
	 * Function clips live under the PleaseFind/, ThisIs/ and FunctionDescription/ subfolders, each
	 * followed by classId and a file named from the trimmed text.
	 */
	private String urlFuncAudio = "http://media.example/ClientSoftware/Language/AudioEx/Function/";
	// 判断list.get 集合的下标
	private int index = 0;
	// 特征的图片
	private String urlpic = "http://media.example/ClientSoftware/Language/ImageEx/Features/";
	// 特征跟读的音频
	private String teatAudiourl = "http://media.example/ClientSoftware/Language/AudioEx/Features/";
	// 一般声音
	private String NorAudioUrl = "http://media.example/ClientSoftware/Language/AudioEx/Normal/";
	// 分类的图片
	private String classificUrl = "http://media.example/ClientSoftware/Language/ImageEx/Classific/";
	// 分类名称和描述的音频地址
	private String cfAudioUrl = "http://media.example/ClientSoftware/Language/AudioEx/Classific/";

	/**
	 * Picks the layout from paidOrMobile, binds the views, starts the lesson named by the bundle,
	 * and only then wires the handler and the back button.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (paidOrMobile) {
			setContentView(R.layout.tkstudy_activity);
		} else {
			setContentView(R.layout.mbtkstudy_activity);
		}

		context = this;
		volley = new VolleyHttpclient(context);
		imageView = (ImageView) this.findViewById(R.id.img_show);
		FrameLayout layout = (FrameLayout) this
				.findViewById(R.id.features_layout);
		featuresImg1 = (ImageView) this.findViewById(R.id.img_show1);
		featuresImg2 = (ImageView) this.findViewById(R.id.img_show2);
		featuresImgbg = (ImageView) this.findViewById(R.id.img_showbg);
		tittleText = (TextView) this.findViewById(R.id.text_tittle);
		contentText = (TextView) this.findViewById(R.id.text_context);

		// 获取子学科的集合和方式 传递
		Bundle bundle = getIntent().getBundleExtra("Date");
		// The intent must carry a bundle under "Date", or this call throws NullPointerException; a
		// null mark skips every lesson and leaves only the back button working.
		String mark = bundle.getString("mark");
		if (mark != null) {
			switch (mark) {
			case "1":
				// Unchecked cast: the sender must store an ArrayList of the matching element type
				// under "list", or reading an element fails with ClassCastException.
				functionsList = (ArrayList<Functions>) bundle
						.getSerializable("list");
				imageView.setVisibility(View.VISIBLE);
				// index starts at 0, so the first item plays at once; an empty list finishes the
				// activity immediately.
				showFunction(index);
				break;
			case "2":
				featuresList = (ArrayList<Features>) bundle
						.getSerializable("list");
				// The features frame, holding the two answer pictures and the background, is shown
				// instead of imageView.
				layout.setVisibility(View.VISIBLE);
				// 显示图片
				showFeatures(index);
				break;
			case "3":
				classificationList = (ArrayList<Classification>) bundle
						.getSerializable("list");
				imageView.setVisibility(View.VISIBLE);
				showClassific(index);
				break;
			default:
				break;
			}
		}
		// 给volley的handle赋值
		volley.handler = new HandlerUtils.HandlerHolder(this);
		ImageView backImageView = (ImageView) this.findViewById(R.id.img_back);
		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * 分类的显示;
	 * 
	 * @param i
	 */
	private void showClassific(int i) {
		// Moving past the last index ends the lesson; the final description clip reaches this
		// branch through index++ and finishes the activity.
		if (i >= classificationList.size()) {
			finish();
		} else {
			// Reset for each item, so the first tap on the new picture is accepted again.
			markOnly = 1;
			// 先将点击事件置空，防止在播放音乐的过程中用户点击
			imageView.setOnClickListener(null);
			Classification classific = classificationList.get(i);
			// 获取描述的字符串
			final String description = classific.getDescription();
			// 去掉最后一位的句号得到最终的字符串
			String endDesc = clssificTrim(description);
			final String cId = classific.getClassId();
			// The folder number is the class id minus 42. For example, class id "45" gives folder
			// 3, and with item index 7 picUrl ends in 1Cartoon/3/7.png. A non-numeric id throws
			// NumberFormatException.
			final int classId = Integer.parseInt(cId) - 42;
			tittleText.setText(classific.getItemName());
			contentText.setText("请找出" + classific.getItemName() + "。");
			// 描述的解析和最终音频地址的拼接
			// post 情景的图片地址和音频地址 和描述的音频地址
			final String picUrl = classificUrl + "1Cartoon/" + classId + "/"
					+ classific.getItemIndex() + ".png";
			final String picUrl2 = classificUrl + "2Object/" + classId + "/"
					+ classific.getItemIndex() + ".png";
			// Only the cartoon picture is requested now; the object picture at picUrl2 is fetched
			// on the first tap.
			volley.getImageRequestVolley(picUrl);
			final String audioUrl = cfAudioUrl + "ItemName/" + classId + "/"
					+ classific.getItemName() + ".mp3";
			// The description clip is named from the description with its last character dropped
			// and passed through removeDelimiters with a comma by clssificTrim.
			final String audioUrl2 = cfAudioUrl + "Description/" + classId
					+ "/" + endDesc + ".mp3";
			L.d("TAG", "音频地址= " + audioUrl2);
			// 先播放一段翻译音源 字段find.mp3 再播放名称的音源再播放描述的 一段一段的播
			try {
				// Order of clips: the bundled find.mp3, prepared synchronously, then the item-name
				// clip from the server; a tap then plays the description.
				mediaPlayer = new MediaPlayer();
				// openFd throws an IOException, caught below, for an asset that is missing or
				// stored compressed; the picture then keeps no tap listener.
				AssetFileDescriptor afd = context.getAssets().openFd(
						"find.mp3");
				mediaPlayer.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getLength());
				mediaPlayer.prepare();
				mediaPlayer.start();
				mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer arg0) {
								mediaPlayer.release();
								mediaPlayer = null;
								Uri uri = Uri.parse(audioUrl);
								// MediaPlayer.create prepares the remote clip synchronously and
								// returns null on failure; the early return then leaves the
								// picture without a tap listener, so this item never advances.
								mediaPlayer = MediaPlayer.create(context, uri);
								if (mediaPlayer == null) {
									return;
								}
								mediaPlayer.start();
								mediaPlayer
										.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

											@Override
											public void onCompletion(MediaPlayer arg0) {
												mediaPlayer.release();
												mediaPlayer = null;

												// The tap listener is installed only after the name
												// clip ends, so taps during both opening clips do
												// nothing.
												imageView
														.setOnClickListener(new View.OnClickListener() {

															@Override
															public void onClick(
																	View arg0) {
																// Only the first tap plays the description. markOnly
																// keeps counting on later taps, which have no effect
																// until the next item resets it to 1.
																if (markOnly == 1) {
																	volley.getImageRequestVolley2(picUrl2);
																	contentText
																			.setText(description);
																	Uri uri = Uri
																			.parse(audioUrl2);
																	mediaPlayer = new MediaPlayer();
																	mediaPlayer = MediaPlayer
																			.create(context,
																					uri);
																	if (mediaPlayer == null) {
																		return;
																	}
																	mediaPlayer
																			.start();
																	mediaPlayer
																			.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

																				@Override
																				public void onCompletion(
																						MediaPlayer mp) {
																					mediaPlayer
																							.release();
																					mediaPlayer = null;
																					// The next item starts when the description clip
																					// ends, without another tap.
																					index++;
																					showClassific(index);

																				}
																			});

																}
																markOnly++;
															}
														});

											}
										});
							}
						});
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 特征的显示;
	 * 
	 * @param i
	 */
	private void showFeatures(int i) {
		// Same end rule as the other lessons: an index at or past the list size finishes the
		// activity.
		if (i >= featuresList.size()) {
			finish();
		} else {

			// Clearing both listeners stops taps on the previous item's answers while the new
			// prompt plays.
			featuresImg1.setOnClickListener(null);
			featuresImg2.setOnClickListener(null);
			// Nulled without release: both callers reach this point with no live player, either
			// onCreate or the final completion listener after it released its player.
			mediaPlayer = null;
			Features features = featuresList.get(i);
			tittleText.setText(features.getItemName());
			contentText.setText(features.getPleaseFind1());
			// 设置特征两张图片
			final String urlimg1 = urlpic + features.getItemId() + "1.png";
			final String urlimg2 = urlpic + features.getItemId() + "2.png";
			final String urlbg = urlpic + features.getItemId() + "3.png";
			// Each picture has its own request method; handlerMessage places bitmaps for codes
			// 600, 700 and 800 into the first picture, the second picture and the background.
			volley.getImageRequestVolley3(urlimg1);
			volley.getImageRequestVolley4(urlimg2);
			volley.getImageRequestVolley5(urlbg);
			// 获取特征分类
			int teatType = Integer.parseInt(features.getClassId());
			// Each of the four texts loses its last character to form a clip file name, so each
			// must be non-empty after trimming.
			final String findString = trimAndEnd(features.getPleaseFind1());
			final String thisis = trimAndEnd(features.getThisOne1());
			final String findString2 = trimAndEnd(features.getPleaseFind2());
			final String thisis2 = trimAndEnd(features.getThisOne2());
			// 拼接特征的两组音频地址
			final String audioUrl = teatAudiourl + "PleaseFind/"
					+ (teatType - 10) + "/" + features.getItemIndex() + "/"
					+ findString + ".mp3";
			final String rightUrl = teatAudiourl + "ThisOne/" + (teatType - 10)
					+ "/" + features.getItemIndex() + "/" + thisis + ".mp3";
			final String audioUrl2 = teatAudiourl + "PleaseFind/"
					+ (teatType - 10) + "/" + features.getItemIndex() + "/"
					+ findString2 + ".mp3";
			final String rightUrl2 = teatAudiourl + "ThisOne/"
					+ (teatType - 10) + "/" + features.getItemIndex() + "/"
					+ thisis2 + ".mp3";
			L.d("TAG", audioUrl);
			Uri uri = Uri.parse(audioUrl);
			// If the first prompt fails to load, the method returns with both pictures unwired and
			// the lesson stays on this item.
			mediaPlayer = MediaPlayer.create(context, uri);
			if (mediaPlayer == null) {
				return;
			}
			mediaPlayer.start();
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						// 播放特别音以后实现点击监听
						@Override
						public void onCompletion(MediaPlayer mp) {

							mediaPlayer.release();
							mediaPlayer = null;
							// 第一张图片：回答正确
							featuresImg1
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// Round one: the first picture is the right answer. It
											// plays the confirmation clip, shows thisis and then
											// the rightUrl clip, and then moves on to round two.
											String normalUrl = NorAudioUrl
													+ "是的.mp3";
											Uri uri = Uri.parse(normalUrl);
											// A wrong tap's clip may still play: its completion must not release this player.
											if (mediaPlayer != null) {
												mediaPlayer.release();
											}
											mediaPlayer = MediaPlayer.create(
													context, uri);
											if (mediaPlayer == null) {
												return;
											}
											mediaPlayer.start();
											// Both pictures are locked before the follow-up clips,
											// so no tap can break the chain toward round two.
											featuresImg1.setOnClickListener(null);
											featuresImg2.setOnClickListener(null);
											contentText.setText(thisis + "。 ");
											mediaPlayer
													.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

														@Override
														public void onCompletion(
																MediaPlayer arg0) {
															mediaPlayer
																	.release();
															mediaPlayer = null;
															Uri uri = Uri
																	.parse(rightUrl);
															mediaPlayer = new MediaPlayer();
															mediaPlayer = MediaPlayer
																	.create(
																			context,
																			uri);
															if (mediaPlayer == null) {
																return;
															}
															mediaPlayer.start();

															mediaPlayer
																	.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

																		@Override
																		public void onCompletion(
																				MediaPlayer mp) {
																			mediaPlayer
																					.release();
																			mediaPlayer = null;
																			// Round two begins here with the second prompt text
																			// and clip; once that clip ends, the two pictures
																			// swap roles.
																			contentText
																					.setText(findString2
																							+ "。 ");

																			Uri uri = Uri
																					.parse(audioUrl2);
																			mediaPlayer = new MediaPlayer();
																			mediaPlayer = MediaPlayer
																					.create(
																							context,
																							uri);
																			if (mediaPlayer == null) {
																				return;
																			}
																			mediaPlayer
																					.start();
																			// 在第二个发音听完后响应图片的设置；
																			mediaPlayer
																					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
																						// 播放特别音以后实现点击监听
																						@Override
																						public void onCompletion(
																								MediaPlayer mp) {
																							mediaPlayer
																									.release();
																							mediaPlayer = null;
																							// In round two the first picture is the wrong
																							// answer: an error clip, then a replay of the second
																							// prompt, with the listeners left in place for
																							// another try.
																							featuresImg1
																									.setOnClickListener(new View.OnClickListener() {

																										@Override
																										public void onClick(
																												View v) {
																											String normalUrlError = NorAudioUrl
																													+ "错了.mp3";
																											Uri uri2 = Uri
																													.parse(normalUrlError);
																											mediaPlayer = new MediaPlayer();
																											mediaPlayer = MediaPlayer
																													.create(
																															context,
																															uri2);
																											if (mediaPlayer == null) {
																												return;
																											}
																											mediaPlayer
																													.start();

																											mediaPlayer
																													.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

																														@Override
																														public void onCompletion(
																																MediaPlayer arg0) {
																															mediaPlayer
																																	.release();
																															mediaPlayer = null;
																															Uri uri = Uri
																																	.parse(audioUrl2);
																															mediaPlayer = new MediaPlayer();
																															mediaPlayer = MediaPlayer
																																	.create(
																																			context,
																																			uri);
																															if (mediaPlayer == null) {
																																return;
																															}
																															mediaPlayer
																																	.start();
																														}
																													});
																										}
																									});

																							// The second picture is now the right answer. Its
																							// chain shows thisis2, plays rightUrl2, then
																							// advances index and loads the next item.
																							featuresImg2
																									.setOnClickListener(new View.OnClickListener() {

																										@Override
																										public void onClick(
																												View v) {
																											String normalUrlChuo = NorAudioUrl
																													+ "是的.mp3";
																											Uri uri3 = Uri
																													.parse(normalUrlChuo);
																											// A wrong tap's clip may still play: its completion must not release this player.
																											if (mediaPlayer != null) {
																												mediaPlayer.release();
																											}
																											mediaPlayer = MediaPlayer
																													.create(
																															context,
																															uri3);
																											if (mediaPlayer == null) {
																												return;
																											}
																											mediaPlayer
																													.start();

																											contentText
																													.setText(thisis2
																															+ "。 ");
																											featuresImg1
																													.setOnClickListener(null);
																											featuresImg2
																													.setOnClickListener(null);
																											mediaPlayer
																													.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

																														@Override
																														public void onCompletion(
																																MediaPlayer arg0) {
																															mediaPlayer
																																	.release();
																															mediaPlayer = null;
																															Uri uri = Uri
																																	.parse(rightUrl2);
																															mediaPlayer = new MediaPlayer();
																															mediaPlayer = MediaPlayer
																																	.create(
																																			context,
																																			uri);
																															if (mediaPlayer == null) {
																																return;
																															}
																															mediaPlayer
																																	.start();
																															mediaPlayer
																																	.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

																																		@Override
																																		public void onCompletion(
																																				MediaPlayer mp) {
																																			mediaPlayer
																																					.release();
																																			mediaPlayer = null;
																																			// An item ends only after the round-two confirmation
																																			// clip finishes.
																																			index++;
																																			showFeatures(index);

																																		}
																																	});
																														}
																													});
																										}
																									});

																						}
																					});

																		}
																	});
														}
													});
										}
									});

							// 第二张图片：回答错误，重新播放提问
							featuresImg2
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// Round-one wrong answer: the error clip plays and
											// then the first prompt repeats; the listeners are not
											// changed, so the child can try again.
											String normalUrlError = NorAudioUrl
													+ "错了.mp3";
											Uri uri2 = Uri.parse(normalUrlError);
											mediaPlayer = MediaPlayer.create(
													context, uri2);
											if (mediaPlayer == null) {
												return;
											}
											mediaPlayer.start();
											mediaPlayer
													.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

														@Override
														public void onCompletion(
																MediaPlayer arg0) {
															mediaPlayer
																	.release();
															mediaPlayer = null;

															Uri uri = Uri
																	.parse(audioUrl);
															mediaPlayer = new MediaPlayer();
															mediaPlayer = MediaPlayer
																	.create(
																			context,
																			uri);
															if (mediaPlayer == null) {
																return;
															}
															mediaPlayer.start();
														}
													});
										}
									});
						}
					});
		}
	}

	/**
	 * 功能的显示;
	 * 
	 * @param i
	 */
	private void showFunction(int i) {
		// An index at or past the list size finishes the activity, as in the other lessons.
		if (i >= functionsList.size()) {
			finish();
		} else {
			markOnly = 1;
			// 先将点击事件置空，防止在播放音乐的过程中用户点击
			imageView.setOnClickListener(null);
			Functions functions = functionsList.get(i);
			// Used as is in every path here, with no offset, unlike the other two lessons.
			final String classId = functions.getClassId();
			tittleText.setText(functions.getItemName());
			contentText.setText(functions.getPleaseFind());
			final String thisIs = trimAndEnd(functions.getThisIs());
			final String description = trimAndEnd(functions.getDescription());
			// showText joins the untrimmed texts, so the screen keeps their punctuation while the
			// clip names drop the last character.
			final String showText = functions.getThisIs()
					+ functions.getDescription();
			final String picUrl = urlfunc + classId + "/"
					+ functions.getItemIndex() + ".png";
			final String funcpic = funcPic + classId + "/"
					+ functions.getItemIndex() + ".png";
			volley.getImageRequestVolley(picUrl);
			// 先截去“。”，再进行音频地址的拼接
			try {
				// For example, a prompt " Find the cup. " trims to "Find the cup." and becomes
				// "Find the cup", giving PleaseFind/<classId>/Find the cup.mp3.
				String findString = trimAndEnd(functions.getPleaseFind());
				String urlAudio = urlFuncAudio + "PleaseFind/"
						+ functions.getClassId() + "/" + findString + ".mp3";
				L.d("TAG", "urlFuncAudio=" + urlFuncAudio);
				Uri uri = Uri.parse(urlAudio);
				mediaPlayer = MediaPlayer.create(context, uri);
				if (mediaPlayer == null) {
					return;
				}
				mediaPlayer.start();
				mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer paramMediaPlayer) {
								mediaPlayer.release();
								mediaPlayer = null;

								// Taps are accepted only after the prompt clip finishes.
								imageView
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View arg0) {
												if (markOnly == 1) {
													String urlAudio = urlFuncAudio
															+ "ThisIs/"
															+ classId
															+ "/"
															+ thisIs
															+ ".mp3";
													Uri uri = Uri
															.parse(urlAudio);
													mediaPlayer = new MediaPlayer();
													mediaPlayer = MediaPlayer
															.create(context,
																	uri);
													if (mediaPlayer == null) {
														return;
													}
													mediaPlayer.start();
													mediaPlayer
															.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

																@Override
																public void onCompletion(
																		MediaPlayer mp) {
																	mediaPlayer
																			.release();
																	mediaPlayer = null;
																	// The description clip starts only when the ThisIs
																	// clip ends; its own completion advances to the next
																	// item.
																	String urlAudio = urlFuncAudio
																			+ "FunctionDescription/"
																			+ classId
																			+ "/"
																			+ description
																			+ ".mp3";
																	Uri uri = Uri
																			.parse(urlAudio);
																	mediaPlayer = new MediaPlayer();
																	mediaPlayer = MediaPlayer
																			.create(context,
																					uri);
																	if (mediaPlayer == null) {
																		return;
																	}
																	mediaPlayer
																			.start();
																	mediaPlayer
																			.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

																				@Override
																				public void onCompletion(
																						MediaPlayer mp) {
																					mediaPlayer
																							.release();
																					mediaPlayer = null;
																					index++;
																					showFunction(index);

																				}
																			});
																}
															});
													// The object picture and the combined text change as
													// soon as the ThisIs clip starts; if that clip fails
													// to load, the return above skips this update too.
													volley.getImageRequestVolley2(funcpic);
													contentText
															.setText(showText);
												}
												// Counts every tap, so only the first one per item
												// passes the check above.
												markOnly++;
											}
										});
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 释放音频的方法
	 */
	private void stopMediao() {
		// Called from onDestroy. It stops a clip that is still playing before releasing it, so no
		// further completion callbacks come from that player.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		} else {
			// With no current player, the release is tried again after 500 ms through
			// RELEASE_PLAYER, which releases whatever player exists by then.
			mHandler.sendEmptyMessageDelayed(RELEASE_PLAYER, 500);
		}
	}

	/**
	 * 去掉最后界的句号。
	 * 
	 * @param string
	 */
	private String trimAndEnd(String string) {
		// Trims whitespace, then drops the last character whatever it is; for example, " cup. "
		// becomes "cup". An empty or blank string makes substring(0, -1) throw
		// StringIndexOutOfBoundsException, and null throws NullPointerException.
		String trim = string.trim();
		return trim.substring(0, trim.length() - 1);

	}

	/**
	 * Same trim and last-character drop as trimAndEnd, then removeDelimiters with "," on the
	 * result; for example, " red, round. " becomes "red, round" before that call.
	 */
	private String clssificTrim(String str) {
		String trim = str.trim();
		String subStr = trim.substring(0, trim.length() - 1);
		return SplitStringUtil.removeDelimiters(subStr, ",");
	}

	// 用来接收消息的handle
	private static final int RELEASE_PLAYER = 3421;

	/**
	 * A separate holder from volley.handler, used for the check loop and the delayed release. As a
	 * field initializer it exists before onCreate runs.
	 */
	private Handler mHandler = new HandlerUtils.HandlerHolder(this);

	@Override
	protected void onPause() {
		// Removing pending 10001 messages stops the five-second check loop while the activity is
		// out of the foreground.
		mHandler.removeMessages(10001);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Sends the first check at once; each handled 10001 schedules the next, so the loop runs
		// from each resume until the next pause.
		mHandler.sendEmptyMessage(10001);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Releases the current clip when the screen closes, including when a show method finishes
		// after the last item.
		stopMediao();
		super.onDestroy();
	}

	@Override
	public void handlerMessage(Message msg) {
		Bitmap bm;
		// Dispatches on msg.what. The bitmap cases expect msg.obj to be a Bitmap, and both 500 and
		// 5000 paint imageView.
		switch (msg.what) {
		case 500:
			bm = (Bitmap) msg.obj;
			imageView.setImageBitmap(bm);
			break;
		case 600:
			bm = (Bitmap) msg.obj;
			featuresImg1.setImageBitmap(bm);
			break;
		case 700:
			bm = (Bitmap) msg.obj;
			featuresImg2.setImageBitmap(bm);
			break;
		case 800:
			bm = (Bitmap) msg.obj;
			featuresImgbg.setImageBitmap(bm);
			break;
		// Reached from stopMediao's delayed retry; does nothing if no player exists by then.
		case RELEASE_PLAYER:
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				mediaPlayer.release();
				mediaPlayer = null;
			}
			break;
		case 3001:
			ToastHelper.show(context, "请检查网络是否连接！");
			break;
		case 5000:
			bm = (Bitmap) msg.obj;
			imageView.setImageBitmap(bm);
			break;
		case 1000:
			// Only the last character of the first semicolon-separated part is compared. For
			// example, a reply "ab0;x" gives "ab0" and then "0", which shows a dialog that cannot
			// be cancelled.
			List<String> strings = SplitStringUtil.splitString(msg.obj
					.toString(), ";");
			String result = strings.get(0);
			result = result.substring(result.length() - 1);
			L.d("TAG", "result=" + result);
			if (result.equals("0")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setCancelable(false);
				builder.setMessage("余额不足请充值！");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// removeALLActivity comes from BaseActivity; the dialog is
								// dismissed after it.
								removeALLActivity();
								dialog.dismiss();
							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();
			} else if (result.equals("-1")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setCancelable(false);
				builder.setMessage("Token失效,请重新登录！");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								removeALLActivity();
								dialog.dismiss();
							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
			break;
		case 10001:
			// Appends the stored token and the pid to StaticConst.PAYURL, with fixed item and
			// minutes parameters.
			String urlcheck = StaticConst.PAYURL + readToken() + "&itemid=34&minutes=10&pid="
					+ SharePreUtils.readPid(context);
			volley.getStringVolley(urlcheck);
			// Rescheduling here keeps the check running every 5000 ms until onPause removes the
			// pending message.
			mHandler.sendEmptyMessageDelayed(10001, 5000L);
			break;
		default:
			break;
		}
	}

}
