/*
 * Lets the user write a title and a message and send them as a notification through the API. Each
 * text change and the end of onCreate run the same validity check to restyle the send button. A
 * click checks validity again, asks for confirmation in a dialog, then posts both fields and
 * clears them when the request succeeds.
 */
package com.evtaNex;

import Views.MyButton;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.docalarm.sanganichildrenhospital.R;

import app.util2.ApiClient;
import app.util2.AppUtils;
import app.util2.StringUtils;
import app.util2.TextChangeWatcher;

import java.util.HashMap;
import java.util.Map;

public class SendNotificationActivity extends BaseActivity {

  EditText titleInput, messageInput;
  MyButton sendButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_send_notification);
    setTitle(getResources().getString(R.string.send_notification));

    // Init views.
    titleInput = findViewById(R.id.txt_title);
    messageInput = findViewById(R.id.txt_message);
    sendButton = findViewById(R.id.btn_send);

    titleInput.addTextChangedListener(new TextChangeWatcher(titleInput) {
      @Override
      public void onTextValueChanged(TextView view, String text) {
        refreshSendButton();
      }
    });

    messageInput.addTextChangedListener(new TextChangeWatcher(messageInput) {
      @Override
      public void onTextValueChanged(TextView view, String text) {
        refreshSendButton();
      }
    });

    sendButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        sendNotification(view);
      }
    });

    // Runs once after the listeners are attached, so the empty form starts with the button in its
    // invalid style before any typing happens.
    refreshSendButton();
  }

  /**
   * Both fields must be non-empty and at least three characters long, spaces included. For example
   * the title "Hi" fails even with a long message, while "Hey" with "Ok!" passes.
   */
  private Boolean isFormValid() {
    String title = titleInput.getText().toString();
    String message = messageInput.getText().toString();

    if (StringUtils.isEmpty(title) || StringUtils.isEmpty(message)) return false;
    if (title.length() < 3 || message.length() < 3) return false;
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // The toolbar's up arrow behaves like the system back button.
        onBackPressed();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  private void refreshSendButton() {
    if (isFormValid()) sendButton.enablePrimary();
    else sendButton.disableGrey();
  }

  public void sendNotification(View view) {
    // Validity is checked again when the button is clicked. An invalid form only shows an error
    // toast and nothing is sent.
    if (isFormValid()) {
      new AlertDialog.Builder(context)
              .setTitle(context.getResources().getString(R.string.send_notification))
              .setMessage(getResources().getString(R.string.confirm_send_notification))
              .setPositiveButton(getResources().getString(R.string.yes_send), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  progressDialog.setMessage(context.getResources().getString(R.string.please_wait));
                  progressDialog.show();
                  // The server receives the message text under the key "body", not "message".
                  Map<String, String> params = new HashMap<>();
                  params.put("title", titleInput.getText().toString());
                  params.put("body", messageInput.getText().toString());

                  // Any onSuccess counts as sent here, because the response body is not inspected.
                  // Clearing the fields afterwards lets the user start a new notification.
                  apiClient.post("vendor/notify/all", params, new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(String response) {
                      progressDialog.cancel();
                      AppUtils.toastResource(R.string.success_notification_sent);
                      titleInput.setText("");
                      messageInput.setText("");
                    }

                    @Override
                    public void onFailure() {
                      progressDialog.cancel();
                      AppUtils.toastResource(R.string.server_error);
                    }
                  });
                }
              })
              .setNegativeButton(getResources().getString(R.string.no), null)
              .show();
    } else {
      AppUtils.toastResource(R.string.unexpected_error);
    }
  }
}
