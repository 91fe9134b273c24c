/*
 * Shows one page of an onboarding pager, where the position argument selects the image, title and
 * subtitle at the same index of three parallel lists. The position is read in onCreate and the
 * views are filled in onViewCreated.
 */
package co.valmera.app.ui.common.loginV2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import co.valmera.app.databinding.FragmentSplashRevampBinding
import co.valmera.edut.R

class SplashRevampFragment : Fragment() {
    private var position = 0
    private var binding: FragmentSplashRevampBinding? = null
    /**
     * Throws if called before onCreateView has assigned the binding.
     */
    private fun getBinding() = binding!!

    companion object {
        fun newInstance(position: Int): SplashRevampFragment {
            val args = Bundle()
            args.putInt("position", position)
            val fragment = SplashRevampFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            position = it.getInt("position")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentSplashRevampBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // There are three images, so only positions 0 to 2 are valid; a larger position throws on
        // indexing.
        val imageList = arrayListOf(
            R.mipmap.ic_launcher,
            R.drawable.ic_structured_content,
            R.drawable.ic_splash_communication
        )

        val titleList = resources.getStringArray(R.array.splash_revamp_text).toMutableList()
        // The welcome title is inserted at index 0, which shifts the resource titles to index 1
        // onward. Subtitles are not shifted, so the subtitle array supplies page 0 directly.
        titleList.add(0, String.format("Welcome to %s", getString(R.string.app_name)))

        val subtitleList = resources.getStringArray(R.array.splash_revamp_sub_text).toMutableList()

        val imageView = getBinding().imageView
        imageView.setImageResource(imageList[position])

        getBinding().title.text = titleList[position]
        getBinding().subtitle.text = subtitleList[position]
    }
}
