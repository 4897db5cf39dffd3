/*
 * Takes a bitmap from its subclass and uploads it as the current user's Parse avatar. It also
 * caches a local copy in the avatars directory, records its name in preferences, and posts an
 * EventNewAvatar with the local file. The optional progress bar and camera button are swapped
 * around the work: progress shows and the camera hides before, and the reverse happens after.
 * Subclasses supply the bitmap source and a callback.
 */
package pl.ralmevia.five.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.jb.smartkit.smartdatabase.directories.Directories;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;
import com.squareup.picasso.Callback;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import pl.ralmevia.five.application.Dir;
import pl.ralmevia.five.application.ThisApplication;
import pl.ralmevia.five.events.EventNewAvatar;
import pl.ralmevia.five.utils.UserPreferences;

public abstract class UserAvatarLoader extends AsyncTask<Void, Void, File> {

    /**
     * Each view may be null, and the visibility changes then skip it.
     */
    private View progressBar;
    private View cameraButton;
    private ImageView userAvatar;
    private Context context;


    public UserAvatarLoader(Context context, View progressBar, View cameraButton, ImageView userAvatar) {
        this.context = context;
        this.progressBar = progressBar;
        this.cameraButton = cameraButton;
        this.userAvatar = userAvatar;
    }

    /**
     * Called on the background thread, so it may block, for example on a download.
     */
    public abstract Bitmap getBitmap(Context context);

    @Override
    protected void onPreExecute() {
        // onPreExecute runs on whichever thread calls execute, which is a background thread when
        // started from ParseUserUtils. The changes are therefore posted to the view's UI thread.
        if (progressBar != null) {
            progressBar.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
        }
        if (cameraButton != null) {
            cameraButton.post(new Runnable() {
                @Override
                public void run() {
                    cameraButton.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    @Override
    protected File doInBackground(Void... params) {

        Bitmap bitmap = getBitmap(context);

        File avatar = null;
        try {
            // Used only to build the per-user preference key below.
            ParseUser user = ParseUser.getCurrentUser();
            // A null bitmap gives a null image, and the user's avatar is then left as it is.
            ParseFile image = ParseUserUtils.imageToParseFile(bitmap);
            if (image != null) {
                // Puts the file on the user and saves synchronously. A ParseException skips the
                // local cache and returns null.
                ParseUserUtils.saveAvatar(image);
                // The local copy is decoded from the stored file's bytes rather than taken from
                // the source bitmap.
                byte[] byteArray = image.getData();
                if (byteArray != null && byteArray.length > 0) {
                    bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                    saveLocal(bitmap, image.getName());
                    // Records the name per user so updateFbAvatar and UserAvatarLoaderParse can
                    // tell this avatar is already cached.
                    ThisApplication.getUserPreferences().set(UserPreferences.Key.LAST_AVATAR_NAME.toString() + "_" + user.getObjectId(), image.getName());
                }
            }

            // The path is worked out from the name whenever an image exists, whether or not the
            // local write above took place.
            if (image != null) {
                String avatarName = image.getName();
                avatar = Directories.getInstance().getPath(avatarName, Dir.Avatars);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return avatar;
    }

    /**
     * Re-encodes the bitmap as JPEG at full quality. Any existing file with that name is deleted
     * first, so the new content replaces it.
     */
    public static void saveLocal(Bitmap bitmap, String name) {
        //Try to save Bitmap locally
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        byte[] bitmapData = bos.toByteArray();
        ByteArrayInputStream bs = new ByteArrayInputStream(bitmapData);
        File f = Directories.getInstance().getPath(name, Dir.Avatars);
        if (f != null && f.exists()) {
            f.delete();
        }
        Directories.getInstance().saveInputStream(bs, name, Dir.Avatars);
    }

    @Override
    protected void onPostExecute(File file) {
        // Runs on the UI thread and undoes onPreExecute.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (cameraButton != null) {
            cameraButton.setVisibility(View.VISIBLE);
        }
        // The event is posted only when a file path was produced, that is, when a bitmap was
        // uploaded without error.
        if (file != null) {
            new EventNewAvatar(file).post();
        }
    }

    /**
     * Supplied by subclasses, and loadAvatarFromUrl returns the caller's callback here.
     */
    public abstract Callback getCallback();
}
