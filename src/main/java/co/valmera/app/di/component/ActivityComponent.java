package co.valmera.app.di.component;

import co.valmera.app.ui.common.utils.CommonOnlinePayActivity;

/**
 * The graph of one screen: it gives activities and fragments their presenters through
 * inject(this), one method a screen, as the screens come into the build.
 */
public interface ActivityComponent {

    void inject(CommonOnlinePayActivity activity);

    void inject(co.valmera.app.ui.tutor.batchTimings.BatchTimingActivity activity);

    void inject(co.valmera.app.ui.tutor.batchTimings.BatchTimingsFragment fragment);

    void inject(co.valmera.app.ui.tutor.createclass.CreateClassActivity activity);

    void inject(co.valmera.app.ui.tutor.createclass.UpdateClassActivity activity);

    void inject(co.valmera.app.ui.tutor.batchdetails.students.RequestedStudentsActivity activity);

    void inject(co.valmera.app.ui.tutor.batchdetails.students.StudentsFragment fragment);

    void inject(co.valmera.app.ui.tutor.batchdetails.settings.batchTabsSettings.BatchTabsSettingsActivity activity);

    void inject(co.valmera.app.ui.tutor.batchdetails.homework.selectStudent.SelectHomeworkStudentActivity activity);

    void inject(co.valmera.app.ui.tutor.batchdetails.tests.BatchDetailsTestsFragment fragment);
}
