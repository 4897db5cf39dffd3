package pl.ralmevia.five.screens.avatar;

import android.support.v4.app.FragmentActivity;

import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import pl.ralmevia.five.Backend;
import pl.ralmevia.five.R;
import pl.ralmevia.five.models.items.Accessories;
import pl.ralmevia.five.models.items.Beard;
import pl.ralmevia.five.models.items.Clothes;
import pl.ralmevia.five.models.items.Hair;
import pl.ralmevia.five.models.items.SkinColor;
import pl.ralmevia.five.screens.gender.GenderActivity;
import pl.ralmevia.ui.gif.GifView;
import pl.ralmevia.ui.gif.MetaInfoPair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YourAvatarFragmentTest {

    @Test
    public void drawsTheSavedAvatarAndOpensTheGenderChoiceOnATap() throws Exception {
        ParseUser user = Backend.signUp("Eve");
        user.put("avatar_gender", 1);
        user.put("skin_color", SkinColor.COLOR_3.getId());
        user.put("hair", Hair.F_HAIR_1.getId());
        user.put("beard", Beard.BEARD_1.getId());
        user.addAll("accessories", Arrays.asList(Accessories.GLASSES_1.getId()));
        user.save();

        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new YourAvatarFragment()).commitNow();
        GifView avatar = host.get().findViewById(R.id.personalization_avatar);
        List<MetaInfoPair> shown = avatar.getMetaInfoPairs();
        assertTrue(contains(shown, SkinColor.COLOR_3.meta) && contains(shown, Hair.F_HAIR_1.metaBaseFront));
        assertTrue(contains(shown, Accessories.GLASSES_1.meta) && contains(shown, Clothes.F_CLOTHES_0.metaFront));
        // a beard is worn by men only
        assertFalse(contains(shown, Beard.BEARD_1.metaBaseFront));

        avatar.performClick();
        assertEquals(GenderActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        host.pause().stop().destroy();
    }

    // The very pair, not an equal one: pairs of the same slot compare equal.
    private static boolean contains(List<MetaInfoPair> shown, MetaInfoPair pair) {
        for (MetaInfoPair p : shown) {
            if (p == pair) {
                return true;
            }
        }
        return false;
    }
}
