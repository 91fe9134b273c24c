/*
 * Shows a student's report for one test. onCreate checks that the launching intent carries the
 * course, batch test, content and attempt-count extras, then injects and attaches the presenter
 * and asks it to load the stats. The presenter calls back into showTestStats, which sets the
 * header, result label and reattempt controls. It then fills the first and latest attempt cards
 * through showFirstAttempt and showLastAttempt and, when both attempts exist with nonzero ranks,
 * shows the rank change between them. Each solution button opens that attempt's solution URL in
 * CMSWebviewActivity, and the presenter is detached in onDestroy.
 */
package co.valmera.app.ui.common.videostore.teststats

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View

import co.valmera.app.data.model.tests.student.StudentTestStats
import co.valmera.app.data.model.tests.student.StudentTestStatsv2
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.student.cms.web.CMSWebviewActivity
import co.valmera.app.ui.tutor.testdetails.SectionsAdapter
import co.valmera.app.utils.AnalyticsHelper
import co.valmera.app.utils.DateUtils
import co.valmera.edut.R

import kotlinx.android.synthetic.main.activity_store_test_stats.*

import java.util.Locale

import javax.inject.Inject

class StoreTestStatsActivity : BaseActivity(), StoreTestStatsView, SectionsAdapter.Listener {
    @Inject
    lateinit var presenter: StoreTestStatsPresenter<StoreTestStatsView>

