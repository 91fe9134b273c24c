package co.valmera.app.ui.common.videostore.genericfilters

/** The filters endpoint's filter group (its options in list) under the name the presenters give it. */
typealias ObjectFilters = FilterItem
