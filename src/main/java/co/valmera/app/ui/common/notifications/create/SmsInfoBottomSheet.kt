/*
 * A bottom sheet that lists info strings passed through its arguments. newInstance stores the list
 * under "info_list", and onViewCreated reads it back. Then it attaches the adapter and two tap
 * targets that dismiss the sheet. With no arguments or an empty list nothing is wired, so the
 * layout shows no rows and has no close handlers.
 */
package co.valmera.app.ui.common.notifications.create

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.edut.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class SmsInfoBottomSheet : BottomSheetDialogFragment() {

    /**
     * Stays null until onViewCreated reads the arguments.
     */
    private var infoList: List<String>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.sms_info_bottomsheet_new, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.let {
            infoList = it.getStringArrayList("info_list")
            // Setup must run after the view exists, because setupViews finds its widgets through
            // view.
            setupViews()
        }
    }

    private fun setupViews() {
        if (infoList.isNullOrEmpty())
            return

        // The non-null assertion holds because the early return above rules out null and empty
        // lists.
        view?.findViewById<RecyclerView>(co.valmera.app.R.id.info_rv)?.adapter = InfoAdapter(infoList!!)

        view?.findViewById<TextView>(co.valmera.app.R.id.tv_apply)?.setOnClickListener {
            dismiss()
        }

        view?.findViewById<AppCompatTextView>(co.valmera.app.R.id.title_tv)?.setOnClickListener {
            dismiss()
        }
    }


    companion object {
        /**
         * Passing the list through arguments rather than a constructor lets the fragment framework
         * restore it when the sheet is recreated.
         */
        fun newInstance(list: ArrayList<String>): SmsInfoBottomSheet {
            val fragment = SmsInfoBottomSheet()
            val args = Bundle()
            args.putStringArrayList("info_list", list)
            fragment.arguments = args
            return fragment
        }
    }
}
