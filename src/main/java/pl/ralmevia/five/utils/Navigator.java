package pl.ralmevia.five.utils;

import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.util.Arrays;
import java.util.List;

import pl.ralmevia.five.R;
import pl.ralmevia.five.views.PointerView;

/**
 * An abstract class implementing navigator logic
 * <br> User may set list of navigator items,
 * navigator pointer (should be {@link pl.ralmevia.five.views.PointerView} object),
 * change fragments etc.
 * <br><br> {@link pl.ralmevia.five.utils.Navigator} class is {@link android.view.View.OnClickListener} too
 * - it implements {@link pl.ralmevia.five.utils.Navigator#onClick(android.view.View)}
 * method to manage some stuff automatically
 */
public abstract class Navigator implements View.OnClickListener{

    private List<View> navigatorItems;
    private PointerView navigatorPointer;
    private int currentNavigatorItemPosition;

    public Navigator(PointerView navigatorPointer, List<View> navigatorItems){
        if(navigatorPointer == null){
            throw new IllegalArgumentException("navigator pointer cannot be null!");
        }
        // Items are required because positions are clamped to index 0, which must exist.
        if(navigatorItems == null || navigatorItems.size() == 0){
            throw new IllegalArgumentException("navigator must have at least one element!");
        }
        this.navigatorItems = navigatorItems;
        this.navigatorPointer = navigatorPointer;
    }

    /**
     * convenience constructor from the above
     */
    public Navigator(PointerView navigatorPointer, View... navigatorItems){
        this(navigatorPointer, Arrays.asList(navigatorItems));
    }

