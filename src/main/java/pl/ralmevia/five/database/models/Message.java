/*
 * Stores chat messages in the user database, provides lookups over them and updates their read
 * state, passing read changes on to Parse. A row starts with a random UUID as its id, and
 * updateObjectId can later replace that id in both the row and the object. Flags are kept as 0/1
 * integers and dates as epoch milliseconds. The static queries quote caller-supplied ids through
 * sqlLiteral before these go into the format-built where clauses.
 */
package pl.ralmevia.five.database.models;

import android.database.DatabaseUtils;

import com.jb.smartkit.smartdatabase.annotations.datasmart.Column;
import com.jb.smartkit.smartdatabase.annotations.datasmart.TableName;
import com.jb.smartkit.smartdatabase.database.SmartDatabase;
import com.jb.smartkit.smartdatabase.database.SmartModel;
import com.parse.ParseObject;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import pl.ralmevia.five.application.ThisApplication;
import pl.ralmevia.five.utils.ParseUtils;

@TableName(Message.TABLE_NAME)
public class Message extends SmartModel {
    public static final String TABLE_NAME = "Message";
    public static final String C_ID = "ID";
    public static final String C_SENDER = "SENDER";
    public static final String C_RECIPIENT = "RECIPIENT";
    public static final String C_IS_NEW = "IS_NEW";
    public static final String C_DATE = "DATE";
    public static final String C_DELETED = "DELETED";
    public static final String C_ONLY_TEXT = "C_ONLY_TEXT";

    /**
     * A random UUID until replaced, so a new message has a key before it is saved.
     */
    @Column(primaryKey = true, value = C_ID)
    private String id = UUID.randomUUID().toString();

    public void setId(String objectId) {
        id = objectId;
    }

    public String getId() {
        return id;
    }

    @Column(value = C_SENDER)
    private String sender;

    public String getSender() {
        return sender;
    }

    public void setSender(String senderId) {
        sender = senderId;
    }

