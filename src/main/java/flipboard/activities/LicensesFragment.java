/*
 * Shows the licenses HTML page bundled in the app's assets, inside a WebView created in code
 * instead of inflated from a layout. onDestroyView unbinds ButterKnife for this fragment after the
 * base class has torn down its view.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import butterknife.ButterKnife;

public final class LicensesFragment extends BaseFragment {
    public static LicensesFragment newInstance() {
        return new LicensesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        WebView webView = new WebView(getActivity());
        webView.loadUrl("file:///android_asset/licenses.html");
        return webView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }
}
