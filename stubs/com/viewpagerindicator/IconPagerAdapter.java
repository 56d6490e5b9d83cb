// Stand-in for ViewPagerIndicator's IconPagerAdapter (com.viewpagerindicator, served only as apklib
// sources): a pager adapter that also gives an icon per page, read by IconTabPageIndicator.
package com.viewpagerindicator;

public interface IconPagerAdapter {
    /** Drawable resource id of the icon of page index. */
    int getIconResId(int index);

    int getCount();
}
