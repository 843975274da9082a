/*
 * An editable text row whose label shows the stored text. Tapping the row or the label opens
 * DialogEditText, with its edit box seeded from the current value. On OK the edited text is copied
 * back through setText, which also updates the label, and Cancel does nothing. getView must run
 * before setText, because setText writes to the cached text view.
 */
package velvefen.sicc.ui.element.edit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import velvefen.sicc.R;
import velvefen.sicc.ui.MainActivity;
import velvefen.sicc.ui.base.UIElement;
import velvefen.sicc.ui.dialog.DialogBase;

public class UIEditText extends UIElement {
	
	protected String text;
	protected String title;
	
	View root;
	TextView textView;
	
	public UIEditText(String text) {
		this.text = text;
		title = MainActivity.instance.getResources().getString(R.string.title_input_text);
	}
	
	public UIEditText(String text, String title) {
		this.text = text;
		this.title = title;
	}

	@Override
	public View getView(View parentView, LayoutInflater inflater) {
		View v = inflater.inflate(R.layout.element_textedit, null);
		root = v;
		textView = root.findViewById(R.id.element_textedit_title);
		textView.setText(text);
		
		// The row and the label get listeners that are the same except for their log message, so a
		// tap on either one opens the dialog.
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.d("uiedittext", "Open dialog from root");
				final DialogEditText dialog = new DialogEditText();
				dialog.setTitle(title);
				dialog.setText(text);
				// dialog is final so that this callback can read the EditText contents when OK is
				// pressed.
				dialog.setOkListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						setText(dialog.getText());
					}
				});
				dialog.setCancelListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						
					}
				});
				
				dialog.show();
			}
		});
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.d("uiedittext", "Open dialog from textView");
				final DialogEditText dialog = new DialogEditText();
				dialog.setTitle(title);
				dialog.setText(text);
				dialog.setOkListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						setText(dialog.getText());
					}
				});
				dialog.setCancelListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						
					}
				});
				
				dialog.show();
			}
		});
		return root;
	}
	
	public void setText(String t) {
		text = t;
		textView.setText(t);
	}
	
	public String getText() {
		return text;
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (root == null) {
			return;
		}

		textView.setEnabled(enabled);
		root.setEnabled(enabled);
	}
	
	/**
	 * A dialog that edits one string. setText stores the starting value, build copies it into the
	 * EditText, and getText reads the box, so getText works only after build has run.
	 */
	public static class DialogEditText extends DialogBase {
		
		protected String text;
		
		protected EditText input;
		
		/**
		 * Call this before show, because the value is applied only when build runs.
		 */
		public void setText(String t) {
			text = t;
		}
		
		public String getText() {
			return input.getText().toString();
		}

		@Override
		public void build(AlertDialog.Builder db) {
			
			LayoutInflater inflater = MainActivity.instance.getLayoutInflater();
			View v = inflater.inflate(R.layout.dialog_textedit, null);
			input = v.findViewById(R.id.dialog_textedit_text);
			input.setText(text);
			db.setView(v);
			
		}
		
	}

}
