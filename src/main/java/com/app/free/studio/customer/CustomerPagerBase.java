package com.app.free.studio.customer;

import android.support.v4.view.PagerAdapter;

/**
 * Adapter base of CustomerViewPager; the lock's page adapter extends it.
 */
public abstract class CustomerPagerBase extends PagerAdapter {
}
