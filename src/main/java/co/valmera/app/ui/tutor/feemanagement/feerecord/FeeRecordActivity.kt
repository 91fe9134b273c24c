/*
 * Drives a three-step flow on one screen. Batches load into BatchSelectAdapter, the students
 * button fetches the students of the ticked batches into a single-choice list, and save checks the
 * chosen student and amount. Save then chains two requests: the record, due today, and then the
 * payment, both sharing the same amount and date. Only when both succeed does the screen return
 * RESULT_OK, which makes PaymentsActivity reload its tab. The students list lines up by index with
 * the list rows, which save uses to find the student.
 */
package co.valmera.app.ui.tutor.feemanagement.feerecord

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.data.model.signups.AllStudentsResponse.StudentData
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.feemanagement.students.list.batchselect.BatchSelectAdapter
import co.valmera.app.utils.SchedulerProvider
import co.valmera.edut.R
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject

/**
 * Records a fee payment: the tutor picks batches (BatchSelectAdapter), then a student of them, and
 * enters the amount and how it was paid. A fee record is made for the student (createFeeRecord)
 * and the payment recorded against it (recordFeePayment); the screen then finishes with RESULT_OK.
 */
class FeeRecordActivity : BaseActivity() {

    @Inject
    lateinit var dataManager: DataManager

    @Inject
    lateinit var schedulerProvider: SchedulerProvider

    @Inject
    lateinit var compositeDisposable: CompositeDisposable

    /**
     * Handed to BatchSelectAdapter and refilled in place by loadBatches, which then notifies the
     * adapter.
     */
    private val batches = ArrayList<BatchList>()
    /**
     * Indices match the rows of studentList's adapter; save looks up the checked position here.
     */
    private val students = ArrayList<StudentData>()
    private lateinit var batchAdapter: BatchSelectAdapter
    private lateinit var studentList: ListView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fee_record)
        activityComponent.inject(this)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setTitle(R.string.record_payment)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        batchAdapter = BatchSelectAdapter(this, batches)
        findViewById<RecyclerView>(R.id.rvBatches).apply {
            layoutManager = LinearLayoutManager(this@FeeRecordActivity)
            adapter = batchAdapter
        }
        studentList = findViewById(R.id.lvStudents)
        // Payment modes come from the payment_modes array; the selected text itself is sent as
        // paymentMode.
        findViewById<Spinner>(R.id.spPaymentMode).adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item,
                resources.getStringArray(R.array.payment_modes))
        // Students load only when this button is pressed, not when batches are ticked.
        findViewById<Button>(R.id.btnShowStudents).setOnClickListener { loadStudents() }
        findViewById<Button>(R.id.btnSave).setOnClickListener { save() }
        loadBatches()
    }

    private fun tutorId(): Int? = dataManager.caretakerTutorId.takeIf { it != -1 }

    private fun loadBatches() {
        compositeDisposable.add(dataManager.getBatchListDetails(dataManager.accessToken)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    batches.clear()
                    batches.addAll(it.data ?: ArrayList())
                    batchAdapter.notifyDataSetChanged()
                }, { showError(it) }))
    }

    /** The students of the picked batches, one row for each batch they are in. */
    private fun loadStudents() {
        // Ticked batches 4 and 9 give "4,9"; none ticked gives an empty string, which stops here.
        val batchIds = batchAdapter.batches.filter { it.isSelected }.joinToString(",") { it.batchId.toString() }
        if (batchIds.isEmpty()) {
            showToast(getString(R.string.select_batch))
            return
        }
        compositeDisposable.add(dataManager.getAllStudents(dataManager.accessToken, 100, 0, null, batchIds)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    // Replaced on every load, and the list gets a new adapter built from the same
                    // items in the same order.
                    students.clear()
                    students.addAll(it.data ?: ArrayList())
                    studentList.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_single_choice,
                            students.map { student -> "${student.name} (${student.batchName})" })
                }, { showError(it) }))
    }

    private fun save() {
        // checkedItemPosition is INVALID_POSITION (-1) when nothing is picked, and getOrNull turns
        // that into null.
        val student = students.getOrNull(studentList.checkedItemPosition)
        val amountText = findViewById<EditText>(R.id.etAmount).text.toString()
        if (student == null) {
            showToast(getString(R.string.select_student))
            return
        }
        // Blank text stops here, and so does an amount of zero or below.
        if (TextUtils.isEmpty(amountText) || amountText.toLong() <= 0L) {
            showToast(getString(R.string.enter_amount))
            return
        }
        val amount = amountText.toLong()
        val paymentMode = findViewById<Spinner>(R.id.spPaymentMode).selectedItem.toString()
        // Today's date as yyyy-MM-dd, used as both the record's due date and the payment date.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        val record = JsonObject().apply {
            addProperty("studentId", student.id)
            addProperty("batchId", student.batchId)
            addProperty("amount", amount)
            addProperty("dueDate", today)
        }
        showLoading()
        compositeDisposable.add(dataManager.createFeeRecord(dataManager.accessToken, record, tutorId())
                .flatMap {
                    val payment = JsonObject().apply {
                        addProperty("recordId", it.data?.recordId)
                        addProperty("amount", amount)
                        addProperty("paymentMode", paymentMode)
                        addProperty("date", today)
                    }
                    dataManager.recordFeePayment(dataManager.accessToken, payment, tutorId())
                }
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    hideLoading()
                    showToast(getString(R.string.payment_recorded))
                    // PaymentsActivity reloads its current tab on this result.
                    setResult(Activity.RESULT_OK)
                    finish()
                }, {
                    hideLoading()
                    showError(it)
                }))
    }

    private fun showError(e: Throwable) {
        // Prefers the RetrofitException's non-empty error message and otherwise uses the
        // throwable's own message.
        onError((e as? RetrofitException)?.errorMessage?.takeIf { it.isNotEmpty() } ?: e.message)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Cancels any request still pending when the screen closes.
        compositeDisposable.dispose()
        super.onDestroy()
    }
}
