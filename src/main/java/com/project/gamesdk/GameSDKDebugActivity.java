/*
 * Debug screen for editing the eight endpoint URLs that GameSDK uses at run time. onCreate
 * prefills each field from GameSDK.apiConfigs, so init must have run first. Save checks that every
 * field is non-empty, builds a new SDKApiConfigs, hands it to GameSDK.updateApiConfigs and closes
 * the screen. Cancel closes it without changing anything. Only emptiness is checked, so any
 * non-empty text is accepted as a URL.
 */
package com.project.gamesdk;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.android.material.textfield.TextInputLayout;

public class GameSDKDebugActivity extends BaseActivity {
    private TextInputLayout inputRegister, inputSocialRegister, inputLogin, inputLoginToken,
            inputGuestLogin, inputUpdateUser, inputForgotPassword, inputPayment;
    private Button btnCancel, btnSaveConfigs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_activity_debug);

        inputRegister = findViewById(R.id.sdk_inputRegister);
        // Each field starts with the URL in use, so saving untouched fields keeps the current
        // values.
        inputRegister.getEditText().setText(GameSDK.apiConfigs.registerApiUrl);
        inputSocialRegister = findViewById(R.id.sdk_inputSocialRegister);
        inputSocialRegister.getEditText().setText(GameSDK.apiConfigs.socialRegisterApiUrl);
        inputLogin = findViewById(R.id.sdk_inputLogin);
        inputLogin.getEditText().setText(GameSDK.apiConfigs.loginApiUrl);
        inputLoginToken = findViewById(R.id.sdk_inputLoginToken);
        inputLoginToken.getEditText().setText(GameSDK.apiConfigs.loginTokenApiUrl);
        inputGuestLogin = findViewById(R.id.sdk_inputGuestLogin);
        inputGuestLogin.getEditText().setText(GameSDK.apiConfigs.guestLoginApiUrl);
        inputUpdateUser = findViewById(R.id.sdk_inputUpdateUser);
        inputUpdateUser.getEditText().setText(GameSDK.apiConfigs.updateUserApiUrl);
        inputForgotPassword = findViewById(R.id.sdk_inputForgotPassword);
        inputForgotPassword.getEditText().setText(GameSDK.apiConfigs.forgotPasswordApiUrl);
        inputPayment = findViewById(R.id.sdk_inputPayment);
        inputPayment.getEditText().setText(GameSDK.apiConfigs.paymentApiUrl);

        btnCancel = findViewById(R.id.sdk_btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnSaveConfigs = findViewById(R.id.sdk_btnSaveConfigs);
        btnSaveConfigs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the check fails, the screen stays open with the error shown under the
                // field.
                if (validateInputs()) {
                    saveConfigurations();
                    finish();
                }
            }
        });
    }

    private boolean validateInputs() {
        // && stops at the first empty field, so one tap marks only that field. Fields after it
        // keep any error from an earlier tap until they are checked again.
        return validateInput(inputRegister) &&
                validateInput(inputSocialRegister) &&
                validateInput(inputLogin) &&
                validateInput(inputLoginToken) &&
                validateInput(inputGuestLogin) &&
                validateInput(inputUpdateUser) &&
                validateInput(inputForgotPassword) &&
                validateInput(inputPayment);
    }

    private boolean validateInput(TextInputLayout inputLayout) {
        boolean valid = true;
        // Whitespace counts as content, so a single space passes.
        if (inputLayout.getEditText().getText().length() == 0) {
            inputLayout.setError("Required");
            valid = false;
        } else {
            // Clears an error left by an earlier failed save.
            inputLayout.setError(null);
        }
        return valid;
    }

    private void saveConfigurations() {
        String registerApiUrl = inputRegister.getEditText().getText().toString();
        String socialRegisterApiUrl = inputSocialRegister.getEditText().getText().toString();
        String loginApiUrl = inputLogin.getEditText().getText().toString();
        String loginTokenApiUrl = inputLoginToken.getEditText().getText().toString();
        String guestLoginApiUrl = inputGuestLogin.getEditText().getText().toString();
        String updateUserApiUrl = inputUpdateUser.getEditText().getText().toString();
        String forgotPasswordApiUrl = inputForgotPassword.getEditText().getText().toString();
        String paymentApiUrl = inputPayment.getEditText().getText().toString();
        // Arguments are positional, so their order must match the SDKApiConfigs constructor's
        // parameters. Swapping two would send requests to the wrong endpoint.
        GameSDK.updateApiConfigs(new SDKApiConfigs(registerApiUrl, socialRegisterApiUrl, loginApiUrl,
                loginTokenApiUrl, guestLoginApiUrl, updateUserApiUrl, forgotPasswordApiUrl, paymentApiUrl));
    }
}
