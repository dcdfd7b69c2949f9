/*
 * Sealed wrapper holding either a ViewPager or a ViewPager2, so when-branches over it are
 * exhaustive.
 */
package app.verification.instructions

import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2

internal sealed class PagerHolder {
  /**
   * JvmName keeps the property getter from clashing with getViewPager().
   */
  class ViewPagerHolder(@get:JvmName("viewPager") val viewPager: ViewPager): PagerHolder() { fun getViewPager() = viewPager }
  class Pager2Holder(val viewPager: ViewPager2): PagerHolder() { fun getViewPager2() = viewPager }
}
