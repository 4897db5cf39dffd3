/*
 * Stores one gesture entry of a message: which gesture it is, its position by order, optional
 * text, and the mimicry and hair choices. A row links to its message only through the MESSAGE_ID
 * string. The key column is named OBJECT_ID and defaults to a random UUID.
 */
package pl.ralmevia.five.database.models;

import android.text.TextUtils;

import com.jb.smartkit.smartdatabase.annotations.datasmart.Column;
import com.jb.smartkit.smartdatabase.annotations.datasmart.TableName;
import com.jb.smartkit.smartdatabase.database.SmartModel;

import java.util.UUID;

@TableName(MessageGesture.TABLE_NAME)
public class MessageGesture extends SmartModel {
    public static final String TABLE_NAME = "MessageGesture";
    public static final String C_GESTURE_ID = "GESTURE_ID";
    public static final String C_ID = "OBJECT_ID";
    public static final String C_TYPE = "TYPE";
    public static final String C_MIMICRY = "MIMICRY";
    public static final String C_HAIR = "HAIR";
    public static final String C_TEXT = "C_TEXT";
    public static final String C_ORDER = "C_ORDER";
    public static final String C_MESSAGE_ID = "MESSAGE_ID";

    @Column(primaryKey = true, value = C_ID)
    private String id = UUID.randomUUID().toString();

    @Column(value = C_GESTURE_ID)
    private Long gestureId;

    @Column(value = C_MESSAGE_ID)
    private String messageId;

    @Column(value = C_TEXT)
    private String text;

    @Column(value = C_ORDER)
    private int order;

    /**
     * Null until setType is called; after that it holds 1 for a static gesture and 0 otherwise.
     */
    @Column(value = C_TYPE)
    private Integer type;

    /**
     * Boxed, so an unset mimicry or hair choice stays null instead of 0.
     */
    @Column(value = C_MIMICRY)
    private Integer mimicry;

    @Column(value = C_HAIR)
    private Integer hair;

    public Long getGestureId() {
        return gestureId;
    }

    public void setGestureId(Long gestureId) {
        this.gestureId = gestureId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public Integer getType() {
        return type;
    }

    /**
     * Takes a boolean while getType returns the stored Integer, so setType(true) followed by
     * getType() gives 1.
     */
    public void setType(boolean isStatic) {
        this.type = isStatic ? 1 : 0;
    }

    public Integer getMimicry() {
        return mimicry;
    }

    public void setMimicry(Integer mimicry) {
        this.mimicry = mimicry;
    }

    public Integer getHair() {
        return hair;
    }

    public void setHair(Integer hair) {
        this.hair = hair;
    }

    @Override
    public String toString() {
        return TextUtils.isEmpty(getText()) ? "" : getText();
    }
}
