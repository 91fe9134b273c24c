/*
 * Collects the first step of a tutor's coupon: discount type (flat or percentage), amount,
 * optional maximum cap, minimum order value and a validity window, then hands a filled
 * CouponCreateModel to CreateCoupon as JSON. Every edit to the watched fields re-runs
 * validateForm, which sets buttonState; the button's click handler reads that state to either show
 * field errors or move on. Date and time pickers chain date selection into time selection and
 * record the choices in startTimeMillis, endTimeMillis and startCalendar, which buildCouponModel
 * later reads. In edit mode the presenter fetches the coupon, and its answer arrives through
 * showCoupon, which fills and locks the type and amount fields.
 */
package co.valmera.app.ui.tutor.couponManagement.couponCreationDiscountType

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CompoundButton
import android.widget.Toast
import androidx.core.content.ContextCompat
import co.valmera.app.data.model.coupon.CouponCreateModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.common.utils.DatePickerDialogFragment
import co.valmera.app.ui.common.utils.TimePickerDialog
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListModel
import co.valmera.app.ui.tutor.couponManagement.createCoupon.CreateCoupon
import co.valmera.app.utils.DateUtils
import co.valmera.app.utils.ImageUtils2
import co.valmera.edut.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import kotlinx.android.synthetic.main.coupon_create0step.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import javax.inject.Inject
import kotlin.math.roundToInt

/**
 * Acts as the presenter's view, so results of fetchCouponByCode and validateCouponAmount come back
 * asynchronously through showCoupon and showAmountValidation rather than as return values.
 */
class CouponCreateDiscountType : BaseActivity(), CouponDiscountTypeView {
    private var bottomSheetDialog: BottomSheetDialog? = null
    private var dateFormat: SimpleDateFormat? = null

    @Inject
    lateinit var presenter: CouponDiscountTypePresenter<CouponDiscountTypeView>
    /**
     * Rebuilt from scratch on every buildCouponModel call, so no values carry over between
     * proceeds.
     */
    private var couponCreateModel: CouponCreateModel? = null
    /**
     * Epoch milliseconds of the chosen start; initialised to the current time by initDateFields
     * and overwritten by the start time picker or by populateEditFields.
     */
    var startTimeMillis: Long = 0

    @Inject
    lateinit var datePickerDialogFragment: DatePickerDialogFragment
    /**
     * 0 before the first validation, 1 when the form is incomplete or invalid, 2 when it may
     * proceed; the button's click handler branches on this value.
     */
    var buttonState = 0
    var isStartPickerOpen = false
    private var startDateText: String? = null
    private var endDateText: String? = null
    /**
     * Epoch milliseconds of the chosen end; 0 means no end (the Unlimited checkbox), which
     * buildCouponModel turns into "-1".
     */
    var endTimeMillis: Long = 0
    private var couponListModel: CouponListModel? = null
    /**
     * Kept as a field so populateEditFields can detach it while ticking the checkbox
     * programmatically and then reattach the same instance.
     */
    private var unlimitedCheckListener: CompoundButton.OnCheckedChangeListener? = null
    private var isEditMode: Boolean = false
    /**
     * Anchor for the validity window: the end date picker opens on it, the end time picker
     * defaults to one minute after it, and in edit mode the start picker opens on it.
     */
    private var startCalendar: Calendar = Calendar.getInstance()
    private val gson = Gson()
    /**
     * Copied from an edited coupon and sent back unchanged in the built model; a new coupon stays
     * true.
     */
    private var isActive: Boolean = true

    private fun setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Create Coupon Code"
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            item.itemId == android.R.id.home -> {
                onBackPressed()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coupon_create0step)

        injectDependencies()
        setupToolbar()

        // Check if we are in edit mode
        isEditMode = intent.getBooleanExtra("PARAM_EDIT_COUPON", false)
        if (isEditMode) {
            supportActionBar?.title = "Edit Coupon Code"
            val couponCode = intent.getStringExtra("PARAM_COUPON_CODE")
            presenter.fetchCouponByCode(couponCode ?: "")
        }

