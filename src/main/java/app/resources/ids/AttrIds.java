package app.resources.ids;

/**
 * Each field name spells its value in hex, e.g. 0x7f01002d equals 2130772013.
 */
@SuppressWarnings("unused")
public abstract class AttrIds {

    public static int id_7f010021 = 2130772001;

    public static int id_7f01002d = 2130772013;

    public static int id_7f01002e = 2130772014;

    public static int id_7f01002f = 2130772015;

    public static int id_7f010030 = 2130772016;

    public static int id_7f010031 = 2130772017;

    public static int id_7f010032 = 2130772018;

    public static int id_7f010033 = 2130772019;

    public static int id_7f010034 = 2130772020;
}
