package co.valmera.app.ui.common.freeresources.selecttags

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import co.valmera.app.data.model.base.NameId
import co.valmera.app.ui.base.BaseActivity
import co.valmera.edut.R

/** Picks tags among param_selectable_list (e.g. to filter resources by); the list goes back marked (PARAM_ITEMS). */
class SelectTagsActivity : BaseActivity() {

    private var tags = ArrayList<NameId>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_tags)
        tags = intent.getParcelableArrayListExtra("param_selectable_list") ?: ArrayList()
        val list = findViewById<ListView>(R.id.lv_tags)
        list.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, tags.map { it.name })
        tags.forEachIndexed { i, tag -> list.setItemChecked(i, tag.isSelected) }
        findViewById<android.view.View>(R.id.btn_apply).setOnClickListener {
            tags.forEachIndexed { i, tag -> tag.isSelected = list.isItemChecked(i) }
            setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra("PARAM_ITEMS", tags))
            finish()
        }
    }
}
