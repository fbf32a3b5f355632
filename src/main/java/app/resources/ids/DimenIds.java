package app.resources.ids;

import com.syveria.smartmirror.R;

/**
 * Each value is 0x7f070000 (2131165184) plus the name's last hex digits: 0xe3 = 227.
 */
@SuppressWarnings("unused")
public abstract class DimenIds {

    public static int id_7f0700e3 = 2131165411;

    public static int id_7f0700e8 = 2131165416;

    public static int id_7f0700e9 = 2131165417;

    // The names the code reads, set from R by the type each is used as.
    public static int menu_shadow = R.drawable.menu_shadow;
}
