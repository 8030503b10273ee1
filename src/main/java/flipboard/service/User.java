package flipboard.service;

import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.FirstRunSection;
import flipboard.model.Magazine;
import flipboard.model.UserInfo;
import flipboard.model.UserState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * A user of the app; uid "0" is the anonymous user.
 */
public class User {
    public final String uid;
    public final List<Section> sections = new ArrayList<>();
    public final List<Magazine> magazines = new ArrayList<>();
    public final FlipboardManager manager = FlipboardManager.instance;
    public boolean privateProfile;
    public final List<UserState.MutedAuthor> mutedAuthors = new ArrayList<>();
    /** The user's cover stories. */
    public final Section section = new Section("auth/flipboard/coverstories");
    /** The ids of the items the user hid. */
    public final Set<String> hiddenItemIds = new HashSet<>();
    /** When the user's data was last fetched, in milliseconds. */
    public long lastUpdateTime;

    public User(String uid) {
        this.uid = uid;
    }

    /** Hides the authors' comments from the user; serviceName, if given, applies to all of them. */
    public void muteAuthors(List<UserState.MutedAuthor> authors, String serviceName) {
        for (UserState.MutedAuthor author : authors) {
            // This writes serviceName into the caller's author objects. With a null serviceName,
            // each author keeps its own. Authors already muted are added again.
            if (serviceName != null) {
                author.serviceName = serviceName;
            }
            mutedAuthors.add(author);
        }
    }

    /** Fetches what the server keeps of the signed-in user, then fills the user with it. */
    void load() {
        // An anonymous user has nothing kept on the server, so no request is made.
        if (!isSignedIn()) {
            return;
        }
        FlapService.getNetwork().userInfo(0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserInfo>() {
                    @Override
                    public void call(UserInfo info) {
                        // This runs on the main thread. On failure the error is only logged, and
                        // the user keeps its current state.
                        if (info.success) {
                            setState(info.state);
                        } else {
                            Flap.log.warning("%s", info.errormessage);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Flap.log.warning("%-e", e);
                    }
                });
    }

    /** Adds what the server keeps of the user: followed sections, magazines and settings. */
    void setState(UserState state) {
        // This appends. Called twice, it lists sections, magazines and muted authors twice.
        // hiddenItemIds is a set, so ids are not repeated, and privateProfile is replaced.
        for (UserState.FollowedSection followed : state.sections) {
            Section section = new Section(followed.remoteid);
            section.meta.title = followed.title;
            section.meta.feedType = followed.feedType;
            section.contributors = followed.contributors;
            sections.add(section);
        }
        magazines.addAll(state.magazines);
        privateProfile = state.privateProfile;
        muteAuthors(state.mutedAuthors, null);
        hiddenItemIds.addAll(state.hiddenItemIds);
    }

    /** The user's section with the remote id, or null. */
    public Section getSection(String remoteid) {
        for (Section section : sections) {
            // Every followed section needs a non-null remoteid here. The first match wins.
            if (section.meta.remoteid.equals(remoteid)) {
                return section;
            }
        }
        return null;
    }

    /** Puts the magazine in place of the user's magazine with the same remote id. */
    public void updateMagazine(Magazine magazine) {
        // Every magazine with that remote id is replaced, not only the first. If none matches,
        // nothing is added.
        for (int i = 0; i < magazines.size(); i++) {
            if (magazines.get(i).remoteid.equals(magazine.remoteid)) {
                magazines.set(i, magazine);
            }
        }
    }

    public boolean isAnonymous() {
        // Only the exact string "0" is anonymous. A null uid counts as signed in.
        return "0".equals(uid);
    }

    public boolean hasAccount() {
        return !isAnonymous();
    }

    public boolean isSignedIn() {
        return !isAnonymous();
    }

    /** Whether the user hid the item; hidden items are hidden in every section. */
    public boolean isItemHidden(FeedItem item, String sectionId) {
        return hiddenItemIds.contains(item.id);
    }

    public void markUpdated() {
        lastUpdateTime = System.currentTimeMillis();
    }

    public boolean isLoggedIn() {
        return !isAnonymous();
    }

    public boolean hasFollowedSections() {
        return !sections.isEmpty();
    }

    /** A user who already follows sections, as opposed to one who is new to the app. */
    public boolean isExistingUser() {
        return hasFollowedSections();
    }

    /** Follows the sections on the server, then adds them to the user's sections. */
    public Observable<User> followSections(final Collection<FirstRunSection> toFollow, final String navFrom) {
        return Observable.create(new Observable.OnSubscribe<User>() {
            @Override
            public void call(final Subscriber<? super User> subscriber) {
                // The ids are gathered when subscribed, in the order toFollow iterates.
                List<String> ids = new ArrayList<>();
                for (FirstRunSection section : toFollow) {
                    ids.add(section.remoteid);
                }
                Flap.executeFlapRequest(new FlapCallback<FLObject>() {
                    @Override
                    public void notifySuccess(FLObject result) {
                        // Sections are added only after the server accepts the request, and they
                        // carry only the remote id and title. A section already followed is added
                        // again.
                        for (FirstRunSection followed : toFollow) {
                            Section section = new Section(followed.remoteid);
                            section.meta.title = followed.title;
                            sections.add(section);
                        }
                        subscriber.onNext(User.this);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void notifyFailure(String message) {
                        // The server's message becomes the error message, and FlipboardBuilder
                        // shows it to the user.
                        subscriber.onError(new RuntimeException(message));
                    }
                }, FlipboardManager.instance.buildServerUrl("/v1/social/followSections", User.this, "sections", ids, "nav_from", navFrom));
            }
        });
    }
}
