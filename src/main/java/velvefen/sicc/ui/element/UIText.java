/*
 * Displays a text label in one of two styles, chosen by the type constant. Both styles inflate the
 * same layout, and the title style also paints the header background color. The views are cached
 * so that setEnabled can act on them after getView.
 */
package velvefen.sicc.ui.element;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import velvefen.sicc.R;
import velvefen.sicc.ui.MainActivity;
import velvefen.sicc.ui.base.UIElement;

public class UIText extends UIElement {
	
	/**
	 * These are the accepted values for type. Any other number falls through to the default style.
	 */
	public static final int type_default = 0;
	public static final int type_title = 1;
	
	protected String text;
	protected int type = type_default;
	
	View root;
	TextView textView;
	
	public UIText(String text) {
		this.text = text;
	}
	
	public UIText(String text, int type) {
		this.text = text;
		this.type = type;
	}

	@Override
	public View getView(View parentView, LayoutInflater inflater) {
		switch (type) {
		case type_title:
			return getTitleView(parentView, inflater);
		case type_default:
		default:
			// Unknown type values, for example 7, land here and are drawn as plain text.
			return getDefaultView(parentView, inflater);
		}
	}
	
	protected View getDefaultView(View parentView, LayoutInflater inflater) {
		View v = inflater.inflate(R.layout.element_text, null);
		root = v;
		textView = root.findViewById(R.id.element_text_text);
		textView.setText(text);
		
		return root;
	}
	
	protected View getTitleView(View parentView, LayoutInflater inflater) {
		View v = inflater.inflate(R.layout.element_text, null);
		root = v;
		textView = root.findViewById(R.id.element_text_text);
		textView.setText(text);
		// The color is looked up through MainActivity.instance, so that activity must exist when
		// the title view is built.
		v.setBackgroundColor(MainActivity.instance.getResources().getColor(R.color.setting_header_background));
		
		return root;
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (root == null) {
			return;
		}

		root.setEnabled(enabled);
		textView.setEnabled(enabled);
	}

}
