/*
 * Checks how PickerList lays topics from a FirstLaunchTopicInfo into rows under the width rule in
 * the class comment: fill order, dropped topics, search results, selection and loading more. setUp
 * signs in user "1", waits for that user's followed sections and then hands the list six topics,
 * so the followed topic can be recognised and left out. Each test compares against the rows
 * helper, which turns every row into the first letters of its topics' titles.
 */
package flipboard.gui.firstrun;

import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import flipboard.app.R;
import flipboard.model.FirstLaunchTopicInfo;
import flipboard.model.TopicInfo;
import flipboard.service.FlipboardManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Row rules of the picker. A topic's measured width here is its title's length plus 32, and a
 * row holds 100.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerListTest {
    PickerList list;
    /**
     * Under the width rule a and b are 10+32=42 each, c and f are 2+32=34, and tooWide is
     * 70+32=102, which can never fit a row of 100; followed is 42 but is a topic the signed-in
     * user follows.
     */
    TopicInfo a = topic("aaaaaaaaaa"), b = topic("bbbbbbbbbb"), c = topic("cc"), tooWide = topic("d".repeat(70)),
            followed = topic("technology"), f = topic("ff");

    /**
     * The remote id is built from the title with the slash percent-encoded as %2F, so each
     * distinct title gives a distinct id.
     */
    static TopicInfo topic(String title) {
        TopicInfo topic = new TopicInfo();
        topic.title = title;
        topic.remoteid = "flipboard/topic%2F" + title;
        return topic;
    }

    @Before
    public void setUp() {
        FlipboardManager.instance.signIn("1");
        // setTopicInfo below must only run once the user's sections are loaded, or the followed
        // topic would not be known and could land in a row.
        flipboard.Wait.until(FlipboardManager.instance.user::hasFollowedSections);
        // The adapter creates no views and reports no items; the list is only seen to notify it of
        // changes, as the last test checks.
        list = new PickerList(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return null;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 0;
            }
        }, 116, R.layout.topic_picker_row, R.layout.topic_picker_topic, false, false);
        FirstLaunchTopicInfo info = new FirstLaunchTopicInfo();
        // Rows are filled in this list order, so the expected strings depend on it.
        info.alwaysFirstTrancheTopics = Arrays.asList(a, b, c, tooWide, followed, f);
        list.setTopicInfo(info);
    }

    /**
     * Every item is cast to TopicPickerRow, so this only works while getRows holds rows alone;
     * List.toString gives the form "[ab, cf]".
     */
    static String rows(List<TopicPickerItem> rows) {
        List<String> lines = new ArrayList<>();
        for (TopicPickerItem row : rows) {
            StringBuilder line = new StringBuilder();
            for (TopicInfo topic : ((TopicPickerRow) row).topics) {
                line.append(topic.title.charAt(0));
            }
            lines.add(line.toString());
        }
        return lines.toString();
    }

    @Test
    public void rowsFillInOrderAndDropTooWideAndFollowedTopics() {
        // a+b is 84; adding c would make 118, past 100, so c starts a row and c+f is 68; tooWide
        // and followed are never placed.
        assertEquals("[ab, cf]", rows(list.getRows()));
    }

    @Test
    public void topicsPickedInSearchMoveToTheFront() {
        TopicInfo g = topic("gg");
        // Search results replace the shown rows: g (34) plus a (42) is 76, one row.
        list.setSearchResults(Arrays.asList(g, a));
        assertEquals("[ga]", rows(list.getRows()));
        // toggleTopic returns true when the topic becomes selected; restoring the original list
        // puts the picked g first, then a (76), b would reach 118 so b+c is a new row of 76, and f
        // would reach 110 so it stands alone.
        assertTrue(list.toggleTopic(g));
        list.restoreOriginalList();
        assertEquals("[ga, bc, f]", rows(list.getRows()));
        // A second toggle deselects g, returns false and leaves no selected topic.
        assertFalse(list.toggleTopic(g));
        assertTrue(list.selectedTopics.isEmpty());
    }

    @Test
    public void loadingMoreTakesChildrenOfSelectedTopicsThenThePool() {
        FirstLaunchTopicInfo info = new FirstLaunchTopicInfo();
        TopicInfo child = topic("rr"), parent = topic("pp"), poolChild = topic("qq");
        // a gains the child rr, and the hierarchy topic pp holds qq, so the load below has both a
        // selected topic's child and pool topics to draw on.
        a.children = Collections.singletonList(child);
        parent.children = Collections.singletonList(poolChild);
        info.alwaysFirstTrancheTopics = Collections.singletonList(a);
        info.thirdTrancheTopics = Collections.singletonList(topic("hh"));
        info.topicHierarchy = Collections.singletonList(parent);
        // The adapter is told of every change, so its count follows the rows.
        int[] count = {list.getRows().size()};
        list.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                count[0] = list.getRows().size();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                count[0] += itemCount;
            }
        });
        list.setTopicInfo(info);
        // setTopicInfo must notify the adapter, or the counted size would lag the real row count.
        assertEquals(list.getRows().size(), count[0]);
        list.toggleTopic(a);
        list.loadMoreTopics();
        // The regex strips brackets, commas and spaces, and sorting makes the check about which
        // topics are shown, not their order: a, its child r, h, p and q.
        char[] shown = rows(list.getRows()).replaceAll("[^a-z]", "").toCharArray();
        Arrays.sort(shown);
        assertEquals("ahpqr", new String(shown));
    }
}
