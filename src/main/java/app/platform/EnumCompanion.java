package app.platform;

/**
 * Companion of a coded enum; kind 9 serves SourceType and kind 10 CameraDevice.
 */
public final class EnumCompanion {
    public final int kind;

    public EnumCompanion(int kind) {
        this.kind = kind;
    }
}
