/*
 * Reports follow usage events for users followed from a section, and subclasses supply the
 * navigation source.
 */
package flipboard.service;

import flipboard.model.FLObject;
import flipboard.toolbox.usage.UsageEvent;

import java.util.List;

public abstract class SocialFollowTask extends FlapTask2<FLObject> {

    private List<String> userIds;
    private Section section;

    public SocialFollowTask(List<String> userIds, Section section) {
        this.userIds = userIds;
        this.section = section;
    }

    /**
     * Returns the navigation source reported with each follow event.
     */
    public abstract String getNavSource();

    @Override
    public final void submitFollowEvents() {
        final String navSource = getNavSource();
        // One event is submitted per user id, but the id isn't included, so three ids produce
        // three identical events.
        for (String ignore : userIds) {
            // section, its feed and its partner must all be non-null here.
            UsageEvent.create(UsageEvent.EventAction.follow, UsageEvent.EventCategory.social)
                    .set(UsageEvent.CommonEventData.section_id, section.feed.remoteid)
                    .set(UsageEvent.CommonEventData.partner_id, section.partner.partnerId)
                    .set(UsageEvent.CommonEventData.type, section.feed.feedType)
                    .set(UsageEvent.CommonEventData.nav_from, navSource)
                    .submit();
        }
    }

}
