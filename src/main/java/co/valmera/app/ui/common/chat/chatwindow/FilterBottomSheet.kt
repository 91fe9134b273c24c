/*
 * Holds only the two intent-extra keys that SelectRecipientActivity uses to pass filters to
 * ShowAllFiltersActivity and read them back.
 */
package co.valmera.app.ui.common.chat.chatwindow

/**
 * The recipient filters' extras: the filter type (1 batches, 2 courses) and the picked options
 * (HashMap of UserType by id), as ShowAllFiltersActivity receives and returns them.
 */
class FilterBottomSheet {
    companion object {
        const val EXTRA_FILTER_TYPE = "extra_filter_type"
        const val EXTRA_SELECTED_FILTERS = "extra_selected_filters"
    }
}
