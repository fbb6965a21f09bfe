/*
 * Lists Precaution items as rows that show only their title. Tapping a row opens
 * PrecautionDetailsActivity for that item without a transition animation. setPrecautions replaces
 * the list, turning null into an empty list, and does not notify the RecyclerView.
 */
package adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.Precaution;

import com.docalarm.sanganichildrenhospital.R;
import com.evtaNex.PrecautionDetailsActivity;

import java.util.ArrayList;

public class PrecautionAdapter extends RecyclerView.Adapter<PrecautionAdapter.PrecautionViewHolder> {

    /**
     * Starts empty, and setPrecautions swaps null for an empty list, so getItemCount always has a
     * list to count.
     */
    ArrayList<Precaution> precautions = new ArrayList<>();
    Activity activity;

    public PrecautionAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return precautions.size();
    }

    @Override
    public PrecautionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(PrecautionViewHolder holder, int position) {
        bindPrecaution(holder, position);
    }

    public void setPrecautions(ArrayList<Precaution> precautions) {
        this.precautions = precautions == null ? new ArrayList<Precaution>() : precautions;
    }

    public PrecautionViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_precautions, parent, false);
        return new PrecautionViewHolder(view);
    }

    /**
     * Sets the title and replaces the row's click listener on each bind. The listener captures the
     * item rather than the position, so a recycled row opens the precaution it currently shows.
     */
    public void bindPrecaution(PrecautionViewHolder holder, final int position) {
        final Precaution article = precautions.get(position);

        holder.titleText.setText(article.getTitle());

        holder.precautionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent precautionIntent = new Intent(activity, PrecautionDetailsActivity.class);
                // The Precaution is passed as an intent extra, so it must be serialisable by the
                // Intent API.
                precautionIntent.putExtra("precaution", article);
                precautionIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                activity.startActivity(precautionIntent);
            }
        });
    }

    /**
     * Looks up the row's clickable layout and title once per inflated layout.
     */
    public static class PrecautionViewHolder extends RecyclerView.ViewHolder {
        LinearLayout precautionLayout;
        TextView titleText;

        public PrecautionViewHolder(View itemView) {
            super(itemView);

            precautionLayout = (LinearLayout)itemView.findViewById(R.id.lyt_precaution);
            titleText = (TextView)itemView.findViewById(R.id.txt_title);
        }
    }
}
