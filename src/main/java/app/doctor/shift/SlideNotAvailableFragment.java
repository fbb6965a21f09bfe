/*
 * Inflates a fixed layout for a slide and binds no data to it.
 */
package app.doctor.shift;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.docalarm.sanganichildrenhospital.R;

public class SlideNotAvailableFragment extends BaseFragment implements View.OnClickListener {

    View rootView;

    public SlideNotAvailableFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.fragment_slide_not_available, container, false);
        setUpViews();
        return rootView;
    }

    private void setUpViews() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState){super.onCreate(savedInstanceState);}

    @Override
    public void onStart(){ super.onStart();}

    @Override
    public void onDestroyView(){
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

    }
}
