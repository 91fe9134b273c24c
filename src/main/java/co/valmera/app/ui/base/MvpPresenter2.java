package co.valmera.app.ui.base;

/**
 * A presenter of a screen V.
 */
public interface MvpPresenter2<V> {

    /** The screen V attaches itself; the presenter's calls report to it until it detaches. */
    void onAttach(V view);

    void attachView(V view);

    void onDetach();
}
