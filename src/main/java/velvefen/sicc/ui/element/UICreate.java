/*
 * A tappable row that asks its UISelector to create a new item. A single listener is attached to
 * both the label and the whole row, so a tap on either one calls editor.create().
 */
package velvefen.sicc.ui.element;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import velvefen.sicc.R;
import velvefen.sicc.ui.base.UIElement;
import velvefen.sicc.ui.interfaces.UISelector;

public class UICreate extends UIElement {
	
	String text;
	
	View root;
	TextView textView;
	UISelector editor;
	
	
	public UICreate(UISelector ed) {
		editor = ed;
		text = null;
	}
	
	public UICreate(UISelector ed, String text) {
		editor = ed;
		this.text = text;
	}

	@Override
	public View getView(View parentView, LayoutInflater inflater) {
		View v = inflater.inflate(R.layout.element_create, null);
		
		View.OnClickListener createList = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editor.create();
			}
		};
		
		root = v;
		textView = v.findViewById(R.id.element_create_text);
		// With the one-argument constructor text stays null, so the label keeps the text set in
		// the layout.
		if (text != null) {
			textView.setText(text);
		}
		textView.setOnClickListener(createList);
		v.setOnClickListener(createList);
		
		return root;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// This does nothing before getView has cached the views.
		if (root == null) {
			return;
		}

		textView.setEnabled(enabled);
		root.setEnabled(enabled);
	}

}
