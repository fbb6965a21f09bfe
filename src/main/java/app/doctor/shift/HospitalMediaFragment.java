/*
 * Decides between image and video from the ClinicMedia flag. Images load through Glide, tied to
 * this fragment, with a clinic placeholder; videos get their path set on the VideoView. Playback
 * follows the user-visible hint a pager gives: becoming visible starts the video with a fresh
 * MediaController, and becoming hidden pauses it and removes the controller. The hint can arrive
 * before onCreateView, so updatePlayback reposts itself every 100 ms until the VideoView exists.
 */
package app.doctor.shift;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import app.model.ClinicMedia;
import com.docalarm.sanganichildrenhospital.R;
import com.github.chrisbanes.photoview.PhotoView;

/**
 * Shows one gallery item as a zoomable image or a video. setMedia has to be called before the view
 * is created; the item is kept in the saved state, so a fragment the system recreates shows it
 * again.
 */
public class HospitalMediaFragment extends BaseFragment {
    VideoView videoView;
    /**
     * Only carried through the saved state together with the item.
     */
    int position;
    ClinicMedia media;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hospital_media, null);
        PhotoView imgDisplay = (PhotoView) view.findViewById(R.id.imgDisplay);
        videoView = (VideoView) view.findViewById(R.id.videoDisplay);
        String mediaUrl = media.getMedia();
        // Exactly one of the two views is left visible. updatePlayback relies on the VideoView's
        // visibility to tell a video item from an image.
        if (media.isVideo()) {
            imgDisplay.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoPath(mediaUrl);
        } else {
            videoView.setVisibility(View.GONE);
            imgDisplay.setVisibility(View.VISIBLE);

            com.bumptech.glide.Glide.with(HospitalMediaFragment.this).load(mediaUrl).apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.ic_clinic_100)).into(imgDisplay);
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            setMedia(savedInstanceState.getInt("position"), (ClinicMedia) savedInstanceState.getParcelable("media"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position", position);
        outState.putParcelable("media", media);
    }

    public HospitalMediaFragment() {
        // Required empty public constructor
    }

    public void setMedia(int position, ClinicMedia media) {
        this.position = position;
        this.media = media;
    }

    /**
     * For an image item the VideoView is gone, so becoming visible does nothing, while becoming
     * hidden still calls pause.
     */
    public void updatePlayback(Boolean visible) {
        if (videoView != null) {
            if (!visible) {
                videoView.pause();
                videoView.setMediaController(null);
            } else if (videoView.getVisibility() == View.VISIBLE) {
                // A null context means the fragment is detached, and start is then skipped.
                if (getContext() != null) {
                    videoView.start();
                    videoView.setMediaController(new MediaController(getContext()));
                    videoView.requestFocus();
                }
            }
        } else {
            // The view is not created yet; retry shortly
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs through a Handler bound to the calling thread's looper, repeating at
                    // 100 ms intervals until onCreateView has assigned the VideoView.
                    updatePlayback(visible);
                }
            }, 100);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);

        // Runs on every hint change, including one a pager may send before the view exists.
        updatePlayback(isVisibleToUser);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void releasePlayer() {
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
