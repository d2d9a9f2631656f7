/*
 * Drives the account screens end to end under Robolectric. Each test taps through login,
 * registration, third-party binding or password recovery and checks toasts, activity results,
 * saved preferences and server replies. sms reads codes from the device log, toast waits for a
 * toast to be shown, and type fills an EditText. The remaining helpers come from AppTest and
 * Phone.
 */
package com.obbetor.robber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;

import com.obbetor.robber.net.Code;
import com.obbetor.robber.util.PhoneNumberUtility;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** J15 login, J16 register, J17 third-party login, J18 forgotten password. */
public class AccountTest extends AppTest {

	/** The last SMS code the phone received (the SMS stand-in writes it to the device log). */
	static String sms(String phone) throws Exception {
		// Waits up to 3000 for any SMS log line for this phone, then keeps the last matching one
		// so a newer code wins over an earlier one.
		Phone.waitFor("an SMS", () -> ShadowLog.getLogsForTag("SMS").toString().contains(phone + ":"), 3000);
		String code = null;
		// The text after "phone:" is the code, so a line "13700000003:123456" yields "123456".
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SMS"))
			if (item.msg.startsWith(phone + ":"))
				code = item.msg.substring(phone.length() + 1);
		return code;
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Returns true only after the toast has appeared; a timeout is left to Phone.waitFor.
	 */
	static boolean toast(String text) throws Exception {
		Phone.waitFor(text, () -> ShadowToast.showedToast(text), 3000);
		return true;
	}

	@Test
	public void loginFromTheMainScreenGoesOnToMyPage() throws Exception {
		MainActivity main = mainScreen();
		Phone.tap(main.findViewById(R.id.linear_my));
		LoginActivity login = (LoginActivity) Phone.follow(main, 1000);
		Phone.tap(login.findViewById(R.id.txt_login));
		// Empty fields must be refused before any sign-in attempt.
		assertTrue(toast("请输入用户名和验证码！"));
		type(login, R.id.edit_name, "小强盗");
		type(login, R.id.edit_password, "wrong");
		Phone.tap(login.findViewById(R.id.txt_login));
		assertTrue(toast("密码或用户名有误！"));
		signIn(login, "小强盗", "123456");
		// Result code 1 from the login screen is what lets MainActivity continue to MyActivity
		// after giveResult.
		assertEquals(1, Shadows.shadowOf(login).getResultCode());
		Phone.giveResult(main, login);
		assertTrue(Phone.follow(main, 1000) instanceof MyActivity);
		assertTrue(app().haveLogin);
		assertEquals("小强盗", prefs("user").getString("username", ""));
		assertTrue(prefs("user").getBoolean("needAuto", false));
	}

	@Test
	public void registerWithAnSmsCode() throws Exception {
		LoginActivity login = Phone.launch(LoginActivity.class);
		Phone.tap(login.findViewById(R.id.txt_register));
		BeginRegisterActivity register = (BeginRegisterActivity) Phone.follow(login, 1000);
		TextView next = (TextView) register.findViewById(R.id.txt_login_next);
		// Ten digits, so the phone pattern check fails.
		type(register, R.id.edit_number, "1370000000");
		Phone.tap(next);
		assertTrue(toast("手机号码有误！"));
		type(register, R.id.edit_number, "13700000003");
		Phone.tap(next);
		assertTrue(toast("验证码已发送，请注意查收！"));
		// Picks whichever of 000000 and 111111 differs from the real code, so the wrong-code
		// branch is always reached.
		type(register, R.id.edit_code, "000000".equals(sms("13700000003")) ? "111111" : "000000");
		Phone.tap(next);
		assertTrue(toast("验证码错误！"));
		type(register, R.id.edit_code, sms("13700000003"));
		Phone.tap(next);
		// Verification is asynchronous, so the test waits for the button text of step 2 instead of
		// checking at once.
		Phone.waitFor("the password step", () -> "注册".equals(next.getText().toString()), 3000);
		// Length 5 is one short of the minimum of 6.
		type(register, R.id.edit_password, "12345");
		type(register, R.id.edit_confirm_password, "12345");
		Phone.tap(next);
		assertTrue(toast("密码长度应为6到31位！"));
		type(register, R.id.edit_password, "abc123");
		type(register, R.id.edit_confirm_password, "abc124");
		Phone.tap(next);
		assertTrue(toast("两次输入的密码不一致"));
		type(register, R.id.edit_confirm_password, "abc123");
		Phone.tap(next);
		// The activity finishes from its handler only after a non-empty server reply.
		Phone.waitFor("the account", register::isFinishing, 3000);
		Phone.giveResult(login, register);
		// The number returns through the name extra of result code 1.
		assertEquals("13700000003", ((EditText) login.findViewById(R.id.edit_name)).getText().toString());
		assertTrue(toast("注册成功！"));
		assertTrue(call("user/interface/login?userName=13700000003&password=abc123").contains("\"userId\":3"));
		// Registering the same number again yields an empty body, the reply BeginRegisterActivity
		// shows as already registered.
		assertEquals("", call("user/interface/register?phoneNo=13700000003&password=abc123"));
	}

	@Test
	public void aThirdPartyAccountIsBoundOnceThenSignsStraightIn() throws Exception {
		// Puts an account of type QQ on the shadow AccountManager before the login screen starts.
		Shadows.shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("qq-20002", "QQ"));
		LoginActivity login = Phone.launch(LoginActivity.class);
		Phone.tap(login.findViewById(R.id.img_qq));
		GetPhoneByThirdActivity bind = (GetPhoneByThirdActivity) Phone.follow(login, 3000);
		Phone.tap(bind.findViewById(R.id.linear_agreement));
		type(bind, R.id.edit_number, "13700000004");
		Phone.tap(bind.findViewById(R.id.txt_login_next));
		type(bind, R.id.edit_code, sms("13700000004"));
		Phone.tap(bind.findViewById(R.id.txt_login_next));
		Phone.waitFor("the binding", bind::isFinishing, 3000);
		assertTrue(app().haveLogin);
		assertEquals("qq-20002", prefs("user").getString("id", ""));
		assertEquals("qq", prefs("user").getString("platform", ""));

		// Clears the login flag so that the second tap must sign in again, this time without the
		// binding screen.
		app().haveLogin = false;
		LoginActivity again = Phone.launch(LoginActivity.class);
		Phone.tap(again.findViewById(R.id.img_qq));
		Phone.waitFor("the login", again::isFinishing, 3000);
		assertTrue(app().haveLogin);
		assertEquals("13700000004", app().user.phoneNo);
	}

