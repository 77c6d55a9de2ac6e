/*
 * Handles sign-in. On start it stops ActionService and restores saved credentials. When started
 * without a "date" extra, it also shows a welcome layout and logs in automatically. Sign-in has
 * two steps: login() posts the name and password through VolleyHttpclient, whose handler is this
 * activity. handlerMessage then parses the 9001 reply, saves the account data and calls login2(),
 * which fetches a token on a background thread. Message 7777 ends the flow by opening the next
 * screen and finishing, while isRepeat blocks repeated taps until a handled failure sets it back.
 */
package com.example.earlylanguage.login;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLayoutChangeListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.earlylanguage.BaseActivity;
import com.example.earlylanguage.HomePageActivity;
import com.example.earlylanguage.R;
import com.example.earlylanguage.TestActivity;
import com.example.earlylanguage.service.ActionService;
import com.example.earlylanguage.sharepreferences.SharePreUtils;
import com.example.earlylanguage.staticstate.StaticConst;
import com.example.earlylanguage.utils.HandlerUtils;
import com.example.earlylanguage.utils.HttpRequest;
import com.example.earlylanguage.utils.L;
import com.example.earlylanguage.utils.VolleyHttpclient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements HandlerUtils.OnReceiveMessageListener {

	private Context context;
	private ImageView btnlogin;
	private ImageView btnPass;
	private ImageView clearLogin;
	private ImageView clearPwd;
	private EditText et_Login;
	private EditText et_Password;
	/**
	 * Hold the credentials that login() sends and that are saved on success; they are filled from
	 * preferences in onCreate and from the fields on each login click.
	 */
	private String login = "";
	private String password = "";
	/**
	 * True while the password is masked.
	 */
	private boolean isshow = true;
	/**
	 * Cleared when a login click starts a request and set true again on each handled failure and
	 * on leaving for the next screen, so taps in between are ignored.
	 */
	private boolean isRepeat = true;
	/**
	 * Carries this activity's own delayed and posted messages, such as 6666, 7777, 20001 and
	 * 20002.
	 */
	private HandlerUtils.HandlerHolder mhandler = new HandlerUtils.HandlerHolder(this);
	private VolleyHttpclient volley;
	private RelativeLayout welcomeLayout;
	/**
	 * Set when login starts from saved credentials in onCreate; it makes the hand-off to the next
	 * screen wait two seconds.
	 */
	private boolean isAutoLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (paidOrMobile) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setContentView(R.layout.login_activty);
		} else {
			setContentView(R.layout.mblogin_activty);
		}
		context = this;
		Intent intent1 = new Intent(context, ActionService.class);
		// Stops ActionService whenever the login screen opens.
		stopService(intent1);
		login = SharePreUtils.readUserName(context);
		password = SharePreUtils.readPassword(context);

		volley = new VolleyHttpclient(context);
		// Routes the client's results to handlerMessage on this activity.
		volley.handler = new HandlerUtils.HandlerHolder(this);
		welcomeLayout = (RelativeLayout) findViewById(R.id.welcomeLayout);
		boolean isfast = false;
		// Without a "date" extra the welcome layout is shown and hidden after 3000 ms by message
		// 6666; only this path allows auto-login.
		if (getIntent().getExtras() == null
				|| getIntent().getExtras().get("date") == null) {
			welcomeLayout.setVisibility(View.VISIBLE);
			mhandler.sendEmptyMessageDelayed(6666, 3000);
			isfast = true;
		}
		// Auto-login needs both saved values non-null and reads the fields, not the views, which
		// are not looked up yet.
		if (login != null && password != null && isfast) {
			login();
			isAutoLogin = true;
		}
		clearLogin = (ImageView) findViewById(R.id.delet);
		clearPwd = (ImageView) findViewById(R.id.pwddelet);
		clearLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				et_Login.setText("");
			}
		});
		clearPwd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				et_Password.setText("");
			}
		});
		btnPass = (ImageView) findViewById(R.id.passhow_miss);
		et_Login = (EditText) findViewById(R.id.et_userlogin);
		et_Login.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows the clear button only while the field has text.
				if (et_Login.getText().toString().length() > 0) {
					clearLogin.setVisibility(View.VISIBLE);
				} else {
					clearLogin.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		et_Password = (EditText) findViewById(R.id.et_userpaw);
		et_Password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (et_Password.getText().toString().length() > 0) {
					clearPwd.setVisibility(View.VISIBLE);
				} else {
					clearPwd.setVisibility(View.INVISIBLE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		et_Password.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Any focus change, gained or lost, empties the password field and registers a
				// keyboard layout listener.
				et_Password.setText("");
				layout();
				et_Password.setCursorVisible(true);

			}
		});
		et_Login.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				layout();
				et_Login.setCursorVisible(true);

			}
		});
		// The TextWatchers are already attached, so prefilled non-empty values also show the clear
		// buttons.
		if (login != null && password != null) {
			et_Login.setText(login);
			et_Password.setText(password);
		}
		btnPass.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// isshow true means masked, so the first tap reveals the password and swaps the
				// icon.
				if (isshow) {
					// 取消掩文
					et_Password
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
					btnPass.setImageResource(R.mipmap.passhowimg);
					isshow = false;
				} else {
					et_Password
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
					btnPass.setImageResource(R.mipmap.pasmissimg);
					isshow = true;
				}
			}
		});
		btnlogin = (ImageView) findViewById(R.id.btn_login);
		btnlogin.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnlogin.setImageResource(R.mipmap.logindown);
					break;
				case MotionEvent.ACTION_UP:
					btnlogin.setImageResource(R.mipmap.loginbtn);
					break;
				default:
					break;
				}
				// Returning false lets the click listener below still run after the pressed-image
				// swap.
				return false;
			}
		});
		btnlogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// A click while a request is pending does nothing; an empty name or password
				// restores isRepeat right away.
				if (isRepeat) {
					isRepeat = false;
					login = et_Login.getText().toString();
					password = et_Password.getText().toString();
					if (login.equals("") || password.equals("")) {
						showToast("账号密码不能为空!");
						isRepeat = true;
					} else {
						login();
					}
				}
			}
		});

		// 找回密码
		TextView findPwd = (TextView) findViewById(R.id.findpwd);
		findPwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				intenetWeb(StaticConst.FORGETPWDURL);
			}
		});
		// 注册
		TextView register =(TextView)findViewById(R.id.register);
		register.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				intenetWeb(StaticConst.REGISTERURL);
			}
		});
	}

	private void intenetWeb(String url){
		Intent i = new Intent();
		i.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(url);
		i.setData(content_url);
		startActivity(i);
	}

	// 登录
	private void login() {

		// Form keys Name and Pwd carry the current login and password fields.
		Map<String, String> config = new HashMap<String, String>();
		config.put("Name", login);
		config.put("Pwd", password);
		volley.postStringVolley(StaticConst.LOGINURL, config);
	}

	// 表单参数编码
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

	private void login2() {

		// Runs on a new thread because sendPost returns the reply text directly; credentials come
		// from preferences, which handlerMessage has just saved.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String rs = HttpRequest.sendPost("https://api.sample-service.example/token/get",
						"LoginName=" + encodeParam(SharePreUtils.readUserName(context))
								+ "&Password="
								+ encodeParam(SharePreUtils.readPassword(context)));
				// A reply that is empty or contains a comma counts as failure and re-enables the
				// login button.
				if (rs.contains(",") || rs.isEmpty()) {// 请求错误(空为请求失败)
					L.d("TAG", "错误" + rs);
					isRepeat = true;
				} else {// 请求结果
					L.d("TAG", "请求结果");
					// Drops the first and last characters: an 8-character reply [abc123] gives
					// substring(1, 7) = abc123.
					rs = rs.substring(1, rs.length() - 1);
					SharePreUtils.saveToken2(rs, context);
					// 登录成功才留住欢迎页，直到进入主页
					mhandler.removeMessages(6666);
					// Auto-login waits 2000 ms more before moving on; a manual login moves on at
					// once.
					if (isAutoLogin) {
						mhandler.sendEmptyMessageDelayed(7777, 2000);
					} else {
						mhandler.sendEmptyMessage(7777);
					}
				}
			}
		}).start();

	}

	// 键盘弹起层
	private void layout() {
		getWindow().getDecorView().addOnLayoutChangeListener(
				new OnLayoutChangeListener() {

					@Override
					public void onLayoutChange(View v, int left, int top,
							int right, int bottom, int oldLeft, int oldTop,
							int oldRight, int oldBottom) {
						// With bottom 1080 and a visible frame bottom of 1080 the difference is 0,
						// so 20001 is sent; a larger difference, or a first layout where either
						// bottom is 0, sends 20002.
						Rect r = new Rect();
						// 获取当前界面可视部分
						getWindow().getDecorView()
								.getWindowVisibleDisplayFrame(r);
						if (bottom != 0 && oldBottom != 0
								&& bottom - r.bottom <= 0) {
							mhandler.sendEmptyMessage(20001);
						} else {
							mhandler.sendEmptyMessage(20002);
						}
					}
				});
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case 9001:
			// msg.obj is parsed as JSON; Code 0 is success, while -101 and any other code show the
			// wrong name or password toast.
			String str = msg.obj.toString();
			JSONObject jsonObject = JSONObject.parseObject(str);
			int code = jsonObject.getInteger("Code");
			switch (code) {
			case 0:
				JSONObject jsonUserObject = (JSONObject) jsonObject.get("Data");
				int roleType = jsonUserObject.getInteger("RoleType");
				// Only RoleType 21 or 1 is accepted; other roles get the student-account toast.
				if (roleType == 21||roleType==1) {
					String avatarPath = jsonUserObject.getString("AvatarPath");// 头像图片地址
					int accountID = jsonUserObject.getInteger("Id");// 学生id
					String realName = jsonUserObject.getString("RealName");// 学生姓名
					JSONObject balanceObject = (JSONObject) jsonUserObject
							.get("Balance");
					// Balance may be absent; points are saved only when it is present.
					if (balanceObject != null) {
						int cardPoints = balanceObject
								.getInteger("YunCardPoints");
						L.d("TAG", "云币=" + cardPoints);
						SharePreUtils.savecardPoints(cardPoints, context);
					}

					SharePreUtils.saveAccountID(accountID, context);
					// Saves the credentials just sent, so the next start can auto-login and login2
					// can read them.
					SharePreUtils.saveUser(login, password, context);
					SharePreUtils.saveUserPTName(realName, context);
					SharePreUtils.saveUserImgUrl(avatarPath, context);
					login2();
				} else {
					showToast("请用学生账号登录！");
					isRepeat = true;
				}

				break;
			case -101:
				showToast("用户名或密码错误！");
				isRepeat = true;
				break;

			default:
				showToast("用户名或密码错误！");
				isRepeat = true;
				break;
			}

			break;
		case 3001:
			showToast("请检查网络连接！");
			isRepeat = true;
			break;
		case 6666:
			welcomeLayout.setVisibility(View.GONE);
			break;
		case 7777:
			// paidOrMobile picks HomePageActivity, otherwise TestActivity; finishing afterwards
			// means back does not return here.
			if (paidOrMobile) {
				Intent intent = new Intent(LoginActivity.this,
						HomePageActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(LoginActivity.this,
						TestActivity.class);
				startActivity(intent);
			}
			isRepeat = true;
			finish();
			break;
		default:
			break;
		}
	}

}
