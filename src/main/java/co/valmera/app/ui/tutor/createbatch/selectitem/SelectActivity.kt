/*
 * A single-choice list opened for a result: it shows the names from its intent's NameId list,
 * checks the preselected item, and finishes as soon as a row is tapped. Both exits build their
 * reply with result(), so the caller always gets its list and its type back.
 */
package co.valmera.app.ui.tutor.createbatch.selectitem

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.widget.ArrayAdapter
import android.widget.ListView
import co.valmera.app.data.model.base.NameId
import co.valmera.app.ui.base.BaseActivity
import co.valmera.edut.R

/**
 * Picks one item (a subject or a faculty) of the list it is given. It hands back the list, the
 * pick and the option type; back hands back the list and type alone.
 */
class SelectActivity : BaseActivity() {

    private lateinit var items: ArrayList<NameId>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select)
        // A missing list gives an empty screen instead of a crash.
        items = intent.getParcelableArrayListExtra(PARAM_LIST) ?: ArrayList()
        val selected = intent.getParcelableExtra<NameId>(PARAM_SELECTED)
        val list = findViewById<ListView>(R.id.lv_items)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, items.map { it.name ?: "" })
        // indexOfFirst gives -1 when no item's id matches, and takeIf drops that, so no row is
        // checked.
        items.indexOfFirst { it.id == selected?.id }.takeIf { it >= 0 }?.let { list.setItemChecked(it, true) }
        // The Parcelable cast selects the Parcelable overload of putExtra for the tapped item.
        list.setOnItemClickListener { _, _, position, _ ->
            setResult(Activity.RESULT_OK, result().putExtra(PARAM_SELECTED, items[position] as Parcelable))
            finish()
        }
    }

    private fun result() = Intent()
        .putExtra(PARAM_TYPE, intent.getSerializableExtra(PARAM_TYPE))
        .putParcelableArrayListExtra(PARAM_LIST, items)

    override fun onBackPressed() {
        // The result is set before super.onBackPressed, which finishes the activity, so the caller
        // still receives it.
        setResult(Activity.RESULT_CANCELED, result())
        super.onBackPressed()
    }

    companion object {
        private const val PARAM_LIST = "param_selectable_list"
        private const val PARAM_SELECTED = "param_selected_item"
        private const val PARAM_TYPE = "param_add_option_type"
    }
}
