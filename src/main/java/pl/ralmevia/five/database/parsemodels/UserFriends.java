/*
 * Keeps a server-side ParseObject class of user-to-user connections in step with the local Friend
 * table. Each connection row links the current user (ME) to another user (FRIEND) and carries
 * flags such as BLOCKED and AVAILABLE. updateAllFriendUsers is the main sync path. It first runs
 * getAllFriends to fetch connections whose friend is not yet stored locally and turns their users
 * into Friend rows. It then runs checkForFriendsUpdate, which looks up unverified contacts by
 * phone and creates new connections through addFriends. The queries use synchronous find and fetch
 * calls, so these methods block the calling thread until the server answers.
 */
package pl.ralmevia.five.database.parsemodels;

import android.content.Context;

import com.jb.smartkit.smartdatabase.database.SmartModel;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import pl.ralmevia.five.application.ThisApplication;
import pl.ralmevia.five.database.models.Friend;
import pl.ralmevia.five.user.ParseUserUtils;

/**
 * The annotation binds this subclass to the server class named by NAME, so queries on
 * UserFriends.class read and write those rows.
 */
@ParseClassName(UserFriends.NAME)
public class UserFriends extends ParseObject {
    public static final String NAME = "UserFriend";

    /**
     * Column keys of a connection row: ME and FRIEND hold user pointers, and the others hold the
     * flags, text and date that updateAllFriendUsers copies into a Friend.
     */
    public static final String ME = "me";
    public static final String FRIEND = "friend";
    public static final String IF_CONVERSATION = "ifConversation";
    public static final String LAST_TRANSCRIPTION = "lastTranscription";
    public static final String AVAILABLE = "available";
    public static final String BLOCKED = "blocked";
    public static final String LAST_SEND = "LAST_SEND";

    /**
     * Takes the connection's objectId, not the friend user's, because createWithoutData addresses
     * the UserFriend row itself; the local Friend row is matched on OBJECT_ID_CONNCTION with the
     * same value.
     */
    public static void blockUser(String connectionObjectId, boolean block) {

        // createWithoutData yields a pointer-only object, so the save sends just the BLOCKED
        // field. saveEventually queues it until the network allows, while the local update below
        // takes effect at once.
        UserFriends userFriends = createWithoutData(UserFriends.class, connectionObjectId);
        userFriends.put(BLOCKED, block);
        userFriends.saveEventually();

        // The flag is bound as 1 or 0 and rows are matched by connection id, so no Friend needs
        // loading first.
        ThisApplication.getUserDatabase().getDatabase().execSQL(String.format("UPDATE %s SET %s = ? WHERE %s = ?", Friend.TABLE_NAME, Friend.C_BLOCKED, Friend.C_OBJECT_ID_CONNECTION), new Object[]{block ? 1 : 0, connectionObjectId});
    }

    /**
     * Same remote update as the id overload, but the local change goes through the given model, so
     * its in-memory blocked flag changes too.
     */
    public static void blockUser(Friend friend, boolean block) {

        UserFriends userFriends = createWithoutData(UserFriends.class, friend.getObjectIdConnection());
        userFriends.put(BLOCKED, block);
        userFriends.saveEventually();

        friend.setBlocked(block);
        friend.save(ThisApplication.getUserDatabase());
    }

    /**
     * Reports through the callback instead of returning. success gets the current user's
     * connections whose friend user is not among the local Friend rows, and error is called on any
     * exception.
     */
    public static void getAllFriends(ConnectionStatus connectionStatus) {

        List<String> myFriends = new LinkedList<>();
        List<Friend> friendList = Friend.get(Friend.class, ThisApplication.getUserDatabase(), "");

        for (Friend f : friendList) {
            // A Friend's objectId holds the friend user's id, as set in updateAllFriendUsers,
            // which is what the inner query compares against.
            myFriends.add(f.getObjectId());
        }

        ParseUser initiator = ParseUserUtils.getCurrentUser();

        ParseQuery<UserFriends> query = ParseQuery.getQuery(UserFriends.class);
        query.whereEqualTo(ME, initiator);

        // skip connections to users that are already stored locally
        ParseQuery<ParseUser> innerQuery = ParseUser.getQuery();
        innerQuery.whereContainedIn("objectId", myFriends);

        query.whereDoesNotMatchQuery(FRIEND, innerQuery);

        try {
            // find blocks until the server replies, and at most 1000 connections come back in one
            // call.
            List<UserFriends> friends = query.setLimit(1000).find();
            connectionStatus.success(friends.toArray(new UserFriends[]{}));
        } catch (Exception e) {
            e.printStackTrace();
            connectionStatus.error();
        }
    }

