/*
 * Groups child elements in one container. getView inflates the container and appends each child's
 * view in list order, passing the new root as the child's parent. A null list gives an empty
 * container, and setEnabled does nothing, so children cannot be enabled or disabled through this
 * element.
 */
package velvefen.sicc.ui.element;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import velvefen.sicc.R;
import velvefen.sicc.ui.base.UIElement;

import java.util.ArrayList;

public class UIElementList extends UIElement {
	
	ArrayList<UIElement> elements;
	
	public UIElementList(ArrayList<UIElement> elements) {
		this.elements = elements;
	}

	@Override
	public View getView(View parentView, LayoutInflater inflater) {
		View root = inflater.inflate(R.layout.element_uilist, null);
		LinearLayout layout = root.findViewById(R.id.element_uilist_container);
		if (elements != null) {
			for (UIElement element : elements) {
				View v = element.getView(root, inflater);
				layout.addView(v);
			}
		}
		
		return root;
	}

	@Override
	public void setEnabled(boolean enabled) {
	}

}
