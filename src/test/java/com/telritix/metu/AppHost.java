package com.telritix.metu;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrivex.dorvolio.common.user.RegisterBean;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.dorvolio.mine.data.MineApi;
import com.belrivex.dorvolio.dorvolio.mine.data.UserAo;
import com.belrivex.dorvolio.message.socket.SocketClient;
import com.belrivex.service.app.IAppInfoService;
import com.belrivex.service.locator.ServiceLocator;
import com.quvideo.vivashow.library.commonutils.PrefUtils;
import com.quvideo.xiaoying.common.MD5;
import com.vidstatus.mobile.common.service.RetrofitCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The host's part of running the app under Robolectric: it opens the activities the app starts
 * (a new task clears the old one; the screen beneath stops), closes the ones it finishes (the
 * screen beneath starts again), and turns the main looper while
 * the app's network threads answer.
 */
public class AppHost {

    /** The device's uptime when the app last ran in this JVM. */
    private static long lastUptime;

    /** The hosts of the app's run, whose open screens its end closes. */
    private static final List<AppHost> hosts = new ArrayList<>();

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    /** The open screens that another covers: paused and stopped, as the system does. */
    private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();

    private final Application application = RuntimeEnvironment.getApplication();

    /**
     * On a device the uptime never runs backwards while the app's process lives. Robolectric starts
     * its clock again for every test but keeps the app's classes loaded, with the times they hold
     * (a tap throttle's last tap, ...), so the clock is moved on past the last run's.
     */
    public AppHost() {
        // Tests that ran without a host moved the clock too; an hour is more than any of them runs.
        long target = Math.max(lastUptime + 1000, TimeUnit.HOURS.toMillis(1));
        if (SystemClock.elapsedRealtime() < target) {
            ShadowSystemClock.advanceBy(target - SystemClock.elapsedRealtime(), TimeUnit.MILLISECONDS);
        }
        // a test that did not end its run leaves its hosts behind: their screens went with that test
        hosts.removeIf(host -> host.application != application);
        hosts.add(this);
    }

    /** Opens the launcher screen the way the system does. */
    public static AppHost launch(Class<? extends Activity> launcher) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, launcher);
        AppHost host = new AppHost();
        host.open(intent);
        return host;
    }

    /**
     * Ends the app's run as the end of its process would: its screens go and its socket closes for
     * good. Robolectric keeps the app's classes, and so the services that hold those screens' handlers
     * and that socket, for the next test.
     */
    public static void end() {
        for (AppHost host : hosts) {
            for (int i = host.stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> controller = host.stack.get(i);
                if (!host.stopped.contains(controller)) {
                    controller.pause().stop();
                }
                controller.destroy();
            }
        }
        hosts.clear();
        SocketClient.getInstance().disConnect();
    }

    public static AppHost open(Class<? extends Activity> screen, Intent intent) {
        AppHost host = new AppHost();
        host.open(intent.setClass(RuntimeEnvironment.getApplication(), screen));
        return host;
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            boolean belowStays = below != null && !below.get().isFinishing() && !stopped.contains(below);
            if (belowStays) {
                below.pause();
            }
            stack.add(Robolectric.buildActivity(type, intent).setup());
            if (belowStays) {
                below.stop();
                stopped.add(below);
            }
        } catch (ClassNotFoundException e) {
            // another app's screen (a payment app, the store): it is not run here
        }
    }

    /** The user leaves the app and comes back to it: the shown screen stops and starts again. */
    public AppHost leaveAndReturn() {
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
        top.pause().stop().restart().resume();
        return run(500);
    }

    /** The system rebuilds the shown screen from its saved state, as after a rotation. */
    public AppHost recreate() {
        stack.get(stack.size() - 1).recreate();
        return run(500);
    }

    /**
     * Lets the app work for about millis: the main looper runs its due messages, started
     * activities open and finished ones close.
     */
    public AppHost run(long millis) {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            lastUptime = SystemClock.elapsedRealtime();
            Intent started;
            while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                if (started.getComponent() != null) {
                    if ((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                        for (ActivityController<? extends Activity> controller : stack) {
                            controller.get().finish();
                        }
                    }
                    open(started);
                }
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> controller = stack.get(i);
                if (controller.get().isFinishing()) {
                    stack.remove(i);
                    if (stopped.remove(controller)) {
                        controller.destroy();
                        continue;
                    }
                    controller.pause();
                    // the screen beneath comes to the front again
                    if (i == stack.size() && i > 0 && stopped.remove(stack.get(i - 1))
                            && !stack.get(i - 1).get().isFinishing()) {
                        stack.get(i - 1).restart().resume();
                    }
                    controller.stop().destroy();
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return this;
    }

    /** Runs until a screen of the given type is open, at most millis. */
    public AppHost runUntil(Class<? extends Activity> screen, long millis) {
        return runUntil(() -> find(screen) != null, millis);
    }

    /** Runs until done holds, at most millis. */
    public AppHost runUntil(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
            run(100);
        }
        return this;
    }

    /** The topmost open screen of the given type, or null. */
    public <A extends Activity> A find(Class<A> screen) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (screen.isInstance(stack.get(i).get())) {
                return screen.cast(stack.get(i).get());
            }
        }
        return null;
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The texts the shown screen displays, top to bottom. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        if (current() != null) {
            collect(current().getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the shown screen into a PNG file. */
    public File screenshot(File file) throws IOException {
        View decor = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Logs the device in through the server with the app's own login call and stores the reply. */
    public static RegisterBean loginThroughServer() {
        Application app = RuntimeEnvironment.getApplication();
        final RegisterBean[] reply = new RegisterBean[1];
        IAppInfoService info = ServiceLocator.getService(IAppInfoService.class);
        UserAo ao = new UserAo();
        ao.sign = MD5.md5(info.getAppId() + info.getAppSecret()).toUpperCase();
        ao.accountType = 7;
        ao.accessToken = "quick login";
        ao.device = PrefUtils.getString(app, "device_id", "");
        MineApi.login(ao, new RetrofitCallback<RegisterBean>() {
            @Override
            public void onSuccess(RegisterBean registerBean) {
                reply[0] = registerBean;
            }
        });
        long end = System.currentTimeMillis() + 5000;
        while (reply[0] == null && System.currentTimeMillis() < end) {
            new AppHost().run(50);
        }
        assertNotNull(reply[0]);
        UserStore.saveRegister(app, reply[0]);
        return reply[0];
    }
}
