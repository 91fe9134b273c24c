/*
 * Screen that hosts ChatsListFragment inside frameLayout, under a toolbar with an up arrow and the
 * student-groups title. It has no view model of its own and does not count as the home activity.
 * It also serves as the fragment's ChatsListListener.
 */
package co.valmera.app.ui.tutor.home.chatslist

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.edut.R

class StudentGroupsActivity : BaseActivity(), ChatsListFragment.ChatsListListener {
    override fun isHomeActivity(): Boolean = false

    override fun getBaseViewModel(): BaseViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_groups)
        setupToolbar()
        // The fragment is added on first creation only; it is restored when the activity is recreated.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.frameLayout, ChatsListFragment.newInstance(true, 2))
                .commit()
        }
    }

    private fun setupToolbar() {
        // setSupportActionBar must run before supportActionBar is read, or the title and up arrow
        // are never applied.
        setSupportActionBar(findViewById<Toolbar>(co.valmera.app.R.id.toolbar))
        supportActionBar?.let { actionBar ->
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.title = getString(R.string.title_student_groups)
        }
    }

    /**
     * The toolbar's up arrow sends android.R.id.home, which is treated like the back button. Other
     * items go to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }
}
