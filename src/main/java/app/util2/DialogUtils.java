package app.util2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.docalarm.sanganichildrenhospital.R;

public class DialogUtils {

    public static void showImageDialog(Activity context, String url, String title) {
        showImageDialog(context, url, title, null);
    }

    /**
     * Show image in full screen dialog
     */
    public static void showImageDialog(Activity context, String url, String title, String subTitle) {
        Dialog settingsDialog = new Dialog(context, R.style.FullScreenDialog);
        settingsDialog.setCancelable(true);
        settingsDialog.setContentView(R.layout.dialog_full_screen_image);
        LinearLayout loader = (LinearLayout) settingsDialog.findViewById(R.id.lyt_loader);
        loader.setVisibility(View.VISIBLE);
        ImageView fullImage = (ImageView) settingsDialog.findViewById(R.id.full_image);
        // The listener only hides the loader; returning false lets the image request still place
        // the result or the error drawable into the view.
        com.b.a.c_2.a(context).a(url).a(new com.b.a.g.d_2<Drawable>() {
            @Override
            public boolean a(Drawable resource, Object model, com.b.a.g.a.h_2<Drawable> target, com.b.a.c.a_2 dataSource, boolean isFirstResource) {
                loader.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean a(com.b.a.c.b.p e, Object model, com.b.a.g.a.h_2<Drawable> target, boolean isFirstResource) {
                AppUtils.toastResource(R.string.unexpected_error);
                loader.setVisibility(View.GONE);
                return false;
            }
        }).a(new com.b.a.g.e_2().a(R.drawable.doctor_male).b(R.drawable.doctor_male)).a(fullImage);

        TextView textTitle = (TextView) settingsDialog.findViewById(R.id.txt_title);
        // Title and subtitle are hidden whenever they are empty, so the layout does not keep blank
        // rows.
        if (StringUtils.isEmpty(title))
            textTitle.setVisibility(View.GONE);
        else {
            textTitle.setVisibility(View.VISIBLE);
            textTitle.setText(title);
        }

        TextView textSub = (TextView) settingsDialog.findViewById(R.id.txt_sub_title);
        if (StringUtils.isEmpty(subTitle))
            textSub.setVisibility(View.GONE);
        else {
            textSub.setVisibility(View.VISIBLE);
            textSub.setText(subTitle);
        }
        settingsDialog.show();
    }

    public static void showSuccessDialog(Context context, String message) {
        showSuccessDialog(context, message, null);
    }

    public static void showSuccessDialog(Context context, String message, String note) {
        android.support.design.widget.c_2 dialog = new android.support.design.widget.c_2(context);
        dialog.setContentView(R.layout.dialog_resonse);
        ImageView image_response = (ImageView) dialog.findViewById(R.id.image_response);
        image_response.setImageResource(R.drawable.ic_success_96);
        TextView textResponse = (TextView) dialog.findViewById(R.id.txt_response);
        textResponse.setText(message);
        TextView textNote = (TextView) dialog.findViewById(R.id.txt_note);
        // The note view is only made visible here, so it stays in whatever state the layout
        // declares when note is empty.
        if (!StringUtils.isEmpty(note)) {
            textNote.setText(note);
            textNote.setVisibility(View.VISIBLE);
        }
        dialog.show();
    }

    public static void showErrorDialog(Context context, String message) {
        android.support.design.widget.c_2 dialog = new android.support.design.widget.c_2(context);
        dialog.setContentView(R.layout.dialog_resonse);
        ImageView image_response = (ImageView) dialog.findViewById(R.id.image_response);
        image_response.setImageResource(R.drawable.ic_error_96);
        TextView textResponse = (TextView) dialog.findViewById(R.id.txt_response);
        textResponse.setText(message);

        dialog.show();
    }

    public static void showCallDialog(Context context, String numbers) {
        if (StringUtils.isEmpty(numbers)) {
            Toast.makeText(context, context.getResources().getString(R.string.err_no_contact_no), Toast.LENGTH_SHORT).show();
            return;
        }
        // Removes optional spaces around each comma, so "1 , 2" splits into "1" and "2".
        numbers = numbers.replaceAll("( )?+,( )?+", ",");
        final String[] numbersArray = numbers.split(",");
        // With a single number the app dials directly and no chooser is shown.
        if (numbersArray.length == 1) {
            AppUtils.dialPhone(numbersArray[0]);
            return;
        }

        android.support.v7.app.d_2.a_2 builder = new android.support.v7.app.d_2.a_2(context, R.style.AlertDialog);

        builder.a(context.getResources().getString(R.string.select_num_to_call));

        builder.a(numbersArray, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, int i) {
                // The short delay lets the list selection render before dialing starts. The index
                // i is captured for use inside the runnable.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.dialPhone(numbersArray[i]);
                        dialogInterface.dismiss();
                    }
                }, 300);
            }
        }).b(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        android.support.v7.app.d_2 alertDialog = builder.b();
        alertDialog.show();
    }
}
