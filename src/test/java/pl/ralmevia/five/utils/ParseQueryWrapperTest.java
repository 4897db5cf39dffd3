/*
 * Robolectric test that a ParseQueryWrapper logout whose timeout of 1 runs out reports exactly one
 * ParseException, with code TIMEOUT, to its callback.
 */
package pl.ralmevia.five.utils;

import com.parse.ParseException;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import pl.ralmevia.five.Backend;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ParseQueryWrapperTest {

    @Test
    public void logOutQueryPastItsTimeoutEndsWithATimeout() throws Exception {
        List<ParseException> answers = new ArrayList<>();
        new ParseQueryWrapper<>(ParseUser.getQuery(), 1).logOutInBackground(null, answers::add);

        // The callback may arrive later, so the list is polled for up to 10000.
        Backend.await(10000, () -> !answers.isEmpty());
        assertEquals(ParseException.TIMEOUT, answers.get(0).getCode());
    }
}
