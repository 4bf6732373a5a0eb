// Stand-in for ViewPager.OnPageChangeListener, with the offset in pixels dropped.
package unnamed;

public interface PageChangeListener {
    void onPageScrolled(int position, float positionOffset);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
