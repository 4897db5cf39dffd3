/*
 * Connects SettingsPremiumFragment to its views. The constructor finds the header text, the two
 * chevrons, the list container and the items layout, and assigns them to the fragment. It then
 * attaches click listeners to the header row and to the three duration rows. Those four clicked
 * views are kept here so unbind can remove their listeners. unbind nulls the fragment's fields,
 * detaches the listeners and drops target, and calling it twice throws IllegalStateException.
 */
package pl.ralmevia.five.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pl.ralmevia.five.R;

/**
 * Fragment's view binding
 */
@SuppressWarnings("unchecked")
public class SettingsPremiumFragment_ViewBinding<T extends SettingsPremiumFragment> implements Unbinder {
    protected T target;

    /**
     * view2131755423 keeps the header row. view2131755429, view2131755430 and view2131755431 keep
     * the 30, 60 and 100 item rows.
     */
    private View view2131755423;

    private View view2131755429;

    private View view2131755430;

    private View view2131755431;

    @UiThread
    public SettingsPremiumFragment_ViewBinding(final T target, View source) {
        this.target = target;

        target.subscriptionCurrentDurationTextView = Utils.findRequiredViewAsType(source, R.id.subscription_current_duration_text_view, "field 'subscriptionCurrentDurationTextView'", TextView.class);
        target.subscriptionDurationChevronOpen = Utils.findRequiredViewAsType(source, R.id.subscription_duration_chevron_open, "field 'subscriptionDurationChevronOpen'", ImageView.class);
        target.subscriptionDurationChevronCollapsed = Utils.findRequiredViewAsType(source, R.id.subscription_duration_chevron_collapsed, "field 'subscriptionDurationChevronCollapsed'", ImageView.class);
        // subscriptionsLayout is found as a plain View with no type check, since only its
        // visibility is used.
        target.subscriptionsLayout = Utils.findRequiredView(source, R.id.subscriptions_layout, "field 'subscriptionsLayout'");
        target.subscriptionItemsLayout = Utils.findRequiredViewAsType(source, R.id.subscription_items_layout, "field 'subscriptionItemsLayout'", ViewGroup.class);
        // A tap on the header forwards to the fragment without passing the view, because only one
        // row toggles the list.
        View view = Utils.findRequiredView(source, R.id.subscription_duration_layout, "method 'onSubscriptionDurationLayoutClick'");
        view2131755423 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSubscriptionDurationLayoutClick();
            }
        });
        // The three item rows share one handler and pass the tapped view p0, so the fragment can
        // tell which row was chosen.
        view = Utils.findRequiredView(source, R.id.subscription_30_layout, "method 'onSubscriptionDurationItemClick'");
        view2131755429 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSubscriptionDurationItemClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.subscription_60_layout, "method 'onSubscriptionDurationItemClick'");
        view2131755430 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSubscriptionDurationItemClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.subscription_100_layout, "method 'onSubscriptionDurationItemClick'");
        view2131755431 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSubscriptionDurationItemClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Stops a second unbind from dereferencing views that were already nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.subscriptionCurrentDurationTextView = null;
        target.subscriptionDurationChevronOpen = null;
        target.subscriptionDurationChevronCollapsed = null;
        target.subscriptionsLayout = null;
        target.subscriptionItemsLayout = null;

        // Detaching the listeners removes each view's captured reference to the fragment.
        view2131755423.setOnClickListener(null);
        view2131755423 = null;
        view2131755429.setOnClickListener(null);
        view2131755429 = null;
        view2131755430.setOnClickListener(null);
        view2131755430 = null;
        view2131755431.setOnClickListener(null);
        view2131755431 = null;

        this.target = null;
    }
}
