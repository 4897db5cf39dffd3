/*
 * Shows a collapsible list of subscription duration choices. Tapping the header row toggles the
 * list and swaps two chevron icons. Tapping one of three item rows marks that row as selected by
 * recoloring its icon and texts, and copies one of its texts into the header. The selection is
 * kept only in the views, and onCreate reports the screen through notifyScreenChange(TAG).
 */
package pl.ralmevia.five.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jb.smartkit.smartbasics.annotations.ContentView;

import java.util.List;

import pl.ralmevia.five.R;
import pl.ralmevia.five.utils.Utilities;

@ContentView(R.layout.fragment_settings_premium)
public class SettingsPremiumFragment extends BaseFragment2 {
    private static final String TAG = "SettingsPremiumFragment";

    @BindView(R.id.subscription_duration_chevron_open)
    protected ImageView subscriptionDurationChevronOpen;

    @BindView(R.id.subscription_duration_chevron_collapsed)
    protected ImageView subscriptionDurationChevronCollapsed;

    @BindView(R.id.subscription_current_duration_text_view)
    protected TextView subscriptionCurrentDurationTextView;

    @BindView(R.id.subscriptions_layout)
    protected View subscriptionsLayout;

    @BindView(R.id.subscription_items_layout)
    protected ViewGroup subscriptionItemsLayout;

    @OnClick(R.id.subscription_duration_layout)
    public void onSubscriptionDurationLayoutClick() {
        // The list hides with INVISIBLE, so it keeps its space, while the chevrons use GONE, so
        // only one of them takes up room.
        boolean collapse = subscriptionsLayout.getVisibility() == View.VISIBLE;
        subscriptionsLayout.setVisibility(collapse ? View.INVISIBLE : View.VISIBLE);
        subscriptionDurationChevronOpen.setVisibility(collapse ? View.GONE : View.VISIBLE);
        subscriptionDurationChevronCollapsed.setVisibility(collapse ? View.VISIBLE : View.GONE);
    }

    @OnClick({R.id.subscription_30_layout, R.id.subscription_60_layout, R.id.subscription_100_layout})
    public void onSubscriptionDurationItemClick(View v) {
        boolean isSelected;
        // Each child of the items layout is restyled on every click. The child identical to v gets
        // the active drawable and colorPrimaryDark text, and every other child gets the inactive
        // drawable and colorGray.
        for (int i = 0; i < subscriptionItemsLayout.getChildCount(); i++) {
            isSelected = subscriptionItemsLayout.getChildAt(i) == v;

            ImageView imageView = Utilities.findViewTypeInHierarchy(ImageView.class, subscriptionItemsLayout.getChildAt(i));
            if (imageView != null) {
                imageView.setImageResource(isSelected ? R.drawable.settings_active : R.drawable.settings_inactive);
            }

            // All TextViews inside the child get the same color, not only the first one.
            List<TextView> textViewList = Utilities.findAllViewTypeInHierarchy(TextView.class, subscriptionItemsLayout.getChildAt(i));
            for (int ti = 0; ti < textViewList.size(); ti++) {
                textViewList.get(ti).setTextColor(Utilities.getCompatColor(getContext(), isSelected ? R.color.colorPrimaryDark : R.color.colorGray));
            }

            if (isSelected) {
                // Only the selected child updates the header, using the TextView that
                // findViewTypeInHierarchy returns; if it returns null the header text is left as
                // it was.
                TextView textView = Utilities.findViewTypeInHierarchy(TextView.class, subscriptionItemsLayout.getChildAt(i));
                if (textView != null) {
                    subscriptionCurrentDurationTextView.setText(textView.getText());
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notifyScreenChange(TAG);
    }
}
