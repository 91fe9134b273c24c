/*
 * Shows the parent's linked students in a single-choice list. A tap stores that student's id as
 * the selected child and opens StudentHomeActivity. The list comes from the children JSON that
 * DataManager stores. onResume draws it from that store at once, then fetches the user details,
 * saves them through the view model when they parse as a parent's, and draws again. The link
 * button only hands a SCREEN_LINK_STUDENT deeplink to DeeplinkRouter.
 */
package co.valmera.app.ui.parent.home

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.base.StudentBaseModel
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.login_signup_otp.ParentLoginDetails
import co.valmera.app.data.model.login_signup_otp.UserLoginDetails
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.student.home.StudentHomeActivity
import co.valmera.app.utils.DeeplinkRouter
import co.valmera.edut.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * A parent's home: the students linked to the parent (as the server has them each time the home is
 * shown), the selected one checked; choosing one makes it the child the app shows (the selected
 * child id the student screens read) and opens the student home's tabs for it. A student is linked
 * through the router's SCREEN_LINK_STUDENT.
 */
class ParentHomeActivity : BaseActivity() {

    private lateinit var viewModel: BaseViewModel
    private val dataManager by lazy { (application as ValmeraApplication).appComponent.dataManager() }
    private val disposable = CompositeDisposable()
    private var children = ArrayList<StudentBaseModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parent_home)
        viewModel = ViewModelProvider(this, vmFactory)[BaseViewModel::class.java]
        viewModel.selectDefaultChild()

        findViewById<TextView>(R.id.tvParentName).text = getString(R.string.parent_home_title, dataManager.getUserName() ?: "")
        val list = findViewById<ListView>(R.id.lvChildren)
        list.choiceMode = ListView.CHOICE_MODE_SINGLE
        // position indexes children, which showChildren keeps in the adapter's row order, so a tap
        // uses the list as last drawn.
        list.setOnItemClickListener { _, _, position, _ ->
            dataManager.setSelectedChildId(children[position].studentId)
            startActivity(Intent(this, StudentHomeActivity::class.java))
        }
        findViewById<TextView>(R.id.btnLinkStudent).setOnClickListener {
            DeeplinkRouter.handleDeeplink(this, DeeplinkModel().apply { screen = "SCREEN_LINK_STUDENT" })
        }
    }

    override fun onResume() {
        super.onResume()
        // Drawn first from the stored JSON, so the list shows without waiting for the network.
        showChildren()
        // the children as the server has them now (a student linked since is among them)
        disposable.add(dataManager.getUserDetails(dataManager.accessToken)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ json ->
                    (UserLoginDetails.parseUserDetailsV2(json) as? ParentLoginDetails)?.let {
                        viewModel.saveParentLoginDetails(it)
                        // Drawn again from the store after the details are saved.
                        showChildren()
                    }
                }, { onError(it.message) }))
    }

    private fun showChildren() {
        // The TypeToken keeps the element type, so Gson builds StudentBaseModel objects rather
        // than plain maps.
        val type = object : TypeToken<ArrayList<StudentBaseModel>>() {}.type
        // Gson returns null for null or JSON-null input, and that is replaced by an empty list.
        children = Gson().fromJson(dataManager.getChildrenJson(), type) ?: ArrayList()
        val list = findViewById<ListView>(R.id.lvChildren)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, children.map { it.name })
        // With no stored selection or no match this gives -1, and nothing is checked.
        val selected = children.indexOfFirst { it.studentId == dataManager.getSelectedChildId() }
        if (selected >= 0) list.setItemChecked(selected, true)
    }

    override fun onDestroy() {
        // Disposing stops a pending fetch from calling showChildren on a destroyed activity.
        disposable.dispose()
        super.onDestroy()
    }

    override fun getBaseViewModel(): BaseViewModel = viewModel

    /**
     * Built on first use with a CompositeDisposable of its own, apart from the activity's
     * disposable.
     */
    private val homePresenter by lazy {
        val component = (application as ValmeraApplication).appComponent
        co.valmera.app.ui.tutor.home.HomePresenter<co.valmera.app.ui.tutor.home.showChatUnread>(component.dataManager(), component.schedulerProvider(), io.reactivex.disposables.CompositeDisposable())
    }

    /** The home's presenter, for what the router asks of a home (executeQuery). */
    fun getPresenter() = homePresenter
}
