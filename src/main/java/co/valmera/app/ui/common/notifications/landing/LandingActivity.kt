/*
 * Lets the user pick one landing screen, plus up to two parameter values for it, and returns the
 * choice in a LandingModel. onCreate injects and attaches the presenter, takes any LandingModel
 * passed in the intent, and asks the presenter for the data. When showLandingData arrives, it
 * builds one group view per screen, with a parameter row for each parameter that has values. It
 * then selects either the first screen or the one matching the passed-in model. selectScreen and
 * restoreSelectedScreen write landingModel and selectedScreenIndex, then updateRadioButtons syncs
 * the radio buttons and parameter visibility. Parameter rows open a bottom sheet whose pick is
 * written into landingModel, and Done returns the model and the notification count with RESULT_OK.
 */
package co.valmera.app.ui.common.notifications.landing

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import co.valmera.app.data.analytics.AnalyticsTracker2
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.notifications.landing.LandingScreenModel
import co.valmera.app.data.model.notifications.landing.LandingScreenResponseModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.edut.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.android.synthetic.main.activity_landing_screen.*
import javax.inject.Inject

class LandingActivity : BaseActivity(), LandingView {

    @Inject
    internal lateinit var presenter: LandingPresenter<LandingView>

    /**
     * Null until showLandingData runs. Entry i matches child i of llLandingScreenGroups and the
     * tag i on that group's row and radio button.
     */
    private var landingScreens: ArrayList<LandingScreenModel>? = null
    /**
     * Only stored and passed back in the result. It stays null if the data never arrived.
     */
    private var totalNotificationsSent: Int? = null
    private var inflater: LayoutInflater? = null
    /**
     * The selection being built, returned on Done. It is replaced by the intent's model when that
     * extra holds a LandingModel.
     */
    private var landingModel: LandingModel = LandingModel()

