/*
 * Keeps one on/off switch, on at the start, that setEnabled changes and isEnabled reads.
 */
package co.valmera.app.ui.live.stats

/** Whether a live screen keeps the engine's call statistics. */
class StatsCollector {
    private var enabled = true

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun isEnabled() = enabled
}
