package co.valmera.app.ui.base;

/**
 * What a presenter may ask of the screen it is attached to.
 */
public interface MvpView {

    void showLoading();

    void hideLoading();

    void onError(String message);

    /** The same as showLoading / hideLoading. */
    default void showProgress() {
        showLoading();
    }

    default void hideProgress() {
        hideLoading();
    }
}
