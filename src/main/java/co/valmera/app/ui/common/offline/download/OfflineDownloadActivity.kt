/*
 * Screen that lists offline videos by joining the presenter's stored content with the download
 * manager's downloads, and lets the user play, remove or inspect storage. onCreate sets up the
 * toolbar, injects and attaches the presenter, takes both download managers from the application,
 * builds the adapter and subscribes to the secondary socket bus before asking the presenter for
 * videos. The presenter answers through showVideos. Single download status events update one row
 * in place. Download update events, swipe refresh and a RESULT_OK return from another screen each
 * trigger a full reload. The socket subscription lives until onDestroy disposes it.
 */
package co.valmera.app.ui.common.offline.download

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.db.offlinePlayer.OfflineContent
import co.valmera.app.data.model.chatV2.events.DownloadSocketEvent
import co.valmera.app.data.model.chatV2.events.DownloadUpdateSocketEvent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.common.offline.manager.OfflineDownloadManager
import co.valmera.app.ui.common.offline.player.ExoPlayerActivity
import co.valmera.app.ui.common.utils.ConfirmDialog
import co.valmera.app.ui.common.utils.ConfirmDialogListener
import co.valmera.app.utils.ErrorLogger
import co.valmera.edut.R
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import co.valmera.app.utils.Schedulers
import javax.inject.Inject

class OfflineDownloadActivity : BaseActivity(), OfflineDownloadMvpView, OfflineDownloadManager.OfflineManagerListener {

    /**
     * Created in onCreate; the safe calls cover socket events or presenter callbacks that arrive
     * while it is still null.
     */
    private var adapter: OfflineDownloadAdapter? = null
    private var offlineManager: OfflineDownloadManager? = null
    private var downloadManager: DownloadManager? = null
    private var compositeDisposable: CompositeDisposable? = null
    private var subject: PublishSubject<String>? = null
    /**
     * Keyed by content id and rebuilt on each showVideos call; holds only contents whose path
     * matched a known download, and a repeated id keeps the last match.
     */
    private val contentMap = HashMap<String, OfflineContent>()

