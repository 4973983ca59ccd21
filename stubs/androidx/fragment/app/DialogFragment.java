package androidx.fragment.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Stand-in for androidx DialogFragment under the member names the app calls: N1 = setShowsDialog,
 * t = getContext, P1 = show. Showing creates the dialog and shows it unless N1(false) was set.
 */
public class DialogFragment implements DialogInterface.OnCancelListener {
    private Context context;
    private boolean showsDialog = true;

    public void N1(boolean showsDialog) {
        this.showsDialog = showsDialog;
    }

    public Context t() {
        return context;
    }

    public void P1(FragmentManager manager, String tag) {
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
