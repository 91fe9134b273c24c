/*
 * Lists the tutor's signups with multiple selection, adds the picked students to a batch chosen
 * from a dialog, then reloads the list. All state flows through students: load replaces it with
 * KSelectable rows, and the list's click listener mirrors each row's check into isSelected.
 * pickBatch reads the selected rows, and addToBatch sends their itemIds. Every request runs on the
 * io scheduler and is observed on the main thread. Any failure becomes a toast through error, and
 * onDestroy disposes whatever is pending.
 */
package co.valmera.app.ui.tutor.signups

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import co.valmera.app.ValmeraApplication
import co.valmera.edut.R
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * The students who downloaded the app. The tutor picks some (KSelectable) and adds them to one of
 * the batches (postMultipleBatchAppDownloads); the list then shows their batches.
 */
class SignUpsActivity : AppCompatActivity() {

    private val dataManager by lazy { (application as ValmeraApplication).appComponent.dataManager() }
    private val disposable = CompositeDisposable()
    /**
     * Indexed by list position, so it must always be the list the current adapter was built from;
     * load replaces both together.
     */
    private var students = ArrayList<KSelectable>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_router_list)
        setTitle(R.string.router_app_downloads)
        val list = findViewById<ListView>(R.id.lvRouterItems)
        list.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        // When the click arrives, the ListView has already toggled the row's checked state, so
        // isSelected follows the checkbox both on and off.
        list.setOnItemClickListener { _, _, position, _ -> students[position].isSelected = list.isItemChecked(position) }
        val add = findViewById<Button>(R.id.btnRouterAction)
        add.visibility = View.VISIBLE
        add.setText(R.string.router_add_to_batch)
        add.setOnClickListener { pickBatch() }
        load()
    }

    private fun load() {
        // Runs at start and after every successful add. Each run rebuilds students and the
        // adapter, which clears all checks and selections.
        disposable.add(dataManager.getSignUps(dataManager.accessToken, 0, 50, 0, null, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ model ->
                    students = ArrayList(model.data.map { KSelectable().apply { itemId = it.id; title = getString(R.string.router_batch_count, it.name, it.batchCount) } })
                    // Counts only the rows this response returned.
                    findViewById<TextView>(R.id.tvRouterHeader).text = "Total (${students.size})"
                    findViewById<ListView>(R.id.lvRouterItems).adapter =
                            ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, students.map { it.title })
                }, { error(it) }))
    }

    private fun pickBatch() {
        // Selection is read from the KSelectable rows rather than from the ListView. If nothing is
        // picked, no request is made.
        val picked = students.filter { it.isSelected }
        if (picked.isEmpty()) {
            Toast.makeText(this, R.string.router_select_students, Toast.LENGTH_SHORT).show()
            return
        }
        disposable.add(dataManager.getBatchListDetails(dataManager.accessToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ model ->
                    val batches = model.data ?: ArrayList()
                    AlertDialog.Builder(this).setTitle(R.string.router_pick_batch)
                            .setItems(batches.map { it.name }.toTypedArray()) { _, which -> addToBatch(picked, batches[which].batchId) }
                            .show()
                }, { error(it) }))
    }

    private fun addToBatch(picked: List<KSelectable>, batchId: Int) {
        val body = JsonObject()
        // For example, students with itemIds 5 and 8 going to batch 3 give
        // {"userIds":[5,8],"batchIds":[3]}.
        body.add("userIds", JsonArray().apply { picked.forEach { add(it.itemId) } })
        body.add("batchIds", JsonArray().apply { add(batchId) })
        disposable.add(dataManager.postMultipleBatchAppDownloads(dataManager.accessToken, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ load() }, { error(it) }))
    }

    private fun error(e: Throwable) = Toast.makeText(this, e.message, Toast.LENGTH_SHORT).show()

    override fun onDestroy() {
        disposable.dispose()
        super.onDestroy()
    }
}
