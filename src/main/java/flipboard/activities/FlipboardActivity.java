package flipboard.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.ActivityLifecycleProvider;
import com.trello.rxlifecycle.RxLifecycle;

import flipboard.util.Log;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * The base of the app's activities.
 */
public class FlipboardActivity extends FragmentActivity {
    public static final Log log = Log.getLog("activity");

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
        lifecycleEvents.onNext(ActivityEvent.RESUME);
    }

    @Override
    protected void onPause() {
        lifecycleEvents.onNext(ActivityEvent.PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycleEvents.onNext(ActivityEvent.STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycleEvents.onNext(ActivityEvent.DESTROY);
        super.onDestroy();
    }
}
