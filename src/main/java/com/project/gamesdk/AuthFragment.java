/*
 * Shows the four sign-in buttons and routes each tap. The guest, Facebook and Google buttons
 * forward to the AuthInteractiveListener set by setInteractiveListeners, while the normal-login
 * button pushes a new LoginFragment through the hosting BaseActivity. The listener must be set
 * before the user taps one of the first three buttons, since onClick calls it without a null
 * check.
 */
package com.project.gamesdk;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class AuthFragment extends BaseFragment implements View.OnClickListener {

    private AuthInteractiveListener callback;

    public AuthFragment() {
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.sdk_fragment_auth;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupUI(view);
    }

    public void setInteractiveListeners(AuthInteractiveListener listener) {
        this.callback = listener;
    }

    private void setupUI(View view) {
        Button btnGuestLogin = view.findViewById(R.id.sdk_auth_btnGuestLogin);
        Button btnLoginFacebook = view.findViewById(R.id.sdk_auth_btnLoginFacebook);
        Button btnLoginGoogle = view.findViewById(R.id.sdk_auth_btnLoginGoogle);
        Button btnLoginNormal = view.findViewById(R.id.sdk_auth_btnLoginNormal);

        // This fragment is the single click handler for all four buttons; onClick tells them apart
        // by view id.
        btnGuestLogin.setOnClickListener(this);
        btnLoginFacebook.setOnClickListener(this);
        btnLoginGoogle.setOnClickListener(this);
        btnLoginNormal.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.sdk_auth_btnGuestLogin) {
            callback.onGuestLoginClick();
        } else if (id == R.id.sdk_auth_btnLoginFacebook) {
            callback.onLoginFacebookClick();
        } else if (id == R.id.sdk_auth_btnLoginGoogle) {
            callback.onLoginGoogleClick();
        } else if (id == R.id.sdk_auth_btnLoginNormal) {
            // Handled inside the SDK without the listener; the effect of the true flag depends on
            // BaseActivity.pushFragment.
            getBaseActivity().pushFragment(new LoginFragment(), true);
        }
    }

    public interface AuthInteractiveListener {

        void onGuestLoginClick();

        void onLoginFacebookClick();

        void onLoginGoogleClick();
    }
}
