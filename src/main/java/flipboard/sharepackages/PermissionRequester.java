/*
 * Maps a SharePackageView to an Observable that emits the view once storage write permission is
 * granted. It first builds a stream of the matching result from the shared
 * FlipboardActivity.permissionResults. It then either asks the system for the permission or, if it
 * is already held, posts a task through FlipboardManager. PermissionGrantCheck turns a refusal
 * into an error.
 */
package flipboard.sharepackages;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import flipboard.activities.FlipboardActivity;
import flipboard.service.FlipboardManager;

import rx.Observable;
import rx.functions.Func1;

/**
 * Requests the storage permission, throwing an error if it isn't granted.
 */
public final class PermissionRequester implements Func1 {
    final FlipboardActivity activity;

    public PermissionRequester(FlipboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object call(Object o) {
        final SharePackageView view = (SharePackageView) o;

        String permToCheck = "android.permission.WRITE_EXTERNAL_STORAGE";
        // take(1) ends the stream after the first result for this permission, so later permission
        // callbacks do not emit the view again.
        Observable<Boolean> permissionGrantedResponse = FlipboardActivity.permissionResults
                .asObservable()
                .filter(new FlipboardActivity.PermissionFilter(activity, permToCheck))
                .map(new FlipboardActivity.PermissionGrantedFunc(activity, permToCheck))
                .take(1);

        if (activity.checkPermission(permToCheck, android.os.Process.myPid(), android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{permToCheck}, 1);
        } else {
            // Permission granted already, no need to wait for result
            FlipboardManager.instance.post(new FlipboardActivity.AlreadyGrantedTask(activity, permToCheck));
        }
        return permissionGrantedResponse
                .map(new PermissionGrantCheck(this, view));
    }
}
