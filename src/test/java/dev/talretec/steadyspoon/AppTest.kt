/*
 * Robolectric tests drive `MainActivity` through Compose against a local recipe server, which is
 * started once for the whole class at the endpoint taken from the resources. `ask` enters two
 * ingredients, picks options and waits for the server's reply, and the other tests build on it.
 * The tests cover input checks, saving and deleting through `RecipeHistory`, the two share
 * intents, title extraction and upgrading an older database.
 */
package dev.talretec.steadyspoon

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.core.view.drawToBitmap
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.zip.ZipInputStream

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class AppTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    /**
     * The server titles each recipe by joining its ingredients with " and ".
     */
    private val title = "tomato and basil"

    companion object {
        init {
            // A companion `init` runs once, when the class is loaded, so every test shares one
            // server bound to the endpoint port.
            startRecipeServer(RuntimeEnvironment.getApplication())
        }
    }

    private fun click(text: String) = rule.onNodeWithText(text).performClick()

    private fun ask(then: String? = null) {
        // The comma, newline and extra spaces check that the screen splits and trims the input.
        rule.onNodeWithText("Ingredients").performTextInput("tomato,\n basil ")
        listOf("Advanced", "Use all ingredients", "ADHD", "Get recipe").forEach(::click)
        // `true` makes the match a substring match, and the wait fails after 5000 ms.
        rule.waitUntilAtLeastOneExists(hasText("2. Prepare the basil.", true), 5000)
        then?.let(::click)
    }

    private fun shared(button: String): Intent {
        ask(button)
        // The started activity is a chooser, and the actual share intent is carried inside it as
        // `EXTRA_INTENT`.
        return shadowOf(rule.activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
    }

    private fun assertRecipe(text: String) = listOf(title, "- tomato", "- basil").forEach { assertTrue(it, it in text) }

    @Test
    fun start() {
        rule.onNodeWithText("Get recipe").assertExists()
        val bitmap = rule.activity.window.decorView.drawToBitmap()
        // The path is relative to the working directory of the test run.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/screen.png")
    }

    @Test
    fun getsRecipe() {
        click("Get recipe")
        // An empty field must show the prompt text and show no recipe.
        rule.onNodeWithText("Add an ingredient.").assertExists()
        rule.onNodeWithText("Save").assertDoesNotExist()
        ask()
        rule.onNodeWithText(title).assertExists()
    }

    @Test
    fun savesRecipe() {
        ask("Save")
        // One title is the recipe on display and the other is its row in the saved list.
        rule.onAllNodesWithText(title).assertCountEquals(2)
        val saved = RecipeHistory(rule.activity).list().single()
        assertEquals("$title [tomato, basil] Advanced true false [ADHD]",
            saved.run { "$title $ingredients $level $useAll $includeCommonSpices $neurodiversities" })
    }

    @Test
    fun deletesRecipe() {
        ask("Save")
        click("Delete")
        // Only the recipe on display is left after its saved row is deleted.
        rule.onAllNodesWithText(title).assertCountEquals(1)
        assertEquals(0, RecipeHistory(rule.activity).list().size)
    }

    @Test
    fun sharesRecipeFile() {
        val uri = shared("Share").getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        val zip = ZipInputStream(rule.activity.contentResolver.openInputStream(uri))
        // The shared zip must start with an entry named recipes_0.json that holds the recipe.
        assertEquals("recipes_0.json", zip.nextEntry.name)
        assertRecipe(zip.reader().readText())
    }

    @Test
    fun sharesRecipeText() {
        val text = shared("Share as text").getStringExtra(Intent.EXTRA_TEXT)!!
        assertRecipe(text)
        assertTrue("Ingredients:" in text)
    }

    @Test
    fun titlesRecipes() {
        // The test expects leading blank lines to be skipped and the "title:" prefix to match in
        // any case; an 81-character first line instead gives the ingredients, joined and
        // capitalized.
        assertEquals("Soup", recipeTitle(" \n title: Soup\n1. Boil.", listOf()))
        assertEquals("Rice, egg", recipeTitle("x".repeat(81), listOf("rice", "egg")))
    }

    @Test
    fun upgradesVersionOneDatabase() {
        // This mimics a version-one database: it drops the title column and sets the version back
        // to 1. The next `RecipeHistory` must restore the column and take "Eggs" from the old
        // recipe text, with the newest recipe listed first.
        RecipeHistory(rule.activity).run {
            save(listOf(), "", false, false, listOf(), "Title: Eggs")
            writableDatabase.execSQL("ALTER TABLE recipes DROP COLUMN title")
            writableDatabase.version = 1
        }
        RecipeHistory(rule.activity).run {
            save(listOf(), "", false, false, listOf(), "Soup")
            assertEquals(listOf("Soup", "Eggs"), list().map { it.title })
        }
    }
}
