/*
 * Pairs an optional image with optional text that are shared together.
 */
package co.valmera.app.data.model.leaderboard

import android.graphics.Bitmap

data class WhatsAppSharingContent(
    val bitmap: Bitmap?,
    val shareText: String?
)
