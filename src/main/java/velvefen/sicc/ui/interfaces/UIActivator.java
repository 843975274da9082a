/*
 * Callback handed a UIActive element through its single activate method.
 */
package velvefen.sicc.ui.interfaces;

public interface UIActivator {
    void activate(UIActive active);
}
