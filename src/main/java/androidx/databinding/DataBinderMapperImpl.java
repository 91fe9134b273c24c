/*
 * Turns layout ids and root tags into binding objects for data binding. The constructor registers
 * two mappers in order: BuiltLayouts first, then one named by its class. A layout that
 * BuiltLayouts knows is bound here, and any other id passes on to the named mapper. BuiltLayouts
 * answers null or 0 for anything it does not know, and the merged mapper then asks the next one.
 */
package androidx.databinding;

import android.view.View;

import co.valmera.edut.R;

/**
 * The app's binder mapper (normally generated), which DataBindingUtil loads: it asks the first
 * commit's co.valmera.app.DataBinderMapperImpl once that is built, and meanwhile maps the layouts
 * of the built screens itself.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {

    DataBinderMapperImpl() {
        addMapper(new BuiltLayouts());
        addMapper("co.valmera.app.DataBinderMapperImpl");
    }

    /** The built screens' layouts and their bindings. */
    static final class BuiltLayouts extends DataBinderMapper {

        @Override
        public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
            // Each known layout id gets its concrete binding class from the databinding package,
            // built on the given view. Any id not listed gets null.
            if (layoutId == R.layout.layout_bottomsheet_upload_que_paper) {
                return new co.valmera.app.databinding.LayoutBottomsheetUploadQuePaperBinding(component, view);
            }
            if (layoutId == R.layout.activity_signup_v2) {
                return new co.valmera.app.databinding.ActivitySignupV2Binding(component, view);
            }
            if (layoutId == R.layout.activity_new_onboarding) {
                return new co.valmera.app.databinding.ActivityNewOnboardingBinding(component, view);
            }
            return null;
        }

        @Override
        public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
            // This form is used for layouts whose root is several views, and it answers null for
            // every id.
            return null;
        }

        @Override
        public int getLayoutId(String tag) {
            // Tags take the form layout/<name>_0. Any tag not listed gives 0, which means not
            // found.
            if ("layout/activity_signup_v2_0".equals(tag)) {
                return R.layout.activity_signup_v2;
            }
            if ("layout/activity_new_onboarding_0".equals(tag)) {
                return R.layout.activity_new_onboarding;
            }
            return "layout/layout_bottomsheet_upload_que_paper_0".equals(tag) ? R.layout.layout_bottomsheet_upload_que_paper : 0;
        }

        @Override
        public String convertBrIdToString(int id) {
            return null;
        }
    }
}
