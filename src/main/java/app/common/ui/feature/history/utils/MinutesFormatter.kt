package app.common.ui.feature.history.utils

import app.core.extensions.resFormattedString
import com.NorneNo.KazanKamin.R

/** Minutes left as text ("25 min"); none gives an empty text. */
object MinutesFormatter {
    /**
     * Only null gives an empty text; 0 is still formatted.
     */
    fun formatMinutes(minutes: Int?): String = minutes?.let { resFormattedString(R.string.history_minutes, it) }.orEmpty()
}
