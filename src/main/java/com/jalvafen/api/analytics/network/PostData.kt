/*
 * Sends one analytics body as a fire-and-forget HTTP POST to AnalyticsConstants.collectionUrl as
 * soon as a PostData is constructed. Nothing is queued when the URL is null or the body is empty,
 * so the empty string returned by Utils.getPostPayload sends nothing.
 */
package com.jalvafen.api.analytics.network

import android.content.Context
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.jalvafen.api.analytics.AnalyticsConstants
import com.jalvafen.api.analytics.utils.Utils
import java.io.UnsupportedEncodingException

class PostData(requestBody: String, context: Context) {

    companion object {
        private var requestQueue: RequestQueue? = null
    }

    init {

        if (AnalyticsConstants.collectionUrl != null && requestBody.isNotEmpty()) {

            // One request queue, on the application context, serves every instance, so its
            // dispatcher threads are started once.
            val queue = requestQueue ?: Volley.newRequestQueue(context.applicationContext).also { requestQueue = it }


            // Both listeners are empty, so responses and errors are discarded; the null JSON
            // argument is replaced by the body from the getBody override.
            val postRequest = object : JsonObjectRequest(
                Request.Method.POST,
                AnalyticsConstants.collectionUrl,
                null,
                { },
                { }
            ) {

                override fun getBody(): ByteArray? {
                    return try {
                        // The raw string is sent as UTF-8 bytes; on an encoding error the failure
                        // is logged and null is returned as the body.
                        requestBody.toByteArray(charset("utf-8"))
                    } catch (uee: UnsupportedEncodingException) {
                        Utils.logException(
                            this.javaClass.simpleName,
                            uee
                        )
                        null
                    }

                }

            }

            queue.add(postRequest)
        }

    }
}
