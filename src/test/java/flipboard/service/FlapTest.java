/*
 * Covers FlipboardManager and Flap against the shared FlapServer: building server, static-file and
 * ad URLs, resolving locales, appending parameters, the request methods with their callbacks,
 * failure messages, loading the stored user at start, fetch sessions and watching config files.
 * setUp takes the singleton manager and the server's base URL, which every default server URL
 * starts with. Requests report through callbacks; the nested classes at the end join Wait.Result
 * with each callback interface, so one object receives the result and lets the test await it.
 */
package flipboard.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import flapserver.FlapServer;
import flipboard.Wait;
import flipboard.model.CommentaryResult;
import flipboard.model.ConfigService;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.SearchResultCategory;
import flipboard.model.UserInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FlapTest {
    FlipboardManager manager;
    String base;

    @Before
    public void setUp() {
        manager = FlipboardManager.instance;
        // Server URLs are checked against this base, so it is read from the running server rather
        // than written in.
        base = FlapServer.shared().baseUrl();
    }

    @Test
    public void buildsServerStaticAndAdUrls() {
        User user = new User("7");
        String url = manager.buildServerUrl("/v1/x", user);
        // A user's server URL appends the user id as a path segment, then the query starts with
        // userid, udid, tuuid, version and device.
        assertTrue(url, url.startsWith(base + "/v1/x/7?userid=7&udid=" + manager.udid + "&tuuid=" + manager.tuuid + "&ver=1.0.1&device=aphone-"));
        assertTrue(url, url.contains("&lang=en&locale=en_US&screensize="));
        String file = manager.buildStaticFileUrl("config.json", null);
        // With no user, a static file URL carries userid=0.
        assertTrue(file, file.startsWith(base + "/v1/static/config.json?ver=1.0.1&userid=0&"));
        try {
            // Only config.json is accepted here; any other name throws IllegalArgumentException.
            manager.buildStaticFileUrl("other.json", null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // Chinese is resolved by region to a script tag, Hong Kong to zh-Hant and mainland China
        // to zh-Hans, while Portuguese in Brazil stays plain "pt".
        assertEquals("zh-Hant", Flap.resolveLocale("zh", "zh_HK"));
        assertEquals("zh-Hans", Flap.resolveLocale("zh", "zh_CN"));
        assertEquals("pt", Flap.resolveLocale("pt", "pt_BR"));

        // The advertising id can't be had here: each lookup fails and is counted, up to three.
        manager.prefs.edit().putBoolean("disable_ad_budgeting", true).commit();
        // Four URLs are built, but only three lookups are logged under "main", so the fourth build
        // skips the lookup.
        for (int i = 0; i < 4; i++) {
            String ad = manager.buildAdUrl("/ad", user, "k", "v");
            assertTrue(ad, ad.startsWith("https://ad.api.example/ad?device=aphone-"));
            // The model value is read back out of the URL itself, since it comes from the device;
            // the check fixes the order of the tail: user_id, model, ver, disable_budgeting, then
            // the extra key and value pairs.
            assertTrue(ad, ad.endsWith("&user_id=7&model=" + ad.split("&model=")[1].split("&")[0] + "&ver=1.0.1&disable_budgeting=true&k=v"));
        }
        assertEquals(3, ShadowLog.getLogsForTag("main").size());

        // The server setting is still followed after a garbage collection.
        java.lang.ref.WeakReference<Object> probe = new java.lang.ref.WeakReference<>(new Object());
        while (probe.get() != null) System.gc();
        manager.prefs.edit().putString("server_baseurl", "http://localhost:1").commit();
        // The changed server_baseurl preference is picked up: the next URL starts with the new
        // base.
        assertTrue(manager.buildServerUrl("/v1/x", user).startsWith("http://localhost:1/v1/x/7?"));
    }

    @Test
    public void appendParamsFollowsSwitchesNullsAndLists() {
        // Boolean.FALSE turns off the following pairs, so a=1 is dropped, and Boolean.TRUE turns
        // them back on; a null value drops c, an array or list repeats its key once per element,
        // and the space is encoded as "+".
        String url = manager.buildServerUrl("/p", null, Boolean.FALSE, "a", "1", Boolean.TRUE, "b", "x y",
                "c", null, "d", new String[]{"1", "2"}, "e", Arrays.asList("3"));
        assertTrue(url, url.endsWith("&b=x+y&d=1&d=2&e=3"));
        manager.flipsterEnabled = true;
        // With flipsterEnabled set, flipster=1 is appended even with no other parameters.
        assertTrue(manager.buildServerUrl("/p", null).endsWith("&flipster=1"));
    }

    @Test
    public void flapRequestsReportThroughTheirCallbacks() {
        AccountResult created = new AccountResult();
        manager.createAccount(manager.user, "c@example.com", "carol", "pw", "Carol", null, created);
        assertNotNull(created.await().value.userid);
        AccountResult taken = new AccountResult();
        // The second account reuses the username "carol", so it fails with the server's message
        // instead of returning a user.
        manager.createAccount(manager.user, "d@example.com", "carol", "pw", "Dan", null, taken);
        assertEquals("That username is taken", taken.await().failure);

        Wait.Result<UserInfo> login = new Wait.Result<>();
        // Logging in with this token yields user "1".
        manager.loginWithToken("twitter", "tok-alice", login);
        assertEquals("1", login.await().value.userid);

        final Wait.Result<List<SearchResultCategory>> search = new Wait.Result<>();
        // SearchListener results are handed to a Wait.Result; the start time is not checked.
        manager.search(manager.user, "tech", SearchType.ALL, new SearchListener() {
            @Override
            public void notifySuccess(List<SearchResultCategory> results, long startTime) {
                search.notifySuccess(results);
            }

            @Override
            public void notifyFailure(String message, long startTime) {
                search.notifyFailure(message);
            }
        }, null, 0);
        List<SearchResultCategory> categories = search.await().value;
        // Categories come back in order: topics first, then magazines.
        assertEquals("topic", categories.get(0).category);
        assertEquals("Technology", categories.get(0).searchResultItems.get(0).title);
        assertEquals("magazine", categories.get(1).category);

        CommentaryResultCallback commentary = new CommentaryResultCallback();
        manager.getCommentary(manager.user, Collections.singletonList("social-tech-1"), commentary);
        assertEquals(4, commentary.await().value.items.get(0).commentary.size());

        ComposeResult compose = new ComposeResult();
        Section section = new Section("flipboard/topic%2Ftravel");
        manager.compose("Hello", "flipboard", null, null, null, section, compose);
        // The compose result is a map whose "success" entry is TRUE.
        assertEquals(Boolean.TRUE, compose.await().value.get("success"));

        ConfigService twitter = new ConfigService();
        twitter.id = "twitter";
        // The subsection method name is what makes fetchConfig return the lists entry, whose
        // remote id is then fetched as a subsection.
        twitter.subsectionMethodName = "twitterLists";
        ConfigResult sections = new ConfigResult();
        manager.fetchConfig(manager.user, twitter, sections);
        assertEquals("twitter/lists", ((List<Map<String, Object>>) sections.await().value.get("sections")).get(0).get("remoteid"));
        ConfigResult subsections = new ConfigResult();
        manager.fetchSubsection(manager.user, twitter, "twitter/lists", subsections);
        assertEquals("Friends", ((List<Map<String, Object>>) subsections.await().value.get("sections")).get(0).get("title"));

        FeedItem item = new FeedItem();
        item.socialId = "social-tech-1";
        Wait.Result<FLObject> flag = new Wait.Result<>();
        manager.flagItem(manager.user, section, item, "nsfw", null, flag);
        // await only waits for the flag to finish; the check is on the server's own state, where
        // the flag is stored on the first item of the first section.
        flag.await();
        assertEquals("nsfw", FlapServer.shared().state().getAsJsonArray("sections").get(0).getAsJsonObject()
                .getAsJsonArray("items").get(0).getAsJsonObject().getAsJsonArray("flags").get(0).getAsString());

        Wait.Result<FLObject> follow = new Wait.Result<>();
        // User "2" asks to follow user "1", which the server records in its second user's
        // following list.
        manager.requestFlipboardAction(new User("2"), "1", "follow", follow);
        follow.await();
        assertTrue(FlapServer.shared().state().getAsJsonArray("users").get(1).getAsJsonObject().get("following").toString().contains("\"1\""));
    }

    @Test
    public void executeFlapRequestReportsEachFailure() {
        Wait.Result<FLObject> refused = new Wait.Result<>();
        // The server's refusal text is passed on as the failure message unchanged.
        Flap.executeFlapRequest(refused, manager.buildServerUrl("/v1/social/flagItem", null, "oid", "none"));
        assertEquals("No such item", refused.await().failure);
        Wait.Result<FLObject> missing = new Wait.Result<>();
        Flap.executeFlapRequest(missing, manager.buildServerUrl("/v1/nothing", null));
        // A path the server does not know fails with the HTTP reason phrase after a fixed prefix.
        assertEquals("Unexpected response from flap: Not Found", missing.await().failure);
        // With no active network the request fails with "No network connection".
        shadowOf((ConnectivityManager) manager.appContext.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Wait.Result<FLObject> offline = new Wait.Result<>();
        Flap.executeFlapRequest(offline, manager.buildServerUrl("/v1/social/flagItem", null));
        assertEquals("No network connection", offline.await().failure);
    }

    @Test
    public void startLoadsTheStoredUsersStateAndAnUnknownUserStaysEmpty() {
        // Storing uid "1" means a newly built manager loads that user on start, including
        // sections, contributors and hidden item ids.
        manager.prefs.edit().putString("uid", "1").commit();
        FlipboardManager started = new FlipboardManager(manager.appContext);
        Wait.until(started.user::hasFollowedSections);
        assertEquals(Arrays.asList("Technology", "Travel", "Gadget Weekly"), Arrays.asList(started.user.sections.get(0).getTitle(),
                started.user.sections.get(1).getTitle(), started.user.sections.get(2).getTitle()));
        assertEquals(Collections.singletonList("2"), started.user.getSection("flipboard/magazine%2F78").contributors);
        assertTrue(started.user.hiddenItemIds.contains("w8"));
        // An unknown user id logs "No such user" under the "flap" tag and leaves the user with no
        // followed sections.
        started.signIn("99");
        Wait.until(() -> !ShadowLog.getLogsForTag("flap").isEmpty());
        assertEquals("No such user", ShadowLog.getLogsForTag("flap").get(0).msg);
        assertFalse(started.user.hasFollowedSections());
    }

    @Test
    public void sessionsFetchItemsAndCanBeCancelled() {
        User user = new User("1");
        Section section = new Section("flipboard/topic%2Ftechnology");
        Wait.Result<Section> fetched = new Wait.Result<>();
        FlapSession session = manager.newSession(user, false);
        // The callback gets the very Section that was added, with its items filled by the session.
        session.addSection(section, null, fetched);
        session.start();
        assertSame(section, fetched.await().value);
        assertEquals("Chips get smaller", section.items.get(0).title);
        // A finished session leaves pendingSessions, so it is empty again before the next part
        // uses it.
        Wait.until(() -> manager.pendingSessions.isEmpty());

        Section other = new Section("flipboard/topic%2Ftechnology");
        FlapSession cancelled = manager.newSession(user, true);
        cancelled.addSection(other, null, null);
        manager.pendingSessions.add(cancelled);
        manager.pendingSessions.add(manager.newSession(new User("1"), false));
        // Of the two pending sessions only one remains; the other one was built for a separate
        // User object with the same id.
        manager.cancelSessionsFor(user);
        assertEquals(1, manager.pendingSessions.size());
        cancelled.run();
        // Running the cancelled session fetches nothing into its section.
        assertTrue(other.items.isEmpty());
    }

    @Test
    public void configIsReadOnceAndWatched() {
        // The config is loaded off this thread, so the test waits for known values before reading
        // it.
        Wait.until(() -> manager.getConfig().MinimumTopicPickerCount == 3);
        assertEquals(4, manager.getConfig().maxNumberWidgetItems);
        final Wait.Result<String> loaded = new Wait.Result<>();
        ConfigListener listener = new ConfigListener() {
            @Override
            public void onFileLoaded(String filename, byte[] contents, boolean fromNetwork) {
                loaded.notifySuccess(new String(contents));
            }

            @Override
            public void onFileError(String filename) {
                loaded.notifyFailure(filename);
            }

            @Override
            public void onFileRemoved(String filename) {
            }
        };
        // The listener is called with the file's contents once they are loaded.
        ConfigWatcher watcher = manager.watchConfigFile("config.json", listener);
        assertTrue(loaded.await().value.contains("\"useHideOnCoverForWidget\":true"));
        watcher.removeListener(listener);
        // One listener is still registered after the test's own is removed.
        assertTrue(watcher.listeners.size() == 1);
        final Wait.Result<String> missing = new Wait.Result<>();
        // hints.json is not on the server, so its listener gets onFileError with the file name.
        manager.watchConfigFile("hints.json", new ConfigListener() {
            @Override
            public void onFileLoaded(String filename, byte[] contents, boolean fromNetwork) {
            }

            @Override
            public void onFileError(String filename) {
                missing.notifyFailure(filename);
            }

            @Override
            public void onFileRemoved(String filename) {
            }
        });
        assertEquals("hints.json", missing.await().failure);
    }

    /**
     * Wait.Result already holds the callback's methods, so these classes need no body.
     */
    static class AccountResult extends Wait.Result<UserInfo> implements AccountCallback {
    }

    static class CommentaryResultCallback extends Wait.Result<CommentaryResult> implements CommentaryCallback {
    }

    static class ComposeResult extends Wait.Result<FLObject> implements ComposeCallback {
    }

    static class ConfigResult extends Wait.Result<FLObject> implements ConfigCallback {
    }
}
