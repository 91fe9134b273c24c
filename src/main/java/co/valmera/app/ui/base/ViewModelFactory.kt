package co.valmera.app.ui.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import timber.log.Timber
import javax.inject.Inject
import javax.inject.Provider

/**
 * Generic ViewModelFactory. Instead of making one ViewModelProvider.Factory for every ViewModel.
 * Provides ViewModels through injected Providers
 */
class ViewModelFactory @Inject constructor(
        private val creators: Map<Class<out ViewModel>, @JvmSuppressWildcards Provider<ViewModel>>
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        Timber.v("Received Map: \n ${creators.entries}")
        // An exact class mapping always wins over a subclass match.
        var creator: Provider<out ViewModel>? = creators[modelClass]
        // If given modelClass is not mapped, check if we already have ViewModel mapped as subclass for the given ViewModel
        // If yes, we would use one of them to instantiate the VM
        // If no, throw unknown modelClass exception
        if (creator == null) {
            // Look for mappings in the whole entrySet.
            for ((key, value) in creators) {
                // The first mapped subclass found is used. When several match, map iteration order
                // decides which one.
                if (modelClass.isAssignableFrom(key)) {
                    creator = value
                    break
                }
            }

            // Throw exception if not found
            if (creator == null) throw IllegalArgumentException("unknown model class $modelClass")
        }

        try {
            // A ClassCastException propagates unchanged. Any other failure from the Provider is
            // rethrown wrapped in RuntimeException.
            return creator.get() as T
        } catch (clsCastExc: ClassCastException) {
            throw clsCastExc
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }
}
