/*
 * Receives Picasso's load callbacks for one destination file. On success it writes the bitmap
 * there as JPEG at quality 100 and sends RESULT_OK as the handler message's what. On any exception
 * or a failed load it sends RESULT_ERROR instead. Both outcomes then remove it from the
 * PicassoTargetFactory singleton, which drops the entry only while that entry is still this
 * instance.
 */
package pl.ralmevia.five.imageutils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PicassoTarget implements Target {

    public static final int RESULT_OK = 1;
    public static final int RESULT_ERROR = -1;

    private File file;
    private Handler handler;

    public PicassoTarget(File file, Handler handler) {
        this.file = file;
        this.handler = handler;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            Log.d("ImageCompress", "Compression finished");
            handler.sendEmptyMessage(RESULT_OK);

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("ImageCompress", "Compression failed: " + e.getMessage());
            handler.sendEmptyMessage(RESULT_ERROR);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // This runs only after the stream is closed, so a handler reacting to RESULT_OK can find
        // the file fully written.
        PicassoTargetFactory.getInstance().removeTarget(file, this);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        Log.d("ImageCompress", "Compression failed on target");
        handler.sendEmptyMessage(RESULT_ERROR);
        PicassoTargetFactory.getInstance().removeTarget(file, this);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        Log.d("ImageCompress", "Compression started...");
    }

}
