/*
 * A static check that treats a null list and a list of size zero alike as empty.
 */
package com.mitezo.casa.utils;

import java.util.List;

public class ListUtil {

	private static final String TAG = ListUtil.class.getSimpleName();

	public static boolean isEmpty(List list) {
		return list == null || list.size() == 0;
	}

}
