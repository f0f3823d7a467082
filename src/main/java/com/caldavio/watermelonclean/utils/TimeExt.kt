package com.caldavio.watermelonclean.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Milliseconds since the epoch as a local date and time.
 */
fun Long.transToString(): String = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(this))
