package com.app.free.studio.customer;

import android.content.Context;
import android.view.View;

/**
 * The lock's pager for lock styles 2 and 3: the same pager, with pages that fade as they slide.
 */
public class CustomerViewPagerAlt extends CustomerViewPager {

	public CustomerViewPagerAlt(Context context) {
		super(context);
		setPageTransformer(false, new PageTransformer() {
			public void transformPage(View page, float position) {
				// Position 0 is the centred page (alpha 1) and ±1 is a full page away (alpha 0);
				// halfway (0.5) is alpha 0.5.
				page.setAlpha(Math.max(0f, 1f - Math.abs(position)));
			}
		});
	}
}
