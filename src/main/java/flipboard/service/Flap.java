/*
 * Builds request URLs for the app's API server, its static JSON files and the ad server, and
 * starts the request objects for login, search, commentary, flagging and similar calls. Each URL
 * builder writes a shared query of app version, user id, device identifiers, language, locale and
 * screen size. It then passes the caller's pairs through appendParams, which also adds the
 * flipster and China flags. The constructor reads the server base URL and audio setting from
 * preferences, and a registered listener keeps both current. Construction only succeeds when the
 * instance is a FlipboardManager, because the constructor casts itself to that type.
 */
package flipboard.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import flipboard.activities.AdServerSettings;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.io.NetworkManager;
import flipboard.json.JsonUtil;
import flipboard.model.ConfigService;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.UserInfo;
import flipboard.toolbox.FileUtil;
import flipboard.toolbox.Format;
import flipboard.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Flap {

    /**
     * Only these names pass isStaticFile, and buildStaticFileUrl throws for any other, so a new
     * static file has to be listed here before it can be requested.
     */
    static final List<String> staticFileNames = Arrays.asList("contentGuide.json", "services.json",
            "config.json", "dynamicStrings.json", "popularSearches.json", "hints.json",
            "externalLibraryFeeds.json", "apiClients.json", "firstLaunchFeedDirect.json");
    /**
     * These files count as static only when chinaBuild is set, and they load from chinaBaseUrl
     * rather than serverBaseUrl.
     */
    static final List<String> chinaStaticFileNames = Arrays.asList("firstLaunchSectionGroup.json");

    final Context context;

    public final String deviceType;
    public String userAgent;
    public String appVersion;
    /**
     * Follows the enable_audio preference through the listener and defaults to true.
     */
    protected boolean audioEnabled;

    /**
     * The listener replaces this whenever server_baseurl changes, so URLs built afterwards use the
     * new host.
     */
    String serverBaseUrl;
    String chinaBaseUrl;
    /**
     * Read once, on the first buildAdUrl call; the listener does not watch adserver_baseurl, so
     * later changes to that preference are not picked up.
     */
    String adServerUrl;
    private String deviceDescription;
    private String modelDescription;
    /**
     * Holds the advertising id query fragment after the first successful lookup;
     * advertisingIdFailures counts lookups that threw.
     */
    private String advertisingParams;
    private int advertisingIdFailures;
    /** Held here because the preferences keep their listeners only weakly. */
    private final SharedPreferences.OnSharedPreferenceChangeListener settingsListener;

    public final FlipboardManager flipboardManager;

    /**
     * cancelSessionsFor removes entries from this list while holding the list's own lock.
     */
    final List<FlapSession> pendingSessions = new ArrayList<FlapSession>();

    public static final Log log = Log.getLog("flap");

    /**
     * The defaults used here for server_baseurl and enable_audio must match those in the listener,
     * or a removed preference would give a different value than a fresh start.
     */
    Flap(Context context) {
        this.flipboardManager = (FlipboardManager) this;
        this.context = context;
        // deviceType leads the device description, so the server sees apad or aphone first.
        this.deviceType = FlipboardApplication.instance.tabletMode ? "apad" : "aphone";
        SharedPreferences sharedPref = context.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE);
        serverBaseUrl = sharedPref.getString("server_baseurl", "https://prod.api.example");
        if (FlipboardManager.chinaBuild) {
            chinaBaseUrl = "https://m.api-cn.example";
        }
        audioEnabled = sharedPref.getBoolean("enable_audio", true);
        sharedPref.registerOnSharedPreferenceChangeListener(settingsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if ("server_baseurl".equals(key)) {
                    serverBaseUrl = sharedPreferences.getString("server_baseurl", "https://prod.api.example");
                } else if ("enable_audio".equals(key)) {
                    audioEnabled = sharedPreferences.getBoolean("enable_audio", true);
                }
            }
        });
    }

    /**
     * Built once and cached, as deviceType-manufacturer-model-sdk, so the Build values are read
     * only on the first call.
     */
    public final String getDeviceDescription() {
        if (deviceDescription == null) {
            deviceDescription = Format.format("%s-%s-%s-%s", deviceType, Build.MANUFACTURER, Build.MODEL, Build.VERSION.SDK_INT);
        }
        return deviceDescription;
    }

    /**
     * Keeps the version name up to its first space and appends the build number, so version 3.2.1
     * beta with build 1234 gives 3.2.1.1234. A space at index 0 is not cut, because spaceIndex
     * must be positive.
     */
    public final String getAppVersion() {
        if (appVersion == null) {
            String version = FlipboardApplication.getVersionName();
            int spaceIndex = version.indexOf(' ');
            if (spaceIndex > 0) {
                version = version.substring(0, spaceIndex);
            }
            appVersion = version + "." + FlipboardApplication.getBuildNumber();
        }
        return appVersion;
    }

    public final FlapSession newSession(User user, boolean isRefresh) {
        if (user == null) {
            throw new IllegalArgumentException("null user is not supported!");
        }
        return new FlapSession(this, user, isRefresh);
    }

    /**
     * Copies the arguments onto a new AccountCreator and starts it at once; a null authService
     * falls back to flipboard.
     */
    public AccountCreator createAccount(User user, String email, String username, String password, String firstname, String authService, AccountCallback callback) {
        AccountCreator creator = new AccountCreator(this, user);
        creator.callback = callback;
        creator.email = email;
        creator.username = username;
        creator.password = password;
        creator.firstname = firstname;
        if (authService == null) {
            authService = "flipboard";
        }
        creator.service = authService;
        creator.start();
        return creator;
    }

    /**
     * Logs in as the manager's current user, not a user given by the caller.
     */
    public final LoginRequest loginWithToken(String authService, String serviceToken, FlapCallback<UserInfo> callback) {
        return new LoginRequest(this, flipboardManager.user).login(authService, serviceToken, null, "/v1/flipboard/loginWithToken", callback);
    }

    /**
     * sectionId and offset are set only together, so the offset argument is ignored when sectionId
     * is null; startTime is stamped just before start.
     */
    public final SearchRequest search(User user, String query, SearchType type, SearchListener searchListener, String sectionId, int offset) {
        SearchRequest request = new SearchRequest(this, user);
        request.query = query;
        request.type = type;
        request.listener = searchListener;
        if (sectionId != null) {
            request.sectionId = sectionId;
            request.offset = offset;
        }
        request.startTime = System.currentTimeMillis();
        request.start();
        return request;
    }

    public final CommentaryRequest getCommentary(User user, List<String> ids, CommentaryCallback callback) {
        return new CommentaryRequest(this, user).fetch(ids, "/v1/social/commentary", callback);
    }

    /**
     * Uses the global FlipboardManager instance's user, since no user is passed in.
     */
    public final void compose(String message, String service, String serviceUserid, List<String> pins, String sourceURL, Section section, ComposeCallback callback) {
        ComposeRequest request = new ComposeRequest(this, FlipboardManager.instance.user, message, section);
        request.send(service, serviceUserid, pins, sourceURL, callback);
    }

    public final void fetchSubsection(User user, ConfigService service, String sectionId, ConfigCallback callback) {
        new FollowRequest(this, user).fetch(service.subsectionMethodName, sectionId, callback);
    }

    public final ConfigRequest fetchConfig(User user, ConfigService service, ConfigCallback callback) {
        return new ConfigRequest(this, user).fetch(service, callback);
    }

    /**
     * The item's own reporting section is preferred, and the section's remote id is used only when
     * the item gives none.
     */
    public final void flagItem(User user, Section section, FeedItem item, String action, String comment, FlapCallback<FLObject> callback) {
        String reportingSectionId = item.getSectionIdToReportWhenFlagged();
        if (reportingSectionId == null) {
            reportingSectionId = section.meta.remoteid;
        }
        new FlagItemTask(this, user).flag(reportingSectionId, item.getSocialId(), action, item.sourceURL, comment, callback);
    }

    public final FollowActionRequest requestFlipboardAction(User user, String serviceUserid, String action, FlapCallback<FLObject> callback) {
        return new FollowActionRequest(this, user).send(serviceUserid, action, callback);
    }

    private static Response executeRequest(Request request, boolean useCache) {
        return NetworkManager.instance.execute(request, useCache);
    }

    /**
     * The size check outside the lock only avoids locking an empty list. Sessions are matched by
     * user identity. The list is walked from its end so that each removal leaves the indices still
     * to visit unchanged, and each removed session is then cancelled.
     */
    public final void cancelSessionsFor(User user) {
        if (pendingSessions.size() > 0) {
            synchronized (pendingSessions) {
                for (int i = pendingSessions.size() - 1; i >= 0; i--) {
                    FlapSession session = pendingSessions.get(i);
                    if (session.user == user) {
                        pendingSessions.remove(i);
                        session.cancel();
                    }
                }
            }
        }
    }

    /**
     * Only locales starting with zh are rewritten: zh_TW and zh_HK give zh-Hant, any other such as
     * zh_CN gives zh-Hans, and all other locales return language unchanged. locale must not be
     * null.
     */
    public static String resolveLocale(String language, String locale) {
        if (locale.startsWith("zh")) {
            if (locale.equals("zh_TW") || locale.equals("zh_HK")) {
                language = "zh-Hant";
            } else {
                language = "zh-Hans";
            }
        }
        return language;
    }

    public static boolean isStaticFile(String fileName) {
        return staticFileNames.contains(fileName) || (FlipboardManager.chinaBuild && chinaStaticFileNames.contains(fileName));
    }

    /**
     * Static files come from serverBaseUrl/v1/static/, except China files on a China build, which
     * come from chinaBaseUrl/proxy/v1/. A null user is sent as userid 0.
     */
    String buildStaticFileUrl(String fileName, User user, Object... inputParams) {
        if (!isStaticFile(fileName)) {
            throw new IllegalArgumentException("flap static files must be one of Flap.{SECTIONS,SERVICES,CONFIG,POPULAR_SEARCHES}_JSON");
        }
        StringBuilder result = new StringBuilder(128);
        if (FlipboardManager.chinaBuild && chinaStaticFileNames.contains(fileName)) {
            result.append(chinaBaseUrl);
            result.append("/proxy/v1/");
        } else {
            result.append(serverBaseUrl);
            result.append("/v1/static/");
        }
        result.append(fileName);
        String userid = String.valueOf(user == null ? 0 : user.uid);
        SharedPreferences sharedPref = flipboardManager.prefs;
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String localeString = locale.toString();
        String lang = resolveLocale(language, localeString);
        // locale_cg is always appended, taken from content_guide_locale or from the device locale
        // when that preference is unset.
        String localeCGString = sharedPref.getString("content_guide_locale", localeString);
        // the content guide uses the language and locale chosen for it
        if (fileName == "contentGuide.json") {
            lang = sharedPref.getString("content_guide_language", lang);
            localeString = localeCGString;
        }
        // Only the device description is URL-encoded here; lang and locale go in as they are, and
        // screensize is the diagonal to one decimal, such as 5.0.
        result.append(Format.format("?ver=%s&userid=%s&udid=%s&tuuid=%s&device=%s&lang=%s&locale=%s&screensize=%.1f&locale_cg=%s", getAppVersion(), userid, flipboardManager.udid, flipboardManager.tuuid, FileUtil.urlEncode(getDeviceDescription()), lang, localeString, FlipboardApplication.instance.getScreenDiagonal(), localeCGString));
        if (FlipboardManager.bundledBuild) {
            result.append("&bundled=true");
        }
        return appendParams(result, inputParams);
    }

    /**
     * Unlike buildStaticFileUrl, path is not checked, and the user id is added both as a path
     * segment and as a query value; a null user gives path/0?userid=0 and so on.
     */
    public final String buildServerUrl(String path, User user, Object... inputParams) {
        SharedPreferences sharedPref = flipboardManager.prefs;
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String localeString = locale.toString();
        String localeCGString = sharedPref.getString("content_guide_locale", localeString);
        language = resolveLocale(language, localeString);
        final StringBuilder result = new StringBuilder(128);
        result.append(serverBaseUrl);
        result.append(path);
        String userid = String.valueOf(user == null ? 0 : user.uid);
        result.append('/');
        result.append(userid);
        result.append(Format.format("?userid=%s&udid=%s&tuuid=%s&ver=%s&device=%s&lang=%s&locale=%s&screensize=%.1f&locale_cg=%s", userid, flipboardManager.udid, flipboardManager.tuuid, getAppVersion(), FileUtil.urlEncode(getDeviceDescription()), language, localeString, FlipboardApplication.instance.getScreenDiagonal(), localeCGString));
        return appendParams(result, inputParams);
    }

    // Params come as key/value pairs; a Boolean before a pair switches that pair on or off.
    private String appendParams(StringBuilder result, Object[] inputParams) {
        // Example: ("a", 1, false, "b", 2, true, "c", a list of x and y, "d", null) yields
        // &a=1&c=x&c=y. The false guard skips b's pair, the true guard is dropped and its pair
        // kept, and d is left out because its value is null. Arrays and Lists add one key=value
        // per element, with values URL-encoded and keys not. The array must hold whole pairs after
        // each guard, or indexing runs off its end.
        int length = inputParams.length;
        int i = 0;
        while (i < length) {
            Object key = inputParams[i++];
            if (key instanceof Boolean) {
                if (Boolean.FALSE.equals(key)) {
                    i += 2;
                    continue;
                } else {
                    key = inputParams[i++];
                }
            }
            Object value = inputParams[i++];
            if (value != null) {
                if (value instanceof Object[]) {
                    for (Object o : (Object[]) value) {
                        result.append("&").append(key).append('=').append(FileUtil.urlEncode(o.toString()));
                    }
                } else if (value instanceof List) {
                    for (Object o : (List) value) {
                        result.append("&").append(key).append('=').append(FileUtil.urlEncode(o.toString()));
                    }
                } else {
                    result.append("&").append(key).append('=').append(FileUtil.urlEncode(value.toString()));
                }
            }
        }
        // The flipster and China flags come after the caller's pairs on every URL built through
        // this method.
        if (flipboardManager.flipsterEnabled) {
            result.append("&flipster=1");
        }
        if (FlipboardManager.chinaBuild) {
            result.append("&variant=china");
        }
        return result.toString();
    }

    /**
     * Success needs both a 200 status and a true success field in the parsed JSON; a false field
     * passes the server's errormessage to notifyFailure. A non-200 response has its body closed
     * before reporting. NetworkManager errors report their own message, and IOExceptions are also
     * logged.
     */
    static void executeFlapRequest(FlapCallback<FLObject> callback, String uri) {
        try {
            Request request = NetworkManager.instance.newRequestBuilder().url(uri).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build();
            Response response = executeRequest(request, false);
            if (response.code() == 200) {
                byte[] responseBytes = NetworkManager.instance.readBody(response);
                FLObject object = JsonUtil.fromJson(responseBytes, FLObject.class);
                if (object != null) {
                    if (object.getBoolean("success")) {
                        callback.notifySuccess(object);
                    } else {
                        callback.notifyFailure(object.getString("errormessage"));
                    }
                } else {
                    callback.notifyFailure("Unexpected null response for: " + uri);
                }
            } else {
                response.body().close();
                callback.notifyFailure("Unexpected response from flap: " + response.message());
            }
        } catch (NetworkManager.BaseException e) {
            callback.notifyFailure(e.getMessage());
        } catch (IOException e) {
            log.error("%-E", e);
            callback.notifyFailure("unexpected exception: " + e);
        }
    }

    /**
     * user must be non-null, since its uid is read directly. The model string is built on first
     * use and cached, like the ad host.
     */
    public final String buildAdUrl(String path, User user, Object... inputParams) {
        StringBuilder result = new StringBuilder(128);

        if (adServerUrl == null) {
            SharedPreferences sharedPref = context.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE);
            adServerUrl = sharedPref.getString("adserver_baseurl", AdServerSettings.getDefaultBaseUrl());
        }
        result.append(adServerUrl);
        result.append(path);

        result.append(Format.format("?device=%s&user_id=%s&model=%s&ver=%s",
                        FileUtil.urlEncode(getDeviceDescription()),
                        user.uid,
                        FileUtil.urlEncode(modelDescription != null ? modelDescription :
                                (modelDescription = Format.format("%s-%s", Build.MANUFACTURER, Build.MODEL))),
                        FileUtil.urlEncode(getAppVersion())
                )
        );

        // The preference decides disable_budgeting, and its default comes from a boolean resource.
        if (flipboardManager.prefs.getBoolean("disable_ad_budgeting", flipboardManager.appContext.getResources().getBoolean(R.bool.pref_disable_ad_budgeting_default))) {
            result.append("&disable_budgeting=true");
        }

        // the advertising id lookup is given up after three failures
        if (advertisingParams == null && advertisingIdFailures < 3) {
            // Once a lookup succeeds, later URLs reuse the cached fragment without asking the
            // advertising id client again. While lookups keep failing, the fragment is left off
            // the URL.
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                advertisingParams = Format.format("&advertising_id=%s&limit_ad_tracking=%s", info.getId(), info.isLimitAdTrackingEnabled());
            } catch (Exception e) {
                Log.main.warning("%-e", e);
                advertisingIdFailures++;
            }
        }
        if (advertisingParams != null) {
            result.append(advertisingParams);
        }

        return appendParams(result, inputParams);
    }
}
