/*
 * Lets the user edit one profile section, received as a parcelable inside a bundle extra and shown
 * as a list of subsection rows. Rows change the section's subsection list through
 * updateSubSection, clearFile and onActivityResult. The list adapter is built once, at creation.
 * On Save, editable fields are checked in order, and the first failure shows an error and stops. A
 * valid list is handed to UploadSectionsTask (after a confirmation dialog for the "Bank Details"
 * section), and onProfileSaved returns the edited model to the caller as the activity result.
 */
package co.valmera.app.ui.common.edituserprofile

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.studentprofile.info.InfoAdapterModel
import co.valmera.app.data.model.studentprofile.info.InfoItemModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.common.utils.decoration.SpacesItemDecoration
import co.valmera.app.ui.common.utils.ConfirmDialog2
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.AttachmentDownloader
import co.valmera.app.utils.DateUtils
import co.valmera.app.utils.FileUtils
import co.valmera.edut.R
import com.b.a
import com.b.c
import com.b.g_2
import java.io.File
import javax.inject.Inject

class EditUserProfile : BaseActivity(), EditUserProfileView {

    /**
     * Section being edited; its subsection list is written by the row callbacks and file results
     * and is handed to the upload task.
     */
    private var infoAdapterModel: InfoAdapterModel? = null
    /**
     * Assigned only in setupAdapter, and only when the section has subsections; the notify calls
     * below rely on that.
     */
    private lateinit var adapter: EditUserProfileAdapter

    @Inject
    lateinit var presenter: EditUserProfilePresenter<EditUserProfileView>

