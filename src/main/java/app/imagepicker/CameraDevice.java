/*
 * Lists the two camera choices, each carrying a fixed integer code.
 */
package app.imagepicker;

import app.platform.EnumCompanion;

public enum CameraDevice {
    REAR(0),
    FRONT(1);

    public static final EnumCompanion helper = new EnumCompanion(10);
    public final int code;

    CameraDevice(int i) {
        this.code = i;
    }
}
