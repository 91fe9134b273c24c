/*
 * Fetches a batch's homework for one student and lists each title with its submitted or pending
 * status. The dataManager comes lazily from the application's component. The request runs on the
 * IO scheduler and its result arrives on the main thread. The subscription is held in disposable,
 * which onDestroy disposes.
 */
package co.valmera.app.ui.tutor.batchdetails.homework.studenthw

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import co.valmera.app.ValmeraApplication
import co.valmera.edut.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * A student's homework of a batch (PARAM_BATCH_ID; the student PARAM_STUDENT_HW_ID, the user
 * when absent), each with whether it is submitted. PARAM_HW_ID is the homework the link is about.
 */
class StudentHwActivity : AppCompatActivity() {

    private val dataManager by lazy { (application as ValmeraApplication).appComponent.dataManager() }
    private val disposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_router_list)
        setTitle(R.string.router_homework)
        // -1 marks a missing extra and becomes null, so the request then carries no student id.
        val studentId = intent.getIntExtra("PARAM_STUDENT_HW_ID", -1).takeIf { it != -1 }
        // Requests the first 50 items from offset 0; the batch id defaults to 0.
        disposable.add(dataManager.getStudentHomeworks(dataManager.accessToken, intent.getIntExtra("PARAM_BATCH_ID", 0), 50, 0, null, studentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ model ->
                    findViewById<TextView>(R.id.tvRouterHeader).text = "Total (${model.data.size})"
                    // A status of 1 shows as submitted and any other value as pending. The header
                    // counts the items received, which is at most 50.
                    findViewById<ListView>(R.id.lvRouterItems).adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1,
                            model.data.map { "${it.title} · ${getString(if (it.status == 1) R.string.router_submitted else R.string.router_pending)}" })
                }, { Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show() }))
    }

    override fun onDestroy() {
        // Disposing drops the subscription, so no callback touches the finished activity.
        disposable.dispose()
        super.onDestroy()
    }
}
