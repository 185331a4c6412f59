/*
 * An immutable pair of image source and camera choice, compared and hashed by both fields.
 */
package app.imagepicker;

import java.util.Objects;

public final class SourceSpecification {
    public final SourceType type;
    public final CameraDevice camera;

    public SourceSpecification(SourceType type, CameraDevice camera) {
        this.type = type;
        this.camera = camera;
    }

    @Override
    public final boolean equals(Object object) {
        // Requires exactly this class; type and camera compare as enum constants, and null matches
        // only null.
        if (object != null && object.getClass().equals(SourceSpecification.class)) {
            if (this == object)
                return true;
            SourceSpecification spec = (SourceSpecification) object;
            return Objects.equals(type, spec.type)
                    && Objects.equals(camera, spec.camera);
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // Folds the class hash with each field's hash using multiplier 31, over the same fields
        // equals compares.
        int hash = SourceSpecification.class.hashCode() * 31;
        hash = (hash + Objects.hashCode(type)) * 31;
        return hash + Objects.hashCode(camera);
    }

    @Override
    public final String toString() {
        return "SourceSpecification(type=" +
                type +
                ", camera=" +
                camera +
                ")";
    }
}