	@Test
	public void aForgottenPasswordIsChangedAfterThePictureAndTheSms() throws Exception {
		GetBackPasswordActivity back = Phone.launch(GetBackPasswordActivity.class);
		TextView next = (TextView) back.findViewById(R.id.txt_password_next);
		type(back, R.id.edit_telephone_number, "13800000001");
		// Read before the picture is redrawn, so this code is stale by the time it is typed.
		String oldCode = Code.getInstance().getCode();
		Phone.tap(back.findViewById(R.id.txt_change_pic));
		type(back, R.id.edit_captcha, oldCode);
		Phone.tap(next);
		assertTrue(toast("请输入需要填写的内容"));
		type(back, R.id.edit_telephone_number, "13600000000");
		type(back, R.id.edit_captcha, Code.getInstance().getCode());
		Phone.tap(next);
		assertTrue(toast("没有该账号"));
		// Waits for the background lookup to end so that the next tap is not handled while it is
		// still running.
		Phone.waitFor("the lookup's thread to end", () -> !threadRunning(GetBackPasswordActivity.class), 3000);
		type(back, R.id.edit_telephone_number, "13800000001");
		Phone.tap(next);
		type(back, R.id.edit_code, sms("13800000001"));
		Phone.tap(next);
		Phone.waitFor("the new password step", () -> "确认".equals(next.getText().toString()), 3000);
		type(back, R.id.edit_password, "654321");
		type(back, R.id.edit_confirm_password, "654321");
		Phone.tap(next);
		Phone.waitFor("the change", back::isFinishing, 3000);
		// The plain text of the new password must not appear anywhere in the server log.
		assertFalse(server.log.toString().contains("654321"));
		assertTrue(call("user/interface/login?userName=13800000001&password=654321").contains("\"userId\":1"));
	}

	@Test
	public void phoneNumbersAndCaptchaPictures() {
		for (String good : new String[] { "13800000001", "19912345678" })
			assertTrue(good, PhoneNumberUtility.judgePhoneNums(good));
		// A second digit of 2, ten or twelve digits, a letter, an empty string and null must all
		// fail.
		for (String bad : new String[] { "12800000001", "1380000000", "138000000012", "1380000000a", "", null })
			assertFalse(bad, PhoneNumberUtility.judgePhoneNums(bad));
		Bitmap first = Code.getInstance().createBitmap();
		String code = Code.getInstance().getCode();
		assertEquals(4, code.length());
		assertEquals(120, first.getWidth());
		Code.getInstance().createBitmap();
		Code.getInstance().createBitmap();
		// Both operands are the same comparison, so this asserts only that the latest code differs
		// from the first.
		assertFalse(code.equals(Code.getInstance().getCode()) && code.equals(Code.getInstance().getCode()));
	}
}
