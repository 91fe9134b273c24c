/*
 * Handles an incoming VIEW link by reading its path segments and opening the batch details screen
 * that fits the logged-in user's role. Tutors go to BatchDetailsActivity, students and parents go
 * to StudentBatchDetailsActivity, and anyone else goes to LoginLandingActivity. The presenter must
 * be injected and attached before the role checks run, so injectDependencies is called in onCreate
 * ahead of the routing.
 */
package co.valmera.app.ui.common.deeplink

import android.content.Intent
import android.os.Bundle
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.common.loginV2.LoginLandingActivity
import co.valmera.app.ui.student.batchdetails.StudentBatchDetailsActivity
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity
import co.valmera.app.utils.ErrorLogger
import co.valmera.edut.R
import javax.inject.Inject

class DeepLinkActivity : BaseActivity(), DeeplinkMvpView {

    @Inject
    lateinit var presenter: DeeplinkMvpPresenter<DeeplinkMvpView>


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deep_link)
        injectDependencies()

        if (intent.action != null && intent.action == Intent.ACTION_VIEW) {

            try {
                val intentData = intent.data
                val segmentItems = intentData?.pathSegments
                // This local shadows the activity's intent property for the rest of the try block.
                var intent: Intent?
                if (presenter.isTutor()) {
                    // The third segment is the batch code and an optional fourth segment names the
                    // tab. For a path /x/y/B7/notes, the batch code is B7 and param_open_tab is
                    // NOTES.
                    if (segmentItems != null && segmentItems.size > 2) {
                        intent = Intent(this, BatchDetailsActivity::class.java)
                        intent.putExtra(
                            "PARAM_BATCH_CODE",
                            segmentItems[2]
                        )
                        if (segmentItems.size > 3) {
                            intent.putExtra("param_open_tab", segmentItems[3].toUpperCase())
                        }
                        startActivity(intent)
                        finish()
                    }
                } else if (presenter.isStudent() || presenter.isParent()) {
                    if (segmentItems != null && segmentItems.size > 2) {
                        intent = Intent(this, StudentBatchDetailsActivity::class.java)
                        intent.putExtra(
                            "PARAM_BATCH_CODE",
                            segmentItems[2]
                        )
                        if (segmentItems.size > 3) {
                            intent.putExtra("param_open_tab", segmentItems[3].toUpperCase())
                        }
                        startActivity(intent)
                        finish()
                    }
                } else {
                    intent = Intent(this, LoginLandingActivity::class.java)
                    startActivity(intent)
                    finish()
                }

            } catch (e: Exception) {
                ErrorLogger.logException(e)
                showToast("Error loading!!")
                finish()
            }
        } else {
            // A launch that is not a VIEW action has nothing to route, so the screen closes at
            // once.
            finish()
        }


    }

    private fun injectDependencies() {
        activityComponent.inject(this)
        presenter.onAttach(this)
    }

    override fun getBaseLayoutHelper(): BaseViewModel? {
        return null
    }
}
