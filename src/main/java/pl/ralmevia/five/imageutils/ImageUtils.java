/*
 * Reads image dimensions without decoding pixels. minimizeImageWithPicasso reads a file's bounds
 * and computes scaled dimensions fitting desiredSize, logging them. createScaledBitmapFromStream
 * reads a stream's bounds, rewinds the stream and decodes it a second time with a sample size.
 */
package pl.ralmevia.five.imageutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    private static final String TAG = "IMG";

    public static void minimizeImageWithPicasso(Context context, int desiredSize, Uri inputFile) {
        Log.d("ImageCompress", "Compressing " + inputFile.getPath() + " down to " + desiredSize);

        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(inputFile.getPath(), o);

        Log.d("ImageCompress", "Current width=" + o.outWidth + " height=" + o.outHeight);

        // The ratio is the longer side over the target: a 4000x3000 image with desiredSize 1000
        // gives 4.0, so the new size is 1000x750. A failed bounds decode leaves the sizes at -1,
        // and the negative ratio takes the early return.
        float filesizeRatio = Math.max(o.outWidth, o.outHeight) / (float) desiredSize;
        Log.d("ImageCompress", "Calculated ratio=" + filesizeRatio);
        if (filesizeRatio < 1) {
            Log.d("ImageCompress", "Image is already small enough");
            return;
        }
        int width = (int) (o.outWidth / filesizeRatio);
        int height = (int) (o.outHeight / filesizeRatio);

        Log.d("ImageCompress", "New width=" + width + " height=" + height);
    }

    public static Bitmap createScaledBitmapFromStream(InputStream s, int minimumDesiredBitmapWidth, int minimumDesiredBitmapHeight) {
        // The buffer size matches the mark limit below. If the bounds decode reads past it, reset
        // throws IOException, which is rethrown unchecked.
        BufferedInputStream is = new BufferedInputStream(s, 32 * 1024);
        try {
            final BitmapFactory.Options decodeBitmapOptions = new BitmapFactory.Options();
            // If either minimum is zero or negative, the bounds pass is skipped and the image
            // decodes at full size, which also rules out division by zero below.
            if (minimumDesiredBitmapWidth > 0 && minimumDesiredBitmapHeight > 0) {
                final BitmapFactory.Options decodeBoundsOptions = new BitmapFactory.Options();
                decodeBoundsOptions.inJustDecodeBounds = true;
                is.mark(32 * 1024); // room to re-read the header after decoding bounds
                BitmapFactory.decodeStream(is, null, decodeBoundsOptions);
                is.reset();

                // Example: a 4000x3000 source with minimums 1000x1000 gives min(4, 3) = 3, and a
                // 500x500 source gives 0, which is raised to 1.
                final int originalWidth = decodeBoundsOptions.outWidth;
                final int originalHeight = decodeBoundsOptions.outHeight;

                // sample down without going below the desired minimum size
                decodeBitmapOptions.inSampleSize = Math.max(1,
                        Math.min(originalWidth / minimumDesiredBitmapWidth, originalHeight / minimumDesiredBitmapHeight));
            }

            return BitmapFactory.decodeStream(is, null, decodeBitmapOptions);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            try {
                // Closing the buffered wrapper also closes the caller's stream.
                is.close();
            } catch (IOException ignored) {
            }
        }
    }

}
