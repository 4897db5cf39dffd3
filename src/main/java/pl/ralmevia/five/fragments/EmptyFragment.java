package pl.ralmevia.five.fragments;

import android.support.v4.app.Fragment;

/**
 * A blank fragment, shown where a screen has no header.
 */
public class EmptyFragment extends Fragment {
}
