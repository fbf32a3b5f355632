package app.resources.ids;

import com.syveria.smartmirror.R;

/**
 * Each name is its value in hex: 0x7f050035 is 2131034112 + 53 = 2131034165.
 */
public abstract class BoolIds {
    
    public static int id_7f050035 = 2131034165;

    public static int id_7f050038 = 2131034168;

    public static int id_7f050039 = 2131034169;

    public static int id_7f05006b = 2131034219;

    public static int id_7f05006c = 2131034220;

    // The names the code reads, set from R by the type each is used as.
    public static int dialogBackground = R.drawable.dialogBackground;
}
