package flipboard.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Pair;
import android.view.View;

import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.ActivityLifecycleProvider;
import com.trello.rxlifecycle.RxLifecycle;

import flipboard.app.flipping.PageBitmap;
import flipboard.app.flipping.PageBitmapPool;
import flipboard.gui.FLToast;
import flipboard.gui.StatusOverlay;
import flipboard.service.FlipboardManager;
import flipboard.util.FlipboardBuilder;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

/**
 * The base of the app's activities.
 */
public class FlipboardActivity extends FragmentActivity {
    public static final Log log = Log.getLog("activity");

    /** Each permission the user answered, with its grant result, as requested by any activity. */
    public static final PublishSubject<Pair<String, Integer>> permissionResults = PublishSubject.create();

    /**
     * Order matters: onBackPressed asks the most recently added handler first.
     */
    final List<BackPressHandler> backPressHandlers = new ArrayList<>();
    /** True while the activity is resumed. */
    public boolean isRunning;
    StatusOverlay statusOverlay;

    /**
     * A BehaviorSubject replays the latest event to new subscribers, so bindings made after
     * onCreate still learn the current state.
     */
    final BehaviorSubject<ActivityEvent> lifecycleEvents = BehaviorSubject.create();
    private final ActivityLifecycleProvider lifecycleProvider = new ActivityLifecycleProvider() {
        @Override
        public Observable<ActivityEvent> lifecycle() {
            return lifecycleEvents.asObservable();
        }

        @Override
        public <T> Observable.Transformer<T, T> bindUntilEvent(ActivityEvent event) {
            return RxLifecycle.bindUntilActivityEvent(lifecycleEvents, event);
        }

        @Override
        public <T> Observable.Transformer<T, T> bindToLifecycle() {
            return RxLifecycle.bindActivity(lifecycleEvents);
        }
    };

    /** Binds observables to this activity's life, ending them when it ends. */
    public ActivityLifecycleProvider lifecycle() {
        return lifecycleProvider;
    }

    public void addBackPressHandler(BackPressHandler handler) {
        backPressHandlers.add(handler);
    }

    public void removeBackPressHandler(BackPressHandler handler) {
        backPressHandlers.remove(handler);
    }

    /** Gives the Back press to the handlers first, the last added first. */
    @Override
    public void onBackPressed() {
        // Walks backwards; the first handler that returns true stops the press before the default
        // behavior.
        for (int i = backPressHandlers.size() - 1; i >= 0; i--) {
            if (backPressHandlers.get(i).handleBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    public StatusOverlay getStatusOverlay() {
        // Made on first use and then kept, so all callers share one overlay.
        if (statusOverlay == null) {
            statusOverlay = new StatusOverlay(this);
        }
        return statusOverlay;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults matches permissions by index; an empty array, as on a cancelled request,
        // emits nothing.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < permissions.length; i++) {
            permissionResults.onNext(new Pair<>(permissions[i], grantResults[i]));
        }
    }

    /** The page on screen drawn into a bitmap from the pool; null before it is laid out. */
    public PageBitmap getCurrentPageBitmap() {
        View page = findViewById(android.R.id.content);
        // Width 0 means the page is not laid out yet, so there is nothing to draw.
        if (page == null || page.getWidth() == 0) {
            return null;
        }
        // Sized to the page so that drawing fills the whole bitmap.
        PageBitmap bitmap = PageBitmapPool.obtain(page.getWidth(), page.getHeight());
        page.draw(new Canvas(bitmap.bitmap));
        return bitmap;
    }

    /** The bar that shows messages, such as a failed action: the status overlay. */
    public StatusOverlay getMessageBar() {
        return getStatusOverlay();
    }

    /** A toast for this activity; the caller sets its text and shows it. */
    public FLToast newToast() {
        return new FLToast(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleEvents.onNext(ActivityEvent.CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleEvents.onNext(ActivityEvent.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isRunning = true;
        // paused is app-wide: the next activity's onResume clears what this one's onPause set.
        FlipboardManager.instance.paused = false;
        lifecycleEvents.onNext(ActivityEvent.RESUME);
    }

    @Override
    protected void onPause() {
        // The flags and PAUSE go out before super.onPause, so bound streams stop before the
        // activity pauses.
        isRunning = false;
        FlipboardManager.instance.paused = true;
        lifecycleEvents.onNext(ActivityEvent.PAUSE);
        super.onPause();
    }

    /** A sign-in that a first-launch picker opened (10612) ends first launch, as a new account does. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful sign-in; a cancelled one leaves first launch where it was.
        if (requestCode == 10612 && resultCode == RESULT_OK) {
            FlipboardBuilder.build(this);
        }
    }

    @Override
    protected void onStop() {
        // STOP and DESTROY are emitted before super, so bound work ends before the platform tears
        // down.
        lifecycleEvents.onNext(ActivityEvent.STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycleEvents.onNext(ActivityEvent.DESTROY);
        super.onDestroy();
    }

    /**
     * Whether the answered permission was granted.
     */
    public static final class PermissionGrantedFunc implements Func1<Pair<String, Integer>, Boolean> {
        final FlipboardActivity activity;
        final String permission;

        public PermissionGrantedFunc(FlipboardActivity activity, String permission) {
            this.activity = activity;
            this.permission = permission;
        }

        @Override
        public Boolean call(Pair<String, Integer> result) {
            // Ignores which permission answered; chain it after PermissionFilter.
            return result.second == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Keeps the answers about one permission.
     */
    public static final class PermissionFilter implements Func1<Pair<String, Integer>, Boolean> {
        final FlipboardActivity activity;
        final String permission;

        public PermissionFilter(FlipboardActivity activity, String permission) {
            this.activity = activity;
            this.permission = permission;
        }

        @Override
        public Boolean call(Pair<String, Integer> result) {
            // Called on permission, so that field must not be null; a null name in a result just
            // fails to match.
            return permission.equals(result.first);
        }
    }

    /**
     * Answers for a permission that is granted already, so those waiting for it go on.
     */
    public static final class AlreadyGrantedTask implements Runnable {
        final FlipboardActivity activity;
        final String permission;

        public AlreadyGrantedTask(FlipboardActivity activity, String permission) {
            this.activity = activity;
            this.permission = permission;
        }

        @Override
        public void run() {
            // Goes through the shared static subject, so subscribers in every activity hear it.
            FlipboardActivity.permissionResults.onNext(new Pair<>(permission, PackageManager.PERMISSION_GRANTED));
        }
    }
}
