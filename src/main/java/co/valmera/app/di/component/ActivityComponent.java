package co.valmera.app.di.component;

import co.valmera.app.ui.common.utils.CommonOnlinePayActivity;
import co.valmera.app.ui.tutor.smsrecharge.SmsRechargeActivity;

/**
 * The graph of one screen: it gives activities and fragments their presenters through
 * inject(this), one method a screen, as the screens come into the build.
 */
public interface ActivityComponent {

    void inject(CommonOnlinePayActivity activity);

    void inject(co.valmera.app.ui.common.videostore.batchdetail.faculties.StoreFacultiesActivity activity);

    void inject(co.valmera.app.ui.common.videostore.batchdetail.overview.permissions.CourseResellPermissionsActivity activity);

    void inject(co.valmera.app.ui.common.videostore.genericfilters.allfilters.AllFiltersActivity activity);
    void inject(SmsRechargeActivity activity);

    void inject(co.valmera.app.ui.common.videostore.editCourse.EditCourseActivity activity);

    void inject(co.valmera.app.ui.common.videostore.editCourse.subcategorySelection.MultiItemSelectActivity activity);
}
