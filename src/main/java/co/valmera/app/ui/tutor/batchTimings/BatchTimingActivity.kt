/*
 * Shows a batch's timings as a seven-tab pager with one BatchTimingFragment per weekday, for a
 * batch identified by intent extras. onCreate checks the extras and then calls setupViewPager.
 * That method builds or reuses the fragments, links the tabs, syncs the visible page and selects
 * today's tab. Fragments start an editing screen through onTimingIntent. When it returns OK,
 * onActivityResult re-syncs the fragments for the days in its PARAM_DAYS extra and selects the
 * first of those tabs.
 */
package co.valmera.app.ui.tutor.batchTimings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.viewpager.widget.ViewPager
import co.valmera.app.data.model.days.DayV2
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.common.utils.adapter.TabPagerAdapter
import co.valmera.app.utils.AppConstants
import co.valmera.edut.R
import kotlinx.android.synthetic.main.activity_batch_timing.*
import java.util.Calendar

class BatchTimingActivity : BaseActivity(), BatchTimingFragment.TimingIntentListener {
    private var pagerAdapter: TabPagerAdapter? = null
    private var hasEditPerm = false
    private lateinit var batchCode: String
    private var courseId = -1
    private var batchId = -1
    private var batchOwnerId = -1
    private var batchOwnerUid = -1
    private var batchOwnerName = ""
    private var isStudent = false
    /**
     * Monday comes first, so a tab's index equals its position in this list; the weekday mapping
     * in setupViewPager depends on this order.
     */
    private val days = arrayListOf(
        DayV2(AppConstants.DayText.MONDAY.dayString, AppConstants.DayNumber.MONDAY.dayNumber),
        DayV2(AppConstants.DayText.TUESDAY.dayString, AppConstants.DayNumber.TUESDAY.dayNumber),
        DayV2(AppConstants.DayText.WEDNESDAY.dayString, AppConstants.DayNumber.WEDNESDAY.dayNumber),
        DayV2(AppConstants.DayText.THURSDAY.dayString, AppConstants.DayNumber.THURSDAY.dayNumber),
        DayV2(AppConstants.DayText.FRIDAY.dayString, AppConstants.DayNumber.FRIDAY.dayNumber),
        DayV2(AppConstants.DayText.SATURDAY.dayString, AppConstants.DayNumber.SATURDAY.dayNumber),
        DayV2(AppConstants.DayText.SUNDAY.dayString, AppConstants.DayNumber.SUNDAY.dayNumber)
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_batch_timing)
        setSupportActionBar(toolbar)
        injectDependencies()
        // For students the owner checks are skipped, so owner ids stay -1, the name stays empty
        // and hasEditPerm stays false.
        isStudent = intent.getBooleanExtra("PARAM_IS_STUDENT", false)
        // A batch code and a batch id other than -1 are required; otherwise the screen shows a
        // toast and closes before any pager is built.
        if (intent == null || intent.getStringExtra("PARAM_BATCH_CODE") == null || intent.getIntExtra("PARAM_BATCH_ID", -1) == -1) {
            showToast("Error in displaying Timings !!")
            finish()
            return
        } else {
            batchCode = intent.getStringExtra("PARAM_BATCH_CODE") ?: ""
            batchId = intent.getIntExtra("PARAM_BATCH_ID", -1)

            if (isStudent) {

            } else {
                // Non-students also need an owner id; the owner uid, name and course id are read
                // without being checked.
                if (intent.getIntExtra("PARAM_BATCH_OWNER_ID", -1) == -1) {
                    showToast("Error in displaying Timings !!")
                    finish()
                    return
                } else {
                    batchOwnerId = intent.getIntExtra("PARAM_BATCH_OWNER_ID", -1)
                    batchOwnerUid = intent.getIntExtra("PARAM_BATCH_OWNER_UID", -1)
                    batchOwnerName = intent.getStringExtra("PARAM_BATCH_OWNER_NAME") ?: ""
                    courseId = intent.getIntExtra("PARAM_COURSE_ID", -1)
                    // Edit permission is granted only when the extra is exactly 1; a missing extra
                    // reads as -1, which gives false.
                    hasEditPerm = intent.getIntExtra("PARAM_HAS_EDIT_PERM", -1) == 1
                }
            }
        }
        setupViewPager()
    }

    private fun setupViewPager() {
        pagerAdapter = TabPagerAdapter(supportFragmentManager)
        days.forEach {
            // Fragments the FragmentManager has restored, found by pager id and list position, are
            // reused before new ones are created, so a recreated activity does not create a second
            // set.
            val frag = TabPagerAdapter.findFragment(supportFragmentManager, viewPager.id, days.indexOf(it)) as BatchTimingFragment? ?: BatchTimingFragment.newInstance(it.dayNumber, batchId, courseId, batchCode, batchOwnerId, hasEditPerm, batchOwnerName, batchOwnerUid)
            pagerAdapter!!.addFragment(frag, it.dayText)
        }

        viewPager.adapter = pagerAdapter
        // Keeps all seven pages in memory, so swiping never destroys a day's fragment.
        viewPager.offscreenPageLimit = pagerAdapter?.count ?: 1
        tab_layout.setupWithViewPager(viewPager)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {}
            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {}
            // Refreshes a page each time it is selected, but only when its isNew() returns false.
            override fun onPageSelected(p0: Int) {
                val frag = pagerAdapter?.getItem(p0) as BaseFragment?
                if (frag != null && !frag.isNew())
                    frag.syncData()
            }
        })

        // onPageSelected does not fire for the initial page, so the first visible page is synced
        // here, after the pager has been laid out.
        viewPager.post {
            if (pagerAdapter != null && pagerAdapter!!.count > 0) {
                val frag = pagerAdapter?.getItem(viewPager.currentItem) as BaseFragment?
                if (frag != null && !frag.isNew())
                    frag.syncData()
            }

        }

        //select current day tab
        val cal = Calendar.getInstance()
        // Converts Calendar's Sunday-first numbering to this Monday-first index: Wednesday gives 2
        // (the third tab) and Sunday gives 6 (the last tab).
        val day = when(cal.get(Calendar.DAY_OF_WEEK)){
            Calendar.SUNDAY -> 6
            Calendar.MONDAY -> 0
            Calendar.TUESDAY -> 1
            Calendar.WEDNESDAY -> 2
            Calendar.THURSDAY -> 3
            Calendar.FRIDAY -> 4
            Calendar.SATURDAY -> 5
            else -> 0
        }
        val tabChosen = tab_layout.getTabAt(day)
        if (tabChosen != null) {
            // Selection is posted so that it runs after the tab layout has filled its tabs from
            // the pager.
            tab_layout.post {
                tabChosen.select()
            }
        }
    }

    private fun injectDependencies() {
        getComponent().inject(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onTimingIntent(intent: Intent) {
        // Request code 9434 must match the check in onActivityResult.
        startActivityForResult(intent, 9434)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 9434 && resultCode == Activity.RESULT_OK) {
            // Each updated day is mapped to its tab position by dayText; both the adapter's
            // fragment and any fragment the manager holds at that position are synced.
            val updatedDays = data?.getSerializableExtra("PARAM_DAYS") as ArrayList<DayV2>
            updatedDays.forEach {
                ((pagerAdapter?.getItem(pagerAdapter!!.getPosition(it.dayText))) as BatchTimingFragment).syncData()
                (TabPagerAdapter.findFragment(supportFragmentManager, viewPager.id, pagerAdapter!!.getPosition(it.dayText)) as BatchTimingFragment?)?.syncData()
            }
            // Selects the tab of the first updated day; for example, an update for Friday and
            // Saturday selects index 4.
            val tabChosen = tab_layout.getTabAt(pagerAdapter!!.getPosition(updatedDays[0].dayText))
            if (tabChosen != null) {
                tab_layout.post {
                    tabChosen.select()
                }
            }
        }
    }

    /**
     * This screen has no view model of its own.
     */
    override fun getBaseViewModel(): BaseViewModel? = null

    companion object
}
