/*
 * Shows the resell permissions of one course in a list; createIntent packs everything the screen
 * needs into Intent extras. onCreate reads the extras into fields, injects dependencies and only
 * then builds the views, so the adapter receives the permission list after the fields are set. The
 * type extra sets the mode. Type 1 makes the switches editable and shows a Done button that
 * returns the edited list as the activity result. Other values keep the switches read-only and
 * send taps to onPermissionSwitchClicked for tracking and, for type 0, a warning.
 */
package co.valmera.app.ui.common.videostore.batchdetail.overview.permissions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.data.analytics.AnalyticsHelper2
import co.valmera.app.data.model.videostore.overview.ResellPermissionModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.common.utils.decoration.DividerItemDecoration2
import co.valmera.edut.R
import kotlinx.android.synthetic.main.activity_course_resell_permissions.*

class CourseResellPermissionsActivity : BaseActivity(), CourseResellAdapter.CourseResellListener {


    // Stays null when the extra is missing, and the list then stays empty.
    private var permissionsList: ArrayList<ResellPermissionModel>? = null
    private var adapter: CourseResellAdapter? = null
    private var courseId: Int = 0
    private var courseName: String? = null
    private var title: String? = null
    // Passed to the adapter as its canEdit flag.
    private var type: Int = 0

    companion object {
        /**
         * These keys must match the ones read in onCreate and the key used for the list returned
         * by the Done button.
         */
        fun createIntent(context: Context, courseId: Int, courseName: String, title: String, courseResellList: ArrayList<ResellPermissionModel>, type: Int): Intent {
            return Intent(context, CourseResellPermissionsActivity::class.java)
                .putExtra("PARAM_COURSE_ID", courseId)
                .putExtra("PARAM_COURSE_NAME", courseName)
                .putExtra("PARAM_TITLE", title)
                .putExtra("PARAM_TYPE", type)
                .putExtra("PARAM_PERMISSIONS_LIST", courseResellList)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_resell_permissions)
        permissionsList = intent.getParcelableArrayListExtra("PARAM_PERMISSIONS_LIST")
        courseId = intent.getIntExtra("PARAM_COURSE_ID", 0)
        type = intent.getIntExtra("PARAM_TYPE", 0)
        courseName = intent.getStringExtra("PARAM_COURSE_NAME")
        // Without the extra the title stays null, and setupToolbar then falls back to a fixed
        // label.
        if (intent.hasExtra("PARAM_TITLE")) {
            title = intent.getStringExtra("PARAM_TITLE")
        }

        attachPresenter()
        initViews()
    }


    fun initViews() {
        setupToolbar()
        // Starts with an empty list; setPermissions below copies the received items into it, so
        // the model objects are shared with permissionsList.
        adapter = CourseResellAdapter(this, ArrayList(), this, type)
        rv_course_permissions.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rv_course_permissions.adapter = adapter

        val dividerDecoration = DividerItemDecoration2(ContextCompat.getDrawable(this, R.drawable.divider)!!)
        rv_course_permissions.addItemDecoration(dividerDecoration)

        permissionsList?.let { adapter?.setPermissions(it) }
        // Done is shown only when type is 1.
        btn_done.visibility = if (type != 1) View.GONE else View.VISIBLE
        btn_done.setOnClickListener {
            if (type == 1) {
                val intent = Intent()
                // The returned list holds the same model objects that the switches wrote their
                // status into.
                intent.putExtra("PARAM_PERMISSIONS_LIST", adapter?.getPermissions())
                setResult(Activity.RESULT_OK, intent)
                finish()

            } else {
                onBackPressed()
            }
        }
    }

    // No view model is used; dependencies come from the injection in attachPresenter.
    override fun createPresenter(): BaseViewModel? {
        return null
    }

    private fun attachPresenter() {
        getActivityComponent().inject(this)
    }

    private fun setupToolbar() {
        toolbar_permission_resell.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar_permission_resell)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title =
            when {
                // isNullOrEmpty covers both a missing title and an empty one.
                !title.isNullOrEmpty() -> {
                    title
                }
                else -> {
                    "Edit Permissions"
                }
            }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    // The adapter calls this only when it is not editable, that is, when type is not 1. Every such
    // tap is tracked; label!! throws if the model has no label.
    override fun onPermissionSwitchClicked(permissionModel: ResellPermissionModel) {
        val params: HashMap<String, Any?> = HashMap()
        params["courseId"] = courseId
        params["courseName"] = courseName.orEmpty()
        params["resellerPermissionLabel"] = permissionModel.label!!
        AnalyticsHelper2.trackResellPermission(this, params)

        // Type 0 gets a shaking header, a disclaimer toast and a 100 ms vibration; other read-only
        // types are only tracked.
        if (type == 0) {
            tv_header?.let { ViewUtils.shakeView(it) }
            Toast.makeText(this, getString(R.string.owner_change_permission_disclaimer), Toast.LENGTH_SHORT).show()

            val v = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // API 26 and up take a VibrationEffect; older versions use the plain duration
            // overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE))
            else
                v.vibrate(100)
        }
    }
}
