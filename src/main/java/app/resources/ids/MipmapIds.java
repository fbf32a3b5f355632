package app.resources.ids;

import com.syveria.smartmirror.R;

/**
 * Four consecutive ids, from 0x7f0f0000 = 2131689472 up to 2131689475.
 */
@SuppressWarnings("unused")
public abstract class MipmapIds {

    public static int id_7f0f0000 = 2131689472;

    public static int id_7f0f0001 = 2131689473;

    public static int id_7f0f0002 = 2131689474;

    public static int id_7f0f0003 = 2131689475;

    // The names the code reads, set from R by the type each is used as.
    public static int a = R.raw.a;

    public static int b = R.raw.b;

    public static int c = R.raw.c;

    public static int d = R.raw.d;
}
