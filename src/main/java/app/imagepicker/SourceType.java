/*
 * Lists the two image sources, camera and gallery, each with a fixed integer code.
 */
package app.imagepicker;

import app.platform.EnumCompanion;

public enum SourceType {
    CAMERA(0),
    GALLERY(1);

    public static final EnumCompanion helper = new EnumCompanion(9);
    public final int code;

    SourceType(int i) {
        this.code = i;
    }
}
