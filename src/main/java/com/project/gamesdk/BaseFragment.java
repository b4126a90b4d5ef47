/*
 * Base for SDK screens: inflates the layout a subclass returns from getLayoutRes and exposes the
 * host activity as a BaseActivity.
 */
package com.project.gamesdk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutRes(), container, false);
    }

    protected abstract int getLayoutRes();

    public BaseActivity getBaseActivity() {
        // Throws ClassCastException if the host activity is not a BaseActivity.
        return (BaseActivity) getActivity();
    }
}
