/*
 * Runs the app under Robolectric for one test method and reports what ends up on screen. The Host
 * runner sets system properties inside the sandbox before the test begins. start() wires up the
 * bindable services, resolves and launches the entry activity, then pumps the main looper in 100
 * ms steps, launching whatever activities and services the app starts along the way. The launched
 * activities and the window manager's views are finally drawn to PNG files. Only components of the
 * app's own package are started; any other component is printed and skipped.
 */
package com.hihonor.associateassistant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hihonor.pcassistant.OnehopAssistantService;
import com.hihonor.systemserver.associateassistant.HnPriorityKeepService;
import com.qualcomm.wfd.service.WfdService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the program on Robolectric and does the host's part, as a device would: it registers the
 * stand-in device services, sets the system properties given on the command line, sends the intent
 * given on the command line (the launcher intent by default) to the app, starts the activities and
 * services the app asks for, runs the main looper, then writes a picture of each window on screen to
 * target/start/ and prints the texts shown.
 *
 * <pre>
 * mvn -B test -Dtest=ProgramStart [-Dstart.props=key=value,...] [-Dstart.action=ACTION]
 *     [-Dstart.extras=key=value,...] [-Dstart.seconds=N]
 * </pre>
 */
@RunWith(ProgramStart.Host.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1280dp")
public class ProgramStart {
    /**
     * Sets the system properties before the app's process (its Application) starts.
     */
    public static class Host extends RobolectricTestRunner {
        public Host(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        /**
         * ShadowSystemProperties is fetched through the sandbox because the app runs on the
         * sandbox's own class loader; the class this runner sees would be a separate copy the app
         * never reads. The static override is invoked with a null receiver. Command-line pairs
         * come after the tablet default, so start.props can replace it. super.beforeTest runs
         * last, so every value is in place first.
         */
        @Override
        protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod)
                throws Throwable {
            Method override = sandbox.bootstrappedClass(ShadowSystemProperties.class)
                    .getMethod("override", String.class, String.class);
            // A pad's build says so.
            override.invoke(null, "ro.build.characteristics", "tablet");
            for (String[] pair : pairs(System.getProperty("start.props", ""))) {
                override.invoke(null, pair[0], pair[1]);
            }
            super.beforeTest(sandbox, method, bootstrappedMethod);
        }
    }

    /**
     * Every activity launched, in launch order; showWindows later takes the decor views of those
     * still alive.
     */
    private final List<Activity> activities = new ArrayList<>();

    /**
     * Parses "k=v,k2=v2". Items are split on commas and then at their first '=', with key and
     * value trimmed. Items with no '=' or starting with '=' are dropped, and a value cannot
     * contain a comma. Example: "a=1, b = x=y,c" gives [a,1] and [b,x=y]; an empty string gives an
     * empty list.
     */
    private static List<String[]> pairs(String list) {
        List<String[]> result = new ArrayList<>();
        for (String item : list.split(",")) {
            int equals = item.indexOf('=');
            if (equals > 0) {
                result.add(new String[] {item.substring(0, equals).trim(), item.substring(equals + 1).trim()});
            }
        }
        return result;
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication host = shadowOf(app);
        // The device's own services, as a device has them installed.
        OnehopAssistantService onehop = new OnehopAssistantService();
        // One service object answers all three actions and the bind by component below, so every
        // bind the app makes reaches the same instance.
        for (String action : new String[] {OnehopAssistantService.ACTION_ASSISTANT,
                OnehopAssistantService.ACTION_NFC_TRIGGER, OnehopAssistantService.ACTION_SYNC_ASSISTANT}) {
            host.setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(action).setPackage(OnehopAssistantService.PACKAGE_NAME),
                    OnehopAssistantService.COMPONENT, onehop);
        }
        host.setComponentNameAndServiceForBindService(OnehopAssistantService.COMPONENT, onehop);
        // Lists the component with the package manager as well, then maps binds to it onto the
        // binder its onBind returns for a null intent.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(HnPriorityKeepService.COMPONENT);
        host.setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(HnPriorityKeepService.COMPONENT),
                HnPriorityKeepService.COMPONENT, new HnPriorityKeepService().onBind(null));
        // The co-auth service is signed with the framework's key.
        installSystemApp("android");
        installSystemApp("com.hihonor.coauthservice");
        host.setComponentNameAndServiceForBindServiceForIntent(new Intent(WfdService.ACTION)
                .setPackage(WfdService.COMPONENT.getPackageName()), WfdService.COMPONENT, new WfdService());
        // The app comes with the device, which lets it draw over other apps.
        ShadowSettings.setCanDrawOverlays(true);

        // The default ACTION_MAIN gets the launcher category so it resolves to the app's entry
        // activity; any other action is resolved as given. Extras are always put as strings.
        String action = System.getProperty("start.action", Intent.ACTION_MAIN);
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        if (Intent.ACTION_MAIN.equals(action)) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        for (String[] pair : pairs(System.getProperty("start.extras", ""))) {
            intent.putExtra(pair[0], pair[1]);
        }
        // Resolution uses flags 0, and with no match the run stops with an exception. The explicit
        // component set afterwards is what launch checks and loads by class name.
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        if (target == null) {
            throw new IllegalStateException("No activity of the app handles " + intent);
        }
        intent.setComponent(new ComponentName(app.getPackageName(), target.activityInfo.name));
        launch(intent);

        // start.seconds counts simulated time: the default 5 gives 5000 ms, run as 50 steps of 100
        // ms; time is only a loop counter.
        long end = Long.getLong("start.seconds", 5L) * 1000;
        for (long time = 0; time < end; time += 100) {
            // Runs main-looper work due within the next 100 ms of the simulated clock. It then
            // drains the starts recorded in that step, and rechecks the queue after each launch,
            // so components started by newly launched ones are handled in the same step.
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Intent next;
            while ((next = host.getNextStartedActivity()) != null) {
                launch(next);
            }
            while ((next = host.getNextStartedService()) != null) {
                startService(next);
            }
        }
        showWindows();
    }

    /** Installs a package as the device has it: a system app signed with the platform's key. */
    public static void installSystemApp(String packageName) {
        // Public and static so that other tests can install the same packages.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        // Every package installed here gets the same signature, so signature checks between any
        // two of them agree.
        info.signatures = new Signature[] {new Signature("0102")};
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) throws ClassNotFoundException {
        // Activities of other packages are only printed, never built.
        if (!isTheApps(intent)) {
            System.out.println("activity outside the app " + intent);
            return;
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("start activity " + intent);
        // setup() takes the activity through create, start and resume to visible, so its window
        // exists for showWindows.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        activities.add(controller.get());
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws ClassNotFoundException {
        if (!isTheApps(intent)) {
            System.out.println("service outside the app " + intent);
            return;
        }
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        System.out.println("start service " + intent);
        // Services get one start command (flags 0, startId 1) but are not kept, so only the
        // windows they add show up later.
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    /**
     * An intent without an explicit component counts as outside the app, so implicit starts are
     * only printed.
     */
    private static boolean isTheApps(Intent intent) {
        return intent.getComponent() != null && app().getPackageName().equals(intent.getComponent().getPackageName());
    }

    private void showWindows() throws Exception {
        File dir = new File("target/start");
        dir.mkdirs();
        // The LinkedHashSet drops a decor view that the window manager also lists. It keeps
        // activity windows first, in launch order, followed by the remaining windows.
        java.util.Set<View> windows = new java.util.LinkedHashSet<>();
        for (Activity activity : activities) {
            // Finished or destroyed activities are left out, but any window the window manager
            // still holds is drawn anyway.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                windows.add(activity.getWindow().getDecorView());
            }
        }
        windows.addAll(((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(
                app().getSystemService(android.content.Context.WINDOW_SERVICE))).getViews());
        int index = 0;
        for (View window : windows) {
            // Numbers windows from 01 in visit order and appends the root's class name, so the
            // files sort in the same order.
            String name = String.format("%02d-%s", ++index, window.getClass().getSimpleName());
            // A window never laid out is measured with the display size as an upper bound and
            // placed at the origin. A window still 0 in either dimension gets no picture, though
            // its texts are printed.
            if (window.getWidth() == 0 || window.getHeight() == 0) {
                window.measure(View.MeasureSpec.makeMeasureSpec(app().getResources().getDisplayMetrics().widthPixels,
                        View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(
                        app().getResources().getDisplayMetrics().heightPixels, View.MeasureSpec.AT_MOST));
                window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
            }
            System.out.println("window " + name + " " + window.getWidth() + "x" + window.getHeight());
            if (window.getWidth() > 0 && window.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
                // Starts the bitmap white so that transparent parts of the window come out white
                // in the PNG.
                bitmap.eraseColor(Color.WHITE);
                window.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
            printTexts(window);
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void printTexts(View view) {
        // An INVISIBLE or GONE view ends the walk for its whole subtree, so hidden texts are never
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextViews with empty text are skipped; children are visited depth-first in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
