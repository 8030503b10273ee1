/*
 * Holds fixed integer layout resource ids for the bottom sheet module's grid and list sheet views,
 * and for their grid, image grid, list, separator and subheader item rows.
 */
package flipboard.bottomsheet.resources;

/**
 *  Layout resource values of custom bottom sheet module.
 */
public final class BottomSheetLayouts {

    public static final int grid_sheet_view = 2130903179;

    public static final int list_sheet_view = 2130903246;

    public static final int sheet_grid_item = 2130903347;

    public static final int sheet_image_grid_item = 2130903348;

    public static final int sheet_list_item = 2130903349;

    public static final int sheet_list_item_separator = 2130903350;

    public static final int sheet_list_item_subheader = 2130903351;
}
