/*
 * Receives selected UISelectable elements and drives editing, creation and an editing flag.
 */
package velvefen.sicc.ui.interfaces;

public interface UISelector {
    void select(UISelectable selectable);

    void edit();

    void create();

    boolean getEditing();

    void syncEditing();
}
