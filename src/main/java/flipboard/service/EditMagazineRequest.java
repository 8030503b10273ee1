package flipboard.service;

/**
 * Saves a magazine's title, description, visibility and invite setting on the server.
 */
public class EditMagazineRequest extends FlapRequest {

    public EditMagazineRequest(FlipboardManager manager, User user) {
        super(manager, user);
    }

    public void submit(String magazineTarget, Section.MagazineVisibility visibility, String title, String description,
                       String category, boolean contributorsCanInviteOthers, FlapCallback callback) {
        start(flap.buildServerUrl("/v1/curator/editMagazine", user, "target", magazineTarget, "magazineVisibility", visibility,
                "title", title, "description", description, "category", category,
                "magazineContributorsCanInviteOthers", contributorsCanInviteOthers), callback);
    }
}
