/*
 * Copies a fixed set of Exif tags from one image's attributes to another's and saves them into the
 * second file.
 */
package app.imagepicker;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * Copies an image's Exif tags to its resized copy.
 */
public final class ExifDataCopier {
    /**
     * The tags carried over are exposure settings, GPS position and time, date stamps, camera make
     * and model, flash, white balance and orientation. Any other tag of the old image is not
     * copied.
     */
    private static final String[] TAGS = {
            ExifInterface.TAG_F_NUMBER, ExifInterface.TAG_EXPOSURE_TIME, ExifInterface.TAG_ISO_SPEED_RATINGS,
            ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF, ExifInterface.TAG_FOCAL_LENGTH,
            ExifInterface.TAG_GPS_DATESTAMP, ExifInterface.TAG_WHITE_BALANCE, ExifInterface.TAG_GPS_PROCESSING_METHOD,
            ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_DATETIME, ExifInterface.TAG_FLASH,
            ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF, ExifInterface.TAG_GPS_LONGITUDE,
            ExifInterface.TAG_GPS_LONGITUDE_REF, ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL,
            ExifInterface.TAG_ORIENTATION, ExifInterface.TAG_DATETIME_ORIGINAL, ExifInterface.TAG_DATETIME_DIGITIZED};

    public ExifDataCopier() {
    }

    public static void copyExif(ExifInterface oldExif, ExifInterface newExif) throws IOException {
        for (String tag : TAGS) {
            String value = oldExif.getAttribute(tag);
            // A tag the old image lacks is skipped, so the new image keeps its own value for it
            // rather than having it cleared.
            if (value != null) {
                newExif.setAttribute(tag, value);
            }
        }
        // One save writes every set tag to the new file. This is where the IOException comes from,
        // after the attributes in memory have already changed.
        newExif.saveAttributes();
    }
}
