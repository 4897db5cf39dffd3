package pl.ralmevia.five.application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import pl.ralmevia.five.database.models.Frame;
import pl.ralmevia.five.database.models.Friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ThisApplicationTest {

    @Test
    public void opensBothDatabasesAndUpsertsByKey() {
        Friend friend = new Friend();
        friend.setObjectId("f1");
        friend.setName("");
        friend.setFirstName("Ann");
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
        Frame a = frame(1L, 0L, 100L);
        Frame b = frame(1L, 1L, 200L);
        Frame again = frame(1L, 0L, 300L);
        Frame.saveAll(Arrays.asList(a, b, again), ThisApplication.getMainDatabase());

        List<Frame> frames = Frame.get(Frame.class, ThisApplication.getMainDatabase(), "ID_PARENT = %d ORDER BY C_ORDER", 1);
        assertEquals(2, frames.size());
        assertEquals(300L, (long) frames.get(0).getMilliseconds());
        assertEquals(200L, (long) frames.get(1).getMilliseconds());
    }

    @Test
    public void updateDropsTheCatalogue() {
        frame(5L, 0L, 100L).save(ThisApplication.getMainDatabase());
        ThisApplication.initMainDatabase(true);
        assertEquals(0, Frame.get(Frame.class, ThisApplication.getMainDatabase(), null).size());
    }

    private static Frame frame(long parent, long order, long ms) {
        Frame frame = new Frame();
        frame.setParentId(parent);
        frame.setOrder(order);
        frame.setMilliseconds(ms);
        return frame;
    }
}
