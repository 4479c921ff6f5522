/*
 * Gson model for a slider response whose "rows" array becomes a mutable ArrayList of SliderData,
 * next to message and res_code.
 */
package com.milevia.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Slider {
    @Expose
    @SerializedName("rows")
    private var sliderData: ArrayList<SliderData>? = null
    var message: String? = null
    var res_code: String? = null

    fun getSliderData(): ArrayList<SliderData>? = sliderData

    fun setSliderData(user: ArrayList<SliderData>) {
        sliderData = user
    }
}
