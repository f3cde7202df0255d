/*
 * Exercises the account settings flows: login password, bound mobile number, pay password, push
 * notifications and account deletion. Each flow is driven by taps from the settings screen and
 * then proved by logging in or paying again. Screens are followed by scanning started intents for
 * the expected class and launching that one. SMS codes are read back from the test server to fill
 * verification fields. The later tests check each screen's validation messages, and the helpers
 * wrap login, opening orders, paying, and reading the core alert and SweetAlert dialogs.
 */
package com.galrilix.fruitstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.galrilix.core.util.SPUtil;
import com.galrilix.fruitstar.activity.EditMobileActivity;
import com.galrilix.fruitstar.activity.LoginActivity;
import com.galrilix.fruitstar.activity.MainActivity;
import com.galrilix.fruitstar.activity.ModifyPwdActivity;
import com.galrilix.fruitstar.activity.OrderInfoActivity;
import com.galrilix.fruitstar.activity.PaymentStatusActivity;
import com.galrilix.fruitstar.activity.VerifyCodeActivity;
import com.galrilix.fruitstar.activity.my.CancelAccountActivity;
import com.galrilix.fruitstar.activity.my.SettingActivity;
import com.galrilix.fruitstar.activity.my.SettingForgetPayPwdActivity;
import com.galrilix.fruitstar.activity.my.SettingPayActivity;
import com.galrilix.fruitstar.activity.my.SettingPayPwdModifyActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class SettingsJobsTest extends JobTestBase {

    /**
     * The new bound number; logging in with it later succeeds with the unchanged login password.
     */
    private static final String NEW_PHONE = "13912345678";

    @Test
    public void changeTheLoginPasswordAndLogInWithTheNewOne() {
        SettingActivity settings = openSettings(PHONE);
        ModifyPwdActivity modify = tap(settings, R.id.id_tv_modify_pwd, ModifyPwdActivity.class);
        enter(modify, R.id.edt_now_password, PASSWORD, R.id.edt_new_password, "abc789", R.id.edt_sure_new_password, "abc789");
        modify.findViewById(R.id.btn_modify).performClick();
        waitUntil(modify::isFinishing);

        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        // After the change, the old password is refused with the dialog message and the new one
        // goes on to the main screen, which loginOnScreen reports as null.
        assertEquals("手机号或密码错误", loginOnScreen(PHONE, PASSWORD));
        assertNull(loginOnScreen(PHONE, "abc789"));
    }

    @Test
    public void changeTheBoundMobileNumberAndLogInWithTheNewOne() {
        SettingActivity settings = openSettings(PHONE);
        VerifyCodeActivity verify = tap(settings, R.id.txt_modify_phone, VerifyCodeActivity.class);
        verify.findViewById(R.id.btn_send_code).performClick();
        // The code is read from the test server once the send request has reached it; the same is
        // done for the new number below.
        waitUntil(() -> server.lastSmsCode(PHONE) != null);
        enter(verify, R.id.edt_field_value, server.lastSmsCode(PHONE));
        EditMobileActivity edit = tap(verify, R.id.btn_confirm, EditMobileActivity.class);
        enter(edit, R.id.edt_phone, NEW_PHONE);
        edit.findViewById(R.id.btn_send_code).performClick();
        waitUntil(() -> server.lastSmsCode(NEW_PHONE) != null);
        enter(edit, R.id.edt_code, server.lastSmsCode(NEW_PHONE));
        edit.findViewById(R.id.btn_confirm).performClick();
        // Success is shown in a SweetAlert dialog, and after its confirm button the app is
        // expected to start LoginActivity.
        confirmSuccess("手机号修改成功");

        follow(LoginActivity.class);
        // The stored login flag must be false; true is passed as the default so that a missing key
        // also fails the check.
        assertEquals(false, SPUtil.get(app, "USER_LOGIN_IN", true));
        assertEquals("手机号或密码错误", loginOnScreen(PHONE, PASSWORD));
        assertNull(loginOnScreen(NEW_PHONE, PASSWORD));
    }

    @Test
    public void changeThePayPasswordAndPayWithTheNewOne() {
        SettingActivity settings = openSettings(PHONE);
        SettingPayPwdModifyActivity modify = tap(settings, R.id.id_tv_modify_pay_pwd, SettingPayPwdModifyActivity.class);
        enter(modify, R.id.edt_old_pwd, PAY_PASSWORD, R.id.edt_new_password, "135790", R.id.edt_sure_new_password, "135790");
        modify.findViewById(R.id.btn_apply).performClick();
        waitUntil(modify::isFinishing);
        assertEquals("修改完成", ShadowToast.getTextOfLatestToast());

        // SO0005 is a pending order that fruit coin covers, as goToPay expects.
        OrderInfoActivity order = openOrder("SO0005");
        View pop = goToPay(order);
        TextView pwd = pop.findViewById(R.id.layout_pwd);
        pwd.setText(PAY_PASSWORD);
        // The old pay password is refused and the field cleared, so an empty field shows that the
        // retry state was reached.
        toast("密码输入错误，请重试");
        assertEquals("", pwd.getText().toString());
        payWith(pop, "135790");
    }

    @Test
    public void forgetThePayPasswordAtPaymentResetItAndPayWithTheNewOne() {
        login(PHONE, PASSWORD);
        OrderInfoActivity order = openOrder("SO0005");
        // The forgot link in the password popup opens SettingForgetPayPwdActivity, which
        // resetPayPassword follows from the started intents.
        goToPay(order).findViewById(R.id.tv_pwd_forget).performClick();
        resetPayPassword(PHONE, "246810");
        // A fresh goToPay is needed because the earlier popup was left behind for the reset
        // screens.
        payWith(goToPay(order), "246810");
    }

    @Test
    public void withoutAPayPasswordThePaymentPromptLeadsToSettingOne() {
        login(NO_PAY_PASSWORD_PHONE, PASSWORD);
        OrderInfoActivity order = openOrder("SO0014");
        // With no pay password set, the popup is a notice with a title and a go button instead of
        // the digit field.
        View prompt = goToPay(order);
        assertNotNull(prompt.findViewById(R.id.tv_notify_title));
        prompt.findViewById(R.id.btn_goto).performClick();
        resetPayPassword(NO_PAY_PASSWORD_PHONE, "112233");
        payWith(goToPay(order), "112233");
    }

    @Test
    public void setAFirstPayPasswordInSettings() {
        SettingActivity settings = openSettings(NO_PAY_PASSWORD_PHONE);
        SettingPayActivity set = tap(settings, R.id.id_tv_modify_pay_pwd, SettingPayActivity.class);
        enter(set, R.id.edt_new_password, "112233", R.id.edt_sure_new_password, "112233");
        set.findViewById(R.id.btn_apply).performClick();
        waitUntil(set::isFinishing);

        // The same row now opens the modify screen instead of the first-set screen; follow waits
        // until that class is started.
        tap(settings, R.id.id_tv_modify_pay_pwd, SettingPayPwdModifyActivity.class);
    }

    @Test
    public void turnPushNotificationsOnAndOff() {
        SettingActivity settings = openSettings(PHONE);
        Switch push = settings.findViewById(R.id.switch_btn);
        // Push starts off for this user, and one tap turns it on and binds the push account to 1.
        assertFalse(push.isChecked());
        settings.findViewById(R.id.rl_push).performClick();
        assertTrue(push.isChecked());
        assertEquals("1", PushServiceFactory.getCloudPushService().getAccount());
        // A newly launched SettingActivity shows the switch on, so the state is kept beyond this
        // screen.
        assertTrue(((Switch) launch(SettingActivity.class).findViewById(R.id.switch_btn)).isChecked());

        settings.findViewById(R.id.rl_push).performClick();
        assertFalse(push.isChecked());
        // Turning it off again leaves no bound push account.
        assertNull(PushServiceFactory.getCloudPushService().getAccount());
    }

    @Test
    public void deleteTheAccount() {
        SettingActivity settings = openSettings(PHONE);
        CancelAccountActivity cancel = tap(settings, R.id.rl_delete_user, CancelAccountActivity.class);
        cancel.findViewById(R.id.btn_delete).performClick();
        // Without the protocol box ticked, deletion is refused with a core alert whose title is
        // empty.
        assertEquals("请先阅读并同意《账号注销重要提醒》", closeAlert(""));
        ((CheckBox) cancel.findViewById(R.id.chk_protocol)).setChecked(true);
        cancel.findViewById(R.id.btn_delete).performClick();
        confirmSuccess("注销成功");

        follow(LoginActivity.class);
        assertEquals(false, SPUtil.get(app, "USER_LOGIN_IN", true));
        assertEquals("手机号或密码错误", loginOnScreen(PHONE, PASSWORD));
    }

    // ---- the checks the screens make

    @Test
    public void modifyPwdChecksItsFieldsAndTheOldPassword() {
        login(PHONE, PASSWORD);
        ModifyPwdActivity modify = launch(ModifyPwdActivity.class);
        View button = modify.findViewById(R.id.btn_modify);
        button.performClick();
        // With every field empty, the check fails first on the old password.
        assertEquals("原密码为空", closeAlert(""));
        enter(modify, R.id.edt_now_password, PASSWORD, R.id.edt_new_password, "abc789", R.id.edt_sure_new_password, "abc788");
        button.performClick();
        assertEquals("请确认两次密码输入相同后重试", closeAlert(""));
        // Only the old and confirm fields are re-entered; the new field keeps abc789 from the
        // previous step.
        enter(modify, R.id.edt_now_password, "000000", R.id.edt_sure_new_password, "abc789");
        button.performClick();
        // A wrong old password is refused under a titled alert, and the button is enabled again
        // for another try.
        assertEquals("原密码不正确", closeAlert("修改密码失败"));
        assertTrue(button.isEnabled());
        assertFalse(modify.isFinishing());
    }

    @Test
    public void changingTheNumberNeedsBothCodesAndAFreeNumber() {
        login(PHONE, PASSWORD);
        VerifyCodeActivity verify = launch(VerifyCodeActivity.class);
        verify.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        verify.findViewById(R.id.btn_send_code).performClick();
        // settle lets the send request finish before a wrong code is tried.
        settle();
        enter(verify, R.id.edt_field_value, "0");
        verify.findViewById(R.id.btn_confirm).performClick();
        toast("验证码不正确");
        assertFalse(verify.isFinishing());

        EditMobileActivity edit = launch(EditMobileActivity.class,
                new Intent(app, EditMobileActivity.class).putExtra("oldVerifyCode", server.lastSmsCode(PHONE)));
        // A seven-digit number fails the format check with a toast.
        enter(edit, R.id.edt_phone, "1380000");
        edit.findViewById(R.id.btn_send_code).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // 13800000002 is the second test user, so even after both codes pass, the change is
        // refused as already registered.
        enter(edit, R.id.edt_phone, "13800000002");
        edit.findViewById(R.id.btn_send_code).performClick();
        settle();
        enter(edit, R.id.edt_code, "0");
        edit.findViewById(R.id.btn_confirm).performClick();
        toast("新手机号验证码不正确");
        enter(edit, R.id.edt_code, server.lastSmsCode("13800000002"));
        edit.findViewById(R.id.btn_confirm).performClick();
        toast("该手机号已注册");
        assertFalse(edit.isFinishing());

        // Leaving while a code is on its way: its answer finds the screen gone.
        EditMobileActivity left = launch(EditMobileActivity.class,
                new Intent(app, EditMobileActivity.class).putExtra("oldVerifyCode", server.lastSmsCode(PHONE)));
        enter(left, R.id.edt_phone, "13900000009");
        left.findViewById(R.id.btn_send_code).performClick();
        // The screen is left before the code request answers, and settle then runs that answer
        // after the screen is gone.
        leave(left);
        settle();
    }

    @Test
    public void payPasswordScreensCheckTheirInput() {
        login(PHONE, PASSWORD);
        SettingPayPwdModifyActivity modify = launch(SettingPayPwdModifyActivity.class);
        enter(modify, R.id.edt_old_pwd, "000000", R.id.edt_new_password, "135790", R.id.edt_sure_new_password, "135790");
        modify.findViewById(R.id.btn_apply).performClick();
        toast("原支付密码不正确");

        SettingForgetPayPwdActivity forget = tap(modify, R.id.tv_forget, SettingForgetPayPwdActivity.class);
        settle();
        forget.findViewById(R.id.btn_next).performClick();
        assertEquals("请输入正确验证码", ShadowToast.getTextOfLatestToast());
        TextView code = forget.findViewById(R.id.edt_code);
        // Picks a code that surely differs from the one sent, so the wrong-code path runs whatever
        // the server texted.
        code.setText(server.lastSmsCode(PHONE).equals("000000") ? "111111" : "000000");
        toast("验证码输入错误,请重新输入");
        assertEquals("", code.getText().toString());
        code.setText(server.lastSmsCode(PHONE));
        SettingPayActivity set = next(forget);
        // Five digits fail the six-digit rule before the match check.
        enter(set, R.id.edt_new_password, "12345", R.id.edt_sure_new_password, "12345");
        set.findViewById(R.id.btn_apply).performClick();
        assertEquals("请输入六位密码", ShadowToast.getTextOfLatestToast());
        enter(set, R.id.edt_new_password, "123456", R.id.edt_sure_new_password, "123457");
        set.findViewById(R.id.btn_apply).performClick();
        assertEquals("请确认两次密码输入相同", ShadowToast.getTextOfLatestToast());
        enter(set, R.id.edt_sure_new_password, "123456");
        set.findViewById(R.id.btn_apply).performClick();
        // Setting the password ends the whole chain, so the set, forget and modify screens must
        // all finish.
        waitUntil(() -> set.isFinishing() && forget.isFinishing() && modify.isFinishing());
    }

    // ---- helpers

    /** Logs in, starts the app and opens 我的 → 设置 the way the user taps them. */
    private SettingActivity openSettings(String phone) {
        login(phone, PASSWORD);
        MainActivity main = launch(MainActivity.class);
        // The tab layout's first child holds the tab views; index 3 is the fourth tab, where the
        // settings entry is tapped after settle.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tablayout)).getChildAt(0);
        tabs.getChildAt(3).performClick();
        settle();
        return tap(main, R.id.tv_setting, SettingActivity.class);
    }

    /** Taps a view and launches the screen it starts. */
    private <T extends Activity> T tap(Activity on, int id, Class<T> type) {
        on.findViewById(id).performClick();
        return follow(type);
    }

    private <T extends Activity> T follow(Class<T> type) {
        // A one-element array lets the lambda record the match, since captured locals must be
        // effectively final.
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            // Drains started intents until one names the wanted class; the others, including
            // intents without a component, are consumed and cannot be read later.
            for (Intent i = nextStarted(); i != null; i = nextStarted()) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return launch(type, found[0]);
    }

    /**
     * Arguments alternate a view id and its text; an odd count throws at the missing text, and a
     * wrong type fails its cast.
     */
    private static void enter(Activity on, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((TextView) on.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    /** Logs in on LoginActivity: null when it goes on to the main screen, else the failure dialog's message. */
    private String loginOnScreen(String phone, String password) {
        LoginActivity login = launch(LoginActivity.class);
        enter(login, R.id.edt_account, phone, R.id.edt_password, password);
        ((CheckBox) login.findViewById(R.id.chk_protocol)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        // Either outcome ends the wait: finishing means the login went through, and a 登录失败 alert
        // means it failed.
        waitUntil(() -> login.isFinishing() || alert("登录失败") != null);
        if (login.isFinishing()) {
            return null;
        }
        Dialog failed = alert("登录失败");
        // The negative button closes the alert, and the message is then read from the dialog's
        // views, which stay reachable.
        failed.findViewById(R.id.core_alert_btn_neg).performClick();
        return text(failed.getWindow().getDecorView(), R.id.core_alert_msg);
    }

    /** Opens a pending order's details, as its list row does. */
    private OrderInfoActivity openOrder(String code) {
        OrderInfoActivity order = launch(OrderInfoActivity.class, new Intent(app, OrderInfoActivity.class).putExtra("orderCode", code));
        // The order code appearing marks the order as loaded; settle then lets the remaining work
        // run before any button is used.
        waitUntil(() -> text(order.getWindow().getDecorView(), R.id.txt_order_code).contains(code));
        settle();
        return order;
    }

    /** Taps 付款, then 去支付 in the pay popup (fruit coin covers the order): returns the popup that asks for the pay password. */
    private View goToPay(OrderInfoActivity order) {
        order.findViewById(R.id.btn_payment).performClick();
        View go = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.id_btn_goto_pay);
        // The go button is enabled only later, so the wait runs for that before the popup's settle
        // and tap.
        waitUntil(go::isEnabled);
        settle();
        go.performClick();
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    /** Enters the pay password in the payment's password popup and pays: the status page says paid. */
    private void payWith(View pop, String password) {
        View pwd = pop.findViewById(R.id.layout_pwd);
        ((TextView) pwd).setText(password);
        // The digit field turning disabled is what gates the go tap, in the same way next waits on
        // the SMS code field.
        waitUntil(() -> !pwd.isEnabled());
        pop.findViewById(R.id.btn_goto).performClick();
        follow(PaymentStatusActivity.class);
        assertEquals("果币支付成功", ShadowToast.getTextOfLatestToast());
    }

    /** On SettingForgetPayPwdActivity (just opened): the texted code, then the new password on SettingPayActivity. */
    private void resetPayPassword(String phone, String password) {
        SettingForgetPayPwdActivity forget = follow(SettingForgetPayPwdActivity.class);
        waitUntil(() -> server.lastSmsCode(phone) != null);
        ((TextView) forget.findViewById(R.id.edt_code)).setText(server.lastSmsCode(phone));
        SettingPayActivity set = next(forget);
        enter(set, R.id.edt_new_password, password, R.id.edt_sure_new_password, password);
        set.findViewById(R.id.btn_apply).performClick();
        waitUntil(() -> set.isFinishing() && forget.isFinishing());
    }

    /** Waits until the code is accepted, then taps 下一步. */
    private SettingPayActivity next(SettingForgetPayPwdActivity forget) {
        waitUntil(() -> !forget.findViewById(R.id.edt_code).isEnabled());
        return tap(forget, R.id.btn_next, SettingPayActivity.class);
    }

    private void toast(String text) {
        // Waits rather than asserts, since these toasts follow a server answer.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void confirmSuccess(String title) {
        // SweetAlert dialogs are matched through that library's own title_text and confirm_button
        // ids, not the core alert ids.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && title.equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), cn.pedant.SweetAlert.R.id.title_text)));
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    /** Waits for the core AlertDialog with this title, taps its last button and returns its message. */
    private String closeAlert(String title) {
        waitUntil(() -> alert(title) != null);
        Dialog dialog = alert(title);
        // The positive button closes the alert, and the message is read afterwards from the same
        // dialog.
        dialog.findViewById(R.id.core_alert_btn_pos).performClick();
        return text(dialog.getWindow().getDecorView(), R.id.core_alert_msg);
    }

    /** The showing core AlertDialog with this title, or null. */
    private static Dialog alert(String title) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from newest to oldest, so the latest showing dialog with a core message view and
        // this title wins; hidden dialogs are skipped.
        for (int i = shown.size() - 1; i >= 0; i--) {
            View root = shown.get(i).getWindow().getDecorView();
            if (shown.get(i).isShowing() && root.findViewById(R.id.core_alert_msg) != null
                    && title.equals(text(root, R.id.core_alert_title))) {
                return shown.get(i);
            }
        }
        return null;
    }
}
