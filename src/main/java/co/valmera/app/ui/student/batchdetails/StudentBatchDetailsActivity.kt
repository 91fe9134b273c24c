/*
 * Builds the batch page in three chained callbacks: onCreate asks the presenter for the batch,
 * showBatchData stores it and asks for the tab settings, and showTabSettings rebuilds the
 * TabLayout from the active tabs in their order. Selecting a tab calls showTab. For tests,
 * announcements or videos, showTab swaps a fragment into the frame. For any other tab it shows the
 * shared ListView instead, and for assignments it fills that list with homework. The fields batch
 * and tabs carry state between these callbacks. onDestroy detaches the presenter and disposes this
 * activity's own disposable, which holds the homework requests.
 */
package co.valmera.app.ui.student.batchdetails

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Toast
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings
import co.valmera.app.data.model.homework.HomeworkListModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.student.batchdetails.homework.StudentHomeworkDetailActivity
import co.valmera.app.ui.tutor.batchdetails.announcements.history.AnnouncementHistoryFragment
import co.valmera.app.ui.tutor.batchdetails.resources.ResourcesFragment
import co.valmera.app.ui.tutor.batchdetails.tests.BatchDetailsTestsFragment
import co.valmera.app.utils.AppConstants
import co.valmera.edut.R
import com.google.android.material.tabs.TabLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * A batch as its student or parent sees it (PARAM_BATCH_CODE): its name and the tabs its settings
 * list, in their order (param_open_tab, a tab id, is selected first). The homework tab lists the
 * student's homework, each opening StudentHomeworkDetailActivity; the tests, announcements and
 * resources tabs are the tutor's batch page's tabs.
 */
class StudentBatchDetailsActivity : BaseActivity(), BatchDetailMvpView, ResourcesFragment.OnResourcesInteractionListener {

