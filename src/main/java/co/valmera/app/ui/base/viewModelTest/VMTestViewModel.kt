/*
 * View model that emits a loading state, builds a list of timestamp strings on a background
 * coroutine, then publishes it as a success Resource through LiveData. Base view behaviour is
 * delegated to the injected BaseViewModel, which is also exposed for the activity.
 */
package co.valmera.app.ui.base.viewModelTest

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.valmera.app.data.DataManager
import co.valmera.app.ui.base.BaseViewDelegate
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.base.Resource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import javax.inject.Inject

class VMTestViewModel @Inject constructor(
    private val base: BaseViewModel,
    private val dataManager: DataManager
) : ViewModel(), BaseViewDelegate by base {

    fun getBaseModel() = base

    private val results = MutableLiveData<Resource<List<String>>>()

    fun getResults(): LiveData<Resource<List<String>>> {
        return results
    }

    fun refresh() {
        // Assigning value directly requires the main thread, so refresh must be called from it.
        results.value = Resource.loading(listOf())
        viewModelScope.launch(Dispatchers.IO) {
            // Collects timestamps 30 ms apart, then posts them on the main thread
            val list = mutableListOf<String>()
            // index goes from 2 through 100, so the loop adds 99 timestamps and takes roughly 3
            // seconds.
            var index = 1
            do {
                index += 1
                delay(30L)
                list.add(System.currentTimeMillis().toString())
            } while (index < 100)
            withContext(Dispatchers.Main.immediate) {
                results.value = Resource.success(list)
            }
        }
    }

}
