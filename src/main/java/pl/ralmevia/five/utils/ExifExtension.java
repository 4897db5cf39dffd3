// SKELETON: compile-only placeholder; the issue that owns this class replaces it.
package pl.ralmevia.five.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.IOException;

public class ExifExtension {
    public enum MEDIA_TYPE { IMAGE_FILE, PHOTO }
    public ExifExtension(Context context, Uri uri, MEDIA_TYPE type) {}
    public Bitmap getCorrectlyRotatedPhoto() throws IOException { return null; }
}
