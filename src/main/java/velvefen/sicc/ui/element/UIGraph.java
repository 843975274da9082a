/*
 * Shows a fixed graph layout with no data bound to it. getView keeps the inflated root so that
 * setEnabled can act on it, and setEnabled does nothing before then.
 */
package velvefen.sicc.ui.element;

import android.view.LayoutInflater;
import android.view.View;

import velvefen.sicc.R;
import velvefen.sicc.ui.base.UIElement;

public class UIGraph extends UIElement {
	
	View root;
	
	public UIGraph() {
		
	}

	@Override
	public View getView(View parentView, LayoutInflater inflater) {
		root = inflater.inflate(R.layout.element_graph, null);
		return root;
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (root == null) {
			return;
		}

		root.setEnabled(enabled);
	}

}
