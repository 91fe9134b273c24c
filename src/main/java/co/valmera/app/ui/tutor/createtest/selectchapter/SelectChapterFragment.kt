/*
 * A single-choice chapter list for the online-test wizard that talks to its host activity through
 * ChapterListener. The chapters come from the arguments if the wizard already has them; otherwise
 * one getChapters request loads them, and the result is both shown and handed to the host to keep.
 * Tapping a row only records it in selected. The submit button then writes the chapter into a copy
 * of the test and tells the host, first the selection and then the updated test.
 */
package co.valmera.app.ui.tutor.createtest.selectchapter

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.Toast
import androidx.fragment.app.Fragment
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.ui.base.Selectable
import co.valmera.edut.R
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * The online test's chapter step: the chapters of the test's subject (loaded once, then kept by
 * the wizard), one of which is picked.
 */
class SelectChapterFragment : Fragment() {

    interface ChapterListener {
        fun onChapterSelected(test: TestBaseModel)
        fun setChapters(chapterSubjects: java.util.ArrayList<NameId>?)
        fun setSelectedChapter(selectedChapter: Selectable?)
    }

    private var listener: ChapterListener? = null
    private val disposables = CompositeDisposable()
    private var chapters = ArrayList<NameId>()
    private var selected: Selectable? = null
    private lateinit var list: ListView

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement ChapterListener leaves listener null, and every callback
        // below is then skipped.
        listener = context as? ChapterListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_select_single_item, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A copy, so the wizard can compare the new chapter with the one it had.
        val test = Gson().fromJson(Gson().toJson(arguments?.getParcelable<TestBaseModel>(ARG_TEST) ?: TestBaseModel()), TestBaseModel::class.java)
        // The earlier pick is matched by itemId when the list is shown, and it stays the pick if
        // the user submits without tapping a row.
        selected = arguments?.getParcelable(ARG_SELECTED)
        list = view.findViewById(R.id.lv_items)
        list.choiceMode = ListView.CHOICE_MODE_SINGLE
        list.setOnItemClickListener { _, _, position, _ -> selected = chapters[position] }
        val given = arguments?.getParcelableArrayList<NameId>(ARG_CHAPTERS)
        // A non-null chapter list from the wizard, even an empty one, skips the request.
        if (given != null) show(given) else load(test)
        view.findViewById<Button>(R.id.b_submit).setOnClickListener {
            val chapter = selected
            if (chapter == null) {
                Toast.makeText(requireContext(), R.string.select_chapter_first, Toast.LENGTH_SHORT).show()
            } else {
                test.chapterId = chapter.itemId.toInt()
                test.chapterName = chapter.itemName
                // The selection is handed over before the test, so the host already holds it when
                // onChapterSelected runs.
                listener?.setSelectedChapter(chapter)
                listener?.onChapterSelected(test)
            }
        }
    }

    private fun load(test: TestBaseModel) {
        val dataManager = (requireActivity().application as ValmeraApplication).appComponent.dataManager()
        // Chapters are requested by the test's subjectId and batchId, so earlier steps must have
        // set both.
        disposables.add(dataManager.getChapters(dataManager.accessToken, test.subjectId, test.batchId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The loaded list goes to the host so a later newInstance can pass it back and
                    // skip this request. On failure only a toast appears and the list stays empty.
                    listener?.setChapters(it.data.list)
                    show(it.data.list)
                }, { Toast.makeText(requireContext(), R.string.api_default_error, Toast.LENGTH_SHORT).show() }))
    }

    private fun show(items: ArrayList<NameId>) {
        chapters = items
        list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_single_choice, items.map { it.itemName })
        // When the earlier pick's itemId matches no row, indexOfFirst gives -1 and nothing is
        // checked.
        val position = items.indexOfFirst { it.itemId == selected?.itemId }
        if (position >= 0) list.setItemChecked(position, true)
    }

    override fun onDestroyView() {
        // Clearing here drops a pending chapter request, so its callback cannot reach a destroyed
        // list view.
        disposables.clear()
        super.onDestroyView()
    }

    companion object {
        const val TAG = "SelectChapterFragment"
        private const val ARG_TEST = "param_test"
        private const val ARG_CHAPTERS = "param_chapters"
        private const val ARG_SELECTED = "param_selected"

        fun newInstance(test: TestBaseModel?, chapters: ArrayList<NameId>?, selectedChapter: Selectable?): SelectChapterFragment {
            val fragment = SelectChapterFragment()
            fragment.arguments = Bundle().apply {
                putParcelable(ARG_TEST, test)
                putParcelableArrayList(ARG_CHAPTERS, chapters)
                putParcelable(ARG_SELECTED, selectedChapter)
            }
            return fragment
        }
    }
}
