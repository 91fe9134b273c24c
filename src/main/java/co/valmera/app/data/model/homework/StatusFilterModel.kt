package co.valmera.app.data.model.homework

import com.google.gson.annotations.SerializedName

/** A homework status to filter students by. */
class StatusFilterModel(@SerializedName("value") var value: String? = null)
