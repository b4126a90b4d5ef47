/*
 * Registration form that passes a trimmed identifier, password and retype password to a listener,
 * and turns the terms and privacy phrases in tvTOS into tappable links. onViewCreated binds the
 * views, wires the Done action on the retype field to a button click, and builds the link list for
 * Utils.makeLinks. Each link handler goes through safeOpenLink. The listener from
 * setInteractiveListeners is called directly in onClick, so it must be set before the user can
 * register.
 */
package com.project.gamesdk;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;

import java.util.Arrays;
import java.util.List;

public class RegisterFragment extends BaseFragment implements View.OnClickListener {
    private RegisterInteractiveListener callback;

    private EditText etIdentifier;
    private TextInputEditText etPassword;
    private TextInputEditText etRetypePassword;
    private Button btnRegister;
    private TextView tvTOS;

    public interface RegisterInteractiveListener {
        void onRegisterClick(String identifier, String password, String retypePassword);
    }

    public void setInteractiveListeners(RegisterInteractiveListener callback) {
        this.callback = callback;

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.sdk_fragment_register;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        etIdentifier = view.findViewById(R.id.sdk_register_etIdentifier);
        etPassword = view.findViewById(R.id.sdk_register_etPassword);
        etRetypePassword = view.findViewById(R.id.sdk_register_etRetypePassword);
        btnRegister = view.findViewById(R.id.sdk_register_btnRegister);
        tvTOS = view.findViewById(R.id.sdk_register_tvTOS);

        // Done on the final field hides the keyboard, drops focus and clicks btnRegister, so the
        // keyboard and the button reach onClick the same way.
        etRetypePassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Utils.hideKeyboard(getActivity());
                    etRetypePassword.clearFocus();
                    btnRegister.performClick();
                    return true;
                }
                return false;
            }
        });

        btnRegister.setOnClickListener(this);

        // Each pair's text must appear verbatim in tvTOS's current text, because makeLinks finds
        // it with indexOf. The link targets come from string resources and are resolved only when
        // tapped.
        List<Pair<String, View.OnClickListener>> links = Arrays.asList(
                new Pair<>(getString(R.string.sdk_tos_text), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        safeOpenLink(getString(R.string.sdk_tos_link));
                    }
                }),
                new Pair<>(getString(R.string.sdk_pp_text), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        safeOpenLink(getString(R.string.sdk_pp_link));
                    }
                })
        );
        Utils.makeLinks(tvTOS, links);

    }

    /**
     * Empty strings and anything not starting with "http" are ignored silently, and the prefix
     * check also admits https. Any exception, such as no app being able to handle the view intent,
     * is logged rather than thrown, so a bad link does not end the form.
     */
    private void safeOpenLink(String link) {
        try {
            if (!TextUtils.isEmpty(link)) {
                if (link.startsWith("http")) {
                    Uri uri = Uri.parse(link);
                    Utils.openLinkInBrowser(getContext(), uri.toString());
                }
            }
        } catch (Exception e) {
            Log.e("Error", e.getLocalizedMessage(), e);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sdk_register_btnRegister) {
            String identifier = etIdentifier.getText().toString().trim();
            String password = etPassword.getText().toString().trim();
            String secondPass = etRetypePassword.getText().toString().trim();
            // The passwords are not compared here; the listener receives both, e.g. "pass1 " and
            // "pass1" arrive equal after trimming.
            callback.onRegisterClick(identifier, password, secondPass);
        }
    }
}
