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
     * Shows the text in [customTypeface], or else in the font file [fontName] from the assets'
     * fonts folder.
     */
    fun setCustomFont(context: Context?, fontName: String, customTypeface: Typeface?) {
        // A given typeface takes precedence; otherwise the file is read from the assets on every
        // call, using the view's own context when none is passed.
        typeface = customTypeface ?: Typeface.createFromAsset((context ?: getContext()).assets, "fonts/$fontName")
    }
}
