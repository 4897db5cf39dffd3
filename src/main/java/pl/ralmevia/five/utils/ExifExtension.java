package pl.ralmevia.five.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a picked (IMAGE_FILE, a content Uri from the gallery) or taken (PHOTO, the file Uri the
 * camera wrote) picture, scaled down to at most MAX_SIZE px a side, and turns it upright by its
 * orientation.
 */
public class ExifExtension {

    private static final int MAX_SIZE = 1024;

    public enum MEDIA_TYPE { IMAGE_FILE, PHOTO }

    private Context context;
    private Uri uri;
    private MEDIA_TYPE mediaType;

    public ExifExtension(Context context, Uri uri, MEDIA_TYPE mediaType) {
        this.context = context;
        this.uri = uri;
        this.mediaType = mediaType;
    }

    /**
     * Throws FileNotFoundException when the Uri cannot be opened; returns null when it holds no
     * picture.
     */
    public Bitmap getCorrectlyRotatedPhoto() throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A stream can be read once, so each decode opens the Uri again; this pass reads only the
        // size.
        decode(options);
        options.inSampleSize = 1;
        // Halves until the longer side fits: 4000 x 3000 gives inSampleSize 4, about 1000 x 750. A
        // failed bounds read leaves -1, so the loop ends at once.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decode(options);

        int degrees = getRotation();
        if (bitmap == null || degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // filter true smooths the rotated pixels; rotations of 90 and 270 swap width and height.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    private Bitmap decode(BitmapFactory.Options options) throws IOException {
        InputStream input = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(input, null, options);
        } finally {
            input.close();
        }
    }

    /**
     * The EXIF orientation in degrees. Below Nougat EXIF can only be read from a path, so a
     * gallery picture takes the orientation the media store keeps for it.
     */
    private int getRotation() throws IOException {
        int orientation;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            InputStream input = context.getContentResolver().openInputStream(uri);
            try {
                orientation = new ExifInterface(input).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            } finally {
                input.close();
            }
        } else if (mediaType == MEDIA_TYPE.PHOTO) {
            // The camera's Uri is a file Uri, so its path is the file.
            orientation = new ExifInterface(uri.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } else {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
            int degrees = 0;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // This column already holds degrees, so it skips the mapping below; no row
                    // leaves 0.
                    degrees = cursor.getInt(0);
                }
                cursor.close();
            }
            return degrees;
        }
        // Only the three plain rotations turn the picture; mirrored orientations are left as
        // decoded.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
