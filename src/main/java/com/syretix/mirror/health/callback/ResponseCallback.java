/*
 * Callback for a history sync, giving a result code and the readings loaded.
 */
package com.syretix.mirror.health.callback;

import com.syretix.mirror.entity.YNFOilInfo;

import java.util.List;

/**
 * 历史数据同步结果：1 成功，-3 超时
 */
public interface ResponseCallback {
	void onHistoryLoaded(int code, List<YNFOilInfo> list);
}
