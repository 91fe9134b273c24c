package droidninja.filepicker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Toast
import java.io.File

/**
 * Stand-in for the file picker library's screen (the library is not served here): lists the
 * files of the shared Documents and Download folders (Pictures and DCIM for photos) by name; the
 * ones checked, up to the builder's max count, go back as file Uris.
 */
class FilePickerActivity : Activity() {

    private lateinit var files: List<File>
    private lateinit var list: ListView

    override fun onCreate(savedInstanceState: Bundle?) {
        intent.getIntExtra("EXTRA_THEME", 0).let { if (it != 0) setTheme(it) }
        super.onCreate(savedInstanceState)
        val media = intent.getIntExtra(FilePickerConst.EXTRA_PICKER_TYPE, FilePickerConst.DOC_PICKER) == FilePickerConst.MEDIA_PICKER
        val folders = if (media) listOf(Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM)
        else listOf(Environment.DIRECTORY_DOCUMENTS, Environment.DIRECTORY_DOWNLOADS)
        files = folders.flatMap { Environment.getExternalStoragePublicDirectory(it).listFiles()?.toList() ?: emptyList() }
                .filter { it.isFile }.sortedBy { it.name.lowercase() }

        list = ListView(this)
        list.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, files.map { it.name })
        val done = Button(this)
        done.text = "Done"
        done.setOnClickListener { finishWithPicks(media) }
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        root.addView(list, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        root.addView(done)
        setContentView(root)
        title = if (media) "Select photos" else "Select documents"
    }

    private fun finishWithPicks(media: Boolean) {
        val checked = list.checkedItemPositions
        val picks = ArrayList<Uri>()
        for (i in files.indices) if (checked.get(i)) picks.add(Uri.fromFile(files[i]))
        val max = intent.getIntExtra(FilePickerConst.EXTRA_MAX_COUNT, 9)
        if (picks.size > max) {
            Toast.makeText(this, "You can pick at most $max", Toast.LENGTH_SHORT).show()
            return
        }
        val key = if (media) FilePickerConst.KEY_SELECTED_MEDIA else FilePickerConst.KEY_SELECTED_DOCS
        setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra(key, picks))
        finish()
    }
}
