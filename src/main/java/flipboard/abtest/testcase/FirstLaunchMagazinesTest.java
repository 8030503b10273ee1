package flipboard.abtest.testcase;

import flipboard.abtest.ExperimentHelper;
import flipboard.abtest.ExperimentManager;
import flipboard.app.FlipboardApplication;
import flipboard.service.FlipboardManager;

import java.util.Locale;

/**
 * Test to look at aspects of First Launch experience.
 *
 * First Launch Experience Variants to pick from:
 * 1. In topics screen, list magazines
 * 2. Add magazine screen before headlines screen
 * 3. Updated design of topic picker screen
 */
public final class FirstLaunchMagazinesTest {

    /**
     * Whether the First Launch Experience uses the new design.
     *
     * @return true when the selected test group uses the new design.
     */
    public static boolean useNewLaunchDesign() {
        // A user outside the eligible buckets, or not eligible at all, gets false unless a debug
        // override applies.
        TestGroup result = selectTestGroup();
        boolean useNewDesign = (result != null) && result.useNewDesign;

        /* Override TestGroup for Developer Options Menu. */
        if (FlipboardManager.instance.debugBuild) {
            // Debug builds can force a group through this preference. "0" means no override, and
            // an id with no group is ignored. A value that is not an integer makes parseInt throw
            // NumberFormatException.
            String firstLaunchMagazinesOverride = FlipboardManager.instance.prefs.getString(
                    "pref_key_first_launch_magazines_experiment_override", "0");
            int testGroupId = Integer.parseInt(firstLaunchMagazinesOverride);
            if (testGroupId != 0) {
                TestGroup testGroup = TestGroup.findByGroupId(testGroupId);
                if (testGroup != null) {
                    useNewDesign = testGroup.useNewDesign;
                }
            }
        }

        return useNewDesign;
    }

    /**
     * Flag for showing Magazines in Topic Picker.
     */
    public static boolean showMagazinesInTopicPicker() {
        // This uses the same selection and override rules as useNewLaunchDesign.
        TestGroup result = selectTestGroup();
        boolean showMagazinesInTopicPicker = (result != null) && result.showMagazinesInTopicPicker;

        if (FlipboardManager.instance.debugBuild) {
            String firstLaunchMagazinesOverride = FlipboardManager.instance.prefs.getString(
                    "pref_key_first_launch_magazines_experiment_override", "0");
            int testGroupId = Integer.parseInt(firstLaunchMagazinesOverride);
            if (testGroupId != 0) {
                TestGroup testGroup = TestGroup.findByGroupId(testGroupId);
                if (testGroup != null) {
                    showMagazinesInTopicPicker = testGroup.showMagazinesInTopicPicker;
                }
            }
        }

        return showMagazinesInTopicPicker;
    }

    /**
     * Flag for showing the magazine picker.
     */
    public static boolean showMagazinePicker() {
        // This uses the same selection and override rules as useNewLaunchDesign.
        TestGroup result = selectTestGroup();
        boolean showMagazinePicker = (result != null) && result.showMagazinePicker;

        if (FlipboardManager.instance.debugBuild) {
            String firstLaunchMagazinesOverride = FlipboardManager.instance.prefs.getString(
                    "pref_key_first_launch_magazines_experiment_override", "0");
            int testGroupId = Integer.parseInt(firstLaunchMagazinesOverride);
            if (testGroupId != 0) {
                TestGroup testGroup = TestGroup.findByGroupId(testGroupId);
                if (testGroup != null) {
                    showMagazinePicker = testGroup.showMagazinePicker;
                }
            }
        }

        return showMagazinePicker;
    }

    /**
     * Picks the test group for eligible US phone users and records it
     * as a client side experiment.
     */
    private static TestGroup selectTestGroup() {
        boolean isPhone = FlipboardApplication.instance.isPhone();
        // Only the country of the default locale is compared, so any language with country US
        // qualifies.
        boolean countryFilter = Locale.getDefault().getCountry().equals(Locale.US.getCountry());

        // Eligibility needs a phone, the US country and the first launch; everyone else gets no
        // group and nothing is recorded.
        if (isPhone && countryFilter && FlipboardManager.instance.isFirstLaunch()) {
            String serviceKey = FlipboardManager.instance.userId;

            // 1. In Topic Picker show Magazines
            // 2. Show magazines picker before Topic Picker
            // 3. New design in Topic Picker
            // 4. Control group
            // 5. Control group
            for (TestGroup testGroup : TestGroup.values()) {
                // Buckets 31 to 80 match no group, so those users get null and are not recorded.
                // Each call that does match records the experiment again, but a duplicate token is
                // not stored twice.
                if (ExperimentHelper.isInBucketRange(189, serviceKey, 100, testGroup.lowerBound, testGroup.upperBound)) {
                    ExperimentManager.addClientExperiment("189", String.valueOf(testGroup.groupId));
                    return testGroup;
                }
            }
        }

        return null;
    }

    /**
     * Bucket ranges on a scale of 100 must not overlap, since the first match wins. groupId is the
     * arm recorded for experiment 189 and the value accepted by the debug override.
     */
    enum TestGroup {
        MAGAZINES_IN_TOPIC_PICKER(1, 10, 1, true, true, false),
        TWO_SCREEN_WITH_MAGAZINE_PICKER(11, 20, 2, true, false, true),
        ORIGINAL_TOPIC_PICKER_WITH_NEW_DESIGN(21, 30, 3, true, false, false),
        CONTROL_1(81, 90, 4, false, false, false),
        CONTROL_2(91, 100, 5, false, false, false);

        int lowerBound, upperBound;
        int groupId;
        boolean useNewDesign;
        boolean showMagazinesInTopicPicker;
        boolean showMagazinePicker;

        TestGroup(int lowerBound, int upperBound, int groupId, boolean useNewDesign,
                  boolean showMagazinesInTopicPicker, boolean showMagazinePicker) {
            this.lowerBound = lowerBound;
            this.upperBound = upperBound;
            this.groupId = groupId;
            this.useNewDesign = useNewDesign;
            this.showMagazinesInTopicPicker = showMagazinesInTopicPicker;
            this.showMagazinePicker = showMagazinePicker;
        }

        static TestGroup findByGroupId(int groupId) {
            // The search is linear; it returns null for an id with no matching group.
            for (TestGroup testGroup : values()) {
                if (testGroup.groupId == groupId) {
                    return testGroup;
                }
            }
            return null;
        }
    }
}
