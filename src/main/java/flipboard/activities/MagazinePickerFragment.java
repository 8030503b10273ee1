/*
 * Lists rows of magazines recommended for first launch's topics and keeps the user's picks in
 * selectedMagazines. Done turns the picks into first-run sections and chooses how first launch
 * ends. Rows start as a header and a trailing row, and loaded groups are slotted between them. The
 * account screen's answer comes back through onActivityResult, sometimes by way of a sign-in that
 * the activity handles.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.firstrun.TopicPickerGroup;
import flipboard.gui.firstrun.TopicPickerHeader;
import flipboard.gui.firstrun.TopicPickerItem;
import flipboard.model.FirstRunSection;
import flipboard.model.Magazine;
import flipboard.model.flapresponse.RecommendedMagazinesResponse;
import flipboard.service.FlapService;
import flipboard.service.FlipboardManager;
import flipboard.util.FlipboardBuilder;
import flipboard.util.MembersNavigator;
import flipboard.util.TextClickHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * First launch's magazine picker: rows of magazines recommended for the topics picked before it.
 * Done adds the picked magazines to the first-run sections and goes on with first launch.
 */
public class MagazinePickerFragment extends PageFragment {
    /**
     * The order is the header, then the topic groups in topic order, then the type-3 row;
     * loadMagazines keeps this order by inserting before the last row.
     */
    final List<TopicPickerItem> rows = new ArrayList<>();
    final Set<String> displayedMagazineIds = new HashSet<>();
    /**
     * Picks are keyed by id, so picking the same magazine twice keeps a single entry.
     */
    final Map<String, Magazine> selectedMagazines = new HashMap<>();
    /** The ids of the selected magazines. */
    final Set<String> selectionState = selectedMagazines.keySet();
    MagazinePickerAdapter adapter;
    TextView doneButton;

    /** Holds the introduction row. */
    static class HeaderRowViewHolder extends RecyclerView.ViewHolder {
        HeaderRowViewHolder(View view) {
            super(view);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.magazine_picker_page, container, false);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.magazine_picker_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MagazinePickerAdapter(this);
        list.setAdapter(adapter);
        rows.add(new TopicPickerHeader());
        // This trailing row has view type 3, and every group is inserted ahead of it.
        rows.add(new TopicPickerItem() {
            @Override
            public int getViewType() {
                return 3;
            }
        });
        doneButton = (TextView) view.findViewById(R.id.magazine_picker_done_button);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
        // Sets the button text before anything loads, so it starts as Skip while nothing is
        // picked.
        onSelectionChanged();
        loadMagazines();
        return view;
    }

    /** Loads the magazines recommended for each topic picked on first launch, a row for each. */
    void loadMagazines() {
        final List<FirstRunSection> topics = new ArrayList<>();
        List<String> topicIds = new ArrayList<>();
        for (FirstRunSection section : FlipboardManager.instance.firstRunSections) {
            // Only sections whose feedType is "topic" are sent; magazines and other types are left
            // out.
            if ("topic".equals(section.feedType)) {
                topics.add(section);
                topicIds.add(section.remoteid);
            }
        }
        // The request runs on the background scheduler, and its result is handled on the main
        // thread, where the rows and the adapter are changed.
        FlapService.getNetwork().getRecommendedMagazinesForTopics(12, topicIds)
                .subscribeOn(FlipboardManager.backgroundScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RecommendedMagazinesResponse>() {
                    @Override
                    public void call(RecommendedMagazinesResponse response) {
                        for (FirstRunSection topic : topics) {
                            List<Magazine> magazines = response.getResultsForTopic(topic.remoteid);
                            // A topic whose recommendations are null or empty gets no row.
                            if (magazines != null && !magazines.isEmpty()) {
                                TopicPickerGroup group = new TopicPickerGroup();
                                group.title = topic.title;
                                group.topicId = topic.remoteid;
                                group.magazines.addAll(magazines);
                                // For example, from [header, footer] the first group goes in at
                                // index 1, giving [header, g1, footer]; the next goes in at index
                                // 2, giving [header, g1, g2, footer].
                                rows.add(rows.size() - 1, group);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // A failed load is only logged, which leaves just the header and the
                        // trailing row.
                        FlipboardActivity.log.warning("%-e", e);
                    }
                });
    }

    /** Done reads "Skip" until a magazine is picked. */
    void onSelectionChanged() {
        doneButton.setText(selectedMagazines.isEmpty() ? R.string.skip_button : R.string.done_button);
    }

    void done() {
        FlipboardManager manager = FlipboardManager.instance;
        // New sections take positions after the existing ones. With 5 sections already present,
        // the picks get "5", "6" and so on, in the map's iteration order rather than the order
        // they were picked.
        int position = manager.firstRunSections.size();
        for (Magazine magazine : selectedMagazines.values()) {
            FirstRunSection section = new FirstRunSection();
            section.title = magazine.title;
            section.remoteid = magazine.remoteid;
            section.position = String.valueOf(position++);
            section.feedType = "magazine";
            manager.firstRunSections.add(section);
        }
        FlipboardActivity activity = (FlipboardActivity) getActivity();
        // Before the cutoff, TextClickHelper takes over. After it, skipping account creation
        // builds the app directly; otherwise the members screen opens for result 7737.
        if (!FlipboardApplication.instance.isAfterCutoff()) {
            TextClickHelper.launch(activity);
        } else if (manager.skipAccountCreation) {
            FlipboardBuilder.build(activity);
        } else {
            // This is started from the fragment, so its result comes back to this fragment's
            // onActivityResult.
            startActivityForResult(MembersNavigator.createIntent(activity, true, null, "first_launch"), 7737);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 7737) {
            // Any other answer to 7737, such as a plain cancel without 101, does nothing here and
            // leaves the picker on screen.
            if (resultCode == Activity.RESULT_OK) {
                FlipboardBuilder.build((FlipboardActivity) getActivity());
            } else if (data != null && data.getIntExtra("result", 0) == 101) {
                getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), 10612);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
