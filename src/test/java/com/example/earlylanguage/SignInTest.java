package com.example.earlylanguage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.example.earlylanguage.login.LoginActivity;
import com.example.earlylanguage.sharepreferences.SharePreUtils;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class SignInTest extends AppTestBase {

	@Test
	public void tabletSignInSavesTheUserAndOpensTheTabletHome() {
		HomePageActivity home = home(HomePageActivity.class);
		assertEquals("小明", SharePreUtils.readUserPTName(home));
		assertNotNull(SharePreUtils.readToken2(home));
	}

	@Test
	@Config(qualifiers = "normal-port")
	public void phoneSignInOpensThePhoneHome() {
		home(TestActivity.class);
	}

	@Test
	public void wrongPasswordAndTeacherAccountGiveTheirToasts() {
		LoginActivity login = signIn("student", "wrong");
		await(() -> "用户名或密码错误！".equals(latestToast()));
		type(login, R.id.et_userlogin, "teacher");
		type(login, R.id.et_userpaw, "123456");
		click(login, R.id.btn_login);
		await(() -> "请用学生账号登录！".equals(latestToast()));
	}
}
