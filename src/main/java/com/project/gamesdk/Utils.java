package com.project.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

class Utils {
    /**
     * Hides the soft keyboard from the activity's window; nothing happens when it is not shown.
     */
    static void hideKeyboard(Activity activity) {
        InputMethodManager in = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Returns the MD5 digest as 32 lowercase hex characters, using the platform default charset
     * for the text bytes. Returns an empty string if MD5 is unavailable.
     */
    static String md5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(text.getBytes());

            byte byteData[] = md.digest();

            StringBuilder sb = new StringBuilder();
            for (byte aByteData : byteData) {
                // & 0xff turns a signed byte into 0–255. The padding keeps two digits, e.g. 0x0a
                // gives "a", which becomes "0a".
                StringBuilder hex = new StringBuilder(Integer.toHexString(aByteData & 0xff));
                while (hex.length() < 2) {
                    hex.insert(0, "0");
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Emits the given value after that many seconds; the result is delivered on the UI thread via observeOn(AndroidSchedulers.mainThread()).
     *
     * @param time delay in seconds
     */
    static Observable<Integer> delay(int time) {
        // The emitted value equals the delay, e.g. delay(3) emits 3 after three seconds.
        return Observable.just(time).delay(time, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     *
     * Make some link texts' positions clickable on a textview.
     * Simply set the textview.
     *@param textView The textview containing texts
     *@param links List of pair items, with:
     *              - content: the exact string in the textview that you want to make clickable
     *              - listeners: A click handler on the content item.
     */
    public static void makeLinks(TextView textView, List<Pair<String, View.OnClickListener>> links) {
        Context context = textView.getContext();
        final int highlightColor = context.getResources().getColor(R.color.sdk_blue);
        final Typeface highlightTypeFace = Typeface.defaultFromStyle(Typeface.ITALIC);
        // Spans go onto a copy of the current text, which then replaces it, so the text must be
        // set before this is called.
        String fullContent = textView.getText().toString();
        SpannableString spannableString = new SpannableString(fullContent);

        for (final Pair<String, View.OnClickListener> link : links) {
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    widget.invalidate();
                    if (link.second != null) {
                        link.second.onClick(widget);
                    }
                }

                @Override
                public void updateDrawState(TextPaint textPaint) {
                    textPaint.setColor(highlightColor);
                    textPaint.setTypeface(highlightTypeFace);
                }
            };

            // Each phrase must be present. A missing one yields -1, which setSpan rejects.
            int startIndexOfLink = textView.getText().toString().indexOf(link.first, 0);
            spannableString.setSpan(clickableSpan, startIndexOfLink, startIndexOfLink + link.first.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        // LinkMovementMethod routes taps to the ClickableSpans. Without it the spans draw but
        // never respond.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString, TextView.BufferType.SPANNABLE);
        // A transparent highlight hides the selection flash on tap.
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Go to web browser with a link
     */
    public static void openLinkInBrowser(Context context, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(link));
        // Whichever app handles ACTION_VIEW for this URI receives it.
        context.startActivity(intent);
    }
}
