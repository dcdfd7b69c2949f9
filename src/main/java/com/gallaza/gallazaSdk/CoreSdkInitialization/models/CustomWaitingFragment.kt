/*
 * Sealed result type; FragmentProvided wraps an AndroidX Fragment.
 */
package com.gallaza.gallazaSdk.CoreSdkInitialization.models

import androidx.fragment.app.Fragment

sealed class CustomWaitingFragment {
    data class FragmentProvided(val fragment: Fragment) : CustomWaitingFragment()
}
