package app.resources.ids;

import com.syveria.smartmirror.R;

/**
 * Each name is its value in hex: 0x7f0d0000 = 2131558400, plus 0x07 gives 2131558407.
 */
@SuppressWarnings("unused")
public abstract class MenuIds {

    public static int id_7f0d0007 = 2131558407;

    public static int id_7f0d000d = 2131558413;

    public static int id_7f0d000e = 2131558414;

    public static int id_7f0d0011 = 2131558417;

    public static int id_7f0d001a = 2131558426;

    public static int id_7f0d001c = 2131558428;

    public static int id_7f0d0022 = 2131558434;

    public static int id_7f0d0023 = 2131558435;

    // The names the code reads, set from R by the type each is used as.
    public static int check_icon = R.drawable.check_icon;

    public static int ic_head_menu_badge = R.drawable.ic_head_menu_badge;
}
