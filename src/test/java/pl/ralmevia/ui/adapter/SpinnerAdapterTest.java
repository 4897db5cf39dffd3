/*
 * Checks under Robolectric that SpinnerAdapter inflates a new drop-down row when the view handed
 * back for recycling came from another layout than the one chosen for the position.
 */
package pl.ralmevia.ui.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import pl.ralmevia.five.R;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SpinnerAdapterTest {

    /** A drop-down row whose layout differs from the recycled row's is inflated anew. */
    @Test
    public void dropDownRowOfAnotherLayoutIsNotRecycled() {
        // Row "a" gets item_contacts and every other item gets item_conversation, so rows 0 and 1
        // need different layouts; the holder binds nothing.
        SpinnerAdapter<String> adapter = new SpinnerAdapter<String>(RuntimeEnvironment.getApplication())
                .setDropDownLayoutBinder((position, item) -> item.equals("a") ? R.layout.item_contacts : R.layout.item_conversation)
                .setDropDownHolderBinder(view -> new ItemHolder<String>(view) {
                    @Override
                    public void bind(String item, int position) {
                    }
                })
                .setItems(Arrays.asList("a", "b"));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View a = adapter.getDropDownView(0, null, parent);
        // Row 0's view is passed back for row 1; the assertion expects the RelativeLayout that the
        // test takes item_conversation to inflate.
        assertTrue(adapter.getDropDownView(1, a, parent) instanceof RelativeLayout);
    }
}
