/*
 * Runs a step-by-step wizard that assigns a test to a batch, swapping one fragment at a time into
 * the frame layout and gathering each step's choices into one shared TestBaseModel. The chosen
 * test type sets the path: offline goes straight to timings, practice goes to the question-paper
 * upload, and online runs through subject, chapter, topic and timings. Fragments report back
 * through the listener and callback interfaces the activity implements, and the activity keeps
 * their picks in fields so that a step rebuilt on back navigation gets its earlier state.
 * currentFragmentTag records which step is shown, and back navigation, the step counter in the
 * menu and attachment submission all branch on it. The presenter loads the batch and its settings
 * and saves the test, and the activity then finishes with the created test as an OK result.
 */
package co.valmera.app.ui.tutor.createtest

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentTransaction
import butterknife.ButterKnife
import co.valmera.app.data.analytics.AnalyticsManager
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.data.model.batch.settings.BatchSettingsModel
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.data.model.tests.Topic
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.base.Selectable
import co.valmera.app.ui.common.appSharability.data.AppSharingData
import co.valmera.app.ui.common.attachment.CustomUploadDialog
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.common.utils.ConfirmDialog2
import co.valmera.app.ui.common.utils.singleitemselector.SelectSingleItemFragment
import co.valmera.app.ui.student.cms.web.CMSWebviewActivity
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity
import co.valmera.app.ui.tutor.createbatch.batchupdate.UpdateBatchActivity
import co.valmera.app.ui.tutor.createtest.uploadpaper.PracticeTestQuestionPaperFragment
import co.valmera.app.ui.tutor.createtest.selectchapter.SelectChapterFragment
import co.valmera.app.ui.tutor.createtest.selecttopic.SelectTopicFragment
import co.valmera.app.ui.tutor.createtest.testtimings.TestTimingsFragment
import co.valmera.app.ui.tutor.createtest.testtype.TestTypeFragment
import co.valmera.app.utils.AnalyticsTracker
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DateUtils
import co.valmera.app.utils.ErrorLogger
import co.valmera.edut.R
import java.io.File
import java.util.Calendar
import java.util.HashMap
import javax.inject.Inject

/**
 * Implements every step fragment's listener as well as CreateTestCallbacks, so the fragments and
 * the presenter all write into the same fields declared below.
 */
