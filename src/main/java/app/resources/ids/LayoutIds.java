package app.resources.ids;

/**
 * Values are 0x7f0b0000 (2131427328) plus the name's low four hex digits: 0x4b = 75 gives
 * 2131427403.
 */
@SuppressWarnings("unused")
public abstract class LayoutIds {

    public static int id_7f0b004b = 2131427403;

    public static int id_7f0b004e = 2131427406;

    public static int id_7f0b0054 = 2131427412;

    public static int id_7f0b0063 = 2131427427;

    public static int id_7f0b0093 = 2131427475;

    public static int id_7f0b0095 = 2131427477;

    public static int id_7f0b0099 = 2131427481;

    public static int id_7f0b00a7 = 2131427495;

    public static int id_7f0b00a8 = 2131427496;

    public static int id_7f0b00aa = 2131427498;

    /**
     * Values drop here from 0x7f0b00aa back to 0x7f0b001c, so declaration order is not value
     * order. 0x1c = 28 gives 2131427356.
     */
    public static int id_7f0b001c = 2131427356;

    public static int id_7f0b001d = 2131427357;

    public static int id_7f0b001e = 2131427358;

    public static int id_7f0b001f = 2131427359;

    public static int id_7f0b0020 = 2131427360;

    public static int id_7f0b0021 = 2131427361;

    public static int id_7f0b0022 = 2131427362;

    public static int id_7f0b0023 = 2131427363;

    public static int id_7f0b0024 = 2131427364;

    public static int id_7f0b0025 = 2131427365;

    public static int id_7f0b0026 = 2131427366;

    public static int id_7f0b0027 = 2131427367;

    public static int id_7f0b0028 = 2131427368;

    public static int id_7f0b0029 = 2131427369;

    public static int id_7f0b002a = 2131427370;

    public static int id_7f0b002b = 2131427371;

    public static int id_7f0b002c = 2131427372;

    public static int id_7f0b002d = 2131427373;

    public static int id_7f0b002e = 2131427374;

    public static int id_7f0b002f = 2131427375;

    public static int id_7f0b0042 = 2131427394;

    public static int id_7f0b0043 = 2131427395;

    public static int id_7f0b0044 = 2131427396;

    public static int id_7f0b0045 = 2131427397;

    public static int id_7f0b0049 = 2131427401;

    public static int id_7f0b004a = 2131427402;
}
