/*
 * Models a contact of the user, stored in the user database and keyed by a server object id, and
 * merges these rows with the phone's address book. Phone numbers are reduced to digits on entry.
 * equals treats two friends as the same when one number contains the other, and the contact merges
 * rely on this through List.contains. Static helpers look rows up by object id, change them and
 * save them locally. For rows with a connection id they also queue the same change on a Parse
 * UserFriends object. There are two orderings: compareTo by name, and the comparator by full name
 * for app users.
 */
package pl.ralmevia.five.database.models;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.jb.smartkit.smartdatabase.annotations.datasmart.Column;
import com.jb.smartkit.smartdatabase.annotations.datasmart.TableName;
import com.jb.smartkit.smartdatabase.database.SmartModel;
import com.parse.ParseObject;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import pl.ralmevia.five.application.ThisApplication;
import pl.ralmevia.five.database.parsemodels.UserFriends;

@TableName(Friend.TABLE_NAME)
public class Friend extends SmartModel implements Comparable<Friend>, Serializable
{

    private static final long serialVersionUID = 1L;
    /**
     * Server object id; hasApp, equals and the lookups key on it, and friends built from phone
     * contacts leave it null.
     */
    @Column(primaryKey = true, value = Friend.C_OBJECT_ID)
    private String objectId;
    @Column(Friend.C_NAME)
    private String name;
    @Column(Friend.C_SURNAME)
    private String surname;
    @Column(Friend.C_FIRST_NAME)
    private String firstName;
    /**
     * Time of the last send in milliseconds, as given by Date.getTime in updateLastSend.
     */
    @Column(Friend.C_LAST_SEND)
    private long lastSend;
    @Column(Friend.C_LAST_SEND_TRANSCRIPT)
    private String lastSendTranscript;
    @Column(Friend.C_NR_TEL)
    private String nrTel;
    /**
     * Stored as 1 for blocked and 0 otherwise; isBlocked treats only exactly 1 as true.
     */
    @Column(Friend.C_BLOCKED)
    private int blocked;
    /**
     * Id of the Parse UserFriends object for this friend; when null the update methods change only
     * the local row.
     */
    @Column(Friend.C_OBJECT_ID_CONNECTION)
    public String objectIdConnection;
    /**
     * Same 1/0 encoding as blocked.
     */
    @Column(C_IS_AVAILABLE)
    public int isAvailable;

    public Friend()
    {
        super();
    }

    public String getObjectIdConnection()
    {
        return objectIdConnection;
    }

    public void setObjectIdConnection(String objectIdConnection)
    {
        this.objectIdConnection = objectIdConnection;
    }

    public String getObjectId()
    {
        return objectId;
    }

