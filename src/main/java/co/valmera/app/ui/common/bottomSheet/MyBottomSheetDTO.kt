package co.valmera.app.ui.common.bottomSheet

/** One row of [BottomSheetDialog]: its text, icon and the id handed back on a click. */
data class MyBottomSheetDTO(val title: String, val icon: Int, val id: Int)
