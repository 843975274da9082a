/*
 * Group of list elements that can be filled or checked from an index, counted and returned.
 */
package velvefen.sicc.ui.base;

import java.util.ArrayList;

public interface UIPart {
    boolean setElements(ArrayList<UIElement> element, int index) throws Exception;
    boolean checkElements(final ArrayList<UIElement> element, int index) throws Exception;
    int elementNumber();
    ArrayList<UIElement> getElements();
}
