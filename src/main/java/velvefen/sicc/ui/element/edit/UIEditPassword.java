/*
 * A password field that holds the real text but shows one asterisk per character. Tapping either
 * the row or its label opens UIEditText's text dialog, seeded with the real text. OK stores the
 * dialog's text and redraws the masked label, and Cancel leaves everything as it was. The text
 * view is cached in getView, so setText needs getView to have run first.
 */
package velvefen.sicc.ui.element.edit;

import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import velvefen.sicc.R;
import velvefen.sicc.ui.MainActivity;
import velvefen.sicc.ui.base.UIElement;

public class UIEditPassword extends UIElement {
	
	protected String text;
	protected String title;
	
	View root;
	TextView textView;
	
	public UIEditPassword(String text) {
		this.text = text;
		// With no title given, a generic input prompt from the resources is used, which requires
		// MainActivity.instance to exist.
		title = MainActivity.instance.getResources().getString(R.string.title_input_text);
	}
	
	public UIEditPassword(String text, String title) {
		this.text = text;
		this.title = title;
	}

	@Override
	public View getView(View parentView, LayoutInflater inflater) {
		View v = inflater.inflate(R.layout.element_password, null);
		root = v;
		textView = root.findViewById(R.id.element_password_title);
		textView.setText(textToSecret());
		// Only the masked form goes to the log.
		Log.d("ui_password", "T2S: " + textToSecret());
		
		// The row and its label each get an identical listener, so a tap on either one opens the
		// editor.
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final UIEditText.DialogEditText dialog = new UIEditText.DialogEditText();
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
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final UIEditText.DialogEditText dialog = new UIEditText.DialogEditText();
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
		textView.setText(textToSecret());
	}
	
	public String getText() {
		return text;
	}
	
	/**
	 * The regex "." matches any character except line terminators, so "abc" becomes "***" while a
	 * newline stays as it is. A null text throws a NullPointerException here.
	 */
	protected String textToSecret() {
		String ret = text.replaceAll(".", "*");
		return ret;
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (root == null) {
			return;
		}

		textView.setEnabled(enabled);
		root.setEnabled(enabled);
	}

}
