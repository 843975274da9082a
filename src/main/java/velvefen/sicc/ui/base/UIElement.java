/*
 * One list row that can be enabled or disabled and builds its own view.
 */
package velvefen.sicc.ui.base;

import android.view.LayoutInflater;
import android.view.View;

public abstract class UIElement {
    public abstract void setEnabled(boolean state);
    public abstract View getView(View elem,LayoutInflater vi);
}
