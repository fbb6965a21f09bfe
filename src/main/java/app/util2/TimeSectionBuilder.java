/*
 * Splits a shift into consecutive one-hour windows, each holding as many tokens as fit at the
 * shift's token time, and gives each window an estimated start and end time. Estimates begin at
 * the shift start, the recorded service start, or now, and each window's estimated end becomes the
 * next window's start. Results are DaySchedule objects whose id is the first token, capacity the
 * last token and booked count the number of tokens.
 */
package app.util2;

import com.docalarm.sanganichildrenhospital.R;
import com.evtaNex.MyApplication;

import java.util.ArrayList;

import org.json.JSONObject;

import app.model.DaySchedule;
import app.model.Shift;

public class TimeSectionBuilder {
    // Splits the shift into one-hour sections of tokens
    public static ArrayList<DaySchedule> buildTimeSections(Shift shift) {
        ArrayList<DaySchedule> sections = new ArrayList<>();

        long currentTime = DateUtils.getCurrentDateTimeMillis();
        long shiftStartTime = DateUtils.timeToMillis(shift.getStartTime());
        long shiftEndTime = DateUtils.timeToMillis(shift.getEndTime());
        long waitTime = shiftStartTime;

        // Once a shift is under way and a service start time is recorded, estimates begin there.
        // Otherwise, a call made after the scheduled start begins them from now.
        if (!shift.isUnstarted() && !StringUtils.isEmpty(shift.getServiceStartTime())) {
            waitTime = DateUtils.parseDateTimeToMillis(shift.getServiceStartTime());
        } else if (currentTime > shiftStartTime) {
            waitTime = currentTime;
        }

        JSONObject shiftInfo = shift.getInfoAsJson();
        int tokenTime = shift.getTokenTime();
        long foundWaitTime;
        int tokenFrom = 1;
        long from = shiftStartTime;

        while (true) {
            // Windows follow the scheduled clock. For 09:00 to 11:30 at 10 minutes per token, the
            // windows hold tokens 1–6, 7–12 and 13–15, and the last one is clipped to 30 minutes.
            long to = from + (60 * 60 * 1000);

            if (to > shiftEndTime) {
                to = shiftEndTime;
            }

            long duration = to - from;
            long seconds = duration / 1000;
            long minutes = seconds / 60;
            int units = (int) minutes / tokenTime;
            int tokenEnd = tokenFrom + units - 1;

            if (currentTime <= shiftStartTime) {
                foundWaitTime = to;
            } else {
                foundWaitTime = waitTime + (units * tokenTime * 60 * 1000);
            }

            if(!shift.isUnstarted() && shiftInfo.length() > 0) {
                // Each pass overwrites foundWaitTime, so the last token in the window decides the
                // result. That is now plus (token + 1 − current token) token times, or the
                // recorded service_end_time for a token already passed.
                for (int token = tokenFrom; token <= tokenEnd; token++) {
                    foundWaitTime = currentTime + ((token + 1 - shift.getCurrentTokenNo()) * tokenTime * 60 * 1000);
                    if (token < shift.getCurrentTokenNo()) {
                        JSONObject shiftInfoToken = shiftInfo.optJSONObject(String.valueOf(token));
                        if (shiftInfoToken != null && !StringUtils.isEmpty(shiftInfoToken.optString("service_end_time"))) {
                            foundWaitTime = DateUtils.parseDateTimeToMillis(shiftInfoToken.optString("service_end_time"));
                        }
                    }
                }
            }

            // A window too short for one token adds no section, but it is still stepped over.
            if(units > 0) {
                DaySchedule section = new DaySchedule();
                section.setStartMillis(waitTime);
                section.setEndMillis(foundWaitTime);
                section.setId(tokenFrom);
                section.setCapacity(tokenEnd);
                section.setBookedCount(units);
                section.setDate(MyApplication.getAppContext().getResources().getString(R.string.token_section_from_to,
                        DateUtils.formatTimeDisplay(waitTime),
                        DateUtils.formatTimeDisplay(foundWaitTime)
                ));
                sections.add(section);
            }

            if (to >= shiftEndTime) {
                break;
            } else {
                tokenFrom += units;
            }

            from = to;
            waitTime = foundWaitTime;
        }

        return sections;
    }
}
