/*
 * Small extension helpers: blank-to-null strings, the raw-config type check, and toasts shown from
 * any Context.
 */
package online.talravex.app.extension

import android.content.Context
import androidx.annotation.StringRes
import online.talravex.app.enums.EConfigType
import online.talravex.app.util.ToastUtil

/**
 * Null, empty and whitespace-only input all give null; for example "  " gives null while " a"
 * stays as it is.
 */
fun String?.nullIfBlank(): String? = if (isNullOrBlank()) null else this

/** A raw custom config has no fields that could be compared or shared. */
fun EConfigType.isComplexType(): Boolean = this == EConfigType.CUSTOM

fun Context.toast(@StringRes message: Int) = ToastUtil.showToast(this, getString(message))

fun Context.toast(message: CharSequence) = ToastUtil.showToast(this, message)
