/*
 * Screen for recommending a course: the user picks recipients, writes a title and a message, and
 * sends them through the presenter. The course id and any prefilled title and message come from
 * the extras that createIntent sets. Recipients live in the adapter's list, which the picker
 * screen replaces through onActivityResult under request code 169. submitRecommendation checks
 * recipients, then title, then text before calling sendRecommendation. The presenter answers
 * through finishRecommend or showErrorMessage, and both close the screen. A text watcher keeps a
 * ring counter of the message length against a 200-character cap.
 */
package co.valmera.app.ui.common.videostore.recommendCourse

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.ScrollingMovementMethod
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ViewIds
import co.valmera.app.data.model.videostore.recommendCourse.RecommendUser
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.common.videostore.recommendCourse.selectReceipt.RecommendReceiptActivity
import co.valmera.edut.R
import com.github.lzyzsd.circleprogress.DonutProgress
import javax.inject.Inject

class RecommendCourseActivity : BaseActivity(), RecommendCourseAdapter.DeleteItemListener, RecommendCourseView {
    @Inject
    lateinit var presenter: RecommendCoursePresenter<RecommendCourseView?>

    /**
     * Holds the selected recipients; this list is what gets sent and what the picker receives.
     */
    var adapter: RecommendCourseAdapter? = null
        private set
    /**
     * Stays -1 when the launching intent carries no course id.
     */
    private var courseId = -1
    private var recommendTitle: String? = null
    private var recommendMessage: String? = null
    private val defaultProgress = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recommend_course)
        setupToolbar()
        // Injection has to come before setupViews, because the listeners set up there call the
        // presenter.
        attachPresenter()
        setupViews()
    }

    private fun attachPresenter() {
        activityComponent?.inject(this)
        presenter.onAttach(this)
    }

    private fun setupViews() {
        setupToolbar()
        courseId = intent.getIntExtra("EXTRA_COURSE_ID", -1)
        recommendTitle = intent.getStringExtra("EXTRA_RECOMMEND_TITLE")
        recommendMessage = intent.getStringExtra("EXTRA_RECOMMEND_MESSAGE")
        if (TextUtils.isEmpty(recommendTitle).not()) {
            findViewById<EditText>(ViewIds.et_recommend_title).setText(recommendTitle)
        }
        if (TextUtils.isEmpty(recommendMessage).not()) {
            findViewById<EditText>(ViewIds.et_recommend_text).setText(recommendMessage)
            // The counter is set here directly because the text watcher is added only further
            // down, after this setText call.
            recommendMessage?.let { updateCharCount(it) }
        }
        // Starts with an empty list and the remove icons shown.
        adapter = RecommendCourseAdapter(this, ArrayList(), true, this)
        findViewById<RecyclerView>(ViewIds.rv_recipients).layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(ViewIds.rv_recipients).adapter = adapter
        findViewById<EditText>(ViewIds.et_recommend_text).movementMethod = ScrollingMovementMethod()
        findViewById<ImageView>(ViewIds.iv_add_recipient).setOnClickListener {
            openRecipientPicker(it)
        }

        findViewById<EditText>(ViewIds.et_recommend_text).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {


            }

            override fun afterTextChanged(s: Editable) {
                updateCharCount(s.toString())
            }

        })

        findViewById<CheckBox>(ViewIds.cb_send_sms).setOnCheckedChangeListener { compoundButton, isChecl -> onSendSmsChanged(compoundButton, isChecl) }
        findViewById<Button>(ViewIds.b_done).setOnClickListener { submitRecommendation(it) }
    }

    private fun openRecipientPicker(v: View?) {
        // The current recipient list goes to the picker, and its result comes back in
        // onActivityResult under request code 169.
        val intent = adapter?.userList?.let {
            RecommendReceiptActivity.newIntent(
                this,
                courseId,
                "Select Recipient",
                1,
                it
            )
        }
        startActivityForResult(intent, 169)
    }

    private fun submitRecommendation(v: View?) {
        // Inside apply, this is the recipient list, so that list is what sendRecommendation
        // receives; the early returns leave the whole method.
        adapter?.userList?.apply {
            if (size <= 0) {
                showMessage("Please Select atleast one recipient")
            } else {
                val title = findViewById<EditText>(ViewIds.et_recommend_title).text.toString()
                if (title.isEmpty()) {
                    showMessage("Please Input title")
                    return
                }
                val text = findViewById<EditText>(ViewIds.et_recommend_text).text.toString()
                if (text.isEmpty()) {
                    showMessage("Please Input text")
                    return
                }
                presenter.sendRecommendation(
                    courseId, title, text,
                    findViewById<CheckBox>(ViewIds.cb_send_sms).isChecked, this
                )
            }
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        supportActionBar?.setTitle(R.string.label_recommend_course)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * A length of 150 shows "150" and fills 150 of 200 on the ring; a length of 201 or more only
     * shows the limit message and leaves the ring as it was.
     */
    private fun updateCharCount(t: String) {
        if (TextUtils.isEmpty(t)) {
            findViewById<DonutProgress>(ViewIds.donut_progress).progress = defaultProgress.toFloat()
            findViewById<DonutProgress>(ViewIds.donut_progress).text = "0"
            return
        }

        val count = t.length
        if (count < 201) {
            findViewById<DonutProgress>(ViewIds.donut_progress).text = count.toString()
            findViewById<DonutProgress>(ViewIds.donut_progress).max = 200
            findViewById<DonutProgress>(ViewIds.donut_progress).progress = t.length.toFloat()
        } else {
            showMessage("Maximum Character Limit Reached")
        }
    }

    private fun onSendSmsChanged(b: CompoundButton, checked: Boolean) {}

    override fun getActionBarConfig(): BaseViewModel? {
        return null
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.getItemId()) {
            // The toolbar's up arrow acts like the back button.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object {
        /**
         * Builds the launching intent; a null recommendTitle or recommendMessage leaves the
         * matching field empty.
         */
        fun createIntent(
            context: Context,
            courseId: Int,
            title: String,
            recommendTitle: String?,
            recommendMessage: String?
        ): Intent {
            return Intent(context, RecommendCourseActivity::class.java)
                .putExtra("EXTRA_COURSE_ID", courseId)
                .putExtra("EXTRA_TITLE", title)
                .putExtra("EXTRA_RECOMMEND_TITLE", recommendTitle)
                .putExtra("EXTRA_RECOMMEND_MESSAGE", recommendMessage)
        }
    }

    override fun finishRecommend() {
        onBackPressed()
    }

    /**
     * Any send error is shown first and then the screen closes.
     */
    override fun showErrorMessage(errorMessage: String?) {
        showMessage(errorMessage)
        onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // A cancelled result changes nothing, and an empty selection only shows a message
            // while the current recipients stay.
            169 -> if (resultCode == Activity.RESULT_OK && data != null) {
                // The picker returns the chosen users as a serializable list under
                // extra_selected_items.
                val selectedItems = data.getSerializableExtra("extra_selected_items") as ArrayList<RecommendUser>?
                if (!selectedItems.isNullOrEmpty()) {
                    adapter?.replaceRecipients(selectedItems)
                } else {
                    showMessage("Please Select atleast one recipient")
                }
            }
        }
    }
}
