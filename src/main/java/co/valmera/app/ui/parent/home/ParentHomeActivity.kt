package co.valmera.app.ui.parent.home

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.base.StudentBaseModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.edut.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * A parent's home: the students linked to the parent at login, the selected one checked; choosing
 * another makes it the child the app shows (the selected child id the student screens read).
 */
class ParentHomeActivity : BaseActivity() {

    private lateinit var viewModel: BaseViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parent_home)
        viewModel = ViewModelProvider(this, vmFactory)[BaseViewModel::class.java]
        val dataManager = (application as ValmeraApplication).appComponent.dataManager()
        val type = object : TypeToken<ArrayList<StudentBaseModel>>() {}.type
        val children: ArrayList<StudentBaseModel> = Gson().fromJson(dataManager.getChildrenJson(), type) ?: ArrayList()
        viewModel.selectDefaultChild()

        findViewById<TextView>(R.id.tvParentName).text = getString(R.string.parent_home_title, dataManager.getUserName() ?: "")
        val list = findViewById<ListView>(R.id.lvChildren)
        list.choiceMode = ListView.CHOICE_MODE_SINGLE
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, children.map { it.name })
        val selected = children.indexOfFirst { it.studentId == dataManager.getSelectedChildId() }
        if (selected >= 0) list.setItemChecked(selected, true)
        list.setOnItemClickListener { _, _, position, _ -> dataManager.setSelectedChildId(children[position].studentId) }
    }

    override fun getBaseViewModel(): BaseViewModel = viewModel

    private val homePresenter by lazy {
        val component = (application as ValmeraApplication).appComponent
        co.valmera.app.ui.tutor.home.HomePresenter<co.valmera.app.ui.tutor.home.showChatUnread>(component.dataManager(), component.schedulerProvider(), io.reactivex.disposables.CompositeDisposable())
    }

    /** The home's presenter, for what the router asks of a home (executeQuery). */
    fun getPresenter() = homePresenter
}
