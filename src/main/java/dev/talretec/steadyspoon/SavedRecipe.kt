/*
 * Holds one stored recipe row as read back by RecipeHistory.list, with createdAt in epoch
 * milliseconds.
 */
package dev.talretec.steadyspoon

data class SavedRecipe(
    val id: Long,
    val createdAt: Long,
    val title: String,
    val ingredients: List<String>,
    val level: String,
    val useAll: Boolean,
    val includeCommonSpices: Boolean,
    val neurodiversities: List<String>,
    val recipe: String,
)
