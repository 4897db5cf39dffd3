/*
 * Parse object for one piece of a message: its position, an optional word id stored as a string,
 * text, a type flag, and mimicry and hair values. getElement builds one, and Message.addElement
 * and Message.saveMessageElementsLocally consume it. Getters fall back to defaults when fields are
 * missing. onlyText lives only in memory and is never stored in Parse.
 */
package pl.ralmevia.five.conversation;

import android.util.Log;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("MessageElement")
public class MessageElement extends ParseObject {

    private static final String ORDER = "order";
    private static final String WORD_ID = "wordId";
    private static final String TEXT = "text";
    private static final String TYPE = "type";
    private static final String MIMICRY = "mimicry";
    private static final String HAIR = "hair";

    /**
     * Not put into the Parse object, so an element fetched from the server has false here whatever
     * was set when it was built.
     */
    protected boolean onlyText;

    @Override
    public String toString() {
        return getText();
    }

    public static MessageElement getElement(
            int order,
            String wordId,
            String text,
            Message message,
            int mimicry,
            int hair,
            boolean onlyText
    ) {
        MessageElement element = new MessageElement();
        element.setOrder(order);
        element.setWordId(wordId);
        element.setText(text);
        // Type is true exactly when a word id was given; getWordId reads the stored id only in
        // that case.
        element.setType(wordId != null);
        element.setMimicry(mimicry);
        element.setHair(hair);
        element.onlyText = onlyText;

        return element;
    }

    /**
     * Returns 0 when order is missing or not an Integer, since the cast failure is caught.
     */
    public int getOrder() {
        int result = 0;
        try {
            result = (Integer) getNumber(ORDER);
        } catch (Exception e) {
        }
        return result;
    }

    // return the word id if getType() returns true and it can be parsed, otherwise null
    public Long getWordId() {

        Long result = null;
        if (getType()) {
            final String wordIdString = getString(WORD_ID);

            try {
                // A non-numeric string, such as one containing letters, logs and leaves the result
                // null.
                result = Long.parseLong(wordIdString);
            } catch (Exception e) {
                Log.d("PARSE", "NO WORD ID SET");
            }
        }
        return result;
    }

    public String getText() {
        return getString(TEXT);
    }

    public boolean getType() {
        return getBoolean(TYPE);
    }

    public int getMimicry() {
        Number mimicry = getNumber(MIMICRY);
        return mimicry != null ? mimicry.intValue() : 3; // 3 is default
    }

    public int getHair() {
        Number hair = getNumber(HAIR);
        // A missing hair value gives 0. A stored value must be an Integer, because it is cast
        // instead of converted.
        return hair != null ? (Integer) hair : 0;
    }

    public void setOrder(int order) {
        put(ORDER, order);
    }

    /**
     * A null id leaves the field unchanged, so an id set earlier stays stored.
     */
    public void setWordId(String wordId) {
        if (wordId != null) {
            put(WORD_ID, wordId);
        }
    }

    public void setText(String text) {
        put(TEXT, text);
    }

    public void setType(boolean isGesture) {
        put(TYPE, isGesture);
    }

    public void setMimicry(int mimicry) {
        put(MIMICRY, mimicry);
    }

    public void setHair(int hair) {
        put(HAIR, hair);
    }
}
