/*
 * Image helpers that decode Base64 image data, download images through DownloadManager, save
 * bitmaps to the shared Pictures collection, share images through a chooser or WhatsApp, and load
 * URLs into views with Glide. Downloading and sharing are linked by savedActions: downloadImage
 * records an action for each download id, and shareScannedImage later reads it to decide whether a
 * finished file is shared. The two calls must therefore run in that order within the same process.
 * The other helpers keep no state.
 */
package co.valmera.app.utils

import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.util.TypedValue
import android.widget.Toast
import co.valmera.app.data.model.leaderboard.WhatsAppSharingContent
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.text.DateFormat
import java.util.Date
import kotlin.math.roundToInt

object ImageUtils {
    /**
     * Maps each download id to its action string; downloadImage fills it and shareScannedImage
     * reads it. It lives only in memory, so it starts empty whenever the process starts.
     */
    private val savedActions = HashMap<Long, String>()
    fun decodeBase64Bitmap(bas64EncodedData: String): Bitmap? {
        // The input is decoded twice: the outer Base64 yields text such as a data URI
        // "header,payload", and the second comma-separated part is decoded again into image bytes.
        // Text without a comma gives null, and BitmapFactory also returns null when the bytes are
        // not an image.
        val splitImageData = String(Base64.decode(bas64EncodedData,Base64.DEFAULT)).split(",")
        return if (splitImageData.size < 2) null else {
            val imageBytes = Base64.decode(splitImageData[1], Base64.DEFAULT)
            BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
        }
    }

    private fun decodeBase64Url(encodedString: String): String {
        return String(Base64.decode(encodedString,Base64.DEFAULT))
    }

    /**
     *  Downloads image using [DownloadManager]
     *  @param encodedUrl       Base64 encoded image url
     *  @param context          Application context (sometimes activity context will also work)
     *  @param action           string to determine which action to perform after downloading
     *  @param title            string which will be used as file name and will be shown in system's notification bar
     */
    fun downloadImage(encodedUrl: String, context: Context, action: String, title: String?) {
        val imageUrl = decodeBase64Url(encodedUrl)
        try {
            // A null or empty title falls back to the current time in milliseconds, which then
            // names both the notification and the saved .jpg file.
            val fileTitle = if (title != null && title.isNotEmpty()) title else System.currentTimeMillis().toString()
            val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager?
            val uri = Uri.parse(imageUrl)

            val request = DownloadManager.Request(uri)
                    .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI)
                    .setTitle(fileTitle)
                    .setMimeType("image/jpeg")
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES,File.separator + fileTitle + ".jpg")

