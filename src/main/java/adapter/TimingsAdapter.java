/*
 * Binds a JSON array of shift objects to rows in a RecyclerView, one row per array element. Each
 * row shows the "day" value looked up as a string resource by name, the "label" with commas turned
 * into spaces, and the start and end times converted with DateUtils. setTimings only swaps the
 * array, so the caller must notify the adapter.
 */
package adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.docalarm.sanganichildrenhospital.R;

import app.util2.DateUtils;
import app.util2.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Read-only weekly timetable: one row per shift JSON object, showing its weekday, label and
 * times.
 */
public class TimingsAdapter extends RecyclerView.Adapter<TimingsAdapter.TimingViewHolder> {

    Activity activity;
    /**
     * Starts empty, so the list shows no rows until setTimings is called.
     */
    JSONArray timings = new JSONArray();

    public TimingsAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return timings.length();
    }

    @Override
    public TimingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_timings, parent, false);
        return new TimingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TimingViewHolder holder, int position) {
        // The position is below timings.length() because getItemCount returns that length.
        JSONObject timing = timings.optJSONObject(position);

        // The day is a lower-case weekday name such as "monday", which is also its string name.
        holder.dayText.setText(StringUtils.getStringByName(timing.optString("day")));
        // Example: the label "Morning , OPD" is shown as "Morning OPD".
        holder.labelText.setText(timing.optString("label").replaceAll("( )?+,( )?+", " "));
        // Each time string goes through timeToMillis and then formatTimeDisplay, and the two
        // results are joined as "start - end".
        holder.timeText.setText(DateUtils.formatTimeDisplay(DateUtils.timeToMillis(timing.optString("start_time")))
                + " - " + DateUtils.formatTimeDisplay(DateUtils.timeToMillis(timing.optString("end_time"))));
    }

    public void setTimings(JSONArray timings) {
        this.timings = timings;
    }

    /**
     * Looks up the three text views once per inflated row.
     */
    public static class TimingViewHolder extends RecyclerView.ViewHolder {
        TextView dayText;
        TextView labelText;
        TextView timeText;

        public TimingViewHolder(View itemView) {
            super(itemView);

            dayText = (TextView) itemView.findViewById(R.id.txt_day);
            labelText = (TextView) itemView.findViewById(R.id.txt_shift_label);
            timeText = (TextView) itemView.findViewById(R.id.txt_time);
        }
    }
}
