/*
 * Builds a warning dialog with OK and Cancel buttons, a localized title and a body view whose text
 * view shows the stored message. setText must be called before build runs, because build reads the
 * field only once, when it fills the view.
 */
package velvefen.sicc.ui.dialog;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import velvefen.sicc.R;
import velvefen.sicc.ui.MainActivity;

public class DialogWarning extends DialogBase {
	
	String text;

	@Override
	public void build(AlertDialog.Builder db) {
		db.setPositiveButton(MainActivity.instance.getResources().getString(R.string.dialog_ok), okListener);
		db.setNegativeButton(MainActivity.instance.getResources().getString(R.string.dialog_cancel), cancelListener);
		
		setTitle(MainActivity.instance.getResources().getString(R.string.dialog_warning));
		View v = MainActivity.instance.getLayoutInflater().inflate(R.layout.dialog_warning, null);
		TextView textView = v.findViewById(R.id.dialog_warning_text);
		textView.setText(text);
		db.setView(v);
	}
	
	public void setText(String t) {
		text = t;
	}
}
