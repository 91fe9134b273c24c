/*
 * Shows one faculty permission: a heading line and a list of allowed and disallowed items, taken
 * from a FacultyPermissionModel in the intent extra "param_faculty_permission". onCreate must
 * inflate the layout first, because the synthetic view properties resolve against it. It then sets
 * up the toolbar, reads the extra, and fills the list. setupRecyclerView flattens doList and then
 * dontList into permissionTextList, tagging the entries true and false, and gives that list to
 * StoreFacultyPermissionAdapter.
 */
package co.valmera.app.ui.common.videostore.batchdetail.faculties.permissions

import android.os.Bundle
import android.view.MenuItem
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.data.model.videostore.overview.faculty.FacultyPermissionModel
import co.valmera.app.data.model.videostore.overview.faculty.FacultyPermissionTextModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.edut.R
import kotlinx.android.synthetic.main.activity_store_faculty_permission.*

class StoreFacultyPermissionActivity : BaseActivity() {

    // Created lazily on first access, which also creates permissionTextList. The adapter and the
    // activity then hold the same list object.
    private val permissionAdapter by lazy { StoreFacultyPermissionAdapter(this, permissionTextList) }
    private val permissionTextList by lazy { ArrayList<FacultyPermissionTextModel>() }

    // Stays null until onCreate reads the extra.
    private var facultyPermissionModel: FacultyPermissionModel? = null

    override fun createPresenter(): BaseViewModel? {
        // This screen supplies no view model to BaseActivity.
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_faculty_permission)
        setupToolbar()
        facultyPermissionModel = intent.getParcelableExtra("param_faculty_permission")
        // The !! throws NullPointerException if the extra is missing, so callers must always pass
        // it.
        tv_faculty_permission_text.text = facultyPermissionModel!!.line1
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        // The do items come first, marked allowed, then the dont items, marked not allowed. For
        // example, two do entries and one dont entry give three rows: two checks, then a cross.
        // Either list being null throws at the !!.
        facultyPermissionModel?.doList!!.forEach { doText ->
            permissionTextList.add(FacultyPermissionTextModel(doText, true))
        }
        facultyPermissionModel?.dontList!!.forEach { doText ->
            permissionTextList.add(FacultyPermissionTextModel(doText, false))
        }
        rv_faculty_permission.isNestedScrollingEnabled = false
        // Tells the RecyclerView that its own size does not depend on adapter changes.
        rv_faculty_permission.setHasFixedSize(true)
        rv_faculty_permission.layoutManager = LinearLayoutManager(this)
        rv_faculty_permission.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        // Assigned only after the list is filled, so the first layout shows every row without any
        // notify call.
        rv_faculty_permission?.adapter = permissionAdapter
    }

    private fun setupToolbar() {
        toolbar_faculty_permission.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar_faculty_permission)
        val ab = supportActionBar
        ab?.title = getString(R.string.store_faculty_permission)
        ab?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home id is the toolbar's up arrow, which closes the screen. The event still goes on
        // to super.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
