package flipboard.bottomsheet.resources;

/**
 *  Id values of elements in custom bottom sheet module.
 */
public final class BottomSheetIds {

    /**
     * Fixed view ids; lookups that use them find nothing if they drift from the generated values.
     */
    public static final int grid = 2131886603;

    public static final int icon = 2131886193;

    public static final int label = 2131886305;

    public static final int list = 2131886303;

    public static final int thumb = 2131886961;

    public static final int title = 2131886158;
}
