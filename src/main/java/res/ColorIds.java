package res;

import com.syveria.smartmirror.R;

/**
 * Colours the Wi-Fi screen gives the password hint.
 */
@SuppressWarnings("unused")
public abstract class ColorIds {

    public static int callout_color = R.color.callout_color;

    public static int hint_color = R.color.hint_color;
}
