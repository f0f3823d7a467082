/*
 * A vertical tile built in code: two stacked TextViews, the upper at 14sp and the lower at 12sp,
 * with 12dp padding on every side.
 */
package com.caldavio.watermelonclean.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A device status tile: one value on top, another below.
 */
class MobileStatusItemView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val topText = TextView(context).apply { textSize = 14f }
    private val bottomText = TextView(context).apply { textSize = 12f }

    init {
        orientation = VERTICAL
        // dp to pixels: at density 2.0 this is 24, with fractions truncated.
        val padding = (12 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        addView(topText)
        addView(bottomText)
    }

    fun setTopText(text: String) {
        topText.text = text
    }

    fun setBottomText(text: String) {
        bottomText.text = text
    }
}
