/*
 * Assigns a HomePresenter to a StudentHomeActivity's presenter field. The private constructor
 * leaves the static method as the only way to use the class.
 */
package co.valmera.app.ui.student.home;

import co.valmera.app.ui.tutor.home.HomePresenter;
import co.valmera.app.ui.tutor.home.ShowChatUnread;

/**
 * Sets the presenter on a StudentHomeActivity, in the style of Dagger's generated injectors (the
 * field is package-private).
 */
public final class StudentHomeActivity_MembersInjector {

    private StudentHomeActivity_MembersInjector() {
    }

    public static void injectPresenter(StudentHomeActivity instance, HomePresenter<ShowChatUnread> presenter) {
        instance.presenter = presenter;
    }
}
