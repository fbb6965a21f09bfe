/*
 * Shows a user's profile (name, photo, mobile number, gender, date of birth, address) and lets the
 * signed-in user edit each field when the viewed id matches their prefixed mobile number. The host
 * sets source and user id, which are restored from saved state after recreation; onCreateView then
 * runs loadProfile, which shows any profile already held and fetches the latest from the server,
 * after which showContent binds every section. Each edit dialog posts its fields through
 * sendProfileUpdate, and photo changes go through permissions, a menu, camera or gallery, and an
 * upload. Every successful server reply passes through applyProfileData, which replaces the shared
 * profile and userId fields and, for the own profile, also stores the reply in dataStore before
 * the section redraws.
 */
package app.doctor.shift;

import Views.MyButton;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.docalarm.sanganichildrenhospital.R;
import com.shawnlin.numberpicker.NumberPicker;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import app.model.Profile;
import app.prefs.UserPrefs;
import app.task.UploadTask;
import app.util2.ApiClient;
import app.util2.AppUtils;
import app.util2.DateUtils;
import app.util2.DelayedAction;
import app.util2.DialogUtils;
import app.util2.ImageUtils;
import app.util2.PermissionHelper;
import app.util2.StringUtils;
import app.util2.TextChangeWatcher;

public class PatientProfileFragment extends BaseFragment {

    /**
     * Request codes that onActivityResult uses to tell a camera capture apart from a gallery pick.
     */
    private static final int CAMERA_REQUEST = 1;
    private static final int PICK_PHOTO_ACTIVITY = 2;

    View rootView;

    /**
     * Key for the profile fetch and for the ownership test; updateProfile overwrites it with the
     * loaded profile's mobile number.
     */
    String userId;
    /**
     * Current profile, replaced wholesale by updateProfile after every successful load or edit;
     * all refresh methods read it back from here.
     */
    Profile profile;
    /**
     * Only the value PATIENT_PROFILE changes behaviour: refreshName then also sets the activity
     * title.
     */
    String source;


    public PatientProfileFragment() {
        // Set at construction so that setUserId, which reads it, works whenever it is called,
        // including before the view exists.
        dataStore = new UserPrefs();
    }

    /**
     * Target file of the camera capture; kept in a field because handleCameraResult reads the
     * photo from here rather than from the result intent.
     */
    Uri photoUri;

    ProgressBar progressBar;
    ImageView profileImage;
    TextView nameText;

    TextView mobileText;

    TextView genderText;

    TextView dobText;

    TextView addressText;
    TextView localityText;

    LinearLayout nameLayout;
    LinearLayout mobileLayout;

    LinearLayout genderLayout;

    LinearLayout dobLayout;

    LinearLayout addressLayout;

    TextView loadingText;
    TextView notInstalledText;
    ScrollView contentScroll;


    /**
     * Parallel value and label arrays for the birth date pickers, filled by initDateOptions: days
     * 1 to 31, months 1 to 12, and the 80 years ending with the current one, each label produced
     * by StringUtils.intToWords.
     */
    Integer[] daysValues = new Integer[31];
    String[] dayLabels = new String[daysValues.length];
    Integer[] monthValues = new Integer[12];
    String[] monthLabels = new String[monthValues.length];
    Integer[] yearValues = new Integer[80];
    String[] yearLabels = new String[yearValues.length];


    /**
     * Replaced on each photo tap; onRequestPermissionsResult forwards results to whichever helper
     * is current.
     */
    PermissionHelper permissionRequester;

