/*
 * Shows the app's dialogs on a bare Activity with a main-looper Handler. For each dialog it checks
 * that the texts are set and that each button reaches the right listener method. Dialog2 is set up
 * with a title, an HTML message, an image and a never text. DelayedDialog and NameDialog show
 * themselves from their constructors. shown advances the main looper by 300 ms, takes the latest
 * dialog and asserts that it is showing.
 */
package com.alleto.newelements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private Activity activity;
    private Handler handler;
    private final List<String> calls = new ArrayList<>();

    /**
     * Each callback appends a fixed word, so calls records both which method ran and in what
     * order.
     */
    private final Dialog2.DialogButtonListener listener = new Dialog2.DialogButtonListener() {
        public void onConfirm() { calls.add("confirm"); }
        public void onNever() { calls.add("never"); }
        public void onLater() { calls.add("later"); }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        handler = new Handler(Looper.getMainLooper());
    }

    private Dialog shown() {
        // 300 ms covers the 250 passed to DelayedDialog below as well as dialogs posted with no
        // wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private Dialog2 imageDialog() {
        // The markup is dropped from the body text, so "<b>Read</b> this" reads "Read this".
        Dialog2 d = new Dialog2().setMessage("<b>Read</b> this").setImageResId(R.drawable.ask_for_scores).setListener(listener);
        d.setTitle("Title");
        d.setShowNever(true);
        d.setNeverText("No");
        return d;
    }

    @Test
    public void imageDialogButtonsReachTheirCallbacks() {
        // Expected mapping: OK and the image confirm, Later and the cancel button call onLater,
        // and Never calls onNever, as the list checked at the end shows.
        int[] buttons = {R.id.buttonOk, R.id.imageViewBody, R.id.buttonLater, R.id.imageButtonCancel, R.id.buttonNever};
        for (int button : buttons) {
            // A new dialog is shown for each button, because every click dismisses the one before.
            imageDialog().show(activity, handler);
            Dialog dialog = shown();
            assertEquals("Title", ((TextView) dialog.findViewById(R.id.textViewTitle)).getText().toString());
            assertEquals("Read this", ((TextView) dialog.findViewById(R.id.textViewBody)).getText().toString());
            assertEquals("No", ((TextView) dialog.findViewById(R.id.buttonNever)).getText().toString());
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
        }
        assertEquals(List.of("confirm", "confirm", "later", "later", "never"), calls);
    }

    @Test
    public void hiddenImageLaterAndNeverAreGoneAndTheImageConfirmsNothing() {
        Dialog2 d = imageDialog();
        d.setShowImage(false);
        d.setShowLater(false);
        d.setShowNever(false);
        d.show(activity, handler);
        Dialog dialog = shown();
        for (int id : new int[] {R.id.imageViewBody, R.id.buttonLater, R.id.buttonNever}) {
            assertEquals(View.GONE, dialog.findViewById(id).getVisibility());
        }
        // The image is hidden here, so clicking it must reach no callback.
        dialog.findViewById(R.id.imageViewBody).performClick();
        assertTrue(calls.isEmpty());
    }

    @Test
    public void delayedDialogOkAndCancelReachTheirCallbacks() {
        DelayedDialog.DialogListener delayed = new DelayedDialog.DialogListener() {
            public void onOk() { calls.add("ok"); }
            public void onCancel() { calls.add("cancel"); }
        };
        for (int button : new int[] {R.id.buttonOk, R.id.imageButtonCancel}) {
            new DelayedDialog(activity, handler, R.drawable.ask_for_scores, "Try <i>this</i>", delayed, 250);
            Dialog dialog = shown();
            // As with Dialog2, the markup is dropped from the text.
            assertEquals("Try this", ((TextView) dialog.findViewById(R.id.dialogTextView)).getText().toString());
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
        }
        assertEquals(List.of("ok", "cancel"), calls);
    }

    @Test
    public void nameDialogReturnsTheTypedNameTrimmed() {
        NameDialog.NameDialogListener names = new NameDialog.NameDialogListener() {
            public void onConfirm(String name) { calls.add("name:" + name); }
            public void onCancel() { calls.add("cancel"); }
        };
        new NameDialog(activity, handler, "Your name", "Ann", names);
        Dialog dialog = shown();
        EditText edit = dialog.findViewById(R.id.editTextName);
        assertEquals("Ann", edit.getText().toString());
        // Leading and trailing spaces are trimmed, so "  Bob " is confirmed as "Bob".
        edit.setText("  Bob ");
        dialog.findViewById(R.id.buttonOk).performClick();
        // A second dialog, cancelled this time, must call onCancel without a name.
        new NameDialog(activity, handler, "Your name", "Ann", names);
        shown().findViewById(R.id.imageButtonCancel).performClick();
        assertEquals(List.of("name:Bob", "cancel"), calls);
    }
}
