/*
 * Passes the view on when the permission result is true and throws on false, which RxJava's map
 * turns into an onError for the chain.
 */
package flipboard.sharepackages;

import rx.functions.Func1;

final class PermissionGrantCheck implements Func1 {

    final PermissionRequester owner;
    final SharePackageView view;

    PermissionGrantCheck(PermissionRequester owner, SharePackageView view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public Object call(Object o) {
        boolean granted = (Boolean) o;
        if (!granted) {
            throw new RuntimeException("Permission not granted");
        } else {
            return view;
        }
    }
}
