/*
 * Copies every element of a JSONArray except the one at pos into a new array, leaving the input
 * untouched. A pos outside 0..length-1 yields a full copy, and a JSONException is rethrown
 * unchecked.
 */
package app.util2;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonUtils {
    public static JSONArray removeJsonItem(JSONArray jsonArray, int pos) {
        JSONArray list = new JSONArray();
        int len = jsonArray.length();
        for (int i = 0; i < len; i++) {
            //Excluding the item at position
            if (i != pos) {
                try {
                    list.put(jsonArray.get(i));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        }

        return list;
    }
}
