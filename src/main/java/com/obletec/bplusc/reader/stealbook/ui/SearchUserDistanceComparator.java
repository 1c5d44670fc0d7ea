/*
 * Orders nearby-user entries by ascending distance, parsing each SearchUserByLBSInfo distance
 * string as a long; for example, "120" sorts before "300", and equal distances return 0.
 */
package com.obletec.bplusc.reader.stealbook.ui;

import com.obletec.bplusc.presenter.model.SearchUserByLBSInfo;

import java.util.Comparator;

/**
 * 根据距离对数据进行排序的比较类
 */
final class SearchUserDistanceComparator implements Comparator<Object> {
    final StealBookActivity activity;

    SearchUserDistanceComparator(StealBookActivity activity) {
	this.activity = activity;
    }

    @Override
    public final int compare(final Object obj1, final Object obj2) {
	// The list must hold only SearchUserByLBSInfo entries with integer distance text; a failed
	// cast or parse throws out of the sort.
	long dis1 = Long.parseLong(((SearchUserByLBSInfo) obj1).getDistance());
	long dis2 = Long.parseLong(((SearchUserByLBSInfo) obj2).getDistance());
	if (dis1 < dis2) {
	    return -1;
	} else if (dis1 == dis2) {
	    return 0;
	} else {
	    return 1;
	}
    }
}
