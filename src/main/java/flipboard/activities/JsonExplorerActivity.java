/*
 * Starts on a list of the three display types. A type row either swaps the content for a scrolling
 * text view holding JSON, or replaces the list's rows with the user's sections. A section row
 * starts a fetch, and Back steps from the JSON back to the list before leaving the activity.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import flipboard.json.JsonUtil;
import flipboard.model.FeedItem;
import flipboard.service.FlapCallback;
import flipboard.service.FlapSession;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

import java.util.Arrays;

/**
 * A debug screen that explores an item of a section: the item's JSON, the section's, or the user's
 * sections, where a section without items can be fetched.
 */
public class JsonExplorerActivity extends FlipboardActivity {
    FeedItem item;
    Section section;
    ListView list;
    ScrollView jsonView;

    /** What a row of the explorer's top level shows. */
    public enum DisplayType {
        ITEM, SECTION, ALL_SECTIONS
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        item = JsonUtil.fromJson(getIntent().getStringExtra("item"), FeedItem.class);
        String sectionId = getIntent().getStringExtra("sectionid");
        section = FlipboardManager.instance.user.getSection(sectionId);
        // If the user has no section with this id, one is built from the id, so the JSON and fetch
        // paths always have a section.
        section = section != null ? section : new Section(sectionId);
        list = new ListView(this);
        jsonView = new ScrollView(this);
        // The text view is the scroll view's only child, and showJson finds it at index 0.
        jsonView.addView(new TextView(this));
        showList();
        list.setAdapter(new DisplayTypeRowAdapter(this, Arrays.asList(DisplayType.values())));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object row = parent.getItemAtPosition(position);
                if (row == DisplayType.ITEM) {
                    showJson(JsonUtil.toJson(item));
                } else if (row == DisplayType.SECTION) {
                    showJson(JsonUtil.toJson(section));
                } else if (row == DisplayType.ALL_SECTIONS) {
                    list.setAdapter(new SectionRowAdapter(JsonExplorerActivity.this, FlipboardManager.instance.user.sections));
                } else {
                    // Any row that is not a DisplayType comes from the SectionRowAdapter set in
                    // the ALL_SECTIONS branch, so it is a Section.
                    fetch((Section) row);
                }
            }
        });
    }

    void showList() {
        // setContentView replaces the whole content, which detaches the JSON view; onBackPressed
        // relies on that when it checks the parent.
        setContentView(list);
    }

    void showJson(String json) {
        ((TextView) jsonView.getChildAt(0)).setText(json);
        setContentView(jsonView);
    }

    /** Fetches the section's items, then shows how many there are. */
    void fetch(Section chosen) {
        // The session carries only this section's request and is started after the section is
        // added.
        FlapSession session = FlipboardManager.instance.newSession(FlipboardManager.instance.user, true);
        session.addSection(chosen, null, new FlapCallback<Section>() {
            @Override
            public void notifySuccess(Section result) {
                // The rows are redrawn through FlipboardManager.post rather than inside the
                // callback itself.
                FlipboardManager.instance.post(new Runnable() {
                    @Override
                    public void run() {
                        ((SectionRowAdapter) list.getAdapter()).notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void notifyFailure(String message) {
                // A failure is only logged, and the rows stay as they were.
                log.warning("%s", message);
            }
        });
        session.start();
    }

    @Override
    public void onBackPressed() {
        // A parent means the JSON view is on screen. Back from the sections list, with no JSON
        // shown, leaves the activity rather than returning to the display types.
        if (jsonView.getParent() != null) {
            showList();
        } else {
            super.onBackPressed();
        }
    }
}
