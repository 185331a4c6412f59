/*
 * An immutable value holding optional maximum width and height and a quality number, with value
 * equality, hashing and a readable text form.
 */
package app.imagepicker;

import java.util.Objects;

public final class ImageSelectionOptions {
    public final Double maxWidth;
    public final Double maxHeight;
    public final long quality;

    public ImageSelectionOptions(Double maxWidth, Double maxHeight, long quality) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.quality = quality;
    }

    @Override
    public final boolean equals(Object object) {
        // Requires exactly this class; fields compare with Objects.equals, so two null limits
        // match and quality compares as boxed longs.
        if (object != null && object.getClass().equals(ImageSelectionOptions.class)) {
            if (this == object)
                return true;
            ImageSelectionOptions options = (ImageSelectionOptions) object;
            return Objects.equals(maxWidth, options.maxWidth)
                    && Objects.equals(maxHeight, options.maxHeight)
                    && Objects.equals(quality, options.quality);
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // Seeded with the class hash and folded with multiplier 31 over the fields equals
        // compares, so equal objects hash alike.
        int hash = ImageSelectionOptions.class.hashCode() * 31;
        hash = (hash + Objects.hashCode(maxWidth)) * 31;
        hash = (hash + Objects.hashCode(maxHeight)) * 31;
        return hash + Objects.hashCode(quality);
    }

    @Override
    public final String toString() {
        return "ImageSelectionOptions(maxWidth=" +
                maxWidth +
                ", maxHeight=" +
                maxHeight +
                ", quality=" +
                quality +
                ")";
    }
}
