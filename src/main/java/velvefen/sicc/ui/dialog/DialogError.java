/*
 * Error popup that shows a message in the dialog_error layout with a single OK button; display
 * sets title and text, shows it and returns it.
 */
package velvefen.sicc.ui.dialog;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import velvefen.sicc.R;
import velvefen.sicc.ui.MainActivity;

public class DialogError extends DialogBase {

    String text;

    public static DialogError display(String title, String text) {

        DialogError tmp = new DialogError();

        tmp.setTitle(title);
        tmp.setText(text);

        tmp.show();

        return tmp;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void build(AlertDialog.Builder builder) {

        // The null listener here replaces any okListener set on the base, so pressing OK only
        // closes the dialog; the Cancel button is dropped.
        builder.setPositiveButton(MainActivity.instance.getResources().getString(R.string.dialog_ok), null);
        builder.setNegativeButton(null, null);

        LayoutInflater inflater = MainActivity.instance.getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_error, null);
        ((TextView) v.findViewById(R.id.dialog_error_text)).setText(text);
        builder.setView(v);
    }

}
