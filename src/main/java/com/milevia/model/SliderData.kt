/*
 * One slider entry: an image string read from "Slider_Image" and a numeric Slider_Id.
 */
package com.milevia.model

import com.google.gson.annotations.SerializedName

class SliderData {
    @SerializedName("Slider_Image") var slider_Image: String? = null
    var Slider_Id = 0
}
