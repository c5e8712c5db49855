package online.talravex.app.ui.main

import online.talravex.app.handler.TalravexAccountManager

// ─── Free Access ─────────────────────────────────────────────────────────────

internal fun freeAccessResult(): TalravexAccountManager.FreeAccessResult = TalravexAccountManager.freeAccess
