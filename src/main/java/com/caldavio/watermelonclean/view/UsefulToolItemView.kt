/*
 * Custom RelativeLayout row that inflates a layout into itself and fills it from XML attributes:
 * name and description text, description color, mark and dot visibility, and an icon.
 */
package com.caldavio.watermelonclean.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.caldavio.watermelonclean.R

class UsefulToolItemView:RelativeLayout {

    val TAG = "UsefulToolItemView"
    /**
     * Lazy, so the layout is inflated into this view on first access, which happens inside
     * initData during construction; inflating with this as root attaches the children and returns
     * this layout.
     */
    private val view: View by lazy { inflate(context, R.layout.layout_item_bottom_notification, this) }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initData(attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initData(attrs)
    }

    private fun initData(attrs: AttributeSet?) {
        // Reads the UsefulToolItemView styleable from attrs; the TypedArray must be recycled,
        // which the last line does after every value is read.
        val array = context.obtainStyledAttributes(attrs, R.styleable.UsefulToolItemView)

        val name = array.getString(R.styleable.UsefulToolItemView_utiv_name)
        name?.also {
            view.findViewById<TextView>(R.id.tv_name).text = name
        }
        val des = array.getString(R.styleable.UsefulToolItemView_utiv_des)
        des?.also {
            view.findViewById<TextView>(R.id.tv_des).text = des
        }
        // Falls back to grey11 when utiv_desColor is unset, so a description color is always
        // applied.
        val colorDes =
            array.getColor(R.styleable.UsefulToolItemView_utiv_desColor, ContextCompat.getColor(context, R.color.grey11))
        view.findViewById<TextView>(R.id.tv_des).setTextColor(colorDes)

        // Both flags default to false, so the mark and dot images stay hidden unless the XML sets
        // them.
        val isMark = array.getBoolean(R.styleable.UsefulToolItemView_utiv_isMark,false)
        if (isMark){
            view.findViewById<ImageView>(R.id.iv_mark).visibility = View.VISIBLE
        }else{
            view.findViewById<ImageView>(R.id.iv_mark).visibility = View.GONE
        }

        val isDot = array.getBoolean(R.styleable.UsefulToolItemView_utiv_isShowDot,false)
        if (isDot){
            view.findViewById<ImageView>(R.id.iv_dot).visibility = View.VISIBLE
        }else{
            view.findViewById<ImageView>(R.id.iv_dot).visibility = View.GONE
        }
        val icon = array.getDrawable(R.styleable.UsefulToolItemView_utiv_icon)
        icon?.also {
            view.findViewById<ImageView>(R.id.iv_icon).setImageDrawable(icon)
        }
        array.recycle()
    }

}
