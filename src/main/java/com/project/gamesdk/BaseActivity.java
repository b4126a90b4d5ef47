package com.project.gamesdk;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Shows the fragment in the SDK screen's container, tagged with its simple class name.
     */
    public void pushFragment(Fragment fragment, boolean addToBack) {
        String tag = fragment.getClass().getSimpleName();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.sdk_fragmentContainer, fragment, tag);
        if (addToBack)
            transaction.addToBackStack(tag);
        transaction.commit();
    }
}
