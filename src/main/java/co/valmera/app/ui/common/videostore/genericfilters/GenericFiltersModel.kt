package co.valmera.app.ui.common.videostore.genericfilters

class GenericFiltersModel
