/*
 * A vertical RecyclerView whose adapter draws the rows held by PickerList, which is given that
 * adapter and the screen width. Topics reach PickerList through setTopicInfo, either from the
 * server's recommendations via RecommendedTopicsSubscriber or, when those fail, from the static
 * first-launch file via loadTopics. What is selected lives in PickerList's selectedTopics and
 * selectedMagazines maps; taps on topics or tiles update these maps and then notify the listener.
 * Each time a row is bound, the ids of its topics or magazines are added to two sets, which count
 * the distinct items shown so far.
 */
package flipboard.gui.firstrun;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import flipboard.abtest.testcase.FirstLaunchMagazinesTest;
import flipboard.app.R;
import flipboard.json.JsonUtil;
import flipboard.model.FirstLaunchTopicInfo;
import flipboard.model.Magazine;
import flipboard.model.TopicInfo;
import flipboard.model.flapresponse.ServerTopicPickerResponse;
import flipboard.service.ConfigListener;
import flipboard.service.FlipboardManager;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import rx.Subscriber;

/**
 * The picker's cloud of topics, laid out in rows by PickerList, with rows of magazines when the
 * first-launch experiment shows them. Scrolling to its end, or rows that do not fill it, load more
 * topics.
 */
public class TopicMagazinePickerCloud extends RecyclerView {
    /**
     * Public so RecommendedTopicsSubscriber and callers can hand it topic info directly.
     */
    public final PickerList pickerList;
    OnSelectedTopicsChangedListener listener;
    /**
     * These are sets of remote ids, so rebinding a row after scrolling does not count its items
     * twice.
     */
    final Set<String> shownTopicIds = new HashSet<>();
    final Set<String> shownMagazineIds = new HashSet<>();

    /** Told when a topic or magazine is selected or deselected. */
    public interface OnSelectedTopicsChangedListener {
        void onSelectedTopicsChangedListener();
    }

    public TopicMagazinePickerCloud(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        Adapter adapter = new Adapter();
        setAdapter(adapter);
        // PickerList gets the adapter, the screen width in pixels, the row and topic layouts, and
        // the two experiment flags.
        pickerList = new PickerList(adapter, getResources().getDisplayMetrics().widthPixels, R.layout.topic_picker_row,
                R.layout.topic_picker_topic, FirstLaunchMagazinesTest.useNewLaunchDesign(), FirstLaunchMagazinesTest.showMagazinesInTopicPicker());
    }

    @Override
    public void onScrolled(int dx, int dy) {
        // Any scroll, up or down, checks whether the end has been reached.
        loadMoreAtTheEnd();
    }

    /** Rows that do not fill the cloud leave it at its end after each layout. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        loadMoreAtTheEnd();
    }

    /**
     * At the end of the cloud, more topics are loaded. This runs during a layout too, so the rows
     * change in a posted task, once the layout is done.
     */
    void loadMoreAtTheEnd() {
        // Being unable to scroll down means the last row is in view, whether the list was scrolled
        // to its end or is shorter than the view.
        if (!canScrollVertically(1)) {
            post(new Runnable() {
                @Override
                public void run() {
                    pickerList.loadMoreTopics();
                }
            });
        }
    }

    public void setOnSelectedTopicsChangedListener(OnSelectedTopicsChangedListener listener) {
        this.listener = listener;
    }

    /** Loads the first-launch topics from the server's static file. */
    public void loadTopics() {
        // Only a successful load does anything; a file error or removal leaves the cloud
        // unchanged.
        FlipboardManager.instance.watchConfigFile("firstLaunchFeedDirect.json", new ConfigListener() {
            @Override
            public void onFileLoaded(String filename, byte[] contents, boolean fromNetwork) {
                // The file is parsed in the callback, and only setting the topic info, which
                // changes the rows, is posted.
                final FlipboardManager.FirstLaunchFeed feed = JsonUtil.fromJson(contents, FlipboardManager.FirstLaunchFeed.class);
                FlipboardManager.instance.post(new Runnable() {
                    @Override
                    public void run() {
                        pickerList.setTopicInfo(feed.topicInfo);
                    }
                });
            }

            @Override
            public void onFileError(String filename) {
            }

            @Override
            public void onFileRemoved(String filename) {
            }
        });
    }

    public Map<String, TopicInfo> getSelectedTopics() {
        return pickerList.selectedTopics;
    }

    public Map<String, Magazine> getSelectedMagazines() {
        return pickerList.selectedMagazines;
    }

