/*
 * Stand-in for the sephiroth Android EXIF library's ExifInterface as the panorama player imports
 * it (package exif2.sephiroth). Only what the player calls: it reads a file's tags through the
 * platform's android.media.ExifInterface and answers the camera model tag.
 */
package exif2.sephiroth;

import java.io.IOException;

public class ExifInterface {

    /** The camera model tag (0x0110 in IFD 0). */
    public static final int TAG_MODEL = 0x0110;

    private android.media.ExifInterface exif;

    /** Reads the tags of the file; the options (which IFDs to read) are not needed here. */
    public void readExif(String path, int options) throws IOException {
        exif = new android.media.ExifInterface(path);
    }

    /** The tag's value as a string, or null when the file has none or was not read. */
    public String getTagStringValue(int tag) {
        if (exif == null || tag != TAG_MODEL) {
            return null;
        }
        return exif.getAttribute(android.media.ExifInterface.TAG_MODEL);
    }
}
