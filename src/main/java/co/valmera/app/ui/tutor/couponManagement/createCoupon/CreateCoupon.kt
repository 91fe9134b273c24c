/*
 * Runs the create-or-edit screen for a coupon. It reads a JSON coupon model from the launching
 * intent and lets the user set the name, code, public or private type, course scope, usage limits
 * and visibility. It then forwards the updated model as JSON to CouponCourseDetails. Every edit
 * runs validateForm, which sets buttonState, and the button click reads that state to either show
 * per-field errors or check the limits and call openCourseDetails. In create mode, typed codes go
 * through a PublishSubject to presenter.checkCouponCode, whose answer returns through
 * showCouponDetails or showCouponError. A limit of -1 means unlimited and is shown as the text
 * "Unlimited" with its checkbox checked.
 */
package co.valmera.app.ui.tutor.couponManagement.createCoupon

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import co.valmera.app.data.model.coupon.CouponCreateModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.tutor.couponManagement.couponCourseDetails.CouponCourseDetails
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListModel
import co.valmera.edut.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import kotlinx.android.synthetic.main.coupon_creation.*
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Implements CreateCouponMvpView so the presenter can report the result of a coupon code lookup
 * back to this screen.
 */
class CreateCoupon : BaseActivity(), CreateCouponMvpView {

    companion object {
    }

    /**
     * Set by activityComponent in injectDependencies; it must be injected before onAttach and
     * before any code lookup runs.
     */
    @Inject
    lateinit var presenter: CreateCouponPresenter<CreateCouponMvpView>
    /**
     * One dialog serves both info icons; its three texts are rebound from buildInfoTexts each time
     * before it is shown.
     */
    var bottomSheetDialog: BottomSheetDialog? = null
    private var bottomSheetView: View? = null


    /**
     * Parsed from the PARAM_COUPON_BUNDLE extra. collectFormData writes the form values into this
     * same object, so fields it does not touch keep the values from the bundle.
     */
    private var couponCreateModel: CouponCreateModel? = null
    /**
     * Holds the last result of collectFormData, which is serialized into the intent for the next
     * screen.
     */
    private var updatedModel: CouponCreateModel? = null

    /**
     * Set only in edit mode, from the PARAM_COUPON_CODE extra, and used to prefill the form.
     */
    private var editCouponModel: CouponListModel? = null

    /**
     * The subscription to searchSubject; onDestroy disposes it. Both stay null in edit mode
     * because setupCouponCodeSearch is not called.
     */
    private var disposable: Disposable? = null
    private var searchSubject: PublishSubject<String>? = null
    /**
     * The checkbox listeners are kept as fields so populateEditFields can detach and reattach them
     * around checkbox changes it makes in code.
     */
    private var perStudentListener: CompoundButton.OnCheckedChangeListener? = null
    private var unlimitedListener: CompoundButton.OnCheckedChangeListener? = null

    /**
     * Holds 0 before the first validation, 1 when the form is invalid and 2 when it is valid. The
     * button stays enabled in both states, so a tap on an invalid form shows the field errors
     * instead of doing nothing.
     */
    var buttonState: Int = 0
    private val gson = Gson()

    private var isEditMode = false

    /**
     * Both keys only select which texts buildInfoTexts returns for the bottom sheet.
     */
    private var couponTypeKey = "COUPON_TYPE_INFO"
    private var couponMinimumKey = "COUPON_MINIMUM_INFO"


