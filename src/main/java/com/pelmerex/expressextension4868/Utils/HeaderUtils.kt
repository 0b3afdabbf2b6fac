package com.pelmerex.expressextension4868.Utils

/**
 * The headers sent with every service call.
 */
object HeaderUtils {

    /**
     * A new map on each call, so a caller may add to it without touching later requests.
     */
    fun GetHeaders(): HashMap<String, String> {
        val headers = HashMap<String, String>()
        headers["Content-Type"] = "application/json"
        return headers
    }
}
