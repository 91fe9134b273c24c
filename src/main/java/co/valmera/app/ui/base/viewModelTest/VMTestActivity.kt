/*
 * Screen that shows a loading indicator while its view model gathers a list of strings, then
 * reports how many arrived and logs them, or shows the error. onCreate obtains the view model and
 * starts the refresh, and onResume subscribes to its results. Each emitted Resource drives the
 * loading and message helpers inherited from BaseActivity.
 */
package co.valmera.app.ui.base.viewModelTest

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.base.Resource
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.edut.R

class VMTestActivity : BaseActivity() {

    private lateinit var viewModel: VMTestViewModel

    /**
     * Valid only after onCreate has assigned viewModel, because reading the lateinit field earlier
     * throws.
     */
    override fun getBaseViewModel(): BaseViewModel? {
        return viewModel.getBaseModel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_v_m_test)
        viewModel = ViewModelProvider(this, vmFactory)[VMTestViewModel::class.java]
        viewModel.refresh()
    }

    override fun onResume() {
        super.onResume()
        viewModel.getResults().observe(this) { handleResource(it) }
    }

    private fun handleResource(resource: Resource<List<String>>) {
        when (resource.status) {
            ResourceStatus.SUCCESS -> {
                hideLoading()
                showMessage("Data Received: #${resource.data?.size}")
                timber.log.Timber.d("Call Success:\n${resource.data}")
            }
            ResourceStatus.ERROR -> {
                hideLoading()
                onError(resource.error?.localizedMessage)
            }
            ResourceStatus.LOADING -> showLoading()
        }
    }
}
