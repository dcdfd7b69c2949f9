package com.gallaza.gallazaSdk.uicomponents

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/**
 * The SDK's button, which layouts name so that hosts can restyle it.
 */
class GallaZaButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatButton(context, attrs)
