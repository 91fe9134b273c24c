/*
 * Shows one poster passed in by intent, lets the user edit its organisation name and phone number,
 * and shares or saves an image of it. onCreate reads the poster, then bindPoster picks one of
 * three layouts by poster type, fills its text views and loads the background into the poster
 * card. EditPosterSheet reports edits back through onSaved, which binds the poster again with the
 * new name and phone. Sharing first writes the card's drawing cache to image.png in the cache
 * directory. The DownloadAndShareBottomSheet callbacks then send that file through a FileProvider
 * URI, so the file must be written before they run.
 */
package co.valmera.app.ui.tutor.grow

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.data.analytics.AnalyticsTracker2
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.utils.AttachmentDownloader
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.utils.ImageUtils2
import co.valmera.app.utils.ShareUtils
import co.valmera.edut.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.github.siyamed.shapeimageview.CircularImageView
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class EditPosterActivity : BaseActivity(), DownloadAndShareBottomSheet.OnClickShareListener, EditPosterSheet.SaveListener {

    // region: inner state model
    class VisibilityState {
        /**
         * Flags only ever change from false to true, in updateVisibilityFlags; the whole object is
         * handed to EditPosterSheet so the sheet can tell which fields the poster carries.
         */
        var hasHeading = false
        var hasTitle1 = false
        var hasTitle2 = false
        var hasTitle3 = false
        var hasTip1 = false
        var hasTip2 = false
        var hasTip3 = false
        var hasTip4 = false
        var hasOrgName = false
        var hasWhatsapp = false
    }
    // endregion

    // region: companion
    companion object {
        /**
         * Extra key under which createIntent stores the poster and loadArguments reads it back.
         */
        const val PARAM_POSTER_ITEM = "PARAM_POSTER_ITEM"

        /**
         * The model goes in as a parcelable extra, matching the getParcelableExtra read in
         * loadArguments.
         */
        fun createIntent(context: Context, posterItemModel: PosterItemModel): Intent {
            val intent = Intent(context, EditPosterActivity::class.java)
            intent.putExtra(PARAM_POSTER_ITEM, posterItemModel)
            return intent
        }
    }
    // endregion

    // region: properties
    private lateinit var viewModel: PostersViewModel

    /**
     * Null when the launching intent lacks PARAM_POSTER_ITEM; the edit button and the download
     * option both need it to be non-null.
     */
    var posterItem: PosterItemModel? = null
        private set

    /**
     * Starts as the app name from loadArguments and changes only in onSaved; EditPosterSheet
     * receives it as the current value.
     */
    var orgName: String = ""
        private set

    /**
     * Starts as the normalised user phone and changes only in onSaved.
     */
    var phoneNo: String = ""
        private set

    /**
     * A single instance for the activity's lifetime, passed to every EditPosterSheet that is
     * opened.
     */
    val posterState = VisibilityState()
    // endregion

    override fun getViewState(): BaseViewModel = viewModel.baseViewModel

    // region: lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_poster)
        setSupportActionBar(findViewById(R.id.toolbar))
        viewModel = ViewModelProvider(this, vmFactory)[PostersViewModel::class.java]
        // Must run before bindPoster, which reads posterItem, and before any click handler fires.
        loadArguments()
        setupClickListeners()
        // The first bind passes the app name and phone directly; these equal the orgName and
        // phoneNo values loadArguments just set.
        bindPoster(posterItem, getString(R.string.app_name), getPhoneNumber())
    }
    // endregion

    // region: callbacks
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow behaves like the back button.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Stores the edited name and phone so the next edit sheet opens with them, then binds the
     * returned model; posterItem itself keeps the model the activity was launched with.
     */
    override fun onSaved(posterItemModel: PosterItemModel, orgName: String, phone: String) {
        trackEvent(action = "Poster edit saved", posterId = posterItemModel.id, posterType = posterItemModel.type, context = this)
        this.orgName = orgName
        this.phoneNo = phone
        bindPoster(posterItemModel, orgName, phone)
    }
    // endregion

    // region: poster binding
    private fun bindPoster(posterItem: PosterItemModel?, appName: String, phoneNo: String) {
        // With no poster, no view is touched and no background is loaded.
        if (posterItem == null) return
        // Any type other than the two logo templates, null included, falls through to the tips
        // layout; for example, TEMP_WITH_LOGO shows poster_with_logo and hides the other two.
        when (posterItem.type) {
            "TEMP_WITH_LOGO" -> {
                findViewById<View>(R.id.poster_with_logo).visibility = View.VISIBLE
                findViewById<View>(R.id.poster_without_logo).visibility = View.GONE
                findViewById<View>(R.id.poster_with_tips).visibility = View.GONE

                updateVisibilityFlags(posterItem)
                bindText(posterItem.heading, findViewById(R.id.tv_heading_with_logo))
                bindText(posterItem.title1, findViewById(R.id.tv_title1_with_logo))
                bindText(posterItem.title2, findViewById(R.id.tv_title2_with_logo))
                bindText(appName, findViewById(R.id.tv_orgName_with_logo))
                // In this template an empty phone hides only the text view; the other two
                // templates also hide the surrounding row through toggleLayout.
                bindText(phoneNo, findViewById(R.id.tv_whatsapp_with_logo))
                bindLogo(posterItem.appIcon, findViewById(R.id.org_logo))
                // bgImage is asserted non-null in every branch, so a poster without a background
                // image throws here.
                loadBackground(posterItem.bgImage!!)
            }

            "TEMP_WITHOUT_LOGO" -> {
                findViewById<View>(R.id.poster_without_logo).visibility = View.VISIBLE
                findViewById<View>(R.id.poster_with_logo).visibility = View.GONE
                findViewById<View>(R.id.poster_with_tips).visibility = View.GONE

                updateVisibilityFlags(posterItem)
                bindText(posterItem.heading, findViewById(R.id.tv_heading_without_logo))
                bindText(posterItem.title1, findViewById(R.id.tv_title1_without_logo))
                bindText(posterItem.title2, findViewById(R.id.tv_title2_without_logo))
                bindText(appName, findViewById(R.id.tv_orgName_without_logo))
                bindText(phoneNo, findViewById(R.id.tv_whatsapp_without_logo))
                toggleLayout(phoneNo, findViewById(R.id.ll_whatsapp_without_logo))
                loadBackground(posterItem.bgImage!!)
            }

            else -> {
                // The tips layout shows the heading and up to four tips, and no title is bound
                // here.
                findViewById<View>(R.id.poster_with_tips).visibility = View.VISIBLE
                findViewById<View>(R.id.poster_without_logo).visibility = View.GONE
                findViewById<View>(R.id.poster_with_logo).visibility = View.GONE

                updateVisibilityFlags(posterItem)
                bindText(posterItem.heading, findViewById(R.id.tv_heading_with_tips))
                bindText(posterItem.tip1, findViewById(R.id.tv_tip1))
                bindText(posterItem.tip2, findViewById(R.id.tv_tip2))
                bindText(posterItem.tip3, findViewById(R.id.tv_tip3))
                bindText(posterItem.tip4, findViewById(R.id.tv_tip4))
                bindText(appName, findViewById(R.id.tv_orgName))
                bindText(phoneNo, findViewById(R.id.tv_whatsapp))
                toggleLayout(phoneNo, findViewById(R.id.ll_whatsapp))
                loadBackground(posterItem.bgImage!!)
            }
        }
    }

    /** Populates visibility flags from the poster model and the always-set defaults. */
    private fun updateVisibilityFlags(poster: PosterItemModel) {
        // Flags are set but never cleared, so they accumulate across binds: a heading that is
        // later edited to empty still leaves hasHeading true.
        if (!poster.heading.isNullOrEmpty()) posterState.hasHeading = true
        if (!poster.title1.isNullOrEmpty()) posterState.hasTitle1 = true
        if (!poster.title2.isNullOrEmpty()) posterState.hasTitle2 = true
        if (!poster.title3.isNullOrEmpty()) posterState.hasTitle3 = true
        if (!poster.tip1.isNullOrEmpty()) posterState.hasTip1 = true
        if (!poster.tip2.isNullOrEmpty()) posterState.hasTip2 = true
        if (!poster.tip3.isNullOrEmpty()) posterState.hasTip3 = true
        if (!poster.tip4.isNullOrEmpty()) posterState.hasTip4 = true
        // the whatsapp and orgName flags are always set
        posterState.hasWhatsapp = true
        posterState.hasOrgName = true
    }

    /**
     * GONE rather than INVISIBLE, so a null or empty value removes the row from the layout
     * entirely.
     */
    private fun toggleLayout(value: String?, layout: LinearLayout) {
        if (value.isNullOrEmpty()) layout.visibility = View.GONE
        else layout.visibility = View.VISIBLE
    }

    /**
     * A null or empty value hides the view and leaves its previous text in place; otherwise the
     * view is shown with the new text.
     */
    private fun bindText(value: String?, view: TextView) {
        if (value.isNullOrEmpty()) {
            view.visibility = View.GONE
        } else {
            view.visibility = View.VISIBLE
            view.text = value
        }
    }

    /**
     * ImageUtils2.loadImage is called only when a URL is present, and the logo view is hidden
     * otherwise.
     */
    private fun bindLogo(logoUrl: String?, view: CircularImageView) {
        if (logoUrl.isNullOrEmpty()) {
            view.visibility = View.GONE
        } else {
            view.visibility = View.VISIBLE
            ImageUtils2.loadImage(view, logoUrl)
        }
    }

    /**
     * Glide is bound to this activity's lifecycle and decodes the URL to a Bitmap; the card
     * background is replaced only when the load succeeds.
     */
    private fun loadBackground(imageUrl: String) {
        Glide.with(this)
            .asBitmap()
            .load(imageUrl)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?) {
                    // Passing resources gives the drawable the display density; as a background it
                    // is stretched to the card's bounds.
                    val background = BitmapDrawable(resources, resource)
                    findViewById<CardView>(R.id.cv_poster).background = background
                }

                // The card keeps the last background it was given when Glide clears this target.
                override fun onLoadCleared(placeholder: Drawable?) {
                    // no-op
                }
            })
    }
    // endregion

    // region: args
    private fun loadArguments() {
        // Without the extra, posterItem stays null.
        if (intent.hasExtra(PARAM_POSTER_ITEM)) {
            posterItem = intent.getParcelableExtra(PARAM_POSTER_ITEM)
        }
        // These defaults are what EditPosterSheet receives until the user saves an edit.
        orgName = getString(R.string.app_name)
        phoneNo = getPhoneNumber()
    }
    // endregion

    // region: share
    private fun getPosterBitmap(): Bitmap {
        // Captures the card exactly as it is drawn now, so a background that has not finished
        // loading is absent from the image.
        val card = findViewById<CardView>(R.id.cv_poster)
        card.isDrawingCacheEnabled = true
        card.buildDrawingCache()
        // The drawing cache is a bitmap of the card at its current on-screen size.
        val bitmap = card.drawingCache
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        return bitmap
    }

    private fun savePosterToCache() {
        try {
            // Refers to the cache directory itself; the share callbacks rebuild this same path, so
            // the two must change together.
            val cachePath = File(cacheDir, ".")
            cachePath.mkdirs()
            // Overwrites image.png each time, so only the most recent poster is kept.
            val outputStream = FileOutputStream("$cachePath/image.png")
            getPosterBitmap().compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            outputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    private fun showShareSheet() {
        DownloadAndShareBottomSheet.newInstance().showBottomSheet("DownloadAndShareBottomSheet", this)
    }
    // endregion

    // region: click handlers
    private fun setupClickListeners() {
        findViewById<LinearLayout>(R.id.ll_edit).setOnClickListener {
            if (posterItem != null) {
                val id = posterItem!!.id
                val type = posterItem!!.type
                trackEvent("Edit Poster Click", id, type, this)
            }
            // The sheet receives the current name, phone and shared flags, and reports back to
            // this activity through onSaved.
            EditPosterSheet.create(posterItem!!, orgName, phoneNo, posterState)
                .apply { listener = this@EditPosterActivity }
                .showBottomSheet("EditPosterBottomSheet", this)
        }
        findViewById<LinearLayout>(R.id.ll_share_whatsapp).setOnClickListener {
            if (posterItem != null) {
                val id = posterItem!!.id
                val type = posterItem!!.type
                trackEvent("SharePoster Click", id, type, this)
            }
            // Writing the image before the sheet opens ensures every share callback finds
            // image.png in the cache.
            savePosterToCache()
            showShareSheet()
        }
    }
    // endregion

    // region: helpers
    private fun getPhoneNumber(): String {
        return getUserPhone().normalizePhone()
    }

    private fun String.normalizePhone(): String {
        // Strips a leading country code. A 12-character value drops two characters, so
        // 911234567890 becomes 1234567890. A 13-character value containing '+' drops three, so
        // +911234567890 becomes 1234567890. Any other length is returned unchanged.
        if (length == 12) return this.substring(2, this.length)
        if (length == 13 && contains("+")) return this.substring(3, this.length)
        return this
    }
    // endregion

    // region: share sheet callbacks
    override fun onDownloadClick() {
        // posterItem must be non-null here.
        trackEvent("Download Poster Click", posterItem!!.id, posterItem!!.type, this)
        // With permission, the poster is rendered again from the card instead of being read from
        // the cached image.png.
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showToast(getString(R.string.downloading))
            try {
                AttachmentDownloader.saveBitmapAsPoster(getPosterBitmap(), this, "poster")
                showToast(getString(R.string.download_completed))
            } catch (e: IOException) {
                e.printStackTrace()
                showToast(getString(R.string.download_failed))
            }
        } else {
            // Without permission it only requests one, with request code 345, and returns without
            // saving anything.
            requestPermissions(345, *viewModel.getPermissionEnums(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        }
    }

    override fun onWhatsAppClick() {
        posterItem?.let { trackEvent("Poster WhatsappShareClick", it.id, it.type, this) }
        // Rebuilds the path written by savePosterToCache; getUriForFile throws unless the
        // FileProvider authority covers the cache directory.
        val cachePath = File(cacheDir, ".")
        val newFile = File(cachePath, "image.png")
        val contentUri = FileProvider.getUriForFile(this, resources.getString(R.string.valmera_provider_authority), newFile)
        // The template has two placeholders: *** receives the app name and $$$ receives a link
        // carrying the org code.
        val shareMessage = resources.getString(R.string.share_poster_message)
            .replace("***", getString(R.string.app_name))
            .replace(
                "\$\$\$",
                "http://poster-share.example/app/home/app/home?orgCode=" + getString(R.string.valmera_org_code)
            )
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            // The read grant lets the receiving app open the content URI without needing storage
            // permission of its own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(contentUri, contentResolver.getType(contentUri))
            intent.putExtra(Intent.EXTRA_STREAM, contentUri)
            intent.putExtra(Intent.EXTRA_TEXT, shareMessage)
            // Limiting the intent to this package makes startActivity throw when the app is not
            // installed; the fallback shares only the text through ShareUtils, without the image.
            intent.setPackage("com.whatsapp")
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            ShareUtils.getInstance().shareMessage(shareMessage, this)
        }
    }

    override fun onFacebookClick() {
        posterItem?.let { trackEvent("Poster FacebookShareClick", it.id, it.type, this) }
        val cachePath = File(cacheDir, ".")
        val newFile = File(cachePath, "image.png")
        val contentUri = FileProvider.getUriForFile(this, resources.getString(R.string.valmera_provider_authority), newFile)
        val shareMessage = resources.getString(R.string.share_poster_message)
            .replace("***", getString(R.string.app_name))
            .replace(
                "\$\$\$",
                "http://poster-share.example/app/home/app/home?orgCode=" + getString(R.string.valmera_org_code)
            )
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(contentUri, contentResolver.getType(contentUri))
            intent.putExtra(Intent.EXTRA_STREAM, contentUri)
            intent.putExtra(Intent.EXTRA_TEXT, shareMessage)
            intent.setPackage("com.facebook.katana")
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Unlike the WhatsApp path, the fallback here shares nothing and only shows a toast.
            showToast(getString(R.string.facebook_not_installed))
        }
    }

    override fun onMoreOptionClick() {
        posterItem?.let { trackEvent("Poster MoreApps Share Click", it.id, it.type, this) }
        val cachePath = File(cacheDir, ".")
        val newFile = File(cachePath, "image.png")
        val contentUri = FileProvider.getUriForFile(this, resources.getString(R.string.valmera_provider_authority), newFile)
        val shareMessage = resources.getString(R.string.share_poster_message)
            .replace("***", getString(R.string.app_name))
            .replace(
                "\$\$\$",
                "http://poster-share.example/app/home/app/home?orgCode=" + getString(R.string.valmera_org_code)
            )
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.setDataAndType(contentUri, contentResolver.getType(contentUri))
        intent.putExtra(Intent.EXTRA_STREAM, contentUri)
        intent.putExtra(Intent.EXTRA_TEXT, shareMessage)
        // No package is set, so the chooser lists every app that accepts ACTION_SEND with this
        // type.
        startActivity(Intent.createChooser(intent, getString(R.string.choose_app)))
    }
    // endregion

    // region: analytics
    private fun trackEvent(action: String, posterId: Int, posterType: String?, context: Context) {
        // Any exception while building or sending the event goes to ErrorLogger and is swallowed,
        // so a tracking failure never interrupts the click that triggered it.
        try {
            val props = HashMap<String, Any>()
            props["ACTION"] = action
            props["POSTER_ID"] = posterId
            // The key is omitted rather than stored as null because the map holds non-null values.
            if (posterType != null) props["POSTER_TYPE"] = posterType
            props["CT_APP_VERSION"] = "1.4.28.1"
            AnalyticsTracker2.trackEvent(context, props)
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }
    // endregion
}
