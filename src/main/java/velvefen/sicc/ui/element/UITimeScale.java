/*
 * Inflates a fixed time-scale layout and keeps no state. setEnabled is empty, so this element
 * cannot disable its view.
 */
package velvefen.sicc.ui.element;

import android.view.LayoutInflater;
import android.view.View;

import velvefen.sicc.R;
import velvefen.sicc.ui.base.UIElement;

public class UITimeScale extends UIElement {
	
	public UITimeScale() {
		
	}

	@Override
	public View getView(View parentView, LayoutInflater inflater) {
		return inflater.inflate(R.layout.element_plan_time, null);
	}

	@Override
	public void setEnabled(boolean enabled) {
		
	}

}
