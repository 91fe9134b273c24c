/*
 * Lets the user pick several subcategories of one category and returns them to the caller. The
 * caller builds the launch intent with newIntent. onCreate attaches the presenter, reads the
 * extras and asks the presenter for the category's subcategories. onCategoriesLoaded merges them
 * into selectableList and shows the selection fragment. Fragment callbacks keep selectedItems in
 * step with the user's picks, and Done sends that list back with the category id and position.
 * When type is 1, a menu option opens a dialog whose text the presenter turns into a new
 * subcategory, which onSubCategoryCreated adds to the fragment.
 */
package co.valmera.app.ui.common.videostore.editCourse.subcategorySelection

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.videostore.categories.CategoryResponseModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.base.Selectable
import co.valmera.app.ui.common.utils.InputListener
import co.valmera.app.ui.common.utils.multiitemselector.SelectMultiItemAdapter
import co.valmera.app.ui.common.utils.multiitemselector.SelectMultiItemFragment
import co.valmera.app.ui.common.utils.InputDialogFragment
import co.valmera.edut.R
import javax.inject.Inject

/**
 * Implements SubCategoryView so the presenter can deliver load, create and error results here on
 * its ui scheduler.
 */
class MultiItemSelectActivity : BaseActivity(), SubCategoryView {

    /**
     * Set in injectDependencies. It must be attached before setData calls loadCategories, which is
     * why injection runs ahead of setData in onCreate.
     */
    @Inject
    lateinit var presenter: SubCategoryContract<SubCategoryView>

    /**
     * Starts as the list passed in the intent. onCategoriesLoaded appends the loaded subcategories
     * to it, and the fragment is built from the combined list.
     */
    private var selectableList: ArrayList<NameId> = arrayListOf()
    private var title: String = ""
    /**
     * Stays -1 when no category was passed, and setData then ends the screen.
     */
    private var categoryId: Int = -1
    private var itemFragment: SelectMultiItemFragment? = null
    /**
     * Nullable because the intent extra may be absent. While it is null, item adds and removes are
     * ignored and Done does nothing.
     */
    private var selectedItems: ArrayList<NameId>? = arrayListOf()
    /**
     * Built only when type is 1. For other types the add option has no dialog to show.
     */
    private var inputDialog: InputDialogFragment? = null
    /**
     * Read from the intent and echoed back unchanged in the result intent. It is -1 when absent.
     */
    private var position: Int = -1
    /**
     * Only the value 1 changes behavior: it builds the add dialog, renames the menu option and
     * makes that option open the dialog.
     */
    private var type: Int = -1

    companion object {
        const val PARAM_SELECTABLE_LIST = "param_selectable_list"
        const val PARAM_SELECTED_ITEMS = "param_selected_items"
        const val PARAM_TYPE = "PARAM_TYPE"
        const val PARAM_CAT_ID = "PARAM_CAT_ID"
        const val PARAM_POS = "PARAM_POS"
        const val PARAM_TITLE = "PARAM_TITLE"

        /**
         * Both lists go in as parcelable array lists. PARAM_SELECTED_ITEMS is also the key under
         * which returnResult sends the final selection back.
         */
        fun newIntent(
            context: Context,
            selectedList: ArrayList<NameId>,
            list: java.util.ArrayList<NameId>,
            type: Int,
            categoryId: Int,
            position: Int,
            title: String
        ): Intent {

            return Intent(context, MultiItemSelectActivity::class.java)
                .putParcelableArrayListExtra(PARAM_SELECTABLE_LIST, list)
                .putParcelableArrayListExtra(PARAM_SELECTED_ITEMS, selectedList)
                .putExtra(PARAM_TYPE, type)
                .putExtra(PARAM_CAT_ID, categoryId)
                .putExtra(PARAM_POS, position)
                .putExtra(PARAM_TITLE, title)


        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_item)
        injectDependencies()
        setData()
    }

    private fun setData() {
        categoryId = intent.getIntExtra(PARAM_CAT_ID, -1)
        // A missing category id keeps the -1 default, which takes the else branch, shows an error
        // and finishes.
        if (categoryId != -1) {
            presenter.loadCategories(categoryId)
            if (intent != null && intent.getParcelableArrayListExtra<NameId>(PARAM_SELECTABLE_LIST) != null) {
                position = intent.getIntExtra(PARAM_POS, -1)
                selectableList = intent.getParcelableArrayListExtra(PARAM_SELECTABLE_LIST)!!
                selectedItems = intent.getParcelableArrayListExtra(PARAM_SELECTED_ITEMS)
                title = intent.getStringExtra(PARAM_TITLE) ?: "Select"
                type = intent.getIntExtra(PARAM_TYPE, -1)
                // The dialog is built once here and reused for every tap on the Add option.
                if (type == 1) {
                    setupAddDialog()
                }
                setupToolbar()
            } else {
                showError("Error in Selection !!")
                finish()
            }
        } else {
            showError("Error in Selection !!")
            finish()
        }
    }

    private fun injectDependencies() {
        activityComponent?.inject(this)
        // Registers this activity as the view the presenter's callbacks reach. onDestroy detaches
        // it again.
        presenter.onAttach(this)
    }

    override fun getViewModel(): BaseViewModel? {
        return null
    }

