package co.valmera.app.ui.common.utils.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/** The pages of a tabbed pager, each with its tab title. */
open class TabPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {

    private val fragments = ArrayList<Fragment>()
    private val titles = ArrayList<String>()

    fun addFragment(fragment: Fragment, title: String) {
        fragments.add(fragment)
        titles.add(title)
    }

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence = titles[position]

    /** The page whose title is title, or -1. */
    fun getPosition(title: String?): Int = titles.indexOf(title)

    /** The page whose title is title, ignoring case, or -1. */
    fun getTabPosition(title: String?): Int = titles.indexOfFirst { it.equals(title, ignoreCase = true) }

    companion object {
        /** The page the fragment manager already holds for a pager's position (after recreation). */
        @JvmStatic
        fun findFragment(manager: FragmentManager, viewPagerId: Int, position: Int): Fragment? =
            manager.findFragmentByTag("android:switcher:$viewPagerId:$position")
    }
}