    /**
     * Sets the create-mode title; onCreate replaces it afterwards in edit mode.
     */
    private fun setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Create Coupon Code"
    }


    /**
     * The toolbar's up arrow behaves exactly like the back button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * setContentView must run before any synthetic view reference is used, and injectDependencies
     * must run before the presenter is touched.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coupon_creation)
        injectDependencies()
        setupToolbar()
        setupBottomSheet()
        setupInfoIcons()

        // The model arrives as a JSON string rather than a parcelable, so both screens must agree
        // on the CouponCreateModel shape.
        couponCreateModel =
            gson.fromJson(intent.getStringExtra("PARAM_COUPON_BUNDLE"), CouponCreateModel::class.java)


        // A missing extra means create mode.
        isEditMode = intent.getBooleanExtra("PARAM_EDIT_COUPON", false)


        if (isEditMode) {
            supportActionBar?.setTitle("Edit Coupon Code")
            editCouponModel = gson.fromJson(
                intent.getStringExtra("PARAM_COUPON_CODE"),
                CouponListModel::class.java
            )
            // Runs before the text watchers and checkbox listeners are attached, so prefilling
            // does not fire them; populateEditFields calls validateForm itself. At this point both
            // listener fields are still null.
            populateEditFields(editCouponModel)
        }

        // The availability lookup is wired only when creating, because edit mode disables the code
        // field.
        if (!isEditMode) {
            setupCouponCodeSearch()
        }


        // All four fields share mTextWatcher, whose afterTextChanged re-runs validateForm on every
        // edit.
        couponName.addTextChangedListener(mTextWatcher)
        couponCode.addTextChangedListener(mTextWatcher)
        editStudentMaximum.addTextChangedListener(mTextWatcher)
        editCodeMaximum.addTextChangedListener(mTextWatcher)


        // On every toggle this makes the per-student field editable again and unchecks the
        // per-student box. Unchecking that box fires perStudentListener if it was checked, which
        // also writes "1". Checking switches the code limit to "Unlimited" and reveals the
        // per-student row. Unchecking resets the code limit to "1000" and the per-student limit to
        // "1", and hides that row.
        unlimitedListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
            editStudentMaximum.isFocusable = true
            editStudentMaximum.isFocusableInTouchMode = true
            editStudentMaximum.isClickable = true
            chk_per_student.isChecked = false


            couponName.clearFocus()
            couponCode.clearFocus()
            editCodeMaximum.clearFocus()
            editStudentMaximum.clearFocus()

            if (isChecked) {
                editCodeMaximum.setText("Unlimited")
                Toast.makeText(this, "Usage set to unlimited!", Toast.LENGTH_SHORT).show()
                rl_usage_per_student_checkbox.visibility = View.VISIBLE
                chk_per_student.isChecked = false
                editCodeMaximum.isFocusable = false
                editCodeMaximum.isFocusableInTouchMode = false
                editCodeMaximum.isClickable = false
            } else {
                editCodeMaximum.setText("1000")
                editCodeMaximum.setSelection(editCodeMaximum.text.toString().length)
                rl_usage_per_student_checkbox.visibility = View.GONE
                editStudentMaximumError.visibility = View.GONE
                editStudentMaximum.setText("1")
                editStudentMaximum.setSelection(1)
                editCodeMaximum.isFocusable = true
                editCodeMaximum.isFocusableInTouchMode = true
                editCodeMaximum.isClickable = true
            }
        }

        chk_coupon_unlimited.setOnCheckedChangeListener(unlimitedListener)

        // Tapping the label flips the checkbox, which goes through unlimitedListener just like a
        // tap on the box.
        tv_chk_coupon_unlimited.setOnClickListener {
            chk_coupon_unlimited.isChecked = !chk_coupon_unlimited.isChecked
        }

        // Checking locks the per-student field at "Unlimited"; unchecking restores an editable
        // value of "1".
        perStudentListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->

            couponName.clearFocus()
            couponCode.clearFocus()
            editCodeMaximum.clearFocus()
            editStudentMaximum.clearFocus()

            if (isChecked) {
                editStudentMaximum.setText("Unlimited")
                editStudentMaximum.isFocusable = false
                editStudentMaximum.isFocusableInTouchMode = false
                editStudentMaximum.isClickable = false

            } else {
                editStudentMaximum.setText("1")
                editStudentMaximum.setSelection(1)
                editStudentMaximum.isFocusable = true
                editStudentMaximum.isFocusableInTouchMode = true
                editStudentMaximum.isClickable = true

            }
        }
        chk_per_student.setOnCheckedChangeListener(perStudentListener)

        tv_chk_per_student.setOnClickListener {
            chk_per_student.isChecked = !chk_per_student.isChecked
        }


        // Uppercasing with setText fires the text watchers, so validateForm recomputes buttonState
        // before it is read below. In create mode it also sends the code to the availability
        // lookup again.
        button.setOnClickListener {

            couponCode.setText(couponCode.text.toString().toUpperCase())
            couponCode.setSelection(couponCode.text.toString().length)

            // These checks repeat the rules in validateForm, but report a specific message for
            // each field: the name needs at least 3 characters and the code at least 5 after
            // trimming.
            if (buttonState != 2) {
                // Form is incomplete: show the error for every invalid field

                if (couponName.text.toString().trim().isEmpty()) {
                    couponNameError.visibility = View.VISIBLE
                    couponNameError.text = "*This field is required"
                } else if (couponName.text.toString().trim().length < 3) {
                    couponNameError.visibility = View.VISIBLE
                    couponNameError.text = "*Offer name should have atleast 3 characters"
                } else {
                    couponNameError.visibility = View.GONE
                }


                if (couponCode.text.toString().trim().isEmpty()) {
                    couponCodeError.visibility = View.VISIBLE
                    couponCodeError.text = "*This field is required"
                } else if (couponCode.text.toString().trim().length < 5) {
                    couponCodeError.visibility = View.VISIBLE
                    couponCodeError.text = "*Coupon code should have atleast 5 characters"
                } else {
                    couponCodeError.visibility = View.GONE
                }


                // An empty value needs input and a numeric 0 is rejected. The text "Unlimited" in
                // any case counts as valid and clears the error.
                if (editStudentMaximum.text.toString().trim().isEmpty()) {
                    editStudentMaximumError.visibility = View.VISIBLE
                    editStudentMaximumError.text = "*This field is required"
                } else if (!(editStudentMaximum.text.toString().trim().isBlank())
                    && !(editStudentMaximum.text.toString().trim().equals("Unlimited", ignoreCase = true))
                ) {
                    if (editStudentMaximum.text.toString().trim().toInt() == 0) {
                        editStudentMaximumError.visibility = View.VISIBLE
                        editStudentMaximumError.text = "*Usage per student should not be 0"
                    } else {
                        editStudentMaximumError.visibility = View.GONE
                    }
                } else {
                    editStudentMaximumError.visibility = View.GONE
                }


                // The same rules as the per-student limit: required, and not 0 unless the value is
                // "Unlimited".
                if (editCodeMaximum.text.toString().trim().isEmpty()) {
                    editCodeMaximumError.visibility = View.VISIBLE
                    editCodeMaximumError.text = "*This field is required"
                } else if (!(editCodeMaximum.text.toString().trim().equals("Unlimited", ignoreCase = true))) {
                    if (!(editCodeMaximum.text.toString().trim().isBlank())) {
                        if (editCodeMaximum.text.toString().trim().toInt() == 0) {
                            editCodeMaximumError.visibility = View.VISIBLE
                            editCodeMaximumError.text = "*Number of times code can be used should not be 0"
                        } else {
                            editCodeMaximumError.visibility = View.GONE
                        }
                    } else {
                        editCodeMaximumError.visibility = View.GONE
                    }
                }

                // The toast appears whenever the form is not in state 2, alongside whatever field
                // errors were set above.
                showToast("Enter all compulsory fields")

            } else if (buttonState == 2) {
                // An unlimited code limit skips the comparison. Otherwise both limits are compared
                // as numbers: a code limit of 10 with a per-student limit of 20 shows the error,
                // while 20 and 20 pass because equal values are allowed.
                if (chk_coupon_unlimited.isChecked) {
                    openCourseDetails()

                } else if (editCodeMaximum.text.trim().isBlank() || editStudentMaximum.text.trim().isBlank()) {
                    openCourseDetails()

                } else if (editCodeMaximum.text.toString().toInt() < editStudentMaximum.text.toString().toInt()) {
                    showError("Number of times code be used must be greater than Usage for student")

                } else {
                    openCourseDetails()
                }
            }


        }
    }

    /**
     * Clears leftover errors, gathers the form into updatedModel and passes it on with the edit
     * flag. The PARAM_COUPON_TYPE extra comes from the type radios combined with the scope radios;
     * for example, private with specific courses gives "PRIVATE_STUDENT_SPECIFIC_COURSES". If no
     * radio in either pair is checked, no activity is started.
     */
    private fun openCourseDetails() {
        clearErrorMessages()
        val intent = Intent(this, CouponCourseDetails::class.java)
        updatedModel = collectFormData()
        intent.putExtra("PARAM_COUPON_BUNDLE", gson.toJson(updatedModel))
        intent.putExtra("PARAM_EDIT_COUPON", isEditMode)

        if (publicCoupon.isChecked && assignAll.isChecked) {
            intent.putExtra("PARAM_COUPON_TYPE", "PUBLIC_STUDENT_ALL_COURSES")
            startActivity(intent)
        }
        if (privateCoupon.isChecked && assignAll.isChecked) {
            intent.putExtra("PARAM_COUPON_TYPE", "PRIVATE_STUDENT_ALL_COURSES")
            startActivity(intent)
        }
        if (publicCoupon.isChecked && assignSpecific.isChecked) {
            intent.putExtra("PARAM_COUPON_TYPE", "PUBLIC_STUDENT_SPECIFIC_COURSES")
            startActivity(intent)
        }
        if (privateCoupon.isChecked && assignSpecific.isChecked) {
            intent.putExtra("PARAM_COUPON_TYPE", "PRIVATE_STUDENT_SPECIFIC_COURSES")
            startActivity(intent)
        }
    }

    /**
     * Hides the four inline errors but leaves their texts as they are.
     */
    private fun clearErrorMessages() {
        couponNameError.visibility = View.GONE
        couponCodeError.visibility = View.GONE
        editCodeMaximumError.visibility = View.GONE
        editStudentMaximumError.visibility = View.GONE
    }

    /**
     * Injection must happen before onAttach, because onAttach is called on the injected presenter.
     */
    private fun injectDependencies() {
        activityComponent.inject(this)
        presenter.onAttach(this)
    }

    /**
     * Adds a second watcher to the code field, next to mTextWatcher. A trimmed code of 5 or more
     * characters is pushed into searchSubject; a shorter one shows the minimum-length error and
     * hides the green tick.
     */
    private fun setupCouponCodeSearch() {

        couponCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().trim().length > 4) {

                    searchSubject?.onNext(s.toString().trim())

                    // Restores the default text while hiding the error, so later reveals start
                    // from the required-field message.
                    couponCodeError.text = "*This field is required"
                    couponCodeError.visibility = View.GONE
                } else {
                    couponCodeError.text = "*Coupon code should have atleast 5 characters"
                    couponCodeError.visibility = View.VISIBLE
                    greenTick.visibility = View.GONE

                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        // Entered codes are checked for availability off the main thread
        searchSubject = PublishSubject.create()
        // A debounce of 0 ms lets every emission through. Results are observed on the main thread,
        // so the blank branch can update views and the presenter is called from the main thread.
        disposable = searchSubject!!
            .debounce(0, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { query ->
                    if (!query.isBlank()) {
                        presenter.checkCouponCode(query)
                    } else {
                        greenTick.visibility = View.GONE
                        couponCodeError.text = "*This field is required"
                        couponCodeError.visibility = View.GONE
                    }
                },
                { error -> this.logError(error) }
            )
    }

    /**
     * Fills the form from an existing coupon and then locks the type radios and the code, so
     * neither can change while editing. The green tick is shown because the existing code needs no
     * availability lookup. A couponType other than "PRIVATE" or "PUBLIC" leaves both type radios
     * unchecked.
     */
    private fun populateEditFields(couponList: CouponListModel?) {
        couponList?.let {

            if (couponList.couponType == "PRIVATE") {
                privateCoupon.isChecked = true
            } else if (couponList.couponType == "PUBLIC") {
                publicCoupon.isChecked = true

            }
            disableView(publicCoupon)
            disableView(privateCoupon)
            couponName.setText(couponList.name.toString())
            couponName.setSelection(couponName.text.toString().length)
            couponCode.setText(couponList.code.toString())
            couponCode.setSelection(couponCode.text.toString().length)

            greenTick.visibility = View.VISIBLE

            disableView(couponCode)

            // A null or false isApplicableToAllCourses selects specific courses.
            if (couponList.isApplicableToAllCourses == true) {
                assignAll.isChecked = true

            } else {
                assignSpecific.isChecked = true
            }
            // A null totalLimit becomes 0, which validateForm then treats as invalid until the
            // user edits it.
            val usageForCode = couponList.totalLimit ?: 0

            // -1 stands for unlimited usage
            if (usageForCode == -1) {
                // The listener is removed so that checking the box in code does not run
                // unlimitedListener, which would reset both limits to their defaults.
                chk_coupon_unlimited.setOnCheckedChangeListener(null)
                chk_coupon_unlimited.isChecked = true
                editCodeMaximum.setText("Unlimited")
                editCodeMaximum.isFocusable = false
                editCodeMaximum.isFocusableInTouchMode = false
                editCodeMaximum.isClickable = false
                rl_usage_per_student_checkbox.visibility = View.VISIBLE
                chk_coupon_unlimited.setOnCheckedChangeListener(unlimitedListener)
            } else {
                editCodeMaximum.setText(usageForCode.toString())
                editCodeMaximum.setSelection(editCodeMaximum.text.toString().length)

                rl_usage_per_student_checkbox.visibility = View.GONE
            }


            // A null userLimit becomes 0, and -1 locks the field at "Unlimited", the same way as
            // the code limit above.
            val usageForStudent = couponList.userLimit ?: 0
            if (usageForStudent == -1) {
                chk_per_student.setOnCheckedChangeListener(null)
                chk_per_student.isChecked = true
                editStudentMaximum.setText("Unlimited")
                editStudentMaximum.isFocusable = false
                editStudentMaximum.isFocusableInTouchMode = false
                editStudentMaximum.isClickable = false

                chk_per_student.setOnCheckedChangeListener(perStudentListener)
            } else {
                editStudentMaximum.setText(usageForStudent.toString())
                editStudentMaximum.setSelection(editStudentMaximum.text.toString().length)
            }

            // A null isVisible leaves the toggle off.
            toggle.isChecked = couponList.isVisible ?: false

            // Needed because the text watchers are not yet attached here, so buttonState would
            // otherwise stay 0.
            validateForm()
        }
    }


    /**
     * Writes the form into couponCreateModel in place. A public coupon always applies to all
     * students and a private one does not. Scope is "all courses" unless specific is checked. A
     * checked unlimited box stores -1; otherwise the field text is parsed as an Int. The cast at
     * the end requires couponCreateModel to be non-null.
     */
    private fun collectFormData(): CouponCreateModel {
        couponCreateModel?.name = couponName.text.toString()
        couponCreateModel?.code = couponCode.text.toString()
        if (publicCoupon.isChecked) {
            couponCreateModel?.couponType = "PUBLIC"
            couponCreateModel?.isApplicableToAllStudents = true
        } else {
            couponCreateModel?.couponType = "PRIVATE"
            couponCreateModel?.isApplicableToAllStudents = false
        }
        couponCreateModel?.isApplicableToAllCourses = !assignSpecific.isChecked


        if (chk_coupon_unlimited.isChecked) {
            couponCreateModel?.totalLimit = -1
        } else {
            couponCreateModel?.totalLimit = editCodeMaximum.text.toString().toInt()
        }

        if (chk_per_student.isChecked) {
            couponCreateModel?.userLimit = -1
        } else {
            couponCreateModel?.userLimit = editStudentMaximum.text.toString().toInt()

        }
        couponCreateModel?.isVisible = toggle.isChecked

        return couponCreateModel as CouponCreateModel
    }

    /**
     * Turns off enabling, focus and clicks, so the view can be neither edited nor toggled.
     */
    private fun disableView(view: View) {
        view.isEnabled = false
        view.isFocusable = false
        view.isFocusableInTouchMode = false
        view.isClickable = false
    }

    /**
     * The sheet is inflated once and reused; its Done button only dismisses it.
     */
    private fun setupBottomSheet() {
        bottomSheetDialog = BottomSheetDialog(this)
        bottomSheetView = layoutInflater.inflate(R.layout.bottom_sheet_coupon_type, null)
        bottomSheetDialog?.setContentView(bottomSheetView!!)
        bottomSheetView?.findViewById<Button>(R.id.tvDone)?.setOnClickListener {
            bottomSheetDialog?.dismiss()
        }
    }

    private fun setupInfoIcons() {
        ivCouponType.setOnClickListener {
            showCouponTypeInfo()
        }
        ivCourseSelectionInfo.setOnClickListener {
            showCourseSelectionInfo()
        }
    }

    private fun showCouponTypeInfo() {
        showBottomSheetWithText(buildInfoTexts(couponTypeKey))
    }

    private fun showCourseSelectionInfo() {
        showBottomSheetWithText(buildInfoTexts(couponMinimumKey))
    }

    private fun showBottomSheetWithText(texts: Array<String>) {
        bindBottomSheetText(texts)
        bottomSheetDialog?.show()
    }

    /**
     * Looks the text views up from the parent of the inflated view after setContentView. It
     * expects exactly three texts, in the order title, heading and subheading.
     */
    private fun bindBottomSheetText(texts: Array<String>) {
        bottomSheetView?.let { view ->
            val parent = view.parent as View
            val title: TextView = parent.findViewById(R.id.tvTitle)
            val heading: TextView = parent.findViewById(R.id.tvHeading)
            val subHeading: TextView = parent.findViewById(R.id.tvSubHeading)
            title.text = texts[0]
            heading.text = texts[1]
            subHeading.text = texts[2]
        }
    }

    /**
     * An unknown key yields three empty strings, so the sheet still shows without failing.
     */
    private fun buildInfoTexts(infoType: String): Array<String> {
        return when (infoType) {
            couponTypeKey -> arrayOf(
                "Coupon Type",
                "Public: Public coupons will be available for all the students who’ve downloaded your app.",
                "Private: Private coupons will be available for specific students you’d like to give access."
            )

            couponMinimumKey -> arrayOf(
                "Coupon Selection Type",
                "When all courses option is selected the coupon will be assigned to all courses that satisfies the minimum order value",
                "Any course created in future automatically adds to the list if it satisfies the minimum order value."
            )
            else -> arrayOf("", "", "")
        }
    }

    /**
     * Returns null because this screen uses the injected presenter instead of a view model.
     */
    override fun getViewModel(): BaseViewModel? = null


    /**
     * Sets [buttonState] to 2 when all fields hold valid values, otherwise to 1,
     * and styles the submit button accordingly.
     */
    fun validateForm() {

        // Example: name "Sale", code "ABCDE", per-student "1" and code limit "1000" give state 2;
        // changing the code to "ABCD" or the per-student limit to "0" gives state 1. "Unlimited"
        // in either limit field passes its check.
        if (couponName.text.toString().trim().length >= 3
            && couponCode.text.toString().trim().length >= 5
            && !(editStudentMaximum.text.toString().trim().isEmpty())
            && !(!(editStudentMaximum.text.toString().trim().isBlank())
                && !(editStudentMaximum.text.toString().trim().equals("Unlimited", ignoreCase = true))
                && editStudentMaximum.text.toString().trim().toInt() == 0)
            && !(editCodeMaximum.text.toString().trim().isEmpty())
            && ((editCodeMaximum.text.toString().trim().isBlank())
                || (editCodeMaximum.text.toString().trim().equals("Unlimited", ignoreCase = true))
                || (editCodeMaximum.text.toString().trim().toInt() != 0))
        ) {
            buttonState = 2
            // The button is enabled in both branches; only its background tells valid from
            // invalid.
            button.isEnabled = true
            button.background =
                ContextCompat.getDrawable(this@CreateCoupon, R.drawable.bg_button_click_color_primary)

        } else {
            buttonState = 1
            button.isEnabled = true
            button.background = ContextCompat.getDrawable(this@CreateCoupon, R.drawable.bg_rounded_grey)
        }
    }


    /**
     * Shared by the name, code and both limit fields; see the calls to addTextChangedListener in
     * onCreate.
     */
    private val mTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            // The edited field is identified by comparing its text with the changed sequence
            when {
                // Only the name gets a live length message. The limit fields just hide their
                // errors while typing, and the code field has no branch here because its live
                // feedback comes from setupCouponCodeSearch.
                couponName.text.hashCode() == charSequence.hashCode() -> {
                    if (charSequence.length < 3) {
                        couponNameError.visibility = View.VISIBLE
                        couponNameError.text = "*Offer name should have atleast 3 characters"
                    } else {
                        couponNameError.visibility = View.GONE
                        couponNameError.text = "*This field is required"
                    }
                }
                editCodeMaximum.text.hashCode() == charSequence.hashCode() -> {
                    editCodeMaximumError.visibility = View.GONE
                }
                editStudentMaximum.text.hashCode() == charSequence.hashCode() -> {
                    editStudentMaximumError.visibility = View.GONE
                }
            }
        }

        // Re-runs validation after every change, so buttonState always matches the current text.
        override fun afterTextChanged(editable: Editable) {
            validateForm()
        }
    }

    /**
     * Called when the lookup finds a coupon with this code, meaning the code is taken. The button
     * is disabled until the next edit, when validateForm enables it again.
     */
    override fun showCouponDetails(couponModel: CouponBaseModel) {
        greenTick.visibility = View.GONE
        couponCodeError.text = "Coupon Code not available"
        couponCodeError.visibility = View.VISIBLE
        button.isEnabled = false

    }

    /**
     * The presenter's error path is treated as the code being free: the tick shows, the error
     * hides and the button is enabled again.
     */
    override fun showCouponError(message: String) {
        greenTick.visibility = View.VISIBLE
        couponCodeError.text = "*This field is required"
        couponCodeError.visibility = View.GONE
        button.isEnabled = true
    }

    /**
     * The subscription is disposed before super.onDestroy, so no lookup result reaches views of a
     * destroyed activity.
     */
    override fun onDestroy() {
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
        super.onDestroy()
    }

    /**
     * Errors from the code search stream are only printed; the search gets no further feedback
     * after an error.
     */
    private fun logError(e: Throwable) {
        e.printStackTrace()
    }


}
