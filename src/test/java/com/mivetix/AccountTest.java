/*
 * Robolectric tests that work the account screens through their views. They check the results in
 * UserInfo, shared preferences, toasts, broadcasts and replies from the server. Helpers such as
 * type, click, until, untilToast, call, loginCode and loginAlice are inherited, and until and
 * untilToast wait for results that arrive after a request. The register and reset flows read the
 * captcha from Code's shared instance and fetch the sent SMS code with call, so both the image
 * check and the SMS check can pass.
 */
package com.mivetix;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.mivetix.bean.UserInfo;
import com.mivetix.ui.activity.AboutActivity;
import com.mivetix.ui.activity.EditInfoActivity;
import com.mivetix.ui.activity.FindPasswordActivity;
import com.mivetix.ui.activity.LoginActivity;
import com.mivetix.ui.activity.RegisterActivity;
import com.mivetix.ui.activity.ResetPasswordActivity;
import com.mivetix.ui.activity.SettingActivity;
import com.mivetix.ui.activity.SettingPasswordActivity;
import com.mivetix.ui.activity.TagsChooseActivity;
import com.mivetix.util.Code;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ShopTest {

    @Test
    public void loginKeepsTheSession() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_username, "alice");
        type(login, R.id.et_password, "123456");
        click(login, R.id.btn_login);
        // The screen finishing marks the end of login, and the checks below need UserInfo in
        // memory and the saved "config" values to agree.
        until(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(UserInfo.getInstance().isLogin());
        assertEquals("1", UserInfo.getInstance().getUserId());
        // "config" is the same file name that SharedPreferUtils uses.
        SharedPreferences config = login.getSharedPreferences("config", 0);
        assertEquals("1", config.getString("userId", null));
        assertEquals("alice", config.getString("userName", null));
        assertEquals(UserInfo.getInstance().getApi_key(), config.getString("api_key", null));
        assertTrue(config.getBoolean("isLogin", false));
    }

    @Test
    public void loginNeedsBothFieldsAndTheRightPassword() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_password, "123456");
        click(login, R.id.btn_login);
        // An empty username is refused with a toast before any request, so no dialog has appeared.
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        type(login, R.id.et_username, "alice");
        type(login, R.id.et_password, "wrong1");
        click(login, R.id.btn_login);
        // The server's refusal arrives later, so the test waits for the toast.
        untilToast("账号或密码错误");
        assertFalse(UserInfo.getInstance().isLogin());
    }

    @Test
    public void registerWithSmsCodeThenPasswordThenCategory() throws InterruptedException {
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
        RegisterActivity register = controller.get();
        type(register, R.id.et_phone, "13900000001");
        // Reads the captcha from the shared Code instance, so it matches the image the screen
        // drew.
        type(register, R.id.et_code, Code.getInstance().getCode());
        click(register, R.id.btn_code);
        untilToast("验证码已经发送,注意查收");
        // After sending, the button shows a countdown starting with "(" and stays disabled while
        // it runs.
        until(() -> text(register, R.id.btn_code).startsWith("("));
        assertFalse(register.findViewById(R.id.btn_code).isEnabled());

        click(register, R.id.btn_next);
        // Next is refused while no SMS code has been typed.
        assertEquals(register.getString(R.string.es_captcher_error), ShadowToast.getTextOfLatestToast());
        // Fetches the SMS code that was sent to this number, so the test can type it in.
        String sms = call("http://api.shop.example/test/sms?phone=13900000001", null);
        type(register, R.id.et_verifycode, sms);
        type(register, R.id.et_code, "wrong");
        click(register, R.id.btn_next);
        // A valid SMS code does not get past a wrong image code.
        assertEquals(register.getString(R.string.es_imgcode_error), ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_code, Code.getInstance().getCode());

        // The server checks the SMS code with the number it went to.
        type(register, R.id.et_phone, "13900000002");
        setPassword(register);
        untilToast("请先获取短信验证码");
        type(register, R.id.et_phone, "13900000001");
        // The right number with a wrong SMS code is refused only after the password screen
        // submits.
        type(register, R.id.et_verifycode, "000000");
        setPassword(register);
        untilToast("验证码错误");
        type(register, R.id.et_verifycode, sms);
        // Only this third attempt, with the right number and code, completes registration and logs
        // the new user in.
        Activity password = setPassword(register);
        until(password::isFinishing);
        assertTrue(UserInfo.getInstance().isLogin());
        assertEquals("13900000001", UserInfo.getInstance().getUserName());
        assertEquals(TagsChooseActivity.class.getName(),
                shadowOf(password).getNextStartedActivity().getComponent().getClassName());
        // The password set on the second screen works for a fresh login.
        assertEquals("200", loginCode("13900000001", "abc123"));
        // Destroys the register screen; countdownStopped then checks that its countdown stops.
        controller.pause().stop().destroy();
        countdownStopped(register);
    }

    /** Next, then the password screen: a wrong email first, then a right one. */
    private static Activity setPassword(Activity register) {
        click(register, R.id.btn_next);
        Activity password = Robolectric.buildActivity(SettingPasswordActivity.class,
                next(register, SettingPasswordActivity.class)).setup().get();
        type(password, R.id.et_pwd, "abc123");
        type(password, R.id.et_email, "abcdefg");
        // The malformed email is refused with a toast before any request.
        click(password, R.id.btn_sure);
        assertEquals("输入的邮箱格式不正确!", ShadowToast.getTextOfLatestToast());
        type(password, R.id.et_email, "bob@shop.example");
        click(password, R.id.btn_sure);
        return password;
    }

    /** Once its screen is gone, the SMS countdown shows no more seconds. */
    private static void countdownStopped(Activity page) throws InterruptedException {
        String shown = text(page, R.id.btn_code);
        // Sleeps 1.5 seconds and then drains the main looper, so a countdown still running would
        // have changed the text by now.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, text(page, R.id.btn_code));
    }

    @Test
    public void resetPasswordLogsInWithTheNewOne() throws InterruptedException {
        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        type(find, R.id.et_phone, "13800000000");
        type(find, R.id.et_code, Code.getInstance().getCode());
        click(find, R.id.btn_next);
        // The captcha step launches the reset screen, which sends the SMS code by itself during
        // setup, as the toast below shows.
        Intent next = shadowOf(find).getNextStartedActivity();

        ActivityController<ResetPasswordActivity> controller = Robolectric.buildActivity(ResetPasswordActivity.class, next).setup();
        ResetPasswordActivity reset = controller.get();
        untilToast("验证码已经发送,注意查收");
        // Calling the reset endpoint directly without an SMS code must fail with code 400.
        assertEquals("400", JSON.parseObject(call("https://api.shop.example/v1.2/recoverPassword/1",
                "phoneNumber=13800000000&password=other1&mobile_key=x")).getString("code"));
        type(reset, R.id.et_verifycode, "000000");
        type(reset, R.id.et_pwd, "newpass1");
        click(reset, R.id.btn_next);
        untilToast("验证码错误");
        type(reset, R.id.et_verifycode, call("http://api.shop.example/test/sms?phone=13800000000", null));
        click(reset, R.id.btn_next);
        until(reset::isFinishing);
        assertTrue(UserInfo.getInstance().isLogin());
        assertEquals("1", UserInfo.getInstance().getUserId());
        // After the reset, the old password gets 401 and only the new one gets 200.
        assertEquals("401", loginCode("alice", "123456"));
        assertEquals("200", loginCode("alice", "newpass1"));
        controller.pause().stop().destroy();
        countdownStopped(reset);
    }

    @Test
    public void followACategory() {
        loginAlice();
        TagsChooseActivity tags = Robolectric.buildActivity(TagsChooseActivity.class).setup().get();
        ListView list = tags.findViewById(R.id.listview);
        // Waits until the category list has loaded all eight entries before clicking.
        until(() -> list.getAdapter().getCount() == 8);
        list.performItemClick(null, 6, 6);
        until(tags::isFinishing);

        assertEquals("shoes", UserInfo.getInstance().getCate_str());
        assertEquals("鞋靴", UserInfo.getInstance().getCate_name());
        // Choosing a category also saves it as a push tag and announces the change by broadcast.
        assertTrue(tags.getSharedPreferences("jpush", 0).getStringSet("tags", null).contains("shoes"));
        assertTrue(broadcast("com.mivetix.activity.PersonalActivity.action.change_cate"));
    }

    @Test
    public void settingsCheckVersionOpenAboutAndLogOut() {
        loginAlice();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting, R.id.version_ll);
        // The first version check shows a popup. After the test call sets the server version, the
        // same click reports the app is already up to date.
        until(() -> popup() != null);

        call("http://api.shop.example/test/version?version=1.0", null);
        click(setting, R.id.version_ll);
        untilToast("已经是最新版本");

        click(setting, R.id.about_ll);
        assertEquals(AboutActivity.class.getName(),
                shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

        // Logging out clears the session in memory and in "config", announces it by broadcast and
        // closes the screen.
        click(setting, R.id.logout_ll);
        assertFalse(UserInfo.getInstance().isLogin());
        assertNull(UserInfo.getInstance().getApi_key());
        assertFalse(setting.getSharedPreferences("config", 0).getBoolean("isLogin", true));
        assertTrue(broadcast("com.mivetix.activity.PersonalActivity.action.logout"));
        assertTrue(setting.isFinishing());
    }

    @Test
    public void editEmailAndSex() {
        loginAlice();
        Intent email = new Intent(RuntimeEnvironment.getApplication(), EditInfoActivity.class)
                .putExtra("index", EditInfoActivity.INDEX_EMAIL).putExtra("title", "修改邮箱");
        Activity edit = Robolectric.buildActivity(EditInfoActivity.class, email).setup().get();
        type(edit, R.id.et_edit_info, "bad");
        // The right title-bar button saves, and a bad email is refused with a toast before any
        // request.
        click(edit, R.id.titlebar_fl_right);
        assertEquals("请输入正确的邮箱格式", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.et_edit_info, "new@shop.example");
        click(edit, R.id.titlebar_fl_right);
        until(edit::isFinishing);
        assertEquals("new@shop.example", UserInfo.getInstance().getEmail());

        // Copies the email intent and changes only the index, so the other extras stay the same.
        Intent sex = new Intent(email).putExtra("index", EditInfoActivity.INDEX_SEX);
        Activity editSex = Robolectric.buildActivity(EditInfoActivity.class, sex).setup().get();
        click(editSex, R.id.rl_sex_man);
        click(editSex, R.id.titlebar_fl_right);
        until(editSex::isFinishing);
        assertEquals("1", UserInfo.getInstance().getSex());
        // Reads the profile back from the server to confirm the sex change was saved there as
        // gender "1".
        assertTrue(call("https://api.shop.example/v1.2/userCenter?Authorization=" + UserInfo.getInstance().getApi_key()
                + "&Mobile_key=" + UserInfo.getInstance().getMobile_key(), null).contains("\"gender\":\"1\""));
    }

    /**
     * Returns true if any broadcast sent by the application since it was created had the given
     * action.
     */
    private static boolean broadcast(String action) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (Intent intent : sent) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }
}
