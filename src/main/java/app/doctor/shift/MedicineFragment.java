package app.doctor.shift;

import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.model.Notice;
import com.docalarm.sanganichildrenhospital.R;

import java.nio.charset.StandardCharsets;

/**
 * Renders a notice body as HTML. setMedicine has to be called before the view is created; the
 * notice is kept in the saved state, so a fragment the system recreates shows it again.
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
        // The page is handed over as base64 of its UTF-8 bytes with the charset declared, so "%",
        // "#" and non-ASCII characters in the body decode correctly.
        bodyText.loadData(Base64.encodeToString(htmlBody.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html; charset=utf-8", "base64");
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
        if (savedInstanceState != null) {
            medicine = savedInstanceState.getParcelable("medicine");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("medicine", medicine);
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
