// Stand-in for the support library's FragmentPagerAdapter under its renamed name "r": the real
// adapter of support-fragment 28.0.0, one fragment a page.
package android.support.v4.app;

public abstract class r extends FragmentPagerAdapter {
    public r(FragmentManager fm) {
        super(fm);
    }
}
