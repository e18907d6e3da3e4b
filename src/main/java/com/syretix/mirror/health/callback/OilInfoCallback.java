/*
 * Callback carrying the current water-oil reading of the mirror.
 */
package com.syretix.mirror.health.callback;

import com.syretix.mirror.entity.YNFOilInfo;

/**
 * 当下的水油数据
 */
public interface OilInfoCallback {
	void onOilInfo(YNFOilInfo oilInfo);
}
