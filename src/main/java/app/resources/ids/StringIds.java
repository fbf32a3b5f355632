package app.resources.ids;

/**
 * String ids as non-final static ints. They are read at run time rather than inlined, so no switch
 * case label may use them.
 */
@SuppressWarnings("unused")
public abstract class StringIds {

    /**
     * Each value is 0x7f100000 (2131755008) plus the name's last four hex digits: 0x6a = 106 gives
     * 2131755114.
     */
    public static int id_7f10006a = 2131755114;

    /**
     * The declarations interleave separately ascending sequences, so the next field is not the
     * next value. Here 0x7f100141 = 2131755329 follows 0x7f10006a.
     */
    public static int id_7f100141 = 2131755329;

    public static int id_7f10006d = 2131755117;

    public static int id_7f100142 = 2131755330;

    public static int id_7f100072 = 2131755122;

    public static int id_7f100143 = 2131755331;

    public static int id_7f100073 = 2131755123;

    public static int id_7f100144 = 2131755332;

    public static int id_7f100074 = 2131755124;

    public static int id_7f100145 = 2131755333;

    public static int id_7f100075 = 2131755125;

    public static int id_7f100146 = 2131755334;

    public static int id_7f10009c = 2131755164;

    public static int id_7f100147 = 2131755335;

    public static int id_7f1000dd = 2131755229;

    public static int id_7f100148 = 2131755336;

    public static int id_7f1000df = 2131755231;

    public static int id_7f100149 = 2131755337;

    public static int id_7f1000e0 = 2131755232;

    public static int id_7f10014b = 2131755339;

    public static int id_7f1000e2 = 2131755234;

    public static int id_7f10015b = 2131755355;

    public static int id_7f1000e5 = 2131755237;

    public static int id_7f10015f = 2131755359;

    public static int id_7f1000e8 = 2131755240;

    public static int id_7f100160 = 2131755360;

    public static int id_7f1000f6 = 2131755254;

    public static int id_7f100163 = 2131755363;

    public static int id_7f1000f7 = 2131755255;

    public static int id_7f100164 = 2131755364;

    public static int id_7f1000f9 = 2131755257;

    public static int id_7f100165 = 2131755365;

    public static int id_7f100100 = 2131755264;

    public static int id_7f100166 = 2131755366;

    public static int id_7f100101 = 2131755265;

    public static int id_7f100167 = 2131755367;

    public static int id_7f100102 = 2131755266;

    public static int id_7f100169 = 2131755369;

    public static int id_7f100103 = 2131755267;

    public static int id_7f10016a = 2131755370;

    public static int id_7f100104 = 2131755268;

    public static int id_7f100170 = 2131755376;

    public static int id_7f100105 = 2131755269;

    public static int id_7f100171 = 2131755377;

    public static int id_7f100109 = 2131755273;

    public static int id_7f100173 = 2131755379;

    public static int id_7f10010e = 2131755278;

    public static int id_7f100174 = 2131755380;

    public static int id_7f100113 = 2131755283;

    public static int id_7f100175 = 2131755381;

    public static int id_7f100118 = 2131755288;

    /**
     * 0x177 = 375 gives 2131755383, the largest string value.
     */
    public static int id_7f100177 = 2131755383;

    /**
     * One sequence restarts low here: 0x24 = 36 gives 2131755044, the smallest string value,
     * declared after larger ones.
     */
    public static int id_7f100024 = 2131755044;

    /**
     * 0x119 = 281 continues the other sequence after 0x177: 2131755008 + 281 = 2131755289.
     */
    public static int id_7f100119 = 2131755289;

    public static int id_7f100025 = 2131755045;

    public static int id_7f100121 = 2131755297;

    public static int id_7f100026 = 2131755046;

    public static int id_7f100125 = 2131755301;

    public static int id_7f100027 = 2131755047;

    public static int id_7f100126 = 2131755302;

    public static int id_7f100029 = 2131755049;

    public static int id_7f100128 = 2131755304;

    public static int id_7f10002a = 2131755050;

    public static int id_7f100129 = 2131755305;

    public static int id_7f10002b = 2131755051;

    public static int id_7f10012a = 2131755306;

    public static int id_7f10002c = 2131755052;

    public static int id_7f10012c = 2131755308;

    public static int id_7f10002d = 2131755053;

    public static int id_7f10012e = 2131755310;

    public static int id_7f100030 = 2131755056;

    public static int id_7f10012f = 2131755311;

    public static int id_7f100036 = 2131755062;

    public static int id_7f100130 = 2131755312;

    public static int id_7f100037 = 2131755063;

    public static int id_7f100131 = 2131755313;

    public static int id_7f100041 = 2131755073;

    public static int id_7f100132 = 2131755314;

    public static int id_7f100047 = 2131755079;

    public static int id_7f100133 = 2131755315;

    public static int id_7f100049 = 2131755081;

    public static int id_7f100134 = 2131755316;

    public static int id_7f10004c = 2131755084;

    public static int id_7f100135 = 2131755317;

    public static int id_7f10004f = 2131755087;

    public static int id_7f100136 = 2131755318;

    public static int id_7f100051 = 2131755089;

    public static int id_7f100137 = 2131755319;

    public static int id_7f100053 = 2131755091;

    public static int id_7f100139 = 2131755321;

    public static int id_7f100054 = 2131755092;

    public static int id_7f10013a = 2131755322;

    public static int id_7f100059 = 2131755097;

    public static int id_7f10013b = 2131755323;

    public static int id_7f10005b = 2131755099;

    public static int id_7f10013c = 2131755324;

    public static int id_7f10005c = 2131755100;

    public static int id_7f10013d = 2131755325;

    public static int id_7f10005d = 2131755101;

    public static int id_7f10013e = 2131755326;

    public static int id_7f100065 = 2131755109;

    public static int id_7f10013f = 2131755327;

    public static int id_7f100066 = 2131755110;

    /**
     * 0x140 = 320 gives 2131755328, one below 0x7f100141, which is declared near the top.
     */
    public static int id_7f100140 = 2131755328;
}