    public int getShownTopicsCount() {
        return shownTopicIds.size();
    }

    public int getShownMagazinesCount() {
        return shownMagazineIds.size();
    }

    void topicTapped(TopicInfo topic, View view) {
        // toggleTopic returns the new state, which is stored on the topic so a rebound row shows
        // it selected.
        topic.isSelected = pickerList.toggleTopic(topic);
        view.setSelected(topic.isSelected);
        if (listener != null) {
            listener.onSelectedTopicsChangedListener();
        }
    }

    /** Shows the picker list's rows. */
    class Adapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public int getItemViewType(int position) {
            return pickerList.getRows().get(position).getViewType();
        }

        @Override
        public int getItemCount() {
            return pickerList.getRows().size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // View type 0 is a topic row, 1 a magazine row, and any other type the introduction
            // row.
            int layout = viewType == 0 ? R.layout.topic_picker_row : viewType == 1 ? R.layout.topic_picker_magazine_row : R.layout.topic_picker_introduction_row;
            View view = inflater.inflate(layout, parent, false);
            // Only magazine rows get a tile listener; it is set once per created view and kept
            // across binds.
            if (viewType == 1) {
                ((TopicPickerMagazineRow) view).setOnMagazineTileClickListener(new MagazineTileClickListener() {
                    @Override
                    public void onMagazineTileClick(TopicPickerMagazineTile tile, Magazine magazine, TopicPickerGroup group) {
                        // remove returns null only when the magazine was not selected, so one
                        // lookup both deselects and decides: a magazine absent from the map is put
                        // back in and becomes selected.
                        boolean selected = pickerList.selectedMagazines.remove(magazine.remoteid) == null;
                        if (selected) {
                            pickerList.selectedMagazines.put(magazine.remoteid, magazine);
                        }
                        // The group's count moves with each toggle, for example 2 becomes 3 on a
                        // select and 1 on a deselect.
                        group.selectedCount += selected ? 1 : -1;
                        tile.setSelected(selected);
                        if (listener != null) {
                            listener.onSelectedTopicsChangedListener();
                        }
                    }
                });
            }
            // ViewHolder is abstract, so an empty anonymous subclass wraps the view.
            return new ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            TopicPickerItem item = pickerList.getRows().get(position);
            if (item instanceof TopicPickerRow) {
                ViewGroup row = (ViewGroup) holder.itemView;
                // A recycled row still holds the topic views of its last position, so they are
                // removed before the new topics are added.
                row.removeAllViews();
                for (final TopicInfo topic : ((TopicPickerRow) item).topics) {
                    final TextView view = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.topic_picker_topic, row, false);
                    view.setText(topic.title);
                    view.setSelected(topic.isSelected);
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            topicTapped(topic, view);
                        }
                    });
                    row.addView(view);
                    // Topics are counted when bound, not when selected, so this records what the
                    // user has seen.
                    shownTopicIds.add(topic.remoteid);
                }
            } else if (item instanceof TopicPickerGroup) {
                TopicPickerGroup group = (TopicPickerGroup) item;
                for (Magazine magazine : group.magazines) {
                    shownMagazineIds.add(magazine.remoteid);
                }
                ((TopicPickerMagazineRow) holder.itemView).bind(group, pickerList.selectedMagazines.keySet());
            }
        }
    }

    /**
     * Shows the topics the server recommends; on an error, or a failed answer, the cloud falls back to
     * the first-launch topics.
     */
    public static final class RecommendedTopicsSubscriber extends Subscriber<ServerTopicPickerResponse> {
        final TopicMagazinePickerCloud cloud;

        public RecommendedTopicsSubscriber(TopicMagazinePickerCloud cloud) {
            this.cloud = cloud;
        }

        @Override
        public void onNext(ServerTopicPickerResponse response) {
            // A reply marked failed, or one without topics, falls back to the static file just as
            // an error does.
            if (!response.success || response.topics == null) {
                cloud.loadTopics();
                return;
            }
            // All recommended topics go in as the first tranche of a fresh FirstLaunchTopicInfo.
            FirstLaunchTopicInfo topicInfo = new FirstLaunchTopicInfo();
            topicInfo.alwaysFirstTrancheTopics = response.topics;
            cloud.pickerList.setTopicInfo(topicInfo);
        }

        @Override
        public void onError(Throwable e) {
            cloud.loadTopics();
        }

        @Override
        public void onCompleted() {
        }
    }
}