            // enqueue returns the id that shareScannedImage expects. When the service is
            // unavailable, nothing is enqueued and no action is recorded.
            val downloadId = downloadManager?.enqueue(request)
            downloadId?.let {
                savedActions[it] = action
            }
        } catch (e: Exception) {
        }
    }

    /**
     *  Shares the downloaded file
     *  @param absolutePath Absolute path of the file to be shared
     *  @param context      Application context (sometimes activity context will also work)
     *  @param downloadId   id of the corresponding downloaded file (to use to perform appropriate action)
     */
    fun shareScannedImage(absolutePath: String, context: Context, downloadId: Long) {
        // Shares only downloads recorded by downloadImage whose action is anything other than
        // "ACTION_IMAGE_SAVE"; unknown ids and save-only downloads are left alone. Scanning first
        // gives the file a content Uri, which the callback hands to shareImageUri.
        if (savedActions.containsKey(downloadId) && savedActions[downloadId] != "ACTION_IMAGE_SAVE") {
            MediaScannerConnection.scanFile(context,arrayOf(absolutePath), null) { scannedPath: String?, uri1: Uri? -> shareImageUri(context,scannedPath,uri1) }
        }
    }

    /** Shares File stored at given [Uri]*/
    private fun shareImageUri(context: Context, path: String?, uri: Uri?) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "image/png"
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        val chooser = Intent.createChooser(intent, "Share")
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context such as the application context.
        if (context !is android.app.Activity) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
    }

    fun saveImageToPictures(bitmap: Bitmap, context: Context, title: String?) {
        val fileName = if (title.isNullOrEmpty()) System.currentTimeMillis().toString() + ".jpg" else "$title.jpg"
        var fos: OutputStream? = null
        // From Android Q the image goes through MediaStore with a relative path under Pictures;
        // older versions write a File directly into the public Pictures directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            context.contentResolver?.also { resolver ->
                val contentValues = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                    put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg")
                    put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                }
                val imageUri: Uri? = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), contentValues)
                fos = imageUri?.let { resolver.openOutputStream(it) }
            }
        } else {
            val imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            val image = File(imagesDir, fileName)
            fos = FileOutputStream(image)
        }

        // fos stays null when the MediaStore insert or openOutputStream fails, and then nothing is
        // written and no toast appears. use closes the stream after compressing at JPEG quality
        // 100.
        fos?.use {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
            Toast.makeText(context, "Saved To Pictures", Toast.LENGTH_SHORT).show()
        }
    }

    fun shareBitmap(bitmap: Bitmap, context: Context) {
        try {
            // insertImage copies the bitmap into MediaStore, titled with the current date-time
            // text, and returns its content Uri as a string for the share intent.
            val bitmapPath = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, DateFormat.getDateTimeInstance().format(Date()), null)
            val bitmapUri = Uri.parse(bitmapPath)
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "image/png"
            intent.putExtra(Intent.EXTRA_STREAM, bitmapUri)
            context.startActivity(Intent.createChooser(intent, "Share"))
        } catch (e: Exception) { }
    }

    fun shareToWhatsApp(context: Context, sharingContent: WhatsAppSharingContent) {
        // A null result from insertImage ends the method without sharing anything.
        var path = MediaStore.Images.Media.insertImage(context.contentResolver,sharingContent.bitmap,DateFormat.getDateTimeInstance().format(Date()),null) ?: return
        val uri = Uri.parse(path)
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.setDataAndType(uri, context.contentResolver.getType(uri))
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        sharingContent.shareText?.let { intent.putExtra(Intent.EXTRA_TEXT, it) }
        // setPackage limits the intent to WhatsApp. If WhatsApp is missing, startActivity throws
        // ActivityNotFoundException and only the text, when present, is shared through ShareUtils.
        intent.setPackage("com.whatsapp")
        try {
            context.startActivity(intent)
        } catch (ex: ActivityNotFoundException) {
            sharingContent.shareText?.let { ShareUtils.getInstance().shareMessage(it,context) }
        }
    }

    fun dpToPx(dp: Float) : Int {
        // Uses the system display metrics, not a Context's, and rounds to the nearest pixel: 3dp
        // at density 1.5 gives 4.5, which roundToInt turns into 5.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
            Resources.getSystem().getDisplayMetrics()).roundToInt()
    }

    /** The colour given as "#RRGGBB", or fallback when it is missing. */
    fun setTextColor(view: android.widget.TextView, color: String?, fallback: String) {
        // The fallback replaces only null. An empty or malformed colour string still reaches
        // parseColor, which throws IllegalArgumentException.
        view.setTextColor(android.graphics.Color.parseColor(color ?: fallback))
    }

    /** Colours the drawable in place; nothing for no drawable. */
    fun setTint(drawable: android.graphics.drawable.Drawable?, color: Int) {
        // mutate gives this drawable its own state, so the tint does not spread to other drawables
        // that share the same resource.
        drawable?.let { androidx.core.graphics.drawable.DrawableCompat.setTint(it.mutate(), color) }
    }

    /** The image at url into view. */
    @JvmStatic
    fun loadImage(view: android.widget.ImageView, url: String?) {
        com.bumptech.glide.Glide.with(view).load(url).into(view)
    }

    /** The same as ImageUtils2.loadImage: a person's picture, or a placeholder. */
    fun loadImage(view: android.widget.ImageView, url: String?, name: String?) = ImageUtils2.loadImage(view, url, name)

    /** The image at url into view, the placeholder while it loads, when it fails or there is none. */
    fun load(view: android.widget.ImageView, url: String?, placeholder: Int) {
        // A null or empty URL skips Glide and shows the placeholder at once.
        if (url.isNullOrEmpty()) view.setImageResource(placeholder)
        else com.bumptech.glide.Glide.with(view).load(url).placeholder(placeholder).error(placeholder).into(view)
    }
}
