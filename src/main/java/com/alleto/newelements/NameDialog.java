/*
 * Asks the player for a name in a custom dialog and passes the trimmed text to a listener. The
 * constructor posts the build to the given Handler, so the dialog is created on that handler's
 * thread. Any exception there is swallowed, and the dialog does not appear. The text field is
 * prefilled with message, and title goes to an optional title view.
 */
package com.alleto.newelements;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

public class NameDialog {

    public static interface NameDialogListener {

        public void onConfirm(String name);
        public void onCancel();
    }
    
    public NameDialog(Context context, Handler handler, String title, String message, NameDialogListener listener) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    showDialog(context, title, message, listener);
                } catch (Exception exc) {
                }
            }
        });
    }

    /**
     * The actual popup, for manual query the name
     */
    protected void showDialog(Context context, String title, String message, NameDialogListener listener) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Because the dialog is cancelable, Back closes it without calling either listener method.
        dialog.setCancelable(true);

        dialog.setContentView(R.layout.dialog_layout_name);
            final EditText editText = dialog.findViewById(R.id.editTextName);
            
            editText.setText("");
            try {
                editText.append(message);
            } catch (Exception exc) {
                }

            // Both buttons dismiss the dialog before notifying, and a null listener is allowed.
            dialog.findViewById(R.id.imageButtonCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    
                    if (listener != null) listener.onCancel();
                }
            });
            dialog.findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    
                    // Confirm passes the text with surrounding whitespace trimmed, which may be an
                    // empty string.
                    if (listener != null) listener.onConfirm(editText.getText().toString().trim());
                }
            });
        
        TextView titleTextView = dialog.findViewById(R.id.textViewTitle);
        // The title view is optional in the layout; when it is missing, title is ignored.
        if (titleTextView != null) {
            try {
                titleTextView.setText(title);
            } catch (Exception exc) {
            }
        }
        
        dialog.show();
    }
}