    /**
     * error is forwarded only when fetching connections fails. Otherwise the chain ends with
     * success called with no connections, after both the new friends and the phone matches are
     * saved.
     */
    public static void updateAllFriendUsers(final Context context, final ConnectionStatus connectionStatus) {

        UserFriends.getAllFriends(new UserFriends.ConnectionStatus() {
            @Override
            public void success(UserFriends... userFriendses) {

                List<SmartModel> toSave = new LinkedList<SmartModel>();
                for (UserFriends friend : userFriendses) {

                    // A connection whose FRIEND pointer is unset is skipped.
                    ParseUser user = friend.getParseUser(UserFriends.FRIEND);
                    if (user != null) {
                        final Friend newFriend = new Friend();
                        try {
                            // The pointer may carry only an id, so the user is fetched before its
                            // fields are read. A ParseException drops just this connection and the
                            // loop goes on.
                            user.fetchIfNeeded();
                            newFriend.setName(user.getUsername());
                            newFriend.setFirstName(user.getString("firstname"));
                            newFriend.setSurname(user.getString("surname"));
                            newFriend.setObjectId(user.getObjectId());
                            newFriend.setNrTel(user.getString("phone"));
                            newFriend.setBlocked(friend.getBoolean(UserFriends.BLOCKED));
                            newFriend.setIsAvailable(friend.getBoolean(UserFriends.AVAILABLE));
                            // Storing the connection row's own id lets blockUser address this row
                            // later.
                            newFriend.setObjectIdConnection(friend.getObjectId());
                            newFriend.setLastSendTranscript(friend.getString(UserFriends.LAST_TRANSCRIPTION));

                            Date lastSend = friend.getDate(UserFriends.LAST_SEND);
                            // LAST_SEND is kept in epoch milliseconds; an unset date leaves the
                            // Friend's default.
                            if (lastSend != null)
                                newFriend.setLastSend(lastSend.getTime());

                            toSave.add(newFriend);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Saved in one call after every connection is handled, before the phone lookup
                // starts.
                SmartModel.saveAll(toSave, ThisApplication.getUserDatabase());
                // toSave is passed as null so the lookup starts its own list.
                UserFriends.checkForFriendsUpdate(Friend.getFriendsNotVerified(context), null, connectionStatus);

            }

            @Override
            public void error() {
                connectionStatus.error();
            }
        });
    }

    /**
     * Matches users whose phone or phoneRaw equals a number of an unverified friend, saves the
     * Friend rows addFriends builds, then signals success with an empty array.
     */
    private static void checkForFriendsUpdate(List<Friend> notVerified, List<SmartModel> toSave, final ConnectionStatus connectionStatus) {

        if (toSave == null)
            toSave = new LinkedList<SmartModel>();

        Iterator<Friend> friendIterator = notVerified.iterator();
        // A set, so two contacts with the same number add it once.
        HashSet<String> tels = new HashSet<>();
        while (friendIterator.hasNext()) {
            Friend friend = friendIterator.next();
            tels.add(friend.getNrTel());
        }

        final ParseUser me = ParseUserUtils.getCurrentUser();
        List<ParseQuery<ParseUser>> queryList = new LinkedList<ParseQuery<ParseUser>>();
        queryList.add(queryFriends(tels, "phone"));
        queryList.add(queryFriends(tels, "phoneRaw"));
        // OR of both queries: a user matches if either column holds one of the numbers.
        ParseQuery<ParseUser> query = ParseQuery.or(queryList);

        addFriends(query, toSave, me);

        SmartModel.saveAll(toSave, ThisApplication.getUserDatabase());
        // Reached even when addFriends hit a ParseException, since that method only prints it.
        connectionStatus.success();

    }

    /**
     * Same phone lookup as checkForFriendsUpdate, but returns the new Friend models instead of
     * calling back. The list is empty when no user matches or the query fails.
     */
    public static List<SmartModel> checkForContactsUpdate(final Context context) {

        List<Friend> notVerified = Friend.getFriendsNotVerified(context);
        List<SmartModel> toSave = new LinkedList<SmartModel>();

        Iterator<Friend> friendIterator = notVerified.iterator();
        HashSet<String> tels = new HashSet<>();
        while (friendIterator.hasNext()) {
            Friend friend = friendIterator.next();
            tels.add(friend.getNrTel());
        }

        final ParseUser me = ParseUserUtils.getCurrentUser();
        List<ParseQuery<ParseUser>> queryList = new LinkedList<ParseQuery<ParseUser>>();
        queryList.add(queryFriends(tels, "phone"));
        queryList.add(queryFriends(tels, "phoneRaw"));
        ParseQuery<ParseUser> query = ParseQuery.or(queryList);

        addFriends(query, toSave, me);

        SmartModel.saveAll(toSave, ThisApplication.getUserDatabase());
        return toSave;
    }

    /**
     * Builds a user query matching rows whose column value is any element of tels.
     */
    private static ParseQuery<ParseUser> queryFriends(Collection<String> tels, String column) {
        ParseQuery<ParseUser> query = ParseUser.getQuery();
        query.whereContainedIn(column, tels);
        return query;
    }

    /**
     * For each matched user, appends a Friend to toSave and creates a new connection from me to
     * that user with BLOCKED false. The Friend gets its connection id, and is saved again, only
     * when the background save succeeds. A ParseException from find is printed and leaves toSave
     * unchanged.
     */
    private static void addFriends(ParseQuery<ParseUser> query, List<SmartModel> toSave, final ParseUser me) {
        List<ParseUser> objects = null;
        try {
            objects = query.find();
            if (objects != null) {
                Iterator<ParseUser> parseUserIterator = objects.iterator();

                while (parseUserIterator.hasNext()) {

                    final ParseUser newFriendParse = parseUserIterator.next();
                    final Friend newFriend = new Friend();

                    newFriend.setName(newFriendParse.getUsername());
                    newFriend.setFirstName(newFriendParse.getString("firstname"));
                    newFriend.setSurname(newFriendParse.getString("surname"));
                    newFriend.setObjectId(newFriendParse.getObjectId());
                    newFriend.setNrTel(newFriendParse.getString("phone"));

                    toSave.add(newFriend);

                    final UserFriends newUserFriend = new UserFriends();
                    newUserFriend.put(UserFriends.ME, me);
                    newUserFriend.put(UserFriends.FRIEND, newFriendParse);
                    newUserFriend.put(UserFriends.BLOCKED, false);

                    newUserFriend.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {

                            if (e == null) {
                                newFriend.setObjectIdConnection(newUserFriend.getObjectId());
                                newFriend.save(ThisApplication.getUserDatabase());

                            }
                        }
                    });
                }
            }
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * success may receive zero connections, as checkForFriendsUpdate passes none.
     */
    public interface ConnectionStatus {
        void success(UserFriends... userFriendses);

        void error();
    }
}
