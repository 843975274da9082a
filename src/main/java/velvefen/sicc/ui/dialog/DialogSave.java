/*
 * Save confirmation whose buttons read save and no but still call the okListener and
 * cancelListener set on the base; the body is the fixed dialog_save layout.
 */
package velvefen.sicc.ui.dialog;

import android.app.AlertDialog;

import velvefen.sicc.R;
import velvefen.sicc.ui.MainActivity;

public class DialogSave extends DialogBase {

    @Override
    public void build(AlertDialog.Builder builder) {

        builder.setPositiveButton(MainActivity.instance.getResources().getString(R.string.dialog_save), okListener);
        builder.setNegativeButton(MainActivity.instance.getResources().getString(R.string.dialog_no), cancelListener);

        builder.setView(MainActivity.instance.getLayoutInflater().inflate(R.layout.dialog_save, null));
    }

}
