/*
 * Shows a form for linking the identifier passed to newInstance to new credentials, and hands the
 * typed values to a listener. The identifier is stored in the fragment arguments, read back in
 * onAttach and shown read-only in tvIdentifier. The view fields are bound in onViewCreated.
 * Pressing the keyboard's Done action on the retype field and tapping the submit button both end
 * in onClick. onClick trims the three inputs and calls the listener set through
 * setInteractiveListeners, so that listener must be set before the user can submit.
 */
package com.project.gamesdk;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.google.android.material.textfield.TextInputEditText;

import java.util.Arrays;
import java.util.List;

public class LinkAccountFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Bundle key under which newInstance stores the identifier and onAttach reads it back.
     */
    private static final String ARG_ID                      = "ARG_ID";
    private String id;
    private LinkAccountInteractiveListener callback;

    private TextView tvIdentifier;
    private EditText etIdentifier;
    private TextInputEditText etPassword;
    private TextInputEditText etRetypePassword;
    private TextView tvNote;
    private Button btnSubmit;

    public static LinkAccountFragment newInstance(String identifier){
        Bundle args = new Bundle();
        args.putString(ARG_ID, identifier);
        LinkAccountFragment fragment = new LinkAccountFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public interface LinkAccountInteractiveListener{
        void onLinkAccountClick(String id, String identifier, String password, String retypePassword);
    }

    public void setInteractiveListeners(LinkAccountInteractiveListener callback){
        this.callback = callback;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(getArguments() != null){
            // Falls back to an empty string when the key is missing; if no arguments bundle was
            // set at all, id stays null.
            id = getArguments().getString(ARG_ID, "");
        }
    }

    @LayoutRes
    @Override
    protected int getLayoutRes() {
        return R.layout.sdk_fragment_link_account;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvIdentifier = view.findViewById(R.id.sdk_link_account_tvIdentifier);
        etIdentifier = view.findViewById(R.id.sdk_link_account_etIdentifier);
        etPassword = view.findViewById(R.id.sdk_link_account_etPassword);
        etRetypePassword = view.findViewById(R.id.sdk_link_account_etRetypePassword);
        tvNote = view.findViewById(R.id.sdk_link_account_tvNote);
        btnSubmit = view.findViewById(R.id.sdk_link_account_btnSubmit);

        tvIdentifier.setText(id);
        // Done on the last field acts as a submit: the keyboard is hidden and focus cleared, then
        // performClick routes to onClick. Returning true marks the action handled, and other
        // actions return false for default handling.
        etRetypePassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    Utils.hideKeyboard(getActivity());
                    etRetypePassword.clearFocus();
                    btnSubmit.performClick();
                    return true;
                }
                return false;
            }
        });

        btnSubmit.setOnClickListener(this);

        // Every highlight pair has a null listener, so makeLinks only restyles these phrases in
        // tvNote, and tapping them runs no handler.
        List<Pair<String, View.OnClickListener>> links = Arrays.asList(
                new Pair<String, View.OnClickListener>(getString(R.string.sdk_link_account_note_highlight1), null),
                new Pair<String, View.OnClickListener>(getString(R.string.sdk_link_account_note_highlight2), null),
                new Pair<String, View.OnClickListener>(getString(R.string.sdk_link_account_note_highlight3), null)
        );
        Utils.makeLinks(tvNote, links);

    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.sdk_link_account_btnSubmit){
            String identifier = etIdentifier.getText().toString().trim();
            String password = etPassword.getText().toString().trim();
            String secondPass = etRetypePassword.getText().toString().trim();
            // id is passed as read from the arguments, untrimmed, while the three typed values are
            // trimmed, e.g. input " abc " arrives as "abc". The two passwords are not compared
            // here; both go to the listener.
            callback.onLinkAccountClick(id, identifier, password, secondPass);
        }
    }
}
