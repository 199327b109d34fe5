/*
 * Holds one feed entry as FeedFragment parses it and FeedAdapter shows it; numLikes is the only
 * field that can change after construction.
 */
package ru.velmemex.zdrava.ui.feed

data class FeedItem(
    val id: Int,
    val user_id: Int,
    val name: String,
    val description: String,
    val imageUrl: String,
    val userName: String,
    val distance: Double,
    val avgSpeed: Double,
    val elevationGain: Double,
    val timestamp: String,
    val comments: Int,
    var numLikes: Int
)