    /**
     * Posts the given fields to profile/{id}/update. The bottom sheet is cancelled on either
     * outcome before the reply is read, so its loader and disabled button never need resetting.
     * updateListener runs only after applyProfileData has swapped in the returned profile, which
     * is why every dialog's listener just redraws from the profile field.
     */
    private void sendProfileUpdate(final android.support.design.widget.BottomSheetDialog dialog, Map<String, String> valuesToSend, final ProfileUpdateListener updateListener) {
        apiClient.post("profile/" + profile.getId() + "/update",
                valuesToSend,
                new ApiClient.ApiCallback() {
                    @Override
                    public void onFailure() {
                        dialog.cancel();
                        DialogUtils.showErrorDialog(activity, getResources().getString(R.string.server_error));
                    }

                    @Override
                    public void onSuccess(String responseStr) {
                        dialog.cancel();
                        try {
                            JSONObject response = new JSONObject(responseStr);
                            // A reply without "success", or one that fails to parse, leaves the
                            // current profile unchanged and shows the error dialog.
                            if (!StringUtils.isEmpty(response.optString("success"))) {
                                // data is the string that applyProfileData turns into a new
                                // Profile.
                                String data = response.getString("data");
                                applyProfileData(data);
                                updateListener.onUpdated();
                            } else {
                                DialogUtils.showErrorDialog(activity, getResources().getString(R.string.unexpected_error));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            DialogUtils.showErrorDialog(activity, getResources().getString(R.string.unexpected_error));
                        }

                    }
                });
    }

    private void uploadPhoto(File file) {
        progressBar.setVisibility(View.VISIBLE);
        // The upload payload maps each form field to a type and value pair; here profilePic is a
        // FILE whose value is the local path for UploadTask to read.
        Map<String, Map<String, String>> values = new HashMap<String, Map<String, String>>() {
            {
                put("profilePic", new HashMap<String, String>() {{
                    put("type", "FILE");
                    put("value", file.getAbsolutePath());
                }});
            }
        };

        // Same endpoint as the text edits, but sent as an upload through UploadTask using the
        // client's URL and headers instead of apiClient.post.
        UploadTask uploadTask = new UploadTask(activity,
                apiClient.buildUrl("profile/" + profile.getId() + "/update"),
                apiClient.buildHeaders());
        uploadTask.buildEntity(values);
        UploadTask.UploadCallback callback = new UploadTask.UploadCallback() {
            @Override
            public void onUploadFailed() {
                // The visible progress bar is the lock that the profile image click checks, so
                // hiding it on failure lets the user try again.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onUploadSucceeded(String responseStr) {
                try {
                    JSONObject response = new JSONObject(responseStr);
                    if (!StringUtils.isEmpty(response.optString("success"))) {
                        String data = response.getString("data");
                        applyProfileData(data);
                        // Reloads the thumbnail from the newly applied profile; whatever the
                        // reply, including a failed parse, the progress bar is hidden below.
                        loadProfileImage();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                progressBar.setVisibility(View.GONE);
            }
        };
        uploadTask.execute(callback);
    }

    private void initNameView() {
        nameLayout = rootView.findViewById(R.id.lyt_user_name);
        nameText = rootView.findViewById(R.id.txt_user_name);

        // Only the signed-in user can open the name editor; other profiles get an inert row.
        if (isOwnProfile()) {
            nameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNameDialog(v);
                }
            });
        } else {
            nameLayout.setClickable(false);
        }
        refreshName();
    }

    private void refreshName() {
        // source must be set through setSource before the views are built (it is kept in the
        // saved state); a null source throws here.
        if (source.equals("PATIENT_PROFILE")) {
            activity.setTitle(profile.getDisplayName());
        }

        nameText.setText(profile.getDisplayName());
    }

