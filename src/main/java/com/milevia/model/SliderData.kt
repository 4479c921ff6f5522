package com.milevia.model

class SliderData {
    var Slider_Image: String? = null
    /**
     * Stays 0 when Slider_Id is absent from the response.
     */
    var Slider_Id = 0
}
