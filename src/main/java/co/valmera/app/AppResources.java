package co.valmera.app;

import co.valmera.edut.R;

/**
 * The app's resources under the names some screens use.
 */
public final class AppResources {

    private AppResources() {
    }

    /** View ids (R.id). */
    public static final class ViewIds {
        public static final int ll_appDownloads_option = R.id.ll_appDownloads_option;
        public static final int tv_option_text = R.id.tv_option_text;
        public static final int tv_batches_label = R.id.tv_batches_label;
        public static final int recipients_recyclerview = R.id.recipients_recyclerview;
        public static final int search_view = R.id.search_view;
        public static final int tv_search = R.id.tv_search;
        public static final int done_button = R.id.done_button;
        public static final int toolbar = R.id.toolbar;

        private ViewIds() {
        }
    }
}