    /**
     * used to set items listeners etc. (to call from inheritor)
     * <br> must be called AFTER view initialization
     */
    public void initNavigator(final boolean restore){
        for(View navigatorItem: navigatorItems){
            navigatorItem.setOnClickListener(this);
        }

        // the chosen item's position is kept as the navigator holds it, also on a restore

        // observe until the view will be displayed
        navigatorPointer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists only from Jelly Bean; older versions use the
                // deprecated name.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                    navigatorPointer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                else{
                    navigatorPointer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // Column count is set only after layout, when the pointer has a size to divide
                // among the items.
                navigatorPointer.setCols(navigatorItems.size());

                if(restore){
                    navigatorPointer.moveToColStatic(currentNavigatorItemPosition);
                }
            }
        });
        // Forced so the items and pointer are styled even when the position has not changed;
        // fragments are switched only when not restoring.
        setCurrentNavigatorItem(currentNavigatorItemPosition, !restore, true);
    }

    /** handle click on any navigator item */
    @Override
    public void onClick(View v) {
        // A view that is not one of the items gives -1, which is clamped to the first item.
        setCurrentNavigatorItem(navigatorItems.indexOf(v), true);
    }

    public boolean setCurrentNavigatorItem(int position, boolean adjustFragment){
        return setCurrentNavigatorItem(position, adjustFragment, false);
    }

    /**
     * change current navigator item
     * <br> to be used also in inheritors
     * @param position relative position of navigator item and navigator pointer position
     * @param adjustFragment you may also handle fragment adjusting, just pass <code>true</code>
     * @param forced you may force to trigger event even if same navigator item
     * was previously selected. should be used only from {@link #initNavigator(boolean)}.
     * @return true if the selection was changed, false otherwise
     */
    private boolean setCurrentNavigatorItem(int position, boolean adjustFragment, boolean forced){
        // After deselectNavigatorItems the position is -1, so selecting any item counts as a
        // change.
        if(forced || position != currentNavigatorItemPosition){

            // make sure position is correct
            if(position < 0 || position >= navigatorItems.size()){
                // Out-of-range positions fall back to the first item instead of throwing.
                position = 0;
            }

            // adjust navigators
            for(int i = 0; i < navigatorItems.size(); i++){
                adjustNavigatorItem(navigatorItems.get(i), i == position);
            }
            navigatorPointer.setVisibility(View.VISIBLE);

            // adjust pointer
            navigatorPointer.moveToCol(position);

            // adjust fragment
            if(adjustFragment){
                adjustFragment(navigatorItems.get(position),
                        currentNavigatorItemPosition, position);
            }

            // remember selection
            currentNavigatorItemPosition = position;

            return true;
        }
        return false;
    }

    /** adjusting navigator items deselected*/
    public void deselectNavigatorItems(){
        for(int i = 0; i < navigatorItems.size(); i++){
            adjustNavigatorItem(navigatorItems.get(i), false);
        }
        navigatorPointer.setVisibility(View.INVISIBLE);
        // -1 marks a state with no selection; isDeselected checks for it.
        currentNavigatorItemPosition = -1;

    }

    public boolean isDeselected(){
        return currentNavigatorItemPosition == -1;
    }

    /**
     * method to override with own navigator item adjusting effect
     * @param clickedNavigatorItem clicked or scrolled to navigator item
     * @param isSelected true when user chose current navigator item, otherwise false
     */
    public abstract void adjustNavigatorItem(View clickedNavigatorItem, boolean isSelected);

    /**
     * method to override with own fragment switching
     * @param clickedNavigatorItem clicked or scrolled to navigator item (usually a tag)
     * @param oldNavigatorItemPosition previous color pointer's position
     * @param newNavigatorItemPosition color pointer's destination position
     * <br> (so we don't need to adjust fragment if position has not changed)
     */
    public abstract void adjustFragment(View clickedNavigatorItem, int oldNavigatorItemPosition, int newNavigatorItemPosition);

    // [END] OBLIGATORY FEATURES

    // [START] POSSIBLE ADDITIVE FEATURES

    /**
     * push fragment to frame layout
     * @param fragmentManager relative fragment manager (can be accessed from <code>getSupportManager()</code>)
     * @param changedFragment fragment which we want to show in frame layout
     * @param fragmentFrame frame layout which transactions to do
     * @param enterAnimation animation used for fragment entering
     * @param exitAnimation animation used for fragment exiting
     * @param addToBackStack true if we want to remember fragment
     */
    public static void changeFragment(FragmentManager fragmentManager,
                                      Fragment changedFragment, FrameLayout fragmentFrame,
                                      int enterAnimation, int exitAnimation, boolean addToBackStack){
        if(fragmentManager == null || changedFragment == null || fragmentFrame == null){
            throw new IllegalArgumentException("Neither fragment manager, fragment or frame layout can be null!");
        }

        // fragment handling
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(enterAnimation, exitAnimation);
        transaction.replace(fragmentFrame.getId(), changedFragment, changedFragment.getClass().getName());
        if(addToBackStack){
            // The class name is used as the back stack entry name, which getActiveFragment later
            // looks up as the fragment tag given above.
            transaction.addToBackStack(changedFragment.getClass().getName());
        }
        transaction.commit();
    }

    /** get active fragment */
    public static Fragment getActiveFragment(FragmentManager fragmentManager) {
        Fragment activeFragment;
        // if no fragment are active or added to stack
        if (fragmentManager.getBackStackEntryCount() == 0) {
            activeFragment = null;
        } else { // get last active fragment
            String lastAddedFragmentTag = fragmentManager.getBackStackEntryAt(
                    fragmentManager.getBackStackEntryCount() - 1).getName();
            // Looks up by tag: changeFragment tags each fragment with its entry name.
            activeFragment = fragmentManager.findFragmentByTag(lastAddedFragmentTag);
        }
        return activeFragment;
    }

    /** removes last active fragment from activity */
    public static void removeLast(FragmentManager fragmentManager){
        Fragment activeFragment = getActiveFragment(fragmentManager);

        // remove found fragment from fragment manager
        if(activeFragment != null)
            fragmentManager.beginTransaction().remove(activeFragment).commit();
    }

    /** removes a fragment from activity */
    public static void remove(FragmentManager fragmentManager, Fragment toRemove){
        if(toRemove != null)
            fragmentManager.beginTransaction().remove(toRemove).commit();
    }

    /**
     * get suggested animations for switching fragments between navigator items
     * <br> i.e. for swipe animations that is left and right
     * <br><br> <b>animations should reside in <i>anim</i> folder</b>
     * @param oldNavigatorItemPosition previous color pointer position
     * @param newNavigatorItemPosition current color pointer position
     * @return array of integers representing proper animations
     * (first for entering, second for exiting)
     */
    public static int[] getSuggestedFragmentAnimations(int oldNavigatorItemPosition, int newNavigatorItemPosition){
        int enterAnim;
        int exitAnim;
        // A higher new position slides content in from the right, a lower one from the left, and
        // an equal one fades.
        if(oldNavigatorItemPosition < newNavigatorItemPosition){
            enterAnim = R.anim.slide_in_right;
            exitAnim = R.anim.slide_out_left;
        }
        else if(oldNavigatorItemPosition > newNavigatorItemPosition){
            enterAnim = R.anim.slide_in_left;
            exitAnim = R.anim.slide_out_right;
        }
        else{
            enterAnim = R.anim.fade_in;
            exitAnim = R.anim.fade_out;
        }
        return new int[]{ enterAnim, exitAnim };
    }

}
