// SKELETON: compile-only placeholder; the issue that owns this class replaces it.
package pl.ralmevia.five.fragments;

import android.support.v4.app.Fragment;

import pl.ralmevia.five.database.models.Category;

public class FragmentCategory extends Fragment {
    public static FragmentCategory getInstance(Category category) { return new FragmentCategory(); }
}
