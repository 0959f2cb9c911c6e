package com.zenvimex.fbw;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.liu.mframe.common.ViewActionHandle;
import com.liu.mframe.helps.PreferenceHelper;
import com.zenvimex.fbw.activity.LaunchActivity;
import com.zenvimex.fbw.activity.StartPageActivity;
import com.zenvimex.fbw.model.User;
import com.zenvimex.fbw.provider.ApiProvider;
import com.zenvimex.fbw.provider.DBProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric, as a user would: MainApplication is created, the
 * launcher activity starts, the permissions asked for are granted, and each screen the app opens
 * is followed. Every screen's activity and visible texts are printed; the last one is saved as a
 * PNG under target/screens. The stub server stands in for the backend.
 *
 * mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private static StubServer server;
    private static final java.util.Set<Object> answered =
            java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<Object, Boolean>());

    /**
     * Starts the stub server once and points the app's hosts at it. Robolectric gives each test a
     * new application but keeps the app's own singletons, so those that hold the last test's
     * context (database, request queue, event bus) are let go here: call this first in a test.
     */
    public static StubServer server() {
        try {
            clear(com.zenvimex.fbw.provider.DBProvider.class, "dbProvider");
            clear(com.liu.mframe.helps.DatabaseManager.class, "instance");
            clear(org.greenrobot.eventbus.EventBus.class, "defaultInstance");
            com.liu.mframe.net.HttpStringRequest old = (com.liu.mframe.net.HttpStringRequest)
                    clear(com.liu.mframe.net.HttpStringRequest.class, "httpStringRequest");
            if (old != null) {
                old.getRequestQueue().stop();
            }
            clear(com.liu.mframe.net.HttpStringRequest.class, "requestQueue");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        if (server == null) {
            server = StubServer.start(0);
        }
        String base = server.baseUrl();
        ApiProvider.HOST = base + "/v2/user";
        ApiProvider.H5HOST = base;
        ApiProvider.IMGHOST = base + "/img/";
        // a host name, not an IP: the OSS client sends an IP endpoint a null Host header (under
        // Robolectric, which takes any resolvable name for an IP, see NumericAddress)
        ApiProvider.OSSENDPOINT = base.replace("127.0.0.1", "localhost");
        return server;
    }

    private static Object clear(Class<?> cls, String name) throws Exception {
        java.lang.reflect.Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        Object old = f.get(null);
        f.set(null, null);
        return old;
    }

    /**
     * As on a device, a host name is not a numeric address (Robolectric takes any name it
     * resolves for one, and the OSS client then sends no Host header). Named in
     * robolectric.properties.
     */
    @org.robolectric.annotation.Implements(android.net.InetAddresses.class)
    public static class NumericAddress {
        @org.robolectric.annotation.Implementation
        protected static boolean isNumericAddress(String address) {
            return address.matches("[0-9.]+|.*:.*");
        }
    }

    /** Runs the main looper for ms of app time, letting network threads answer meanwhile. */
    public static void idle(long ms) {
        long step = 50;
        for (long t = 0; t < ms; t += step) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(step));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // then waits, up to 10 s, for the requests in flight to be answered
        long deadline = System.currentTimeMillis() + 10000;
        while (inFlight() > 0 && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Requests of the app's Volley queue not yet answered. */
    private static int inFlight() {
        try {
            java.lang.reflect.Field f = com.liu.mframe.net.HttpStringRequest.class.getDeclaredField("requestQueue");
            f.setAccessible(true);
            Object queue = f.get(null);
            if (queue == null) {
                return 0;
            }
            java.lang.reflect.Field current = com.android.volley.RequestQueue.class.getDeclaredField("mCurrentRequests");
            current.setAccessible(true);
            java.util.Set<?> set = (java.util.Set<?>) current.get(queue);
            synchronized (set) {
                return set.size();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Grants what the activity asked for, as a user tapping allow, and hands it the result. */
    public static void grant(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || !answered.add(request)) {
            return;
        }
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Starts the activity for this intent and lets it settle. */
    public static Activity open(Intent intent) throws Exception {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what earlier screens started is behind us
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle(300);
        grant(activity);
        idle(300);
        return activity;
    }

    /** The activity that the app started last, opened, or null. Robolectric hands the newest first. */
    public static Activity follow(Activity from) throws Exception {
        Intent next, last = null;
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                System.out.println("-> outside the app: " + next);
            } else if (last == null) {
                last = next;
            }
        }
        return last == null ? null : open(last);
    }

    /** Follows the app from this screen while it opens others, printing each. */
    public static Activity reach(Activity screen) throws Exception {
        print(screen);
        for (int i = 0; i < 5; i++) {
            idle(4000);
            Activity next = follow(screen);
            if (next == null) {
                break;
            }
            screen = next;
            print(screen);
        }
        return screen;
    }

    /** The first of these fragments that is a T. */
    public static <T> T fragment(List<?> fragments, Class<T> type) {
        for (Object f : fragments) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The app's ApiProvider, called as a screen calls it: each call waits for its answer. */
    public static class Api implements ViewActionHandle {
        private final ApiProvider p = new ApiProvider(RuntimeEnvironment.getApplication(), this);
        private final Map<String, Object> got = new HashMap<>();
        private final Map<String, Object> failed = new HashMap<>();

        /** Sends the request and waits for the action's answer: its result, or null when it failed. */
        public Object answer(String action, Consumer<ApiProvider> request) {
            got.remove(action);
            failed.remove(action);
            request.accept(p);
            for (int i = 0; i < 50 && !got.containsKey(action) && !failed.containsKey(action); i++) {
                idle(100);
            }
            return got.get(action);
        }

        /** The result of a request that must succeed. */
        public Object call(String action, Consumer<ApiProvider> request) {
            Object o = answer(action, request);
            if (o == null) {
                throw new AssertionError(action + ": " + failed.get(action));
            }
            return o;
        }

        @Override
        public void handleActionStart(String actionName, Object object) {
        }

        @Override
        public void handleActionFinish(String actionName, Object object) {
        }

        @Override
        public void handleActionSuccess(String actionName, Object object) {
            got.put(actionName, object);
        }

        @Override
        public void handleActionError(String actionName, Object object) {
            failed.put(actionName, object);
        }
    }

    /** Logs mobile in through the server and keeps the user as LoginVerifyActivity does. */
    public static User login(String mobile) {
        Api api = new Api();
        api.call("getCode", p -> p.getCode(mobile, "1"));
        User user = (User) api.call("login", p -> p.login(mobile, server.lastCode(mobile), "", "", "0", ""));
        DBProvider.getinstance(RuntimeEnvironment.getApplication()).addUser(user);
        PreferenceHelper.putBoolean("ISLOGIN", true);
        PreferenceHelper.putString("TOKEN", user.getToken());
        PreferenceHelper.putString("UID", user.getMobile());
        PreferenceHelper.putLong("TOKEN_TIME", System.currentTimeMillis());
        return user;
    }

    /** The pay service reports the order paid. */
    public static void paid(String ordernumber) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/pay/notify").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(("ordernumber=" + ordernumber + "&status=paid").getBytes(StandardCharsets.UTF_8));
            }
            if (c.getResponseCode() != 200) {
                throw new AssertionError("pay notice: " + c.getResponseCode());
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts a user sees on the activity's window. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence s = ((TextView) v).getText();
            if (s != null && s.toString().trim().length() > 0) {
                out.add(s.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into a PNG. */
    public static File png(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    public static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        for (String s : texts(activity)) {
            System.out.println("   " + s);
        }
    }

    /** The launcher activity, started as Android starts it, followed until it hands over. */
    public static Activity launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName(RuntimeEnvironment.getApplication(), StartPageActivity.class.getName());
        Activity splash = open(intent);
        print(splash);
        Activity next = null;
        for (int i = 0; i < 8 && next == null; i++) {
            idle(1000);
            if (i == 1 && !splash.isFinishing()) {
                print(splash);
            }
            next = follow(splash);
        }
        return next;
    }

    @Test
    public void start() throws Exception {
        server();
        Activity screen = launch();
        print(screen);
        if (screen instanceof LaunchActivity) {
            android.support.v4.view.ViewPager pager = screen.findViewById(R.id.activity_launch_viewpager);
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            idle(300);
            print(screen);
            screen.findViewById(R.id.text_launcher_start).performClick();
            screen = reach(follow(screen));
            png(screen, "first-start");
            System.out.println("-- a later start");
            screen = reach(launch());
        }
        System.out.println("screenshot: " + png(screen, "start").getAbsolutePath());
    }
}
