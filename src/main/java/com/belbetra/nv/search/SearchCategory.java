/*
 * Maps a fixed set of category words to engine type codes; WORDS and CODES are parallel, so entry
 * i of one belongs to entry i of the other.
 */
package com.belbetra.nv.search;

import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.List;

/**
 * 类别词到引擎POI类型编码的对应：如"加油站"按类型搜索，而不是按名称
 */
public class SearchCategory {

	/** 类别词与其类型编码 */
	private static final String[] WORDS = { "加油站", "停车场", "银行", "酒店", "医院", "超市", "餐饮" };
	private static final int[][] CODES = { { 1101 }, { 1102 }, { 1201 }, { 1301 }, { 1401 }, { 1501 },
			{ 1601, 1602 } };

	/**
	 * 取关键字对应的类型编码列表
	 * 
	 * @param keyword
	 *            关键字，可为null
	 * @return 类型编码列表（HPLongResult.getData()），普通关键字返回空列表
	 */
	public static List<HPDefine.HPLongResult> getCategoryIdList(String keyword) {
		List<HPDefine.HPLongResult> lst = new ArrayList<HPDefine.HPLongResult>();
		if (keyword == null) {
			return lst;
		}
		for (int i = 0; i < WORDS.length; i++) {
			// The keyword is trimmed and must match exactly: " 餐饮 " yields two results, 1601 then
			// 1602, and any other word yields an empty list.
			if (WORDS[i].equals(keyword.trim())) {
				for (int code : CODES[i]) {
					HPDefine.HPLongResult id = new HPDefine.HPLongResult();
					id.setData(code);
					lst.add(id);
				}
			}
		}
		return lst;
	}
}
