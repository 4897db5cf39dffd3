/*
 * Robolectric tests of ParseUtils against the test Backend. One logs a user in with a locally
 * saved friend and checks that availableNotify pushes a user status message to the friend's
 * channel and saves the flag on the server. The others upload Logo objects and poll updateLogo
 * until the newest one is recorded in preferences. They check the downloaded file and the bitmap
 * getLogo returns, and that a newer logo leaves the earlier bitmap unrecycled.
 */
package pl.ralmevia.five.utils;

import android.graphics.Bitmap;

import com.jb.smartkit.smartdatabase.directories.Directories;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

import pl.ralmevia.five.Backend;
import pl.ralmevia.five.application.Dir;
import pl.ralmevia.five.application.ThisApplication;
import pl.ralmevia.five.database.models.Friend;
import pl.ralmevia.five.user.ParseUserUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ParseUtilsTest {

    @Test
    public void presenceIsSavedAndPushedToTheFriends() throws Exception {
        ParseUser friendUser = Backend.signUp("Bob");
        ParseUser me = Backend.signUp("Ann");
        ParseUserUtils.login(me);
        Friend friend = new Friend();
        // Only the object id is set; that is enough for the push to be addressed to the friend's
        // channel.
        friend.setObjectId(friendUser.getObjectId());
        friend.save(ThisApplication.getUserDatabase());
        // The channel is "ch" followed by the friend's object id; it is subscribed before the push
        // is sent so it is not missed.
        Backend.subscribe("ch" + friendUser.getObjectId());

        ParseUtils.availableNotify(true);

        JSONObject push = Backend.awaitPush("ch" + friendUser.getObjectId(), "user status");
        assertEquals(me.getObjectId(), push.getString("senderId"));
        assertTrue(push.getBoolean("available"));
        // The flag is saved in the background, so the server copy is polled.
        Backend.await(10000, () -> ParseUser.getQuery().get(me.getObjectId()).getBoolean("available"));
    }

    @Test
    public void newestLogoIsDownloadedIntoTheLogoFolder() throws Exception {
        Backend.signUp("Logo");
        ParseObject logo = uploadLogo();

        updateLogo(logo);

        // The file is stored under the logo's object id in the logo directory.
        assertTrue(Directories.getInstance().getPath(logo.getObjectId(), Dir.Logo).exists());
        Bitmap bitmap = ParseUtils.getLogo();
        // 40 is the width of the PNG made by uploadLogo.
        assertEquals(40, bitmap.getWidth());
    }

    @Test
    public void aNewerLogoLeavesTheShownOneDrawable() throws Exception {
        Backend.signUp("Logo");
        updateLogo(uploadLogo());
        Bitmap shown = ParseUtils.getLogo();

        updateLogo(uploadLogo());

        // A newer logo yields a new bitmap instance.
        assertNotSame(shown, ParseUtils.getLogo());
        // The replaced bitmap must stay usable, so a view still drawing it does not hit a recycled
        // bitmap.
        assertFalse(shown.isRecycled());
    }

    private static ParseObject uploadLogo() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 40 by 20 PNG; only its size is checked later.
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ParseFile file = new ParseFile("logo.png", png.toByteArray());
        file.save();
        ParseObject logo = new ParseObject("Logo");
        logo.put("logo", file);
        logo.save();
        return logo;
    }

    /** Asks for the newest logo (again while an earlier fetch still runs) until it is saved. */
    private static void updateLogo(ParseObject logo) throws Exception {
        Backend.await(10000, () -> {
            // Called on each poll, so a call may start while an earlier fetch is still running.
            ParseUtils.updateLogo();
            // Done once the preferences record this logo's object id as the last one.
            return logo.getObjectId().equals(ThisApplication.getUserPreferences().getString(UserPreferences.Key.LAST_LOGO_OBJECT_ID));
        });
    }
}
