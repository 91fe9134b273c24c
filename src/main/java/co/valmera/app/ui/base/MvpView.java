/*
 * What a presenter may call on its screen, with defaults that map extra names onto four core
 * methods. Messages and toasts go to onError, refreshing and progress go to the loading pair, and
 * onApiSuccess does nothing unless a screen overrides it.
 */
package co.valmera.app.ui.base;

/**
 * What a presenter may ask of the screen it is attached to.
 */
public interface MvpView {

    void showLoading();

    void hideLoading();

    void onError(String message);

    default void showMessage(String message) {
        onError(message);
    }

    /** A list's pull-to-refresh spinner; screens without one show their progress. */
    default void showRefreshing() {
        showLoading();
    }

    default void hideRefreshing() {
        hideLoading();
    }

    /** The same as showLoading / hideLoading. */
    default void showProgress() {
        showLoading();
    }

    default void hideProgress() {
        hideLoading();
    }

    default void showToast(String message) {
        onError(message);
    }

    /** A call of the presenter has succeeded. */
    default void onApiSuccess() {}
}
