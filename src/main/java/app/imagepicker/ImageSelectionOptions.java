package app.imagepicker;

import common.Compat;

/**
 * Value holder for image limits. Null limits mean no cap on that side; quality follows
 * resizeImage's 0–100 scale.
 */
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
        // Subclasses never compare equal, because the class must match exactly.
        if (object != null && object.getClass().equals(ImageSelectionOptions.class)) {
            if (this == object)
                return true;
            ImageSelectionOptions options = (ImageSelectionOptions) object;
            return Compat.areEqual(maxWidth, options.maxWidth)
                    && Compat.areEqual(maxHeight, options.maxHeight)
                    && Compat.areEqual(quality, options.quality);
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // Mixes the same fields that equals compares, so equal options hash alike.
        int hash = ImageSelectionOptions.class.hashCode() * 31;
        hash = (hash + Compat.hashOf(maxWidth)) * 31;
        hash = (hash + Compat.hashOf(maxHeight)) * 31;
        return hash + Compat.hashOf(quality);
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
