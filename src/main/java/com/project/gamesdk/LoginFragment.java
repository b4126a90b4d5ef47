/*
 * Views are bound in onViewCreated, and all three buttons share onClick, which dispatches on the
 * clicked view's id. The login path trims both fields and calls the listener registered with
 * setInteractiveListeners. The keyboard's Done action on the password field reaches the same path
 * through performClick.
 */
package com.project.gamesdk;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;

/**
 * Login form. The register and forgot-password buttons push their screens on top of it.
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Although annotated nullable, this listener is called directly on the login path, so it has
     * to be set before the login button can be tapped.
     */
    private
    @Nullable
    LoginInteractiveListener loginCallback;

    private EditText etIdentifier;
    private TextInputEditText etPassword;
    private Button btnLogin;
    private Button btnRegister;

    public interface LoginInteractiveListener {
        void onLoginClick(String identifier, String password);
    }

    public void setInteractiveListeners(@Nullable LoginInteractiveListener loginCallback) {
        this.loginCallback = loginCallback;

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.sdk_fragment_login;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        etIdentifier = view.findViewById(R.id.sdk_login_etIdentifier);
        etPassword = view.findViewById(R.id.sdk_login_etPassword);
        btnLogin = view.findViewById(R.id.sdk_login_btnLogin);
        btnRegister = view.findViewById(R.id.sdk_login_btnRegister);

        btnLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        view.findViewById(R.id.sdk_login_btnForgotPassword).setOnClickListener(this);
        // Done on the password field hides the keyboard and clears focus, then clicks btnLogin, so
        // keyboard submission and button taps share one code path. Returning true consumes the
        // action.
        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Utils.hideKeyboard(getActivity());
                    etPassword.clearFocus();
                    btnLogin.performClick();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sdk_login_btnLogin) {
            String identifier = etIdentifier.getText().toString().trim();
            // Both values are trimmed, so leading or trailing spaces in a password never reach the
            // listener.
            String password = etPassword.getText().toString().trim();
            loginCallback.onLoginClick(identifier, password);
        } else if (id == R.id.sdk_login_btnRegister) {
            // A new RegisterFragment instance is created on each tap, and no listener is attached
            // to it here.
            getBaseActivity().pushFragment(new RegisterFragment(), true);
        } else if (id == R.id.sdk_login_btnForgotPassword) {
            getBaseActivity().pushFragment(new ForgotPasswordFragment(), true);
        }
    }

}
