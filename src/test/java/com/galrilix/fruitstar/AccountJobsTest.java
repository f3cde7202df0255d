/*
 * Runs the app's account flows end to end under Robolectric: guest redirection, login,
 * registration and password reset with an SMS code behind a slider captcha, the update download,
 * logout, session expiry and the legal web pages. Each test launches screens, types into fields
 * and clicks views, then checks the next started Intent, the latest toast, shown dialogs and
 * stored preferences. launch, settle, waitUntil, nextStarted, login, server and app come from
 * JobTestBase. nextStarted hands out started Intents one at a time, so each assertStarted takes
 * the next one, and checks must follow the order in which screens are started. Dialog buttons and
 * links are found by their exact shown text through inDialog and withText.
 */
package com.galrilix.fruitstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.galrilix.api.net.PersistentCookieStore;
import com.galrilix.core.util.SPUtil;
import com.galrilix.fruitstar.activity.CommonWebViewActivity;
import com.galrilix.fruitstar.activity.ForgetPasswordActivity;
import com.galrilix.fruitstar.activity.LoginActivity;
import com.galrilix.fruitstar.activity.MainActivity;
import com.galrilix.fruitstar.activity.OrderInfoActivity;
import com.galrilix.fruitstar.activity.RegisterActivity;
import com.galrilix.fruitstar.activity.my.CancelAccountActivity;
import com.galrilix.fruitstar.activity.my.GuestSettingActivity;
import com.galrilix.fruitstar.activity.my.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class AccountJobsTest extends JobTestBase {

    /**
     * A number other than PHONE; the tests that use it expect it to be unregistered when they
     * start, and one of them registers it.
     */
    private static final String NEW_PHONE = "13900000009";

    @Test
    public void aGuestIsSentToLoginOrTheGuestSettings() {
        // With no login, tabs 1 and 2 start LoginActivity instead of switching. Tab 3 leaves the
        // current tab at 0 and starts the guest settings, and that Intent is the one the launch
        // below takes.
        MainActivity main = launch(MainActivity.class);
        tapTab(main, 1);
        assertStarted(LoginActivity.class);
        tapTab(main, 2);
        assertStarted(LoginActivity.class);
        tapTab(main, 3);
        assertEquals(0, ((CommonTabLayout) main.findViewById(R.id.tablayout)).getCurrentTab());

        GuestSettingActivity settings = launch(GuestSettingActivity.class, assertStarted(GuestSettingActivity.class));
        // The guest privacy link starts an external ACTION_VIEW Intent, not CommonWebViewActivity
        // as the logged-in settings do.
        settings.findViewById(R.id.rl_privacy_policy).performClick();
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://m.orchard-market.example/Privacy", browser.getDataString());
        // The login button both starts LoginActivity and finishes the guest settings screen.
        settings.findViewById(R.id.id_btn_login).performClick();
        assertStarted(LoginActivity.class);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void loggingInOpensTheHomeWithTheUsersData() {
        LoginActivity login = launch(LoginActivity.class);
        logIn(login, PHONE, PASSWORD);
        // The user id is stored in SPUtil by the time the login screen finishes; PHONE's account
        // is expected to have id 1.
        waitUntil(login::isFinishing);
        assertEquals("1", SPUtil.get(app, "USER_ID", ""));

        MainActivity main = launch(MainActivity.class, assertStarted(MainActivity.class));
        tapTab(main, 3);
        // The name arrives after the tab shows, so the check polls; shown returns null while the
        // view is missing or hidden.
        waitUntil(() -> "张三鲜果".equals(shown(main, R.id.id_tv_name)));
    }

    @Test
    public void loginAsksForTheAgreementAndOffersRecoveryOnFailure() {
        LoginActivity login = launch(LoginActivity.class);
        enter(login, R.id.edt_account, PHONE);
        enter(login, R.id.edt_password, PASSWORD);
        // Clicking login with the agreement box unticked shows the agreement dialog and logs
        // nobody in, so the session stays a guest.
        login.findViewById(R.id.btn_login).performClick();
        assertNotNull(inDialog("请先阅读并同意《用户协议》和《隐私声明》"));
        tapInDialog("确定");
        settle();
        assertTrue(PersistentCookieStore.get(app).isGuest());

        // An empty password gives the same failure dialog as a wrong one, carrying the wrong
        // phone-or-password message.
        logIn(login, PHONE, "");
        waitUntil(() -> inDialog("登录失败") != null);
        assertNotNull(inDialog("手机号或密码错误"));
        tapInDialog("知道了");

        // The failure dialog's recovery button opens the reset screen, keeps login open beneath it
        // and leaves the session a guest.
        logIn(login, PHONE, "654321");
        waitUntil(() -> inDialog("登录失败") != null);
        tapInDialog("找回密码");
        assertStarted(ForgetPasswordActivity.class);
        assertFalse(login.isFinishing());
        assertTrue(PersistentCookieStore.get(app).isGuest());
    }

    @Test
    public void aNewUserRegistersWithTheSmsCodeAndLogsIn() {
        LoginActivity login = launch(LoginActivity.class);
        withText(login.getWindow().getDecorView(), "注册").performClick();
        RegisterActivity register = launch(RegisterActivity.class, assertStarted(RegisterActivity.class));
        enter(register, R.id.edt_account, NEW_PHONE);
        register.findViewById(R.id.btn_send_code).performClick();
        // Sending a code first shows the slider popup; sliding to 100 percent passes it, and the
        // sent toast follows.
        slideCaptcha(100);
        waitUntil(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        TextView send = register.findViewById(R.id.btn_send_code);
        // After a send, the button is disabled and counts down, and its text ends with the resend
        // suffix.
        assertFalse(send.isEnabled());
        assertTrue(send.getText().toString().endsWith("秒后重新发送"));

        // server.lastSmsCode gives the code issued for that number, so the real code is typed.
        enter(register, R.id.edt_phone_code, server.lastSmsCode(NEW_PHONE));
        enter(register, R.id.edt_password, "abc123");
        ((CheckBox) register.findViewById(R.id.chk_protocol)).setChecked(true);
        register.findViewById(R.id.btn_register).performClick();
        // A successful register finishes its screen with a toast, and the login screen, still open
        // beneath, accepts the new account.
        waitUntil(register::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

        logIn(login, NEW_PHONE, "abc123");
        waitUntil(login::isFinishing);
        assertStarted(MainActivity.class);
    }

    @Test
    public void theCodeScreensCheckThePhoneTheCaptchaAndTheCode() {
        RegisterActivity register = launch(RegisterActivity.class);
        TextView send = register.findViewById(R.id.btn_send_code);
        // The toast is read right after the click with no wait, so a seven-digit number is
        // rejected on the click itself, before any captcha.
        enter(register, R.id.edt_account, "1380000");
        send.performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

        enter(register, R.id.edt_account, PHONE);
        send.performClick();
        // A 30 percent slide fails with a toast, and the latest popup must still be showing for
        // the second slide.
        slideCaptcha(30);
        assertEquals("验证失败", ShadowToast.getTextOfLatestToast());
        slideCaptcha(100);
        // A registered number gets a dialog instead of a code: the button stays enabled and no
        // code exists for PHONE.
        waitUntil(() -> inDialog("该手机号码已经注册果品账号") != null);
        assertTrue(send.isEnabled());
        assertNull(server.lastSmsCode(PHONE));

        // Register with the box unticked shows the same agreement dialog as login.
        register.findViewById(R.id.btn_register).performClick();
        assertNotNull(inDialog("请先阅读并同意《用户协议》和《隐私声明》"));
        tapInDialog("确定");
        enter(register, R.id.edt_account, NEW_PHONE);
        // No code was ever sent to NEW_PHONE in this test, so 000000 is rejected, and the register
        // button stays enabled for a retry.
        enter(register, R.id.edt_phone_code, "000000");
        enter(register, R.id.edt_password, "abc123");
        ((CheckBox) register.findViewById(R.id.chk_protocol)).setChecked(true);
        register.findViewById(R.id.btn_register).performClick();
        waitUntil(() -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(register.findViewById(R.id.btn_register).isEnabled());

        // Reset checks the reverse case: an unregistered number gets a toast, the button stays
        // enabled and no code is issued.
        ForgetPasswordActivity forget = launch(ForgetPasswordActivity.class);
        enter(forget, R.id.edt_account, NEW_PHONE);
        forget.findViewById(R.id.btn_send_code).performClick();
        slideCaptcha(100);
        waitUntil(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(forget.findViewById(R.id.btn_send_code).isEnabled());
        assertNull(server.lastSmsCode(NEW_PHONE));
    }

    @Test
    public void aForgottenPasswordIsResetWithTheSmsCode() {
        LoginActivity login = launch(LoginActivity.class);
        // The forget link shows a dialog first, and its recovery button opens the reset screen.
        withText(login.getWindow().getDecorView(), "忘记密码").performClick();
        tapInDialog("找回密码");
        ForgetPasswordActivity forget = launch(ForgetPasswordActivity.class, assertStarted(ForgetPasswordActivity.class));
        enter(forget, R.id.edt_account, PHONE);
        forget.findViewById(R.id.btn_send_code).performClick();
        slideCaptcha(100);
        waitUntil(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        String code = server.lastSmsCode(PHONE);

        // Picks a code that surely differs from the issued one: 000000, unless the issued code is
        // 000000, in which case 111111.
        enter(forget, R.id.edt_phone_code, code.equals("000000") ? "111111" : "000000");
        enter(forget, R.id.edt_password, "abc123");
        forget.findViewById(R.id.btn_submit).performClick();
        waitUntil(() -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast()));
        enter(forget, R.id.edt_phone_code, code);
        forget.findViewById(R.id.btn_submit).performClick();
        // A successful reset finishes its screen with a toast and starts LoginActivity; the old
        // login screen then accepts the new password.
        waitUntil(forget::isFinishing);
        assertEquals("密码重置成功，请重新登录", ShadowToast.getTextOfLatestToast());
        assertStarted(LoginActivity.class);

        logIn(login, PHONE, "abc123");
        waitUntil(login::isFinishing);
    }

    @Test
    public void aForcedUpdateDownloadsTheApkAndHandsItToTheInstaller() throws Exception {
        // With 0.9.0 installed, the update dialog has no 以后再说 button, while at the default version
        // in the next test it has one.
        installedVersion("0.9.0");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The asserted APK URL uses HTTPS on port 8443, so HTTPS is started there and its trust
        // store is trusted before the home connects.
        server.startHttps(8443);
        trust(server.getTrustStorePath(), server.getTrustStorePassword());

        launch(MainActivity.class);
        waitUntil(() -> inDialog("新版更新") != null);
        assertNull(inDialog("以后再说"));
        tapInDialog("马上升级");
        // 马上升级 starts a service, not an activity; its Intent carries apkUrl and the fileLength
        // checked later.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("https://127.0.0.1:8443/apk/fruitstar-1.1.0.apk", start.getStringExtra("apkUrl"));

        // Started by hand, not through the controller, so that the looper runs the download's
        // messages one at a time below.
        Robolectric.buildService(UpdateService.class, start).create().get().onStartCommand(start, 0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("正在下载...", notificationText(notifications, Notification.EXTRA_TITLE));
        // Polls for up to 15 seconds until the progress text reads 100 percent: it runs one
        // main-looper task when any is queued and otherwise sleeps 10 ms. A timeout fails with no
        // progress.
        long end = System.currentTimeMillis() + 15000;
        while (!"下载进度：100%".equals(notificationText(notifications, Notification.EXTRA_TEXT))) {
            assertTrue("no progress", System.currentTimeMillis() < end);
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        Intent[] install = new Intent[1];
        // The installer Intent may come after the progress reaches 100 percent, so it is polled;
        // the one-slot array lets the lambda store it, since a lambda cannot assign a local
        // variable.
        waitUntil(() -> (install[0] = nextStarted()) != null);
        // By then the progress notification, id 0, has been removed.
        assertNull(shadowOf(notifications).getNotification(0));

        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        // The Intent is an APK install request: view action, the package-archive MIME type, a
        // content URI under the app's provider authority, and read permission granted.
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        Uri apk = install[0].getData();
        assertEquals("com.galrilix.fruitstar.provider", apk.getAuthority());
        assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The saved file in external storage under galrilix/apk must be exactly fileLength bytes,
        // the length the service was started with.
        assertEquals(start.getIntExtra("fileLength", 0),
                new File(Environment.getExternalStorageDirectory(), "galrilix/apk/" + apk.getLastPathSegment()).length());

        // A download whose length is not the announced one is given up.
        Robolectric.buildService(UpdateService.class, start.putExtra("fileLength", 1)).create().startCommand(0, 2);
        // putExtra changed start itself, so the second run expects fileLength 1. It ends with the
        // 下载失败 title on FMessageReceiver's channel, and no installer Intent follows.
        waitUntil(() -> "下载失败".equals(notificationText(notifications, Notification.EXTRA_TITLE)));
        assertEquals(FMessageReceiver.CHANNEL_ID, shadowOf(notifications).getNotification(0).getChannelId());
        assertNull(nextStarted());
    }

    @Test
    public void theUpdateDialogIsOfferedOnlyToOlderVersions() {
        // At the default installed version, the dialog offers 以后再说, and declining starts no
        // download service.
        launch(LoginActivity.class);
        waitUntil(() -> inDialog("新版更新") != null);
        tapInDialog("以后再说");
        assertNull(shadowOf(app).getNextStartedService());

        // With 1.1.0 installed, the version in the server's APK name, no dialog should appear.
        installedVersion("1.1.0");
        GridView grid = launch(MainActivity.class).findViewById(R.id.gridview_product_type);
        // The home asks for the version once its data has come.
        waitUntil(() -> grid.getAdapter().getCount() > 1);
        // settle lets any version reply finish first; without it, the null check could pass only
        // because no reply had come yet.
        settle();
        assertNull(inDialog("新版更新"));
    }

    @Test
    public void loggingOutLeavesAFreshHomeForAGuest() {
        login(PHONE, PASSWORD);
        MainActivity main = launch(MainActivity.class);
        SettingActivity settings = openSettings(main);
        settings.findViewById(R.id.id_btn_out_login).performClick();
        tapInDialog("确定");
        waitUntil(settings::isFinishing);
        // Logout finishes both settings and the home beneath it and turns the session back into a
        // guest.
        assertTrue(main.isFinishing());
        assertTrue(PersistentCookieStore.get(app).isGuest());
        // The default true passed here makes a missing key fail the check, so false must really
        // have been stored.
        assertEquals(false, SPUtil.get(app, "USER_LOGIN_IN", true));

        Intent fresh = assertStarted(MainActivity.class);
        // The new home is started with CLEAR_TOP, and its tab 1 leads to login again, which shows
        // the guest state took effect.
        assertTrue((fresh.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        tapTab(launch(MainActivity.class, fresh), 1);
        assertStarted(LoginActivity.class);
    }

    @Test
    public void anExpiredSessionClosesTheScreensAndOpensLogin() {
        login(PHONE, PASSWORD);
        // The server no longer knows the session the device keeps.
        app.getSharedPreferences("cookie_prefs", Context.MODE_PRIVATE).edit()
                .putString(PersistentCookieStore.SESSION_COOKIE, "expired").commit();
        // The push payload in CUSTOM_CONTENT, with sourceType Sa_Order, makes the home start
        // OrderInfoActivity with sourceId as orderCode.
        Intent push = new Intent(app, MainActivity.class)
                .putExtra(MainActivity.CUSTOM_CONTENT, "{\"sourceType\":\"Sa_Order\",\"sourceId\":\"SO0003\"}");
        MainActivity main = launch(MainActivity.class, push);
        Intent order = assertStarted(OrderInfoActivity.class);
        assertEquals("SO0003", order.getStringExtra("orderCode"));

        // The order screen meets the stale session, finishes itself and the home, starts login,
        // stores USER_LOGIN_IN as false and turns the session back into a guest.
        OrderInfoActivity info = launch(OrderInfoActivity.class, order);
        waitUntil(info::isFinishing);
        assertTrue(main.isFinishing());
        assertStarted(LoginActivity.class);
        assertEquals(false, SPUtil.get(app, "USER_LOGIN_IN", true));
        assertTrue(PersistentCookieStore.get(app).isGuest());
    }

    @Test
    public void theLegalPagesOpenInTheWebView() {
        LoginActivity login = launch(LoginActivity.class);
        // Expected URLs differ by screen even for the same notice id, so each screen's links are
        // checked on their own.
        assertPage(login, R.id.id_tv_user_agreement, "http://m.shop-portal.example/NoticeView/Notice?id=78");
        assertPage(login, R.id.txt_privacy_policy, "http://m.shop-portal.example/Privacy");
        withText(login.getWindow().getDecorView(), "注册").performClick();
        RegisterActivity register = launch(RegisterActivity.class, assertStarted(RegisterActivity.class));
        assertPage(register, R.id.id_tv_user_agreement, "http://m.shop.example/NoticeView/Notice?id=78");
        assertPage(register, R.id.txt_privacy_policy, "http://m.shop.example/Privacy");

        login(PHONE, PASSWORD);
        SettingActivity settings = openSettings(launch(MainActivity.class));
        assertPage(settings, R.id.rl_user_agreement, "http://m.shop.example/NoticeView/Notice?id=78");
        assertPage(settings, R.id.rl_privacy_policy, "http://m.shop.example/Privacy");
        assertPage(settings, R.id.rl_use_permission, "http://m.shop.example/NoticeView/Notice?id=161");
        assertPage(settings, R.id.rl_use_sdk, "http://m.shop.example/NoticeView/Notice?id=151");
        settings.findViewById(R.id.rl_delete_user).performClick();
        CancelAccountActivity cancel = launch(CancelAccountActivity.class, assertStarted(CancelAccountActivity.class));
        assertPage(cancel, R.id.txt_delete_user, "http://m.orchard-market.example/NoticeView/Notice?id=149");
    }

    /**
     * Needs a logged-in session: for a guest, tab 3 starts GuestSettingActivity and the
     * assertStarted here fails.
     */
    private SettingActivity openSettings(MainActivity main) {
        tapTab(main, 3);
        main.findViewById(R.id.tv_setting).performClick();
        return launch(SettingActivity.class, assertStarted(SettingActivity.class));
    }

    /**
     * Checks both the url extra on the started Intent and the URL the WebView last loaded, so the
     * page must actually load what it was given.
     */
    private void assertPage(Activity from, int id, String url) {
        from.findViewById(id).performClick();
        Intent page = assertStarted(CommonWebViewActivity.class);
        assertEquals(url, page.getStringExtra("url"));
        CommonWebViewActivity web = launch(CommonWebViewActivity.class, page);
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.id_webview)).getLastLoadedUrl());
    }

    /**
     * Always ticks the agreement box, so any failure after it comes from the credentials; tests
     * that want the agreement dialog click login themselves.
     */
    private void logIn(LoginActivity login, String phone, String password) {
        enter(login, R.id.edt_account, phone);
        enter(login, R.id.edt_password, password);
        ((CheckBox) login.findViewById(R.id.chk_protocol)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
    }

    /**
     * Takes the next started Intent and checks its target class; if no Intent is left,
     * getComponent throws NullPointerException instead of an assertion message.
     */
    private Intent assertStarted(Class<? extends Activity> type) {
        Intent intent = nextStarted();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Clicks the index-th child of the tab layout's first child; settle lets the click's effects
     * run before the caller checks.
     */
    private void tapTab(MainActivity main, int index) {
        CommonTabLayout tabs = main.findViewById(R.id.tablayout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(index).performClick();
        settle();
    }

    /** Drags the captcha slider of the popup on screen to percent of its range and lets go. */
    private void slideCaptcha(int percent) {
        // The latest popup must be showing; in the test that slides twice, it still is after a
        // failed slide.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        SeekBar bar = popup.getContentView().findViewById(R.id.seekbar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // Start and stop tracking are called directly, because setProgress alone reports only a
        // progress change, not a touch.
        listener.onStartTrackingTouch(bar);
        // Multiplying before dividing keeps precision: with a max of 250, percent 30 gives 7500 /
        // 100 = 75, while 250 * (30 / 100) would be 0 in int math.
        bar.setProgress(bar.getMax() * percent / 100);
        listener.onStopTrackingTouch(bar);
        settle();
    }

    /** The device has this version of the app installed. */
    private void installedVersion(String version) {
        // Edits the package info Robolectric keeps for this app, so later lookups report the given
        // versionName.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = version;
    }

    /** Trusts the stand-in's certificate for the app's HTTPS connections, whenever TLS was first used. */
    private static void trust(String path, String password) throws Exception {
        // The store is PKCS12 and opened with the given password, and try-with-resources closes
        // the file even when load throws.
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(path)) {
            store.load(in, password.toCharArray());
        }
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(store);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, factory.getTrustManagers(), null);
        // Sets the default factory for every HttpsURLConnection created later in this JVM, not
        // only in this test.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    /**
     * Reads only notification id 0 and returns null when none is posted. A posted one without that
     * extra gives the text "null", because String.valueOf of a null object returns "null".
     */
    private static String notificationText(NotificationManager manager, String key) {
        Notification notification = shadowOf(manager).getNotification(0);
        return notification == null ? null : String.valueOf(notification.extras.getCharSequence(key));
    }

    /** The text of a view on screen, or null while it is not there. */
    private static String shown(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // isShown needs the view and every ancestor visible and attached, so a view that exists
        // but is hidden yields null.
        return view == null || !view.isShown() ? null : view.getText().toString();
    }

    /**
     * The cast means an id naming another view type throws ClassCastException; setText replaces
     * the text rather than appending.
     */
    private static void enter(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /**
     * Fails with the text as its message when no shown dialog holds it; settle lets the button's
     * action run.
     */
    private void tapInDialog(String text) {
        TextView view = inDialog(text);
        assertNotNull(text, view);
        view.performClick();
        settle();
    }

    /** The view showing text in a dialog on screen, or null. */
    private static TextView inDialog(String text) {
        // Scans every dialog Robolectric recorded as shown, skips those no longer showing, and
        // returns the first match in that order.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView found = dialog.isShowing() ? withText(dialog.getWindow().getDecorView(), text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Depth-first search: first the view itself, then each child in index order. A match needs
     * exact text equality and isShown, so hidden views with the same text are skipped.
     */
    private static TextView withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return (TextView) view;
        }
        // The instanceof check is part of the loop condition, so a view that is not a ViewGroup
        // runs no iterations.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
