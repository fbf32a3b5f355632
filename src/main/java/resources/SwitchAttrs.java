package resources;

import com.syveria.smartmirror.R;

/**
 * The SlipSwitch styleable and the indexes of its on, off and thumb images.
 */
@SuppressWarnings("unused")
public abstract class SwitchAttrs {

    public static int[] SlipSwitchStyleable = R.styleable.SlipSwitch;

    public static int onSrc = R.styleable.SlipSwitch_onSrc;

    public static int offSrc = R.styleable.SlipSwitch_offSrc;

    public static int thumbSrc = R.styleable.SlipSwitch_thumbSrc;
}
