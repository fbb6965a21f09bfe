package app.doctor.shift;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.model.Notice;
import com.docalarm.sanganichildrenhospital.R;

/**
 * Renders a notice body as HTML. setMedicine has to be called before the view is created.
 */
public class MedicineFragment extends BaseFragment {
    View rootView;
    Notice medicine;

    private void initViews() {
        WebView bodyText = ((WebView) rootView.findViewById(R.id.txt_body));
        String header = "<body style='padding:16px'>";
        String footer = "</body>";
        // The body is inserted without escaping, so its markup is rendered as HTML; the wrapper
        // adds 16px of padding.
        String htmlBody = header + medicine.getBody() + footer;
        // loadData with UTF-8 is used so that non-ASCII characters in the body decode correctly.
        bodyText.loadData(htmlBody, "text/html", "UTF-8");
        bodyText.setVerticalScrollBarEnabled(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_medicine, container, false);

        initViews();

        return rootView;
    }

    public MedicineFragment() {
        // Required empty public constructor
    }

    public void setMedicine(Notice medicine) {
        this.medicine = medicine;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
