/*
 * Element that a UISelector can select, by a short or long press.
 */
package velvefen.sicc.ui.interfaces;

public interface UISelectable {
    void setSelector(UISelector selector);

    void select(boolean isLongPressed);

    boolean isSelected();
}
