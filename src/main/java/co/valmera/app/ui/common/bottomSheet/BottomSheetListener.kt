/*
 * All three callbacks have empty default bodies, so an implementer that overrides none of them
 * still compiles and ignores row clicks.
 */
package co.valmera.app.ui.common.bottomSheet

/**
 * A click on a row of [BottomSheetDialog], with the sheet's type tag. Its hosts name it in several
 * ways; the sheet calls every name, so each host overrides the one it uses.
 */
interface BottomSheetListener {
    fun onBottomSheetItemClick(item: MyBottomSheetDTO, type: String?) {}

    fun onBottomSheetItemSelected(item: MyBottomSheetDTO, type: String?) {}

    fun onSheetItemSelected(item: MyBottomSheetDTO, type: String?) {}
}
