/*
 * Derives shift facts from Shift objects and their times: how many tokens fit in a shift, which
 * shift counts as current, the next unbooked token, and the colour and text resources for a
 * shift's status. Times come from DateUtils. Each selection method checks started shifts first,
 * then unstarted ones that have not yet ended.
 */
package app.util2;

import com.docalarm.sanganichildrenhospital.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.model.Shift;

public class ShiftStatusHelper {

    public static int getTokenCount(Shift shift) {
        return getTokenCount(shift, shift.getTokenTime());
    }

    public static int getTokenCount(Shift shift, int units) {
        long from = DateUtils.timeToMillis(shift.getStartTime());
        long to = DateUtils.timeToMillis(shift.getEndTime());
        long duration = to - from;
        long seconds = duration / 1000;
        long minutes = seconds / 60;
        // The cast applies to minutes before the division. 09:00 to 12:00 is 180 minutes, so a
        // token time of 15 gives 12 tokens. A unit of zero throws ArithmeticException.
        return (int) minutes / units;
    }

    public static Shift getCurrentShift(ArrayList<Shift> shifts) {
        // A started shift wins over everything. Otherwise the result is the first unstarted shift
        // whose end time is still ahead, and failing that, the last shift. An empty list throws on
        // get(-1).
        for (int i = 0; i < shifts.size(); i++) {
            if (shifts.get(i).isStarted()) {
                return shifts.get(i);
            }
        }
        for (int i = 0; i < shifts.size(); i++) {
            Shift shift = shifts.get(i);
            if (shift.isUnstarted()) {
                long currentTime = DateUtils.getCurrentDateTimeMillis();
                long to = DateUtils.timeToMillis(shift.getEndTime());
                if (currentTime <= to) {
                    return shift;
                }
            }
        }
        return shifts.get(shifts.size() - 1);
    }

    public static int getCurrentShiftIndex(ArrayList<Shift> shifts) {
        // Follows the same rules as getCurrentShift and must stay in step with it. An empty list
        // returns -1 here instead of throwing.
        for (int i = 0; i < shifts.size(); i++) {
            if (shifts.get(i).isStarted()) {
                return i;
            }
        }
        for (int i = 0; i < shifts.size(); i++) {
            Shift shift = shifts.get(i);
            if (shift.isUnstarted()) {
                long currentTime = DateUtils.getCurrentDateTimeMillis();
                long to = DateUtils.timeToMillis(shift.getEndTime());
                if (currentTime <= to) {
                    return i;
                }
            }
        }
        return shifts.size() - 1;
    }

    public static int getNextFreeToken(Shift shift) {
        // Token numbers start at 1 and skip the pre-booked ones. With current token 0 and 3
        // pre-booked, the search starts at 4; if the info JSON has keys "4" and "5", the result is
        // 6. Returns 0 when every token up to the shift's token count is taken.
        int start = shift.getCurrentTokenNo() == 0 ? 1 : shift.getCurrentTokenNo();
        if (start <= shift.getPreBooked()) {
            start = shift.getPreBooked() + 1;
        }
        JSONObject shiftInfo = shift.getInfoAsJson();
        for (int token = start; token <= shift.getTokenCount(); token++) {
            if (!shiftInfo.has(String.valueOf(token))) {
                return token;
            }
        }
        return 0;
    }

    public static Shift getActiveShift(ArrayList<Shift> shifts) {
        // Unlike getCurrentShift, only a started shift qualifies, and null means no shift is
        // running.
        for (int i = 0; i < shifts.size(); i++) {
            if (shifts.get(i).isStarted()) {
                return shifts.get(i);
            }
        }
        return null;
    }

    public static Map<String, Integer> getStatusAttributes(Shift shift) {
        int text;
        int longText;
        int color;

        if (shift.isUnstarted() || shift.isStarted()) {
            if (shift.isUnstarted()) {
                color = R.color.colorText;
                text = R.string.shift_status_pending;
                longText = R.string.shift_status_pending_long;
            } else if (shift.isStarted()) {
                color = R.color.colorLightBlue;
                text = R.string.shift_status_started;
                longText = R.string.shift_status_started_long;
            } else {
                color = R.color.colorPrimary;
                text = R.string.please_wait;
                longText = R.string.please_wait;
            }
            // Emergency overrides the pending or started look, but finished and cancelled shifts
            // keep their own.
            if (shift.getEmergency()) {
                color = R.color.colorError;
                text = R.string.emergency;
                longText = R.string.shift_status_emergency_long;
            }
        } else if (shift.isFinished()) {
            color = R.color.colorSuccess;
            text = R.string.shift_status_finished;
            longText = R.string.shift_status_finished_long;
        } else if (shift.isCancelled()) {
            color = R.color.colorError;
            text = R.string.shift_status_cancelled;
            longText = R.string.shift_status_cancelled_long;
        } else {
            color = R.color.colorPrimary;
            text = R.string.please_wait;
            longText = R.string.please_wait;
        }

        Map<String, Integer> attributes = new HashMap<>();
        attributes.put("color", color);
        attributes.put("text", text);
        attributes.put("long_text", longText);
        return attributes;
    }
}
