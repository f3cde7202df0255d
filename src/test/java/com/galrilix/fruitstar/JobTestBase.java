package com.galrilix.fruitstar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.ActionClient;
import com.galrilix.core.util.SPUtil;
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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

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
        return controller.get();
    }

    /** Logs in through the app's client and keeps what LoginActivity keeps. */
    protected void login(String phone, String password) {
        final LoginRtnRtModel[] result = new LoginRtnRtModel[1];
        app.getActionClient().getUserAction().loginIn(phone, password, new ActionCallbackListener<LoginRtnRtModel>() {
            @Override
            public void onSuccess(LoginRtnRtModel data) {
                result[0] = data;
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                throw new AssertionError(errorEvent + " " + message);
            }
        });
        waitUntil(() -> result[0] != null);
        SPUtil.put(app, "USER_LOGIN_IN", true);
        SPUtil.put(app, "LAST_LOGIN_USER", phone);
        SPUtil.put(app, "USER_ID", String.valueOf(result[0].getUserId()));
        SPUtil.put(app, "USER_NAME", result[0].getName());
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
