/*
 * Adds identity, device and locale parameters to every request sent through the client built in
 * getNetwork.
 */
package flipboard.service;

import flipboard.app.FlipboardApplication;
import flipboard.toolbox.Format;

import java.util.Locale;

import retrofit.RequestInterceptor;
import retrofit.RequestInterceptor.RequestFacade;

final class RequestParamsInterceptor implements RequestInterceptor {

    @Override
    public final void intercept(RequestFacade request) {
        User user = FlipboardManager.instance.user;
        // With no signed-in user the id is "0", and the same value fills both the userid query
        // parameter and the uid path segment.
        String id = String.valueOf(user == null ? 0 : user.uid);
        request.addQueryParam("userid", id);
        request.addQueryParam("udid", FlipboardManager.instance.udid);
        request.addQueryParam("tuuid", FlipboardManager.instance.tuuid);
        request.addQueryParam("ver", FlipboardManager.instance.getAppVersion());
        request.addQueryParam("device", FlipboardManager.instance.getDeviceDescription());
        request.addPathParam("uid", id);
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        // For a default locale of en_US, language is "en" and fullLangId is "en_US"; lang comes
        // from Flap.resolveLocale applied to those two values.
        String fullLangId = locale.toString();
        // If no content-guide locale has been saved, locale_cg repeats fullLangId.
        String contentGuideId = FlipboardManager.instance.prefs.getString("content_guide_locale", fullLangId);
        String langParam = Flap.resolveLocale(language, fullLangId);
        request.addQueryParam("lang", langParam);
        request.addQueryParam("locale", fullLangId);
        // The screen diagonal is sent with one decimal place.
        request.addQueryParam("screensize", Format.format("%.1f", FlipboardApplication.instance.getScreenDiagonal()));
        request.addQueryParam("locale_cg", contentGuideId);
        // Only when the manager's debug flag is set does each request also carry flipster=1.
        if (FlipboardManager.instance.debug) {
            request.addQueryParam("flipster", "1");
        }
    }
}
