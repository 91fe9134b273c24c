/*
 * Copies the three given objects straight into HomeActivity's fields in one static call, with no
 * checks, so a null argument leaves that field null. The private constructor keeps the class from
 * being instantiated.
 */
package co.valmera.app.ui.tutor.home;

import co.valmera.app.data.DataManager;
import co.valmera.app.ui.tutor.grow.LoginBottomSheetViewModel;

/**
 * Sets the presenter, the data manager and the coach-mark helper on a HomeActivity, in the style
 * of Dagger's generated injectors (the fields are package-private).
 */
public final class HomeActivity_MembersInjector {

    private HomeActivity_MembersInjector() {
    }

    public static void injectMembers(HomeActivity instance, HomePresenter<showChatUnread> presenter,
            DataManager preferenceHelper, LoginBottomSheetViewModel coachMarkHelper) {
        instance.presenter = presenter;
        instance.preferenceHelper = preferenceHelper;
        instance.coachMarkHelper = coachMarkHelper;
    }
}
