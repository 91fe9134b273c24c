package co.valmera.app.ui.base;

import java.util.ArrayList;

/**
 * What a presenter may ask of the screen it is attached to.
 */
public interface MvpView {

    void showLoading();

    void hideLoading();

    void onError(String message);

    /** The org's list of apps that must not run beside the player. */
    void onBlockedPackagesFetched(ArrayList<String> blockedPackages);
}