    /**
     * Filled by activityComponent.inject in injectDependencies, which has to run before the
     * adapter callbacks or loadOfflineVideos touch it.
     */
    @Inject
    lateinit var presenter: OfflineDownloadMvpPresenter<OfflineDownloadMvpView>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offline_download)
        setupToolbar()
        injectDependencies()
        offlineManager = (application as ValmeraApplication).offlineDownloadManager
        downloadManager = (application as ValmeraApplication).downloadManager
        subject = PublishSubject.create()
        compositeDisposable = CompositeDisposable()

        adapter = OfflineDownloadAdapter(ArrayList(), object : OfflineDownloadAdapter.VideoActionListener {
            override fun onVideoPlay(content: OfflineContent) {
                // The content is marked before the player starts; onActivityResult reloads on any
                // RESULT_OK, whatever the request code.
                presenter.markVideoForUpdate(content)
                startActivityForResult(ExoPlayerActivity.createIntent(
                        this@OfflineDownloadActivity, content),
                        112)
            }

            override fun onVideoDelete(content: OfflineContent) {
                // Statuses 3 and 4 ask for removal confirmation, while 0, -1 and 2 do nothing. Any
                // other value, for example 1, goes to the offline manager's play with the content
                // key, its path parsed as a Uri and an .m3u8 extension.
                when (content.status) {
                    0, -1 -> {
                        //ignore
                    }
                    2 -> {
                        //ignore
                    }
                    0 -> {
                        //ignore
                    }
                    4, 3 -> {
                        showRemoveConfirmation(content)
                    }
                    else -> {
                        val application = application as ValmeraApplication
                        val renderersFactory = application.getExoPlayerRenderersFactory(true)
                        offlineManager?.play(supportFragmentManager, content.contentKey, Uri.parse(content.path), ".m3u8", renderersFactory, false)
                    }
                }
            }
        })


        val linearLayoutManager = LinearLayoutManager(this)
        val offlineDownloadRv = findViewById<RecyclerView>(R.id.offline_download_recyclerview)
        offlineDownloadRv.layoutManager = linearLayoutManager
        offlineDownloadRv.adapter = adapter

        // Events are subscribed on io and observed on the main thread, so adapter changes happen
        // on the UI thread. A DownloadSocketEvent with a null id is dropped. An error is only
        // logged, and under RxJava it ends this subscription for the rest of the activity.
        compositeDisposable?.add(
                (applicationContext as ValmeraApplication).socketEventBusSecondary.toObservable()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ event ->
                            if (event is DownloadSocketEvent) {
                                event.id?.let { id -> adapter?.updateVideoStatus(id, event.status) }
                            } else if (event is DownloadUpdateSocketEvent) {
                                reloadContents()
                            }
                        }) { e ->
                            Log.d("sdf", e.message.toString())
                        })

        // Initial load; the list arrives later through showVideos, and showProgress/hideProgress
        // drive the refresh indicator meanwhile.
        presenter.loadOfflineVideos()

        findViewById<TextView>(R.id.tv_storage_usage).setOnClickListener { view ->
            showStorageUsageSheet()
        }

        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        // The indicator is cleared right away; the presenter can turn it on again through
        // showProgress during the reload.
        swipeRefreshLayout.setOnRefreshListener {
            reloadContents()
            swipeRefreshLayout.isRefreshing = false
        }
    }

    private fun injectDependencies() {
        activityComponent.inject(this)
        presenter.onAttach(this)
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.title = "Offline Downloads"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The list is hidden and the empty state shown first, then both are set again from the rebuilt
     * map. Example: three contents arrive and two paths match download URIs, so the list shows and
     * the count reads OFFLINE DOWNLOADS(2).
     */
    override fun showVideos(list: ArrayList<OfflineContent>) {
        findViewById<RelativeLayout>(R.id.rv_content).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_empty_state).visibility = View.VISIBLE

        contentMap.clear()
        for (content in list) {
            // If the offline manager or its downloads map is null, continue skips this content, so
            // with no manager every content is left out and the empty state stays.
            for ((key, value) in offlineManager?.downloads ?: continue) {
                // A match requires the download key to equal the content path parsed as a Uri; the
                // matched download is attached to the content before it is stored.
                if (key == Uri.parse(content.path)) {
                    content.download = value
                    contentMap[content.id] = content
                }
            }
        }

        findViewById<RelativeLayout>(R.id.rv_content).visibility = if (contentMap.size > 0) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.ll_empty_state).visibility = if (contentMap.size > 0) View.GONE else View.VISIBLE

        findViewById<TextView>(R.id.tv_count).text = "OFFLINE DOWNLOADS(" + contentMap.size + ")"
        adapter?.setVideos(contentMap)
    }

    /**
     * Confirming removes the download keyed by the content path, then asks the presenter to delete
     * the record by content id; cancelling only closes the dialog.
     */
    fun showRemoveConfirmation(content: OfflineContent) {
        val dialog = ConfirmDialog.newInstance("CANCEL", "YES, REMOVE",
                "Are you sure you want to remove this content from offline downloads ?", null)
        dialog.setListener(object : ConfirmDialogListener {
            override fun onCancel() {
                dialog.dismiss()
            }

            override fun onConfirm() {
                downloadManager?.removeDownload(content.path)
                presenter.deleteVideo(content.id)
                dialog.dismiss()
            }
        })

        dialog.show(supportFragmentManager, "DD")
    }


    /**
     * Builds a bottom sheet that compares the application's cache usage with available storage, as
     * a bar and as formatted text.
     */
    private fun showStorageUsageSheet() {
        val storageBottomSheet = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.layout_storage_usage, null);

        val btnDone = view.findViewById<TextView>(R.id.btn_done);
        val ivClose = view.findViewById<ImageView>(R.id.iv_close);
        val videoStorageTv = view.findViewById<TextView>(R.id.tv_video_storage);
        val progressStorage = view.findViewById<ProgressBar>(R.id.pb_storage);
        val unusedStorageTv = view.findViewById<TextView>(R.id.tv_unused_storage);
        val contentTv = view.findViewById<TextView>(R.id.tv_content);

        videoStorageTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_video_storage, 0, 0, 0)
        unusedStorageTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_storage_unused, 0, 0, 0)

        try {
            // Percentage of available storage used, truncated toward zero: 250 used of 1000
            // available gives 25.
            progressStorage.progress = ((application as ValmeraApplication).cacheSpaceUsed * 100 / ErrorLogger.availableStorage()).toInt()
        } catch (exception: NumberFormatException) {
            exception.printStackTrace()
            storageBottomSheet.dismiss()
        }

        // The same two sizes feed all three labels, so the sheet text always matches the bar's
        // inputs.
        videoStorageTv.text = "  Storage Used : " + ErrorLogger.formatSize((application as ValmeraApplication).cacheSpaceUsed)
        unusedStorageTv.text = "  Available Storage : " + ErrorLogger.formatSize(ErrorLogger.availableStorage())
        contentTv.text = "You can download content upto " + ErrorLogger.formatSize(ErrorLogger.availableStorage()) + " at a time and access them from anywhere."
        btnDone.setOnClickListener {
            storageBottomSheet.dismiss()
        }

        ivClose.setOnClickListener {
            storageBottomSheet.dismiss()
        }

        storageBottomSheet.setContentView(view)
        storageBottomSheet.show()
    }


    /**
     * Shared entry point for socket update events, swipe refresh and a returning RESULT_OK; each
     * reloads the whole list through the presenter.
     */
    override fun reloadContents() {
        presenter.loadOfflineVideos()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops socket events from reaching the adapter and presenter after the activity
        // is gone.
        compositeDisposable?.dispose()
        this.setResult(RESULT_OK);
    }


    override fun showProgress() {
        // The safe call tolerates a layout without the refresh view.
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing = true
    }

    override fun hideProgress() {
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing = false
    }

    /**
     * No view model backs this screen; state comes through the presenter's view callbacks.
     */
    override fun getViewModel(): BaseViewModel? {
        return null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any RESULT_OK reloads, including a return from the player started with request code 112.
        if(resultCode == RESULT_OK)
            reloadContents()
    }
}
