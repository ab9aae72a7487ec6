/*
 * Creates an InputMerger by reflection through its no-argument constructor, logging and returning
 * null if loading, construction or the cast fails.
 */
package unnamed

import androidx.work.InputMerger
import androidx.work.Logger

fun instantiateInputMerger(className: String): InputMerger? {
    return try {
        val instance = Class.forName(className).getDeclaredConstructor().newInstance()
        instance as InputMerger
    } catch (e: Exception) {
        Logger.get().debug(TAG, "Trouble instantiating $className", e)
        null
    }
}

private val TAG = Logger.tagWithPrefix("InputMerger")