    private val appComponent by lazy { (application as ValmeraApplication).appComponent }
    /**
     * Created on first use, which is the onAttach call in onCreate; it gets the application
     * component's data manager, schedulers and disposable.
     */
    private val presenter by lazy {
        BatchDetailPresenter<BatchDetailMvpView>(appComponent.dataManager(), appComponent.schedulerProvider(), appComponent.compositeDisposable())
    }
    private val disposable = CompositeDisposable()
    private var batch: BatchList? = null
    /**
     * Holds the tabs in the same order as they were added to the TabLayout, because the selection
     * listener maps a tab's position straight into this list.
     */
    private var tabs = listOf<BatchTabsOrderSettings.BatchTabsBaseModel.BatchTabsModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_batch_details)
        // Attached before the early return below, so onDestroy always detaches a presenter that
        // was attached, even when the screen closes at once.
        presenter.onAttach(this)
        // Without a batch code the screen closes; `return finish()` compiles because finish
        // returns Unit.
        val batchCode = intent.getStringExtra("PARAM_BATCH_CODE") ?: return finish()
        // Registered before any tab exists, so the first tab added as selected already reaches
        // showTab.
        findViewById<TabLayout>(R.id.tlStudentBatchTabs).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = showTab(tabs[tab.position])
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        presenter.fetchBatchDetail(batchCode)
    }

    override fun showBatchData(batchList: BatchList) {
        batch = batchList
        title = batchList.name
        // A batch without a code never asks for tab settings, so its page keeps the title and
        // shows no tabs.
        batchList.batchCode?.let { presenter.fetchTabSettings(it) }
    }

    override fun showTabSettings(settings: BatchTabsOrderSettings) {
        // Drops tabs whose isActive is 0 and puts tabs with no order last. For example, orders 2,
        // null, 1 come out as 1, 2, null. sortedBy is stable, so equal orders keep the server's
        // order.
        tabs = settings.data.tabs.filter { it.isActive != 0 }.sortedBy { it.order ?: Int.MAX_VALUE }
        val tabLayout = findViewById<TabLayout>(R.id.tlStudentBatchTabs)
        // Clears the old tabs so that a second settings callback does not add them twice.
        tabLayout.removeAllTabs()
        // indexOfFirst gives -1 when the extra is missing or matches no tab, and coerceAtLeast
        // turns that into 0, the first tab. For example, if param_open_tab is "tests" and tests is
        // third, open is 2; if it is absent, open is 0.
        val open = tabs.indexOfFirst { it.tabId == intent.getStringExtra("param_open_tab") }.coerceAtLeast(0)
        // Only the tab at open is added as selected. That fires the listener, so showTab runs for
        // it, reading tabs, which is already set above. With no active tabs nothing is added and
        // nothing is shown.
        tabs.forEachIndexed { i, tab -> tabLayout.addTab(tabLayout.newTab().setText(tab.label), i == open) }
    }

    private fun showTab(tab: BatchTabsOrderSettings.BatchTabsBaseModel.BatchTabsModel) {
        // Clears the list and its click handler first, so the previous tab's homework rows cannot
        // stay visible or clickable.
        val list = findViewById<ListView>(R.id.lvStudentBatchTab)
        list.adapter = null
        list.onItemClickListener = null
        // With no batch stored, the list stays empty and the frame keeps its old fragment.
        val batch = batch ?: return
        // Maps the tab ids that have a fragment. Every other id, assignments included, gets null
        // and uses the list.
        val page = when (tab.tabId) {
            "tests" -> BatchDetailsTestsFragment.newInstance(batch, null)
            "announcements" -> AnnouncementHistoryFragment.newInstance(batch.batchCode, -1, null, batch.name)
            "videos" -> ResourcesFragment.newInstance(batch.toBaseModel(), null, false, 0)
            else -> null
        }
        // commitNow performs the swap at once, so the new page is attached before the loadData
        // check below runs.
        val transaction = supportFragmentManager.beginTransaction()
        // Removes whatever fragment the frame holds, even when the new tab has none, so a list tab
        // never sits under an old page.
        supportFragmentManager.findFragmentById(R.id.flStudentBatchTab)?.let { transaction.remove(it) }
        page?.let { transaction.add(R.id.flStudentBatchTab, it) }
        transaction.commitNow()
        // a tab loads its data the first time it is shown, as on the tutor's batch page
        if (page is BaseFragment && !page.isDataLoaded()) page.loadData()
        // The list shows only for tabs that have no fragment.
        list.visibility = if (page == null) View.VISIBLE else View.GONE
        if (tab.tabId != "assignments") return
        val dataManager = appComponent.dataManager()
        val batchId = batch.batchId
        // A parent's request is for the child chosen in the data manager; a student sends null.
        val child = if (dataManager.userType == AppConstants.UserRole.PARENT.value) dataManager.selectedChildId else null
        // Each visit to the assignments tab sends a new request. The result arrives on the main
        // thread and fills the list; an error shows as a toast through onError.
        disposable.add(dataManager.getStudentHomeworks(dataManager.accessToken, batchId, 50, 0, null, child)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ model -> showHomework(model, batchId) }, { onError(it.message) }))
    }

    private fun showHomework(model: HomeworkListModel, batchId: Int) {
        val list = findViewById<ListView>(R.id.lvStudentBatchTab)
        // Each row reads as the title, a dot, then the submitted or pending text. A status of 1
        // counts as submitted and any other value as pending; for example, an "Essay" with status
        // 0 becomes "Essay · " plus the pending string.
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, model.data.map {
            "${it.title} · ${getString(if (it.status == 1) R.string.router_submitted else R.string.router_pending)}"
        })
        // The row position indexes model.data directly, because the rows were built from it in the
        // same order; the detail screen gets the homework id and this batch's id.
        list.setOnItemClickListener { _, _, position, _ ->
            startActivity(Intent(this, StudentHomeworkDetailActivity::class.java)
                    .putExtra("PARAM_HOMEWORK_ID", model.data[position].id).putExtra("PARAM_BATCH_ID", batchId))
        }
    }

    /**
     * The page shows no loading indicator.
     */
    override fun showLoading() {}

    override fun hideLoading() {}

    /**
     * The toast shows the error message as given, which may be null.
     */
    override fun onError(message: String?) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        presenter.onDetach()
        // Cancels any homework request still running, so its result cannot reach a destroyed
        // activity.
        disposable.dispose()
        super.onDestroy()
    }

    /** The resources tab may act: the student's page has no premium check of its own. */
    override fun isHostActive() = true

    /**
     * Nothing needs doing when the resources tab reports ready.
     */
    override fun onFragmentReady() {}
}
