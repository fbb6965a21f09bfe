/*
 * Builds and shows the app's dialogs: a full-screen image viewer loaded through Glide,
 * bottom-sheet success and error messages sharing one response layout, and a picker for calling
 * one of several phone numbers. Each method fills or hides its views and shows the dialog at once;
 * none returns the dialog. Empty-string checks go through StringUtils.isEmpty.
 */
package app.util2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.docalarm.sanganichildrenhospital.R;

public class DialogUtils {

    public static void showImageDialog(Activity context, String url, String title) {
        showImageDialog(context, url, title, null);
    }

    /**
     * Show image in full screen dialog
     */
    public static void showImageDialog(Activity context, String url, String title, String subTitle) {
        // The loader overlay stays visible until Glide reports success or failure. Both listener
        // methods return false, so Glide still puts the loaded image, or the doctor_male error
        // drawable, into the view.
        Dialog imageDialog = new Dialog(context, R.style.FullScreenDialog);
        imageDialog.setCancelable(true);
        imageDialog.setContentView(R.layout.dialog_full_screen_image);
        LinearLayout loader = (LinearLayout) imageDialog.findViewById(R.id.lyt_loader);
        loader.setVisibility(View.VISIBLE);
        ImageView fullImage = (ImageView) imageDialog.findViewById(R.id.full_image);
        Glide.with(context).load(url).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                loader.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                AppUtils.toastResource(R.string.unexpected_error);
                loader.setVisibility(View.GONE);
                return false;
            }
        }).apply(new RequestOptions().placeholder(R.drawable.doctor_male).error(R.drawable.doctor_male)).into(fullImage);

        TextView textTitle = (TextView) imageDialog.findViewById(R.id.txt_title);
        // An empty title or subtitle hides its row instead of leaving a blank line.
        if (StringUtils.isEmpty(title))
            textTitle.setVisibility(View.GONE);
        else {
            textTitle.setVisibility(View.VISIBLE);
            textTitle.setText(title);
        }

        TextView textSub = (TextView) imageDialog.findViewById(R.id.txt_sub_title);
        if (StringUtils.isEmpty(subTitle))
            textSub.setVisibility(View.GONE);
        else {
            textSub.setVisibility(View.VISIBLE);
            textSub.setText(subTitle);
        }
        imageDialog.show();
    }

    public static void showSuccessDialog(Context context, String message) {
        showSuccessDialog(context, message, null);
    }

    public static void showSuccessDialog(Context context, String message, String note) {
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setContentView(R.layout.dialog_resonse);
        ImageView image_response = (ImageView) dialog.findViewById(R.id.image_response);
        image_response.setImageResource(R.drawable.ic_success_96);
        TextView textResponse = (TextView) dialog.findViewById(R.id.txt_response);
        textResponse.setText(message);
        TextView textNote = (TextView) dialog.findViewById(R.id.txt_note);
        // The note view is only made visible here; when note is empty it keeps whatever visibility
        // the layout gives it.
        if (!StringUtils.isEmpty(note)) {
            textNote.setText(note);
            textNote.setVisibility(View.VISIBLE);
        }
        dialog.show();
    }

    /**
     * Same layout as the success sheet, with the error icon and no note.
     */
    public static void showErrorDialog(Context context, String message) {
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setContentView(R.layout.dialog_resonse);
        ImageView image_response = (ImageView) dialog.findViewById(R.id.image_response);
        image_response.setImageResource(R.drawable.ic_error_96);
        TextView textResponse = (TextView) dialog.findViewById(R.id.txt_response);
        textResponse.setText(message);

        dialog.show();
    }

    public static void showCallDialog(Context context, String numbers) {
        // An empty number string shows a toast and dials nothing.
        if (StringUtils.isEmpty(numbers)) {
            Toast.makeText(context, context.getResources().getString(R.string.err_no_contact_no), Toast.LENGTH_SHORT).show();
            return;
        }
        // Drops one space on each side of every comma so the split gives bare numbers: "111 , 222"
        // becomes "111,222" and splits into two entries.
        numbers = numbers.replaceAll("( )?+,( )?+", ",");
        final String[] numbersArray = numbers.split(",");
        // A single number is dialled straight away without a dialog.
        if (numbersArray.length == 1) {
            AppUtils.dialPhone(numbersArray[0]);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialog);

        builder.setTitle(context.getResources().getString(R.string.select_num_to_call));

        // The first number starts selected. A tap dials the chosen entry after 300 ms through a
        // new Handler, then dismisses the picker.
        builder.setSingleChoiceItems(numbersArray, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, int i) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.dialPhone(numbersArray[i]);
                        dialogInterface.dismiss();
                    }
                }, 300);
            }
        }).setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            // The empty listener is enough, because AlertDialog dismisses itself when its negative
            // button is pressed.
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
