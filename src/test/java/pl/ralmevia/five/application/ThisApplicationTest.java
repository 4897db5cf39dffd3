/*
 * Exercises the SmartDatabase layer through the app's main and user databases and through two
 * private databases built here. The tests cover upsert by key, composite keys, the drop on update,
 * delete by condition, an outer-joined query, byte-array columns and a versioned upgrade. Rows
 * come from small helpers that build Friend and Frame models. The nested Blob model and the Steps
 * class of @SmartVersion methods back the private "blobs" and "steps" databases.
 */
package pl.ralmevia.five.application;

import android.database.Cursor;

import com.jb.smartkit.smartdatabase.annotations.datasmart.Column;
import com.jb.smartkit.smartdatabase.annotations.datasmart.SmartVersion;
import com.jb.smartkit.smartdatabase.annotations.datasmart.TableName;
import com.jb.smartkit.smartdatabase.database.SmartDatabase;
import com.jb.smartkit.smartdatabase.database.SmartModel;
import com.jb.smartkit.smartdatabase.database.select.Query;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import pl.ralmevia.five.database.models.Frame;
import pl.ralmevia.five.database.models.Friend;
import pl.ralmevia.five.database.models.Message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ThisApplicationTest {

    @Test
    public void opensBothDatabasesAndUpsertsByKey() {
        Friend friend = new Friend();
        friend.setObjectId("f1");
        friend.setName("");
        friend.setFirstName("Ann");
        // Saving the same OBJECT_ID twice updates the row instead of adding one, so a single
        // "Anna" row remains.
        friend.save(ThisApplication.getUserDatabase());
        friend.setFirstName("Anna");
        friend.save(ThisApplication.getUserDatabase());

        List<Friend> friends = Friend.get(Friend.class, ThisApplication.getUserDatabase(), "OBJECT_ID = '%s'", "f1");
        assertEquals(1, friends.size());
        assertEquals("Anna", friends.get(0).getFirstName());
        // an empty string is stored as NULL
        assertNull(friends.get(0).getName());
    }

    @Test
    public void compositeKeyKeepsOneRowPerPair() {
        // again shares parent 1 and order 0 with a, so saveAll leaves two rows; the later save
        // wins with 300 ms.
        Frame a = frame(1L, 0L, 100L);
        Frame b = frame(1L, 1L, 200L);
        Frame again = frame(1L, 0L, 300L);
        Frame.saveAll(Arrays.asList(a, b, again), ThisApplication.getMainDatabase());

        // "%d" is filled with 1, and ordering by C_ORDER puts order 0 (300 ms) before order 1 (200
        // ms).
        List<Frame> frames = Frame.get(Frame.class, ThisApplication.getMainDatabase(), "ID_PARENT = %d ORDER BY C_ORDER", 1);
        assertEquals(2, frames.size());
        assertEquals(300L, (long) frames.get(0).getMilliseconds());
        assertEquals(200L, (long) frames.get(1).getMilliseconds());
    }

    @Test
    public void updateDropsTheCatalogue() {
        frame(5L, 0L, 100L).save(ThisApplication.getMainDatabase());
        // Reopening the main database with true empties it, so the frame saved just before is
        // gone.
        ThisApplication.initMainDatabase(true);
        assertEquals(0, Frame.get(Frame.class, ThisApplication.getMainDatabase(), null).size());
    }

    @Test
    public void deleteRemovesTheRowsItsConditionMatches() {
        friend("d1", "Dan");
        friend("d2", "Dora");
        // The condition is raw SQL matched against the Friend table; only d1's row goes.
        SmartDatabase.delete(Friend.class, "OBJECT_ID = 'd1'", ThisApplication.getUserDatabase());
        assertNull(Friend.getFriendById("d1"));
        assertNotNull(Friend.getFriendById("d2"));
    }

    @Test
    public void selectOuterJoinsALikePatternOverAllColumns() {
        friend("s1", "Sam");
        friend("s2", "Sue");
        Message message = new Message();
        message.setId("m1");
        message.setSender("s1");
        message.save(ThisApplication.getUserDatabase());

        // Both Sam and Sue match LIKE 'S%'; the join pairs a friend's object id with a message's
        // sender, and only Sam has one (m1).
        Cursor cursor = new Query(Friend.class).where("FIRST_NAME LIKE 'S%'").select()
                .join(Query.JoinType.OUTER, new Query(Friend.class), Friend.C_OBJECT_ID, new Query(Message.class), Message.C_SENDER)
                .compile().execute(ThisApplication.getUserDatabase().getDatabase());
        // Sue, who sent nothing, is kept by the outer join
        assertEquals(2, cursor.getCount());
        // Cursors hold database resources and are closed once counted.
        cursor.close();
    }

    @Test
    public void blobColumnsKeepBoxedBytesAndNull() {
        // A separate version-1 database named "blobs" holding only the Blob table, so the app's
        // databases stay untouched.
        SmartDatabase db = SmartDatabase.initDatabase(RuntimeEnvironment.getApplication(), "blobs", 1, Blob.class);
        Blob blob = new Blob();
        blob.boxed = new Byte[]{1, 2};
        // raw is never set and is saved as null.
        blob.save(db);

        Blob read = SmartModel.getFirst(Blob.class, db, null);
        assertArrayEquals(new Byte[]{1, 2}, read.boxed);
        assertNull(read.raw);
    }

    @Test
    public void upgradeRunsTheSqlOfEveryStep() {
        // Creating "steps" at version 1 and closing it means reopening at version 3 runs the
        // version 2 and version 3 steps. BOXED and RAW plus NOTE and SIZE give the 4 columns
        // checked below.
        SmartDatabase.close(SmartDatabase.initDatabase(RuntimeEnvironment.getApplication(), "steps", 1, Blob.class));
        SmartDatabase db = SmartDatabase.initDatabase(RuntimeEnvironment.getApplication(), "steps", Steps.class, 3, Blob.class);
        Cursor cursor = db.getDatabase().rawQuery("SELECT * FROM BLOBS", null);
        assertEquals(4, cursor.getColumnCount());
        cursor.close();
    }

    /**
     * Model for table BLOBS with a boxed and a primitive byte-array column.
     */
    @TableName("BLOBS")
    public static class Blob extends SmartModel {
        @Column("BOXED")
        private Byte[] boxed;
        @Column("RAW")
        private byte[] raw;
    }

    public static class Steps {
        @SmartVersion(2)
        public String addNote() {
            return "ALTER TABLE BLOBS ADD COLUMN NOTE TEXT;";
        }

        @SmartVersion(3)
        public String addSize() {
            return "ALTER TABLE BLOBS ADD COLUMN SIZE INTEGER;";
        }
    }

    /**
     * Saves a friend with only an object id and first name into the user database.
     */
    private static void friend(String objectId, String firstName) {
        Friend friend = new Friend();
        friend.setObjectId(objectId);
        friend.setFirstName(firstName);
        friend.save(ThisApplication.getUserDatabase());
    }

    /**
     * Builds an unsaved frame; parent and order together act as its key in the composite-key test.
     */
    private static Frame frame(long parent, long order, long ms) {
        Frame frame = new Frame();
        frame.setParentId(parent);
        frame.setOrder(order);
        frame.setMilliseconds(ms);
        return frame;
    }
}
