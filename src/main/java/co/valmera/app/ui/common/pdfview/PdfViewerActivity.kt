/*
 * Downloads the document on an io thread into one fixed cache file. On the main thread it then
 * opens the file with PdfRenderer and shows page 0. The previous and next buttons move one page
 * through showPage, which ignores indexes out of range and any click made before the renderer
 * exists. The subscription and the renderer are released in onDestroy.
 */
package co.valmera.app.ui.common.pdfview

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import co.valmera.edut.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

/**
 * A PDF (PARAM_DOC_URL, titled PARAM_DOC_NAME), fetched into the cache and shown page by page with
 * Android's PdfRenderer.
 */
class PdfViewerActivity : AppCompatActivity() {

    private val disposable = CompositeDisposable()
    private var renderer: PdfRenderer? = null
    /**
     * Zero-based index of the page on screen.
     */
    private var page = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_viewer)
        title = intent.getStringExtra("PARAM_DOC_NAME") ?: ""
        findViewById<TextView>(R.id.btnPdfPrevious).setOnClickListener { showPage(page - 1) }
        findViewById<TextView>(R.id.btnPdfNext).setOnClickListener { showPage(page + 1) }
        // Without a URL the screen closes at once; the buttons set above then do nothing, because
        // no renderer exists.
        val url = intent.getStringExtra("PARAM_DOC_URL") ?: return finish()
        disposable.add(Observable.fromCallable { download(url) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ open(it) }, { Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show() }))
    }

    private fun download(url: String): File {
        // The file name is the same every time, so each document overwrites the last one.
        val file = File(cacheDir, "document.pdf")
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IllegalStateException("The document could not be opened (${response.code})")
            file.outputStream().use { out -> response.body!!.byteStream().copyTo(out) }
        }
        return file
    }

    private fun open(file: File) {
        try {
            // If the file cannot be opened, a toast is shown and the renderer stays null, so the
            // buttons do nothing.
            renderer = PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))
        } catch (e: Exception) {
            Toast.makeText(this, R.string.router_pdf_unreadable, Toast.LENGTH_SHORT).show()
            return
        }
        showPage(0)
    }

    private fun showPage(index: Int) {
        val pdf = renderer ?: return
        // With 3 pages, next on index 2 asks for 3 and is ignored, and page stays 2.
        if (index < 0 || index >= pdf.pageCount) return
        page = index
        // use closes the page afterwards; PdfRenderer allows only one page to be open at a time.
        pdf.openPage(index).use {
            // The page is drawn at twice its size in points, so a 612 by 792 page gives a 1224 by
            // 1584 bitmap. It is filled white first because the page renders onto a transparent
            // bitmap.
            val bitmap = Bitmap.createBitmap(it.width * 2, it.height * 2, Bitmap.Config.ARGB_8888)
            bitmap.eraseColor(Color.WHITE)
            it.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
            findViewById<ImageView>(R.id.ivPdfPage).setImageBitmap(bitmap)
        }
        // Shown as one-based, so index 0 of 5 pages reads as page 1 of 5.
        findViewById<TextView>(R.id.tvPdfPage).text = getString(R.string.router_page_of, index + 1, pdf.pageCount)
    }

    override fun onDestroy() {
        disposable.dispose()
        // Closing the renderer also releases the file descriptor it was opened with.
        renderer?.close()
        super.onDestroy()
    }
}
