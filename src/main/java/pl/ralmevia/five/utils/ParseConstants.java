/*
 * Holds the Parse table names and field keys the app reads and writes, grouped into table names,
 * user fields, fields shared by all objects, and message and logo fields, plus one numeric
 * timeout.
 */
package pl.ralmevia.five.utils;

/**
 * Class stores all the global parse constants
 * for easy modification and reference
 */
public class ParseConstants {

    // BACKEND
    public static final String USER_TABLE = "User";
    public static final String LOGO_TABLE = "Logo";
    public static final String MESSAGE_TABLE = "Message";
    public static final String MESSAGE_ELEMENT_TABLE = "MessageElement";
    // FRONTEND
    public static final String USER_FIRSTNAME = "firstname";
    public static final String USER_SURNAME = "surname";
    public static final String USER_USERNAME = "username";
    public static final String USER_AVATAR = "image";
    public static final String USER_PHONE_NUMBER = "phone";
    public static final String USER_PHONE_NUMBER_RAW = "phoneRaw";
    public static final String USER_EMAIL = "email";
    public static final String USER_MALE = "male";
    public static final String USER_BIRTHDAY = "birthday";
    public static final String USER_PHONE_VERIFIED = "phoneNumberVerified";
    public static final String USER_FROM_FB = "fromFB";
    public static final String USER_AVAILABLE = "available";
    public static final String USER_GESTURES_VERSION_ID = "GesturesVersionId";

    // SHARED
    public static final String COMMON_OBJECT_ID = "objectId";
    public static final String COMMON_CREATED_AT = "createdAt";

    // OTHERS
    public static final String USER_QUERY_FIELD = "queryField";
    /**
     * Holds the same key as COMMON_CREATED_AT, so both constants name one createdAt field.
     */
    public static final String CREATED_AT = "createdAt";
    public static final String LOGO_IMG = "logo";
    public static final String MESSAGE_SENDER = "sender";
    public static final String MESSAGE_RECIPIENT = "recipient";
    public static final String MESSAGE_ELEMENTS = "message_elements";
    /**
     * MESSAGE_PARENT and MESSAGE_CONTENT both hold the key message, so they address the same field
     * name on whichever object they are used with.
     */
    public static final String MESSAGE_PARENT = "message";
    public static final String MESSAGE_CONTENT = "message";

    public static final String MESSAGE_IS_NEW = "isNew";
    /**
     * One flag per side, so a message can be marked deleted by its sender and by its recipient
     * independently.
     */
    public static final String MESSAGE_DELETED_BY_SENDER = "deletedBySender";
    public static final String MESSAGE_DELETED_BY_RECIPIENT = "deletedByRecipient";

    /**
     * The only non-string constant; its unit is set by the code that reads it.
     */
    public static final int TIMEOUT = 1000;
}
