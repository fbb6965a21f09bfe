/*
 * String helpers: an emptiness test that also treats the text "null", in any case, as empty;
 * digit-by-digit spelling of numbers through string resources; and string lookup by resource id or
 * name.
 */
package app.util2;

import android.widget.EditText;

import com.evtaNex.MyApplication;

public class StringUtils {
    public static boolean isEmpty(String str) {
        return str == null || str.equalsIgnoreCase("null") || str.equalsIgnoreCase("");
    }

    public static String intToWords(int num) {
        return digitsToWords(String.valueOf(num));
    }

    public static String longToWords(long num) {
        return digitsToWords(String.valueOf(num));
    }

    public static String digitsToWords(String num) {
        char[] chars = num.toCharArray();
        String lang = "";
        for (int i = 0; i < chars.length; i++) {
            if (Character.isDigit(chars[i])) {
                try {
                    // Each digit maps to a resource named number_<digit>, joined without
                    // separators. A missing resource gives id 0, getString then throws, and the
                    // digit is kept as it is; a minus sign is kept too.
                    int id = ResourceUtils.getStringId("number_" + String.valueOf(chars[i]));
                    lang += getStringRes(id);
                } catch (Exception e) {
                    lang += chars[i];
                }
            } else {
                lang += chars[i];
            }
        }
        return lang;
    }

    public static String textOf(EditText editText) {
        String text = editText.getText().toString();
        // A typed "null" also becomes an empty string.
        text = StringUtils.isEmpty(text) ? "" : text;
        return text;
    }

    public static String getStringRes(int id) {
        return MyApplication.getAppContext().getResources().getString(id);
    }

    public static String getStringByName(String refKey) {
        return getStringRes(ResourceUtils.getStringId(refKey));
    }
}
