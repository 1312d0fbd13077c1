/*
 * Sends a recipe to other apps through the system share chooser, either as a zipped JSON file or
 * as plain text. Both paths take their title from recipeTitle. recipeTitle uses the recipe's first
 * non-blank line, with any leading "title:" label removed, when that line is at most 80
 * characters. Otherwise it joins the ingredients with commas.
 */
package dev.talretec.steadyspoon

import android.content.ClipData
import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

fun shareRecipe(context: Context, ingredients: List<String>, recipe: String) {
    val title = recipeTitle(recipe, ingredients)
    val recipes = JSONArray().put(
        JSONObject()
            .put("uuid", UUID.randomUUID().toString())
            .put("title", title)
            .put("description", "Shared from Steady Spoon")
            .put("ingredients", ingredients.joinToString("\n") { "- $it" } + "\n")
            .put("instructions", recipe)
            .put(
                "lastModifiedDate",
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
            )
    )

    // The file sits under cacheDir/shared and is exposed through the app's FileProvider authority,
    // whose configured paths must cover this folder or getUriForFile throws.
    val directory = File(context.cacheDir, "shared").apply { mkdirs() }
    // A millisecond timestamp keeps file names apart; earlier files are not deleted here.
    val file = File(directory, "steady-spoon-${System.currentTimeMillis()}")
    ZipOutputStream(file.outputStream()).use { zip ->
        zip.putNextEntry(ZipEntry("recipes_0.json"))
        zip.write(recipes.toString(2).toByteArray())
        zip.closeEntry()
    }

    val uri = FileProvider.getUriForFile(
        context,
        "${context.packageName}.fileprovider",
        file
    )
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "application/octet-stream"
        putExtra(Intent.EXTRA_STREAM, uri)
        putExtra(Intent.EXTRA_SUBJECT, title)
        putExtra(Intent.EXTRA_TEXT, title)
        // ClipData together with the read-grant flag lets the receiving app open the content URI.
        clipData = ClipData.newRawUri(title, uri)
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    context.startActivity(Intent.createChooser(intent, "Share recipe"))
}

fun shareRecipeAsText(context: Context, ingredients: List<String>, recipe: String) {
    val title = recipeTitle(recipe, ingredients)
    val text = buildString {
        appendLine(title)
        appendLine()
        if (ingredients.isNotEmpty()) {
            appendLine("Ingredients:")
            ingredients.forEach { appendLine("- $it") }
            appendLine()
        }
        appendLine("Instructions:")
        appendLine(recipe)
    }
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_SUBJECT, title)
        putExtra(Intent.EXTRA_TEXT, text)
    }
    context.startActivity(Intent.createChooser(intent, "Share recipe"))
}

/**
 * Example: "Title: Lemon Rice\n..." gives "Lemon Rice"; an empty recipe with ingredients [rice,
 * lemon] gives "Rice, lemon".
 */
fun recipeTitle(recipe: String, ingredients: List<String>): String = recipe
    .lineSequence()
    .map { it.trim() }
    .firstOrNull(String::isNotBlank)
    ?.replace(Regex("^title:\\s*", RegexOption.IGNORE_CASE), "")
    ?.takeIf { it.isNotBlank() && it.length <= 80 }
    ?: ingredients.joinToString(", ")
        .replaceFirstChar { it.uppercase() }
