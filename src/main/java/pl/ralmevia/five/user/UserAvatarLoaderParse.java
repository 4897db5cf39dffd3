/*
 * Fetches a user's Parse avatar in the background and returns it as a bitmap. It returns null when
 * the name stored in preferences for that user matches the current image, since that avatar is
 * taken to be cached already. With saveInLocal set, a fresh download is also written locally and
 * its name recorded, so the next run skips it.
 */
package pl.ralmevia.five.user;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;

import pl.ralmevia.five.application.ThisApplication;
import pl.ralmevia.five.utils.UserPreferences;

public class UserAvatarLoaderParse extends AsyncTask<Void, Void, Bitmap> {

    private ParseUser user;
    private boolean saveInLocal;


    public UserAvatarLoaderParse(ParseUser user, boolean saveInLocal) {
        this.user = user;
        this.saveInLocal = saveInLocal;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {

        Bitmap bitmap = null;
        try {
            if (user != null) {
                // Loads the user's data from the server only when it is not loaded yet, so the
                // image field can be read below.
                user.fetchIfNeeded();
                String lastAvatarName = ThisApplication.getUserPreferences().getString(UserPreferences.Key.LAST_AVATAR_NAME.toString() + "_" + user.getObjectId());
                ParseFile image = user.getParseFile("image");
                if (image != null) {
                    // The names are compared ignoring case, so a stored "abc.png" and a server
                    // "ABC.png" count as the same file and nothing is downloaded.
                    if (!TextUtils.isEmpty(lastAvatarName) && lastAvatarName.equalsIgnoreCase(image.getName())) {
                        Log.d("Avatar", "Last Avatar available");
                    } else {
                        try {
                            byte[] byteArray = image.getData();
                            if (byteArray != null && byteArray.length > 0) {
                                bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                                // Caching needs both the flag and a decodable bitmap, so
                                // undecodable bytes never record a name.
                                if (saveInLocal && bitmap != null) {
                                    UserAvatarLoader.saveLocal(bitmap, image.getName());
                                    ThisApplication.getUserPreferences().set(UserPreferences.Key.LAST_AVATAR_NAME.toString() + "_" + user.getObjectId(), image.getName());
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Null for a null user, no image, an avatar already cached, or any failure.
        return bitmap;
    }
}
