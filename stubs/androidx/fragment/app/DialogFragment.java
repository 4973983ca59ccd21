/*
 * Unlike androidx, show() builds the dialog and shows it at once, with null saved state and no
 * fragment transaction.
 */
package androidx.fragment.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Stand-in for androidx DialogFragment: showing creates the dialog and shows it unless
 * setShowsDialog(false) was called.
 */
public class DialogFragment implements DialogInterface.OnCancelListener {
    private Context context;
    private boolean showsDialog = true;

    public void setShowsDialog(boolean showsDialog) {
        this.showsDialog = showsDialog;
    }

    public Context getContext() {
        return context;
    }

    public void show(FragmentManager manager, String tag) {
        context = manager.host;
        Dialog dialog = onCreateDialog(null);
        if (showsDialog) {
            dialog.setOnCancelListener(this);
            dialog.show();
        }
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(context);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
