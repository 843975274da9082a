/*
 * Read-only message dialog that reuses DialogInfo's text field and setter but fills the
 * dialog_descr layout and offers only an exit button; display configures, shows and returns an
 * instance in one call.
 */
package velvefen.sicc.ui.dialog;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import velvefen.sicc.R;
import velvefen.sicc.ui.MainActivity;

public class DialogDescription extends DialogInfo {

    public static DialogDescription display(String title, String message) {

        DialogDescription tmp = new DialogDescription();

        tmp.setTitle(title);
        tmp.setText(message);

        tmp.show();

        return tmp;
    }

    public void build(AlertDialog.Builder builder) {

        // Null text removes the OK button set by the base; the exit button has no listener and
        // just closes the dialog.
        builder.setPositiveButton(null, null);
        builder.setNegativeButton(MainActivity.instance.getResources().getString(R.string.dialog_exit), null);

        LayoutInflater inflater = MainActivity.instance.getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_descr, null);
        ((TextView) v.findViewById(R.id.dialog_descr_text)).setText(text);
        builder.setView(v);
    }

}
