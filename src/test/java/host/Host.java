package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import app.taskloader.TaskLoaderBase;
import com.zennezo.net.ExecutorJobSchedulerService;

/**
 * The host's part for the start command (build/start.sh), run inside Robolectric: starts an activity
 * of the program through the manifest, then takes steps (one a line, from a file or standard input)
 * and prints the screen (and the popups showing over it) as a view tree after each. Steps:
 *
 * <pre>
 * click ID|TEXT            click a view (by id name, NAME[N] for the Nth, else by its text: the top one where views lie on each other); a list row is clicked through its parent
 * longclick ID|TEXT        long-click a view
 * type ID|TEXT WORDS...    replace the text of a field
 * check ID|TEXT            toggle a check box or switch
 * menu ID|TITLE            choose an options-menu item of the current activity
 * popup ID|TITLE           choose an item of the popup menu that is showing (a More menu)
 * item TEXT                click the item of a list by its text (a ListView, a dialog's list, a popup's list)
 * pick ID|TEXT ITEM        tap a spinner (its touch listener first) and pick the item with the text ITEM from its dropdown
 * search ID|TEXT [WORDS]   type WORDS into a search field (or a SearchView) and press the keyboard's search key
 * link TEXT                tap the link (a ClickableSpan) whose text is TEXT, inside a text
 * back                     press back (closes a dialog first)
 * scroll ID|TEXT           scroll a list (or any scrolling view) down by its own height, as a swipe up would
 * swipe ID|TEXT            scroll a list sideways by its own width, as a swipe to the left would
 * wait MS                  let MS milliseconds of the app's time pass
 * broadcast ACTION [k=v]   send a broadcast
 * alarms [MINUTES]         move the device's clock MINUTES on (default 0) and fire the alarms that are due by then
 * clock Nd|Nw              move the device's clock N days or weeks on, as its user setting the date would (TIME_SET), and fire what is due
 * jobs                     run the scheduled jobs now (the start command runs those due at once, not periodic and with no delay, after each step)
 * sync AUTHORITY           run the sync adapter of AUTHORITY for each account of its type, as the sync manager would
 * push [SERVICE] k=v ...   deliver a push message with these data fields to the messaging service (a value runs to the next k=)
 * service CLASS [ACTION]   start a service
 * widget PROVIDER          add a home-screen widget and print its view
 * widgets                  print the placed widgets again (after their updates ran)
 * widgetclick PROVIDER ID|TEXT  tap a view of the placed widget of PROVIDER (its class or simple name), as the home screen sends its PendingIntent
 * notifications            list the notifications that are showing
 * tapnotification N        open the Nth notification (its content intent)
 * action N TITLE|ID        press the button TITLE of the Nth notification (an action, or a button of its own layout by text or id)
 * reply N WORDS            answer the Nth notification's reply action (RemoteInput) with typed WORDS
 * home                     leave the app to the home screen (its screen is told the user leaves, then pauses and stops)
 * token [TYPE]             another app asks the account manager for the app's account's token of TYPE (wte_auth_t)
 * permission allow|deny    answer the current screen's last runtime permission request, as the system dialog would
 * playservices             install Google Play services on the device (the host has none until then)
 * deeplink URI             open a link (an ACTION_VIEW intent, as another app would send it)
 * form NAME=VALUE ...      fill and submit the form of the web page that the browser shows (a link that leaves the program opens it there)
 * restart                  close every screen and start the launcher again (same process and data)
 * open CLASS               start a screen of the program by its class, as another of its screens would
 * tree                     print the screen again
 * shot FILE.png            save the screen as a PNG
 * </pre>
 */
public final class Host {

    private final PrintStream out = System.out;
    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** The intent each open screen was started with, as its starter sent it. */
    private final Map<ActivityController<? extends Activity>, Intent> sent = new java.util.IdentityHashMap<>();
    private final long settleMs = Long.getLong("host.settle", 1500);
    private String lastToast;
    /** The widgets placed by the steps: id, provider. */
    private final Map<Integer, String> widgets = new LinkedHashMap<>();

