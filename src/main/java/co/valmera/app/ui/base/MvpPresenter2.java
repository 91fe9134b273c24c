package co.valmera.app.ui.base;

import co.valmera.app.data.model.base.UserBaseModel;

/**
 * A presenter of a screen V.
 */
public interface MvpPresenter2<V> {

    void onAttach(V view);

    /** The same as onAttach. */
    void attachPresenter(V view);

    void onDetach();

    /** The logged-in user. */
    UserBaseModel getUserBaseModel();

    boolean isStudent();

    boolean isTutor();
}
