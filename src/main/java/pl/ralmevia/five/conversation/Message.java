/*
 * Wraps a Parse "Message" object sent from the current user to a recipient and mirrors it into
 * local database rows. newMessage sets sender, recipient and flags. addElement appends
 * MessageElements to an in-memory list that is also stored in the message_elements field.
 * saveLocally writes a local Message plus one MessageGesture per element and keeps them in
 * lastSave and lastElementsSave. Once the Parse object has an objectId, updateObjectId rewrites
 * those same local rows with server ids. So saveLocally must run before updateObjectId, and no
 * elements may be added or removed between the two calls.
 */
package pl.ralmevia.five.conversation;

import com.jb.smartkit.smartdatabase.database.SmartModel;
import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import pl.ralmevia.five.application.ThisApplication;
import pl.ralmevia.five.database.models.MessageGesture;
import pl.ralmevia.five.user.ParseUserUtils;

@ParseClassName(Message.NAME)
public class Message extends ParseObject {

    private static final String TAG = "message";
    public static final String NAME = "Message";
    public static final String SENDER = "sender";
    private static final String RECIPIENT = "recipient";
    private static final String DELETED_BY_SENDER = "deletedBySender";
    private static final String DELETED_BY_RECIPIENT = "deletedByRecipient";
    private static final String ORDER_COUNT = "orderCount";
    private static final String MESSAGE_ELEMENTS = "message_elements";
    private static final String CREATED_AT = "createdAt";
    private static final String IS_NEW = "isNew";
    private static final String ONLY_TEXT = "onlyText";
    private static final String MESSAGE = "message";

    /**
     * Null until saveLocally runs; getMessage returns null and updateObjectId fails before that.
     */
    private pl.ralmevia.five.database.models.Message lastSave;
    private List<MessageGesture> lastElementsSave;

    public static Message newMessage(ParseUser recipient) {
        Message message = new Message();
        message.put(SENDER, ParseUserUtils.getCurrentUser());
        message.put(RECIPIENT, recipient);
        message.put(IS_NEW, true);
        message.put(Message.DELETED_BY_SENDER, false);
        message.put(Message.DELETED_BY_RECIPIENT, false);
        message.setOnlyText(false);

        return message;
    }

    public pl.ralmevia.five.database.models.Message getMessage() {
        return lastSave;
    }

    public ParseUser getRecipient() {
        return getParseUser(RECIPIENT);
    }

    public ParseUser getSender() {
        return getParseUser(SENDER);
    }

    /**
     * Holds only elements added through addElement on this instance. getMessageElements reads the
     * stored field instead, so for a message loaded from the server this list can be empty while
     * that field is not.
     */
    private List<MessageElement> messageElements = new ArrayList<MessageElement>();

    public void setOnlyText(boolean onlyText) {
        put(ONLY_TEXT, onlyText);
    }

    public boolean isOnlyText() {
        return getBoolean(ONLY_TEXT);
    }

    /**
     * Deletion is tracked per side: the sender's flag applies when the current user's objectId
     * equals the sender's, otherwise the recipient's flag.
     */
    public boolean isDeleted() {
        ParseUser user = ParseUserUtils.getCurrentUser();
        if (getSender().getObjectId().equals(user.getObjectId()))
            return getBoolean(DELETED_BY_SENDER);
        else
            return getBoolean(DELETED_BY_RECIPIENT);
    }

    public void setDeleted(){
        ParseUser user = ParseUserUtils.getCurrentUser();
        if (getSender().getObjectId().equals(user.getObjectId()))
            put(DELETED_BY_SENDER, true);
        else
            put(DELETED_BY_RECIPIENT, true);
    }

    public void setOrderCount(int number) {
        put(ORDER_COUNT, number);
    }

    public Date getDate() {
        return getCreatedAt();
    }

    public int getOrderCount() {
        // Precondition: orderCount must hold an Integer, because the cast result is unboxed to
        // int.
        return (Integer) getNumber(ORDER_COUNT);
    }

    public boolean isNew() {
        return getBoolean(IS_NEW);
    }

    public void addElement(String wordId, String text, int mimicry, int hair, boolean onlyText) {
        // Each new element's order is orderCount after the increment, so a message at 2 gives its
        // next element order 3.
        increment(ORDER_COUNT, 1);
        messageElements.add(MessageElement.getElement(getOrderCount(), wordId, text, this, mimicry, hair, onlyText));
        put(MESSAGE_ELEMENTS, messageElements);
    }

    /**
     * On an empty list, index is -1 and nothing changes; otherwise list size and orderCount both
     * drop by one.
     */
    public void deleteLastElement() {
        int index = messageElements.size() - 1;
        if (index != -1) {
            messageElements.remove(index);
            increment(ORDER_COUNT, -1);
        }
    }

    public List<MessageElement> getMessageElements() {
        return getList(MESSAGE_ELEMENTS);
    }

    public boolean saveLocally(Date date){
        lastSave = new pl.ralmevia.five.database.models.Message();
        lastSave.setSender(getSender().getObjectId());
        lastSave.setRecipient(getRecipient().getObjectId());
        lastSave.setDate(date);
        lastSave.setDeleted(isDeleted());
        lastSave.setIsNew(isNew());
        // Gestures get lastSave's id as read before lastSave.save. The result ANDs every element's
        // onlyText, so an empty element list yields true, and that value is also written back to
        // the Parse field.
        lastSave.setOnlyText(saveMessageElementsLocally(lastSave.getId()));
        setOnlyText(lastSave.isOnlyText());

        return lastSave.save(ThisApplication.getUserDatabase());
    }

    public void updateObjectId(){
        lastSave.updateObjectId(ThisApplication.getUserDatabase(), getObjectId());
        updateElementsObjectsId(getObjectId());
    }

    /**
     * Pairs the i-th element with the i-th saved gesture. The element list must therefore have the
     * same length and order as when saveMessageElementsLocally built lastElementsSave. Does
     * nothing if that method never ran.
     */
    public void updateElementsObjectsId(final String newMessageId){
        if(lastElementsSave != null){
            int i = 0;
            for (MessageElement element : messageElements) {
                MessageGesture gesture = lastElementsSave.get(i++);
                gesture.setId(element.getObjectId());
                gesture.setMessageId(newMessageId);
            }

            SmartModel.saveAll(lastElementsSave, ThisApplication.getUserDatabase());
        }
    }

    public boolean saveMessageElementsLocally(final String messageId){
        boolean isOnlyText = true;

        lastElementsSave = new LinkedList<>();

        for (MessageElement element : messageElements) {
            MessageGesture gesture = new MessageGesture();
            gesture.setOrder(element.getOrder());
            gesture.setText(element.getText());
            gesture.setGestureId(element.getWordId());
            gesture.setMessageId(messageId);
            gesture.setType(element.getType());
            gesture.setMimicry(element.getMimicry());
            gesture.setHair(element.getHair());
            lastElementsSave.add(gesture);
            isOnlyText = isOnlyText && element.onlyText;
        }
        SmartModel.saveAll(lastElementsSave, ThisApplication.getUserDatabase());

        return isOnlyText;
    }

    /**
     * saveEventually queues the change, so the flag may reach the server later than the local
     * state changes.
     */
    public void markAsRead(){
        put(IS_NEW, false);
        saveEventually();
    }
}
