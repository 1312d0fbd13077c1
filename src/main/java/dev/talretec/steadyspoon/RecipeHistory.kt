/*
 * Keeps generated recipes in a local SQLite table, one row per save, together with the options
 * used to make them. save writes a row with the current time and the lists encoded as JSON text.
 * list reads every row newest first and maps each to a SavedRecipe. delete removes one row by id.
 * Whenever a stored title is missing or blank, it is derived from the recipe text instead.
 */
package dev.talretec.steadyspoon

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import org.json.JSONArray

class RecipeHistory(context: Context) :
    SQLiteOpenHelper(context.applicationContext, DB_NAME, null, DB_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            """
            CREATE TABLE $TABLE (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                created_at INTEGER NOT NULL,
                title TEXT NOT NULL DEFAULT '',
                ingredients TEXT NOT NULL,
                level TEXT NOT NULL,
                use_all INTEGER NOT NULL,
                include_spices INTEGER NOT NULL,
                neurodiversities TEXT NOT NULL,
                recipe TEXT NOT NULL
            )
            """.trimIndent()
        )
    }

    /**
     * Databases made at version 1 lack the title column; runCatching swallows any failure of the
     * ALTER so the upgrade still completes.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 2) {
            runCatching {
                db.execSQL("ALTER TABLE $TABLE ADD COLUMN title TEXT NOT NULL DEFAULT ''")
            }
        }
    }

    /**
     * Returns the new row id from insert, or -1 if the insert fails; the default title is computed
     * from recipe and ingredients at call time.
     */
    fun save(
        ingredients: List<String>,
        level: String,
        useAll: Boolean,
        includeCommonSpices: Boolean,
        neurodiversities: List<String>,
        recipe: String,
        title: String = recipeTitle(recipe, ingredients)
    ): Long = writableDatabase.insert(TABLE, null, ContentValues().apply {
        put("created_at", System.currentTimeMillis())
        put("title", title)
        // Lists are stored as JSON array text and parsed back by jsonList.
        put("ingredients", JSONArray(ingredients).toString())
        put("level", level)
        put("use_all", if (useAll) 1 else 0)
        put("include_spices", if (includeCommonSpices) 1 else 0)
        put("neurodiversities", JSONArray(neurodiversities).toString())
        put("recipe", recipe)
    })

    /**
     * Rows with equal created_at fall back to id order, so ties still list the latest insert
     * first.
     */
    fun list(): List<SavedRecipe> = readableDatabase.query(
        TABLE,
        null,
        null,
        null,
        null,
        null,
        "created_at DESC, id DESC"
    ).use { cursor ->
        buildList {
            while (cursor.moveToNext()) add(cursor.toRecipe())
        }
    }

    fun delete(id: Long) {
        writableDatabase.delete(TABLE, "id = ?", arrayOf(id.toString()))
    }

    private fun Cursor.toRecipe(): SavedRecipe {
        val recipe = getString(getColumnIndexOrThrow("recipe"))
        val ingredients = jsonList(getString(getColumnIndexOrThrow("ingredients")))
        // getColumnIndex returns -1 instead of throwing, so a cursor without a title column still
        // maps and gets a derived title.
        val titleIndex = getColumnIndex("title")
        val storedTitle = if (titleIndex >= 0) getString(titleIndex) else null
        return SavedRecipe(
            id = getLong(getColumnIndexOrThrow("id")),
            createdAt = getLong(getColumnIndexOrThrow("created_at")),
            title = storedTitle?.takeIf { it.isNotBlank() } ?: recipeTitle(recipe, ingredients),
            ingredients = ingredients,
            level = getString(getColumnIndexOrThrow("level")),
            useAll = getInt(getColumnIndexOrThrow("use_all")) != 0,
            includeCommonSpices = getInt(getColumnIndexOrThrow("include_spices")) != 0,
            neurodiversities = jsonList(getString(getColumnIndexOrThrow("neurodiversities"))),
            recipe = recipe
        )
    }

    /**
     * Malformed JSON yields an empty list rather than an exception, so one bad row does not break
     * list.
     */
    private fun jsonList(raw: String): List<String> = runCatching {
        JSONArray(raw).let { array -> List(array.length()) { array.getString(it) } }
    }.getOrDefault(emptyList())

    private companion object {
        const val DB_NAME = "steady_spoon.db"
        const val DB_VERSION = 2
        const val TABLE = "recipes"
    }
}
