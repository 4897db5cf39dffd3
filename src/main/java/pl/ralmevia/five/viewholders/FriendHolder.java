// SKELETON: compile-only placeholder; the issue that owns this class replaces it.
package pl.ralmevia.five.viewholders;

public class FriendHolder {
    public static class FragmentPager { public void updateMargin(int margin) {} }
}
