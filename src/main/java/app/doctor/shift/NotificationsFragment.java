/*
 * Shows the notifications held by a NotificationViewModel and lets the user clear them from an
 * options menu. onCreate gets the view model and turns on the menu, so both exist before
 * onCreateView builds the list and starts observing. Each change of the observed list either fills
 * the adapter or shows the no-data layout. The clear action asks for confirmation and then hands
 * the work to the view model.
 */
package app.doctor.shift;

import ViewModel.NotificationViewModel;

import adapter.NotificationsAdapter;
import app.model2.NotificationItem;

import android.app.AlertDialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.docalarm.sanganichildrenhospital.R;

import java.util.List;

public class NotificationsFragment extends BaseFragment {

    private NotificationViewModel viewModel;

    View rootView;

    public NotificationsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_notifications, container, false);
        setUpViews();
        return rootView;
    }

    private void setUpViews() {
        final LinearLayout noDataLayout = (LinearLayout) rootView.findViewById(R.id.lyt_no_data);
        final RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_notifications);
        final NotificationsAdapter adapter = new NotificationsAdapter(activity);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Observing with the view as owner, registered each time the view is created; the observer
        // is removed when its view is destroyed.
        viewModel.getNotifications().observe(getViewLifecycleOwner(), new Observer<List<NotificationItem>>() {
            @Override
            public void onChanged(List<NotificationItem> notifications) {
                // A null list counts as empty, so either case hides the list and shows the no-data
                // layout. The adapter keeps its previous items in that case.
                if (notifications != null && notifications.size() > 0){
                    recyclerView.setVisibility(View.VISIBLE);
                    noDataLayout.setVisibility(View.GONE);
                    adapter.setNotifications(notifications);
                    adapter.notifyDataSetChanged();
                } else {
                    recyclerView.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
        // ViewModelProviders.of(this) scopes the view model to this fragment, so it survives
        // configuration changes. It must be set here because setUpViews reads it when the view is
        // created.
        viewModel = ViewModelProviders.of(this).get(NotificationViewModel.class);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_notifications, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returning true marks the clear action as handled; any other item goes to the superclass.
        switch (item.getItemId()) {
            case R.id.action_clear:
                showClearDialog();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showClearDialog() {
        // The list is null until the notifications have been loaded
        List<NotificationItem> notifications = viewModel.getNotifications().getValue();
        // With a null or empty list, no dialog opens and the menu action does nothing.
        if (notifications != null && notifications.size() > 0) {
            new AlertDialog.Builder(activity)
                    .setTitle(activity.getResources().getString(R.string.confirm_clear_notifications_title))
                    .setMessage(getContext().getString(R.string.confirm_clear_notifications_message))
                    .setPositiveButton(getContext().getString(R.string.yes_remove), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button clears. The negative button has no listener
                            // and just closes the dialog.
                            viewModel.clearNotifications();
                        }
                    })
                    .setNegativeButton(getContext().getString(R.string.no), null)
                    .show();
        }
    }

    @Override
    public void onStart(){ super.onStart();}

    @Override
    public void onDestroyView(){
        super.onDestroyView();
    }
}
