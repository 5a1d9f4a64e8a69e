package com.cynorix.widgets.glance.portfolio

import android.net.Uri
import androidx.core.net.toUri

/**
 * Convertit un identifiant de portfolio en Uri d'action pour l'ouverture dans l'application.
 * Sans identifiant valide, renvoie l'Uri générique du portfolio.
 */
internal fun Long?.toActionUri(): Uri {
    val portfolioId = this
    // Null, zero and negative ids all fall back to the generic portfolio Uri. An id of 42 gives
    // the path /portfolio/42.
    return if (portfolioId != null && portfolioId > 0L) {
        "https://open.app.example/portfolio/$portfolioId".toUri()
    } else {
        "https://open.app.example/portfolio".toUri()
    }
}
