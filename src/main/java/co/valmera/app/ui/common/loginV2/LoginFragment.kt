/*
 * Shows a "Continue with …" button for credentials the view model has saved, or falls back to
 * guest mode when none are usable. Nothing is rendered until pageActivated is true. After that,
 * the view refreshes from onCreateView and whenever the flag is set while the fragment is added
 * and visible. Button taps go to the hosting activity's listener. The automatic guest fallback and
 * retry-by-call go to the listener captured in onAttach.
 */
package co.valmera.app.ui.common.loginV2

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.bindings.FragmentLoginBinding
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.common.utils.ViewUtils
import kotlin.properties.Delegates

class LoginFragment : BaseFragment(), LoginNavigator {

    private lateinit var viewModel: LoginBottomSheetActivityViewModel
    private lateinit var binding: FragmentLoginBinding

    private var listener: LoginListener? = null
    private var activityListener: LoginListener? = null

    /**
     * Any assignment re-runs updateView, even one that leaves the value unchanged. Before the view
     * is visible the flag is only stored, and onCreateView applies it.
     */
    var pageActivated by Delegates.observable(false) { _, _, _ ->
        if (isAdded && isVisible) {
            updateView(null)
        }
    }

    interface LoginListener {
        fun onRetryViaCall()
        fun onCredentialsSelected(credential: String?)
        fun onGuestSelected(type: String?)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Null when the host does not implement LoginListener, so every callback through it is
        // skipped silently.
        listener = context as? LoginListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentLoginBinding.inflate(inflater, container, false)
        val view = binding.root
        component().inject(this)
        viewModel = ViewModelProvider(this, vmFactory).get(LoginBottomSheetActivityViewModel::class.java)
        activityListener = activity as? LoginListener
        updateView(view)
        return view
    }

    override fun updateView(view: View?) {
        if (pageActivated) {
            val credentials = getCredentials()
            // Both checks matter: a saved mobile can exist while getCredentials returns an empty
            // email, and that case still falls back to guest.
            if (hasCredentials() && ViewUtils.isNotEmpty(credentials)) {
                binding.btnContinue.text = "Continue with $credentials"
                bindClickListeners(credentials!!)
            } else {
                listener?.onGuestSelected("GUEST")
            }
        }
    }

    private fun hasCredentials(): Boolean {
        return ViewUtils.isNotEmpty(viewModel.savedCredentials.mobile) ||
                ViewUtils.isNotEmpty(viewModel.savedCredentials.email)
    }

    /**
     * Uses the last ten digits of the saved mobile only if ViewUtils.isValidMobileNumber accepts
     * them and they equal lastMobile. For example, "+911234567890" yields "1234567890" when
     * lastMobile matches; otherwise the email is returned.
     */
    private fun getCredentials(): String? {
        val credentials = viewModel.savedCredentials
        return if (isMobileNumber()) {
            val lastMobile = credentials.mobile?.takeLast(10)
            if (lastMobile == credentials.lastMobile) credentials.mobile?.takeLast(10)
            else credentials.email
        } else {
            credentials.email
        }
    }

    private fun isMobileNumber(): Boolean {
        return viewModel.savedCredentials.mobile?.let {
            it.length >= 10 && ViewUtils.isValidMobileNumber(it.takeLast(10))
        } ?: false
    }

    /**
     * Each call replaces the previous handlers, so the buttons always carry the latest
     * credentials.
     */
    private fun bindClickListeners(credentials: String) {
        binding.btnGuest.setOnClickListener { activityListener?.onGuestSelected("GUEST") }
        binding.btnContinue.setOnClickListener { activityListener?.onCredentialsSelected(credentials) }

    }

    override fun onContinue() {
        listener?.onRetryViaCall()
    }
}
