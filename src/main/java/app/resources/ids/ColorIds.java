package app.resources.ids;

import com.syveria.smartmirror.R;

/**
 * Each name is its value in hex: 0x7f060313 is 2131099648 + 787 = 2131100435.
 */
public abstract class ColorIds {

    public static int id_7f060313 = 2131100435;

    public static int id_7f060314 = 2131100436;

    // The names the code reads: the sliding menu takes them as dimens.
    public static int behind_offset = R.dimen.behind_offset;

    public static int shadow_width = R.dimen.shadow_width;
}
