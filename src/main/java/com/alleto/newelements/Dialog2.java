/*
 * Collects settings for a custom dialog through setters, then builds and shows it from a Handler
 * post after a delay. show or showDelayed queues a task that inflates image_dialog_layout and
 * hides the image, title, Later and Never views when their flags or title say so. Each remaining
 * control dismisses the dialog and then calls one listener method. Settings are read only when the
 * posted task runs, so a setter called before the delay ends still takes effect. Any exception
 * while building or showing is swallowed, and then no dialog appears.
 */
package com.alleto.newelements;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class Dialog2 {
    private String message;
    private String title = null;
    private Html.ImageGetter imageGetter = null;
    private int imageResId;
    /**
     * Optional; every callback checks it for null, so a dialog without a listener just closes.
     */
    private DialogButtonListener listener;
    private boolean showLater = true;
    private boolean showImage = true;
    /**
     * Defaults to false, unlike showLater and showImage, so the Never button stays hidden unless
     * setShowNever(true) is called.
     */
    private boolean showNever;
    private String neverText = null;
    private String okText = null;

    /**
     * Reports which control closed the dialog; onLater is shared by the Later button and the
     * cancel control. Closing with back or an outside touch calls none of these, since no cancel
     * listener is set.
     */
    public interface DialogButtonListener {
        void onConfirm();
        void onNever();
        void onLater();
    }

    private void showDialog(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.image_dialog_layout);

        // Find views
        ImageView imageViewBody = dialog.findViewById(R.id.imageViewBody);
        if (showImage) {
            imageViewBody.setImageResource(imageResId);

            // Image click listener
            imageViewBody.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the callback runs, so whatever the listener
                    // opens comes after this dialog is gone.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onConfirm();
                    }
                }
            });
        } else {
            dialog.findViewById(R.id.imageViewBody).setVisibility(View.GONE);
        }

        // The cancel control is always visible and reports onLater, the same as the Later button.
        View imageButtonCancel = dialog.findViewById(R.id.imageButtonCancel);
        imageButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onLater();
                }
            }
        });

        // Set custom title if provided
        if (title != null) {
            TextView textViewTitle = dialog.findViewById(R.id.textViewTitle);
            textViewTitle.setText(title);
        } else {
            dialog.findViewById(R.id.textViewTitle).setVisibility(View.GONE);
        }

        // Later button listener
        if (showLater) {
            dialog.findViewById(R.id.buttonLater).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onLater();
                    }
                }
            });
        } else {
            dialog.findViewById(R.id.buttonLater).setVisibility(View.GONE);
        }

        // Never button listener
        if (showNever) {
            // Without neverText the button keeps the label from the layout.
            if (neverText != null) {
                Button buttonNever = dialog.findViewById(R.id.buttonNever);
                buttonNever.setText(neverText);
            }
            dialog.findViewById(R.id.buttonNever).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onNever();
                    }
                }
            });
        } else {
            dialog.findViewById(R.id.buttonNever).setVisibility(View.GONE);
        }

        // Confirm button listener
        if (okText != null) {
            Button buttonOk = dialog.findViewById(R.id.buttonOk);
            buttonOk.setText(okText);
        }
        // The OK button is always visible and reports onConfirm, as does a tap on the image when
        // it is shown.
        dialog.findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });

        TextView bodyView = dialog.findViewById(R.id.textViewBody);
        if (bodyView != null) {
            // A parsing failure is swallowed and leaves the body with the layout's text; an image
            // getter, when present, resolves img tags in the HTML.
            try {
                if (imageGetter == null) {
                    bodyView.setText(android.text.Html.fromHtml(message));
                } else {
                    bodyView.setText(Html.fromHtml(message, imageGetter, null));
                }
            } catch (Exception ignored) {
            }
        }

        dialog.show();
    }

    public Dialog2 setMessage(String message) {
        this.message = message;
        return this;
    }

    public Dialog2 setImageResId(int imageResId) {
        this.imageResId = imageResId;
        return this;
    }

    /**
     * These void setters cannot be chained, unlike setMessage, setImageResId and setListener.
     */
    public void setShowImage(boolean visible) {
        this.showImage = visible;
    }

    public void setShowLater(boolean visible) {
        this.showLater = visible;
    }

    public void setNeverText(String text) {
        this.neverText = text;
    }

    public void setShowNever(boolean visible) {
        this.showNever = visible;
    }

    public Dialog2 setListener(DialogButtonListener listener) {
        this.listener = listener;
        return this;
    }

    public void setOkText(String text) {
        this.okText = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Uses a fixed 200 ms delay.
     */
    public void show(final Context context, Handler handler) {
        this.showDelayed(context, handler, 200);
    }

    /**
     * The handler's looper decides which thread builds the dialog, so it must be one that can
     * create views, such as the main thread. If the context can no longer show windows when the
     * task runs, the exception is swallowed and nothing is shown.
     */
    public void showDelayed(final Context context, Handler handler, int delayMs) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    showDialog(context);
                } catch (Exception e) {
                    // ignored
                }
            }
        }, delayMs);
    }

}
