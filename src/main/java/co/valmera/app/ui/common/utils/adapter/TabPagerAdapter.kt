/*
 * Keeps two parallel lists, fragments and titles, that the pager reads by position: getItem and
 * getCount come from fragments, getPageTitle from titles. Tabs are added either in one step
 * (addTab with a fragment, or addFragment) or in two passes: titles first with addTab(title),
 * pages later with registerFragment. The two passes pair up by order. With
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the page on screen is resumed.
 */
package co.valmera.app.ui.common.utils.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/** A pager's pages: fragments, each under its tab's title. */
open class TabPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val fragments = ArrayList<Fragment>()
    private val titles = ArrayList<String?>()

    fun addTab(fragment: Fragment, title: String?) {
        fragments.add(fragment)
        titles.add(title)
    }

    /**
     * requireNotNull throws IllegalArgumentException for a null fragment before either list grows,
     * so the two lists keep the same length.
     */
    fun addFragment(fragment: Fragment?, title: String? = null) = addTab(requireNotNull(fragment), title)

    /**
     * A tab by its title alone; registerFragment then gives the tabs their pages in the order they
     * were added (a tab given no page shows an empty one).
     */
    fun addTab(title: String?) {
        titles.add(title)
    }

    fun registerFragment(fragment: Fragment?) {
        // A null page becomes a new EmptyFragment, so the fragment at each position still lines up
        // with its title.
        fragments.add(fragment ?: co.valmera.app.ui.common.EmptyFragment())
    }

    /** The page whose title is title in any case (a batch's tab labels, "Students", are the server's), or -1. */
    fun positionOf(title: String?): Int = getTabPosition(title)

    /**
     * An exact match, unlike positionOf: "students" does not find "Students".
     */
    fun getPositionOf(title: String?): Int = getPosition(title)

    /** The position of the tab titled title, ignoring case; -1 when there is none. */
    fun getTabPosition(title: String?): Int = titles.indexOfFirst { it.equals(title, ignoreCase = true) }

    /** The page whose title is title, or -1. */
    fun getPosition(title: String?): Int = titles.indexOf(title)

    override fun getItem(position: Int): Fragment = fragments[position]

    /**
     * The count follows fragments, not titles, so a title added with addTab(title) shows no tab
     * until its page is registered.
     */
    override fun getCount(): Int = fragments.size

    /**
     * There must be a title for every fragment; titles[position] throws IndexOutOfBoundsException
     * when registerFragment has run more times than addTab(title).
     */
    override fun getPageTitle(position: Int): CharSequence? = titles[position]

    /**
     * findFragment returns null for -1 without a lookup, so it can be given positionOf's result
     * directly.
     */
    companion object {
        /** The page a FragmentPagerAdapter already added to the pager viewId at position, if any. */
        @JvmStatic
        fun findFragment(manager: FragmentManager, viewId: Int, position: Int): Fragment? =
                if (position < 0) null else manager.findFragmentByTag("android:switcher:$viewId:$position")
    }
}
