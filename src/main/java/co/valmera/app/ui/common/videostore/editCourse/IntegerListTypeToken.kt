package co.valmera.app.ui.common.videostore.editCourse

import com.google.gson.reflect.TypeToken
import java.util.ArrayList

// Gson type token for a list of integers
class IntegerListTypeToken internal constructor() : TypeToken<ArrayList<Int?>?>()