    /** Runs the program from the activity (or launcher) and the steps of the reader. */
    public void run(String activity, String uri, BufferedReader steps) throws Exception {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the framework's clock shows the date, as a phone's does
        startBackend();
        connect(app);
        android.content.ContentResolver.setMasterSyncAutomatically(true); // the phone's auto-sync, on as a phone comes
        shareSheet(app);
        Intent start = uri != null && !uri.isEmpty()
                ? new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE)
                : launcherIntent();
        if (activity != null && !activity.isEmpty()) {
            start.setComponent(new ComponentName(app, activity));
        }
        open(start);
        settle();
        print("start");
        String line;
        while ((line = steps.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            out.println();
            out.println("== " + line);
            try {
                step(line);
            } catch (Throwable e) {
                out.println("!! step failed: " + e);
                for (Throwable c = e; c != null; c = c.getCause()) {
                    if (c != e) {
                        out.println("   caused by: " + c);
                    }
                    StackTraceElement[] st = c.getStackTrace();
                    for (int i = 0; i < Math.min(6, st.length); i++) {
                        out.println("     at " + st[i]);
                    }
                }
            }
            settle();
            print(null);
        }
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> c = stack.pop();
            try {
                c.pause().stop().destroy();
            } catch (Throwable ignored) {
                // closing only
            }
        }
    }

    /**
     * A new process for a test: the account stores and the local broadcast manager, which the app
     * builds once per process from its Application, are dropped so that none is left from another test.
     * {@link NewProcess} calls this before each test's application is created.
     */
    public static void newProcess() throws Exception {
        // The ended process's ad loads end with it: each waits up to a minute a slot for the ad requests it
        // posted to the main thread, which the new process drops, and would hold one of the ad pool's three
        // threads while the next loads queue behind it.
        com.zennezo.ad.NativeAdLoader.EXECUTOR.getQueue().clear();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("[NativeAdAsyncTask")) {
                thread.interrupt();
            }
        }
        // The ended process's work on the app's thread pools finishes first: nothing it posts, binds or
        // creates again (the singletons below) outlives it.
        for (ThreadPoolExecutor pool : new ThreadPoolExecutor[] {(ThreadPoolExecutor) TaskLoaderBase.DEFAULT_EXECUTOR,
                ExecutorJobSchedulerService.EXECUTOR, com.zennezo.net.ExecutorService.executor,
                com.zennezo.ad.NativeAdLoader.EXECUTOR}) {
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                    && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); ) {
                Thread.sleep(20);
            }
        }
        // Robolectric makes an authority's provider on its first use, for the application of the moment, and keeps
        // it: one that the ended process's work used after its test ended would serve that process's database to the new one.
        org.robolectric.shadows.ShadowContentResolver.reset();
        Object[][] singletons = {{app.account.AccountHelper.class, "instance"},
                {com.zennezo.auth.AccountManagerHelper.class, "sInstance"},
                {androidx.localbroadcastmanager.content.LocalBroadcastManager.class, "mInstance"},
                {app.consent3.ListenerManager.class, "instance"},
                {app.tracking4.TrackingManager.class, "ourInstance"},
                {com.zennezo.content.sync.WTESyncService.class, "syncAdapter"},
                {com.zennezo.content.sync.ContentSyncService.class, "syncAdapter"},
                {com.zennezo.abtest.RemoteConfigReader.class, "provider"},
                {com.google.firebase.remoteconfig.FirebaseRemoteConfig.class, "instance"},
                {app.consent.ConsentStore.class, "instance"},
                {com.zennezo.feeding.BreastFeedingTrackerManager.class, "instance"},
                {com.zennezo.ad.AdManager.class, "instance"},
                // androidx keeps the application that its first view model was made with
                {androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.class, "sInstance"}};
        for (Object[] s : singletons) {
            java.lang.reflect.Field f = ((Class<?>) s[0]).getDeclaredField((String) s[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        synchronized (com.zennezo.ad.InterstitialAdScheduleManagerFactory.lock) {
            com.zennezo.ad.InterstitialAdScheduleManagerFactory.instances.clear();
        }
        ShadowServiceBinding.newProcess();
        ShadowSyncManager.newProcess();
        // FileProvider keeps each authority's folders (the app's cache folder, ...) once per process; a new
        // test's app has folders of its own, where an earlier test's would hold none of its files.
        java.lang.reflect.Field fileRoots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        fileRoots.setAccessible(true);
        ((java.util.Map<?, ?>) fileRoots.get(null)).clear();
        // The vendors' collection switches start off in a new process, as the app's consent steps assume
        // (CrashReportingState, PerformanceMonitoring tell them only of a change).
        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
        com.google.firebase.perf.FirebasePerformance.getInstance().setPerformanceCollectionEnabled(false);
        // The ended process's windows (its activities, dialogs and popups) close: a popup left showing would
        // otherwise be laid out again in the next test's first frame, before that test's application exists.
        if (windows != null) {
            java.lang.reflect.Field views = android.view.WindowManagerGlobal.class.getDeclaredField("mViews");
            views.setAccessible(true);
            for (Object view : new ArrayList<>((List<?>) views.get(windows))) {
                try {
                    windows.removeView((View) view, true);
                } catch (RuntimeException e) {
                    // the ended process's views: what they do on detaching no longer matters
                }
            }
        }
        windows = android.view.WindowManagerGlobal.getInstance();
    }

    private static android.view.WindowManagerGlobal windows;

    /**
     * The screens a test left open end as a phone ends them, through their destruction: each one's pause, stop
     * and destroy, as far as its state needs (ActivityController.close), the newest first. {@link ShadowTestEnd}
     * calls this at each test's end; a test that finished a screen (finish() alone leaves it resumed under
     * Robolectric) gets its destruction here too. A screen of a process that the test ended ({@link #newProcess()})
     * ended with that process, which closed its windows: as on a phone, a killed process's screens are not destroyed.
     */
    public static void endScreens() throws Exception {
        java.lang.reflect.Field views = android.view.WindowManagerGlobal.class.getDeclaredField("mViews");
        views.setAccessible(true);
        List<?> shown = (List<?>) views.get(android.view.WindowManagerGlobal.getInstance());
        androidx.test.runner.lifecycle.ActivityLifecycleMonitor screens =
                androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry.getInstance();
        for (androidx.test.runner.lifecycle.Stage stage : new androidx.test.runner.lifecycle.Stage[] {
                androidx.test.runner.lifecycle.Stage.RESUMED, androidx.test.runner.lifecycle.Stage.PAUSED,
                androidx.test.runner.lifecycle.Stage.STARTED, androidx.test.runner.lifecycle.Stage.RESTARTED,
                androidx.test.runner.lifecycle.Stage.STOPPED, androidx.test.runner.lifecycle.Stage.CREATED}) {
            List<Activity> open = new ArrayList<>(screens.getActivitiesInStage(stage));
            java.util.Collections.reverse(open);
            for (Activity screen : open) {
                if (org.robolectric.util.ReflectionHelpers.<Boolean>getField(screen, "mWindowAdded")
                        && !shown.contains(screen.getWindow().peekDecorView())) {
                    continue;
                }
                ActivityController<?> controller = org.robolectric.util.ReflectionHelpers.getField(
                        org.robolectric.shadow.api.Shadow.extract(screen), "controller");
                controller.close();
            }
        }
    }

    /** Runs the main thread's work, lets the program's own threads run for ms, then runs what they posted. */
    public static void idle(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread's work while the program's own threads go on, until the condition holds (true) or 20 s have passed. */
    public static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return true;
    }

    /** Whether the app's loader, job and command pools have no task running or queued. */
    public static boolean poolsIdle() {
        for (ThreadPoolExecutor pool : new ThreadPoolExecutor[] {(ThreadPoolExecutor) TaskLoaderBase.DEFAULT_EXECUTOR,
                ExecutorJobSchedulerService.EXECUTOR, com.zennezo.net.ExecutorService.executor}) {
            if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * As {@link #waitFor}, for a screen that waits on a timer or a delayed post: the main thread's clock moves on
     * 100 ms a round while the program's own threads go on, until the condition holds (true) or 20 s have passed.
     */
    public static boolean waitForTimed(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        return true;
    }

    /** Lets ms of the app's time pass on the main thread's clock, 100 ms a step, while the program's own threads go on. */
    public static void idleFor(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * The window manager's word that the activity's window is shown, as the system gives it once the screen is up:
     * Robolectric never gives it, so its windows report themselves GONE to the views that ask.
     */
    public static void shown(Activity activity) {
        android.view.ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        if (root != null) {
            root.dispatchAppVisibility(true);
        }
    }

    /** Types the text into the screen's field (a form field's own edit text). */
    public static void type(Activity activity, int id, String text) {
        View field = activity.findViewById(id);
        TextView edit = field instanceof com.google.android.material.textfield.TextInputLayout
                ? ((com.google.android.material.textfield.TextInputLayout) field).getEditText() : (TextView) field;
        edit.setText(text);
    }

    /**
     * Whether the sign-up form's state of residence (R.id.birth_date, shown for a US user) is filled: the form fills it in
     * from her address in the background, and Continue refuses an empty one ("State of residence is required.").
     */
    public static boolean stateFilled(Activity register) {
        View state = register.findViewById(com.qualalia.view.R.id.birth_date);
        return state.getVisibility() != View.VISIBLE
                || ((com.google.android.material.textfield.TextInputLayout) state).getEditText().length() > 0;
    }

    /** Whether a shown text view under v holds the text. */
    public static boolean shows(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The system's share sheet, which answers ACTION_CHOOSER on a device (another program: open() names what it shares). */
    public static void shareSheet(Context context) {
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "com.android.internal.app.ChooserActivity";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);
    }

    /** The device has Google Play services: its package is installed (see ShadowGoogleApiAvailability). */
    public static void playServices(Context context) {
        android.content.pm.PackageInfo services = new android.content.pm.PackageInfo();
        services.packageName = com.google.android.gms.common.GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE;
        shadowOf(context.getPackageManager()).installPackage(services);
    }

    /** The device is online: its network has the internet capability that the app's checks ask for. */
    public static void connect(Context context) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    private void startBackend() {
        try {
            Class<?> server = Class.forName("backend.BackendServer");
            File data = new File(System.getProperty("backend.data", "target/backend-data"));
            server.getMethod("start", File.class).invoke(null, data);
            out.println("backend: http://127.0.0.1:" + server.getField("PORT").get(null) + "/ (data in " + data + ")");
        } catch (ClassNotFoundException e) {
            out.println("backend: not built");
        } catch (Exception e) {
            out.println("backend: not started: " + e);
        }
    }

    private Intent launcherIntent() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("the manifest names no launcher activity");
        }
        ActivityInfo info = found.get(0).activityInfo;
        return main.setComponent(new ComponentName(info.packageName, info.name)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    private void step(String line) throws Exception {
        String[] w = line.split("\\s+", 2);
        String cmd = w[0];
        String arg = w.length > 1 ? w[1] : "";
        switch (cmd) {
            case "click": {
                View v = find(arg);
                View target = v;
                while (target != null && !target.isClickable() && target.getParent() instanceof View) {
                    target = (View) target.getParent();
                }
                if (target == null || !target.isClickable()) {
                    target = v;
                }
                out.println("clicked: " + describe(target) + " -> " + target.performClick());
                break;
            }
            case "longclick":
                out.println("long-clicked: " + find(arg).performLongClick());
                break;
            case "type": {
                String[] a = arg.split("\\s+", 2);
                View v = find(a[0]);
                if (v instanceof com.google.android.material.textfield.TextInputLayout) { // a form field: its edit text
                    v = ((com.google.android.material.textfield.TextInputLayout) v).getEditText();
                }
                ((TextView) v).setText(a.length > 1 ? a[1] : "");
                break;
            }
            case "check": {
                View v = find(arg);
                boolean was = v instanceof Checkable && ((Checkable) v).isChecked();
                if (v instanceof Checkable && !v.performClick() && ((Checkable) v).isChecked() == was) {
                    ((Checkable) v).toggle(); // a click that neither toggled it nor was handled
                }
                break;
            }
            case "menu": {
                Activity a = current();
                int id = app.getResources().getIdentifier(arg, "id", app.getPackageName());
                out.println("menu item " + arg + ": " + (id != 0 && shadowOf(a).clickMenuItem(id)));
                break;
            }
            case "popup":
                popupMenu(arg.trim());
                break;
            case "item":
                item(find(arg.trim()));
                break;
            case "pick": {
                String[] a = arg.split("\\s+", 2);
                View spinner = find(a[0]);
                tap(spinner); // its dropdown opens over the screen, unless the screen's touch listener takes the tap
                shadowOf(Looper.getMainLooper()).idle();
                if (popups().isEmpty() && spinner.findFocus() != null) { // a text field's first tap only focuses it: the user taps again
                    tap(spinner);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                View row = null;
                List<View> over = popups();
                Dialog d = ShadowDialog.getLatestDialog(); // a spinner in dialog mode
                if (d != null && d.isShowing()) {
                    over.add(d.getWindow().getDecorView());
                }
                for (int exact = 1; exact >= 0; exact--) {
                    for (View root : over) {
                        row = row != null ? row : byText(root, a.length > 1 ? a[1] : "", exact == 1);
                    }
                }
                if (row == null && over.isEmpty()) {
                    out.println("the tap opened no dropdown");
                    break;
                } else if (row == null) {
                    throw new IllegalArgumentException("the dropdown shows no item '" + (a.length > 1 ? a[1] : "") + "'");
                }
                item(row);
                break;
            }
            case "search": {
                String[] a = arg.split("\\s+", 2);
                View v = find(a[0]);
                if (v instanceof androidx.appcompat.widget.SearchView) { // its query field
                    v = v.findViewById(androidx.appcompat.R.id.search_src_text);
                } else if (v instanceof android.widget.SearchView) {
                    v = byClass(v, android.widget.AutoCompleteTextView.class);
                } else if (v instanceof com.google.android.material.textfield.TextInputLayout) {
                    v = ((com.google.android.material.textfield.TextInputLayout) v).getEditText();
                }
                TextView field = (TextView) v;
                field.requestFocus();
                field.setText(a.length > 1 ? a[1] : "");
                // what the keyboard's search key does: its input connection's performEditorAction
                field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
                break;
            }
            case "link":
                link(arg.trim());
                break;
            case "back": {
                Dialog d = ShadowDialog.getLatestDialog();
                if (d != null && d.isShowing()) {
                    d.onBackPressed();
                } else {
                    current().onBackPressed(); // a press that the screen doesn't take ends it (ShadowBackPressed)
                }
                break;
            }
            case "scroll": {
                View v = find(arg);
                v.scrollBy(0, v.getHeight());
                break;
            }
            case "swipe": {
                View v = find(arg);
                if (v instanceof androidx.viewpager2.widget.ViewPager2) { // a fling turns to the next page, which then settles
                    androidx.viewpager2.widget.ViewPager2 pager = (androidx.viewpager2.widget.ViewPager2) v;
                    pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                    passTime(500);
                    break;
                }
                v.scrollBy(v.getWidth(), 0);
                break;
            }
            case "wait":
                passTime(Long.parseLong(arg.trim()));
                break;
            case "broadcast": {
                String[] a = arg.split("\\s+");
                Intent i = new Intent(a[0]);
                putExtras(i, a, 1);
                app.sendBroadcast(i);
                break;
            }
            case "alarms":
                fireAlarms(arg.isEmpty() ? 0 : Long.parseLong(arg.trim()));
                break;
            case "clock": {
                String span = arg.trim().toLowerCase();
                long days = Long.parseLong(span.replaceAll("[dw]$", "")) * (span.endsWith("w") ? 7 : 1);
                moveClock(days * 86_400_000L);
                app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED)); // the system's word of a set clock
                fireAlarms(0);
                break;
            }
            case "jobs":
                runJobs(app, out);
                break;
            case "sync":
                sync(app, arg.trim(), out);
                break;
            case "push":
                push(arg.trim());
                break;
            case "service": {
                String[] a = arg.split("\\s+");
                Intent i = new Intent(a.length > 1 ? a[1] : null).setComponent(new ComponentName(app, a[0]));
                putExtras(i, a, 2);
                runService(i);
                break;
            }
            case "widget":
                widget(arg.trim());
                break;
            case "widgets":
                for (Map.Entry<Integer, String> placed : widgets.entrySet()) {
                    out.println("widget " + placed.getKey() + " (" + placed.getValue() + "):");
                    tree(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(placed.getKey()), 1);
                }
                break;
            case "widgetclick": {
                String[] a = arg.split("\\s+", 2);
                widgetClick(a[0], a.length > 1 ? a[1] : "");
                break;
            }
            case "notifications":
                break; // printed after every step anyway
            case "tapnotification": {
                List<Notification> all = notifications();
                Notification n = all.get(Integer.parseInt(arg.trim()) - 1);
                if (n.contentIntent == null) {
                    out.println("that notification has no content intent");
                } else {
                    n.contentIntent.send();
                }
                break;
            }
            case "action": {
                String[] a = arg.split("\\s+", 2);
                Notification n = notifications().get(Integer.parseInt(a[0]) - 1);
                if (layoutButton(n, a.length > 1 ? a[1] : "")) {
                    break;
                }
                Notification.Action action = action(n, a.length > 1 ? a[1] : "");
                out.println("pressed " + action.title);
                action.actionIntent.send();
                break;
            }
            case "reply": {
                String[] a = arg.split("\\s+", 2);
                Notification n = notifications().get(Integer.parseInt(a[0]) - 1);
                Notification.Action action = null;
                for (Notification.Action each : n.actions != null ? n.actions : new Notification.Action[0]) {
                    action = action == null && each.getRemoteInputs() != null ? each : action;
                }
                if (action == null) {
                    throw new IllegalArgumentException("that notification has no action that takes text");
                }
                // what the notification shade does with the typed text: the action's results, filled into its intent
                Bundle typed = new Bundle();
                for (android.app.RemoteInput input : action.getRemoteInputs()) {
                    typed.putCharSequence(input.getResultKey(), a.length > 1 ? a[1] : "");
                }
                Intent results = new Intent();
                android.app.RemoteInput.addResultsToIntent(action.getRemoteInputs(), results, typed);
                out.println("replied through " + action.title);
                action.actionIntent.send(app, 0, results);
                break;
            }
            case "home": {
                ActivityController<? extends Activity> c = stack.peek();
                c.userLeaving(); // onUserLeaveHint, as the home key gives it
                if (c.get().isInPictureInPictureMode()) { // the system keeps it, paused, in a small window
                    c.pause();
                    Method pip = Activity.class.getDeclaredMethod("dispatchPictureInPictureModeChanged", boolean.class,
                            android.content.res.Configuration.class);
                    pip.setAccessible(true);
                    pip.invoke(c.get(), true, c.get().getResources().getConfiguration());
                    out.println("home screen; " + c.get().getClass().getSimpleName() + " goes on in picture-in-picture");
                } else {
                    c.pause().stop();
                    out.println("home screen; " + c.get().getClass().getSimpleName() + " stopped");
                }
                break;
            }
            case "token":
                token(arg.trim().isEmpty() ? "wte_auth_t" : arg.trim());
                break;
            case "permission": {
                Activity a = current();
                org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
                if (request == null) {
                    out.println("no permission was requested");
                    break;
                }
                boolean allow = !"deny".equals(arg.trim());
                int[] results = new int[request.requestedPermissions.length];
                java.util.Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                if (allow) {
                    shadowOf(app).grantPermissions(request.requestedPermissions);
                }
                out.println((allow ? "allowed: " : "denied: ") + String.join(", ", request.requestedPermissions));
                a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                break;
            }
            case "playservices":
                playServices(app);
                out.println("Google Play services installed");
                break;
            case "deeplink":
                open(new Intent(Intent.ACTION_VIEW, Uri.parse(arg.trim())).addCategory(Intent.CATEGORY_BROWSABLE));
                break;
            case "open":
                open(new Intent().setComponent(new ComponentName(app, arg.trim())));
                break;
            case "restart":
                while (!stack.isEmpty()) {
                    stack.pop().pause().stop().destroy();
                }
                open(launcherIntent());
                break;
            case "form":
                submitForm(arg.trim().split("\\s+"));
                break;
            case "tree":
                break;
            case "shot":
                shot(new File(arg.trim()));
                break;
            default:
                out.println("unknown step: " + cmd);
        }
    }

    // --- activities --------------------------------------------------------------------------

    private Activity current() {
        if (stack.isEmpty()) {
            throw new IllegalStateException("no screen is open");
        }
        return stack.peek().get();
    }

    /** Starts the activity that the intent resolves to in this program, as the system would. */
    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        Intent asSent = intent; // the screen below gets its result under the intent it sent
        ComponentName c = intent.getComponent();
        if (c == null) {
            ResolveInfo r = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            Intent shared = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : null;
            if (r != null && shared != null) { // a web page to view: the user picks the browser
                boolean web = Intent.ACTION_VIEW.equals(shared.getAction()) && String.valueOf(shared.getData()).startsWith("http");
                out.println("-> share sheet: " + (web ? "the browser" : shared.getAction() + " " + shared.getType() + " stream="
                        + (shared.getExtras() != null ? shared.getExtras().get(Intent.EXTRA_STREAM) : null) + " subject="
                        + shared.getCharSequenceExtra(Intent.EXTRA_SUBJECT) + " text=" + shared.getCharSequenceExtra(Intent.EXTRA_TEXT)));
                if (web) {
                    browse(shared.getData().toString(), null);
                }
                return;
            }
            if (r == null || !app.getPackageName().equals(r.activityInfo.packageName)) {
                out.println("-> outside the program: " + intent);
                if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null
                        && String.valueOf(intent.getData().getScheme()).startsWith("http")) {
                    browse(intent.getData().toString(), null); // the phone's browser opens the page
                }
                return;
            }
            c = new ComponentName(r.activityInfo.packageName, r.activityInfo.name);
            intent = new Intent(intent).setComponent(c);
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(c.getClassName());
        while (clearsTask(intent) && !stack.isEmpty()) { // a new task in place of the old one: its screens end
            ActivityController<? extends Activity> old = stack.pop();
            sent.remove(old);
            if (!old.get().isDestroyed()) {
                old.pause().stop().destroy();
            }
            out.println("<- " + old.get().getClass().getSimpleName() + " closed (task cleared)");
        }
        if (app.getPackageManager().getActivityInfo(c, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
            for (ActivityController<? extends Activity> task : stack) {
                if (task.get().getClass() == cls) { // a single-task screen that is open takes the intent, those above it close
                    boolean top = stack.peek() == task;
                    while (stack.peek() != task) {
                        sent.remove(stack.peek());
                        stack.pop().pause().stop().destroy();
                    }
                    out.println("-> " + c.getShortClassName() + " (new intent)");
                    (top ? task.pause() : task).newIntent(intent).resume();
                    shown(task.get());
                    return;
                }
            }
        }
        if (!stack.isEmpty()) {
            stack.peek().pause();
        }
        ActivityController<? extends Activity> ctl = Robolectric.buildActivity(cls, intent);
        stack.push(ctl);
        sent.put(ctl, asSent);
        out.println("-> " + c.getShortClassName());
        ctl.setup();
        shown(ctl.get());
    }

    private static boolean clearsTask(Intent intent) {
        int both = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        return (intent.getFlags() & both) == both;
    }

    /** Follows what the program did: activities and services it started, screens it closed. */
    private boolean follow() throws Exception {
        boolean changed = false;
        Intent next;
        List<Intent> started = new ArrayList<>(); // Robolectric hands them out newest first
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            started.add(0, next);
        }
        int from = 0; // a start that clears the task drops those started into it before it, which the system never makes
        for (int i = 0; i < started.size(); i++) {
            from = clearsTask(started.get(i)) ? i : from;
        }
        for (Intent intent : started.subList(from, started.size())) {
            open(intent);
            changed = true;
        }
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            runService(next);
            changed = true;
        }
        while (!stack.isEmpty() && (stack.peek().get().isFinishing() || stack.peek().get().isDestroyed())) {
            ActivityController<? extends Activity> done = stack.pop();
            Activity a = done.get();
            int code = shadowOf(a).getResultCode();
            Intent data = shadowOf(a).getResultIntent();
            if (!a.isDestroyed()) {
                done.pause().stop().destroy();
            }
            out.println("<- " + a.getClass().getSimpleName() + " closed" + (code != 0 ? " (result " + code + ")" : ""));
            if (!stack.isEmpty()) {
                Activity back = stack.peek().get();
                try {
                    shadowOf(back).receiveResult(sent.remove(done), code, data);
                } catch (Throwable ignored) {
                    // the screen below did not ask for a result
                }
                stack.peek().restart().start().resume();
            }
            changed = true;
        }
        return changed;
    }

    private void settle() throws Exception {
        long end = System.currentTimeMillis() + settleMs;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            runDueJobs();
            if (follow()) {
                end = Math.max(end, System.currentTimeMillis() + 300);
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        follow();
    }

    private void passTime(long ms) throws Exception {
        long stepMs = 100;
        for (long t = 0; t < ms; t += stepMs) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(stepMs, ms - t)));
            Thread.sleep(Math.min(stepMs, ms - t)); // and for the program's own threads and timers
            follow();
        }
    }

    // --- the phone's browser (a web page that a link outside the program opens) ----------------

    /** The page the browser shows last, and its address. */
    private String page;
    private String pageUrl;

    /** Loads the page (posting the form body, if any) as the browser would, and prints its text and its form's fields. */
    private void browse(String url, String form) throws IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        int code = c.getResponseCode();
        try (java.io.InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        pageUrl = url;
        out.println("browser: " + url + " (" + code + ") " + page.replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim());
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("<input[^>]*name=\"([^\"]+)\"").matcher(page);
        while (m.find()) {
            out.println("  field " + m.group(1));
        }
    }

    /** Fills the browser's page's form with the name=value pairs and submits it. */
    private void submitForm(String[] pairs) throws IOException {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("<form[^>]*action=\"([^\"]*)\"").matcher(page == null ? "" : page);
        if (!m.find()) {
            throw new IllegalStateException("the browser shows no form");
        }
        StringBuilder body = new StringBuilder();
        for (String pair : pairs) {
            int eq = pair.indexOf('=');
            body.append(body.length() > 0 ? "&" : "").append(java.net.URLEncoder.encode(pair.substring(0, eq), "UTF-8"))
                    .append('=').append(java.net.URLEncoder.encode(pair.substring(eq + 1), "UTF-8"));
        }
        browse(java.net.URI.create(pageUrl).resolve(m.group(1)).toString(), body.toString());
    }

    // --- system events -----------------------------------------------------------------------

    private static void putExtras(Intent i, String[] a, int from) {
        for (int k = from; k < a.length; k++) {
            int eq = a[k].indexOf('=');
            if (eq > 0) {
                i.putExtra(a[k].substring(0, eq), a[k].substring(eq + 1));
            }
        }
    }

    private int startId;

    private void runService(Intent intent) throws Exception {
        ComponentName c = intent.getComponent();
        if (c == null) {
            ResolveInfo r = app.getPackageManager().resolveService(intent, 0);
            if (r == null) {
                out.println("-> no service for " + intent);
                return;
            }
            c = new ComponentName(r.serviceInfo.packageName, r.serviceInfo.name);
        }
        out.println("-> service " + c.getShortClassName() + (intent.getAction() != null ? " " + intent.getAction() : ""));
        // One instance a service, whether started or bound (ShadowServiceBinding).
        ShadowServiceBinding.running(c, intent).onStartCommand(intent, 0, ++startId);
    }

    private void fireAlarms(long minutes) throws Exception {
        long span = minutes * 60_000;
        boolean canMove = !System.getProperty("host.clock", "").isEmpty();
        long until = System.currentTimeMillis() + span;
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        int fired = 0;
        // in turn, as the time passes: the clock moves on to each alarm as it rings, and what its receiver sets
        // (the jobs due at once run first, as a phone runs them) rings again within the span
        while (fired < 50) {
            long now = System.currentTimeMillis();
            ShadowAlarmManager.ScheduledAlarm next = null;
            long nextAt = Long.MAX_VALUE;
            for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
                long at = a.getType() == AlarmManager.ELAPSED_REALTIME || a.getType() == AlarmManager.ELAPSED_REALTIME_WAKEUP
                        ? a.getTriggerAtMs() - SystemClock.elapsedRealtime() + now : a.getTriggerAtMs();
                if (at <= until && at < nextAt) {
                    next = a;
                    nextAt = at;
                }
            }
            if (next == null) {
                break;
            }
            if (canMove && nextAt > now) {
                moveClock(nextAt - now);
            }
            out.println("alarm due " + new java.util.Date(nextAt) + ": " + (next.operation != null ? shadowOf(next.operation).getSavedIntent() : next.getTag()));
            alarms.fireAlarm(next);
            fired++;
            shadowOf(Looper.getMainLooper()).idle();
            for (int round = 0; round < 5 && runDueJobs(); round++) {
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        if (canMove && span > 0 && until > System.currentTimeMillis()) {
            moveClock(until - System.currentTimeMillis());
        } else if (!canMove && span > 0) {
            out.println("the clock can't move: start.sh found no libfaketime (apt-get install libfaketime); the alarms due within the span rang early");
        }
        out.println(fired + " alarm(s) fired; " + alarms.getScheduledAlarms().size() + " scheduled");
    }

    /** The device's clock, moved on by the steps: seconds ahead of this machine's (the file that libfaketime reads). */
    private long clockAhead;

    /**
     * Moves the device's clock ms on: the program's (the JVM's, through libfaketime, which start.sh preloads with the
     * file -Dhost.clock names) and the framework's (Robolectric's SystemClock), which the start aligned. The main
     * thread then runs what was due by then once, as a phone waking from sleep would. False where it can't move.
     */
    private boolean moveClock(long ms) throws Exception {
        String file = System.getProperty("host.clock", "");
        if (file.isEmpty()) {
            out.println("the clock can't move: start.sh found no libfaketime (apt-get install libfaketime)");
            return false;
        }
        long before = System.currentTimeMillis();
        clockAhead += ms / 1000;
        Files.write(new File(file).toPath(), ("+" + clockAhead + "\n").getBytes(StandardCharsets.UTF_8));
        for (long end = System.nanoTime() + 5_000_000_000L; System.currentTimeMillis() < before + ms - 1000 && System.nanoTime() < end; ) {
            Thread.sleep(100); // libfaketime reads the file again once a second
        }
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + ms);
        shadowOf(Looper.getMainLooper()).idle();
        out.println("clock: " + new java.util.Date());
        return true;
    }

    /** Another app's request for the app's account's token (as AccountManager.getAuthToken with its activity): answered in print. */
    private android.accounts.AccountManagerFuture<Bundle> asked;

    private void token(String tokenType) throws Exception {
        Intent bind = new Intent("android.accounts.AccountAuthenticator").setPackage(app.getPackageName());
        String accountType = null;
        for (ResolveInfo r : app.getPackageManager().queryIntentServices(bind, PackageManager.GET_META_DATA)) {
            try (XmlResourceParser p = app.getResources().getXml(r.serviceInfo.metaData.getInt("android.accounts.AccountAuthenticator"))) {
                while (p.next() != XmlResourceParser.END_DOCUMENT) {
                    if (p.getEventType() == XmlResourceParser.START_TAG && "account-authenticator".equals(p.getName())) {
                        accountType = p.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType");
                    }
                }
            }
        }
        android.accounts.Account[] accounts = android.accounts.AccountManager.get(app).getAccountsByType(accountType);
        if (accounts.length == 0) {
            throw new IllegalStateException("the device holds no account of type " + accountType);
        }
        Activity other = Robolectric.buildActivity(Activity.class).setup().get(); // the other app's screen
        out.println("-> another app asks for the " + tokenType + " token of " + accounts[0].name);
        asked = android.accounts.AccountManager.get(app).getAuthToken(accounts[0], tokenType, null, other, null, null);
    }

    /** Runs the scheduled jobs, as the system would (also for tests whose job schedules work). */
    public static void runJobs(Application app, PrintStream out) throws Exception {
        JobScheduler js = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo job : new ArrayList<>(js.getAllPendingJobs())) {
            runJob(app, js, job, out);
        }
    }

    /** Runs the jobs that are due at once (not periodic, no delay), as the system does soon after they are scheduled. */
    private boolean runDueJobs() throws Exception {
        JobScheduler js = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        boolean ran = false;
        for (JobInfo job : new ArrayList<>(js.getAllPendingJobs())) {
            if (!job.isPeriodic() && job.getMinLatencyMillis() == 0) {
                runJob(app, js, job, out);
                ran = true;
            }
        }
        return ran;
    }

    private static void runJob(Application app, JobScheduler js, JobInfo job, PrintStream out) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends JobService> cls = (Class<? extends JobService>) Class.forName(job.getService().getClassName());
        JobService service = Robolectric.setupService(cls);
        out.println("job " + job.getId() + " -> " + cls.getSimpleName());
        // The job's id and extras, as the system hands them to the service.
        JobParameters params = org.robolectric.util.ReflectionHelpers.callConstructor(JobParameters.class);
        org.robolectric.util.ReflectionHelpers.setField(params, "jobId", job.getId());
        org.robolectric.util.ReflectionHelpers.setField(params, "extras", job.getExtras());
        org.robolectric.util.ReflectionHelpers.setField(params, "transientExtras", job.getTransientExtras());
        service.onStartJob(params);
        if (!job.isPeriodic()) {
            js.cancel(job.getId());
        }
    }

    /**
     * Runs the sync adapter of the authority as the sync manager would: the manifest's sync service whose
     * adapter xml names it is bound, and its adapter performs the sync of each account of the adapter's
     * type on a thread of its own, with the extras of the last sync request (ContentResolver.requestSync) while it is
     * pending, else with none (the whole sync, as the account settings' Sync now asks).
     * Returns the last account's result.
     */
    public static android.content.SyncResult sync(Context app, String authority, PrintStream out) throws Exception {
        Intent bind = new Intent("android.content.SyncAdapter").setPackage(app.getPackageName());
        for (ResolveInfo r : app.getPackageManager().queryIntentServices(bind, PackageManager.GET_META_DATA)) {
            int xml = r.serviceInfo.metaData == null ? 0 : r.serviceInfo.metaData.getInt("android.content.SyncAdapter");
            String accountType = null;
            String contentAuthority = null;
            try (XmlResourceParser p = app.getResources().getXml(xml)) {
                while (p.next() != XmlResourceParser.END_DOCUMENT) {
                    if (p.getEventType() == XmlResourceParser.START_TAG && "sync-adapter".equals(p.getName())) {
                        accountType = p.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType");
                        contentAuthority = p.getAttributeValue("http://schemas.android.com/apk/res/android", "contentAuthority");
                    }
                }
            }
            if (!authority.equals(contentAuthority)) {
                continue;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(r.serviceInfo.name);
            android.os.IBinder binder = Robolectric.setupService(cls).onBind(new Intent(bind).setClassName(app, cls.getName()));
            // The binder is the adapter's ISyncAdapter (AbstractThreadedSyncAdapter.getSyncAdapterBinder()).
            java.lang.reflect.Field outer = binder.getClass().getDeclaredField("this$0");
            outer.setAccessible(true);
            android.content.AbstractThreadedSyncAdapter adapter = (android.content.AbstractThreadedSyncAdapter) outer.get(binder);
            android.content.SyncResult result = new android.content.SyncResult();
            for (android.accounts.Account account : android.accounts.AccountManager.get(app).getAccountsByType(accountType)) {
                org.robolectric.shadows.ShadowContentResolver.Status requested =
                        org.robolectric.shadows.ShadowContentResolver.getStatus(account, authority);
                // A request already run is done: with none pending, the sync is the whole one ("Sync now").
                // Each pending request runs with its own extras, as the system runs each one.
                boolean isPending = requested != null && requested.syncRequests > 0;
                List<Bundle> pending = isPending ? ShadowSyncManager.takeRequests(requested) : new ArrayList<>();
                if (pending.isEmpty()) {
                    pending.add(isPending && requested.syncExtras != null ? requested.syncExtras : new Bundle());
                }
                android.content.ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(authority);
                android.content.SyncResult each = new android.content.SyncResult();
                for (Bundle extras : pending) {
                    Thread t = new Thread(() -> adapter.onPerformSync(account, extras, authority, client, each), "SyncAdapterThread");
                    t.start();
                    while (t.isAlive()) {
                        shadowOf(Looper.getMainLooper()).idle();
                        t.join(50);
                    }
                }
                if (client != null) {
                    client.close();
                }
                if (requested != null) {
                    requested.syncRequests = 0; // no longer pending (ShadowSyncManager)
                }
                out.println("sync " + authority + " (" + cls.getSimpleName() + ") for " + account.name + ": " + each);
                result = each;
            }
            return result;
        }
        throw new IllegalArgumentException("no sync adapter for " + authority);
    }

    private void push(String arg) throws Exception {
        String first = arg.split("\\s+", 2)[0];
        String serviceName = first.isEmpty() || first.contains("=") ? null : first;
        Map<String, String> data = new LinkedHashMap<>();
        // k=v fields: a value runs on to the next " k=", so that a JSON payload may hold spaces
        java.util.regex.Matcher field = java.util.regex.Pattern.compile("([\\w.-]+)=(.*?)(?=\\s+[\\w.-]+=|\\s*$)").matcher(arg);
        while (field.find()) {
            data.put(field.group(1), field.group(2));
        }
        if (serviceName == null) {
            Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
            ResolveInfo r = app.getPackageManager().resolveService(event, 0);
            if (r == null) {
                throw new IllegalStateException("no service handles com.google.firebase.MESSAGING_EVENT");
            }
            serviceName = r.serviceInfo.name;
        }
        Class<?> remoteMessage = Class.forName("com.google.firebase.messaging.RemoteMessage");
        Class<?> builder = Class.forName("com.google.firebase.messaging.RemoteMessage$Builder");
        Object b = builder.getConstructor(String.class).newInstance("host@fcm.googleapis.com");
        builder.getMethod("setData", Map.class).invoke(b, data);
        Object message = builder.getMethod("build").invoke(b);
        @SuppressWarnings("unchecked")
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(serviceName);
        Service service = Robolectric.setupService(cls);
        Method receive = cls.getMethod("onMessageReceived", remoteMessage);
        out.println("-> push to " + cls.getSimpleName() + ": " + data);
        receive.invoke(service, message);
    }

    private void widget(String provider) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends AppWidgetProvider> cls = (Class<? extends AppWidgetProvider>) Class.forName(provider);
        ActivityInfo info = app.getPackageManager().getReceiverInfo(new ComponentName(app, cls), PackageManager.GET_META_DATA);
        int xml = info.metaData == null ? 0 : info.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        if (xml == 0) {
            throw new IllegalStateException(provider + " has no android.appwidget.provider meta-data");
        }
        int layout = 0;
        try (XmlResourceParser p = app.getResources().getXml(xml)) {
            while (p.next() != XmlResourceParser.END_DOCUMENT) {
                if (p.getEventType() == XmlResourceParser.START_TAG && "appwidget-provider".equals(p.getName())) {
                    layout = p.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
                }
            }
        }
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(cls, layout);
        widgets.put(id, cls.getSimpleName());
        settle();
        out.println("widget " + id + " (" + cls.getSimpleName() + "):");
        tree(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id), 1);
    }

    /**
     * Taps the view of the placed widget whose id has this name or whose text (or description) is this, as the home screen
     * does: the click that its RemoteViews set on it (or on the nearest view around it) sends its PendingIntent, or a
     * collection row's fill-in intent through the list's template.
     */
    private void widgetClick(String provider, String key) {
        for (Map.Entry<Integer, String> placed : widgets.entrySet()) {
            if (!provider.equals(placed.getValue()) && !provider.endsWith("." + placed.getValue())) {
                continue;
            }
            View root = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(placed.getKey());
            View hit = root == null ? null : inLayout(root, app.getResources().getIdentifier(key, "id", app.getPackageName()), key);
            for (View v = hit; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) {
                    out.println("pressed " + describe(v) + " of widget " + placed.getKey() + ": " + v.performClick());
                    return;
                } else if (v.getParent() instanceof android.widget.AdapterView) { // a row: the list's template takes the tap
                    item(v);
                    return;
                }
            }
            throw new IllegalArgumentException("widget " + placed.getKey() + " shows no view '" + key + "' that takes a tap");
        }
        throw new IllegalArgumentException("no widget of " + provider + " is placed");
    }

    // --- printing --------------------------------------------------------------------------------

    /** The windows that a tap can reach, the topmost first: the popups, the dialog, the screen. */
    private List<View> roots() {
        List<View> roots = popups();
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing() && d.getWindow() != null) {
            roots.add(d.getWindow().getDecorView());
        }
        roots.add(current().getWindow().getDecorView());
        return roots;
    }

    /** The popup windows showing (popup menus, dropdowns, pickers: the window manager's sub-windows), the topmost first. */
    private static List<View> popups() {
        List<View> all = org.robolectric.util.ReflectionHelpers.getField(android.view.WindowManagerGlobal.getInstance(), "mViews");
        List<View> shown = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--) {
            View v = all.get(i);
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            if (v.isShown() && lp instanceof android.view.WindowManager.LayoutParams
                    && ((android.view.WindowManager.LayoutParams) lp).type >= android.view.WindowManager.LayoutParams.FIRST_SUB_WINDOW
                    && ((android.view.WindowManager.LayoutParams) lp).type <= android.view.WindowManager.LayoutParams.LAST_SUB_WINDOW) {
                shown.add(v);
            }
        }
        return shown;
    }

    private View find(String key) {
        List<View> roots = roots();
        int id = app.getResources().getIdentifier(key, "id", app.getPackageName());
        for (View root : roots) {
            View v = id != 0 ? root.findViewById(id) : null;
            if (v != null && v.isShown()) {
                return v;
            }
        }
        for (View root : roots) {
            View v = byIdName(root, key);
            if (v != null) {
                return v;
            }
        }
        for (View root : roots) {
            View v = byText(root, key, true);
            if (v == null) {
                v = byText(root, key, false);
            }
            if (v != null) {
                return v;
            }
        }
        throw new IllegalArgumentException("no view shown with id or text '" + key + "'");
    }

    /** Chooses the item of the showing popup menu (its list of menu items) whose id has this name or whose title is this. */
    private void popupMenu(String key) {
        int id = app.getResources().getIdentifier(key, "id", app.getPackageName());
        for (View root : popups()) {
            android.widget.AbsListView list = byClass(root, android.widget.AbsListView.class);
            for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object o = list.getAdapter().getItem(i);
                if (o instanceof android.view.MenuItem && (id != 0 && ((android.view.MenuItem) o).getItemId() == id
                        || String.valueOf(((android.view.MenuItem) o).getTitle()).equalsIgnoreCase(key))) {
                    View row = list.getChildAt(i - list.getFirstVisiblePosition());
                    out.println("popup item " + ((android.view.MenuItem) o).getTitle() + ": "
                            + list.performItemClick(row, i, list.getAdapter().getItemId(i)));
                    return;
                }
            }
        }
        throw new IllegalArgumentException("no popup menu shows an item '" + key + "'");
    }

    /** A tap on the view as the touch screen gives it: down and up at its centre, which its touch listener sees first. */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t, action, v.getWidth() / 2f, v.getHeight() / 2f, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** Clicks the list row that holds the view, as a tap on the row does (the list's item click). */
    private void item(View v) {
        View row = v;
        while (row.getParent() instanceof View && !(row.getParent() instanceof android.widget.AdapterView)) {
            row = (View) row.getParent();
        }
        if (!(row.getParent() instanceof android.widget.AdapterView)) {
            throw new IllegalArgumentException(describe(v) + " is in no list");
        }
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        out.println("item " + position + " of " + describe(list) + ": "
                + list.performItemClick(row, position, list.getItemIdAtPosition(position)));
    }

    /** Taps the link (a ClickableSpan) whose text is or holds this text, as the text's link movement does on a tap. */
    private void link(String key) {
        for (View root : roots()) {
            List<TextView> texts = new ArrayList<>();
            withClass(root, TextView.class, texts);
            for (TextView t : texts) {
                if (!(t.getText() instanceof android.text.Spanned) || !t.isShown()) {
                    continue;
                }
                android.text.Spanned text = (android.text.Spanned) t.getText();
                for (android.text.style.ClickableSpan span : text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)) {
                    String linked = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
                    if (linked.toLowerCase().contains(key.toLowerCase())) {
                        out.println("link \"" + linked + "\" of " + describe(t));
                        span.onClick(t);
                        return;
                    }
                }
            }
        }
        throw new IllegalArgumentException("no text shows a link '" + key + "'");
    }

    private static <T extends View> T byClass(View v, Class<T> cls) {
        List<T> hits = new ArrayList<>();
        withClass(v, cls, hits);
        return hits.isEmpty() ? null : hits.get(0);
    }

    private static <T extends View> void withClass(View v, Class<T> cls, List<T> hits) {
        if (cls.isInstance(v)) {
            hits.add(cls.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                withClass(((ViewGroup) v).getChildAt(i), cls, hits);
            }
        }
    }

    /**
     * The shown view whose id has this name; NAME[N] is the Nth such view, counting from 0 (tabs[0]...).
     */
    private static View byIdName(View root, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(.+)\\[(\\d+)]").matcher(key);
        String name = m.matches() ? m.group(1) : key;
        int index = m.matches() ? Integer.parseInt(m.group(2)) : 0;
        List<View> hits = new ArrayList<>();
        withIdName(root, name, hits);
        return index < hits.size() ? hits.get(index) : null;
    }

    private static void withIdName(View v, String name, List<View> hits) {
        if (!v.isShown()) {
            return;
        }
        if (v.getId() != View.NO_ID) {
            try {
                if (v.getResources().getResourceEntryName(v.getId()).equals(name)) {
                    hits.add(v);
                }
            } catch (Resources.NotFoundException e) {
                // an id made in code
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                withIdName(g.getChildAt(i), name, hits);
            }
        }
    }

    private static View byText(View v, String text, boolean exact) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView) {
            String t = String.valueOf(((TextView) v).getText());
            if (exact ? t.equalsIgnoreCase(text) : t.toLowerCase().contains(text.toLowerCase())) {
                return v;
            }
        }
        CharSequence cd = v.getContentDescription();
        if (cd != null && cd.toString().equalsIgnoreCase(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            boolean stacked = g instanceof android.widget.FrameLayout; // its children lie on each other: a tap hits the top one
            for (int n = 0; n < g.getChildCount(); n++) {
                int i = stacked ? g.getChildCount() - 1 - n : n;
                View hit = byText(g.getChildAt(i), text, exact);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    private void print(String title) {
        if (title != null) {
            out.println("== " + title);
        }
        if (stack.isEmpty()) {
            out.println("(no screen open)");
        } else {
            Activity a = current();
            out.println("screen: " + a.getClass().getName() + (a.getTitle() != null ? " \"" + a.getTitle() + "\"" : ""));
            tree(a.getWindow().getDecorView(), 1);
        }
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing() && d.getWindow() != null) {
            out.println("dialog: " + d.getClass().getName());
            tree(d.getWindow().getDecorView(), 1);
        }
        for (View popup : popups()) {
            out.println("popup:");
            tree(popup, 1);
        }
        if (asked != null && asked.isDone()) {
            try {
                Bundle answer = asked.getResult();
                out.println("the other app got the token: " + answer.getString(android.accounts.AccountManager.KEY_AUTHTOKEN)
                        + " (" + answer.getString(android.accounts.AccountManager.KEY_ACCOUNT_NAME) + ")");
            } catch (Exception e) {
                out.println("the other app got no token: " + e);
            }
            asked = null;
        }
        Toast t = ShadowToast.getLatestToast();
        String text = ShadowToast.getTextOfLatestToast();
        if (t != null && text != null && !text.equals(lastToast)) {
            out.println("toast: " + text);
            lastToast = text;
        }
        List<Notification> ns = notifications();
        for (int i = 0; i < ns.size(); i++) {
            Notification n = ns.get(i);
            Bundle e = n.extras;
            out.println("notification " + (i + 1) + ": " + e.getCharSequence(Notification.EXTRA_TITLE) + " | "
                    + e.getCharSequence(Notification.EXTRA_TEXT)
                    + (n.actions != null ? " | actions: " + actions(n) : "")
                    + (n.getChannelId() != null ? " | channel " + n.getChannelId() : ""));
            tree(layout(n), 2); // its own layout, if it has one
        }
    }

    /** The notification's own layout (its custom view), as the shade shows it; null without one. */
    private View layout(Notification n) {
        android.widget.RemoteViews views = n.bigContentView != null ? n.bigContentView : n.contentView;
        return views == null ? null : views.apply(app, null);
    }

    /**
     * Presses the button of the notification's own layout whose id has this name or whose text is this, as a tap in the
     * shade does: the pending intent that its layout sets on the view's click (or on the nearest clickable view around it).
     */
    private boolean layoutButton(Notification n, String key) throws Exception {
        View root = layout(n);
        View hit = root == null ? null : inLayout(root, app.getResources().getIdentifier(key, "id", app.getPackageName()), key);
        Map<Integer, android.app.PendingIntent> clicks = new java.util.HashMap<>();
        for (Object set : hit == null ? new ArrayList<>() : org.robolectric.util.ReflectionHelpers.<List<?>>getField(
                n.bigContentView != null ? n.bigContentView : n.contentView, "mActions")) {
            if (set.getClass().getSimpleName().equals("SetOnClickResponse")) {
                Object response = org.robolectric.util.ReflectionHelpers.getField(set, "mResponse");
                clicks.put(org.robolectric.util.ReflectionHelpers.getField(set, "mViewId"),
                        org.robolectric.util.ReflectionHelpers.getField(response, "mPendingIntent"));
            }
        }
        for (View v = hit; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (clicks.containsKey(v.getId())) {
                out.println("pressed " + describe(v) + " of the notification's layout");
                clicks.get(v.getId()).send();
                return true;
            }
        }
        return false;
    }

    private static View inLayout(View v, int id, String text) {
        if (id != 0 && v.getId() == id || v instanceof TextView && String.valueOf(((TextView) v).getText()).equalsIgnoreCase(text)
                || v.getContentDescription() != null && v.getContentDescription().toString().equalsIgnoreCase(text)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View hit = inLayout(((ViewGroup) v).getChildAt(i), id, text);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    private static Notification.Action action(Notification n, String title) {
        for (Notification.Action a : n.actions != null ? n.actions : new Notification.Action[0]) {
            if (String.valueOf(a.title).equalsIgnoreCase(title)) {
                return a;
            }
        }
        throw new IllegalArgumentException("that notification has no action '" + title + "'");
    }

    private static String actions(Notification n) {
        StringBuilder b = new StringBuilder();
        for (Notification.Action a : n.actions) {
            b.append(b.length() > 0 ? ", " : "").append(a.title);
        }
        return b.toString();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private void tree(View v, int depth) {
        if (v == null) {
            return;
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            b.append("  ");
        }
        b.append(describe(v));
        out.println(b);
        if (v.getVisibility() == View.VISIBLE && v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                tree(g.getChildAt(i), depth + 1);
            }
        }
    }

    /**
     * A field's hint as the screen draws it: its own, or else the one that its TextInputLayout draws for it (the
     * layout keeps the hint; only Material's own fields answer it as theirs).
     */
    private static CharSequence hintOf(EditText field) {
        for (android.view.ViewParent p = field.getParent(); field.getHint() == null && p != null; p = p.getParent()) {
            if (p instanceof com.google.android.material.textfield.TextInputLayout) {
                return ((com.google.android.material.textfield.TextInputLayout) p).getHint();
            }
        }
        return field.getHint();
    }

    private String describe(View v) {
        StringBuilder b = new StringBuilder(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                Resources r = v.getResources();
                b.append(" #").append(r.getResourceEntryName(v.getId()));
            } catch (Resources.NotFoundException e) {
                b.append(" #").append(Integer.toHexString(v.getId()));
            }
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                b.append(" \"").append(t.toString().replace("\n", "\\n")).append('"');
            } else if (v instanceof EditText && hintOf((EditText) v) != null) {
                b.append(" hint=\"").append(hintOf((EditText) v)).append('"');
            }
        }
        if (v instanceof android.webkit.WebView) { // no browser engine here: the page's text, as loaded
            org.robolectric.shadows.ShadowWebView web = shadowOf((android.webkit.WebView) v);
            String page = web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data
                    : web.getLastLoadData() != null ? web.getLastLoadData().data : null;
            if (page != null) {
                b.append(" page=\"").append(android.text.Html.fromHtml(page, 0).toString().replace("\uFFFC", "").trim()
                        .replaceAll("\\s+", " ")).append('"');
            } else if (web.getLastLoadedUrl() != null) {
                b.append(" url=").append(web.getLastLoadedUrl());
            }
        }
        if (v.getContentDescription() != null) {
            b.append(" desc=\"").append(v.getContentDescription()).append('"');
        }
        if (v instanceof Checkable) {
            b.append(((Checkable) v).isChecked() ? " [checked]" : " [unchecked]");
        }
        if (v.getVisibility() != View.VISIBLE) {
            b.append(v.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        }
        if (!v.isEnabled()) {
            b.append(" (disabled)");
        }
        return b.toString();
    }

    private void shot(File file) throws IOException {
        View decor = current().getWindow().getDecorView();
        int w = Math.max(decor.getWidth(), 1);
        int h = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing() && d.getWindow() != null) {
            View dv = d.getWindow().getDecorView();
            canvas.drawColor(0x66000000);
            canvas.save();
            canvas.translate((w - dv.getWidth()) / 2f, (h - dv.getHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
        }
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        out.println("saved " + file + " (" + w + "x" + h + ")");
    }

    /** The steps: the file that -Dhost.steps names, else standard input. */
    public static BufferedReader steps() throws IOException {
        String file = System.getProperty("host.steps", "");
        return file.isEmpty() || file.equals("-")
                ? new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))
                : Files.newBufferedReader(new File(file).toPath(), StandardCharsets.UTF_8);
    }
}
