// Stand-in for SpinKit's SpinKitView (the registries here don't serve it): a plain indeterminate
// ProgressBar, since the code only shows and hides it.
package com.github.ybq.android.spinkit

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

class SpinKitView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ProgressBar(context, attrs)