    public void setObjectId(String objectId)
    {
        this.objectId = objectId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public long getLastSend()
    {
        return lastSend;
    }

    public void setLastSend(long lastSend)
    {
        this.lastSend = lastSend;
    }

    public String getLastSendTranscript()
    {
        return lastSendTranscript;
    }

    public void setLastSendTranscript(String lastSendTranscript)
    {
        this.lastSendTranscript = lastSendTranscript;
    }

    public String getNrTel()
    {
        return nrTel;
    }

    public void setNrTel(String nrTel)
    {
        //keep only the digits
        if (nrTel == null)
            this.nrTel = null;
        else
        {
            // Example: "+48 (12) 345" becomes "4812345"; input with no digits gives an empty
            // string, not null.
            StringBuilder newNr = new StringBuilder();
            for (int i = 0; i < nrTel.length(); i++)
            {
                char c = nrTel.charAt(i);
                if (Character.isDigit(c))
                    newNr.append(c);
            }
            this.nrTel = newNr.toString();
        }
    }

    public boolean hasApp()
    {
        // True for any non-empty object id, so friends built from phone contacts count as not
        // having the app.
        return !TextUtils.isEmpty(objectId);
    }

    public boolean isBlocked()
    {
        return blocked == 1;
    }

    public void setBlocked(boolean blocked)
    {
        this.blocked = blocked ? 1 : 0;
    }

    public String getSurname()
    {
        return surname;
    }

    public void setSurname(String surname)
    {
        this.surname = surname;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    public boolean getIsAvailable()
    {
        return isAvailable == 1;
    }

    public void setIsAvailable(boolean isAvailable)
    {
        if (isAvailable)
            this.isAvailable = 1;
        else
            this.isAvailable = 0;
    }

    @Override public int hashCode()
    {
        // Hashes the digits-only number when present, otherwise defers to the superclass.
        if (nrTel != null)
        {
            return nrTel.hashCode();
        }
        else
        {
            return super.hashCode();
        }
    }

    @Override public boolean equals(Object o)
    {
        // Matches by containment: "48123456789" and "123456789" are equal because the longer
        // number contains the shorter. An empty number is contained in every number, so it equals
        // any friend whose number is not null.
        if (nrTel != null && o != null && o instanceof Friend && ((Friend)o).nrTel != null)
        {
            if (nrTel.length() > ((Friend)o).nrTel.length())
            {
                return nrTel.contains(((Friend)o).nrTel);
            }
            else
            {
                return ((Friend)o).nrTel.contains(nrTel);
            }
        }
        else if (o != null && o instanceof Friend && objectId != null)
        {
            return objectId.equals(((Friend)o).objectId);
        }
        else
        {
            // With no number pair and no object id, equality is left to the superclass.
            return super.equals(o);
        }
    }

    @Override public int compareTo(Friend another)
    {
        // Case-insensitive order by the name field; a null name on either side throws
        // NullPointerException.
        return getName().compareToIgnoreCase(another.getName());
    }

    @Override public String toString()
    {
        return toString(firstName, surname, name, nrTel);
    }

    /**
     * Picks a display label by priority: "first surname" when both are set, else the first name,
     * the surname, the name, the number, and finally an empty string. Example: firstName "Ann" and
     * an empty surname give "Ann".
     */
    public static String toString(String firstName, String surname, String name, String nrTel)
    {
        if (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(surname))
        {
            firstName = firstName + " " + surname;
        }
        else
        {
            // A non-empty first name on its own is kept unchanged.
            if (!TextUtils.isEmpty(firstName))
            {
            }
            else if (!TextUtils.isEmpty(surname))
            {
                firstName = surname;
            }
            else if (!TextUtils.isEmpty(name))
            {
                firstName = name;
            }
            else if (!TextUtils.isEmpty(nrTel))
            {
                firstName = nrTel;
            }
            else
            {
                firstName = "";
            }
        }
        return firstName;
    }

    public static Comparator<Friend> comparator = new Comparator<Friend>()
    {

        @Override public int compare(Friend lhs, Friend rhs)
        {
            String lhsComp = prepareCompare(lhs);
            String rhsComp = prepareCompare(rhs);
            return lhsComp.compareToIgnoreCase(rhsComp);
        }

        private String prepareCompare(Friend f)
        {
            // App users sort by first name and surname joined with no space, e.g. "Ann" and "Lee"
            // give "AnnLee", or by name when both are empty; everyone else sorts by name. A null
            // key makes compareToIgnoreCase throw.
            if (f.hasApp())
            {
                if (TextUtils.isEmpty(f.getFirstName()) && TextUtils.isEmpty(f.getSurname()))
                {
                    return f.name;
                }
                else
                {
                    return String.format("%s%s", (TextUtils.isEmpty(f.getFirstName()) ? "" : f.getFirstName()),
                            (TextUtils.isEmpty(f.getSurname()) ? "" : f.getSurname()));
                }
            }
            else
            {
                return f.getName();
            }
        }

    };

    /**
     * Returns the stored friends plus each phone contact whose number matches none of them, sorted
     * by compareTo. Because contains uses equals, a contact whose digits contain, or are contained
     * in, a stored or already added number is dropped, so a repeated number appears once.
     */
    public static List<Friend> getFriendsWithContacts(Context context)
    {
        List<Friend> friends = get(Friend.class, ThisApplication.getUserDatabase(), "");

        //get friends from contacts
        ContentResolver cr = context.getContentResolver();
        // Reads the name and number of each phone entry, ordered by display name; TYPE is
        // requested but never read.
        Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE }, null, null,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");

        while (phones.moveToNext())
        {
            String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

            Friend f = new Friend();
            f.setName(name);
            f.setNrTel(phoneNumber);
            if (!friends.contains(f))
                friends.add(f);
        }
        phones.close();

        // Sorts by name through compareTo, so any entry with a null name makes the sort throw.
        Collections.sort(friends);
        return friends;
    }

    /**
     * Returns only the phone contacts whose number matches no stored friend, in display-name
     * order. Matches are checked against stored rows alone, so two contacts with the same number
     * both appear.
     */
    public static List<Friend> getFriendsNotVerified(Context context)
    {
        List<Friend> friends = get(Friend.class, ThisApplication.getUserDatabase(), "");
        List<Friend> notVerified = new LinkedList<>();

        //get friends from contacts
        ContentResolver cr = context.getContentResolver();
        Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE }, null, null,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");

        while (phones.moveToNext())
        {
            String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

            Friend f = new Friend();
            f.setName(name);
            f.setNrTel(phoneNumber);
            if (!friends.contains(f))
                notVerified.add(f);
        }
        phones.close();

        return notVerified;
    }

