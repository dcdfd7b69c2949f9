package com.gallaza.gallazaSdk.uicomponents

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The SDK's text view, which layouts name so that hosts can restyle it.
 */
class GallaZaTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    /**
     * Loads [font] from the assets' fonts folder, through [context] or else the view's own.
     */
    fun setCustomFont(context: Context?, font: String, style: Int?) {
        setTypeface(Typeface.createFromAsset((context ?: getContext()).assets, "fonts/$font"), style ?: Typeface.NORMAL)
    }
}
