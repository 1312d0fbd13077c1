// Stand-in for the text-generation service: it writes a recipe from the prompt's ingredients.
package dev.talretec.steadyspoon

import android.content.Context
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.URL

fun startRecipeServer(context: Context): HttpServer {
    val url = URL(context.getString(R.string.recipe_endpoint))
    val server = HttpServer.create(InetSocketAddress(url.host, url.port), 0)
    server.createContext(url.path) { exchange ->
        val prompt = JSONObject(exchange.requestBody.reader().readText()).getJSONArray("messages").getJSONObject(0)
        val items = Regex("Ingredients: (.*)").find(prompt.getString("content"))!!.groupValues[1].split(", ")
        val recipe = items.withIndex().joinToString("", "Title: ${items.joinToString(" and ")}") {
            "\n${it.index + 1}. Prepare the ${it.value}."
        }
        val body = JSONObject(mapOf("choices" to listOf(mapOf("message" to mapOf("content" to recipe)))))
        exchange.sendResponseHeaders(200, 0)
        exchange.responseBody.use { it.write(body.toString().toByteArray()) }
    }
    server.start()
    return server
}
