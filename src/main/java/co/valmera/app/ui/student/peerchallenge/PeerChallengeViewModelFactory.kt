/*
 * Builds a PeerChallengeViewModel from the three dependencies given to the factory and casts it to
 * the requested type T. ViewModelProviders calls create only when no instance is stored yet for
 * the owner.
 */
package co.valmera.app.ui.student.peerchallenge

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import co.valmera.app.data.DataManager
import co.valmera.app.utils.SchedulerProvider

import io.reactivex.disposables.CompositeDisposable

class PeerChallengeViewModelFactory constructor(private val dataManager: DataManager, private val compositeDisposable: CompositeDisposable, private val schedulerProvider: SchedulerProvider)
    : ViewModelProvider.Factory {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return PeerChallengeViewModel(dataManager, compositeDisposable, schedulerProvider) as T
    }
}
