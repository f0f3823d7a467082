/*
 * Shows a dialog with a caller-chosen layout: showDialog stores the layout, the outside-touch rule
 * and the binding callback, then shows the fragment under its class's simple name. Later,
 * onCreateView inflates that layout and hands the view to the callback.
 */
package com.caldavio.common.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * A dialog that shows one layout; the caller binds its views in convertView once it is inflated.
 */
open class BaseDialogFragment : DialogFragment() {
    private var layoutId = 0
    private var canceledOnTouchOutside = true
    private var convertView: (View) -> Unit = {}

    fun showDialog(
        fragmentManager: FragmentManager?,
        layoutId: Int,
        cancelable: Boolean,
        canceledOnTouchOutside: Boolean,
        convertView: (View) -> Unit
    ) {
        this.layoutId = layoutId
        this.canceledOnTouchOutside = canceledOnTouchOutside
        this.convertView = convertView
        isCancelable = cancelable
        // With a null manager the settings are stored but nothing is shown.
        fragmentManager?.let { show(it, javaClass.simpleName) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(layoutId, container, false).also { convertView(it) }

    override fun onStart() {
        super.onStart()
        // Applied here because the dialog object exists by onStart.
        dialog?.setCanceledOnTouchOutside(canceledOnTouchOutside)
    }
}
