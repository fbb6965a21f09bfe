/*
 * Lets staff compose a hospital news post with a title, a message, an optional author doctor, a
 * notify flag and up to five photos, then publish it. The doctor list is built from the hospitals
 * passed in the intent or loaded by HospitalListLoader, after which the views are bound and the
 * form is reset. Each photo, from the gallery or the camera, is uploaded as soon as it is picked.
 * The server data for each accepted upload is kept in mediaJson, with a local ClinicMedia at the
 * same index in mediaItems. Save is enabled only while title and message have at least three
 * characters and no upload is in flight, and publishing posts everything to the feed create
 * endpoint.
 */
package com.evtaNex;

import Views.MyButton;

import adapter.HospitalMediaAdapter;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.docalarm.sanganichildrenhospital.R;

import app.model.Clinic;
import app.model.ClinicMedia;
import app.model.Doctor;

import app.task.UploadTask;

import app.util2.ApiClient;
import app.util2.AppUtils;
import app.util2.HospitalListLoader;
import app.util2.ImageUtils;
import app.util2.JsonUtils;
import app.util2.PermissionHelper;
import app.util2.StringUtils;
import app.util2.TextChangeWatcher;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HospitalNewsAddActivity extends BaseActivity {

    /**
     * Paths of photos whose upload has started but not finished. Only presence matters, since the
     * value is always true, and a non-empty map keeps the form invalid.
     */
    Map<String,Boolean> pendingUploads;
    HospitalMediaAdapter imageAdapter;
    /**
     * Local previews of accepted uploads, kept at the same indexes as mediaJson so one index
     * removes the same photo from both.
     */
    ArrayList<ClinicMedia> mediaItems = new ArrayList<>();
    ArrayList<Clinic> hospitals;
    /**
     * Server data object of each accepted upload, sent as the media parameter on publish.
     */
    JSONArray mediaJson = new JSONArray();
    /**
     * Content URI the camera writes to, read back when the capture result arrives.
     */
    Uri cameraUri;

    RecyclerView imageRecycler;
    LinearLayout doctorLayout, addImageLayout;
    ProgressBar progressBar;
    TextView doctorNameText, imageCounter;
    EditText titleEdit, messageEdit;
    CheckBox notifyCheck;
    MyButton saveButton;

    PermissionHelper permissionHelper;
    /**
     * photoCount counts uploads that were started and not given back, whether in flight or
     * accepted. It is checked against maxPhotos before the photo dialog opens.
     */
    int photoCount, maxPhotos;
    /**
     * Null selects the first entry, which posts under the app name without a profile id.
     */
    Integer selectedDoctorId;
    /**
     * doctorIds and doctorNames are parallel: the same index gives a doctor's id and the name
     * shown in the picker.
     */
    Integer[] doctorIds;
    String[] doctorNames;


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept for a camera result that arrives after the screen was recreated.
        outState.putParcelable("camera_uri", cameraUri);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_news_add);
        if( savedInstanceState != null )
            cameraUri = savedInstanceState.getParcelable("camera_uri");
        setTitle(getResources().getString(R.string.add_hospital_news));
        // Without a hospital list in the intent, views are set up only from the loader callbacks,
        // so the early return skips setup here.
        hospitals = getIntent().getParcelableArrayListExtra("hospitals");
        if( hospitals == null ) {
            // Each callback, local or remote, rebuilds the doctor lists and binds and resets the
            // form, so a later remote list replaces the one built from local data.
            HospitalListLoader.loadHospitals(new HospitalListLoader.HospitalsCallback() {
                public void onLocalHospitals(ArrayList<Clinic> hospitalList) {
                    setHospitals(hospitalList);
                }
                public void onRemoteHospitals(ArrayList<Clinic> hospitalList) {
                    setHospitals(hospitalList);
                }
            });
            return;
        }
        setupHospitalViews();
    }

    private void setHospitals(ArrayList<Clinic> hospitalList) {
        hospitals = hospitalList;
        setupHospitalViews();
    }
    private void setupHospitalViews() {
        buildDoctorLists();
        bindViews();
    }
    /**
     * Collects each distinct doctor user id across all hospitals, in first-seen order, after a
     * leading null entry. For example, hospital A with doctors 7 and 9 and hospital B with doctor
     * 7 give ids [null, 7, 9] and names [app name, name of 7, name of 9].
     */
    private void buildDoctorLists() {
        ArrayList<Integer> doctorId = new ArrayList<>();
        ArrayList<String> doctorName = new ArrayList<>();
        // first entry has no doctor id: news is posted under the app name
        doctorId.add(null);
        doctorName.add(StringUtils.getStringRes(R.string.app_name));
        for(int i=0;i<hospitals.size();i++) {
            for(int j=0;j<hospitals.get(i).getDoctors().size();j++) {
                Doctor doctor = hospitals.get(i).getDoctors().get(j).getDoctor();
                // contains compares Integer values with equals, so a doctor working at several
                // hospitals is listed once.
                if( ! doctorId.contains(doctor.getUserId()) ) {
                    doctorId.add(doctor.getUserId());
                    doctorName.add(doctor.getName());
                }
            }
        }
        doctorIds = doctorId.toArray(new Integer[doctorId.size()]);
        doctorNames = doctorName.toArray(new String[doctorName.size()]);
    }
    private void bindViews() {
        doctorLayout = (LinearLayout) findViewById(R.id.lyt_doc_name);
        doctorNameText = (TextView) findViewById(R.id.txt_doc_name);
        titleEdit = (EditText) findViewById(R.id.txt_edit_title);
        messageEdit = (EditText) findViewById(R.id.txt_message);
        addImageLayout = (LinearLayout) findViewById(R.id.lyt_add_image);
        imageCounter = (TextView) findViewById(R.id.txt_image_counter);
        progressBar = (ProgressBar) findViewById(R.id.marker_progress);
        notifyCheck = (CheckBox) findViewById(R.id.checkbox_notify);
        saveButton = (MyButton) findViewById(R.id.btn_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                addNews(view);
            }
        });
        // Both text watchers re-check validity on every edit, so the save button follows the typed
        // text.
        titleEdit.addTextChangedListener(new TextChangeWatcher(titleEdit) {
            @Override
            public void onTextValueChanged(TextView textView, String text) {
                updateSaveButton();
            }
        });
        messageEdit.addTextChangedListener(new TextChangeWatcher(messageEdit) {
            @Override
            public void onTextValueChanged(TextView textView, String text) {
                updateSaveButton();
            }
        });
        addImageLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                requestPhotoPermissions();
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        imageRecycler = (RecyclerView) findViewById(R.id.recycle_images);
        imageRecycler.setLayoutManager(manager);
        imageAdapter = new HospitalMediaAdapter(context);
        // Tapping a photo in the strip asks to remove it at that adapter position.
        imageAdapter.setListener(new HospitalMediaAdapter.OnMediaClickListener() {
            public void onItemClick(int i) {
                confirmRemovePhoto(i);
            }
        });
        imageRecycler.setAdapter(imageAdapter);
        // The reset runs last because it writes to the views and adapter bound above.
        resetForm();
    }

    /**
     * Returns the form to an empty state: first doctor entry, no photos, no pending uploads and a
     * counter of (0/5). The pending map is replaced rather than cleared, so responses for uploads
     * started earlier find no entry.
     */
    private void resetForm() {
        selectedDoctorId = doctorIds[0];
        setupDoctorPicker();
        maxPhotos = 5;
        photoCount = 0;
        pendingUploads = new HashMap<>();
        progressBar.setVisibility(View.GONE);
        titleEdit.setText("");
        messageEdit.setText("");
        notifyCheck.setChecked(false);
        imageCounter.setText("(" + photoCount + "/" + maxPhotos + ")");
        mediaJson = new JSONArray();
        mediaItems = new ArrayList<>();
        imageAdapter.setMediaItems(mediaItems);
        imageAdapter.notifyDataSetChanged();
    }
    private void setupDoctorPicker() {
        updateDoctorName();
        doctorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // indexOf uses equals, so the null first entry and the boxed ids are found by
                // value, and the current choice is shown pre-checked.
                int selectedIndex = Arrays.asList(doctorIds).indexOf(selectedDoctorId);
                AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.AlertDialog);
                builder.setTitle(getResources().getString(R.string.select_doctor));
                builder.setSingleChoiceItems(doctorNames, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // The pick is applied and the dialog dismissed 300 ms after the tap, so
                        // until then the dialog stays up with the new check mark.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                selectedDoctorId = doctorIds[which];
                                updateDoctorName();
                                dialog.dismiss();
                            }
                        }, 300);

                    }
                });
                // The handler does nothing itself; the dialog button closes the dialog and the
                // previous doctor stays selected.
                builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }
    /**
     * Finds the shown name through the index of the selected id in doctorIds.
     */
    private void updateDoctorName() {
        int selectedIndex = Arrays.asList(doctorIds).indexOf(selectedDoctorId);
        doctorNameText.setText(doctorNames[selectedIndex]);
    }


    /**
     * Requires a non-empty title and message, each at least three characters long, and no upload
     * in flight; for example, a title of "Hi" fails and "Hey" passes. Because pending uploads
     * count, publishing waits until every photo has its server data.
     */
    private Boolean isFormValid() {
        String title = titleEdit.getText().toString();
        String body = messageEdit.getText().toString();
        if( StringUtils.isEmpty(title) || StringUtils.isEmpty(body) || pendingUploads.size() != 0)
            return false;
        if( title.length() < 3 || body.length() < 3 )
            return false;
        return true;
    }
    /**
     * Reserves a photo slot before the upload begins, so the counter and the five-photo limit
     * include photos still uploading; for example, two started uploads show (2/5).
     */
    private void markUploadStarted(File file) {
        photoCount++;
        imageCounter.setText("(" + photoCount + "/" + maxPhotos + ")");
        pendingUploads.put(file.getAbsolutePath(), true);
        progressBar.setVisibility(View.VISIBLE);
        updateSaveButton();
    }
    /**
     * Hides the progress bar only once the last pending upload ends. The counter text is refreshed
     * because callers may have given back a slot just before.
     */
    private void markUploadFinished(File file) {
        pendingUploads.remove(file.getAbsolutePath());
        if( pendingUploads.size() == 0 )
            progressBar.setVisibility(View.GONE);
        imageCounter.setText("(" + photoCount + "/" + maxPhotos + ")");
        updateSaveButton();
    }
    /**
     * i is the adapter position of the tapped photo, which matches its index in mediaItems and
     * mediaJson.
     */
    private void confirmRemovePhoto(final int i) {
        new AlertDialog.Builder(context)
                .setTitle(context.getResources().getString(R.string.remove_photo))
                .setMessage(getResources().getString(R.string.confirm_remove_photo_message))
                .setPositiveButton(getResources().getString(R.string.yes_remove),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                removePhoto(i);
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.no), null)
                .show();
    }
    /**
     * Called on every text change and on each upload start and finish.
     */
    private void updateSaveButton() {
        if( isFormValid() ) {
            saveButton.enablePrimary();
            return;
        }
        saveButton.disableGrey();
    }


    /**
     * A new helper is built on each tap, and onRequestPermissionsResult forwards results to
     * whichever helper is current.
     */
    private void requestPhotoPermissions() {
        permissionHelper = new PermissionHelper(context, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA});
        // A denial asks for the permissions again; a permanent denial does nothing, so the dialog
        // just doesn't appear.
        permissionHelper.setListenerWithFlag(new PermissionHelper.PermissionListener() {
            public void onPermissionGranted() {
                showAddPhotoDialog();
            }
            public void onPermissionPermanentlyDenied() {
            }
            public void onPermissionDenied() {
                permissionHelper.requestPermissions();
            }
        }, true);
    }
    /**
     * At the limit, a toast states maxPhotos in words instead of opening the dialog. Item
     * positions 0, 1 and 2 map to gallery, camera and cancel.
     */
    private void showAddPhotoDialog() {
        if( photoCount < maxPhotos ) {
            final CharSequence[] items = {
                    StringUtils.getStringRes(R.string.choose_from_library),
                    StringUtils.getStringRes(R.string.take_photo),
                    StringUtils.getStringRes(R.string.cancel)};
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(getResources().getString(R.string.add_photo));
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int i) {
                    switch (i) {
                        case 0:
                            launchGalleryPicker();
                            break;
                        case 1:
                            launchCamera();
                            break;
                        case 2:
                            dialog.dismiss();
                            break;
                    }
                }
            });
            builder.show();
            return;
        }
        AppUtils.makeToast(getResources().getString(R.string.err_max_news_photos, StringUtils.intToWords(maxPhotos)));
    }
    /**
     * The file is created up front and its FileProvider URI is stored in cameraUri, because the
     * result handler reads the photo from this URI.
     */
    private void launchCamera() {
        File photoFile = ImageUtils.createImageFile();
        cameraUri = FileProvider.getUriForFile(this, "com.docalarm.sanganichildrenhospital.fileprovider", photoFile);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        // request code 1: camera
        startActivityForResult(cameraIntent, 1);
    }
    private void launchGalleryPicker() {
        String title = getResources().getString(R.string.add_photo);
        Intent choosePictureIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent chooserIntent = Intent.createChooser(choosePictureIntent, title);
        // request code 2: gallery
        startActivityForResult(chooserIntent, 2);
    }
    /**
     * The picked content URI is turned into a file, and a file that does not exist is skipped
     * without taking a slot.
     */
    private void handleGalleryResult(Intent intent) {
        Uri uri = intent.getData();
        File file = ImageUtils.getFileFromUri(uri);
        if( file.exists() )
            uploadPhoto(file);
    }
    /**
     * Reads the photo from the saved cameraUri rather than from the result intent.
     */
    private void handleCameraResult(Intent intent) {
        File file = ImageUtils.getFileFromUri(cameraUri);
        if( file.exists() )
            uploadPhoto(file);
    }

    /**
     * Marks the upload as started, then sends the file as a "mediaPic" field of type FILE; every
     * outcome ends in markUploadFinished. Failures, rejected responses and parse errors each
     * decrement photoCount first, giving back the slot taken at the start; for example, with three
     * started and one failing, the counter ends at (2/5).
     */
    private void uploadPhoto(final File file) {
        markUploadStarted(file);
        Map<String, Map<String,String>> params = new HashMap<>();
        params.put("mediaPic", new HashMap<String, String>() {{
            put("type", "FILE");
            put("value", file.getAbsolutePath());
        }});
        UploadTask uploadTask = new UploadTask(context, apiClient.buildUrl("vendor/feed/upload/img"), apiClient.buildHeaders());
        uploadTask.buildEntity(params);
        uploadTask.execute(new UploadTask.UploadCallback() {
            public void onUploadFailed() {
                photoCount--;
                markUploadFinished(file);
            }
            public void onUploadSucceeded(String response) {
                // ignore responses for uploads that are no longer pending, giving back their slot
                if( pendingUploads.get(file.getAbsolutePath()) == null ) {
                    photoCount--;
                    markUploadFinished(file);
                    return;
                }
                try {
                    JSONObject responseJson = new JSONObject(response);
                    // A non-empty success value means the server accepted the file. Its data
                    // object and a local preview are appended together so their indexes stay
                    // aligned.
                    if( ! StringUtils.isEmpty(responseJson.optString("success")) ) {
                        JSONObject mediaData = responseJson.getJSONObject("data");
                        mediaJson.put(mediaData);
                        ClinicMedia media = new ClinicMedia();
                        // Both the thumbnail and the full media point at the local file, so the
                        // strip shows the picture without downloading it.
                        media.setMediaThumb(file.getAbsolutePath());
                        media.setMedia(file.getAbsolutePath());
                        mediaItems.add(media);
                        imageAdapter.setMediaItems(mediaItems);
                        imageAdapter.notifyDataSetChanged();
                    } else {
                        photoCount--;
                    }
                } catch( Exception e ) {
                    photoCount--;
                    e.printStackTrace();
                }
                markUploadFinished(file);
            }
        });
    }
    /**
     * Removes the same index from mediaJson and mediaItems and frees one slot; for example,
     * removing one of three photos shows (2/5).
     */
    private void removePhoto(int i) {
        photoCount--;
        imageCounter.setText("(" + photoCount + "/" + maxPhotos + ")");
        mediaJson = JsonUtils.removeJsonItem(mediaJson, i);
        mediaItems.remove(i);
        imageAdapter.setMediaItems(mediaItems);
        imageAdapter.notifyDataSetChanged();
    }


    /**
     * Re-checks validity before asking for confirmation, and an invalid form only shows an error
     * toast.
     */
    public void addNews(View view) {
        if( ! isFormValid() ) {
            AppUtils.toastResource(R.string.unexpected_error);
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(context.getResources().getString(R.string.add_hospital_news))
                .setMessage(getResources().getString(R.string.confirm_add_news))
                .setPositiveButton(getResources().getString(R.string.yes_publish),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                submitNews();
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.no), null)
                .show();
    }
    /**
     * Sends the title, the body, isNotify as "1" or "0" and the media array as a JSON string.
     * profile_id is added only when a doctor other than the first entry is chosen.
     */
    private void submitNews() {
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.show();
        Map<String,String> params = new HashMap<>();
        params.put("title", titleEdit.getText().toString());
        params.put("body", messageEdit.getText().toString());
        params.put("isNotify", (notifyCheck.isChecked() ? "1" : "0"));
        params.put("media", mediaJson.toString());
        if( selectedDoctorId != null )
            params.put("profile_id", String.valueOf(selectedDoctorId));
        apiClient.post("vendor/feed/create", params, new ApiClient.ApiCallback() {
            @Override
            public void onFailure() {
                progressDialog.cancel();
            }
            @Override
            public void onSuccess(String response) {
                progressDialog.cancel();
                // A parsed response with an empty success value ends here with no message and
                // leaves the form as it was; only a parse error shows the server error toast.
                try {
                    JSONObject responseJson = new JSONObject(response);
                    if( ! StringUtils.isEmpty(responseJson.optString("success")) ) {
                        AppUtils.toastResource(R.string.success_news_published);
                        // Flags the news list for a refresh, then leaves this screen.
                        prefs.putString("REFRESH_HOSPITAL_NEWS", "TRUE");
                        HospitalNewsAddActivity.this.onBackPressed();
                        return;
                    }
                } catch( Exception e ) {
                    e.printStackTrace();
                    AppUtils.toastResource(R.string.server_error);
                }
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or failed picks are ignored. Request code 2 comes from launchGalleryPicker and
        // code 1 from launchCamera.
        if( resultCode == RESULT_OK ) {
            switch (requestCode) {
                case 2:
                    handleGalleryResult(intent);
                    break;
                case 1:
                    handleCameraResult(intent);
                    break;
            }
        }
    }
    /**
     * Results are passed on only after requestPhotoPermissions has created a helper.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if( permissionHelper != null )
            permissionHelper.onPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Leaves at once when the form is not publishable and no photo has been accepted; otherwise it
     * asks before discarding.
     */
    private void confirmDiscard() {
        if( ! isFormValid() && mediaItems.size() <= 0 ) {
            onBackPressed();
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(context.getResources().getString(R.string.discard_news))
                .setMessage(getResources().getString(R.string.discard_news_message))
                .setPositiveButton(getResources().getString(R.string.yes_remove),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                HospitalNewsAddActivity.this.onBackPressed();
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.no), null)
                .show();
    }
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home button goes through the discard check instead of leaving directly.
        if (id == android.R.id.home) {
            confirmDiscard();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