    /**
     * Must match the whole value: five capitals, four digits, one capital. "ABCDE1234F" matches,
     * while "abcde1234f" and "ABCDE12345" do not.
     */
    val panPattern = Regex("[A-Z]{5}[0-9]{4}[A-Z]")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_user_profile)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowTitleEnabled(false)
        }
        // The caller sends a Bundle under EXTRA_PARAMS_DATA with the parcelable stored under the
        // same key inside it; onProfileSaved writes the result back in the same shape.
        val params = intent.getBundleExtra(EXTRA_PARAMS_DATA) 
        infoAdapterModel = params?.getParcelable(EXTRA_PARAMS_DATA)
        findViewById<TextView>(R.id.toolbar_title).text = "Edit ${infoAdapterModel?.getSectionName()}"
        // Injects the presenter and attaches this view; pickFile and the upload task use the
        // presenter later.
        attachPresenter()
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(SpacesItemDecoration(resources.getDimension(R.dimen.ayp_16dp).toInt(), 1))
        setupAdapter()
    }



    private fun attachPresenter() {
        getActivityComponent().inject(this)
        presenter.onAttach(this)
    }

    private fun setupAdapter() {
        infoAdapterModel?.getSubSections()?.let {
            adapter = EditUserProfileAdapter(it, this, this)
            findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
            // The cache size equals the row count, so every row's view can stay cached instead of
            // being rebound when it scrolls off.
            findViewById<RecyclerView>(R.id.recyclerView).setItemViewCacheSize(it.size)
        }
    }

    /**
     * Replaces the row at position in the section's list; with notifyAdapter false the model
     * changes but the row is not rebound.
     */
    override fun updateSubSection(position: Int, item: InfoItemModel, notifyAdapter: Boolean) {
        infoAdapterModel?.getSubSections()?.set(position, item)
        if (notifyAdapter)
            adapter.notifyItemChanged(position)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_option, menu)
        // The shared single-option menu is reused, with its one item titled Save.
        menu.findItem(R.id.option_1).title = "Save"
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        } else if (item.itemId == R.id.option_1) {
            //Check Mandatory Data
            var isDataError = false
            // Only editable subsections are checked, in list order; the first one that fails shows
            // its error and returns, so later fields are not checked.
            infoAdapterModel?.getSubSections()?.filter { it.isValueEditable() == AppConstants.YesNo.YES.getValue() }?.forEach {
                if (!TextUtils.isEmpty(it.getValue())) {
                    when (it.getType()) {
                        AppConstants.FieldType.TEXT.getValue() -> {
                            // Aadhar values must be all digits and exactly 12 long: "1234 5678
                            // 9012" fails the digit check and "12345678901" fails the length
                            // check.
                            if (it.getKey().equals("aadhar_number", true)) {
                                if(!TextUtils.isDigitsOnly(it.getValue())){
                                    isDataError = true
                                    showError(it.getSubSectionName() + " should contain digit only.")
                                }else if (it.getValue()?.length != 12) {
                                    isDataError = true
                                    showError(it.getSubSectionName() + " should be of valid length.")
                                }
                            }
                            if (it.getKey().equals("pan_number", true)){
                                if(it.getValue()?.length != 10 || !panPattern.matches(it.getValue().toString())){
                                    isDataError = true
                                    showError(it.getSubSectionName() + " should be valid.")
                                }
                            }
                        }
                        AppConstants.FieldType.EMAIL.getValue() -> {
                            if (!DateUtils.isValidEmail(it.getValue())) {
                                isDataError = true
                                showError(it.getSubSectionName() + " should be valid email.")
                            }
                        }
                        AppConstants.FieldType.PERCENT.getValue() -> {
                            if (!DateUtils.isValidPercentage(it.getValue())) {
                                isDataError = true
                                showError(it.getSubSectionName() + " should be valid percentage.'")
                            }
                        }
                        AppConstants.FieldType.MOBILE.getValue() -> {
                            // The value has already passed isEmpty, so this only catches
                            // whitespace: "   " is not empty but trims to "" and is rejected.
                            if (it.getValue().toString().trim().isEmpty()) {
                                isDataError = true
                                showError(it.getSubSectionName() + " should be valid mobile.")
                            }
                        }
                    }
                    if (isDataError)
                        return true
                } else{
                    if(it.isMandatory() == AppConstants.YesNo.YES.getValue()) {
                        showError(it.getSubSectionName().plus(" is mandatory."))
                        return true
                    }
                }
            }

            // The "Bank Details" section, in any letter case, asks for confirmation first; every
            // other section starts uploading at once.
            if (infoAdapterModel?.getSectionName()?.equals("Bank Details", true) == true) {
                onSaveClicked()
            } else {
                showLoading()
                uploadSubSections()
            }

            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * The user id comes from the launching intent and is -1 when absent; the task uploads picked
     * files and then calls presenter.onUploadComplete.
     */
    private fun uploadSubSections() {
        infoAdapterModel?.getSubSections()?.let {it ->
            UploadSectionsTask(it, presenter, intent.getIntExtra(USER_ID, -1)).execute()
        }
    }

    private fun onSaveClicked() {
        // Confirm starts the same loading and upload path as the other sections; Cancel does
        // nothing and leaves the edits on screen.
        val confirmationDialogView = ConfirmDialog2(this, 3, R.drawable.ic_error_new, "Confirm bank account details",
                "Please cross check the bank account details added",
                "CONFIRM", object : ConfirmDialog2.ConfirmDialogListener {
            override fun onPositiveButtonClicked(identifier: Int) {
                showLoading()
                uploadSubSections()
            }
            override fun onNegativeButtonClicked(identifier: Int) {}
        }, true, "CANCEL", true)

        confirmationDialogView.show()
    }

    /**
     * Puts the edited model back into the launching intent in the shape onCreate read it, and
     * returns it with RESULT_OK.
     */
    override fun onProfileSaved(baseResponseModel: BaseResponseModel) {
        val params = Bundle()
        params.putParcelable(EXTRA_PARAMS_DATA, infoAdapterModel)
        intent.putExtra(EXTRA_PARAMS_DATA, params)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is the index of the subsection that asked for a file; photo results are
        // read first, and document results only when there are none.
        if (data != null && resultCode == Activity.RESULT_OK) {
            var files = data.getParcelableArrayListExtra<Uri>("SELECTED_PHOTOS")
            if (files == null)
                files = data.getParcelableArrayListExtra("SELECTED_DOCS")

            val subSection = infoAdapterModel?.getSubSections()?.get(requestCode)
            if (files != null && files.size > 0 && subSection != null) {
                // Only the first selected item is kept; its path becomes the value, and the row is
                // flagged so UploadSectionsTask will upload it.
                val fileUri = files.first()
                subSection.setValue(FileUtils.getPathFromUri(this, fileUri.toString()))
                subSection.setUploadFile(true)

                infoAdapterModel?.getSubSections()!!.set(requestCode, subSection)
                adapter.notifyItemChanged(requestCode)
                showToast("File Selected successfully")
            }
        }
    }

    /**
     * Empties the value and clears the upload flag, so the upload task leaves this row alone.
     */
    override fun clearFile(position: Int) {
        infoAdapterModel?.getSubSections()?.get(position)?.let {
            it.setValue("")
            it.setUploadFile(false)
            infoAdapterModel?.getSubSections()?.set(position, it)
            adapter.notifyItemChanged(position)
        }
    }

    override fun pickFile(item: InfoItemModel) {
        // Without storage permission this only requests it, with code 345; the file is not opened
        // in this call.
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            openOrDownloadFile(item)
        else {
            askPermissions(345, *presenter.getPermissionEnums(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        }
    }

    /**
     * Empty values return at once. A value naming an existing local file is opened directly;
     * otherwise it is looked up by its name in the downloads folder.
     */
    private fun openOrDownloadFile(item: InfoItemModel) {
        if (item.getValue().isNullOrEmpty())
            return

        // A file that already exists on the device is opened directly
        var attachmentFile: File? = File(item.getValue().toString())
        if (attachmentFile != null && attachmentFile.exists()) {
            FileUtils.openFile(this, attachmentFile)
            return
        }

        val downloadPath = AttachmentDownloader.getDownloadsPath(this)
        // The name is taken after the last '/': "docs/id.pdf" gives "id.pdf". With no '/',
        // lastIndexOf is -1, so the whole value is used.
        val fileName = item.getValue().toString().substring(item.getValue().toString().lastIndexOf("/") + 1)
        attachmentFile = AttachmentDownloader.getDownloadFile(this, fileName)

        // When the file is not in downloads, the item value, download path and name go to g_2.y;
        // in the callback, MN hides loading and opens the file of that name from downloads, and a
        // hides loading and shows an error toast.
        if (attachmentFile != null && !attachmentFile.exists()) {
            showLoading()
            if (downloadPath != null) {
                g_2.y(item.getValue().toString(), downloadPath, fileName).aYU().a(object : c {
                    override fun MN() {
                        hideLoading()
                        val file = AttachmentDownloader.getDownloadFile(this@EditUserProfile, fileName)
                        file?.let { it1 -> FileUtils.openFile(this@EditUserProfile, it1) }
                    }

                    override fun a(error: a) {
                        hideLoading()
                        Toast.makeText(this@EditUserProfile, "Error while downloading File", Toast.LENGTH_SHORT).show()
                    }
                })
            }
        } else
            attachmentFile?.let { FileUtils.openFile(this, it) }
    }

    override fun getViewModel(): BaseViewModel? {
        return null
    }

    /**
     * Keys and request codes shared with callers; the private values are exposed through the
     * getters below.
     */
    companion object Constants {
        private val USER_ID = "USER_ID"
        private val EXTRA_PARAMS_DATA = "PARAMS_DATA"
        private val EXTRA_PARAMS_POSITION = "PARAMS_POSITION"
        private val EDIT_REQUEST_CODE = 2345
        private val SECOND_REQUEST_CODE = 2346
        const val RC_IMAGE_PERMS = 346
        const val RC_DOCUMENT_PERMS = 347

        fun getUserIdKey(): String {
            return USER_ID
        }

        fun getParamsDataKey(): String {
            return EXTRA_PARAMS_DATA
        }

        fun getParamsPositionKey(): String {
            return EXTRA_PARAMS_POSITION
        }

        fun getEditRequestCode(): Int {
            return EDIT_REQUEST_CODE
        }

        fun getSecondRequestCode(): Int {
            return SECOND_REQUEST_CODE
        }

    }

}
