/*
 * Shows a form that either adds a parent for a student or edits an existing parent's name. It
 * picks the mode from whether the launching intent carries a mobile number. In edit mode the
 * number is normalized and locked. In add mode the user may pick a contact, and the contact's
 * number is normalized the same way before it is copied into the fields. Save checks the fields
 * and hands them to the injected presenter. On success the presenter calls closeWithResult to
 * return RESULT_OK. The presenter is attached in onCreate before the buttons get listeners, so it
 * is ready on the first click.
 */
package co.valmera.app.ui.common.userprofile.editparent

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.tutor.studentDetails.addparent.AddParentFromContactsActivity
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DateUtils
import co.valmera.edut.R
import kotlinx.android.synthetic.main.activity_add_edit_parent.*
import javax.inject.Inject

class AddEditParentActivity : BaseActivity(), AddEditParentView {
    @Inject
    lateinit var presenter: AddEditParentPresenter<AddEditParentView>
    /**
     * Set only in onCreate, from whether a mobile number was passed, and decides on save whether
     * to update or add.
     */
    private var isEditMode = false
    /**
     * These defaults of -1 are overwritten from the intent, which also falls back to -1 when the
     * extra is absent, and -1 is forwarded as is.
     */
    private var studentId: Int? = -1
    private var parentId: Int? = -1
    private var userName: String? = ""
    private var mobileNumber: String? = ""
    override fun getViewModel(): BaseViewModel? {
        return null
    }

    private fun setupPresenter() {
        getActivityComponent().inject(this)
        presenter.onAttach(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_edit_parent)
        setupPresenter()
        studentId = intent.getIntExtra("EXTRA_STUDENT_ID", -1)
        parentId = intent.getIntExtra("EXTRA_PARENT_ID", -1)
        userName = intent.getStringExtra("EXTRA_USER_NAME")
        mobileNumber = intent.getStringExtra("EXTRA_USER_NUMBER")
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        etName?.setText(userName)
        if (!TextUtils.isEmpty(mobileNumber)) {
            // Strips everything but digits, e.g. "+91 98765-43210" becomes "919876543210". That is
            // 12 digits starting with 91, so the prefix is dropped, giving "9876543210". Longer
            // numbers of any other shape are kept unchanged.
            mobileNumber = mobileNumber?.replace("[^0-9]".toRegex(), "")?.trim { it <= ' ' }
            if (mobileNumber!!.length > 10) {
                if (mobileNumber!!.startsWith("91") && mobileNumber!!.length == 12) {
                    mobileNumber = mobileNumber?.substring(2)
                }
            }
            etNumber?.setText(mobileNumber)
            // In edit mode the number cannot be changed, because the update request identifies the
            // parent by parentId.
            etNumber?.isEnabled = false
            etNumber?.setBackgroundResource(R.drawable.shape_rectangle_disabled)
            isEditMode = true
            supportActionBar?.setTitle("Edit Parent")
        } else {
            isEditMode = false
            supportActionBar?.setTitle("Add Parent")
            etNumber?.setBackgroundResource(R.drawable.shape_rectangle_gray_outline_r2)
            // The contacts shortcut and banner are shown only in add mode.
            llAddFromContacts.visibility = View.VISIBLE
            tvBanner.visibility = View.VISIBLE
        }
        llAddFromContacts.setOnClickListener {
            val intent = Intent(this@AddEditParentActivity, AddParentFromContactsActivity::class.java)
            intent.putExtra("IS_FROM_ADD_EDIT_PARENT", true)
            // Request code 101 is the one onActivityResult checks for.
            startActivityForResult(intent, 101)
        }
        btnSave.setOnClickListener {
            hideKeyboard()
            // Checks run in order: empty name, empty number, name under 3 characters, number not
            // exactly 10 characters. The first failure shows its message and nothing is sent.
            if (TextUtils.isEmpty(etName.text)) {
                showError("Name cannot be empty!")
                return@setOnClickListener
            } else if (TextUtils.isEmpty(etNumber.text)) {
                showError("Mobile number cannot be empty!")
                return@setOnClickListener
            } else if (etName.text!!.length < 3) {
                showError("Name should be at least 3 character long")
            } else if (etNumber.text!!.length != 10) {
                showError("Mobile should be 10 digits!")
            } else {
                val name = etName.text.toString()
                val number = etNumber.text.toString()
                if (isEditMode) {
                    // An update sends the parent's id with the PARENT role value, while an add
                    // sends the student's id instead.
                    presenter.updateParent(name, number, parentId ?: -1, AppConstants.UserRole.PARENT.value)
                } else {
                    presenter.addParent(name, number, studentId ?: -1)
                }
            }
        }
        btnCancel.setOnClickListener { onBackPressed() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Accepts only a successful result from the contacts picker that carries both a name and a
        // number extra.
        if (resultCode == RESULT_OK && requestCode == 101 && data != null && data.hasExtra("name") && data.hasExtra("number")) {
            val name = data.getStringExtra("name")
            // Applies the same digit-only and leading-91 normalization as onCreate, so "+91 98765
            // 43210" fills in as "9876543210".
            var number = data.getStringExtra("number")?.replace("[^0-9]".toRegex(), "")?.trim { it <= ' ' }
            if (number != null && number.length > 10 && number.startsWith("91") && number.length == 12) {
                number = number.substring(2)
            }
            if (name != null && number != null) {
                fillFields(name, number)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Only sets the text, so isEditMode is unchanged and a save still adds a new parent.
     */
    fun fillFields(name: String, mobile: String) {
        etName.setText(name)
        etNumber.setText(mobile)
    }

    /**
     * The presenter calls this after a successful request, so the caller sees RESULT_OK and can
     * refresh.
     */
    override fun closeWithResult() {
        setResult(RESULT_OK)
        finish()
    }

    /**
     * The presenter reads this while building the add-parent request body.
     */
    override fun getCountryCode(): String {
        return DateUtils.getCountryZipCode(this)
    }
}
