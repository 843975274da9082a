/*
 * Element with an on or off active state and an attached UIActivator.
 */
package velvefen.sicc.ui.interfaces;

public interface UIActive {
    void setActive(boolean active, UIActivator activator);

    boolean getActive();

    void setActivator(UIActivator activator);
}
