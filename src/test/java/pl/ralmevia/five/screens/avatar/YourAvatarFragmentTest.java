/*
 * Robolectric tests of the avatar screen, in two parts. The first stores avatar fields on a
 * signed-up Parse user and hosts YourAvatarFragment in a bare FragmentActivity. It then checks
 * which layer pairs the GifView holds and expects a tap to start GenderActivity. The second
 * renders every Mimicry for every Gender and FaceShape with native graphics, counting the parts
 * that paint something. Both use contains, which matches pairs by reference.
 */
package pl.ralmevia.five.screens.avatar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentActivity;

import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import pl.ralmevia.five.Backend;
import pl.ralmevia.five.R;
import pl.ralmevia.five.models.Gender;
import pl.ralmevia.five.models.items.Accessories;
import pl.ralmevia.five.models.items.Beard;
import pl.ralmevia.five.models.items.Clothes;
import pl.ralmevia.five.models.items.FaceShape;
import pl.ralmevia.five.models.items.Hair;
import pl.ralmevia.five.models.items.Mimicry;
import pl.ralmevia.five.models.items.SkinColor;
import pl.ralmevia.five.screens.gender.GenderActivity;
import pl.ralmevia.ui.gif.GifView;
import pl.ralmevia.ui.gif.MetaInfoPair;
import pl.ralmevia.ui.gif.simple.MetaCategoryItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YourAvatarFragmentTest {

    @Test
    public void drawsTheSavedAvatarAndOpensTheGenderChoiceOnATap() throws Exception {
        ParseUser user = Backend.signUp("Eve");
        // Gender 1 is read as a woman here: the asserts below expect the F_ hair and clothes and
        // no beard.
        user.put("avatar_gender", 1);
        user.put("skin_color", SkinColor.COLOR_3.getId());
        user.put("hair", Hair.F_HAIR_1.getId());
        user.put("beard", Beard.BEARD_1.getId());
        // Accessories are stored as a list of ids, not a single id like the other fields.
        user.addAll("accessories", Arrays.asList(Accessories.GLASSES_1.getId()));
        // Saved before the fragment is added, so the values are already on the user when the
        // screen is built.
        user.save();

        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // commitNow runs the transaction at once, so the fragment's views exist before
        // findViewById below.
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new YourAvatarFragment()).commitNow();
        GifView avatar = host.get().findViewById(R.id.personalization_avatar);
        List<MetaInfoPair> shown = avatar.getMetaInfoPairs();
        assertTrue(contains(shown, SkinColor.COLOR_3.meta) && contains(shown, Hair.F_HAIR_1.metaBaseFront));
        // F_CLOTHES_0 was never stored, so it is the clothes shown when none are set.
        assertTrue(contains(shown, Accessories.GLASSES_1.meta) && contains(shown, Clothes.F_CLOTHES_0.metaFront));
        // a beard is worn by men only
        assertFalse(contains(shown, Beard.BEARD_1.metaBaseFront));

        avatar.performClick();
        // The fragment starts the activity through the application context, so the next intent is
        // read from the application's shadow.
        assertEquals(GenderActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        host.pause().stop().destroy();
    }

    /**
     * The avatar's face parts: every expression draws its lips, eyes and chin (SUPRISED has no
     * chin; FURIOUS blushes on each face shape) for both genders, and no two expressions look alike.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void everyExpressionDrawsItsFaceParts() throws Exception {
        // A blank reference: a part whose solo drawing still equals it painted nothing.
        Bitmap empty = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        for (Gender gender : Gender.values()) {
            // Reset per gender, so expressions are only compared within one gender.
            List<Bitmap> faces = new ArrayList<>();
            for (Mimicry mimicry : Mimicry.values()) {
                // One composite per expression, built up from its parts over all face shapes.
                Bitmap face = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                for (FaceShape shape : FaceShape.values()) {
                    int drawn = 0;
                    for (MetaCategoryItem part : mimicry.getMetaForGender(gender, shape, 0)) {
                        // Loaded synchronously so the draw calls below have their images.
                        part.loadSynch(RuntimeEnvironment.getApplication(), null, 100);
                        // Each part is drawn alone to test that it paints something, and also onto
                        // the composite used for the distinctness check.
                        Bitmap alone = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                        part.draw(new Canvas(alone), new HashMap<>(), 100, 100);
                        part.draw(new Canvas(face), new HashMap<>(), 100, 100);
                        drawn += alone.sameAs(empty) ? 0 : 1;
                    }
                    // Expected parts per shape: FURIOUS 4 (lips, eyes, chin, blush), SUPRISED 2
                    // (no chin), every other expression 3.
                    assertEquals(mimicry + " " + gender, mimicry == Mimicry.FURIOUS ? 4 : mimicry == Mimicry.SUPRISED ? 2 : 3, drawn);
                }
                // Each composite must differ from every earlier expression's composite for this
                // gender.
                for (Bitmap other : faces) {
                    assertFalse(mimicry + " " + gender, face.sameAs(other));
                }
                faces.add(face);
            }
        }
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
