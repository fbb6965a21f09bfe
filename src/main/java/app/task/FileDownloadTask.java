/*
 * Downloads each given URL through ImageUtils on a background thread, toasting on the UI thread
 * before starting and once at the end, with success only if every file was saved. Cancelling stops
 * the loop after the current URL; onDownloadComplete is an empty hook that subclasses may
 * override.
 */
package app.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.docalarm.sanganichildrenhospital.R;

import app.util2.AppUtils;
import app.util2.ImageUtils;

public class FileDownloadTask extends AsyncTask<String, Void, Void> {

    Activity activity;

    public FileDownloadTask(Activity activity){
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(String... urls) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppUtils.toastResource(R.string.downloading);
            }
        });

        boolean saved = true;
        // The download comes before && saved, so an earlier failure does not short-circuit later
        // downloads: with three URLs where the second fails, all three are fetched and the final
        // toast reports an error. With no URLs, saved stays true and the success toast shows.
        for (String url : urls) {
            // A download or a save that fails gives no file.
            saved = ImageUtils.downloadImageFile(url) != null && saved;

            if(isCancelled())
                break;
        }

        final boolean allSaved = saved;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppUtils.toastResource(allSaved ? R.string.download_successfully : R.string.unexpected_error);
            }
        });

        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        onDownloadComplete(v);
    }

    protected void onDownloadComplete(Void v) {}
}