class CreateTestActivity : BaseActivity(),
    PracticeTestQuestionPaperFragment.CreateTestView,
    CreateTestCallbacks, SelectChapterFragment.ChapterListener,
    SelectTopicFragment.TopicListener, TestTimingsFragment.TimingsListener,
    TestTypeFragment.TypeListener {

    /* Fragment transaction instance used for navigation */
    private var fragmentTransaction: FragmentTransaction? = null
    /* Current fragment tag */
    private var currentFragmentTag: String? = null
    /* List of batches */
    private var batches: ArrayList<BatchBaseModel>? = null
    /* List of subjects */
    private var subjects = ArrayList<NameId>()
    /**
     * Chapter list for the chosen subject, held so SelectChapterFragment can be rebuilt with it;
     * it is set to null whenever a different subject is picked in showSubjectFragment.
     */
    private var chapterSubjects: ArrayList<NameId>? = null
    /* selected chapter for test */
    private var selectedChapter: Selectable? = null
    /* selected subject for test */
    private var selectedSubject: Selectable? = null
    /* List of chapters topics */
    private var topics: ArrayList<Topic>? = null
    /* List of topics selected to be used in test */
    private var selectedTopics: ArrayList<Topic>? = null
    /* Selected topic */
    private var selectedTopic: Selectable? = null
    /* Topic name */
    private var topicName: String? = null
    /* Start date instance */
    private var startDateCalendar: Calendar? = null
    /* Start time instance */
    private var startTimeCalendar: Calendar? = null
    /* Start time only instance */
    private var startTimeOnlyCalendar: Calendar? = null
    /* End time instance */
    private var endTimeCalendar: Calendar? = null
    /* Result time instance */
    private var resultTimeCalendar: Calendar? = null

    /**
     * Becomes true in applyBatchSettings and is never set back to false here, so a later settings
     * fetch can only grant access. It decides whether the add-batch-details dialog is shown when
     * an online test has no subjects.
     */
    private var isCoownerAllowed = false
    /* Attachment list object */
    private var attachments: ArrayList<Attachment>? = null
    /**
     * One of three values, with totalMarks and marksCount, that must all be non-null before
     * submitTestWithAttachments will call the presenter.
     */
    private var maxMarksValue: Double? = null
    /**
     * Starts at zero until setPassMarks runs. It is not part of the null check in
     * submitTestWithAttachments, so zero is sent if it was never set.
     */
    private var passMarks: Double = 0.toDouble()
    /* Total marks of test */
    private var totalMarks: Double? = null
    /**
     * Filled by setMarksCount; a null here makes submitTestWithAttachments return without
     * submitting.
     */
    private var marksCount: Int? = null
    /* Whether the CMS webview was opened for this test */
    private var hasCmsUrl: Boolean = false
    /**
     * Width and height recorded by openCmsWebview. They are read only when hasCmsUrl is true, and
     * submission is dropped if either is still null at that point.
     */
    private var cmsWidth: Int? = null
    private var cmsHeight: Int? = null
    /* Basic test model */
    private var test: TestBaseModel? = null
    /* Base batch instance */
    private var batch: BatchBaseModel? = null
    /* Selected batch */
    private var selectedBatchForTest: BatchBaseModel? = null
    /**
     * Looked up once in setupTestModel, then installed again as the support action bar on every
     * setToolbarTitle call.
     */
    private var toolbar: Toolbar? = null
    /* Number of attempts for online test */
    private var numberOfAttempts: Long = 1

    /**
     * Injected in setupPresenter and attached with this activity as its view. It has to be in
     * place before setupTestModel, which reads the user id and tutor name from it.
     */
    @Inject
    lateinit var presenter: CreateTestPresenter<CreateTestCallbacks>

    /**
     * The two request codes tell the batch-update result apart from the CMS webview result in
     * onActivityResult. FRAGMENT_ATTACHMENTS is the tag under which the practice question-paper
     * fragment is added and later found.
     */
    companion object {
        private const val REQ_CODE_BATCH_UPDATE = 9432
        private const val REQ_CODE_CMS_TEST = 101
        private const val FRAGMENT_ATTACHMENTS = "PracticeTestQuestionPaperFragment"
    }

    /**
     * Without a batch extra the activity shows a toast and finishes at once, so no presenter is
     * attached and no step is shown. When the extra is present, the presenter has to be set up
     * before the test model, which reads from it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_batch)
        if (intent != null && intent.getParcelableExtra<Parcelable>("param_batch_details") != null) {
            batch = intent.getParcelableExtra("param_batch_details")
            setupPresenter()
            setupTestModel()
        } else {
            showToast("Error creating test !!\nTry again")
            finish()
        }
    }

    private fun setupPresenter() {
        // The ButterKnife binding is handed to the base activity as its unbinder before injection
        // runs.
        setUnbinder(ButterKnife.bind(this))
        activityComponent.inject(this)
        presenter.onAttach(this)
    }

    /**
     * Seeds the test from the logged-in user and the launching batch, shows the first step, and
     * then asks the presenter to fetch the batch by code and its settings by batch and course id.
     * The first TestTypeFragment is built before those fetches are requested, so it gets batches
     * while that field is still null.
     */
    private fun setupTestModel() {
        toolbar = findViewById(R.id.toolbar)
        test = TestBaseModel()
        test?.userId = presenter.getUserId()
        test?.tutorName = presenter.getTutorName()
        test?.batchCode = batch?.batchCode
        test?.batchName = batch?.name
        test?.subjectName = batch?.subjectName
        batch?.let {
            test?.subjectId = it.subjectId
            test?.batchId = it.batchId
            // Marks the launching batch as the selected one, so the type fragment is built with it
            // preselected.
            setSelectedBatch(it)
        }
        setToolbarTitle(getString(R.string.assign_test))

        showTestTypeFragment()

        presenter.fetchBatch(batch?.batchCode)
        batch?.let {
            presenter.fetchBatchSettings(it.batchId, it.courseId)
        }

    }

    /**
     * No view-model toolbar config is supplied; the toolbar is configured through setToolbarTitle
     * instead.
     */
    override fun getToolbarConfig(): BaseViewModel? {
        return null
    }

    /**
     * Sets the back arrow, installs the toolbar as the action bar and enables the up button again
     * on each step change, as well as setting the title.
     */
    private fun setToolbarTitle(title: String) {
        toolbar?.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar?.title = title
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun showTestTypeFragment() {
        // Each step replaces the frame content and is pushed onto the back stack. Back presses do
        // not pop that stack; handleBackNavigation builds the target step again as a new
        // transaction.
        fragmentTransaction = supportFragmentManager!!.beginTransaction()
        fragmentTransaction
            ?.replace(R.id.frame_layout, TestTypeFragment.newInstance(test, batches, selectedBatchForTest, false, -1),
                TestTypeFragment.TAG)
            ?.addToBackStack(TestTypeFragment.TAG)
        fragmentTransaction?.commit()
        // The tag is updated after the commit so that the menu label, back handling and attachment
        // submission all see the new step.
        currentFragmentTag = TestTypeFragment.TAG
    }

    /**
     * Stores the test the type fragment returns and routes on its type. Offline opens timings and
     * practice opens the paper upload. Any other type depends on the subject count: one subject
     * skips the subject picker, several subjects show the picker, and none shows a dialog or a
     * toast.
     */
    override fun onTestSelected(test: TestBaseModel) {
        this.test = test
        if (test.testType == AppConstants.TestType.Offline.value) {
            setToolbarTitle(getString(R.string.select_test_time))
            showTimingsFragment()
        } else if (test.testType == AppConstants.TestType.Practice.value) {
            setToolbarTitle(getString(R.string.upload_que_paper))
            showPracticeQuestionPaperFragment()
        } else {
            // subjects is filled by setSubjects. An empty list means the batch has no subjects,
            // and this path cannot go further until batch details are added.
            if (subjects.size > 0) {
                if (subjects.size == 1) {
                    // With exactly one subject it is chosen automatically and its id and name are
                    // copied into the test, so the subject step is skipped.
                    selectedSubject = subjects[0]
                    selectedSubject?.let {
                        this.test?.subjectId = it.itemId.toInt()
                        this.test?.subjectName = it.itemName
                        val chapterNotToBeReset = this.test?.subjectId == it.itemId.toInt()
                        if(!chapterNotToBeReset) {
                            setSelectedChapter(null)
                            setChapters(null)
                        }
                    }

                    setToolbarTitle(getString(R.string.select_chapter))
                    showChapterFragment()
                } else {
                    setToolbarTitle(getString(R.string.select_subject))
                    showSubjectFragment()
                }
            } else{
                // Offers to open UpdateBatchActivity with the current batch. Its result comes back
                // under REQ_CODE_BATCH_UPDATE, where the settings are fetched again.
                val confirmAddBatchDialog = ConfirmDialog2(
                    this,
                    4,
                    R.drawable.ic_delete_dialog,
                    "Missing Information",
                    "We require few details regarding what subjects you teach to help you create online tests.",
                    "ADD BATCH DETAILS",
                    object : ConfirmDialog2.ConfirmDialogListener {
                        override fun onPositiveClick(from: Int) {
                            val intent = Intent(this@CreateTestActivity, UpdateBatchActivity::class.java)
                            intent.putExtra("param_batch_details", batch)
                            intent.putExtra("OPEN_FROM_SETTINGS", false)
                            startActivityForResult(intent, REQ_CODE_BATCH_UPDATE)
                        }

                        override fun onNegativeClick(from: Int) {

                        }

                    }, true,
                    "CANCEL", true
                )
                // Only users with isCoownerAllowed see the dialog. Everyone else gets the
                // faculty-access toast and stays on the type step.
                if(isCoownerAllowed) confirmAddBatchDialog.show() else showToastRes(R.string.faculty_access_error)
            }
        }
    }

    /**
     * Uses a local transaction instead of the field. It tags the fragment with
     * FRAGMENT_ATTACHMENTS so that onActivityResult and countUploadedAttachments can find it by
     * tag.
     */
    private fun showPracticeQuestionPaperFragment() {
        val fragmentTransaction = supportFragmentManager!!.beginTransaction()
        fragmentTransaction
            .replace(R.id.frame_layout, PracticeTestQuestionPaperFragment.newInstance(batch),
                FRAGMENT_ATTACHMENTS)
            .addToBackStack(FRAGMENT_ATTACHMENTS).commit()
        currentFragmentTag = FRAGMENT_ATTACHMENTS
    }

    /**
     * Passes in the held chapter list and chapter choice, so coming back to this step shows the
     * earlier pick unless the subject has changed since.
     */
    private fun showChapterFragment() {
        fragmentTransaction = supportFragmentManager!!.beginTransaction()
        fragmentTransaction
            ?.replace(R.id.frame_layout, SelectChapterFragment.newInstance(test, chapterSubjects, selectedChapter),
                SelectChapterFragment.TAG)
            ?.addToBackStack(SelectChapterFragment.TAG)
        fragmentTransaction?.commit()
        currentFragmentTag = SelectChapterFragment.TAG
    }

    /**
     * Builds a single-choice list over subjects. Submitting writes the chosen subject into the
     * test and moves on to chapters; submitting with nothing chosen only shows a toast.
     */
    private fun showSubjectFragment() {
        fragmentTransaction = supportFragmentManager!!.beginTransaction()

        val selectSingleItemFragment = SelectSingleItemFragment.newInstance(subjects, false, true)

        selectSingleItemFragment.setOnSubmitListener {
            val tempSubject = selectSingleItemFragment.getSelectedItem()

            if (tempSubject != null) {
                selectedSubject = tempSubject
                // The comparison runs before subjectId is overwritten. For example, if the test
                // holds subject 7, picking 7 again keeps the held chapters and chapter choice,
                // while picking 9 clears both so chapters of the old subject are not offered.
                val chapterNotToBeReset = test?.subjectId == tempSubject.itemId.toInt()
                test?.subjectId = tempSubject.itemId.toInt()
                test?.subjectName = tempSubject.itemName
                if(!chapterNotToBeReset) {
                    setSelectedChapter(null)
                    setChapters(null)
                }

                setToolbarTitle(getString(R.string.select_chapter))
                showChapterFragment()
            } else {
                showToast("Please Select Subject")
            }
        }

        // Adds a back-stack listener that puts the remembered subject back into this fragment
        // whenever the subject step is current. A new listener is added on each call.
        supportFragmentManager!!.addOnBackStackChangedListener {
            if (currentFragmentTag == SelectSingleItemFragment.TAG) {
                selectedSubject?.let {
                    selectSingleItemFragment.setSelectedItem(it)
                }
            }
        }

        fragmentTransaction?.replace(R.id.frame_layout, selectSingleItemFragment, SelectSingleItemFragment.TAG)?.addToBackStack(SelectSingleItemFragment.TAG)
        fragmentTransaction?.commit()
        currentFragmentTag = SelectSingleItemFragment.TAG
    }

    /**
     * Keeps the topic state only when both the chapter name and the chapter id match the previous
     * test; a null previous chapter name always counts as a change. For example, the same name
     * with a different id clears the topics, the selected topics, the selected topic and the topic
     * name.
     */
    override fun onChapterSelected(test: TestBaseModel) {
        val selectNextStep =
            if (this.test?.chapterName != null) this.test?.chapterName!!.equals(test.chapterName) && this.test?.chapterId == test.chapterId else false

        if (!selectNextStep){
            setSelectedTopics(null)
            setTopics(null)
            setSelectedTopic(null)
            setTopicName(null)
        }
        // The test is replaced only after the comparison, because the comparison needs the
        // previous chapter.
        this.test = test
        setToolbarTitle(getString(R.string.select_topic))
        showTopicFragment()
    }

    /**
     * Passes the held topic list, the selections and the typed topic name, so a rebuilt topic step
     * shows what was chosen before.
     */
    private fun showTopicFragment() {
        fragmentTransaction = supportFragmentManager!!.beginTransaction()
        fragmentTransaction
            ?.replace(R.id.frame_layout, SelectTopicFragment.newInstance(test, topics, selectedTopics,
                selectedTopic, topicName),
                SelectTopicFragment.TAG)
            ?.addToBackStack(SelectTopicFragment.TAG)
        fragmentTransaction?.commit()
        currentFragmentTag = SelectTopicFragment.TAG
    }

    /**
     * Stores the test handed back and opens the timings step. PRO_PROFS online tests get a
     * deadline title, and every other case gets a start and end time title.
     */
    override fun onTimingsSelected(test: TestBaseModel) {
        this.test = test
        if (test.onlineTestType == AppConstants.OnlineTestType.PRO_PROFS.value) {
            setToolbarTitle(getString(R.string.select_deadline))
        } else {
            setToolbarTitle(getString(R.string.select_start_end_time))
        }
        showTimingsFragment()
    }

    /**
     * Passes all five calendars so the timings fragment can show values chosen earlier. The
     * fragment reports its changes through setStartDate, setStartTime and the other setters
     * further down.
     */
    private fun showTimingsFragment() {
        fragmentTransaction = supportFragmentManager!!.beginTransaction()
        fragmentTransaction
            ?.replace(R.id.frame_layout,
                TestTimingsFragment.newInstance(batch, test, startDateCalendar, startTimeCalendar,
                    startTimeOnlyCalendar, endTimeCalendar, resultTimeCalendar, false),
                TestTimingsFragment.TAG)
            ?.addToBackStack(TestTimingsFragment.TAG)
        fragmentTransaction?.commit()
        currentFragmentTag = TestTimingsFragment.TAG
    }

    /**
     * Fills the single menu item with a step label. The checks run in order: offline has two
     * steps, practice four, a one-subject batch four, and online five. For example, an online test
     * in a two-subject batch on the chapter step reads Step 3/5, while the same test in a
     * one-subject batch reads Step 2/4.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_single_option, menu)

        val itemStep = menu.findItem(R.id.option_1)

        if (test != null && test?.testType == AppConstants.TestType.Offline.value) {

            if (currentFragmentTag == TestTypeFragment.TAG) {
                itemStep.title = "Step 1/2"
            } else {
                itemStep.title = "Step 2/2"
            }

        } else if (test != null && test?.testType == AppConstants.TestType.Practice.value) {
            if (currentFragmentTag == TestTypeFragment.TAG) {
                itemStep.title = "Step 1/4"
            } else {
                itemStep.title = "Step 2/4"
            }
        } else if (subjects.size == 1) {

            if (currentFragmentTag == TestTypeFragment.TAG) {
                itemStep.title = "Step 1/4"
            } else if (currentFragmentTag == SelectChapterFragment.TAG) {
                itemStep.title = "Step 2/4"
            } else if (currentFragmentTag == SelectTopicFragment.TAG) {
                itemStep.title = "Step 3/4"
            } else if (currentFragmentTag == TestTimingsFragment.TAG) {
                itemStep.title = "Step 4/4"
            }
        } else if (test != null && test!!.testType == AppConstants.TestType.Online.value) {
            if (currentFragmentTag == TestTypeFragment.TAG) {
                itemStep.title = "Step 1/5"
            } else if (currentFragmentTag == SelectSingleItemFragment.TAG) {
                itemStep.title = "Step 2/5"
            } else if (currentFragmentTag == SelectChapterFragment.TAG) {
                itemStep.title = "Step 3/5"
            } else if (currentFragmentTag == SelectTopicFragment.TAG) {
                itemStep.title = "Step 4/5"
            } else if (currentFragmentTag == TestTimingsFragment.TAG) {
                itemStep.title = "Step 5/5"
            }
        } else if (test != null && test!!.testType == AppConstants.TestType.Practice.value) {

            if (currentFragmentTag == TestTypeFragment.TAG) {
                itemStep.title = "Step 1/4"

            }
        }

        return true
    }

    /**
     * Works out the label each time the menu is prepared, which invalidateOptionsMenu in
     * setSubjects triggers. The one-subject check comes before the practice check here, so a
     * practice test in a one-subject batch takes that branch, where the attachments tag matches
     * none of the cases and the label stays unchanged.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val itemStep = menu.findItem(R.id.option_1)

        if (test != null && test!!.testType == AppConstants.TestType.Offline.value) {

            if (currentFragmentTag == TestTypeFragment.TAG) {
                itemStep.title = "Step 1/2"
            } else {
                itemStep.title = "Step 2/2"
            }

        } else if (subjects.size == 1) {

            if (currentFragmentTag == TestTypeFragment.TAG) {
                itemStep.title = "Step 1/4"
            } else if (currentFragmentTag == SelectChapterFragment.TAG) {
                itemStep.title = "Step 2/4"
            } else if (currentFragmentTag == SelectTopicFragment.TAG) {
                itemStep.title = "Step 3/4"
            } else if (currentFragmentTag == TestTimingsFragment.TAG) {
                itemStep.title = "Step 4/4"
            }
        } else if (test != null && test!!.testType == AppConstants.TestType.Online.value) {

            if (currentFragmentTag == TestTypeFragment.TAG) {
                itemStep.title = "Step 1/5"
            } else if (currentFragmentTag == SelectSingleItemFragment.TAG) {
                itemStep.title = "Step 2/5"
            } else if (currentFragmentTag == SelectChapterFragment.TAG) {
                itemStep.title = "Step 3/5"
            } else if (currentFragmentTag == SelectTopicFragment.TAG) {
                itemStep.title = "Step 4/5"
            } else if (currentFragmentTag == TestTimingsFragment.TAG) {
                itemStep.title = "Step 5/5"
            }
        } else if (test != null && test!!.testType == AppConstants.TestType.Practice.value) {

            if (currentFragmentTag == TestTypeFragment.TAG) {
                itemStep.title = "Step 1/4"
            } else if (currentFragmentTag == SelectSingleItemFragment.TAG) {
                itemStep.title = "Step 2/4"
            }
        }
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * The toolbar up arrow goes through the same step-aware back logic as the system back button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            handleBackNavigation()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Maps the current step to the one before it and builds that step again. Only the type step
     * finishes the activity. From chapters it goes to the subject picker only when there is more
     * than one subject, which matches the forward path. From timings it goes to the type step for
     * offline tests and to topics otherwise. A tag that matches no case does nothing.
     */
    fun handleBackNavigation() {
        if (currentFragmentTag == TestTypeFragment.TAG) {
            finish()
        } else if (currentFragmentTag == SelectSingleItemFragment.TAG || (currentFragmentTag == SelectChapterFragment.TAG && subjects.size <= 1)) {
            showTestTypeFragment()
            currentFragmentTag = TestTypeFragment.TAG
            setToolbarTitle(getString(R.string.assign_test))
        } else if (currentFragmentTag == SelectChapterFragment.TAG && subjects.size > 1) {
            setToolbarTitle(getString(R.string.select_subject))
            currentFragmentTag = SelectSingleItemFragment.TAG
            showSubjectFragment()
        } else if (currentFragmentTag == SelectTopicFragment.TAG) {
            showChapterFragment()
            currentFragmentTag = SelectChapterFragment.TAG
            setToolbarTitle(getString(R.string.select_chapter))
        } else if (currentFragmentTag == TestTimingsFragment.TAG) {
            if (test != null && test!!.testType == AppConstants.TestType.Offline.value) {
                showTestTypeFragment()
                currentFragmentTag = TestTypeFragment.TAG
                setToolbarTitle(getString(R.string.assign_test))
            } else {
                showTopicFragment()
                currentFragmentTag = SelectTopicFragment.TAG
                setToolbarTitle(getString(R.string.select_topic))
            }
        } else if (currentFragmentTag == FRAGMENT_ATTACHMENTS){
            showTestTypeFragment()
            currentFragmentTag = TestTypeFragment.TAG
            setToolbarTitle(getString(R.string.assign_test))
        }
    }

    /**
     * Replaces the default back behaviour entirely, so the fragment back stack is never popped by
     * the back key.
     */
    override fun onBackPressed() {
        handleBackNavigation()
    }

    /**
     * Every result is passed to the attachments fragment first, if one exists, whatever the
     * request code, so that fragment's own picks are handled.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val fragment = supportFragmentManager?.findFragmentByTag(FRAGMENT_ATTACHMENTS)
        fragment?.onActivityResult(requestCode, resultCode, data)


        // Only result code BATCH_UPDATE_CODE from the batch update is acted on. A blank returned batch code is
        // ignored. Settings are fetched again so isCoownerAllowed reflects the update.
        if(requestCode == REQ_CODE_BATCH_UPDATE && resultCode == BatchDetailsActivity.BATCH_UPDATE_CODE){
            if(data!=null){
                // Only the batch code is taken from the returned batch, and it is copied into both
                // the held batch and the test.
                val batchBaseModel =data.getParcelableExtra<BatchBaseModel?>("param_batch_details")
                if(batchBaseModel!=null && ViewUtils.isValidString(batchBaseModel.batchCode)){
                    batch?.batchCode = batchBaseModel.batchCode
                    test?.batchCode = batchBaseModel.batchCode
                }
            }
            batch?.let {
                presenter.fetchBatchSettings(it.batchId, it.courseId)
            }
        }

        // The CMS webview reports its state under PARAM_TEST_STATE. Only the test-listing state
        // closes this wizard, with the current test and no sharing data.
        if (requestCode == REQ_CODE_CMS_TEST) {
            if (data != null && data.getStringExtra("PARAM_TEST_STATE") == AppConstants.TestState.TEST_LISTING_SCREEN.value) {
                test?.let { finishWithResult(it, null) }
            }
        }
    }

    /**
     * Records the type on the shared test and resets the title to the first step's title.
     */
    override fun setTestType(testType: Int) {
        test?.testType = testType
        setToolbarTitle(getString(R.string.assign_test))
    }

    override fun setBatches(batches: java.util.ArrayList<BatchBaseModel>) {
        this.batches = batches
    }

    override fun setSelectedBatch(selectedBatch: BatchBaseModel) {
        this.selectedBatchForTest = selectedBatch
    }

    override fun setChapters(chapterSubjects: java.util.ArrayList<NameId>?) {
        this.chapterSubjects = chapterSubjects
    }

    /**
     * Copies into the existing list instead of replacing it, then invalidates the menu so the step
     * label follows the one-subject or several-subject path.
     */
    override fun setSubjects(subjects: java.util.ArrayList<NameId>) {
        this.subjects.clear()
        this.subjects.addAll(subjects)
        invalidateOptionsMenu()
    }

    override fun applyBatchSettings(batchSettings: BatchSettingsModel.BatchSettings) {
        // Grants access when the current user's id matches any owner's id.
        batchSettings.owner.forEach { owner ->
            if (presenter.getUserId() == owner.id) {
                isCoownerAllowed = true
            }
        }
        // Grants access when any co-owner setting has type BATCH, compared without regard to case,
        // whichever co-owner it belongs to.
        batchSettings.batchCoownerSettings.forEach { coowner ->
            if (coowner.type.equals("BATCH", true)) {
                //at least one co-owner has the access for batches
                isCoownerAllowed = true
            }
        }
    }

    override fun setSelectedChapter(selectedChapter: Selectable?) {
        this.selectedChapter = selectedChapter
    }

    override fun setTopics(topics: java.util.ArrayList<Topic>?) {
        this.topics = topics
    }

    override fun setSelectedTopics(selectedTopics: java.util.ArrayList<Topic>?) {
        this.selectedTopics = selectedTopics
    }

    override fun setSelectedTopic(selectedTopic: Selectable?) {
        this.selectedTopic = selectedTopic
    }

    override fun setTopicName(topicName: String?) {
        this.topicName = topicName
    }

    /**
     * Formats the chosen calendars into the test before saving it. CLP_CMS online tests take their
     * start from startTimeOnlyCalendar and their end from endTimeCalendar, and also copy the
     * attempt count. Every other test gets one merged date and time.
     */
    override fun saveTest() {
        val isOnline =
            test != null && test!!.testType == AppConstants.TestType.Online.value
        if (isOnline && test?.onlineTestType == AppConstants.OnlineTestType.CLP_CMS.value) {
            test!!.startTime = DateUtils.formatDate(startTimeOnlyCalendar?.time,
                getString(R.string.valmera_date_format))
            test!!.endTime = DateUtils.formatDate(endTimeCalendar?.time,
                getString(R.string.valmera_date_format))
            val hasResultTime = resultTimeCalendar
            // A result time is written only when resultCheck is YES and a result calendar was set;
            // otherwise any earlier result time is cleared.
            if (test!!.resultCheck == AppConstants.YesNo.YES.value && hasResultTime != null) {
                test!!.resultTime = DateUtils.formatDate(resultTimeCalendar?.time,
                    getString(R.string.valmera_date_format))
            } else
                test!!.resultTime = null
            test!!.numberOfAttempts = numberOfAttempts

            presenter.saveTest(test)
        } else {
            // Changes startDateCalendar in place by copying in the hour and minute of the time
            // pick. For example, a date at midnight combined with a time of 14:30 gives the same
            // day at 14:30, with seconds kept from the date calendar.
            if (startDateCalendar != null && startTimeCalendar != null) {
                startDateCalendar?.set(Calendar.HOUR_OF_DAY, startTimeCalendar!![Calendar.HOUR_OF_DAY])
                startDateCalendar?.set(Calendar.MINUTE, startTimeCalendar!![Calendar.MINUTE])
            }

            val scheduledTime =
                DateUtils.formatDate(startDateCalendar?.time, getString(R.string.valmera_date_format))

            // Other online tests store the merged value as their end time, and offline and
            // practice tests store it as their start time.
            if (test != null && test!!.testType == AppConstants.TestType.Online.value)
                test?.endTime = scheduledTime
            else
                test?.startTime = scheduledTime

            presenter.saveTest(test)
        }
    }

    /**
     * Stays at 1 unless a timings step sets it; only CLP_CMS saves copy it into the test.
     */
    override fun setNumberOfAttempts(numberOfAttempts: Long) {
        this.numberOfAttempts = numberOfAttempts
    }

    /**
     * A successful save ends the wizard, passing along any sharing data the presenter returned.
     */
    override fun onTestSaved(createdTest: TestBaseModel, data: AppSharingData?) {
        finishWithResult(createdTest, data)
    }

    /**
     * Records that the webview was opened, along with its size, so that a later attachment
     * submission uses the CMS version of submitTest. The result comes back under
     * REQ_CODE_CMS_TEST.
     */
    override fun openCmsWebview(webViewUrl: String, cmsWidth: Int, cmsHeight: Int) {
        hasCmsUrl = true
        this.cmsWidth = cmsWidth
        this.cmsHeight = cmsHeight
        val intent = Intent(this, CMSWebviewActivity::class.java)
            .putExtra("PARAM_CMS_URL", webViewUrl)
        startActivityForResult(intent, REQ_CODE_CMS_TEST)
    }

    /**
     * The online or offline creation event is logged only when a tracking client exists. The SMS
     * or non-SMS event is logged in both forms either way.
     */
    override fun onTestCreated(test: TestBaseModel) {
        if (AnalyticsTracker.getInstance().getTrackingClient(this) != null) {
            if (test.testType == AppConstants.TestType.Online.value)
                AppConstants.logEvent("Online Test Create")
            else
                AppConstants.logEvent("Offline Test Create")
        }
        if (test.sendSMS) {
            AppConstants.logEvent("Test create SMS")
            AppConstants.logEventWithContext(this@CreateTestActivity, "Test create SMS")
        } else {
            AppConstants.logEvent("Test create NON SMS")
            AppConstants.logEventWithContext(this@CreateTestActivity, "Test create NON SMS")
        }
    }

    /**
     * Sends a tracking event chosen by test type, then returns the created test and the sharing
     * data, which may be null, as an OK result and closes.
     */
    private fun finishWithResult(createdTest: TestBaseModel, data: AppSharingData?) {
        if (createdTest.testType == AppConstants.TestType.Online.value) {
            trackTestCreation("Online test create", batch)
        } else {
            trackTestCreation("Offline test create", batch)
        }
        showToast("Test assigned successfully !!")
        val intent = Intent()
        intent.putExtra("param_test", createdTest)
        intent.putExtra("PARAM_SHAREABILITY_DATA", data)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun setStartDate(dateCalendar: Calendar) {
        this.startDateCalendar = dateCalendar
    }

    override fun setStartTime(timeCalendar: Calendar) {
        this.startTimeCalendar = timeCalendar
    }

    override fun setStartTimeOnly(startTimeCalendar: Calendar) {
        this.startTimeOnlyCalendar = startTimeCalendar
    }

    override fun setEndTime(endTimeCalendar: Calendar) {
        this.endTimeCalendar = endTimeCalendar
    }

    override fun setResultCheck(resultCheck: Int) {
        test?.resultCheck = resultCheck
    }

    override fun setResultTime(resultTimeCalendar: Calendar) {
        this.resultTimeCalendar = resultTimeCalendar
    }

    override fun setSendSms(sendSms: Boolean) {
        test?.sendSMS = sendSms
    }

    /**
     * Turns the flag into the 1 or 0 integer that the test model stores.
     */
    override fun setResultSms(resultSms: Boolean) {
        if (resultSms)
            test?.resultSMS = 1
        else
            test?.resultSMS = 0
    }

    override fun setAttachments(attachments: ArrayList<Attachment>) {
        this.attachments = attachments
    }

    override fun setPassMarksValue(passMarks: Double) {
        maxMarksValue = passMarks
    }

    override fun setPassMarks(passMarks: Double) {
        this.passMarks = passMarks
    }

    override fun setMaxMarks(totalMarks: Double) {
        this.totalMarks = totalMarks
    }

    override fun setMarksCount(marksCount: Int) {
        this.marksCount = marksCount
    }

    /**
     * Collects local paths of attachments that have no url yet. If there are any, each is checked
     * against the size limit and they are uploaded through CustomUploadDialog; if none need
     * uploading, the stored list is submitted directly.
     */
    override fun uploadAttachments() {

        val files = ArrayList<String>()

        if (currentFragmentTag != null) {
            files.addAll(getAttachmentPaths())
        }

        if (files.size > 0) {

            // A single file over the limit stops the whole upload before anything is sent. Paths
            // that do not exist on disk pass this check.
            if (!areFilesWithinLimit(files)) {
                showToast("File size cannot be greater than 40 MB")
                return
            }
            // Holds how many files were sent, so that a failure count equal to it means every file
            // failed.
            val csw = files.size

            CustomUploadDialog(this, files, presenter.dataManager, object : CustomUploadDialog.UploadListener {

                override fun onDismiss() {
                    showToast("Attachments upload cancelled")
                }

                override fun onUploadsFinished(attachmentsArray: ArrayList<Attachment>) {

                    val uploadStatus = countUploadedAttachments(attachmentsArray)

                    if (uploadStatus > 0) {
                        // For example, with 3 files sent, 3 failures show the all-failed message
                        // and 1 failure shows the count message; no failures go on to submission.
                        showUploadFailedDialog(uploadStatus, uploadStatus == csw)
                    } else
                        submitAttachments(attachmentsArray)
                }
            }).show()

        } else {

            attachments?.let { submitAttachments(it) }
        }
    }

    /**
     * Returns an empty list when no attachments have been set.
     */
    private fun getAttachmentPaths(): ArrayList<String> {
        val files = ArrayList<String>()
        attachments?.let {
            files.addAll(getLocalAttachmentPaths(it))
        }
        return files
    }

    private fun getLocalAttachmentPaths(attachments: ArrayList<Attachment>): ArrayList<String> {
        val paths = ArrayList<String>()
        var shouldUpload: Boolean
        for (attachment in attachments) {
            // An attachment is pending when its url is blank after trimming; attachments that
            // already have a url are left out of the upload.
            shouldUpload = attachment.url.trim().isEmpty()
            if (shouldUpload)
                paths.add(attachment.localPath)
        }
        return paths
    }

    private fun areFilesWithinLimit(list: ArrayList<String>): Boolean {
        for (filePath in list) {
            val file = File(filePath)
            if (file.exists() && !ErrorLogger.isWithinLimit(file)) {
                return false
            }
        }

        return true
    }

    /**
     * Counts the entries whose isUploaded equals 2, which the callers treat as failures. Each
     * entry, failed or not, is also added to the question-paper fragment when that fragment is
     * visible.
     */
    private fun countUploadedAttachments(listOfAttachments: ArrayList<Attachment>): Int {
        var uploadStatus = 0
        for (attachment in listOfAttachments) {
            if (attachment.isUploaded == 2)
                uploadStatus++

            val fragment = supportFragmentManager?.findFragmentByTag(FRAGMENT_ATTACHMENTS)

            val isQuestionsFragment =
                fragment != null && fragment is PracticeTestQuestionPaperFragment && fragment.isVisible
            if (isQuestionsFragment)
                (fragment as PracticeTestQuestionPaperFragment).addAttachment(attachment)
        }
        return uploadStatus
    }

    /**
     * TRY AGAIN runs retryUpload; DISMISS closes the dialog with no further action.
     */
    private fun showUploadFailedDialog(uploadStatus: Int, didAllFail: Boolean) {

        val value = if (didAllFail)
            "The selected files failed to upload. Please check your internet and try again"
        else uploadStatus.toString() + " files failed to upload. Please check your internet and try again"

        val confirmAddBatchDialog = ConfirmDialog2(
            this,
            3,
            R.drawable.ic_error,
            "Failed to Upload",
            value,
            "TRY AGAIN",
            object : ConfirmDialog2.ConfirmDialogListener {
                override fun onPositiveClick(from: Int) {
                    retryUpload()
                }

                override fun onNegativeClick(from: Int) {

                }

            }, true,
            "DISMISS", true
        )

        confirmAddBatchDialog.show()
    }

    /**
     * Builds the path list only while the attachments step is showing. A second failure always
     * passes false, so it shows the count message even when every file failed.
     */
    private fun retryUpload() {
        var files = ArrayList<String>()

        if (currentFragmentTag == FRAGMENT_ATTACHMENTS)
            files = getAttachmentPaths()

        if (files.size > 0) {

            CustomUploadDialog(this, files, presenter.dataManager, object : CustomUploadDialog.UploadListener {

                override fun onDismiss() {
                    showToast("Attachments upload cancelled")
                }

                override fun onUploadsFinished(attachmentsArray: ArrayList<Attachment>) {

                    val uploadStatus = countUploadedAttachments(attachmentsArray)

                    if (uploadStatus > 0) {
                        showUploadFailedDialog(uploadStatus, false)
                    } else {
                        submitAttachments(attachmentsArray)
                    }
                }
            }).show()

        } else {
            if (attachments != null) {
                submitAttachments(attachments!!)
            }
        }
    }

    /**
     * Submits only on the attachments step and only with a non-empty list; in every other case the
     * call does nothing.
     */
    private fun submitAttachments(listAttachments: ArrayList<Attachment>) {
        if (currentFragmentTag == FRAGMENT_ATTACHMENTS) {
            if (listAttachments.size > 0)
                submitTestWithAttachments(listAttachments)
        }
    }

    /**
     * Returns without a word if any marks value is missing. Otherwise it calls the presenter's
     * submitTest, adding the CMS width and height when the webview has been opened.
     */
    private fun submitTestWithAttachments(listAttachments: ArrayList<Attachment>) {
        if (maxMarksValue == null || totalMarks == null || marksCount == null) return
        if (!hasCmsUrl) {
            presenter.submitTest(listAttachments, test, maxMarksValue!!, passMarks,
                totalMarks!!, marksCount!!)
        } else {
            if (cmsWidth == null || cmsHeight == null) return
            presenter.submitTest(listAttachments, test, maxMarksValue!!, passMarks,
                totalMarks!!, marksCount!!, cmsWidth!!, cmsHeight!!)
        }
    }

    /**
     * Builds an event with the action and, when a batch is given, its batchId. Any exception is
     * logged and swallowed, so tracking cannot stop finishWithResult.
     */
    private fun trackTestCreation(action: String,batchBaseModel: BatchBaseModel?){
        try {
            val map = HashMap<String, Any>()
            map["ACTION"] = action
            if(batchBaseModel!=null)map["batchId"] = batchBaseModel!!.batchId
            AnalyticsManager.trackEvent(map, this)
        }catch (e: Exception){
            ErrorLogger.logException(e)
        }
    }

}
