/*
 * Base for the app's alert dialogs, hosted as fragments of MainActivity. onCreateDialog gives the
 * builder OK and Cancel buttons wired to the stored listeners, then lets the subclass's build hook
 * relabel, drop or rewire them and add content, and finally puts the title into a custom title
 * view. Title and listeners are read only when the dialog is created, so set them before show().
 */
package velvefen.sicc.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import velvefen.sicc.R;
import velvefen.sicc.ui.MainActivity;

public abstract class DialogBase extends DialogFragment {

    /**
     * Resolved from MainActivity.instance when the object is constructed, so that activity must
     * already exist at that point.
     */
    protected String title = MainActivity.instance.getResources().getString(R.string.device_unknown);
    protected DialogInterface.OnClickListener okListener = null;
    protected DialogInterface.OnClickListener cancelListener = null;

    public void show() {
        show(MainActivity.instance.getSupportFragmentManager(), "tag");
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialog);
        builder.setPositiveButton(MainActivity.instance.getResources().getString(R.string.dialog_ok), okListener);
        builder.setNegativeButton(MainActivity.instance.getResources().getString(R.string.dialog_cancel), cancelListener);
        builder.setTitle(title);
        // Runs after the default buttons are set, so a subclass's own button calls replace them;
        // giving a button null text drops it.
        build(builder);
        LayoutInflater inflater = MainActivity.instance.getLayoutInflater();

        View v = inflater.inflate(R.layout.dialog_title, null);
        ((TextView) v.findViewById(R.id.dialog_title_text)).setText(title);
        builder.setCustomTitle(v);
        AlertDialog dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Deferred to show time because the button bar is looked up through the displayed
                // dialog.
                removeGhostView(dialog);
            }
        });

        return dialog;
    }

    // Removes the empty spacer view between the dialog buttons
    protected void removeGhostView(DialogInterface dialog) {

        AlertDialog ad = (AlertDialog) dialog;
        LinearLayout layout = (LinearLayout) ad.getButton(AlertDialog.BUTTON_POSITIVE).getParent();
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // Assumes the positive button's parent is a LinearLayout; the gravity change centers the
        // remaining buttons vertically.
        layout.removeView(layout.getChildAt(1));
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOkListener(DialogInterface.OnClickListener l) {
        okListener = l;
    }

    public void setCancelListener(DialogInterface.OnClickListener l) {
        cancelListener = l;
    }

    public abstract void build(AlertDialog.Builder builder);

    public void update() {
    }
}
