/*
 * A multiple-choice topic list for the online-test wizard that talks to its host through
 * TopicListener. The topics come from the arguments when the wizard already has them. Otherwise
 * one getTopics request loads them by the test's chapterId and batchId, and its result is also
 * handed to the host. Rows are pre-checked from the earlier picks, matched by id. The submit
 * button reads the checked rows, writes their ids into the test and reports the picks to the host
 * before the test itself.
 */
package co.valmera.app.ui.tutor.createtest.selecttopic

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
import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.data.model.tests.Topic
import co.valmera.app.ui.base.Selectable
import co.valmera.edut.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * The online test's topic step: the topics of the chosen chapter (loaded once, then kept by the
 * wizard), one or more of which the test covers.
 */
class SelectTopicFragment : Fragment() {

    interface TopicListener {
        fun onTimingsSelected(test: TestBaseModel)
        fun setTopics(topics: java.util.ArrayList<Topic>?)
        fun setSelectedTopics(selectedTopics: java.util.ArrayList<Topic>?)
        fun setSelectedTopic(selectedTopic: Selectable?)
        fun setTopicName(topicName: String?)
    }

    private var listener: TopicListener? = null
    private val disposables = CompositeDisposable()
    private var topics = ArrayList<Topic>()
    private lateinit var list: ListView

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host without TopicListener leaves listener null, so submitting then reports nothing.
        listener = context as? TopicListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_select_single_item, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Unlike the chapter step, this test is not copied through Gson before topicIds is set on
        // it.
        val test = arguments?.getParcelable<TestBaseModel>(ARG_TEST) ?: TestBaseModel()
        list = view.findViewById(R.id.lv_items)
        list.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        val given = arguments?.getParcelableArrayList<Topic>(ARG_TOPICS)
        // A non-null topic list from the arguments, even an empty one, skips the request.
        if (given != null) show(given) else load(test)
        view.findViewById<Button>(R.id.b_submit).setOnClickListener {
            val checked = list.checkedItemPositions
            // checkedItemPositions is a sparse array, and filtering by index keeps list order:
            // rows 0 and 2 checked out of three give the first and third topics.
            val picked = ArrayList(topics.filterIndexed { i, _ -> checked.get(i) })
            if (picked.isEmpty()) {
                Toast.makeText(requireContext(), R.string.select_topic_first, Toast.LENGTH_SHORT).show()
            } else {
                test.topicIds = ArrayList(picked.map { it.id })
                listener?.setSelectedTopics(picked)
                // The first checked topic stands as the single selected topic.
                listener?.setSelectedTopic(picked[0])
                // joinToString uses its default separator, so picks named A and B become "A, B".
                listener?.setTopicName(picked.joinToString { it.itemName })
                // onTimingsSelected comes after every setter, so the host has the picks when it
                // gets the test.
                listener?.onTimingsSelected(test)
            }
        }
    }

    private fun load(test: TestBaseModel) {
        val dataManager = (requireActivity().application as ValmeraApplication).appComponent.dataManager()
        disposables.add(dataManager.getTopics(dataManager.accessToken, test.chapterId, test.batchId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The loaded list goes to the host so the next newInstance can pass it back.
                    // On failure only a toast shows and no rows appear.
                    listener?.setTopics(it.data)
                    show(it.data)
                }, { Toast.makeText(requireContext(), R.string.api_default_error, Toast.LENGTH_SHORT).show() }))
    }

    private fun show(items: ArrayList<Topic>) {
        topics = items
        list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_multiple_choice, items.map { it.itemName })
        // Pre-checks are read from the arguments each time a list is shown, so they apply to both
        // given and loaded topics. Ids that match no row are ignored.
        val selected = arguments?.getParcelableArrayList<Topic>(ARG_SELECTED)?.map { it.id } ?: emptyList()
        items.forEachIndexed { i, topic -> if (topic.id in selected) list.setItemChecked(i, true) }
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    companion object {
        const val TAG = "SelectTopicFragment"
        private const val ARG_TEST = "param_test"
        private const val ARG_TOPICS = "param_topics"
        private const val ARG_SELECTED = "param_selected_topics"

        fun newInstance(test: TestBaseModel?, topics: ArrayList<Topic>?, selectedTopics: ArrayList<Topic>?,
                        selectedTopic: Selectable?, topicName: String?): SelectTopicFragment {
            val fragment = SelectTopicFragment()
            fragment.arguments = Bundle().apply {
                putParcelable(ARG_TEST, test)
                putParcelableArrayList(ARG_TOPICS, topics)
                putParcelableArrayList(ARG_SELECTED, selectedTopics)
                putParcelable("param_selected_topic", selectedTopic)
                putString("param_topic_name", topicName)
            }
            return fragment
        }
    }
}
