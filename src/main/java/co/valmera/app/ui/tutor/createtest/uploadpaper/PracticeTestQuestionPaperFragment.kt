/*
 * Collects a practice test's question paper files, total marks, pass marks and question count. On
 * a valid submit, it passes them to the host activity through CreateTestView. Picking starts from
 * UploadQuePaperSheet, whose three options open the photo picker with the camera, the photo picker
 * without it, or the document picker. The picker's result arrives in onActivityResult, which turns
 * each path into an Attachment carrying a local path and passes it to addAttachment. The
 * attachments list is the fragment's only data, and showAttachments redraws the rows from it after
 * each change and whenever the view is built.
 */
package co.valmera.app.ui.tutor.createtest.uploadpaper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.utils.FileUtils
import co.valmera.edut.R
import droidninja.filepicker.FilePickerBuilder
import droidninja.filepicker.FilePickerConst
import droidninja.filepicker.models.sort.SortingTypes
import java.io.File

/**
 * The practice test's step: its question paper (files picked through UploadQuePaperSheet), total
 * and pass marks and the number of questions. "Submit" hands them to the wizard, which uploads
 * the files and creates the test.
 */
class PracticeTestQuestionPaperFragment : Fragment(), UploadQuePaperSheet.UploadQuePaperListener {

    /**
     * What the host must implement for submit to reach anything; submit calls the setters first
     * and uploadAttachments last, so every value is set on the host before the upload is asked
     * for.
     */
    interface CreateTestView {
        fun setAttachments(attachments: ArrayList<Attachment>)
        fun setPassMarksValue(passMarks: Double)
        fun setPassMarks(passMarks: Double)
        fun setMaxMarks(totalMarks: Double)
        fun setMarksCount(marksCount: Int)
        fun uploadAttachments()
    }

    /**
     * Set in onAttach only when the host implements CreateTestView; otherwise it stays null and a
     * valid submit does nothing.
     */
    private var listener: CreateTestView? = null
    /**
     * Belongs to the fragment instance rather than its view, so it outlives view recreation and
     * onViewCreated redraws it.
     */
    private val attachments = ArrayList<Attachment>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the interface gives null here instead of throwing.
        listener = context as? CreateTestView
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_practice_question_paper, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.b_upload_paper).setOnClickListener {
            // The sheet reports the chosen option back through this fragment's
            // UploadQuePaperListener methods; it is shown on the child fragment manager.
            val sheet = UploadQuePaperSheet.createInstance()
            sheet.listener = this
            sheet.show(childFragmentManager, "UploadQuePaperSheet")
        }
        view.findViewById<Button>(R.id.b_submit).setOnClickListener { submit(view) }
        // Redraws rows for attachments picked before this view was created.
        showAttachments()
    }

    private fun submit(view: View) {
        val total = view.findViewById<EditText>(R.id.et_total_marks).text.toString().toDoubleOrNull()
        val pass = view.findViewById<EditText>(R.id.et_pass_marks).text.toString().toDoubleOrNull()
        val count = view.findViewById<EditText>(R.id.et_question_count).text.toString().toIntOrNull()
        // Checks run in order and only the first failure is shown; e.g. total 50 with pass 60
        // passes the first three checks and stops at pass_marks_above_total. Pass 0 is accepted,
        // while total and count must be above zero.
        when {
            attachments.isEmpty() -> toast(R.string.upload_question_paper_first)
            total == null || total <= 0 -> toast(R.string.enter_max_marks)
            pass == null || pass < 0 -> toast(R.string.enter_pass_marks)
            pass > total -> toast(R.string.pass_marks_above_total)
            count == null || count <= 0 -> toast(R.string.enter_question_count)
            else -> listener?.let {
                // Hands over a new list holding the same Attachment objects, so later adds here do
                // not change the host's list.
                it.setAttachments(ArrayList(attachments))
                it.setMaxMarks(total)
                it.setPassMarksValue(total)
                it.setPassMarks(pass)
                it.setMarksCount(count)
                it.uploadAttachments()
            }
        }
    }

    /** An uploaded file takes the place of its local entry. */
    fun addAttachment(attachment: Attachment) {
        // Matches on a non-empty local path, so picking the same file again, or its uploaded
        // version, replaces the row in place and keeps its position. An attachment with an empty
        // local path never matches and is always appended.
        val index = attachments.indexOfFirst { it.localPath.isNotEmpty() && it.localPath == attachment.localPath }
        if (index >= 0) attachments[index] = attachment else attachments.add(attachment)
        showAttachments()
    }

    private fun showAttachments() {
        // Returns when there is no view yet or any more; onViewCreated draws the rows once the
        // view exists.
        val container = view?.findViewById<LinearLayout>(R.id.ll_attachments) ?: return
        // Cleared before re-adding so each redraw lists every attachment exactly once.
        container.removeAllViews()
        attachments.forEach { attachment ->
            val row = TextView(requireContext())
            row.text = attachment.fileName
            // These padding values are pixels, not dp.
            row.setPadding(0, 8, 0, 8)
            container.addView(row)
        }
    }

    override fun onFirstOptionSelected() {
        // MAX_FILES limits one pick, not the list: each further pick appends more attachments.
        FilePickerBuilder.instance.setMaxCount(MAX_FILES).enableCameraSupport(true).pickPhoto(requireActivity())
    }

    override fun onSecondOptionSelected() {
        FilePickerBuilder.instance.setMaxCount(MAX_FILES).enableCameraSupport(false).pickPhoto(requireActivity())
    }

    override fun onThirdOptionSelected() {
        // Documents come back under REQUEST_CODE_DOC, which onActivityResult maps to
        // KEY_SELECTED_DOCS.
        FilePickerBuilder.instance.setMaxCount(MAX_FILES).sortDocumentsBy(SortingTypes.NAME).pickFile(requireActivity())
    }

    /** The wizard hands every result on; the file picker's come here. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or a result without data changes nothing.
        if (resultCode != Activity.RESULT_OK || data == null) return
        // Chooses the extra that holds the picked Uris by request code; any other request code is
        // not the picker's and is ignored.
        val key = when (requestCode) {
            FilePickerConst.REQUEST_CODE_DOC -> FilePickerConst.KEY_SELECTED_DOCS
            FilePickerConst.REQUEST_CODE_PHOTO -> FilePickerConst.KEY_SELECTED_MEDIA
            else -> return
        }
        // Uris without a path are dropped; each remaining path becomes a File only to read its
        // name and type.
        data.getParcelableArrayListExtra<Uri>(key)?.mapNotNull { it.path }?.forEach { path ->
            val file = File(path)
            val attachment = Attachment(FileUtils.getFileType(file), "", "", file.name)
            // The local path is what lets addAttachment match this entry later and replace it.
            attachment.setLocalPath(path)
            addAttachment(attachment)
        }
    }

    private fun toast(message: Int) = Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()

    companion object {
        // Passed to setMaxCount for each picker launch.
        private const val MAX_FILES = 5

        fun newInstance(batch: BatchBaseModel?): PracticeTestQuestionPaperFragment {
            val fragment = PracticeTestQuestionPaperFragment()
            fragment.arguments = Bundle().apply { putParcelable("param_batch_details", batch) }
            return fragment
        }
    }
}
