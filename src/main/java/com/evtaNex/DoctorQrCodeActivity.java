/*
 * Lets a doctor pick one of their hospital-doctor entries and shows a QR code encoding the
 * hospital id and the department-doctor id; the code can be saved or shared as an image. Hospitals
 * come from the intent extra or, when it is absent, from HospitalListLoader, and
 * requestStoragePermissions follows either way. Only a granted result reaches setupViews.
 * setupViews builds three parallel lists, hospitalIds, doctors and doctorLabels, all indexed
 * alike. selectDoctor copies one index of them into the selected fields that showQrCode,
 * downloadQrCode and shareQrCode read.
 */
package com.evtaNex;

import android.Manifest;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.docalarm.sanganichildrenhospital.R;

import app.model.Clinic;
import app.model.ClinicDoctor;

import app.util2.AppUtils;
import app.util2.DelayedAction;
import app.util2.HospitalListLoader;
import app.util2.ImageUtils;
import app.util2.NotificationHelper;
import app.util2.PermissionHelper;
import app.util2.StringUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class DoctorQrCodeActivity extends BaseActivity
{
    ClinicDoctor selectedDoctor;
    PermissionHelper permissionManager;
    NotificationHelper notificationHelper;
    LinearLayout container;
    LinearLayout doctorNameLayout;
    TextView doctorNameText;
    TextView hospitalNameText;
    TextView loadingText;
    ImageView qrCodeImage;

    ArrayList<Clinic> hospitals;
    /**
     * Parallel lists: index i in each describes the same entry, and buildDoctorList fills them
     * together.
     */
    ArrayList<Integer> hospitalIds;
    ArrayList<ClinicDoctor> doctors;
    ArrayList<String> doctorLabels;
    int hospitalId;
    /**
     * Index of the current choice, used to pre-check it in the picker dialog.
     */
    int selectedIndex = 0;

    private void onHospitalsLoaded(ArrayList<Clinic> hospitalList)
    {
        hospitals = hospitalList;
        requestStoragePermissions();
    }

    /**
     * Reads one index from all three lists and splits that entry's label at the newline added in
     * buildDoctorList. For "Name\nHospital (Area)", labels[0] is "Name" and labels[1] is "Hospital
     * (Area)". The index must lie within the lists.
     */
    private void selectDoctor(int index)
    {
        selectedIndex = index;
        hospitalId = hospitalIds.get(index);
        selectedDoctor = doctors.get(index);
        String label = doctorLabels.get(index);
        String[] labels = label.split("\n");
        doctorNameText.setText(labels[0]);
        hospitalNameText.setText(labels[1]);
        showQrCode();
    }

    /**
     * Replaces the helper made in onCreate with one that asks for external storage read and write.
     * A denial asks again. A permanent denial does nothing, so setupViews never runs and the
     * screen stays without a selection.
     */
    private void requestStoragePermissions()
    {
        permissionManager = new PermissionHelper(activity, new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        });

        permissionManager.setListenerWithFlag(new PermissionHelper.PermissionListener()
        {
            @Override
            public void onPermissionGranted()
            {
                setupViews();
            }

            @Override
            public void onPermissionPermanentlyDenied()
            {

            }

            @Override
            public void onPermissionDenied()
            {
                permissionManager.requestPermissions();
            }
        }, true);
    }

    /**
     * The doctor list is built before setupDoctorSelector, which selects index 0 and so needs at
     * least one entry.
     */
    private void setupViews()
    {
        buildDoctorList();
        setupDoctorSelector();
        showQrCode();

        TextView appointmentLimitNoteText = (TextView) findViewById(R.id.txt_qr_code_note);
        appointmentLimitNoteText.setText(getResources()
                .getString(R.string.how_to_use_qr_code_note,
                        StringUtils.getStringRes(R.string.app_name)));
    }

    /**
     * Fills the three parallel lists with one entry per department-doctor id. seenDoctorIds is used
     * only to skip repeats. When an id appears at several hospitals, the first hospital in list
     * order is kept; for example, id 7 at hospitals 1 and 2 gives one entry with hospitalId 1.
     */
    private void buildDoctorList()
    {
        ArrayList<Integer> seenDoctorIds = new ArrayList<>();
        hospitalIds = new ArrayList<>();
        doctors = new ArrayList<>();
        doctorLabels = new ArrayList<>();

        for (int j = 0; j < hospitals.size(); j++)
        {
            Clinic hospital = hospitals.get(j);

            for (int i = 0; i < hospital.getDoctors().size(); i++)
            {
                ClinicDoctor departmentDoctor = hospital.getDoctors().get(i);

                if (!seenDoctorIds.contains(departmentDoctor.getId()))
                {
                    seenDoctorIds.add(departmentDoctor.getId());
                    hospitalIds.add(hospital.getId());
                    doctors.add(departmentDoctor);

                    doctorLabels.add(departmentDoctor.getDoctor().getName()
                            + "\n" + hospital.getName()
                            + " (" + hospital.getLocality() + ")");
                }
            }
        }
    }

    private void setupDoctorSelector()
    {
        doctorNameLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Lists every label with the current index checked. A tap applies the choice and
                // dismisses the dialog after 300 ms; Cancel only closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialog);
                builder.setTitle(getResources().getString(R.string.select_doctor));

                builder.setSingleChoiceItems(doctorLabels.toArray(new String[doctorLabels.size()]), selectedIndex,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which)
                            {
                                new Handler().postDelayed(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        selectDoctor(which);
                                        dialog.dismiss();
                                    }
                                }, 300);
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                            }
                        });

                builder.create().show();
            }
        });

        // Defaults to the first entry, so the fields that showQrCode and the menu actions use are
        // set as soon as the views appear.
        selectDoctor(0);
    }

    /**
     * Hides the image behind the loading label, then after 500 ms encodes the selection as JSON
     * with both ids as strings and draws it as a QR bitmap. For hospital 3 and entry 42 that gives
     * {"hospital_id":"3","department_doctor_id":"42"}. The fields are read when the delay ends, so
     * the latest selection wins.
     */
    private void showQrCode()
    {
        loadingText.setVisibility(View.VISIBLE);
        qrCodeImage.setVisibility(View.GONE);

        new DelayedAction(new DelayedAction.TaskCallback()
        {
            @Override
            public void execute()
            {
                loadingText.setVisibility(View.GONE);
                qrCodeImage.setVisibility(View.VISIBLE);

                try
                {
                    //Create json object
                    JSONObject jsonObject = new JSONObject();

                    jsonObject.put("hospital_id", String.valueOf(hospitalId));
                    jsonObject.put("department_doctor_id", String.valueOf(selectedDoctor.getId()));

                    //Create the QR code bitmap and set it to the ImageView
                    qrCodeImage.setImageBitmap(ImageUtils.getQrBitmap(jsonObject.toString()));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, 500);
    }

    /**
     * Saves the whole container layout, not just the QR bitmap, under a name such as
     * "IMG_QR_CODE_42", then posts a notification whose tap opens the file. If saving returns
     * null, only the downloading toast appears.
     */
    private void downloadQrCode()
    {
        AppUtils.toastResource(R.string.downloading);

        File qrCodeFile = AppUtils.saveViewAsImage(container, "IMG_QR_CODE_" + selectedDoctor.getId());

        if (qrCodeFile != null)
        {
            // A plain file URI is used here, unlike shareQrCode, which goes through the
            // FileProvider.
            Uri qrCodeFileUri = Uri.fromFile(qrCodeFile);
            Intent newIntent = new Intent(Intent.ACTION_VIEW);
            newIntent.setDataAndType(qrCodeFileUri, "image/*");
            PendingIntent pendingIntent = PendingIntent.getActivity(activity,
                    0, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            notificationHelper.setTitle(getResources().getString(R.string.qr_code_downloaded_title));
            notificationHelper.setMessage(getResources().getString(R.string.qr_code_downloaded_message));
            notificationHelper.setContentIntent(pendingIntent);
            notificationHelper.show();
        }
    }

    /**
     * Shares a FileProvider content URI and grants the receiving app read access. setType at the
     * end clears the data set just above, so the image travels only through EXTRA_STREAM, typed
     * image/jpeg.
     */
    private void shareQrCode()
    {
        File qrCodeFile = AppUtils.saveViewAsImage(container, "IMG_QR_CODE_" + selectedDoctor.getId());

        if (qrCodeFile != null)
        {
            Uri qrCodeFileUri = FileProvider.getUriForFile(this, "com.docalarm.sanganichildrenhospital.fileprovider",
                    qrCodeFile);

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setDataAndType(qrCodeFileUri, getContentResolver().getType(qrCodeFileUri));
            shareIntent.putExtra(Intent.EXTRA_STREAM, qrCodeFileUri);
            shareIntent.setType("image/jpeg");
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_via)));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_qr_code);
        // A VM policy built with no options replaces the active one, so the file URI placed in
        // downloadQrCode's intent is not blocked by the file-URI exposure check.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        setTitle(getResources().getString(R.string.activity_title_qr_code));
        // A helper exists from the start, so a permission result that arrives early still has a
        // receiver.
        permissionManager = new PermissionHelper(activity);
        notificationHelper = new NotificationHelper(activity);

        container = (LinearLayout) findViewById(R.id.lyt_container);
        doctorNameLayout = (LinearLayout) findViewById(R.id.lyt_doc_name);
        doctorNameText = (TextView) findViewById(R.id.txt_doc_name);
        hospitalNameText = (TextView) findViewById(R.id.txt_hosp_name);
        loadingText = (TextView) findViewById(R.id.text_loading);
        qrCodeImage = (ImageView) findViewById(R.id.img_qr_code);

        Intent intent = getIntent();
        // Without the extra, hospitals are loaded here. Both paths end in requestStoragePermissions.
        hospitals = intent.getParcelableArrayListExtra("hospitals");

        if (hospitals == null)
        {
            HospitalListLoader.loadHospitals(new HospitalListLoader.HospitalsCallback()
            {
                @Override
                public void onLocalHospitals(ArrayList<Clinic> hospitals)
                {
                    onHospitalsLoaded(hospitals);
                }

                @Override
                public void onRemoteHospitals(ArrayList<Clinic> hospitals)
                {
                    onHospitalsLoaded(hospitals);
                }
            });
        }
        else
        {
            requestStoragePermissions();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_qr_code, menu);
        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;

            // Share and download both use selectedDoctor, which is set only once permissions are
            // granted and the views are set up.
            case R.id.action_share:
                shareQrCode();
                return true;

            case R.id.action_download:
                downloadQrCode();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Forwards results to whichever helper is current; requestStoragePermissions replaces the
        // one made in onCreate.
        if (permissionManager != null)
        {
            permissionManager.onPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }
}
