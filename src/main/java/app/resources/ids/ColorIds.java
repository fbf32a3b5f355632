package app.resources.ids;

/**
 * Each name is its value in hex: 0x7f060313 is 2131099648 + 787 = 2131100435.
 */
public abstract class ColorIds {

    public static int id_7f060313 = 2131100435;

    public static int id_7f060314 = 2131100436;
}
