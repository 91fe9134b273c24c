/*
 * Hosts one or two leaderboard pages in a ViewPager, chosen by the PARAM_TYPE intent extra, and
 * lets the user share the visible page to WhatsApp. onCreate reads the type, then setupViews
 * builds the toolbar and the pager from LeaderboardFragment instances made with test ids and a
 * limit taken from the intent. Each page reports through ShareListener whether it has text to
 * share, which shows or hides the share container. A tap on the share button asks the current page
 * for its content and logs an analytics event with that page's type.
 */
package co.valmera.app.ui.common.leaderboard

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import co.valmera.app.data.analytics.AnalyticsManager
import co.valmera.app.data.analytics.AnalyticsTracker
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.common.utils.adapter.TabPagerAdapter
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.utils.ImageUtils
import co.valmera.edut.R
import kotlinx.android.synthetic.main.activity_leader_board.*

class LeaderBoardActivity : BaseActivity(), LeaderboardFragment.ShareListener {

    // Defaults to both tabs when the extra is absent. A present but null extra becomes an empty
    // string, which matches no branch in setupViewPager and leaves the pager with no pages.
    private var type: String? = "TYPE_BOTH"
    // -1 stands for an id that the intent did not carry, since getIntExtra returns that default.
    private var testId: Int = -1
    private var batchTestId: Int = -1
    private var limit: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_leader_board)
        if (intent.hasExtra("PARAM_TYPE")) {
            type = intent.getStringExtra("PARAM_TYPE") ?: ""
        }
        setupViews()
    }

    private fun setupViews() {
        setupToolbar()
        val viewPager = view_pager_leaderboard
        setupViewPager(viewPager)
        llShareWhatsAppButton.setOnClickListener { shareLeaderboard(it) }
    }

    private fun shareLeaderboard(view: View) {
        val currentFragment = getCurrentFragment()

        // Only a LeaderboardFragment can supply sharing content, so any other page, or an empty
        // pager, does nothing.
        if (currentFragment != null && currentFragment is LeaderboardFragment) {
            ImageUtils.shareToWhatsApp(this, currentFragment.getWhatsAppSharingContent())

            // Track the leaderboard share click
            trackEvent("Share test leaderboard click", currentFragment.type)
        }
    }

    // Asks the adapter for the fragment at the selected page index, and returns null until
    // setupViewPager has set an adapter.
    private fun getCurrentFragment(): Fragment? = if (view_pager_leaderboard.adapter == null) {
        null
    } else {
        (view_pager_leaderboard.adapter as FragmentPagerAdapter).getItem(view_pager_leaderboard.currentItem)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.title = "Leaderboard"
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
    }

    fun setupViewPager(viewPager: ViewPager) {
        val adapter = TabPagerAdapter(supportFragmentManager)
        limit = intent.getIntExtra("PARAM_LIMIT", -1)
        // Both modes register a BATCH page; only TYPE_BOTH adds the INSTITUTE page and shows the
        // tabs. batchTestId is read from the intent only in TYPE_BOTH, so TYPE_BATCH_ONLY passes
        // it on as -1, and limit reaches a fragment only in that mode.
        when (type) {
            "TYPE_BOTH" -> {
                tab_layout_leaderboard.visibility = View.VISIBLE
                testId = intent.getIntExtra("PARAM_TEST_ID", -1)
                batchTestId = intent.getIntExtra("PARAM_BATCH_TEST_ID", -1)
                adapter.addFragment(LeaderboardFragment().newInstance("BATCH", testId, batchTestId), "BATCH")
                adapter.addFragment(LeaderboardFragment().newInstanceForTest("INSTITUTE", testId), "INSTITUTE")
            }
            "TYPE_BATCH_ONLY" -> {
                tab_layout_leaderboard.visibility = View.GONE
                testId = intent.getIntExtra("PARAM_TEST_ID", -1)
                adapter.addFragment(LeaderboardFragment().newInstanceWithLimit(limit, "BATCH", testId, batchTestId), "BATCH")
            }
        }

        viewPager.adapter = adapter
        tab_layout_leaderboard.setupWithViewPager(viewPager)

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            // Index 1 is the INSTITUTE page, which exists only in TYPE_BOTH, so with a single page
            // this event never fires. Tracking errors are logged and kept from reaching the pager.
            override fun onPageSelected(position: Int) {
                when (position) {
                    1 -> {
                        try {
                            val eventData = HashMap<String, Any>()
                            eventData["ACTION"] = "Online test institute rank tab click"
                            AnalyticsManager.track(eventData, this@LeaderBoardActivity)
                        } catch (e: Exception) {
                            ErrorLogger.log(e)
                        }
                    }
                }
            }
        })
    }

    override fun onShareTextAvailable(available: Boolean) {
        if (available) {
            ViewUtils.show(clShareWhatsappButton)
        } else {
            ViewUtils.hide(clShareWhatsappButton)
        }
    }

    // Maps the fragment type to a source label: "BATCH" gives "Batch Test Rank", "INSTITUTE" gives
    // "Institute Rank", and anything else, null included, gives an empty string. Exceptions are
    // logged so a tracking error cannot crash the share click.
    private fun trackEvent(action: String, type: String?) {
        try {
            val eventData = HashMap<String, Any>()
            eventData["ACTION"] = action

            when (type) {
                "BATCH" -> {
                    eventData["source"] = "Batch Test Rank"
                }
                "INSTITUTE" -> {
                    eventData["source"] = "Institute Rank"
                }
                else -> {
                    eventData["source"] = ""
                }
            }

            AnalyticsTracker.track(eventData, this)
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }

    // This screen runs without a view model.
    override fun createPresenter(): BaseViewModel? {
        return null
    }

    companion object {
    }
}