    /**
     * -1 means no screen is selected yet. updateParamVisibility does nothing while it holds -1.
     */
    private var selectedScreenIndex = -1
    private var selectedParamOneIndex = -1
    private var selectedParamTwoIndex = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_landing_screen)

        // Must run before initViews, which calls fetchLandingData on the lateinit presenter.
        // Reversing the order would throw UninitializedPropertyAccessException.
        setupPresenter()
        initViews()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    private fun setupPresenter() {
        activityComponent().inject(this)
        presenter.onAttach(this)
    }

    private fun initViews() {
        setupToolbar()

        // If the extra is missing or is not a LandingModel, the default empty model stays.
        if (intent.hasExtra("param_landing_model")) {
            (intent.getParcelableExtra<Parcelable>("param_landing_model") as? LandingModel)?.let {
                landingModel = it
            }
        }

        // Set before the fetch because showLandingData casts the result of inflater?.inflate to
        // LinearLayout, which would throw if inflater were still null.
        inflater = LayoutInflater.from(this)
        presenter.fetchLandingData()

        btnDone.setOnClickListener { onDoneClicked() }
    }

    private fun setupToolbar() {
        toolbar.title = getString(R.string.title_landing)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun showLandingData(landingScreenResponseModel: LandingScreenResponseModel) {
        landingScreens = landingScreenResponseModel?.landingPages
        totalNotificationsSent = landingScreenResponseModel?.totalNotificationsSent

        landingScreens?.let { landingScreens ->
            val size = landingScreens.size

            // Groups are added in list order, so child i, tag i and landingScreens[i] all refer to
            // the same screen.
            for (i in 0 until size) {
                val landingScreenGroupViewContainer =
                    inflater?.inflate(R.layout.layout_landing_screen_group, llLandingScreenGroups, false) as LinearLayout

                val rlScreenName = landingScreenGroupViewContainer.findViewById<RelativeLayout>(R.id.rlScreenName)
                rlScreenName.tag = i
                rlScreenName.setOnClickListener(screenClickListener)

                val tvLandingScreen = landingScreenGroupViewContainer.findViewById<TextView>(R.id.tvLandingScreen)
                tvLandingScreen.text = landingScreens[i].name

                val rbLandingScreen = landingScreenGroupViewContainer.findViewById<RadioButton>(R.id.rbLandingScreen)
                rbLandingScreen.tag = i
                rbLandingScreen.setOnCheckedChangeListener(screenCheckedListener)

                // A row is added only when the parameter has values. It starts out showing the
                // parameter label and the name of its first value.
                landingScreens[i].paramOne?.let { param ->
                    val values = param.values

                    if (!values.isNullOrEmpty() && values.size > 0) {
                        val paramContainer = inflater?.inflate(R.layout.layout_landing_screen_param, landingScreenGroupViewContainer, false) as LinearLayout

                        (paramContainer.findViewById<View>(R.id.tvTitle) as TextView).text = landingScreens[i].paramOne?.label
                        (paramContainer.findViewById<View>(R.id.tvParamName) as TextView).text = values[0].name
                        // Each row keeps its own values list and container, so a pick from the
                        // sheet updates only this row's label.
                        paramContainer.findViewById<View>(R.id.rlParamName).setOnClickListener { onParamOneClicked(values, paramContainer) }

                        (landingScreenGroupViewContainer.findViewById<View>(R.id.llParamContainer) as ViewGroup).addView(paramContainer)
                    }
                }

                // Rows exist only for non-empty parameters, so paramTwo's row is child 0 when
                // paramOne has no values and child 1 otherwise.
                landingScreens[i].paramTwo?.let { param ->
                    val values = param.values
                    if (!values.isNullOrEmpty() && values.size > 0) {
                        val paramContainer = inflater?.inflate(R.layout.layout_landing_screen_param, landingScreenGroupViewContainer, false) as LinearLayout

                        (paramContainer.findViewById<View>(R.id.tvTitle) as TextView).text = landingScreens[i].paramTwo?.label
                        (paramContainer.findViewById<View>(R.id.tvParamName) as TextView).text = values[0].name
                        paramContainer.findViewById<View>(R.id.rlParamName).setOnClickListener { onParamTwoClicked(values, paramContainer) }

                        (landingScreenGroupViewContainer.findViewById<View>(R.id.llParamContainer) as ViewGroup).addView(paramContainer)
                    }
                }

                llLandingScreenGroups.addView(landingScreenGroupViewContainer)
            }
        }

        // Pre-check previously selected landing screen
        if (!intent.hasExtra("param_landing_model")) {
            // With no earlier choice, the first screen is selected, so a non-empty list never
            // leaves landingModel without a screen.
            landingScreens?.let { screens ->
                if (screens.size > 0) {
                    selectScreen(screenIndex = 0)
                }
            }
        } else {
            landingScreens?.let { screens ->
                if (screens.size > 0) {
                    // Matching is by screen value. If no screen matches, nothing is checked and
                    // selectedScreenIndex stays -1.
                    restoreSelectedScreen(intent.getParcelableExtra("param_landing_model"))
                }
            }
        }
    }

    //Parameter bottom sheet
    private fun showParamBottomSheet(params: ArrayList<NameId>?, onParamSelectedListener: OnParamSelectedListener) {

        // A null list shows no sheet at all.
        params?.let { valuesBackup ->
            val dialog = BottomSheetDialog(this)
            // Inflated without a parent because the dialog becomes its container in
            // setContentView.
            val sheetView = inflater?.inflate(R.layout.layout_bottom_sheet_landing_screen, null)

            sheetView?.findViewById<ImageView>(R.id.iv_close)?.setOnClickListener { onBottomSheetCloseClicked(dialog) }
            sheetView?.findViewById<TextView>(R.id.tv_heading)?.text = "Select"

            val paramsContainer = sheetView?.findViewById<LinearLayout>(R.id.llParams)
            val size = valuesBackup.size

            for (i in 0 until size) {
                // One tappable row per value. Its position i is what reaches the listener on a
                // tap.
                val param = inflater?.inflate(R.layout.layout_param_item, paramsContainer, false) as TextView?
                param?.text = valuesBackup[i].name
                param?.setOnClickListener { onParamItemClicked(valuesBackup, i, onParamSelectedListener, dialog) }
                paramsContainer?.addView(param)
            }

            // Throws if the sheet could not be inflated.
            dialog.setContentView(sheetView!!)
            dialog.show()
        }
    }

    private fun onParamItemClicked(valuesBackup: ArrayList<NameId>, i: Int, onParamSelectedListener: OnParamSelectedListener, dialog: BottomSheetDialog) {
        try {
            val hashMap = HashMap<String, String>()
            hashMap["value"] = valuesBackup[i].name.toString()
        } catch (e: Exception) {

        }

        // The listener gets both the index into the list shown and the value itself, and the sheet
        // closes after every pick.
        onParamSelectedListener.onParamSelected(i, valuesBackup[i])
        dialog.dismiss()
    }

    private fun onBottomSheetCloseClicked(dialog: BottomSheetDialog) {
        dialog.dismiss()
    }

    /**
     * Hides the parameter container of every group, then shows only the selected group's, and only
     * if either of its parameters has at least one value. Example: with index 2 and paramOne
     * holding 3 values, group 2 is VISIBLE and all others are GONE.
     */
    private fun updateParamVisibility() {
        if (selectedScreenIndex == -1) return

        val screenGroupCount = llLandingScreenGroups.childCount
        for (i in 0 until screenGroupCount) {
            val screenGroupContainer = llLandingScreenGroups.getChildAt(i) as LinearLayout
            val paramContainer = screenGroupContainer.findViewById<ViewGroup>(R.id.llParamContainer)
            paramContainer.visibility = View.GONE
        }

        landingScreens?.let { screens ->
            if (selectedScreenIndex in 0 until screens.size) {
                var showParams = false
                if ((screens[selectedScreenIndex].paramOne?.values?.size ?: 0) > 0 || (screens[selectedScreenIndex].paramTwo?.values?.size ?: 0) > 0) {
                    showParams = true
                }

                if (showParams) {
                    llLandingScreenGroups.getChildAt(selectedScreenIndex).findViewById<ViewGroup>(R.id.llParamContainer).visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Checks only the selected index and unchecks the rest. Setting isChecked fires
     * screenCheckedListener, which ignores the already selected index, so this does not loop back
     * into selectScreen.
     */
    private fun updateRadioButtons() {
        val screenGroupCount = llLandingScreenGroups.childCount
        for (i in 0 until screenGroupCount) {
            val screenGroupContainer = llLandingScreenGroups.getChildAt(i) as LinearLayout
            val rbScreenName = screenGroupContainer.findViewById<RadioButton>(R.id.rbLandingScreen)

            if (i == selectedScreenIndex) {
                rbScreenName.isChecked = true
                updateParamVisibility()
            } else {
                rbScreenName.isChecked = false
            }
        }
    }

    /**
     * Indexes outside the list are ignored. Both parameters are cleared, then each non-empty one
     * defaults to its first value, so switching screens drops earlier picks.
     */
    private fun selectScreen(screenIndex: Int) {
        landingScreens?.let { screens ->
            if (screenIndex in 0 until screens.size) {

                val screen = screens[screenIndex]

                //Analytics event
                val hashMap = HashMap<String, String>()
                // A null screen name is sent as the text "null".
                hashMap["name"] = screen.name.toString()
                AnalyticsTracker2.trackLandingScreenSelected(this, hashMap)

                // Update landing model
                landingModel.name = screen.name
                landingModel.value = screen.value
                landingModel.setParamOne(null)
                landingModel.setParamTwo(null)

                // paramRow advances only when paramOne has a row, so paramTwo writes to child 0 or
                // 1. Example: a screen with only paramTwo values labels child 0.
                val paramRows = llLandingScreenGroups.getChildAt(screenIndex)?.findViewById<ViewGroup>(R.id.llParamContainer)
                var paramRow = 0
                screen.paramOne?.values?.let { values ->
                    if (values.isNotEmpty() && values.size > 0) {
                        // The row's label is reset to the first value too, so it shows what the model holds.
                        landingModel.setParamOne(values[0])
                        paramRows?.getChildAt(paramRow++)?.findViewById<TextView>(R.id.tvParamName)?.text = values[0].name
                    }
                }

                screen.paramTwo?.values?.let { values ->
                    if (values.isNotEmpty() && values.size > 0) {
                        landingModel.setParamTwo(values[0])
                        paramRows?.getChildAt(paramRow)?.findViewById<TextView>(R.id.tvParamName)?.text = values[0].name
                    }
                }

                // Set before updateRadioButtons, so the check-change events it fires see this
                // index as current and are ignored.
                selectedScreenIndex = screenIndex
                updateRadioButtons()
            }
        }
    }

    /**
     * Name and value are copied from the saved model. Each parameter is swapped for the list entry
     * with the same id and the row shows the saved name. When no id matches, landingModel keeps
     * the parameter it already had from the intent.
     */
    private fun restoreSelectedScreen(selectedParam: LandingModel?) {
        landingScreens?.let { screens ->
            if (screens.size > 0) {
                // The loop does not stop at a match. If several screens share the value, the last
                // one ends up selected.
                for ((screenIndex, screen) in screens.withIndex()) {
                    //If screen's value is same as previously selected screen then restore param selection
                    if (screen.value.equals(selectedParam?.value)) {
                        // Restore landing param
                        landingModel.name = selectedParam?.name
                        landingModel.value = selectedParam?.value

                        // Set selected param
                        val screenContainer = llLandingScreenGroups.getChildAt(screenIndex) as LinearLayout?
                        screen.paramOne?.values?.let { values ->
                            if (values.isNotEmpty() && values.size > 0) {
                                for (value in values) {
                                    if (value.id == selectedParam?.getParamOne()?.id) {
                                        landingModel.setParamOne(value)
                                        val tvParamName = screenContainer?.findViewById<LinearLayout>(R.id.llParamContainer)?.getChildAt(0)
                                                ?.findViewById<TextView>(R.id.tvParamName)
                                        tvParamName?.text = selectedParam?.getParamOne()?.name
                                    }
                                }
                            }
                        }

                        screen.paramTwo?.values?.let { values ->
                            if (values.isNotEmpty() && values.size > 0) {
                                for (value in values) {
                                    if (value.id == selectedParam?.getParamTwo()?.id) {
                                        landingModel.setParamTwo(value)
                                        val tvParamName = screenContainer?.findViewById<LinearLayout>(R.id.llParamContainer)?.getChildAt(1)
                                                ?.findViewById<TextView>(R.id.tvParamName)
                                        tvParamName?.text = selectedParam?.getParamTwo()?.name
                                    }
                                }
                            }
                        }

                        selectedScreenIndex = screenIndex
                        updateRadioButtons()
                    }
                }
            }
        }
    }

    private fun onDoneClicked() {
        val result = Intent()
        // The model is sent back under the same key the activity reads it from, so the caller can
        // pass it back in to restore the choice.
        result.putExtra("param_landing_model", landingModel)
        result.putExtra("TOTAL_NOTIFICATION_COUNT", totalNotificationsSent)
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    /**
     * Stores the element of this row's list at the chosen index, which is the same object the
     * sheet passed as param.
     */
    private fun onParamOneClicked(values: ArrayList<NameId>, paramContainer: LinearLayout) {
        showParamBottomSheet(values, object : OnParamSelectedListener {
            override fun onParamSelected(index: Int, param: NameId) {
                landingModel.setParamOne(values[index])
                val tvParamName = paramContainer.findViewById<View>(R.id.tvParamName) as TextView
                tvParamName.text = param.name
            }
        })
    }

    private fun onParamTwoClicked(values: ArrayList<NameId>, paramContainer: LinearLayout) {
        showParamBottomSheet(values, object : OnParamSelectedListener {
            override fun onParamSelected(index: Int, param: NameId) {
                landingModel.setParamTwo(values[index])
                val tvParamName = paramContainer.findViewById<View>(R.id.tvParamName) as TextView
                tvParamName.text = param.name
            }
        })
    }

    override fun getBaseToolbar(): BaseViewModel? {
        return null
    }

    //    Event listeners
    private val screenClickListener = View.OnClickListener {
        val index = it.tag

        if (index is Int && index != selectedScreenIndex) {
            selectScreen(index)
        }
    }

    private val screenCheckedListener =
            CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
                val index = buttonView?.tag

                // Reacting only to checks of another screen keeps the changes made in
                // updateRadioButtons from reselecting a screen and resetting its parameters.
                if (index is Int && isChecked && index != selectedScreenIndex) {
                    selectScreen(index)
                }
            }

    companion object

    /**
     * Called once per pick with the position in the list shown in the sheet and the value at that
     * position.
     */
    private interface OnParamSelectedListener {
        fun onParamSelected(index: Int, param: NameId)
    }
}
