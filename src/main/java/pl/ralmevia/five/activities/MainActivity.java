// SKELETON: compile-only placeholder; the issue that owns this class replaces it.
package pl.ralmevia.five.activities;

public class MainActivity extends BaseActivity2 {
    public void blockActivity(boolean block) {}
    public void setFBandTWText(int fb, int tw) {}
}
