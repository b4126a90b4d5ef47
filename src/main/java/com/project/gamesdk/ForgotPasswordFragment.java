/*
 * Collects an account identifier for password recovery and hands it to the
 * ForgotPasswordInteractiveListener, while a back button returns to the previous screen. Pressing
 * the keyboard's done action hides the keyboard and triggers the continue button, so both paths
 * end in the same onClick branch.
 */
package com.project.gamesdk;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class ForgotPasswordFragment extends BaseFragment implements View.OnClickListener {

    private ForgotPasswordInteractiveListener callback;
    private EditText etIdentifier;
    private ImageView btnBack;
    private Button btnContinue;

    /**
     * Must be set before the user presses continue, since onClick calls it without a null check.
     */
    public void setInteractiveListener(ForgotPasswordInteractiveListener callback) {
        this.callback = callback;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.sdk_fragment_forgot_password;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        etIdentifier = view.findViewById(R.id.forgot_password_etIdentifier);
        btnBack = view.findViewById(R.id.forgot_password_btnBack);
        btnContinue = view.findViewById(R.id.forgot_password_btnContinue);

        etIdentifier.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the done action; any other action returns false so the
                // default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Utils.hideKeyboard(getActivity());
                    etIdentifier.clearFocus();
                    btnContinue.performClick();

                    return true;
                }

                return false;
            }
        });

        btnBack.setOnClickListener(this);
        btnContinue.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.forgot_password_btnContinue) {
            // Surrounding whitespace is trimmed, and an all-blank entry still reaches the listener
            // as an empty string.
            String identifier = etIdentifier.getText().toString().trim();
            callback.onForgotPasswordContinueClick(identifier);
        } else if (id == R.id.forgot_password_btnBack) {
            // Delegates to the activity's back handling rather than removing this fragment
            // directly.
            getActivity().onBackPressed();
        }
    }

    public interface ForgotPasswordInteractiveListener {

        void onForgotPasswordContinueClick(String identifier);
    }
}
