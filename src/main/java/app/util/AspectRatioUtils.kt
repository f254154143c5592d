/*
 * Turns "width:height" ratio strings into height/width multipliers, with a lookup table for the
 * supported ratios.
 */
package app.util

object AspectRatioUtils {
    fun getRatioValue(ratio: String): Float {
        // Table values are rounded: "16:9" is 0.5625, stored as 0.56.
        return when (ratio) {
            "5:2" -> 0.4f
            "30:19" -> 0.63f
            "1:1" -> 1.0f
            "4:3" -> 0.75f
            "16:9" -> 0.56f
            else -> parseRatio(ratio)
        }
    }

    /**
     * "3:2" gives 0.6667; anything that is not two numbers around one colon gives 0.75.
     */
    private fun parseRatio(ratio: String): Float {
        val parts = ratio.split(":")
        if (parts.size == 2) {
            val width = parts[0].toFloatOrNull()
            val height = parts[1].toFloatOrNull()
            if (width != null && height != null) {
                return height / width
            }
        }
        return 0.75f // fallback
    }
    fun getSupportedRatios(): List<String> {
        return listOf("5:2", "30:19", "1:1", "4:3", "16:9")
    }
}