        setupBottomSheet()
        setupDateFormat()
        initDateFields()
        // All five watchers share one TextWatcher instance, which decides in onTextChanged which
        // field fired by comparing text hash codes.
        startDateTime.addTextChangedListener(textWatcher)
        endDateTime.addTextChangedListener(textWatcher)
        minOrderValue.addTextChangedListener(textWatcher)
        discountAmount.addTextChangedListener(textWatcher)
        maximumDiscountUpto.addTextChangedListener(textWatcher)
        // Runs once before any typing so buttonState starts at 1 or 2 instead of 0.
        validateForm()
        percent_layout.visibility = View.GONE
        // The screen opens in flat mode, so the amount field starts with the 9-character limit.
        setAmountFilter(true)



        flatDiscount.setOnClickListener {
            selectFlatDiscount()
        }

        percentageDisc.setOnClickListener {
            selectPercentageDiscount()
        }

        ivMinimumOrderInfo.setOnClickListener {
            bottomSheetDialog?.show()
        }

        // Tapping anywhere on the amount row moves focus into the amount field and asks for the
        // soft keyboard.
        discountLL.setOnClickListener {
            discountAmount.requestFocus()
            val keyboardService = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            keyboardService.showSoftInput(discountAmount, InputMethodManager.SHOW_IMPLICIT)
        }


