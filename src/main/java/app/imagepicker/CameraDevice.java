package app.imagepicker;

import com.xiaomi.push.service.q0_2;

/**
 * Camera choice with a stored code independent of declaration order.
 */
public enum CameraDevice {
    REAR(0),
    FRONT(1);

    public static final q0_2 helper = new q0_2();
    public final int code;

    CameraDevice(int i) {
        this.code = i;
    }
}
