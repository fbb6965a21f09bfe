/*
 * Checks under Robolectric that digitsToWords turns "12-a" into the strings named number_1 and
 * number_2 followed by "-a", and that isEmpty counts the text "NULL" as empty.
 */
package app.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {
    @Test
    public void digitsBecomeTheirNumberWordsAndTheRestStays() {
        assertEquals(StringUtils.getStringByName("number_1") + StringUtils.getStringByName("number_2") + "-a",
                StringUtils.digitsToWords("12-a"));
        assertTrue(StringUtils.isEmpty("NULL"));
    }
}
