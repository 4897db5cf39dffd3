/*
 * Robolectric tests of the avatar editor. open signs up and logs in a user and starts
 * PersonalizationActivity for a gender, keeping both the activity and the gender in fields. The
 * helpers click, pick and selected drive the category arrows and the item grid, and shown checks
 * the GifView's layers by reference. The tests cover saving to the Parse user, the three-accessory
 * limit with the hat's hair swap, and the female category order. One test swaps the io scheduler,
 * which the @After method undoes.
 */
package pl.ralmevia.five.screens.personalization;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import pl.ralmevia.five.Backend;
import pl.ralmevia.five.R;
import pl.ralmevia.five.models.Category;
import pl.ralmevia.five.models.Gender;
import pl.ralmevia.five.models.items.Accessories;
import pl.ralmevia.five.models.items.CategoryItem;
import pl.ralmevia.five.models.items.Hair;
import pl.ralmevia.five.models.items.HairForHats;
import pl.ralmevia.five.models.items.SkinColor;
import pl.ralmevia.five.user.ParseUserUtils;
import pl.ralmevia.ui.gif.GifView;
import pl.ralmevia.ui.gif.MetaInfoPair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalizationActivityTest {

    /**
     * Set by open; every helper looks views up on it.
     */
    private PersonalizationActivity activity;
    /**
     * The gender the editor was opened with; cell needs it to find an item's position in its
     * category's list.
     */
    private Gender gender;

    @After
    public void resetSchedulers() {
        // Undoes the io scheduler handler the accessory test installs, so later tests get real
        // schedulers.
        RxJavaPlugins.reset();
    }

    @Test
    public void savesTheChosenSkinAndHairToTheParseUser() throws Exception {
        ParseUser user = open(Gender.MALE);
        // The first step right lands on skin colour, the second on hair.
        click(R.id.personalization_category_right_button);
        pick(SkinColor.COLOR_3);
        click(R.id.personalization_category_right_button);
        pick(Hair.M_HAIR_2);
        assertTrue(shown(SkinColor.COLOR_3.meta) && !shown(SkinColor.COLOR_6.meta));
        assertTrue(shown(Hair.M_HAIR_2.metaBaseFront) && !shown(Hair.M_HAIR_0.metaBaseFront));

        // The toolbar icon saves the avatar and closes the editor.
        click(R.id.toolbar_menu_icon);
        assertTrue(activity.isFinishing());
        ParseUser[] saved = new ParseUser[1];
        // The save runs in the background, so the server copy is polled until hair holds 10. The
        // array lets the lambda hand the fetched user out.
        Backend.await(10000, () -> (saved[0] = ParseUser.getQuery().get(user.getObjectId())).getInt("hair") == 10);
        // Gender.MALE is stored as 0.
        assertEquals(0, saved[0].getInt("avatar_gender"));
        assertEquals(3, saved[0].getInt("skin_color"));
        // the defaults are saved too: face shape 7, male clothes 0, nose 0, hair colour 1
        assertEquals(Arrays.asList(7, 12, 1, 2), Arrays.asList(saved[0].getInt("face_shape"),
                saved[0].getInt("clothes"), saved[0].getInt("nose"), saved[0].getInt("hair_color")));
    }

    @Test
    public void keepsThreeAccessoriesDroppingTheOldestAndAHatSwapsTheHair() throws Exception {
        open(Gender.MALE);
        // Seven steps right reach Accessories, the last male category, so its right arrow is
        // hidden.
        for (int i = 0; i < 7; i++) {
            click(R.id.personalization_category_right_button);
        }
        assertEquals("Accessories", ((TextView) activity.findViewById(R.id.personalization_category_tv)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.personalization_category_right_button).getVisibility());

        pick(Accessories.GLASSES_1);
        pick(Accessories.NECKLACE_1);
        assertTrue(selected(Accessories.GLASSES_1) && selected(Accessories.NECKLACE_1));
        // Now three accessories are worn; the next pick must drop the oldest one, the glasses.
        pick(Accessories.HEADPHONES_1);

        // The hat's layers load on a held io scheduler, so the redraw after the load can be seen.
        GifView avatar = activity.findViewById(R.id.personalization_avatar);
        // Waits for the first layer's load before swapping schedulers, so that load is not caught
        // by the held scheduler.
        Backend.await(5000, () -> avatar.getDrawableObjects().get(0).isPrepared());
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        pick(Accessories.HAT_1);
        // The hat evicts the glasses, the oldest of the three, and the other two stay.
        assertFalse(selected(Accessories.GLASSES_1));
        assertTrue(selected(Accessories.HAT_1) && selected(Accessories.HEADPHONES_1) && selected(Accessories.NECKLACE_1));
        assertTrue(shown(Accessories.HAT_1.meta) && !shown(Accessories.GLASSES_1.meta));
        // With a hat on, the hair layer is replaced by its HairForHats counterpart.
        assertTrue(shown(HairForHats.M_HAIR_0.metaBaseFront) && !shown(Hair.M_HAIR_0.metaBaseFront));

        // The flag is cleared only now, so any invalidation seen afterwards comes from the held
        // load finishing.
        shadowOf(avatar).clearWasInvalidated();
        // Runs the held load; the view must then redraw.
        io.triggerActions();
        Backend.await(5000, () -> shadowOf(avatar).wasInvalidated());
    }

    @Test
    public void skipsTheBeardForAWoman() throws Exception {
        open(Gender.FEMALE);
        TextView category = activity.findViewById(R.id.personalization_category_tv);
        // For a woman two steps reach Hair and the next goes straight to Hair colour; stepping
        // left returns to Hair, so Beard is skipped in both directions.
        click(R.id.personalization_category_right_button);
        click(R.id.personalization_category_right_button);
        assertEquals("Hair", category.getText().toString());
        click(R.id.personalization_category_right_button);
        assertEquals("Hair colour", category.getText().toString());
        click(R.id.personalization_category_left_button);
        assertEquals("Hair", category.getText().toString());
    }

    private ParseUser open(Gender gender) throws Exception {
        ParseUser user = Backend.signUp("Ann");
        ParseUserUtils.login(user);
        this.gender = gender;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalizationActivity.class)
                .putExtra(PersonalizationActivity.SELECTED_GENDER, gender);
        // setup runs the activity through create, start and resume, so its views are ready.
        activity = Robolectric.buildActivity(PersonalizationActivity.class, intent).setup().get();
        return user;
    }

    // ButterKnife's listeners take the next click only after the main looper has run.
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View cell(CategoryItem item) {
        // The item's index in its category's list for the current gender is taken as its adapter
        // position.
        List<CategoryItem> items = Arrays.asList(item.getCategory().getItems(gender));
        RecyclerView grid = activity.findViewById(R.id.personalization_items_rv);
        // Lets the grid finish laying out; findViewHolderForAdapterPosition gives null for a cell
        // that is not laid out.
        shadowOf(Looper.getMainLooper()).idle();
        return grid.findViewHolderForAdapterPosition(items.indexOf(item)).itemView;
    }

    private void pick(CategoryItem item) {
        cell(item).performClick();
        // Runs the click's posted work before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean selected(CategoryItem item) {
        // An item counts as selected while its check mark is visible.
        return cell(item).findViewById(R.id.personalization_item_selected_iv).getVisibility() == View.VISIBLE;
    }

    // The very pair, not an equal one: pairs of the same slot compare equal.
    private boolean shown(MetaInfoPair pair) {
        GifView avatar = activity.findViewById(R.id.personalization_avatar);
        for (MetaInfoPair shown : avatar.getMetaInfoPairs()) {
            if (shown == pair) {
                return true;
            }
        }
        return false;
    }
}