    /**
     * Called from onCategoriesLoaded, so the fragment gets the merged list. replace swaps out any
     * fragment already in frame_layout.
     */
    private fun showSelectionFragment() {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        itemFragment =
            SelectMultiItemFragment.newInstance(selectableList, true, "Done", true)
        // The item listener is attached only when the fragment invokes its action callback, not
        // here.
        itemFragment?.setActionCallback { attachItemListener() }
        itemFragment?.setOnDoneListener { onDoneClicked() }
        itemFragment?.let {
            fragmentTransaction.replace(
                R.id.frame_layout,
                it,
                SelectMultiItemFragment.TAG
            )
            fragmentTransaction.commit()
        }
    }

    /**
     * onItemAdded stores a fresh NameId copy marked selected, so the result list holds NameId
     * values whatever Selectable the fragment passes. The contains check keeps duplicates out.
     * Removal matches only when the passed item equals a stored entry.
     */
    private fun attachItemListener() {
        itemFragment?.setOnItemSelectListener(object : SelectMultiItemAdapter.OnItemSelectListener {
            override fun onItemStateChanged(item: Selectable, flag: Boolean) {
            }

            override fun onItemAdded(item: Selectable) {
                val list = selectedItems
                if (list != null && !list.contains(item)) {
                    val model = NameId()
                    model.name = item.itemName
                    model.itemId = item.itemId
                    model.isSelected = true
                    list.add(model)
                }
            }

            override fun onItemRemoved(item: Selectable) {
                val list = selectedItems
                if (list != null && list.contains(item)) {
                    list.remove(item)
                }
                // Refreshes the options menu after every removal, whether or not the item was in
                // the list.
                invalidateOptionsMenu()
            }
        })
    }

    /**
     * An empty selection keeps the screen open with a prompt. A null list ignores the tap.
     */
    private fun onDoneClicked() {
        selectedItems?.let {
            if (it.size > 0) {
                returnResult(it)
            } else {
                showMessage("Please select a sub category")

            }
        }

    }

    /**
     * Uses the title read in setData, so it must run after the extras are parsed.
     */
    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar?.title = title
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }


    /**
     * Submit sends the text to the presenter with the current categoryId, and the created item
     * arrives later in onSubCategoryCreated. Both buttons clear the field, so the next opening
     * starts empty.
     */
    private fun setupAddDialog() {
        inputDialog =
            InputDialogFragment.newInstance(
                "Create New",
                "Cancel",
                "Add",
                "Enter Sub Category name",
                false,
                null
            )
        inputDialog.let {
            it?.setInputListener(object : InputListener {
                override fun onCancel(text: String) {
                    inputDialog?.setInputText("")
                    inputDialog?.dismiss()
                }

                override fun onSubmit(text: String) {
                    // Skips the request when injection left the presenter unset; the dialog still
                    // clears and closes.
                    if (this@MultiItemSelectActivity::presenter.isInitialized) {
                        presenter.createSubCategory(categoryId, text)
                    }
                    inputDialog?.setInputText("")
                    inputDialog?.dismiss()
                }
            })
        }
    }


    /**
     * The same single option is inflated for every type. Only type 1 renames it to Add New.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_option, menu)
        if (type == 1) {
            menu.findItem(R.id.option_1).title = "Add New"
        }
        return true
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        // The option click is consumed for every type, but only type 1 acts on it.
        if (item.itemId == R.id.option_1) {
            when (type) {
                1 -> {
                    inputDialog?.show(supportFragmentManager, "TAG_ADD_SUBC")
                }
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Finishes without setResult, so the caller receives Activity.RESULT_CANCELED and no data.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * The result carries the selection under the same key used to pass it in, plus the unchanged
     * category id and position.
     */
    private fun returnResult(selected: ArrayList<NameId>) {
        val result = Intent().putParcelableArrayListExtra(PARAM_SELECTED_ITEMS, selected)
            .putExtra(PARAM_CAT_ID, categoryId)
            .putExtra(PARAM_POS, position)
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    /**
     * Each loaded category becomes a NameId that is marked selected when some preselected item has
     * the same id. For example, if selectedItems holds id 7, the loaded entry with id 7 is
     * checked. New entries are appended after the intent's list, and the fragment is shown even
     * when list is null.
     */
    override fun onCategoriesLoaded(list: ArrayList<CategoryResponseModel.CategoryResponse>?) {
        list?.let {
            it.forEach {
                val model = NameId()
                model.itemId = it.itemId
                model.name = it.name
                selectedItems?.let {
                    it.forEach {
                        if (it.id == model.id)
                            model.isSelected = true
                    }
                }
                selectableList.add(model)
            }
        }
        showSelectionFragment()
    }

    /**
     * Only the first returned item is added, and only when its name is non-empty. An empty list
     * changes nothing.
     */
    override fun onSubCategoryCreated(list: ArrayList<NameId>) {
        if (list.size > 0 && list[0].name?.isNotEmpty() == true) {
            itemFragment?.addItem(list[0])
        }
    }

    /**
     * Any error reported by the presenter closes the screen without a result.
     */
    override fun onError(errorMessage: String) {
        onBackPressed()
    }

    /**
     * After detaching, the presenter's result handlers see isViewAttached false and stop before
     * touching this view.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.onDetach()
    }
}
