/*
 * The smallest presenter contract: a screen is attached, then detached.
 */
package co.valmera.app.ui.base;

/**
 * A presenter of a screen V.
 */
public interface MvpPresenter<V> {

    void onAttach(V view);

    void onDetach();
}
