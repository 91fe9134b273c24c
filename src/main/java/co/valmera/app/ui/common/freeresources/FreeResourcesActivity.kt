/*
 * Lists one folder of free study material: folders first, then resources, loaded from the data
 * manager for the folder id in the intent. The load runs on the io scheduler and its result
 * reaches show on the main thread. show fills the header and list and wires a click listener that
 * maps a row position back to a folder or a resource. It can also click one resource itself. A
 * folder click starts this activity again with that folder's id and name, so each level of folders
 * is its own screen.
 */
package co.valmera.app.ui.common.freeresources

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.resources.FreeResourceV2ApiModel
import co.valmera.app.ui.common.pdfview.PdfViewerActivity
import co.valmera.edut.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * The institute's free study material: a folder's folders and resources (PARAM_FOLDER_ID, the
 * top folder when absent). A folder opens here again, a PDF in PdfViewerActivity, anything else
 * in the app that views its link. A link's video (PARAM_VIDEO_ID) among them opens at once.
 */
class FreeResourcesActivity : AppCompatActivity() {

    /**
     * Lazy because an activity's application is only set once it is attached, after property
     * initializers have run; first use here is in onCreate.
     */
    private val dataManager by lazy { (application as ValmeraApplication).appComponent.dataManager() }
    /**
     * Holds the load subscription; onDestroy disposes it, so a response that arrives later never
     * reaches show.
     */
    private val disposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_router_list)
        // A folder opened from this screen passes its own name; the top level has none and uses
        // the string resource.
        title = intent.getStringExtra("PARAM_FOLDER_NAME") ?: getString(R.string.router_free_material)
        // The folder id falls back to 0 when the intent has none. A failed load only shows its
        // message as a toast and leaves the list empty.
        disposable.add(dataManager.getFreeResources(dataManager.accessToken, intent.getIntExtra("PARAM_FOLDER_ID", 0), 50, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ show(it) }, { Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show() }))
    }

    private fun show(model: FreeResourceV2ApiModel) {
        // A response without data leaves the screen as laid out.
        val data = model.data ?: return
        // The total is the sum of the two counts in the response, e.g. 2 folders and 3 videos give
        // "Total (5)".
        findViewById<TextView>(R.id.tvRouterHeader).text = "Total (${data.foldersCount + data.videoCount})"
        // Folders come first, so positions below folders.size are folders and the rest index
        // videos; a null name or title shows as a blank row.
        val names = data.folders.map { it.name ?: "" } + data.videos.map { it.title ?: "" }
        val list = findViewById<ListView>(R.id.lvRouterItems)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, names)
        // With 2 folders, position 3 gives videos[3 - 2], the second resource.
        list.setOnItemClickListener { _, _, position, _ ->
            if (position < data.folders.size) {
                val folder = data.folders[position]
                startActivity(Intent(this, FreeResourcesActivity::class.java)
                        .putExtra("PARAM_FOLDER_ID", folder.id).putExtra("PARAM_FOLDER_NAME", folder.name))
            } else {
                val item = data.videos[position - data.folders.size]
                // The type is compared ignoring case, so "PDF" opens the viewer too.
                if ("pdf".equals(item.type, ignoreCase = true)) {
                    startActivity(Intent(this, PdfViewerActivity::class.java)
                            .putExtra("PARAM_DOC_URL", item.url).putExtra("PARAM_DOC_NAME", item.title))
                } else if (item.url != null) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(item.url)))
                }
            }
        }
        // Taken from the intent, so a recreated screen doesn't open it again.
        val video = data.videos.indexOfFirst { it.id.toString() == intent.getStringExtra("PARAM_VIDEO_ID") }
        intent.removeExtra("PARAM_VIDEO_ID")
        // The id is compared as text to the extra, and a match goes through the same click path as
        // a tap at position folders.size + index; the listener does not use the null view.
        if (video >= 0) list.performItemClick(null, data.folders.size + video, 0)
    }

    override fun onDestroy() {
        disposable.dispose()
        super.onDestroy()
    }

    companion object {
        /** The material a home's link names: its tab (PARAM_TAB_NAME) and video (PARAM_VIDEO_ID). */
        @JvmStatic
        fun start(context: android.content.Context, tabName: String?, videoId: String?) {
            // No folder id is passed, so the new screen loads the top folder.
            context.startActivity(Intent(context, FreeResourcesActivity::class.java)
                    .putExtra("PARAM_TAB_NAME", tabName).putExtra("PARAM_VIDEO_ID", videoId))
        }
    }
}
