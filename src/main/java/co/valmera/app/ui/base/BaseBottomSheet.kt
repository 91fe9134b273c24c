/*
 * Base bottom sheet whose showBottomSheet first removes any fragment already registered under the
 * same tag in the activity's support fragment manager, then shows itself under that tag.
 */
package co.valmera.app.ui.base

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

open class BaseBottomSheet: BottomSheetDialogFragment() {

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    fun showBottomSheet(tag: String, context: BaseActivity){
        val ft: FragmentManager = context.supportFragmentManager
        val prev: Fragment? = ft.findFragmentByTag(tag)
        if (prev != null)
            ft.beginTransaction().remove(prev).commit()
        show(ft, tag)
    }
}