        // Ticking Unlimited locks the end picker, shows "Unlimited" and zeroes endTimeMillis;
        // unticking clears the text, which makes validateForm fail until a new end is picked.
        unlimitedCheckListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                ivEndDateTimePicker.isEnabled = false
                endDateTime.setText("Unlimited")
                Toast.makeText(this, "Validity set to Lifetime!", Toast.LENGTH_SHORT).show()
                endTimeMillis = 0L
            } else {
                ivEndDateTimePicker.isEnabled = true
                endDateTime.setText("")
            }
            endDateTimeError.visibility = View.GONE
        }
        checkbox1.setOnCheckedChangeListener(unlimitedCheckListener)

        // Lets the label toggle the checkbox, which in turn fires unlimitedCheckListener.
        tv_checkbox.setOnClickListener { checkbox1.isChecked = !checkbox1.isChecked }

        button.setOnClickListener {
            var flag = true
            // State 1 means validateForm found a problem, so each field is re-checked here only to
            // choose which error label to show; nothing is submitted on this path.
            if (buttonState == 1) {
                if (discountAmount.text.toString().trim() == "") {
                    discountAmountError.visibility = View.VISIBLE
                    discountAmountError.text = "*This field is required"
                } else if (discountAmount.text.toString().trim().isNotEmpty() && discountAmount.text.toString().toInt() == 0) {
                    discountAmountError.visibility = View.VISIBLE
                    discountAmountError.text = "*Discount amount should be greater than 0"
                } else discountAmountError.visibility = View.GONE
                if (!maximumDiscountUpto.text.toString().trim().equals("") && maximumDiscountUpto.text.toString().toInt() == 0) {
                    maximumDiscountUptoError.visibility = View.VISIBLE
                    maximumDiscountUptoError.text = "*Maximum discount amount should be greater than 0"
                } else maximumDiscountUptoError.visibility = View.GONE
                if (startDateTime.text.toString().trim() == "") {
                    startDateTimeError.visibility = View.VISIBLE
                } else startDateTimeError.visibility = View.GONE
                if (endDateTime.text.toString().trim() == "") {
                    endDateTimeError.visibility = View.VISIBLE
                } else endDateTimeError.visibility = View.GONE
                if (!minOrderValue.text.toString().trim().equals("") && minOrderValue.text.toString().toInt() == 0) {
                    minOrderValueError.visibility = View.VISIBLE
                    minOrderValueError.text = "*Minimum order value should be greater than 0"
                } else minOrderValueError.visibility = View.GONE
                showMessage("Enter all compulsory fields")

            } else {
                // Validate end time is after start time
                if (!endDateTime.text.toString().equals("Unlimited", ignoreCase = true) && this.endTimeMillis <= this.startTimeMillis) {
                    showError("End time should be after start time")
                    flag = false
                }
                if (flag) {
                    discountAmountError.visibility = View.GONE
                    maximumDiscountUptoError.visibility = View.GONE
                    startDateTimeError.visibility = View.GONE
                    endDateTimeError.visibility = View.GONE
                    minOrderValueError.visibility = View.GONE
                    // Flat amounts go straight to the next screen; percentage amounts are first
                    // checked by the presenter, whose answer arrives in showAmountValidation.
                    if (flatDiscount.isChecked) {
                        openCourseDetails()
                    } else {
                        presenter.validateCouponAmount(discountAmount.text.toString().toInt())
                    }
                }
            }
        }
    }

    /**
     * Limits typed length, not value: flat allows up to 9 digits, percentage up to 2, so a
     * percentage can be at most 99.
     */
    private fun setAmountFilter(isFlatDiscount: Boolean) {
        if (isFlatDiscount)
            discountAmount.filters = arrayOf(InputFilter.LengthFilter(9))
        else
            discountAmount.filters = arrayOf(InputFilter.LengthFilter(2))
    }

    /**
     * Serialises the current form with Gson; in edit mode the fetched coupon is also passed as
     * JSON under PARAM_COUPON_CODE so the next screen has the original record.
     */
    private fun openCourseDetails() {
        val intent = Intent(this, CreateCoupon::class.java)
        val couponModel = buildCouponModel()
        intent.putExtra("PARAM_COUPON_BUNDLE", gson.toJson(couponModel))
        intent.putExtra("PARAM_EDIT_COUPON", isEditMode)
        if (isEditMode) {
            intent.putExtra("PARAM_COUPON_CODE", gson.toJson(couponListModel))
        }
        startActivity(intent)
    }

    /**
     * The start field defaults to now, and clicks on the end field or its icon are ignored while
     * Unlimited is ticked.
     */
    private fun initDateFields() {
        startDateTime.setText(DateUtils.formatDate(Calendar.getInstance().time, resources.getString(R.string.date_format_date_month_year_time)))
        startTimeMillis = System.currentTimeMillis()
        endDateTime.setOnClickListener {
            if (!checkbox1.isChecked) showEndDatePicker()
        }
        ivEndDateTimePicker.setOnClickListener {
            if (!checkbox1.isChecked) showEndDatePicker()
        }

        startDateTime.setOnClickListener {
            isStartPickerOpen = true
            showStartDatePicker()
        }
        ivStartDateTimePicker.setOnClickListener {
            isStartPickerOpen = true
            showStartDatePicker()
        }
    }

    /**
     * Injection must run before attachView because presenter is a lateinit field filled by the
     * component.
     */
    private fun injectDependencies() {
        activityComponent().inject(this)
        presenter.attachView(this)
    }

    private fun setupDateFormat() {
        this.dateFormat = SimpleDateFormat(getString(R.string.date_format), Locale.ENGLISH)
    }

    /**
     * The bottom sheet is built once here and reused for every tap on the minimum order info icon;
     * its apply button only dismisses it.
     */
    private fun setupBottomSheet() {
        bottomSheetDialog = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.coupon_bottom_create0, null)
        view.findViewById<Button>(R.id.tv_apply).setOnClickListener {
            bottomSheetDialog?.dismiss()
        }
        bottomSheetDialog?.setContentView(view)
    }

    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            validateForm()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        // s is the changed field's text, so comparing its hash code with each field's current text
        // hash code picks the branch; the date fields match no branch and only trigger
        // validateForm through afterTextChanged.
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            when (s.hashCode()) {
                discountAmount.text.hashCode() -> {
                    // Shows the currency or percent symbol only while the field has text and
                    // matching to the selected type; when blank, both symbols hide and the hint
                    // returns.
                    if (!s.isBlank() && flatDiscount.isChecked) {
                        discountAmount.hint = ""
                        discountAmountSymbol.visibility = View.VISIBLE
                        percentageiscountAmountSymbol.visibility = View.GONE
                        discountAmountError.visibility = View.GONE
                    } else if (!s.isBlank() && percentageDisc.isChecked) {
                        discountAmount.hint = ""
                        percentageiscountAmountSymbol.visibility = View.VISIBLE
                        discountAmountSymbol.visibility = View.GONE
                        discountAmountError.visibility = View.GONE
                    } else {
                        discountAmount.hint = if (flatDiscount.isChecked) "Enter discount amount" else "Enter percentage discount amount"
                        percentageiscountAmountSymbol.visibility = View.GONE
                        discountAmountSymbol.visibility = View.GONE
                        discountAmountError.visibility = View.GONE
                    }
                }
                maximumDiscountUpto.text.hashCode() -> {
                    if (!s.isBlank()) {
                        maximumDiscountUptoSymbol.visibility = View.VISIBLE
                        maximumDiscountUptoError.visibility = View.GONE
                    } else {
                        maximumDiscountUptoSymbol.visibility = View.GONE
                        maximumDiscountUptoError.visibility = View.GONE
                    }
                }
                minOrderValue.text.hashCode() -> {
                    if (!s.isBlank()) {
                        minOrderValueSymbol.visibility = View.VISIBLE
                        minOrderValueError.visibility = View.GONE
                    } else {
                        minOrderValueSymbol.visibility = View.GONE
                        minOrderValueError.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Rules for state 2: in flat mode amount, start and end must be filled and the amount
     * non-zero; in percentage mode the same plus a non-zero maximum cap if one is given; in both,
     * a filled minimum order must be non-zero. Example: flat, amount "50", min order "0" gives
     * buttonState 1. Non-numeric text would make toInt throw, so the fields are assumed to accept
     * digits only.
     */
    fun validateForm() {
        if ((!flatDiscount.isChecked || (discountAmount.text.toString().trim() != "" && startDateTime.text.toString().trim() != ""
                        && endDateTime.text.toString().trim() != "" && (discountAmount.text.toString()
                        .trim().isEmpty() || discountAmount.text.toString()
                        .trim().toInt() != 0) && (minOrderValue.text.toString().trim().equals("") || minOrderValue.text.toString().trim().toInt() != 0)))
                && (!percentageDisc.isChecked || (discountAmount.text.toString().trim() != "" && (discountAmount.text.toString()
                        .trim().isEmpty() || discountAmount.text.toString()
                        .trim().toInt() != 0) && (maximumDiscountUpto.text.toString()
                        .trim().equals("") || maximumDiscountUpto.text.toString()
                        .trim().toInt() != 0) && startDateTime.text.toString().trim() != "" && endDateTime.text.toString().trim() != ""))
                && (minOrderValue.text.toString().trim() == "" || minOrderValue.text.toString().trim().toInt() != 0)) {
            buttonState = 2
            button.isEnabled = true
            button.background = ContextCompat.getDrawable(this, R.drawable.bg_button_click_color_primary)
        } else {
            // The button is only greyed here; clicks still reach the handler, which shows errors
            // because buttonState is 1.
            buttonState = 1
            button.background = ContextCompat.getDrawable(this, R.drawable.bg_rounded_grey)
        }
    }


    /**
     * The picker opens on today, or on the coupon's start in edit mode, and that date is also the
     * minimum; the picked date is stored in a fresh calendar that keeps the current time of day
     * until the time picker runs.
     */
    private fun showStartDatePicker() {
        datePickerDialogFragment.title = "Start Date"
        val now = if (isEditMode) startCalendar else Calendar.getInstance()
        val start = Calendar.getInstance() // Calendar for selected start
        datePickerDialogFragment.setDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE))
        datePickerDialogFragment.setMinDate(now.timeInMillis)
        // Choosing a date does not commit anything; only the following time picker writes the
        // start field and startTimeMillis.
        datePickerDialogFragment.setOnDateSetListener { year, month, day ->
            start.set(Calendar.YEAR, year)
            start.set(Calendar.MONTH, month)
            start.set(Calendar.DAY_OF_MONTH, day)
            startDateText = dateFormat?.format(start.time)
            showStartTimePicker(true, start)
        }
        datePickerDialogFragment.show(supportFragmentManager, DatePickerDialogFragment.TAG)
    }

    /**
     * Handles both ends: isStart true sets the start fields, false sets the end fields. An invalid
     * choice shows a message and reopens the same picker on the same calendar, so the user loops
     * until the time is valid or the dialog is dismissed.
     */
    private fun showStartTimePicker(isStart: Boolean, calendar: Calendar) {
        val timePicker = TimePickerDialog()
        if (isStart) {
            timePicker.setTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false)
            timePicker.setOnTimeSetListener { hourOfDay, minute ->
                if (!isEditMode) {
                    if (presenter.isDateTimeInPast(calendar, hourOfDay, minute)) {
                        showMessage("Start time should be after current time !!")
                        showStartTimePicker(isStart, calendar)
                        return@setOnTimeSetListener
                    }
                }
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
                calendar.set(Calendar.MINUTE, minute)
                startDateTime.setText(DateUtils.formatDate(calendar.time, resources.getString(R.string.date_format_date_month_year_time)))
                // Later pickers read this calendar, so the end picker's date and default time
                // follow the new start.
                startCalendar = calendar
                startDateTimeError.visibility = View.GONE
                this.startTimeMillis = calendar.timeInMillis
            }
        } else {
            // Default end time is one minute after the start, e.g. a start at 10:30 presets the
            // picker to 10:31.
            val minEnd = Calendar.getInstance().apply {
                timeInMillis = startCalendar.timeInMillis + 60000
            }
            timePicker.setTime(minEnd.get(Calendar.HOUR_OF_DAY), minEnd.get(Calendar.MINUTE), false)
            timePicker.setOnTimeSetListener { hourOfDay, minute ->
                if (presenter.isTimeBeforeStart(calendar, startCalendar, hourOfDay, minute)) {
                    showMessage("End time should be after Start time !!")
                    showStartTimePicker(isStart, calendar)
                    return@setOnTimeSetListener
                }
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
                calendar.set(Calendar.MINUTE, minute)
                endDateTime.setText(DateUtils.formatDate(calendar.time, resources.getString(R.string.date_format_date_month_year_time)))
                endTimeMillis = calendar.timeInMillis
                endDateTimeError.visibility = View.GONE
            }
        }
        timePicker.show(supportFragmentManager, TimePickerDialog.TAG)
    }

    /**
     * The end date picker opens on the start's date and forbids dates before startTimeMillis; the
     * picked date then goes through the end branch of showStartTimePicker.
     */
    private fun showEndDatePicker() {
        datePickerDialogFragment.title = "End Date"
        val end = Calendar.getInstance()
        val endDatePickerFragment = DatePickerDialogFragment()
        endDatePickerFragment.setDate(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DATE))
        endDatePickerFragment.setMinDate(startTimeMillis)
        endDatePickerFragment.setOnDateSetListener { year, month, day ->
            end.set(Calendar.YEAR, year)
            end.set(Calendar.MONTH, month)
            end.set(Calendar.DAY_OF_MONTH, day)
            endDateText = dateFormat?.format(end.time)
            showStartTimePicker(false, end)
        }
        endDatePickerFragment.show(supportFragmentManager, DatePickerDialogFragment.TAG)
    }


    /**
     * Switching type wipes amount, cap and end, unticks Unlimited, sets minimum order to "1" and
     * resets the start to now, so no value typed for the other type carries over.
     */
    private fun selectFlatDiscount() {
        //set amount filter for flat
        setAmountFilter(true)
        typeOfDiscount.text = "FLAT DISCOUNT AMOUNT *"
        percent_layout.visibility = View.GONE

        discountAmount.text.clear()
        discountAmount.hint = "Enter discount Amount"
        discountAmountError.visibility = View.GONE

        maximumDiscountUpto.text.clear()
        maximumDiscountUptoError.visibility = View.GONE

        endDateTime.text.clear()
        checkbox1.isChecked = false
        endDateTimeError.visibility = View.GONE

        // Setting the text then the selection at index 1 places the cursor after the single
        // character.
        minOrderValue.setText("1")
        minOrderValue.setSelection(1)
        minOrderValue.clearFocus()
        minOrderValueError.visibility = View.GONE

        startCalendar = Calendar.getInstance()
        startTimeMillis = startCalendar.timeInMillis
        startDateTime.setText(DateUtils.formatDate(startCalendar.time, resources.getString(R.string.date_format_date_month_year_time)))
    }

    /**
     * Mirrors selectFlatDiscount except for the 2-digit amount limit and the visible cap row.
     */
    private fun selectPercentageDiscount() {
        //set filter for percentage
        setAmountFilter(false)
        percent_layout.visibility = View.VISIBLE
        typeOfDiscount.text = "DISCOUNT % *"

        discountAmount.text.clear()
        discountAmount.hint = "Enter discount %"
        discountAmountError.visibility = View.GONE

        maximumDiscountUpto.text.clear()
        maximumDiscountUptoError.visibility = View.GONE

        endDateTime.text.clear()
        checkbox1.isChecked = false
        endDateTimeError.visibility = View.GONE

        minOrderValue.setText("1")
        minOrderValue.setSelection(1)
        minOrderValue.clearFocus()
        minOrderValueError.visibility = View.GONE

        startCalendar = Calendar.getInstance()
        startTimeMillis = startCalendar.timeInMillis
        startDateTime.setText(DateUtils.formatDate(startCalendar.time, resources.getString(R.string.date_format_date_month_year_time)))

    }

    /**
     * A null model, data or coupon all end in the same generic message, leaving the form as
     * initialised for a new coupon.
     */
    override fun showCoupon(couponBaseModel: CouponBaseModel?) {
        couponBaseModel?.data?.coupon?.let {
            populateEditFields(it)
        } ?: showMessage("Something went wrong!!")
    }

    /**
     * true proceeds to the next screen, false rejects the percentage, and null shows a generic
     * failure.
     */
    override fun showAmountValidation(res: Boolean?) {
        res?.let {
            if (it) {
                openCourseDetails()
            } else showError("Invalid percentage discount amount!")
        } ?: showMessage("Something went wrong!")
    }

    /**
     * Runs the type selector first because it clears fields and resets the start to now; only
     * afterwards are the coupon's values written, so reordering would lose them. Type buttons and
     * amount are then locked, while dates, minimum order and cap stay editable. Types other than
     * "PERCENTAGE" or "FLAT" select neither.
     */
    private fun populateEditFields(couponList: CouponListModel) {
        this.couponListModel = couponList
        when (couponList.discountType) {
            "PERCENTAGE" -> {
                percentageDisc.isChecked = true
                selectPercentageDiscount()
            }
            "FLAT" -> {
                flatDiscount.isChecked = true
                selectFlatDiscount()
            }
        }
        disableView(percentageDisc)
        disableView(flatDiscount)
        this.isActive = couponList.isActive ?: true
        couponList.amount?.let { amount ->
            discountAmount.setText(amount.roundToInt().toString())
            disableView(discountAmount)
            if (flatDiscount.isChecked)
                ImageUtils2.applyTint(discountAmountSymbol, "#9e9e9e", "#9e9e9e")
            else ImageUtils2.applyTint(percentageiscountAmountSymbol, "#9e9e9e", "#9e9e9e")
        }
        // A missing start becomes 0, which is then shown as the epoch start.
        val startDate = couponList.startDateTime?.toLong() ?: 0L
        val startCalendar = Calendar.getInstance().apply { timeInMillis = startDate }
        startDateTime.setText(DateUtils.formatDate(startCalendar.time, resources.getString(R.string.date_format_date_month_year_time)))
        val endDate = couponList.endDateTime?.toLong() ?: 0L
        Log.d("endTime", "check : $endDate")
        // -1 marks an unlimited end; the listener is removed while ticking so its toast and text
        // reset do not fire, then reattached for later user changes.
        if (endDate == -1L) {
            checkbox1.setOnCheckedChangeListener(null)
            checkbox1.isChecked = true
            endDateTime.setText("Unlimited")
            checkbox1.setOnCheckedChangeListener(unlimitedCheckListener)
            this.endTimeMillis = 0L
        } else {
            val endCalendar = Calendar.getInstance().apply { timeInMillis = endDate }
            endDateTime.setText(DateUtils.formatDate(endCalendar.time, resources.getString(R.string.date_format_date_month_year_time)))
            this.endTimeMillis = endCalendar.timeInMillis
        }
        couponList.minimumCartValue?.let { minCart ->
            minOrderValue.setText(minCart.roundToInt().toString())
            minOrderValue.setSelection(minOrderValue.text.toString().length)
        }
        couponList.maxAmount?.let { maxAmount ->
            if (maxAmount.roundToInt() == -1) {
                maximumDiscountUpto.setText("")
            } else {
                maximumDiscountUpto.setText(maxAmount.roundToInt().toString())
                maximumDiscountUpto.setSelection(maximumDiscountUpto.text.toString().length)
            }
        }
        // Save the start calendar for further use
        this.startTimeMillis = startCalendar.timeInMillis
        this.startCalendar = startCalendar
    }

    /**
     * Clears focus and click handling as well as enabled state so locked fields cannot be edited
     * or toggled in edit mode.
     */
    private fun disableView(view: View) {
        view.isEnabled = false
        view.isFocusable = false
        view.isFocusableInTouchMode = false
        view.isClickable = false
    }

    /**
     * Fills only the branch matching the checked type and only when amount, start and end are
     * non-blank; otherwise the returned model carries just isActive. Example: percentage 20, blank
     * cap, Unlimited ticked gives maxAmount -1f and endDateTime "-1".
     */
    private fun buildCouponModel(): CouponCreateModel {
        couponCreateModel = CouponCreateModel()
        if (flatDiscount.isChecked && discountAmount.text.toString().trim() != ""
                && startDateTime.text.toString().trim() != "" && endDateTime.text.toString().trim() != "") {
            couponCreateModel?.discountType = "FLAT"
            couponCreateModel?.creditMode = "DISCOUNT"
            couponCreateModel?.amount = discountAmount.text.toString().toFloat()
            couponCreateModel?.startDateTime = "$startTimeMillis"
            if (endTimeMillis > 0) couponCreateModel?.endDateTime = "$endTimeMillis"
            else couponCreateModel?.endDateTime = "-1"
            // A blank minimum order is sent as 1, the same value the type selectors put in the
            // field.
            if (!minOrderValue.text.toString().trim().isBlank())
                couponCreateModel?.minimumCartValueAllowed = minOrderValue.text.toString().toFloat()
            else couponCreateModel?.minimumCartValueAllowed = 1f
        }
        if (percentageDisc.isChecked && discountAmount.text.toString().trim() != ""
                && startDateTime.text.toString().trim() != "" && endDateTime.text.toString().trim() != "") {
            couponCreateModel?.discountType = "PERCENTAGE"
            couponCreateModel?.creditMode = "DISCOUNT"
            couponCreateModel?.amount = discountAmount.text.toString().toFloat()
            if (maximumDiscountUpto.text.toString().trim() != "") couponCreateModel?.maxAmount = maximumDiscountUpto.text.toString().toFloat()
            else couponCreateModel?.maxAmount = -1f
            couponCreateModel?.startDateTime = "$startTimeMillis"
            if (endTimeMillis > 0) couponCreateModel?.endDateTime = "$endTimeMillis"
            else couponCreateModel?.endDateTime = "-1"
            if (minOrderValue.text.toString().trim() != "") {
                couponCreateModel?.minimumCartValueAllowed = minOrderValue.text.toString().toFloat()
            } else couponCreateModel?.minimumCartValueAllowed = 1f
        }
        couponCreateModel?.isActive = isActive
        return couponCreateModel as CouponCreateModel
    }

    /**
     * Returns null since state lives in the presenter and this activity's fields.
     */
    override fun getViewModel(): BaseViewModel? = null

    companion object
}
