package co.valmera.app.ui.common.utils.multipleselection

import co.valmera.app.ui.base.Selectable

interface ItemSelectionListener {
    fun onSelectionChanged(item: Selectable, isSelected: Boolean)
}
