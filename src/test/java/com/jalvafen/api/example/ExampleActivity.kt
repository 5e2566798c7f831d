/*
 * Hosts the example screen: onCreate sets the merchant ID and test environment, takes the
 * collection URL from a system property when one is set, and starts device data collection with
 * callbacks that only log. Without the FRAGMENT extra it inflates the layout itself and fills it;
 * with the extra it adds ExampleFragment, which inflates the same layout and calls the same fill,
 * so tests find the same view IDs either way.
 */
package com.jalvafen.api.example

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.jalvafen.api.analytics.AnalyticsCollector
import com.jalvafen.api.analytics.AnalyticsConstants

/**
 * The example app: it sets the SDK up as an app does and shows one of each view the SDK tracks,
 * in the activity itself or, with the extra FRAGMENT, inside ExampleFragment.
 */
class ExampleActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AnalyticsCollector.setMerchantId("123456")
        AnalyticsCollector.setEnvironment(AnalyticsCollector.ENVIRONMENT_TEST)
        // The runner points the SDK at the collection server's stand-in.
        System.getProperty(COLLECTION_URL)?.let { AnalyticsConstants.collectionUrl = it }
        AnalyticsCollector.collectDeviceDataForSession(this,
            { Log.i(AnalyticsConstants.TAG, "device data collected for session $it") },
            { id, error -> Log.w(AnalyticsConstants.TAG, "device data failed for session $id: $error") })
        if (!intent.getBooleanExtra(FRAGMENT, false)) {
            setContentView(R.layout.example)
            fill(window.decorView)
        } else if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(android.R.id.content, ExampleFragment()).commit()
        }
    }

    companion object {
        const val COLLECTION_URL = "jalvafen.collectionUrl"
        const val FRAGMENT = "fragment"

        /** Gives the spinner, the suggestions and the list their items. */
        fun fill(view: View) {
            val context = view.context
            // One list backs all three views, so index 2 is Blue in the spinner and row 1 of the
            // recycler reads Green.
            val colours = listOf("Red", "Green", "Blue")
            view.findViewById<Spinner>(R.id.spinner).adapter =
                ArrayAdapter(context, android.R.layout.simple_spinner_item, colours)
            view.findViewById<AutoCompleteTextView>(R.id.auto_complete)
                .setAdapter(ArrayAdapter(context, android.R.layout.simple_dropdown_item_1line, colours))
            view.findViewById<RecyclerView>(R.id.recycler).adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                // Each row is a bare TextView with no layout of its own.
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                    object : RecyclerView.ViewHolder(TextView(parent.context)) {}

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    (holder.itemView as TextView).text = colours[position]
                }

                override fun getItemCount() = colours.size
            }
        }
    }
}

class ExampleFragment : Fragment(R.layout.example) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = ExampleActivity.fill(view)
}
