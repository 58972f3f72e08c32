/*
 * Keeps an EditText within maxLen characters and mirrors its length in a counter view as text
 * changes.
 */
package com.obnovio.sdk.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Cuts the input to maxLen characters and shows "n/maxLen" in the counter.
 */
public class MaxLengthWatcher implements TextWatcher {
    private final int maxLen;
    private final EditText editText;
    private final TextView counter;

    public MaxLengthWatcher(int maxLen, EditText editText, TextView counter) {
        this.maxLen = maxLen;
        this.editText = editText;
        this.counter = counter;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > maxLen) {
            // Deleting re-enters this method with the shortened text.
            s.delete(maxLen, s.length());
            // The caret goes to the end of the kept text. The counter was already set by the
            // nested call made by the delete.
            editText.setSelection(maxLen);
            return;
        }
        // Reached only when the text fits. For example, with maxLen 10, pasting to 12 characters
        // cuts it back to 10 and the nested call shows "10/10".
        counter.setText(s.length() + "/" + maxLen);
    }
}
