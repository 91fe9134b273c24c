package co.valmera.app.data.model.base

import com.google.gson.annotations.SerializedName

/** A list of named choices, as {"data": {"list": [...]}}. */
class NameIdModel(@SerializedName("data") var data: NameIdList = NameIdList())
