/*
 * Runs a two-step pick: first top-level categories, then the subcategories of those picks if any
 * picked category has some. subcategoryMode tells which step is showing and decides whether each
 * toggle from CategoryAdapter goes into selectedCategories or selectedSubcategories. After every
 * toggle or reload, updateApplyButton recomputes pendingNext and the button label. onApplyClicked
 * reads them and either moves on through onNextCategories or finishes through an apply callback.
 * The host loads each step's data and pushes it back through setCategoryResponse, showProgress and
 * hideProgress, which do nothing until the view exists.
 */
package co.valmera.app.ui.common.chatV2.options

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R.id as ViewIds
import co.valmera.app.data.model.chatV2.Category
import co.valmera.app.data.model.chatV2.CategoryResponseModel
import co.valmera.app.utils.AppConstants
import co.valmera.edut.R
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton

class CategoryBottomSheet(val listener: BottomSheetListener? = null) : BottomSheetDialogFragment(), CategoryAdapter.CategoryItemListener {
    /**
     * Top-level picks. They survive the subcategory step and the back arrow, and are merged into
     * the final selection.
     */
    val selectedCategories = HashSet<Category>(0)
    /**
     * Picks from the subcategory step, cleared when going back.
     */
    val selectedSubcategories = HashSet<Category>(0)
    private var subcategoryMode: Boolean = false
    // True when a selected category has subcategories, so the button moves on to them
    private var pendingNext = false
    private var rootView: View? = null
    private var adapter: CategoryAdapter? = null

    interface BottomSheetListener {
        fun onSheetCancelled()
        fun onApplyCategories(selectedItems: HashSet<Category>)
        fun onNextCategories(selectedItems: HashSet<Category>)
        fun onApplySubcategories(selectedItems: HashSet<Category>)
        fun onBackClicked()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated by the system without its listener: the host shows a sheet of its own instead.
        if (listener == null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_options_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
        // A wrapping row layout lets chips of different widths flow onto as many lines as they
        // need.
        val layoutManager = FlexboxLayoutManager(requireContext())
        layoutManager.flexDirection = FlexDirection.ROW
        layoutManager.flexWrap = FlexWrap.WRAP
        layoutManager.justifyContent = JustifyContent.FLEX_START
        view.findViewById<RecyclerView>(ViewIds.rvCategories).layoutManager = layoutManager
        adapter = CategoryAdapter(requireContext(), this)
        view.findViewById<RecyclerView>(ViewIds.rvCategories).adapter = adapter
        view.findViewById<MaterialButton>(ViewIds.btn_apply_filter).setOnClickListener { onApplyClicked() }

        requireView().findViewById<ImageView>(ViewIds.ivBack).setOnClickListener {
            // Back drops only the subcategory picks. The top-level picks remain and are
            // highlighted again when the reloaded list reaches setCategoryResponse.
            if (subcategoryMode) {
                selectedSubcategories.clear()
            }
            setSubcategoryMode(false)
            listener?.onBackClicked()
        }
    }

    /**
     * Runs only when the user cancels the dialog, not when dismiss() is called.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.onSheetCancelled()
    }

    /**
     * The adapter has already updated its own set. This copies the change into the set for the
     * current step.
     */
    override fun onCategoryToggled(category: Category, isChecked: Boolean) {
        if (subcategoryMode) {
            if (isChecked) {
                selectedSubcategories.add(category)
            } else {
                selectedSubcategories.remove(category)
            }
        } else {
            if (isChecked) {
                selectedCategories.add(category)
            } else {
                selectedCategories.remove(category)
            }
        }
        updateApplyButton()
    }

    /**
     * In the subcategory step the label is always Done, only the colour shows whether anything is
     * picked, and pendingNext is left unchanged.
     */
    fun updateApplyButton() {
        rootView?.findViewById<MaterialButton>(ViewIds.btn_apply_filter)?.let {
            if (isSubcategoryMode()) {
                if (selectedSubcategories.isEmpty()) {
                    it.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.grayE5))
                } else {
                    it.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
                }
                it.text = "Done"
                return
            }

