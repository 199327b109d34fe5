/*
 * Shows the user's workout feed: on view creation it attaches a FeedAdapter to the RecyclerView
 * and at once requests the feed from the server. The request sends the stored token as a bearer
 * header. A successful reply's "activities" array is mapped into FeedItem objects, with distance,
 * speed and elevation rounded to one decimal, and handed to the adapter in one batch. A 401 reply
 * removes a stored value and opens the login screen, while other failures are only logged. All
 * requests go through the shared VolleySingleton queue.
 */
package ru.velmemex.zdrava.ui.feed

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest

import org.json.JSONArray
import org.json.JSONObject

import ru.velmemex.zdrava.R
import ru.velmemex.zdrava.data.AppPreferences
import ru.velmemex.zdrava.ui.login.LoginActivity

class FeedFragment : Fragment() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: FeedAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_feed, container, false)

        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        adapter = FeedAdapter()
        recyclerView.adapter = adapter

        // The request starts only after the adapter is attached, because the response listener
        // calls adapter.updateFeed.
        loadFeed()
        return view
    }

    private fun loadFeed() {
        // Read once here and used by both listeners; it is null if the fragment had no context at
        // this point.
        val context = context
        val preferences = AppPreferences(requireContext())
        val url = "https://sports-tracker.example/api/feed"

        val params: MutableMap<String, Any> = HashMap()
        // Read when the request is built, so a token saved later does not change this request.
        val token = preferences.getValue("token", "null")
        // params stays empty, so the body is an empty JSON object.
        val body = JSONObject(params.toMap())

        val responseListener = Response.Listener<JSONObject> { response ->
            if (response.has("activities") && response.get("activities") is JSONArray) {
                if (response.getJSONArray("activities").length() > 0) {
                    val feedItems: MutableList<FeedItem> = mutableListOf()

                    // Each entry must carry every listed key with a convertible value; otherwise
                    // the org.json getters throw JSONException and the mapping stops.
                    for (i in 0 until response.getJSONArray("activities").length()) {
                        val feed = response.getJSONArray("activities").getJSONObject(i)
                        val item = FeedItem(
                            id = feed.getInt("id"),
                            user_id = feed.getInt("userId"),
                            name = feed.getString("name"),
                            description = feed.getString("description"),
                            imageUrl = feed.getString("imageUrl"),
                            userName = feed.getString("userName"),
                            distance = rounded(feed.getDouble("distance")),
                            avgSpeed = rounded(feed.getDouble("avgSpeed")),
                            elevationGain = rounded(feed.getDouble("elevationGain")),
                            timestamp = feed.getString("startedAt"),
                            comments = feed.getInt("commentsCount"),
                            numLikes = feed.getInt("likesCount")
                        )
                        feedItems.add(item)
                    }

                    // All parsed items go to the adapter at once and replace any earlier feed.
                    adapter.updateFeed(feedItems)
                } else {
                    // An empty array leaves the current list on screen and only shows a message.
                    Toast.makeText(context, context?.getString(R.string.feed_no_workouts_found), Toast.LENGTH_LONG).show()
                }
            } else {
                if (context != null) {
                    Toast.makeText(context, "Invalid response format", Toast.LENGTH_LONG).show()
                }
            }
        }

        val errorListener = Response.ErrorListener { error ->
            if(error.networkResponse != null && error.networkResponse.statusCode == 401) {
                Toast.makeText(context, "Unauthorized access", Toast.LENGTH_LONG).show()
                Log.e("FEED", "Unauthorized access")
                preferences.removeValue("auth")
                val intent = Intent(context, LoginActivity::class.java)
                context?.startActivity(intent)
            } else {
                if (error.message != null) {
                    Log.e("FEED", error.message!!)
                }
            }

        }

        // An anonymous subclass is used so that getHeaders can add the Authorization header to the
        // request.
        val jsonObjectRequest = object : JsonObjectRequest(
            Method.GET, url, body, responseListener, errorListener) {

            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                headers["Authorization"] = "Bearer $token"
                return headers
            }
        }

        // Sent only while the fragment has a context, through the app's one request queue.
        if (context != null) {
            VolleySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest)
        }
    }

    // Rounds to one decimal place
    fun rounded(incoming: Double): Double {
        val dec = 10
        val full = incoming * dec
        // For example, 3.456 becomes 34.56, rounds to 35.0 and divides back to 3.5.
        // kotlin.math.round sends halves to the even integer, so 0.25 gives 2.5, then 2.0, then
        // 0.2.
        return kotlin.math.round(full) / dec
    }

    companion object {

        /**
         * Creates the fragment with userId stored in its arguments Bundle under the key "userId".
         */
        fun newInstance(userId: String): FeedFragment {
            val args = Bundle()
            val fragment = FeedFragment()
            args.putString("userId", userId)
            fragment.arguments = args
            return fragment
        }
    }
}
