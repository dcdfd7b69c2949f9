package app.verification.instructions

import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2

/**
 * Wraps one of the two pager widget types so callers must handle both through one sealed type.
 */
internal sealed class PagerHolder {
  class ViewPagerHolder(val viewPager: ViewPager): PagerHolder()
  class Pager2Holder(val viewPager: ViewPager2): PagerHolder()
}
