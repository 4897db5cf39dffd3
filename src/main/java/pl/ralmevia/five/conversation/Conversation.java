// SKELETON: compile-only placeholder; the issue that owns this class replaces it.
package pl.ralmevia.five.conversation;

import com.parse.ParseUser;

import java.util.Date;
import java.util.List;

public class Conversation {
    public static void getAllMessagesForSync() {}
    public static List<Message> getNewMessages(ParseUser sender, Date since) { return null; }
    public static long saveMessagesLocally(List<Message> messages, Object unused, boolean blocked) { return -1; }
}