            if (selectedCategories.isEmpty()) {
                it.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.grayE5))
                setPendingNext(false)
                it.text = "Done"
            } else {
                it.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
                // The label ends as Next whenever any picked category has subcategories, in any
                // iteration order. For example, with B (none) before A (has some), B sets Done,
                // then A sets Next and stops the loop.
                for (category in selectedCategories) {
                    if (category.hasSubCategory == AppConstants.YesNo.YES.value) {
                        setPendingNext(true)
                        it.text = "Next"
                        break
                    } else {
                        setPendingNext(false)
                        it.text = "Done"
                    }
                }
            }
        }
    }

    /**
     * The button is never disabled, so an empty selection is caught here with a toast.
     */
    private fun onApplyClicked() {
        if (subcategoryMode) {
            if (selectedSubcategories.isEmpty()) {
                Toast.makeText(requireContext(), "Please select any subcategory", Toast.LENGTH_SHORT).show()
            } else {
                // Top-level picks are sent too, and the presenter later drops those that have
                // subcategories. For example, {A with subcategories, B without, A1} is saved as
                // {B, A1}.
                val subcategories = HashSet<Category>()
                subcategories.addAll(selectedCategories)
                subcategories.addAll(selectedSubcategories)
                listener?.onApplySubcategories(subcategories)
            }
        } else {
            // The step switches before the host is asked for subcategories, so the response is
            // handled as subcategory data when it arrives.
            if (pendingNext) {
                subcategoryMode = true
                setSubcategoryMode(subcategoryMode)
                listener?.onNextCategories(selectedCategories)
            } else {
                if (selectedCategories.isEmpty()) {
                    Toast.makeText(requireContext(), "Please select any category", Toast.LENGTH_SHORT).show()
                } else {
                    listener?.onApplyCategories(selectedCategories)
                }
            }
        }
    }

    fun showProgress() {
        rootView?.findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.VISIBLE
        rootView?.findViewById<LinearLayout>(ViewIds.llContent)?.visibility = View.GONE
    }

    fun hideProgress() {
        rootView?.findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.GONE
        rootView?.findViewById<LinearLayout>(ViewIds.llContent)?.visibility = View.VISIBLE
    }

    fun setCategoryResponse(categoryResponse: CategoryResponseModel.CategoryResponse?) {
        rootView.apply {
            this?.findViewById<TextView>(ViewIds.title)?.apply {
                // Heading and subheading change only when the response has text for them;
                // otherwise the current text stays.
                if (categoryResponse?.heading.isNullOrEmpty().not()) {
                    this.text = categoryResponse?.heading
                }
            }

            this?.findViewById<TextView>(ViewIds.subTitle)?.apply {
                if (categoryResponse?.subHeading.isNullOrEmpty().not()) {
                    this.text = categoryResponse?.subHeading
                }
            }
        }

        // In the category step the highlights are restored from selectedCategories. In the
        // subcategory step the new list starts with nothing highlighted.
        adapter?.selectedItems?.clear()
        if (!subcategoryMode) {
            adapter?.selectedItems?.addAll(selectedCategories)
        }
        adapter?.setData(categoryResponse?.categories)
        // Recomputes the label and pendingNext for the restored selection.
        updateApplyButton()
    }

    fun isSubcategoryMode(): Boolean {
        return subcategoryMode
    }

    fun setPendingNext(pendingNext: Boolean) {
        this.pendingNext = pendingNext
    }

    /**
     * The back arrow shows only during the subcategory step. requireView() throws if there is no
     * view.
     */
    private fun setSubcategoryMode(subcategoryMode: Boolean) {
        this.subcategoryMode = subcategoryMode
        if (subcategoryMode) {
            requireView().findViewById<ImageView>(ViewIds.ivBack).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(ViewIds.ivBack).visibility = View.GONE
        }
    }

    companion object {
    }
}
