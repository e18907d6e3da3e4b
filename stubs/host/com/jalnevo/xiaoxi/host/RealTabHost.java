// Host setting: lets android.widget.TabHost run its own code under Robolectric, whose default TabHost shadow puts tab indicators outside the TabWidget.
package com.jalnevo.xiaoxi.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
