/*
 * Builds a plain list screen in code and fills it from a network request. onCreate makes a string
 * adapter, sets it on a ListView that becomes the whole content, then asks the server for the
 * contributors of the section whose id arrives in the intent's "sectionid" extra. The request runs
 * on the background scheduler and its result arrives on the main thread, where each contributor's
 * name is appended to the list.
 */
package flipboard.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import flipboard.model.flapresponse.ContributorsResponse;
import flipboard.service.FlapService;
import flipboard.service.FlipboardManager;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Lists the members of a magazine: the contributors the server has for it.
 */
public class MembersActivity extends FlipboardActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayAdapter<String> names = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = new ListView(this);
        list.setAdapter(names);
        setContentView(list);
        // The subscription is bound to the activity's lifecycle, so it is ended with the screen
        // and a late response does not reach the adapter.
        FlapService.getNetwork().magazineContributors(getIntent().getStringExtra("sectionid"))
                .subscribeOn(FlipboardManager.backgroundScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(lifecycle().<ContributorsResponse>bindToLifecycle())
                .subscribe(new Action1<ContributorsResponse>() {
                    @Override
                    public void call(ContributorsResponse response) {
                        for (ContributorsResponse.Contributor contributor : response.items) {
                            // ArrayAdapter.add refreshes the list itself, so no separate notify
                            // call follows.
                            names.add(contributor.name);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // A failed request only logs a warning and leaves the list empty.
                        log.warning("%-e", e);
                    }
                });
    }
}
