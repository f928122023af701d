package jp.ralrerel.noen;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

/**
 * A one-line text field that drops emoji as they are typed or pasted: characters outside the
 * basic plane (surrogate pairs), the joiners and selectors that build emoji, and the symbols of
 * the emoji blocks of the basic plane.
 */
class NoEmojiEditText extends EditText {
    NoEmojiEditText(Context context) {
        super(context);
        setSingleLine(true);
        setFilters(new InputFilter[] {new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = new StringBuilder(end - start);
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (!isEmoji(c)) {
                        kept.append(c);
                    }
                }
                // null keeps the source as it is
                return kept.length() == end - start ? null : kept.toString();
            }
        }});
    }

    private static boolean isEmoji(char c) {
        if (Character.isSurrogate(c)) {
            return true;
        }
        if (c == '\u200d' || c == '\u20e3' || c == '\ufe0e' || c == '\ufe0f') {
            return true;
        }
        // Misc Technical, Misc Symbols, Dingbats, Misc Symbols and Arrows
        boolean block = (c >= '\u2300' && c <= '\u23ff') || (c >= '\u2600' && c <= '\u27bf')
                || (c >= '\u2b00' && c <= '\u2bff');
        return block && Character.getType(c) == Character.OTHER_SYMBOL;
    }
}
