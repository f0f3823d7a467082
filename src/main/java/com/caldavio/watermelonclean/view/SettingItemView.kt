package com.caldavio.watermelonclean.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * One row of the settings page, showing its android:text.
 */
class SettingItemView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    init {
        val padding = (16 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        textSize = 16f
    }
}
