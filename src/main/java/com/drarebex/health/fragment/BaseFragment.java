package com.drarebex.health.fragment;

import android.app.Fragment;
import android.view.View;

/**
 * The base of the app's screens inside the main screen.
 */
public class BaseFragment extends Fragment {

    /**
     * @return the view a share shows, or null when the screen has nothing to share
     */
    public View shareView() {
        return null;
    }

    /**
     * @return the fragment's view
     * @throws IllegalStateException before the view is made or after it is gone
     */
    public final View requireView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " has no view");
        }
        return view;
    }
}