    public static Friend getFriendById(String id)
    {
        // A null id becomes the text null through String.valueOf, so the query looks for the
        // quoted text null.
        return getFirst(Friend.class, ThisApplication.getUserDatabase(), "OBJECT_ID=%s", sqlLiteral(id));
    }

    /**
     * sqlEscapeString wraps the value in single quotes and doubles any inner quote, e.g. O'x
     * becomes 'O''x'.
     */
    private static CharSequence sqlLiteral(String value)
    {
        // Not a String, so the query's own escaping leaves the quoted literal as it is.
        return new StringBuilder(DatabaseUtils.sqlEscapeString(String.valueOf(value)));
    }

    public static List<Friend> getAllFriends()
    {
        // Selects rows whose OBJECT_ID differs from a; under SQL rules a NULL OBJECT_ID does not
        // satisfy <>, so such rows are left out.
        return get(Friend.class, ThisApplication.getUserDatabase(), "OBJECT_ID<> '%s'", "a");
    }

    public static void setUserAvailabilityById(String userId, boolean availability)
    {
        // Does nothing when no row has this id.
        Friend f = Friend.getFriendById(userId);
        if (f != null)
        {
            f.setIsAvailable(availability);
            f.save(ThisApplication.getUserDatabase());
        }
    }

    public static void updateTranscript(String userId, String transcript)
    {
        // Looks the row up by object id, escaped the same way as in getFriendById; nothing happens
        // when no row matches.
        Friend friend = Friend.getFirst(Friend.class, ThisApplication.getUserDatabase(), "%s = %s", Friend.C_OBJECT_ID, sqlLiteral(userId));
        if (friend != null)
        {
            friend.setLastSendTranscript(transcript);
            friend.save(ThisApplication.getUserDatabase());

            // createWithoutData makes a reference to the existing server object without fetching
            // it, and saveEventually queues the write until the network allows it.
            if (friend.getObjectIdConnection() != null)
            {
                UserFriends userFriends = ParseObject.createWithoutData(UserFriends.class, friend.getObjectIdConnection());
                userFriends.put("lastTranscription", transcript);
                userFriends.saveEventually();
            }
        }
    }

    public void updateLastSend(Date date)
    {
        // The local row keeps milliseconds while the server object receives the Date itself under
        // the LAST_SEND key; a null date throws before anything is saved.
        setLastSend(date.getTime());
        save(ThisApplication.getUserDatabase());

        if (getObjectIdConnection() != null)
        {
            UserFriends userFriends = ParseObject.createWithoutData(UserFriends.class, getObjectIdConnection());
            userFriends.put(C_LAST_SEND, date);
            userFriends.saveEventually();
        }
    }

    public static void updateLastSend(String userId, Date date)
    {

        // Finds the row by object id and hands over to the instance method, doing nothing when no
        // row matches.
        Friend friend = Friend.getFirst(Friend.class, ThisApplication.getUserDatabase(), "%s = %s", Friend.C_OBJECT_ID, sqlLiteral(userId));
        if (friend != null)
        {
            friend.updateLastSend(date);
        }
    }

    public final static String TABLE_NAME = "Friend";
    public final static String C_OBJECT_ID = "OBJECT_ID";
    public final static String C_NAME = "NAME";
    public final static String C_SURNAME = "SURNAME";
    public final static String C_FIRST_NAME = "FIRST_NAME";
    public final static String C_LAST_SEND = "LAST_SEND";
    public final static String C_LAST_SEND_TRANSCRIPT = "LAST_SEND_TRANSCRIPT";
    public final static String C_NR_TEL = "NR_TEL";
    public final static String C_BLOCKED = "BLOCKED";
    public final static String C_OBJECT_ID_CONNECTION = "OBJECT_ID_CONNCTION";
    public final static String C_IS_AVAILABLE = "AVAILABLE";
}