    @Column(value = C_RECIPIENT)
    private String recipient;

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipientId) {
        recipient = recipientId;
    }

    @Column(value = C_IS_NEW)
    private int isNew;

    /**
     * Any stored value other than 1 reads as false; the same holds for isDeleted and isOnlyText.
     */
    public boolean getIsNew() {
        return isNew == 1;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew ? 1 : 0;
    }

    @Column(value = C_DATE)
    private long date;

    public long getDate() {
        return date;
    }

    public void setDate(Date date) {
        // Stores milliseconds since the epoch; a null date throws NullPointerException.
        this.date = date.getTime();
    }

    @Column(value = C_DELETED)
    private int deleted;

    public boolean isDeleted() {
        return deleted == 1;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted ? 1 : 0;
    }

    @Column(value = C_ONLY_TEXT)
    private int onlyText;

    public boolean isOnlyText() {
        return onlyText == 1;
    }

    public void setOnlyText(boolean onlyText) {
        this.onlyText = onlyText ? 1 : 0;
    }

    @SuppressWarnings("unused")
    private boolean DUMMY_CREATE;
    /**
     * Rekeys the stored row with bound arguments, matching on the current id, and then switches
     * the field; the field is switched even when the update throws, because the exception is only
     * printed.
     */
    public void updateObjectId(SmartDatabase db, String newObjectId) {
        try {
            db.getDatabase().execSQL(String.format("UPDATE %s SET %s = ? WHERE %s = ?",
                    Message.TABLE_NAME, Message.C_ID, Message.C_ID), new Object[]{newObjectId, id});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        id = newObjectId;
    }

    //USED BY AVATAR COMPONENT
    public String getUserIdForAvatar() {
        return sender;
    }

    private static CharSequence sqlLiteral(String value) {
        // String.valueOf turns null into the text "null", so a null id matches a row keyed "null"
        // rather than failing; the value is quoted and escaped before it is built into the query,
        // and not being a String it is not escaped again there.
        return new StringBuilder(DatabaseUtils.sqlEscapeString(String.valueOf(value)));
    }

    public static Message getMessageById(String id) {
        return getFirst(Message.class,
                ThisApplication.getUserDatabase(),
                "%s = %s",
                Message.C_ID, sqlLiteral(id));
    }

    /**
     * Only rows whose IS_NEW is 1, meaning still unread, from the given sender.
     */
    public static List<Message> getNewMessagesBySender(String userId) {
        return get(Message.class,
                ThisApplication.getUserDatabase(),
                "%s =%s AND %s = %d", Message.C_SENDER, sqlLiteral(userId),
                Message.C_IS_NEW, 1);
    }

    public static void markNewMessagesAsReadBySender(String senderId) {
        // For each message the method builds a Parse object stub with the same id, calls
        // markAsRead on it and collects its id; the local rows are saved in one batch before Parse
        // is notified.
        List<Message> messages = Message.getNewMessagesBySender(senderId);
        List<String> objectsToUpdate = new LinkedList<>();
        for (Message message : messages) {
            message.setIsNew(false);
            pl.ralmevia.five.conversation.Message parseMessage = ParseObject
                    .createWithoutData(pl.ralmevia.five.conversation.Message.class, message.id);
            parseMessage.markAsRead();
            objectsToUpdate.add(parseMessage.getObjectId());
        }
        saveAll(messages, ThisApplication.getUserDatabase());

        // ParseUtils is not called when the sender had no unread messages.
        if(objectsToUpdate.size() > 0) {
            ParseUtils.messageRead(objectsToUpdate);
        }
    }

    public static void markMessagesAsRead(String[] objectsIds) {
        List<Message> messages = new LinkedList<>();
        Message lastMessage = null;
        // Ids without a local row are skipped, and only the rows that were found get saved.
        for (String objectId : objectsIds) {
            lastMessage = Message.getMessageById(objectId);
            if (lastMessage != null) {
                lastMessage.setIsNew(false);
                messages.add(lastMessage);
            }
        }
        saveAll(messages, ThisApplication.getUserDatabase());
    }

    public static Message getLastMessageFromFriend(String userId) {
        // Returns the sender's newest message, sorted by DATE in descending order.
        return getFirst(Message.class,
                ThisApplication.getUserDatabase(),
                "%s = %s ORDER BY %s DESC", C_SENDER, sqlLiteral(userId), C_DATE);
    }

    public static Message getLastMessage() {
        // DATE > 0 leaves out rows whose date was never set, because the field defaults to 0.
        return getFirst(Message.class,
                ThisApplication.getUserDatabase(),
                "%s > 0 ORDER BY %s DESC", C_DATE, C_DATE);
    }

    public static List<Message> getWholeConversation(String userId, String recipientId) {
        // Matches both directions, user to recipient and recipient to user; the query gives no
        // ORDER BY.
        return get(Message.class,
                ThisApplication.getUserDatabase(),
                "(%s = %s AND %s = %s) OR (%s = %s AND %s = %s)",
                C_SENDER, sqlLiteral(userId), C_RECIPIENT, sqlLiteral(recipientId),
                C_SENDER, sqlLiteral(recipientId), C_RECIPIENT, sqlLiteral(userId));
    }

    public static List<pl.ralmevia.five.conversation.Message> getParseMessagesFromLocalDatabase(String userId, String recipientId) {
        // Builds one Parse stub per local row, in query order, holding only the local id and the
        // sender user; the cast depends on the class name "Message" resolving to the conversation
        // Message subclass.
        List<Message> localMessages = Message.getWholeConversation(userId, recipientId);
        List<pl.ralmevia.five.conversation.Message> result = new LinkedList<>();
        pl.ralmevia.five.conversation.Message  parseObjDummy;
        for(Message localMessage : localMessages) {
            parseObjDummy =  (pl.ralmevia.five.conversation.Message) ParseObject
                    .createWithoutData("Message", localMessage.getId());
            parseObjDummy.put("sender", ParseUtils.getUser(localMessage.getSender()));
            result.add(parseObjDummy);
        }
        return result;
    }

}
