/*
 * Plain data holder for a magazine. isMagazineVisible is true only for publicMagazine visibility,
 * so a null visibility counts as not visible.
 */
package flipboard.model;

import flipboard.service.Section;

/**
 * A magazine: a section that a user curates.
 */
public class Magazine {
    public String remoteid;
    public String title;
    public Image image;
    public String description;
    public String magazineTarget;
    public String magazineCategory;
    public Section.MagazineVisibility magazineVisibility;
    public boolean magazineContributorsCanInviteOthers;

    public boolean isMagazineVisible() {
        return magazineVisibility == Section.MagazineVisibility.publicMagazine;
    }
}
