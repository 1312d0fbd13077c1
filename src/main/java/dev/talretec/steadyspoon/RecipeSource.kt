/*
 * Sends one blocking chat-style HTTP POST and returns the text of the reply. The chosen options
 * are turned into a plain-text prompt and wrapped as a single user message. The content of the
 * first choice is returned. Network, HTTP and JSON errors are thrown to the caller.
 */
package dev.talretec.steadyspoon

import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

fun requestRecipe(
    endpoint: String,
    ingredients: List<String>,
    level: String,
    useAll: Boolean,
    includeCommonSpices: Boolean,
    neurodiversities: List<String>
): String {
    // Example: Advanced, ["tomato", "basil"], use all, no spices, ["ADHD"] gives "Recipe for a
    // Advanced cook.\nIngredients: tomato, basil\nUse all. No spices. Short numbered steps for
    // ADHD. First line: Title: ..."; with no neurodiversities chosen, the text says "anyone"
    // instead.
    val prompt = "Recipe for a $level cook.\nIngredients: ${ingredients.joinToString()}\n" +
        (if (useAll) "Use all. " else "Use any. ") +
        (if (includeCommonSpices) "Common spices allowed. " else "No spices. ") +
        "Short numbered steps for ${neurodiversities.joinToString().ifEmpty { "anyone" }}. First line: Title: ..."
    val message = mapOf("role" to "user", "content" to prompt)
    val request = JSONObject(mapOf("model" to "gpt-4o-mini", "messages" to listOf(message)))
    val connection = URL(endpoint).openConnection() as HttpURLConnection
    // Allowing output makes `HttpURLConnection` send the request as a POST.
    connection.doOutput = true
    connection.setRequestProperty("Content-Type", "application/json")
    connection.outputStream.use { it.write(request.toString().toByteArray()) }
    // `inputStream` throws an `IOException` when the server answers with an error status, so a
    // failed request never reaches the JSON parsing.
    return JSONObject(connection.inputStream.reader().readText()).getJSONArray("choices").getJSONObject(0)
        .getJSONObject("message").getString("content")
}
