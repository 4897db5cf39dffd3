/*
 * Robolectric test of the gender picker. It checks that the next and prev buttons cycle the name
 * between Man and Woman in both directions and wrap around. It waits for the preview's spinner to
 * hide after each load. A tap on the avatar must start PersonalizationActivity with the shown
 * gender as an extra and finish the picker.
 */
package pl.ralmevia.five.screens.gender;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.ralmevia.five.Backend;
import pl.ralmevia.five.R;
import pl.ralmevia.five.models.Gender;
import pl.ralmevia.five.screens.personalization.PersonalizationActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GenderActivityTest {

    @Test
    public void cyclesBothWaysAndOpensTheEditorWithTheShownGender() throws Exception {
        // The picker opens on Man.
        GenderActivity activity = Robolectric.buildActivity(GenderActivity.class).setup().get();
        TextView name = activity.findViewById(R.id.gender_name);
        View progress = activity.findViewById(R.id.gender_load);
        assertEquals("Man", name.getText().toString());
        // the preview's spinner goes once its SVG has loaded
        Backend.await(5000, () -> progress.getVisibility() == View.GONE);

        click(activity, R.id.gender_next);
        assertEquals("Woman", name.getText().toString());
        // Next from Woman wraps back to Man.
        click(activity, R.id.gender_next);
        assertEquals("Man", name.getText().toString());
        // Prev from Man wraps to Woman, so the cycle works both ways.
        click(activity, R.id.gender_prev);
        assertEquals("Woman", name.getText().toString());
        // Changing the gender loads a new preview, so the test waits for its spinner again before
        // tapping.
        Backend.await(5000, () -> progress.getVisibility() == View.GONE);

        click(activity, R.id.personalization_avatar);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PersonalizationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Gender.FEMALE, next.getSerializableExtra(PersonalizationActivity.SELECTED_GENDER));
        // The picker closes itself once the editor is started.
        assertTrue(activity.isFinishing());
    }

    // ButterKnife's listeners take the next click only after the main looper has run.
    private static void click(GenderActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
