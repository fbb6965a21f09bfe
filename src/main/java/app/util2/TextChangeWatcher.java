/*
 * A TextWatcher adapter that reports the view's whole text after each edit. The two other
 * callbacks are final no-ops, so subclasses implement only onTextValueChanged.
 */
package app.util2;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

abstract public class TextChangeWatcher implements TextWatcher {
    private final TextView textView;

    public TextChangeWatcher(TextView textView) {
        this.textView = textView;
    }

    abstract public void onTextValueChanged(TextView v, String newValue);

    @Override
    final public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    final public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    final public void afterTextChanged(Editable s) {
        // Reads from the watched view rather than the Editable, so the value is the complete
        // current text.
        String newValue = textView.getText().toString();
        onTextValueChanged(textView, newValue);
    }
}
