/*
 * Holds a type code, an Int and text; the companion names codes 0 to 2.
 */
package com.milevia.model

class NotificationData(var type: Int, var data: Int, var text: String?) {

    companion object {
        val TEXT_TYPE = 0
        val IMAGE_TYPE = 1
        val AUDIO_TYPE = 2
    }
}
