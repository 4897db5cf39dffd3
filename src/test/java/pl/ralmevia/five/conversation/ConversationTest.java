/*
 * Sends one message from a second user to the first, then has the first user hold that sender as a
 * friend marked blocked on the phone. The test checks that checkMessages counts the message once
 * and stores it locally as deleted. It also checks that the message's creation time becomes the
 * friend's last send, so a second check with the stored friend counts nothing.
 */
package pl.ralmevia.five.conversation;

import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.ralmevia.five.Backend;
import pl.ralmevia.five.application.ThisApplication;
import pl.ralmevia.five.database.models.Friend;
import pl.ralmevia.five.user.ParseUserUtils;
import pl.ralmevia.five.utils.Utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConversationTest {

    @Test
    public void checkingABlockedFriendStoresTheirNewMessagesAsDeletedOnce() throws Exception {
        ParseUser me = Backend.signUp("Me");
        ParseUser sal = Backend.signUp("Sal");
        ParseUserUtils.login(sal);
        // newMessage is given the first user while the second is logged in, so the message goes
        // from the second user to the first.
        Message message = Message.newMessage(me);
        message.addElement("2", "thanks", 3, 0, false);
        message.save();
        ParseUserUtils.login(ParseUser.logIn(me.getUsername(), "secret"));
        Friend friend = new Friend();
        friend.setObjectId(sal.getObjectId());
        friend.setName(sal.getUsername());
        friend.setBlocked(true);
        friend.save(ThisApplication.getUserDatabase());

        // Returns how many messages were handled for this sender; one here, since the single
        // message is new.
        assertEquals(1, Utilities.checkMessages(sal.getObjectId(), friend));

        assertTrue(pl.ralmevia.five.database.models.Message.getMessageById(message.getObjectId()).isDeleted());
        Friend stored = Friend.getFriendById(sal.getObjectId());
        // The last send is taken from the message's creation time, and the second check below
        // compares against this stored value.
        assertEquals(message.getCreatedAt().getTime(), stored.getLastSend());
        // only messages after the last send count
        assertEquals(0, Utilities.checkMessages(sal.getObjectId(), stored));
    }
}
