/*
 * Runs an onboarding pager over four images and then forwards the user to sign-up. onCreate reads
 * the role from param_type, setupPager picks student or non-student texts and images, and the
 * buttons are wired. A page-change listener keeps the title and subtitle in step with the page and
 * swaps Next and Skip for Get started on the last page. openSignUp points the incoming intent at
 * the sign-up screen for the role and finishes.
 */
package co.valmera.app.ui.common.signup.onboarding

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.viewpager.widget.ViewPager
import co.valmera.app.databinding.ActivityOnboardingBinding
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.common.registrationtutor.AfterTutorSignupActivity
import co.valmera.app.ui.common.signup.SignUpActivityV2
import co.valmera.app.ui.common.utils.adapter.OnboardingPagerAdapter
import co.valmera.app.utils.AppConstants
import co.valmera.edut.R

class RevampOnBoardingActivity : BaseActivity() {


    private var binding: ActivityOnboardingBinding? = null
    private var pagerAdapter: OnboardingPagerAdapter? = null
    /**
     * Role code from param_type, defaulting to student; any other value, tutor included, gets the
     * parent texts and images in setupPager but is routed separately in openSignUp.
     */
    private var type = 0

    val onboardingBinding
        get() = binding


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        type = intent.getIntExtra("param_type", AppConstants.UserRole.STUDENT.value)
        binding = DataBindingUtil.setContentView<ActivityOnboardingBinding>(this, R.layout.activity_new_onboarding)
        setupPager()
        bindClickListeners()
    }


    private fun bindClickListeners() {
        onboardingBinding?.apply {
            nextButton.setOnClickListener { onNextClicked() }
            // Jumps straight to index 3, the last of the four images either list supplies.
            skipButton.setOnClickListener { viewPager.currentItem = 3 }
            getStartedButton.setOnClickListener { openSignUp() }
        }
    }

    private fun setupPager() {
        // The text arrays are indexed by page position in onPageSelected, so each needs at least
        // as many entries as the adapter has pages, or selecting a later page throws.
        val textTitles = ArrayList(
            if (type==AppConstants.UserRole.STUDENT.value)
                resources.getStringArray(R.array.onboarding_revamp_text_student).toList()
        else
                resources.getStringArray(R.array.onboarding_revamp_text_parent).toList()
        )
        val subTitles = ArrayList(
            if (type==AppConstants.UserRole.STUDENT.value)
                resources.getStringArray(R.array.onboarding_revamp_sub_text_student).toList()
        else
                resources.getStringArray(R.array.onboarding_revamp_sub_text_parent).toList()
        )
        val imageIds = if (type==AppConstants.UserRole.STUDENT.value)
            getStudentImages()
           else getParentImages()
        pagerAdapter = OnboardingPagerAdapter(this, imageIds)

        onboardingBinding?.viewPager?.adapter = pagerAdapter
        onboardingBinding?.pageIndicator?.setViewPager(onboardingBinding?.viewPager)
        onboardingBinding?.apply {
            nextButton.setOnClickListener {
                onNextClicked()
            }
            titleText.text = textTitles[0]
            subtitleText.text = subTitles[0]
            viewPager.setCurrentItem(0, true)
            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                // During a swipe, position is the page at the left edge, so the buttons switch
                // once that page is the last index (3 with four pages) and switch back as soon as
                // the user drags left from it.
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    // Only the last page shows the get-started button.
                    val totalPageCount = pagerAdapter!!.count - 1
                    if (position == totalPageCount) {
                        nextButton.visibility = View.GONE
                        skipButton.visibility = View.GONE
                        getStartedButton.visibility = View.VISIBLE
                    } else {
                        nextButton.visibility = View.VISIBLE
                        skipButton.visibility = View.VISIBLE
                        getStartedButton.visibility = View.GONE
                    }
                }

                // Updates only the header text; the image comes from the adapter.
                override fun onPageSelected(position: Int) {
                    titleText.text = textTitles[position]
                    subtitleText.text = subTitles[position]

                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })
        }
    }

    private fun onNextClicked() {
        val vp = onboardingBinding?.viewPager ?: return
        val page = vp.currentItem
        // Advances one page while not on the last; on the last page it swaps Next and Skip for Get
        // started, the same change onPageScrolled makes.
        if (page < pagerAdapter!!.count - 1) {
            vp.setCurrentItem(page + 1, true)
        } else if (page == pagerAdapter!!.count - 1) {
            onboardingBinding?.nextButton?.visibility = View.GONE
            onboardingBinding?.skipButton?.visibility = View.GONE
            onboardingBinding?.getStartedButton?.visibility = View.VISIBLE
        }
    }

    private fun openSignUp() {
        // Reuses the launching intent so its extras, param_type included, travel on to the next
        // screen; finish() removes onboarding from the back stack.
        val intent = this.intent
        // the result the sign-up screen gives goes to whoever started onboarding (the login sheet)
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
        if (type == AppConstants.UserRole.TUTOR.value) {
            intent.setClass(this, AfterTutorSignupActivity::class.java)
        } else {
            intent.setClass(this, SignUpActivityV2::class.java)
        }
        startActivity(intent)
        finish()
    }


    /**
     * No view model backs this screen.
     */
    override fun getBaseViewModel(): BaseViewModel? = null

    companion object {
        /**
         * List order decides which image pairs with each entry of the text arrays; both lists hold
         * four entries, which the skip target of 3 assumes.
         */
        fun getStudentImages(): ArrayList<Int> {
            val imageIds = ArrayList<Int>()
            imageIds.add(R.drawable.consuming)
            imageIds.add(R.drawable.chatannouncements)
            imageIds.add(R.drawable.store)
            imageIds.add(R.drawable.testanalysis)
            return imageIds
        }
        fun getParentImages(): ArrayList<Int> {
            val imageIds = ArrayList<Int>()
            imageIds.add(R.drawable.consuming)
            imageIds.add(R.drawable.chatannouncements)
            imageIds.add(R.drawable.parentfees)
            imageIds.add(R.drawable.testanalysis)
            return imageIds
        }
    }
}
