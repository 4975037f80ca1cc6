/*
 * Small working replacement of the zxing capture helper's options
 * (jim.h.common.android.lib.zxing.config.ZXingLibConfig), a helper library no package registry
 * serves. Written from the app's calls: the options an intent may carry, with defaults.
 */
package jim.h.common.android.lib.zxing.config;

import java.io.Serializable;

public class ZXingLibConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Beep when a code is read (only when the ringer is in normal mode). */
    public boolean playBeepSound = true;

    /** Vibrate when a code is read. */
    public boolean vibrateOnDecoded = false;

    public ZXingLibConfig() {
    }
}
