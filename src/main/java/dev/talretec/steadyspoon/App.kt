/*
 * Builds the single Compose screen: the user types ingredients, picks options with chips and asks
 * for a recipe, which is fetched on a background coroutine and shown with Save and Share buttons.
 * Saved recipes are listed below it and can be reopened or deleted. The `saved` list is a copy
 * read from `RecipeHistory`, so every save or delete must read it again. `shown` holds the recipe
 * on display, whether it is a fresh result or a saved row the user tapped.
 */
package dev.talretec.steadyspoon

import androidx.compose.foundation.*
import androidx.compose.foundation.layout.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.*
import java.text.DateFormat

/**
 * A `FilterChip` whose arguments are given by position: selected state, click handler, label and a
 * 4 dp padding.
 */
@Composable
private fun chip(label: String, selected: Boolean, onClick: () -> Unit) =
    FilterChip(selected, onClick, { Text(label) }, Modifier.padding(4.dp))

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun app() {
    val context = LocalContext.current
    // `remember` keeps one `RecipeHistory` for the life of this composition instead of opening a
    // new one on each recomposition.
    val history = remember { RecipeHistory(context) }
    val scope = rememberCoroutineScope()
    var text by remember { mutableStateOf("") }
    var level by remember { mutableStateOf("Beginner") }
    var useAll by remember { mutableStateOf(false) }
    var spices by remember { mutableStateOf(false) }
    val neurodiversities = remember { mutableStateListOf<String>() }
    var busy by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf("") }
    var shown by remember { mutableStateOf<SavedRecipe?>(null) }
    // Holds a copy of the history, not a live view, so changes to the history show up only when
    // this is reassigned.
    var saved by remember { mutableStateOf(history.list()) }
    Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
        OutlinedTextField(text, { text = it }, label = { Text("Ingredients") })
        FlowRow {
            listOf("Beginner", "Intermediate", "Advanced").forEach { chip(it, level == it) { level = it } }
            chip("Use all ingredients", useAll) { useAll = !useAll }
            chip("Include common spices", spices) { spices = !spices }
            listOf("ADHD", "Autism", "Dyslexia", "Dyspraxia").forEach {
                // `remove` returns false when the item is absent, so one tap toggles it off or on,
                // and the list keeps the order of selection.
                chip(it, it in neurodiversities) { if (!neurodiversities.remove(it)) neurodiversities += it }
            }
        }
        Button({
            // Splits on commas and newlines, trims, and drops empty pieces: "tomato,\n basil "
            // gives ["tomato", "basil"], because the empty piece between the comma and the newline
            // is dropped.
            val items = text.split(',', '\n').map { it.trim() }.filter { it.isNotEmpty() }
            // Copies the request options at click time, so chip changes made while the request
            // runs don't alter the recipe that is shown or saved; the title and recipe are filled
            // in on success.
            val asked = SavedRecipe(0, 0, "", items, level, useAll, spices, neurodiversities.toList(), "")
            message = if (items.isEmpty()) "Add an ingredient." else ""
            busy = items.isNotEmpty()
            // Runs on `Dispatchers.IO` because `requestRecipe` blocks on the network; any
            // exception it throws is turned into a message by `runCatching`.
            if (busy) scope.launch(Dispatchers.IO) {
                runCatching {
                    requestRecipe(context.getString(R.string.recipe_endpoint), items, asked.level, asked.useAll,
                        asked.includeCommonSpices, asked.neurodiversities)
                }.onSuccess { shown = asked.copy(title = recipeTitle(it, items), recipe = it) }
                    .onFailure { message = "Could not get a recipe: ${it.message}" }
                // Reached after both success and failure, so the button is enabled again either
                // way.
                busy = false
            }
        }, enabled = !busy) { Text(if (busy) "Getting recipe…" else "Get recipe") }
        Text(message)
        shown?.let {
            Text(it.title)
            Text(it.recipe)
            Row {
                TextButton({
                    // The list is read again right after saving, so the new entry appears below.
                    history.save(it.ingredients, it.level, it.useAll, it.includeCommonSpices,
                        it.neurodiversities, it.recipe)
                    saved = history.list()
                }) { Text("Save") }
                TextButton({ shareRecipe(context, it.ingredients, it.recipe) }) { Text("Share") }
                TextButton({ shareRecipeAsText(context, it.ingredients, it.recipe) }) { Text("Share as text") }
            }
        }
        saved.forEach {
            Row {
                Column(Modifier.weight(1f).clickable { shown = it }) {
                    Text(it.title)
                    // `createdAt` is formatted with the default date-time style of the device
                    // locale.
                    Text(DateFormat.getDateTimeInstance().format(it.createdAt))
                }
                TextButton({
                    history.delete(it.id)
                    saved = history.list()
                }) { Text("Delete") }
            }
        }
    }
}