    /**
     * Intent extra keys. The presenter also uses the course, batch test and content keys as its
     * retry Bundle keys, so renaming one changes both sides.
     */
    companion object {
        const val PARAM_COURSE_ID = "PARAM_COURSE_ID"
        const val PARAM_BATCH_TEST_ID = "PARAM_BATCH_TEST_ID"
        const val PARAM_CONTENT_ID = "PARAM_CONTENT_ID"
        const val PARAM_NO_OF_ATTEMPTS = "PARAM_NO_OF_ATTEMPTS"
        const val PARAM_TEST_NAME = "PARAM_TEST_NAME"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_test_stats)
        // The test name is not checked here, so the toolbar title and header text may be null. The
        // batch test id must still be a non-null String because of the !! below.
        if (!intent.hasExtra(PARAM_COURSE_ID) || !intent.hasExtra(PARAM_BATCH_TEST_ID) || !intent.hasExtra(
                        PARAM_CONTENT_ID) || !intent.hasExtra(PARAM_NO_OF_ATTEMPTS)
        ) {
            showToast("Error loading, try again!!")
            finish()
            return
        }
        AnalyticsHelper.logEvent(this, "View report click OB")
        // Injection and attach must come before loadTestStats, which calls
        // getMvpView().showLoading() on the attached view right away.
        setupPresenter()
        setupUi()
        presenter.loadTestStats(
                intent.getIntExtra(PARAM_COURSE_ID, -1), intent.getStringExtra(PARAM_BATCH_TEST_ID)!!,
                intent.getIntExtra(PARAM_CONTENT_ID, -1)
        )
    }

    private fun setupPresenter() {
        activityComponent.inject(this)
        presenter.onAttach(this)
    }

    private fun setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(intent.getStringExtra(PARAM_TEST_NAME))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun getViewHelper(): BaseViewModel? {
        return null
    }

    private fun setupUi() {
        setupToolbar()
    }

    /**
     * Called from the presenter's success callback. The test name and the attempt count come from
     * the intent, not from the stats.
     */
    override fun showTestStats(studentTestStats: StudentTestStatsv2) {
        tv_oc_test_name.text = intent.getStringExtra(PARAM_TEST_NAME)
        if (DateUtils.isTextNotEmpty(studentTestStats.resultLabel)) {
            tv_label_result.visibility = View.VISIBLE
            tv_label_result.text = studentTestStats.resultLabel
        } else {
            tv_label_result.visibility = View.GONE
        }
        // The attempt count sets the reattempt controls. -1, which is also getIntExtra's default,
        // shows the button with no count, and 0 hides both. Any other value, for example 3, shows
        // "You have 3 more attempts left." together with the button.
        val noOfAttempts = intent.getIntExtra(PARAM_NO_OF_ATTEMPTS, -1)
        if (noOfAttempts == -1)
        {
            llAttemptsLeft.visibility = View.GONE
            bt_oc_attempt.visibility = View.VISIBLE
            bt_oc_attempt.setText(R.string.label_reattempt_test)
        }
        else if (noOfAttempts == 0) {
            bt_oc_attempt.visibility = View.GONE
            llAttemptsLeft.visibility = View.GONE
        } else {
            llAttemptsLeft.visibility = View.VISIBLE
            tvReattemptsLeft.visibility = View.VISIBLE
            tvReattemptsLeft.text = String.format(Locale.getDefault(),
                    "You have %d more attempts left.", noOfAttempts)
            bt_oc_attempt.visibility = View.VISIBLE
            bt_oc_attempt.setText(R.string.label_reattempt_test)
        }
        // The show helpers return early on null, so only the else branch hides a missing card.
        if (studentTestStats.firstAttempt != null) {
            showFirstAttempt(studentTestStats.firstAttempt)
            ll_oc_firstAttempt.visibility = View.VISIBLE
        } else {
            ll_oc_firstAttempt.visibility = View.GONE
        }

        if (studentTestStats.lastAttempt != null) {
            showLastAttempt(studentTestStats.lastAttempt)
            ll_oc_latestAttempt.visibility = View.VISIBLE
        } else {
            ll_oc_latestAttempt.visibility = View.GONE
        }

        try {
            // The rank change needs both attempts, and returning here leaves the projected rank
            // view as the layout set it.
            if (studentTestStats.firstAttempt == null || studentTestStats.lastAttempt == null) {
                return
            }
            // The label is set as soon as both attempts exist, even if a zero rank then stops the
            // comparison.
            last_attempt_tv_rank_label_latest.text = "Projected Rank"
            // A rank of 0 means no rank, the same rule the attempt cards use.
            if (studentTestStats.firstAttempt?.rank == 0 || studentTestStats.lastAttempt?.rank == 0) {
                return
            }
            tv_obtained_rank_projected.visibility = View.VISIBLE
            // Rank change from the first to the latest attempt; positive means the rank improved
            val projectedRank = studentTestStats.firstAttempt!!.rank - studentTestStats.lastAttempt!!.rank
            // Example: first rank 12 and latest 5 give 7 with an up arrow. First 5 and latest 12
            // give -7, shown as 7 with a down arrow. Equal ranks set neither text nor icon.
            if (projectedRank > 0) {
                tv_obtained_rank_projected.text = projectedRank.toString()
                tv_obtained_rank_projected.setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, R.drawable.ic_arrow_up, 0
                )
            } else if (projectedRank != 0) {
                tv_obtained_rank_projected.text = (projectedRank * -1).toString()
                tv_obtained_rank_projected.setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, R.drawable.ic_arrow_down, 0
                )
            }
        } catch (e: Exception) {
            // Any exception while filling the rank change hides that view rather than leaving it
            // half set.
            tv_obtained_rank_projected.visibility = View.GONE
            e.printStackTrace()
        }

    }

    /**
     * Fills the first attempt card. Scores are formatted with Locale.US to two decimals, so 45.5
     * out of 100 becomes "45.50" and " /100.00". A null score shows "Absent", hides the max marks
     * and sets the grade to a dash.
     */
    fun showFirstAttempt(firstAttempt: StudentTestStats?) {
        if (firstAttempt == null) return
        ll_oc_firstAttempt.visibility = View.VISIBLE

        if (firstAttempt?.scoredMarks == null) {
            tv_scored_marks.text = "Absent"
            tv_max_marks.visibility = View.GONE
            tv_obtained_grade.text = "-"
        } else {
            tv_scored_marks.text = String.format(Locale.US, "%.2f", firstAttempt.scoredMarks)
            tv_max_marks.text = String.format(Locale.US, " /%.2f", firstAttempt.maxMarks)
            // The grade text is left unchanged when the attempt has no grade.
            firstAttempt.studentObtainedGrade?.let {
                tv_obtained_grade.text =
                        it.toUpperCase()
            }
        }
        // Average marks use the same two-decimal format. Times are copied as given and left
        // untouched when null.
        firstAttempt.apply {
            if (firstAttempt.avgMarks != null) {
                tv_average_marks.text = String.format(Locale.US, "%.2f", this.avgMarks)
                tv_average_max_marks.text = String.format(Locale.US, " /%.2f", this.maxMarks)
            } else {
                tv_average_marks.text = "-"
                tv_average_max_marks.visibility = View.GONE
            }

            if (this.studentTimeTaken != null) {
                tv_time_taken.text = this.studentTimeTaken
            }
            if (this.avgTimeTaken != null) {
                tv_avg_time_taken.text = this.avgTimeTaken
            }
        }
        // TextUtils.isEmpty treats null and empty alike, so either one hides the button. The click
        // listener below is set in both cases.
        if (TextUtils.isEmpty(firstAttempt.solutionUrl)) {
            btn_view_sol.visibility = View.GONE
        } else {
            btn_view_sol.visibility = View.VISIBLE
        }

        btn_view_sol.setOnClickListener {
            startActivity(
                    Intent(this, CMSWebviewActivity::class.java)
                            .putExtra("PARAM_CMS_URL", firstAttempt.solutionUrl)
            )
        }
        // Sections are listed only for a non-empty list, through SectionsAdapter with this
        // activity as its listener.
        if (firstAttempt.sectionsList != null && firstAttempt.sectionsList?.size!! > 0) {
            cv_sections.visibility = View.VISIBLE
            val lastAttemptAdapter = SectionsAdapter(this, firstAttempt.sectionsList, false, true,this)
            rv_sections.adapter = lastAttemptAdapter
        } else {
            cv_sections.visibility = View.GONE
        }
        // Rank 0 means no rank, so the rank row is hidden and the value is set to a dash.
        if (firstAttempt?.rank != 0) {
            ll_your_rank_first.visibility = View.VISIBLE
            tv_obtained_rank.text = firstAttempt?.rank.toString()
        } else {
            ll_your_rank_first.visibility = View.GONE
            tv_obtained_rank.text = "-"
        }


    }


    /**
     * Fills the latest attempt card with the same score, grade, solution and rank rules as
     * showFirstAttempt. It has no average marks, average time or sections.
     */
    fun showLastAttempt(lastAttempt: StudentTestStats?) {
        if (lastAttempt == null) return
        ll_oc_latestAttempt.visibility = View.VISIBLE
        if (lastAttempt?.scoredMarks == null) {
            tv_scored_marks_latest.text = "Absent"
            tv_max_marks_latest.visibility = View.GONE
            tv_obtained_grade_latest.text = "-"
        } else {
            tv_scored_marks_latest.text = String.format(Locale.US, "%.2f", lastAttempt.scoredMarks)
            tv_max_marks_latest.text = String.format(Locale.US, " /%.2f", lastAttempt.maxMarks)
            lastAttempt.studentObtainedGrade?.let { tv_obtained_grade_latest.text = it.toUpperCase() }
        }
        lastAttempt.apply {
            if (this.studentTimeTaken != null) {
                tv_time_taken_latest.text = this.studentTimeTaken
            }

        }
        if (TextUtils.isEmpty(lastAttempt.solutionUrl)) {
            btn_view_sol_latest.visibility = View.GONE
        } else {
            btn_view_sol_latest.visibility = View.VISIBLE
        }
        btn_view_sol_latest.setOnClickListener {
            startActivity(
                    Intent(this, CMSWebviewActivity::class.java)
                            .putExtra("PARAM_CMS_URL", lastAttempt.solutionUrl)
            )
        }
        if (lastAttempt?.rank != 0) {
            ll_last_attempt_tv_rank_label_latest.visibility = View.VISIBLE
            tv_obtained_rank_latest.text = lastAttempt?.rank.toString()
        } else {
            ll_last_attempt_tv_rank_label_latest.visibility = View.GONE
            tv_obtained_rank_latest.text = "-"
        }
    }

    override fun onDestroy() {
        // The check covers the case where onCreate finished early on missing extras, before
        // injection assigned presenter.
        if (::presenter.isInitialized) presenter.onDetach()
        super.onDestroy()
    }

    /**
     * SectionsAdapter.Listener callback; this screen takes no action on it.
     */
    override fun onSectionsRefresh() {

    }
}
