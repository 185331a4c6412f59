/*
 * Wraps an ImageSelectionOptions as an immutable value, deriving equality, hashing and text form
 * from it.
 */
package app.imagepicker;

import java.util.Objects;

public final class MediaSelectionOptions {
    public final ImageSelectionOptions imageOptions;

    public MediaSelectionOptions(ImageSelectionOptions imageOptions) {
        this.imageOptions = imageOptions;
    }

    @Override
    public final boolean equals(Object object) {
        // Equal only to an instance of exactly this class whose image options are equal, two nulls
        // counting as equal.
        if (object != null && object.getClass().equals(MediaSelectionOptions.class)) {
            if (this == object)
                return true;
            MediaSelectionOptions options = (MediaSelectionOptions) object;
            return Objects.equals(imageOptions, options.imageOptions);
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        int hash = MediaSelectionOptions.class.hashCode() * 31;
        // Class hash times 31 plus the options' hash, where null contributes 0.
        return hash + Objects.hashCode(imageOptions);
    }

    @Override
    public final String toString() {
        return "MediaSelectionOptions(imageSelectionOptions=" +
                imageOptions +
                ")";
    }
}
