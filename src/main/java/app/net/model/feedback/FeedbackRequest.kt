/*
 * A feedback body with a title and a text, both required.
 */
package app.net.model.feedback

import com.google.gson.annotations.SerializedName

data class FeedbackRequest(
    @SerializedName("title")
    val title: String,
    @SerializedName("text")
    val text: String
)
