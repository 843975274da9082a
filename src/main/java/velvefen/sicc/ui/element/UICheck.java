/*
 * A check row with a label and a check icon whose visibility follows a boolean that flips when the
 * row is tapped. getView inflates the layout and caches the views that toggle and setEnabled use
 * afterwards, so getView has to run first.
 */
package velvefen.sicc.ui.element;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import velvefen.sicc.R;
import velvefen.sicc.ui.base.UIElement;

public class UICheck extends UIElement {
	
	boolean checked;
	
	String text;
	
	View root;
	TextView textView;
	ImageView checkIcon;
	
	public UICheck(String text, boolean checked) {
		this.text = text;
		this.checked = checked;
	}
	
	@Override
	public View getView(View parentView, LayoutInflater inflater) {
		View v = inflater.inflate(R.layout.element_check, null);
		root = v;
		textView = v.findViewById(R.id.element_check_text);
		textView.setText(text);
		checkIcon = root.findViewById(R.id.element_check_check);
		if (checked) {
			checkIcon.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the icon's space, so the label does not shift when
			// the state flips.
			checkIcon.setVisibility(View.INVISIBLE);
		}
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				toggle();
			}
		});
		return v;
	}

	protected void toggle() {
		checked = !checked;
		if (checked) {
			checkIcon.setVisibility(View.VISIBLE);
		} else {
			checkIcon.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Until getView has cached the views there is nothing to update, so this call does
		// nothing.
		if (root == null) {
			return;
		}
		
		root.setEnabled(enabled);
		textView.setEnabled(enabled);
		checkIcon.setEnabled(enabled);
	}
	
	public boolean getChecked() {
		return  checked;
	}

}
