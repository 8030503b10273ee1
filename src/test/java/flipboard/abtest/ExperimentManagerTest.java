/*
 * Checks how ExperimentManager stores client experiment groups, caches and applies the server's
 * groups, and reports both as keys. It also checks how FirstLaunchMagazinesTest picks a group from
 * the user's bucket, the locale and a debug override. Every test works on the shared
 * FlipboardManager preferences, and setUp pins the default locale to the US because the group
 * rules tested here change with it.
 */
package flipboard.abtest;

import static org.junit.Assert.*;

import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import flipboard.abtest.testcase.FirstLaunchMagazinesTest;
import flipboard.json.JsonUtil;
import flipboard.model.FLObject;
import flipboard.service.FlipboardManager;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ExperimentManagerTest {
    SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = FlipboardManager.instance.prefs;
        Locale.setDefault(Locale.US);
    }

    static FLObject experiments(String json) {
        return JsonUtil.fromJson(json, FLObject.class);
    }

    @Test
    public void clientExperimentsAreStoredOnceEach() {
        ExperimentManager.addClientExperiment("189", "2");
        ExperimentManager.addClientExperiment("7", "1");
        ExperimentManager.addClientExperiment("189", "2");
        ExperimentManager.addClientExperiment("89", "2");
        // Keys are joined as id_group in the order first added, and the repeated 189_2 is stored
        // only once.
        assertEquals("189_2,7_1,89_2", prefs.getString("experiments_from_client", null));
        try {
            // An empty group is refused with IllegalArgumentException.
            ExperimentManager.addClientExperiment("189", "");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void serverExperimentsAreCachedAppliedAndReported() {
        ExperimentManager.saveServerExperiments(experiments("{'78':{'client_test':true,'group':'2'},"
                + "'112':{'client_test':true,'group':'4'},'186':{'client_test':true,'group':'3'},"
                + "'108':{'client_test':true,'group':'3'},'500':{'group':'7'},'501':{'client_test':true}}"));
        assertTrue(ExperimentFlags.experiment78Enabled);
        assertEquals(2, ExperimentFlags.experiment108Mode);
        assertTrue(ExperimentFlags.experiment186Enabled && ExperimentFlags.experiment186Variant);
        // Group 4 of experiment 112 gives a page size limit of 250, while the cached group 1
        // further down gives 300.
        assertEquals(250, ExperimentManager.getPageSizeLimit());
        ExperimentManager.addClientExperiment("9", "1");
        // The client's 9_1 comes first, then the server's groups; 501, which has no group, does
        // not appear.
        assertEquals("9_1,500_7,78_2,112_4,186_3,108_3", ExperimentManager.getExperimentKeys());

        // The app's start applies the cached copy.
        prefs.edit().putString("experiments_from_server", "{'112':{'client_test':true,'group':'1'},"
                + "'186':{'client_test':true,'group':'2'}}").commit();
        // Constructing a new FlipboardManager plays the app's start: it reads
        // experiments_from_server and resets the flags from that copy.
        new FlipboardManager(RuntimeEnvironment.getApplication());
        assertEquals(300, ExperimentManager.getPageSizeLimit());
        assertFalse(ExperimentFlags.experiment186Enabled || ExperimentFlags.experiment186Variant);
        // Only the cached experiments follow the client's 9_1, so 500, 78 and 108 have dropped
        // out.
        assertEquals("9_1,112_1,186_2", ExperimentManager.getExperimentKeys());
    }

    /**
     * Tries u0, u1 and so on and returns the first id that falls in the bucket range for
     * experiment 189 out of 100 buckets.
     */
    static String userInBuckets(int lower, int upper) {
        for (int i = 0; ; i++) {
            if (ExperimentHelper.isInBucketRange(189, "u" + i, 100, lower, upper)) {
                return "u" + i;
            }
        }
    }

    @Test
    public void firstLaunchGroupIsPickedAndRecorded() {
        // A user in buckets 11 to 20 gets group 2 of experiment 189, which turns on the new design
        // and the magazine picker, and the assignment is saved as a client experiment.
        FlipboardManager.instance.userId = userInBuckets(11, 20);
        assertTrue(FirstLaunchMagazinesTest.useNewLaunchDesign());
        assertTrue(FirstLaunchMagazinesTest.showMagazinePicker());
        assertFalse(FirstLaunchMagazinesTest.showMagazinesInTopicPicker());
        assertEquals("189_2", prefs.getString("experiments_from_client", null));

        // Users outside the groups' buckets, or outside the US, get no group.
        FlipboardManager.instance.userId = userInBuckets(31, 80);
        assertFalse(FirstLaunchMagazinesTest.useNewLaunchDesign());
        FlipboardManager.instance.userId = userInBuckets(1, 10);
        // A user in buckets 1 to 10 loses the group under a French locale and gets it back under
        // the US one.
        Locale.setDefault(Locale.FRANCE);
        assertFalse(FirstLaunchMagazinesTest.showMagazinesInTopicPicker());
        Locale.setDefault(Locale.US);
        assertTrue(FirstLaunchMagazinesTest.showMagazinesInTopicPicker());
    }

    @Test
    public void debugBuildsHonourTheOverride() {
        // Buckets 81 to 90 give no group on their own; the override takes effect only once
        // debugBuild is set, and an override of "9" yields no magazines in the topic picker.
        FlipboardManager.instance.userId = userInBuckets(81, 90);
        prefs.edit().putString("pref_key_first_launch_magazines_experiment_override", "1").commit();
        assertFalse(FirstLaunchMagazinesTest.showMagazinesInTopicPicker());
        FlipboardManager.instance.debugBuild = true;
        assertTrue(FirstLaunchMagazinesTest.showMagazinesInTopicPicker());
        prefs.edit().putString("pref_key_first_launch_magazines_experiment_override", "9").commit();
        assertFalse(FirstLaunchMagazinesTest.showMagazinesInTopicPicker());
    }
}
