/*
 * Estimates when a given token will be seen and picks display styles for appointments.
 * getTimeRangeForToken builds the shift's hourly sections, finds the one holding the token, and
 * walks forward from a start time by one token time per token. It returns a window five minutes
 * either side of that time. getTokenStyleForShift maps an appointment's state, and whether its
 * token is the one now running, to colour and text resource ids.
 */
package app.util2;

import com.docalarm.sanganichildrenhospital.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.model.Appointment;
import app.model.DaySchedule;
import app.model.Shift;

public class TokenStatusHelper {

    public static Map<String, Long> getTimeRangeForToken(Shift shift, int tokenNo) {

        // There is no estimate for a finished or cancelled shift, or for a token the running shift
        // has already passed.
        if (!shift.isUnstarted() && !shift.isStarted()) {
            return null;
        } else if (shift.isStarted() && tokenNo < shift.getCurrentTokenNo()) {
            return null;
        }

        long currentTime = DateUtils.getCurrentDateTimeMillis();
        ArrayList<DaySchedule> sections = TimeSectionBuilder.buildTimeSections(shift);

        boolean isFound = false;
        long foundStartMillis = 0;

        for (int i = 0; i < sections.size(); i++) {

            DaySchedule section = sections.get(i);
            int startToken = section.getId();
            int endToken = section.getCapacity();

            if (tokenNo >= startToken && tokenNo <= endToken) {
                // The last token in a section takes the section's estimated end time.
                if (tokenNo == endToken) {
                    foundStartMillis = section.getEndMillis();
                } else {
                    // A running shift counts from now at the current token; an unstarted one
                    // counts from the section's estimated start.
                    if (shift.isStarted()) {
                        foundStartMillis = currentTime;
                        startToken = shift.getCurrentTokenNo();
                    } else {
                        foundStartMillis = section.getStartMillis();
                    }
                    if (tokenNo != startToken) {
                        // Adds one token time per step. For an unstarted shift whose section
                        // starts at 09:00, at 10 minutes per token, token 3 gives 09:20 and a
                        // window of 09:15 to 09:25.
                        for (int token = startToken + 1; token < endToken; token++) {
                            foundStartMillis += shift.getTokenTime() * 60 * 1000;
                            if (tokenNo == token) {
                                isFound = true;
                                break;
                            }
                        }
                    }
                }
                isFound = true;
                break;
            }

            if (isFound) {
                break;
            }
        }

        // Estimated window of five minutes either side of the token's time
        if (foundStartMillis > 0) {
            Map<String, Long> timeRange = new HashMap<>();
            timeRange.put("startTime", foundStartMillis - (5 * 60 * 1000));
            timeRange.put("endTime", foundStartMillis + (5 * 60 * 1000));
            return timeRange;
        }

        // Reached when no section held the token, which leaves the start at zero.
        return null;
    }

    public static Map<String, Integer> getTokenStyle(Appointment appointment) {
        return getTokenStyleForShift(appointment, null);
    }

    public static Map<String, Integer> getTokenStyleForShift(Appointment appointment, Shift shift) {
        int text;
        int color;

        if (appointment.isBooked()) {
            // Without a shift, a booked appointment always shows the booked style.
            if (shift != null && shift.isStarted() && shift.getCurrentTokenNo() == appointment.getTokenNo()) {
                color = R.color.colorLightBlue;
                text = R.string.token_status_running_long;
            } else {
                color = R.color.colorText;
                text = R.string.token_status_booked_long;
            }
        } else if (appointment.isFinished()) {
            color = R.color.colorSuccess;
            text = R.string.token_status_finished_long;
        } else if (appointment.isCancelled()) {
            color = R.color.colorError;
            text = R.string.token_status_canceled_long;
        } else if (appointment.isAbsent()) {
            color = R.color.colorError;
            text = R.string.token_status_absent_long;
        } else {
            color = R.color.colorText;
            text = R.string.please_wait;
        }

        Map<String, Integer> attributes = new HashMap<>();
        attributes.put("color", color);
        attributes.put("text", text);
        return attributes;
    }
}