    private void initProfileImage() {
        progressBar = rootView.findViewById(R.id.marker_progress);
        // Hidden until an upload or a photo removal starts.
        progressBar.setVisibility(View.GONE);

        profileImage = rootView.findViewById(R.id.profile_image);

        // Full-size URL, used only for viewing another user's photo; the thumbnail is loaded
        // separately by loadProfileImage.
        final String picUrl = profile.getProfilePic();

        // Three cases: another user's profile without a photo is not clickable; another user's
        // photo opens a viewer dialog; the own profile starts the permission and photo flow, but
        // not while the progress bar shows an upload or removal in progress.
        if (!isOwnProfile() && StringUtils.isEmpty(picUrl)) {
            profileImage.setClickable(false);
        } else {
            profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isOwnProfile()) {
                        if (progressBar.getVisibility() != View.VISIBLE) {
                            requestPhotoPermissions();
                        }
                    } else {
                        DialogUtils.showImageDialog(activity, picUrl, profile.getDisplayName());
                    }
                }
            });
        }

        loadProfileImage();
    }

    private void loadProfileImage() {
        // An empty thumbnail URL loads the default avatar; the same drawable serves as placeholder
        // and error image, so a failed download never leaves the view blank.
        String imageUrl = profile.getProfilePicThumb();
        com.bumptech.glide.Glide.with(activity)
                .load(StringUtils.isEmpty(imageUrl) ? R.drawable.empty_user_male : imageUrl)
                .apply(new com.bumptech.glide.request.RequestOptions()
                        .placeholder(R.drawable.empty_user_male)
                        .error(R.drawable.empty_user_male))
                .into(profileImage);
    }

    private void requestPhotoPermissions() {
        // Storage and camera are requested together because either a library pick or a camera
        // capture may follow.
        permissionRequester = new PermissionHelper(activity, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        });

        // A grant opens the photo menu; a denial asks again right away; a permanent denial ends
        // the flow without any message.
        permissionRequester.setListenerWithFlag(new PermissionHelper.PermissionListener() {
            @Override
            public void onPermissionGranted() {
                showPhotoOptions();
            }

            @Override
            public void onPermissionDenied() {
                permissionRequester.requestPermissions();
            }

            @Override
            public void onPermissionPermanentlyDenied() {

            }
        }, true);
    }

    private void showPhotoOptions() {
        // With no thumbnail there is nothing to remove, so the add menu opens directly.
        if (StringUtils.isEmpty(profile.getProfilePicThumb())) {
            showAddPhotoOptions();
            return;
        }

        final CharSequence[] options = {StringUtils.getStringRes(R.string.add_photo),
                StringUtils.getStringRes(R.string.remove_photo),
                StringUtils.getStringRes(R.string.cancel)};

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index into options: 0 add, 1 remove, 2 cancel.
                switch (which) {
                    case 0:
                        showAddPhotoOptions();
                        break;
                    case 1:
                        confirmRemovePhoto();
                        break;
                    case 2:
                        dialog.dismiss();
                        break;
                }
            }
        });
        builder.show();
    }

    private void showAddPhotoOptions() {
        final CharSequence[] options = {StringUtils.getStringRes(R.string.choose_from_library),
                StringUtils.getStringRes(R.string.take_photo),
                StringUtils.getStringRes(R.string.cancel)};

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getResources().getString(R.string.add_photo));
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 0 picks from the library, 1 opens the camera, 2 closes the menu.
                switch (which) {
                    case 0:
                        pickFromLibrary();
                        break;
                    case 1:
                        takePhoto();
                        break;
                    case 2:
                        dialog.dismiss();
                        break;
                }
            }
        });
        builder.show();
    }

    private void confirmRemovePhoto() {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getResources().getString(R.string.remove_photo))
                .setMessage(activity.getResources().getString(R.string.confirm_remove_photo_message))
                .setPositiveButton(activity.getResources().getString(R.string.yes_remove),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Uses the same progress lock as uploads, so photo taps are
                                // ignored until the reply arrives.
                                progressBar.setVisibility(View.VISIBLE);
                                Map<String, String> values = new HashMap<>();
                                // Removal goes through the regular update endpoint with this flag
                                // instead of a file; the profile in the reply is applied and the
                                // image reloaded from it.
                                values.put("removeProfilePic", "1");

                                apiClient.post("profile/" + profile.getId() + "/update",
                                        values,
                                        new ApiClient.ApiCallback() {
                                            @Override
                                            public void onFailure() {
                                                progressBar.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onSuccess(String responseStr) {
                                                try {
                                                    JSONObject response = new JSONObject(responseStr);
                                                    if (!StringUtils.isEmpty(response.optString("success"))) {
                                                        String data = response.getString("data");
                                                        applyProfileData(data);
                                                        loadProfileImage();
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                progressBar.setVisibility(View.GONE);
                                            }
                                        });
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.no), null)
                .show();
    }

    private void takePhoto() {
        // Creates the target file first and shares it through the app's FileProvider authority so
        // the camera app can write to it; the URI stays in photoUri for handleCameraResult.
        photoUri = FileProvider.getUriForFile(activity,
                "com.docalarm.sanganichildrenhospital.fileprovider",
                ImageUtils.createImageFile());

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

        startActivityForResult(cameraIntent, CAMERA_REQUEST);
    }

    private void pickFromLibrary() {
        Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Wraps the pick in a chooser titled with the add photo label; the chosen image's URI
        // comes back in the result data.
        Intent chooserIntent = Intent.createChooser(pickPhotoIntent,
                getResources().getString(R.string.add_photo));

        startActivityForResult(chooserIntent, PICK_PHOTO_ACTIVITY);
    }

    private void initMobileView() {
        mobileLayout = rootView.findViewById(R.id.lyt_mobile_number);
        // Clickable on every profile, own or not; onMobileClick only tells the user the number
        // cannot be changed.
        mobileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMobileClick(v);
            }
        });

        mobileText = rootView.findViewById(R.id.txt_mobile_number);
        mobileText.setText(profile.getMobileNumber());
    }

    private void initGenderView() {
        genderLayout = rootView.findViewById(R.id.lyt_gender);
        if (isOwnProfile()) {
            genderLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showGenderDialog(v);
                }
            });
        } else {
            genderLayout.setClickable(false);
        }

        genderText = rootView.findViewById(R.id.txt_gender);
        genderText.setText(profile.getGenderLabel());
    }

    /**
     * Same own-profile gating as the name and gender rows.
     */
    private void initDobView() {
        dobLayout = rootView.findViewById(R.id.lyt_dob);
        if (isOwnProfile()) {
            dobLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDobDialog(v);
                }
            });
        } else {
            dobLayout.setClickable(false);
        }

        dobText = rootView.findViewById(R.id.txt_birthday);
        refreshDob();
    }

    private void refreshDob() {
        // A null or empty date shows blank; otherwise DateUtils.formatDateDmy formats the stored
        // value for display.
        dobText.setText(StringUtils.isEmpty(profile.getDob()) ? "" : DateUtils.formatDateDmy(profile.getDob()));
    }

    private void initAddressView() {
        addressLayout = rootView.findViewById(R.id.lyt_address);
        if (isOwnProfile()) {
            addressLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAddressDialog(v);
                }
            });
        } else {
            addressLayout.setClickable(false);
        }

        localityText = rootView.findViewById(R.id.txt_locality);
        addressText = rootView.findViewById(R.id.txt_address);

        refreshAddress();
    }

    private void refreshAddress() {
        // Both lines start hidden so a value cleared by an edit does not stay on screen.
        localityText.setVisibility(View.GONE);
        addressText.setVisibility(View.GONE);

        String locality = profile.getLocality();
        String address = profile.getAddress();

        // With neither value set, the locality line doubles as an add prompt.
        if (StringUtils.isEmpty(locality) && StringUtils.isEmpty(address)) {
            localityText.setVisibility(View.VISIBLE);
            localityText.setText(getResources().getString(R.string.add));
            return;
        }

        if (!StringUtils.isEmpty(locality)) {
            localityText.setVisibility(View.VISIBLE);
            localityText.setText(locality);
        }

        if (!StringUtils.isEmpty(address)) {
            addressText.setVisibility(View.VISIBLE);
            addressText.setText(address);
        }
    }

    private void handleCameraResult(Intent data) {
        // The camera wrote to photoUri, so the result intent is not used; nothing is uploaded if
        // the file is absent.
        File photoFile = ImageUtils.getFileFromUri(photoUri);
        if (photoFile.exists()) {
            uploadPhoto(photoFile);
        }
    }

    private void handleGalleryResult(Intent data) {
        // The gallery returns the chosen image's URI in the intent data; ImageUtils.getFileFromUri
        // maps it to a File before the upload.
        Uri imageUri = data.getData();

        File photoFile = ImageUtils.getFileFromUri(imageUri);
        if (photoFile.exists())
            uploadPhoto(photoFile);
    }

    private void loadProfile() {
        // Hands initDateOptions to DelayedAction with a 1000L argument, separately from the fetch
        // below; showDobDialog reads the arrays it fills.
        new DelayedAction(new DelayedAction.TaskCallback() {
            @Override
            public void execute() {
                initDateOptions();
            }
        }, 1000L);

        // Starts in the loading state: loading text shown, not-installed message and content
        // hidden.
        loadingText = rootView.findViewById(R.id.text_loading);
        loadingText.setVisibility(View.VISIBLE);

        notInstalledText = rootView.findViewById(R.id.txt_app_not_installed);
        notInstalledText.setVisibility(View.GONE);

        contentScroll = rootView.findViewById(R.id.lyt_content);
        contentScroll.setVisibility(View.GONE);

        // A profile already set by setUserId from stored data is shown at once, then redrawn when
        // the fetch completes.
        if (profile != null) {
            showContent();
        }

        // Fetches by userId. A success reply with empty data shows the not-installed message; a
        // reply without success changes nothing, leaving the loading text up; a failure only hides
        // the loading text; a parse error shows a toast.
        apiClient.get("profile/mobile/" + userId,
                new ApiClient.ApiCallback() {
                    @Override
                    public void onFailure() {
                        loadingText.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(String responseStr) {
                        try {
                            JSONObject response = new JSONObject(responseStr);
                            if (!StringUtils.isEmpty(response.optString("success"))) {
                                String userData = response.getString("data");
                                if (StringUtils.isEmpty(userData)) {
                                    loadingText.setVisibility(View.GONE);
                                    notInstalledText.setVisibility(View.VISIBLE);
                                    contentScroll.setVisibility(View.GONE);

                                    return;
                                }

                                applyProfileData(userData);
                                showContent();
                            }
                        } catch (Exception e) {
                            AppUtils.toastResource(R.string.unexpected_error);
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void applyProfileData(String userData) {
        // Ownership is tested before updateProfile replaces userId, so it uses the id the fragment
        // was opened with. For the own profile the reply is also stored through dataStore.setUser
        // and PROFILE_UPDATED is set to true in preferences.
        if (isOwnProfile()) {
            dataStore.setUser(userData);
            preferences.putString("PROFILE_UPDATED", "true");
        }

        updateProfile(userData);
    }

    private void initDateOptions() {
        for (int i = 1; i <= 31; i++) {
            daysValues[i - 1] = i;
            dayLabels[i - 1] = StringUtils.intToWords(i);
        }

        for (int i = 1; i <= 12; i++) {
            monthValues[i - 1] = i;
            monthLabels[i - 1] = StringUtils.intToWords(i);
        }

        Calendar currentDate = Calendar.getInstance();
        int currentYear = currentDate.get(Calendar.YEAR);

        // Counts up from currentYear - 79 so the last index holds the current year: for a current
        // year Y, yearValues runs Y-79, Y-78, and so on up to Y at index 79.
        for (int i = currentYear - yearValues.length + 1, j = 0;
             i <= currentYear; i++, j++) {
            yearValues[j] = i;
            yearLabels[j] = StringUtils.intToWords(i);
        }
    }

    private void showContent() {
        // Can run twice, once for a stored profile and again after the fetch; each init method
        // re-finds its views, resets listeners and redraws from the current profile, so a second
        // run simply redraws.
        loadingText.setVisibility(View.GONE);
        notInstalledText.setVisibility(View.GONE);
        contentScroll.setVisibility(View.VISIBLE);

        initNameView();
        initProfileImage();
        initMobileView();
        initGenderView();
        initDobView();
        initAddressView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // loadProfile looks up views in rootView, so inflation must come first.
        rootView = inflater.inflate(R.layout.fragment_patient_profile, container, false);

        loadProfile();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picks and captures are ignored; only RESULT_OK leads to an upload.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CAMERA_REQUEST:
                    handleCameraResult(data);
                    break;
                case PICK_PHOTO_ACTIVITY:
                    handleGalleryResult(data);
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Null until the first photo tap creates a helper; results arriving before that are
        // dropped.
        if (permissionRequester != null)
            permissionRequester.onPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the two values written by onSaveInstanceState; setUserId also loads the stored
        // profile here when the id is the signed-in user's.
        if (savedInstanceState != null) {
            setSource(savedInstanceState.getString("source"));
            setUserId(savedInstanceState.getString("user_id"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // source and userId are the only values kept across recreation; the profile itself is
        // fetched again by loadProfile.
        super.onSaveInstanceState(outState);
        outState.putString("source", source);
        outState.putString("user_id", userId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void showNameDialog(View v) {
        // Doctors cannot rename themselves: a toast appears instead of the dialog.
        if (dataStore.isDoctor()) {
            AppUtils.toastResource(R.string.err_can_not_change_name);
            return;
        }

        final android.support.design.widget.BottomSheetDialog dialog = new android.support.design.widget.BottomSheetDialog(activity);
        dialog.setContentView(R.layout.dialog_change_user_name);

        final LinearLayout loader = dialog.findViewById(R.id.lyt_loader);

        final EditText nameEdit = dialog.findViewById(R.id.edit_display_name);

        final MyButton saveButton = dialog.findViewById(R.id.btn_save);

        // Enables the save button once the text reaches 3 characters and greys it below that; the
        // click handler repeats the length check and shows an error toast for shorter names.
        nameEdit.addTextChangedListener(new TextChangeWatcher(nameEdit) {
            @Override
            public void onTextValueChanged(TextView textView, String changedValue) {
                if (changedValue.length() >= 3) {
                    saveButton.enablePrimary();
                } else {
                    saveButton.setGreyColor();
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nameEdit.length() < 3) {
                    AppUtils.toastResource(R.string.err_enter_name);
                    return;
                }

                loader.setVisibility(View.VISIBLE);
                saveButton.disable();

                final String name = nameEdit.getText().toString();

                // Splits at the first whitespace: "Ravi Kumar Shah" sends first_name "Ravi" and
                // last_name "Kumar Shah". Leading whitespace makes names[0] empty.
                final String[] names = name.split("\\s+", 2);
                Map<String, String> values = new HashMap<>();
                values.put("first_name", names[0]);
                values.put("last_name", (names.length > 1) ? names[1] : "");

                sendProfileUpdate(dialog, values, new ProfileUpdateListener() {
                    @Override
                    public void onUpdated() {
                        // The full typed name is stored locally.
                        dataStore.setDisplayName(name);
                        refreshName();
                    }
                });
            }
        });

        // Prefills the current name with the cursor placed at its end.
        nameEdit.setText(profile.getDisplayName());
        nameEdit.setSelection(profile.getDisplayName().length());

        dialog.show();
    }

    /**
     * Setting the signed-in user's id loads their stored profile at once, so loadProfile can show
     * it before the server replies; any other id waits for the fetch.
     */
    public void setUserId(String userId) {
        this.userId = userId;
        if (isOwnProfile()) {
            updateProfile(dataStore.getUser());
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Always refuses, for own and other profiles alike.
     */
    public void onMobileClick(View v) {
        AppUtils.toastResource(R.string.err_mobile_number_change);
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void showGenderDialog(View v) {
        final android.support.design.widget.BottomSheetDialog dialog = new android.support.design.widget.BottomSheetDialog(activity);
        dialog.setContentView(R.layout.dialog_change_gender);

        final LinearLayout loader = dialog.findViewById(R.id.lyt_loader);

        final RadioGroup genderGroup = dialog.findViewById(R.id.radio_gender);

        final MyButton saveButton = dialog.findViewById(R.id.btn_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveButton.disable();
                loader.setVisibility(View.VISIBLE);

                Map<String, String> values = new HashMap<>();
                // Sends 0 when male is checked; any other checked id sends 1.
                values.put("gender", genderGroup.getCheckedRadioButtonId()
                        == R.id.radio_male ? "0" : "1");

                sendProfileUpdate(dialog, values,
                        new ProfileUpdateListener() {
                            @Override
                            public void onUpdated() {
                                genderText.setText(profile.getGenderLabel());
                            }
                        });
            }
        });

        // Prechecks female only when the stored gender is exactly 1; empty or any other value
        // prechecks male.
        genderGroup.check(StringUtils.isEmpty(profile.getGender())
                || !profile.getGender().equals("1") ? R.id.radio_male : R.id.radio_female);
        dialog.show();
    }

    public void updateProfile(String userData) {
        // userId follows the loaded profile, so isOwnProfile from here on compares against that
        // profile's mobile number.
        profile = new Profile(userData);
        userId = profile.getMobileNumber();
    }

    public Boolean isOwnProfile() {
        // Compares the stored user's prefixed mobile number with userId; a null userId counts as
        // not own.
        return dataStore.getMobileNumberWithPrefix().equals(userId);
    }

    public void showDobDialog(View v) {
        final android.support.design.widget.BottomSheetDialog dialog = new android.support.design.widget.BottomSheetDialog(activity);
        dialog.setContentView(R.layout.dialog_change_dob);

        final LinearLayout loader = dialog.findViewById(R.id.lyt_loader);

        // All three pickers use 1-based positions that index the value arrays at position minus
        // one. The dialog always opens at day 1, month 1 and the current year, not at the saved
        // date.
        NumberPicker dayPicker = dialog.findViewById(R.id.date_picker);
        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(daysValues.length);
        dayPicker.setDisplayedValues(dayLabels);
        dayPicker.setValue(1);

        NumberPicker monthPicker = dialog.findViewById(R.id.month_picker);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(monthValues.length);
        monthPicker.setDisplayedValues(monthLabels);
        monthPicker.setValue(1);

        NumberPicker yearPicker = dialog.findViewById(R.id.year_picker);
        yearPicker.setMinValue(1);
        yearPicker.setMaxValue(yearValues.length);
        yearPicker.setDisplayedValues(yearLabels);
        yearPicker.setValue(yearValues.length);

        final MyButton saveButton = dialog.findViewById(R.id.btn_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveButton.disable();
                loader.setVisibility(View.VISIBLE);

                Map<String, String> values = new HashMap<>();
                // Builds year-month-day with zero padding: day 5, month 3 and year position 80
                // send Y-03-05, where Y is the current year. Locale.ENGLISH keeps the digits ASCII
                // whatever the device locale.
                values.put("dob", String.format(Locale.ENGLISH, "%d-%02d-%02d", yearValues[yearPicker.getValue() - 1],
                        monthValues[monthPicker.getValue() - 1], daysValues[dayPicker.getValue() - 1]));

                sendProfileUpdate(dialog, values, new ProfileUpdateListener() {
                    @Override
                    public void onUpdated() {
                        refreshDob();
                    }
                });
            }
        });

        dialog.show();
    }


    public void showAddressDialog(View v) {
        final android.support.design.widget.BottomSheetDialog dialog = new android.support.design.widget.BottomSheetDialog(activity);
        dialog.setContentView(R.layout.dialog_change_address);

        final LinearLayout loader = dialog.findViewById(R.id.lyt_loader);

        final EditText addressEdit = dialog.findViewById(R.id.edit_address);
        final EditText localityEdit = dialog.findViewById(R.id.edit_locality);

        final MyButton saveButton = dialog.findViewById(R.id.btn_save);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loader.setVisibility(View.VISIBLE);
                saveButton.disable();

                Map<String, String> values = new HashMap<>();
                // Both fields are always sent, even when only one was edited; StringUtils.textOf
                // reads each EditText.
                values.put("address", StringUtils.textOf(addressEdit));
                values.put("locality", StringUtils.textOf(localityEdit));

                sendProfileUpdate(dialog, values, new ProfileUpdateListener() {
                    @Override
                    public void onUpdated() {
                        refreshAddress();
                    }
                });
            }
        });


        // Null or empty values become empty strings so setSelection receives a valid length.
        String address = StringUtils.isEmpty(profile.getAddress()) ? "" : profile.getAddress();
        addressEdit.setText(address);
        addressEdit.setSelection(address.length());

        String locality = StringUtils.isEmpty(profile.getLocality()) ? "" : profile.getLocality();
        localityEdit.setText(locality);

        dialog.show();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Run by sendProfileUpdate only after a successful reply has been applied to the profile
     * field, so implementations redraw from it.
     */
    public interface ProfileUpdateListener {
        void onUpdated();
    }
}
