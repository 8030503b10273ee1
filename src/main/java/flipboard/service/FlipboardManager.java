package flipboard.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;

import flipboard.abtest.ExperimentManager;
import flipboard.io.NetworkManager;
import flipboard.json.JsonUtil;
import flipboard.model.ConfigSetting;
import flipboard.model.FirstLaunchPublisherMagazines;
import flipboard.model.FirstLaunchTopicInfo;
import flipboard.model.FirstRunSection;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * Holds the app's state: its settings, the signed-in user, the build flags and the threads that
 * background work runs on. It is the app's Flap, the client of the flap API.
 */
public class FlipboardManager extends Flap {
    /**
     * Set by the constructor, so it is the last manager built, and null before that.
     */
    public static FlipboardManager instance;

    public static final boolean chinaBuild = false;
    public static final boolean bundledBuild = false;
    /** Whether the first-run cover shows the logo in colour. */
    public static boolean showColorLogo;

    /**
     * A cached pool starts a thread for each task when none is idle, so background work has no
     * upper bound. backgroundScheduler runs on the same threads.
     */
    public static final ExecutorService executor = Executors.newCachedThreadPool();
    public static final Scheduler backgroundScheduler = Schedulers.from(executor);
    public static final Scheduler ioScheduler = Schedulers.io();

    public final Context appContext;
    /** The "flipboard_settings" preferences. */
    public final SharedPreferences prefs;
    public boolean debugBuild;
    public boolean debug;
    public boolean flipsterEnabled;
    public final String udid;
    public final String tuuid;
    public String userId;
    public User user;
    /** The sections picked on first launch, followed when the user's feed is built. */
    public Set<FirstRunSection> firstRunSections;
    public boolean skipAccountCreation;
    public boolean debugChecksEnabled;
    public boolean developerMode;
    /** Whether errors are reported as crashes. */
    public boolean reportErrors;
    /** What opened the app, such as "widget". */
    public String launchSource;
    /** True while none of the app's activities is resumed after one has been. */
    public volatile boolean paused;
    /**
     * java.util.Observable tells observers only after setChanged, so it is called on each notify.
     * Without it no notification would go out.
     */
    final Observable notifications = new Observable() {
        @Override
        public void notifyObservers(Object type) {
            setChanged();
            super.notifyObservers(type);
        }
    };

    /** What the manager tells its observers. */
    public enum NotificationType {
        LOGIN_ATTEMPT_SUCCEEDED, FLAP_LOGOUT
    }
    /**
     * Posts run on the main thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    final Map<String, ConfigWatcher> configWatchers = new HashMap<>();
    ConfigSetting config = new ConfigSetting();

    public FlipboardManager(Context context) {
        super(context);
        // Set first, so code run by the rest of the constructor can reach the manager through
        // instance.
        instance = this;
        appContext = context.getApplicationContext();
        // Must come before deviceId and the uid, which read these preferences.
        prefs = context.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE);
        debugBuild = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        udid = deviceId("udid");
        tuuid = deviceId("tuuid");
        // "0" is the anonymous user, the same uid signOut switches to.
        userId = prefs.getString("uid", "0");
        user = new User(userId);
        // Created before any watcher runs, as watchers fetch through NetworkManager.instance.
        new NetworkManager(appContext);
        user.load();
        // Apply the server experiments cached by the last run.
        ExperimentManager.loadServerExperiments(prefs);
        // The app's configuration is read once, when the app starts.
        watchConfigFile("config.json", new ConfigListener() {
            @Override
            public void onFileLoaded(String filename, byte[] contents, boolean fromNetwork) {
                // Replaced whole on load. If the file fails, the blank defaults stay.
                config = JsonUtil.fromJson(contents, ConfigSetting.class);
            }

            @Override
            public void onFileError(String filename) {
            }

            @Override
            public void onFileRemoved(String filename) {
            }
        });
    }

    /** An id of this install, made once and kept in the settings. */
    private String deviceId(String key) {
        String id = prefs.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes in the background, and the id is returned at once either way.
            prefs.edit().putString(key, id).apply();
        }
        return id;
    }

    /** In restricted mode the app hides its social counts and links. */
    public boolean isRestrictedMode() {
        return prefs.getBoolean("restricted_mode", false);
    }

    /** True until first launch has been completed. */
    public boolean isFirstLaunch() {
        return !prefs.getBoolean("first_launch_done", false);
    }

    /** What config.json holds; defaults until it has loaded. */
    public ConfigSetting getConfig() {
        return config;
    }

    /** Loads the static file once and tells the listener, now or when it has loaded. */
    public ConfigWatcher watchConfigFile(String filename, ConfigListener listener) {
        // Locked so that two callers for one file share a single watcher and a single fetch.
        synchronized (configWatchers) {
            ConfigWatcher watcher = configWatchers.get(filename);
            // A file that has failed is not fetched again, and a later listener then hears
            // nothing.
            if (watcher != null) {
                watcher.addListener(listener);
                return watcher;
            }
            watcher = new ConfigWatcher(this, filename);
            configWatchers.put(filename, watcher);
            // The listener is added before the fetch is queued, so it also hears of a failure;
            // added after, it could miss one.
            watcher.addListener(listener);
            executor.execute(watcher);
            return watcher;
        }
    }

    /** Signs the user with this uid in. */
    public void signIn(String uid) {
        switchUser(uid, NotificationType.LOGIN_ATTEMPT_SUCCEEDED);
    }

    /** Signs the user out: the anonymous user takes its place. */
    public void signOut() {
        switchUser("0", NotificationType.FLAP_LOGOUT);
    }

    private void switchUser(String uid, NotificationType notification) {
        // The new user is in place and its uid saved before observers are told, so they see it.
        userId = uid;
        user = new User(uid);
        prefs.edit().putString("uid", uid).apply();
        user.load();
        notifications.notifyObservers(notification);
    }

    /** The observer is told each NotificationType. */
    public void addObserver(Observer observer) {
        notifications.addObserver(observer);
    }

    public boolean isPaused() {
        return paused;
    }

    /** The publishers' magazines of the first-launch file, once it has loaded; else null. */
    public FirstLaunchPublisherMagazines getFirstLaunchPublisherMagazines() {
        // A null listener only returns the watcher. The first call starts the fetch and returns
        // null, and the file is parsed again on each call.
        byte[] contents = watchConfigFile("firstLaunchFeedDirect.json", null).contents;
        return contents == null ? null : JsonUtil.fromJson(contents, FirstLaunchFeed.class).publisherMagazines;
    }

    /** What the first-launch file holds. */
    public static class FirstLaunchFeed {
        public FirstLaunchTopicInfo topicInfo;
        public FirstLaunchPublisherMagazines publisherMagazines;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public void removeCallbacks(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    /** Runs the task on the main thread after the delay. */
    public void schedule(Runnable task, long delayMillis) {
        // Same as postDelayed; removeCallbacks cancels it if it hasn't run.
        postDelayed(task, delayMillis);
    }

    public void postToMainThread(Runnable runnable) {
        post(runnable);
    }

    /** Runs the runnable now when on the main thread, else posts it there. */
    public void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs at once, before this returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }

    /** Where the app can be downloaded. */
    public static String getAppDownloadUrl() {
        return "https://www.app.example/download";
    }

    /** The section id in a section's short URL: its last path segment. */
    public static String extractSectionId(String url) {
        // For a path such as /section/abc this gives abc; null when there is no path.
        return android.net.Uri.parse(url).getLastPathSegment();
    }
}
