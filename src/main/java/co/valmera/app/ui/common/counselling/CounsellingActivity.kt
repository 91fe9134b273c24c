/*
 * Fetches the counselling details once on create and shows them as a plain list, with the total in
 * the header. Each row joins name, description and mobile on separate lines, and missing values
 * appear as empty lines.
 */
package co.valmera.app.ui.common.counselling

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

/** The counsellors a student can reach (getCounsellingDetails). */
class CounsellingActivity : AppCompatActivity() {

    private val dataManager by lazy { (application as ValmeraApplication).appComponent.dataManager() }
    private val disposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_router_list)
        setTitle(R.string.router_counselling)
        // Runs on the io scheduler and delivers on the main thread; an error shows the throwable's
        // message in a short toast.
        disposable.add(dataManager.getCounsellingDetails(dataManager.accessToken, 50, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ model ->
                    findViewById<TextView>(R.id.tvRouterHeader).text = "Total (${model.data.size})"
                    findViewById<ListView>(R.id.lvRouterItems).adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1,
                            model.data.map { "${it.name}\n${it.description ?: ""}\n${it.mobile ?: ""}" })
                }, { Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show() }))
    }

    override fun onDestroy() {
        // Disposing keeps a pending request from touching the finished activity.
        disposable.dispose()
        super.onDestroy()
    }
}
