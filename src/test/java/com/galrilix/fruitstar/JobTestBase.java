package com.galrilix.fruitstar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.ActionClient;
import com.galrilix.core.util.SPUtil;
import com.galrilix.fruitstar.activity.MainActivity;
import com.galrilix.fruitstar.fragment.CartFragment;
import com.galrilix.fruitstar.server.StandInServer;
import com.galrilix.fruitstar.util.UserLoginUtil;
import com.galrilix.model.LoginRtnRtModel;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Consumer;

/**
 * The host's part for the job tests: a fresh server stand-in on a free loopback port for each test,
 * the app's server setting pointed at it, and helpers to drive the real screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    /** The seeded buyer (stubs/server seed.json). */
    protected static final String PHONE = "13800000001";
    protected static final String PASSWORD = "123456";
    protected static final String PAY_PASSWORD = "666666";
    /** Seed user 3: no pay password, fruit coin 100 at shop 1, pending self-pickup order SO0014 (¥85). */
    protected static final String NO_PAY_PASSWORD_PHONE = "13800000003";
    /** What the camera writes for takePhoto. */
    protected static final byte[] PHOTO = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};

    protected StandInServer server;
    protected FApplication app;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        app = (FApplication) RuntimeEnvironment.getApplication();
        SPUtil.put(app, ActionClient.SERVER_URL_KEY, server.getBaseUrl());
        // Singletons the process keeps between tests: each test starts on a fresh device.
        setStatic(UserLoginUtil.class, "mUserLoginUtil", null);
        setStatic(EventBus.class, "defaultInstance", null);
        // Each test has its own device folders: FileProvider must not keep an earlier test's roots.
        setStatic(FileProvider.class, "sCache", new HashMap<>());
        CartFragment.isEditing = false;
        ActivityCollector.finishAll();
    }

    @After
    public void stopServer() {
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
        server.stop();
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until condition holds, while the client's calls come back. */
    protected void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the pending calls and their answers run: until no call is in flight and the looper is idle. */
    protected void settle() {
        ThreadPoolExecutor calls;
        try {
            Field executor = ActionClient.class.getDeclaredField("executor");
            executor.setAccessible(true);
            calls = (ThreadPoolExecutor) executor.get(app.getActionClient());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            boolean idle = calls.getActiveCount() == 0 && calls.getQueue().isEmpty()
                    && shadowOf(Looper.getMainLooper()).isIdle();
            quietChecks = idle ? quietChecks + 1 : 0;
            return quietChecks >= 3;
        });
        quietChecks = 0;
    }

    private int quietChecks;

    /** The user backs out of the screen: it is destroyed. */
    protected void leave(Activity activity) {
        for (Iterator<ActivityController<?>> it = controllers.iterator(); it.hasNext(); ) {
            ActivityController<?> controller = it.next();
            if (controller.get() == activity) {
                controller.pause().stop().destroy();
                it.remove();
            }
        }
    }

    protected static final String BANK_PACKAGE = "com.android.bankabc";

    /** The ABC bank app is on the device. */
    protected void installBankApp() {
        PackageInfo bank = new PackageInfo();
        bank.packageName = BANK_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(bank);
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(app, type));
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        // The device reports the launched screen as the top task (CartFragment asks).
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, type);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        if (type == MainActivity.class) {
            // The home page shows its coupon gift popup 500 ms after the coupons come: it shows now, as the
            // user sees it first, and not amid a later step (where it would hide the popup that step waits for).
            settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        return controller.get();
    }

    /** Logs in through the app's client and keeps what LoginActivity keeps. */
    protected void login(String phone, String password) {
        LoginRtnRtModel user = call(l -> app.getActionClient().getUserAction().loginIn(phone, password, l));
        SPUtil.put(app, "USER_LOGIN_IN", true);
        SPUtil.put(app, "LAST_LOGIN_USER", phone);
        SPUtil.put(app, "USER_ID", String.valueOf(user.getUserId()));
        SPUtil.put(app, "USER_NAME", user.getName());
    }

    /** Runs one call of the app's client and waits for its answer; a failure answer fails the test. */
    protected <T> T call(Consumer<ActionCallbackListener<T>> request) {
        List<T> answer = new ArrayList<>();
        request.accept(new ActionCallbackListener<T>() {
            @Override
            public void onSuccess(T data) {
                answer.add(data);
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                throw new AssertionError(errorEvent + " " + message);
            }
        });
        waitUntil(() -> !answer.isEmpty());
        return answer.get(0);
    }

    /**
     * Plays the device's camera: registers it, taps 拍照 in the popup, writes PHOTO where the app's
     * EXTRA_OUTPUT says (the provider's "pictures" path, the app's external Pictures folder) and answers RESULT_OK.
     */
    protected void takePhoto(Activity activity, PopupWindow popup) throws IOException {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        popup.getContentView().findViewById(R.id.core_tv_camera).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()).toPath(), PHOTO);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
    }

    /** How many items of its own the list's adapter shows (header and footer views left out). */
    protected static int items(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The view of the adapter's own item i (counted after the header views). */
    protected static View item(ListView list, int i) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
