// Stand-in for the Mms app's EXIF reader (com.android.mms.exif, not served by any registry): hands
// on to the support library's ExifInterface.
package com.android.mms.exif;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class ExifInterface {
    /** The orientation tag (EXIF tag 0x0112). */
    public static final int TAG_ORIENTATION = 0x0112;

    private android.support.media.ExifInterface mExif;

    /**
     * Reads the EXIF data of a JPEG held in memory.
     */
    public void readExif(byte[] jpeg) throws IOException {
        mExif = new android.support.media.ExifInterface(new ByteArrayInputStream(jpeg));
    }

    /**
     * The tag's value, or null when the image has none.
     */
    public Integer getTagIntValue(int tag) {
        if (mExif == null || tag != TAG_ORIENTATION) {
            return null;
        }
        int value = mExif.getAttributeInt(android.support.media.ExifInterface.TAG_ORIENTATION, -1);
        return value == -1 ? null : value;
    }
}
