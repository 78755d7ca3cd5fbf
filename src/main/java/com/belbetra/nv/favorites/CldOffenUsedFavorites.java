/*
 * Static helpers over the slot list exposed by the HPOffenUsedAPI taken from CldNvBaseEnv's system
 * environment. Each method reads a slot by index with getItem into a fresh item and writes it back
 * with setItem, and nearly every path ends with save so the changes persist. Slots 0 and 1 are
 * treated apart from the rest: ranking never moves them, and the listing always returns them.
 * Names may carry a "[=...]" segment, which is cut out before an item is stored or listed.
 * getOffenUsedDatas ranks the list before reading it, and setOffenUsed deletes a matching old
 * entry before writing the new one.
 */
package com.belbetra.nv.favorites;

import android.text.TextUtils;

import com.belbetra.nv.env.CldNvBaseEnv;

import hmi.packages.HPDefine.HPLPoint;
import hmi.packages.HPDefine.HPLRect;
import hmi.packages.HPDefine.HPLongResult;
import hmi.packages.HPOffenUsedAPI;
import hmi.packages.HPOffenUsedAPI.HPOffenUsedItem;

import java.util.ArrayList;
import java.util.List;

public class CldOffenUsedFavorites{

	/**
	 * 验证常用列表中是否有重复数据，如果有则清空
	 * */
	public static void setCorrectOffenUsed(int maxCount) {

		HPOffenUsedAPI offenUsedApi = CldNvBaseEnv.getHpSysEnv().getOffenUsedAPI();

		final int sum = maxCount;
		// The outer loop stops one short of maxCount because the last slot has no later slot to
		// compare against. With maxCount 3 the pairs checked are (0,1), (0,2) and (1,2). The first
		// occurrence of a name is kept, and later duplicates are overwritten with a blank item.
		// With maxCount 0 or 1 nothing is compared, but the list is still saved.
		for (int i = 0; i < sum - 1; i++) {
			// A new item is used for each slot so that no fields are left over from the previous
			// read.
			HPOffenUsedItem outOffenUsed = new HPOffenUsedItem();
			offenUsedApi.getItem(i, outOffenUsed);

			// A slot blanked as a duplicate earlier has an empty name, so it is skipped here when
			// it becomes i.
			if (TextUtils.isEmpty(outOffenUsed.getName())) {
				continue;
			} else {
				for (int j = i + 1; j < sum; j++) {
					HPOffenUsedItem pOffenUsed = new HPOffenUsedItem();
					offenUsedApi.getItem(j, pOffenUsed);
					if (!TextUtils.isEmpty(pOffenUsed.getName())) {
						if (pOffenUsed.getName().equals(outOffenUsed.getName())) {
							pOffenUsed = new HPOffenUsedItem();
							offenUsedApi.setItem(j, pOffenUsed);
						}
					}
				}
			}
		}
		offenUsedApi.save();
	}
	/**
	 * 	给定点测试在绘制图标的像素范围内，当前位置是命中了那个常用地图标
	 */
	public static int hitOffenUseAddressIconTest(short screenX, short screenY, int reqestMaxNum) {

		HPOffenUsedAPI offenUsedApi = CldNvBaseEnv.getHpSysEnv().getOffenUsedAPI();
		
		if (offenUsedApi != null) {
		
			final int sum = reqestMaxNum;
			int itemSum = reqestMaxNum;
			
			HPLPoint p = new HPLPoint();
			p.setX(screenX);
			p.setY(screenY);
	
			// Both arrays are sized to reqestMaxNum, and each element is allocated before hittest
			// so the API has objects to fill.
			HPLongResult[] pDrewIndices = new HPLongResult[sum];
			HPLRect[] pRects = new HPLRect[sum];
	
			for (int i = 0; i < itemSum; i++) {
				pRects[i] = new HPLRect();
				pDrewIndices[i] = new HPLongResult();
			}
	
			// hittest returns how many icons were hit. Only the first reported index is used, and
			// -1 means nothing was hit or the API was unavailable.
			int selectNum = offenUsedApi.hittest(p, pDrewIndices, pRects, sum);
	
			int hitAddressIndex = -1;
			if (selectNum > 0) {
				hitAddressIndex = pDrewIndices[0].getData();
			}
	
			return hitAddressIndex;
		}
		
		return -1;
	}
	/**
	 * 统计常用列表中有数据的条数,并重新给列表排序
	 */
	public static int rankOfftenUsed(int maxCount) {

		HPOffenUsedAPI offenUsedApi = CldNvBaseEnv.getHpSysEnv().getOffenUsedAPI();

		int count = 0;
		final int sum = maxCount;
		for (int i = 0; i < sum; i++) {
			HPOffenUsedItem outOffenUsed = new HPOffenUsedItem();
			offenUsedApi.getItem(i, outOffenUsed);
			
			// Slots 0 and 1 are always counted and stay in place even when empty, so compaction of
			// the other slots starts at position 2.
			if (i == 0 || i == 1) {
				count++;
				
				if (!TextUtils.isEmpty(outOffenUsed.getName())) {
					// Only the first "[=" and the first "]" are used. For example, "Home[=x]"
					// becomes "Home".
					int index1 = outOffenUsed.getName().indexOf("[=");
					int index2 = outOffenUsed.getName().indexOf("]");
					if (index1 >= 0 && index2 >= 0) {
						String uiName = outOffenUsed.getName().substring(0, index1) + outOffenUsed.getName().substring(index2+1);
						outOffenUsed.setName(uiName);
					}
				}
				
				if (!TextUtils.isEmpty(outOffenUsed.getTypeName())) {
					int index1 = outOffenUsed.getTypeName().indexOf("[=");
					int index2 = outOffenUsed.getTypeName().indexOf("]");
					if (index1 >= 0 && index2 >= 0) {
						String uiName = outOffenUsed.getTypeName().substring(0, index1) + outOffenUsed.getTypeName().substring(index2+1);
						outOffenUsed.setTypeName(uiName);
					}
				}
				offenUsedApi.setItem(i, outOffenUsed);
			} else {
				
				// Non-empty items are packed down to position count. With maxCount 5 and slots
				// [A,B,"",C,""], C moves from 3 to 2, the tail loop blanks slots 3 and 4, and the
				// method returns 3.
				if (!TextUtils.isEmpty(outOffenUsed.getName())) {
					boolean isUpdate = false;
					if (!TextUtils.isEmpty(outOffenUsed.getName())) {
						int index1 = outOffenUsed.getName().indexOf("[=");
						int index2 = outOffenUsed.getName().indexOf("]");
						if (index1 >= 0 && index2 >= 0) {
							String uiName = outOffenUsed.getName().substring(0, index1) + outOffenUsed.getName().substring(index2+1);
							outOffenUsed.setName(uiName);
							isUpdate = true;
						}
					}
					
					if (!TextUtils.isEmpty(outOffenUsed.getTypeName())) {
						int index1 = outOffenUsed.getTypeName().indexOf("[=");
						int index2 = outOffenUsed.getTypeName().indexOf("]");
						if (index1 >= 0 && index2 >= 0) {
							String uiName = outOffenUsed.getTypeName().substring(0, index1) +outOffenUsed.getTypeName().substring(index2+1);
							outOffenUsed.setTypeName(uiName);
							isUpdate = true;
						}
					}
					
					// The write is skipped only when the item already sits at its packed position
					// and its text was not changed.
					if (count == i && !isUpdate) {
					}else{
						offenUsedApi.setItem(count, outOffenUsed);
					}
					
					count++;
				} else {
					// Slot count has already been read and its content moved lower, so writing an
					// empty item there loses nothing. count is not advanced.
					offenUsedApi.setItem(count, outOffenUsed);
				}
			}
		}

		// This clears the stale copies left behind at the old positions of moved items.
		for (int i = count; i < sum; i++) {
			HPOffenUsedItem outOffenUsed = new HPOffenUsedItem();
			offenUsedApi.setItem(i, outOffenUsed);
		}
		
		offenUsedApi.save();
		return count;
	}

	/**
	 * 检测要添加的地址是否在常用地址列表中已经存在：名称与位置都相同时返回其下标，仅名称相同时返回 -1，不存在返回 -2；
	 * 传入地址为空或无名称时返回 -1
	 */
	public static int isExsitAdresss(HPOffenUsedItem inOffenUsed, int maxCount) {
		
		if (inOffenUsed == null || TextUtils.isEmpty(inOffenUsed.getName())) {
			return -1;
		} else {
			
			// The result is the first slot whose key equals the input's key at the same
			// integer-truncated position. The key is the type name, or the name when the type name
			// is empty. If no slot matches that way but some slot has the same name, the result is
			// -1; otherwise it is -2. A null or nameless input also yields -1, so callers cannot
			// tell that case from a name-only match.
			int exsitIndex = -2;
			String originalName = "";
			String currentName = "";
			if (!TextUtils.isEmpty(inOffenUsed.getName())) {
				currentName = inOffenUsed.getName();
			}

			if (!TextUtils.isEmpty(inOffenUsed.getTypeName())) {
				originalName = inOffenUsed.getTypeName();
			}

			int inPoix = (int) inOffenUsed.getPoint().getX();
			int inPoiy = (int) inOffenUsed.getPoint().getY();

			HPOffenUsedAPI offenUsedApi = CldNvBaseEnv.getHpSysEnv().getOffenUsedAPI();

			final int max = maxCount;
			for (int i = 0; i < max; i++) {
				HPOffenUsedItem outOffenUsed = new HPOffenUsedItem();
				offenUsedApi.getItem(i, outOffenUsed);

				String typeName = outOffenUsed.getTypeName();
				String name = outOffenUsed.getName();

				int outPoix = (int) outOffenUsed.getPoint().getX();
				int outPoiy = (int) outOffenUsed.getPoint().getY();

				if (!TextUtils.isEmpty(typeName)) {
					if (!TextUtils.isEmpty(originalName)) {
						// An exact match returns at once, even if an earlier slot already set -1.
						if (typeName.equals(originalName) && inPoix == outPoix && inPoiy == outPoiy) {
							return i;
						} else if (!TextUtils.isEmpty(name) && name.equals(currentName)) {
							exsitIndex = -1;
						}
					} else if (!TextUtils.isEmpty(currentName)) {
						if (typeName.equals(currentName)) {
							if (inPoix == outPoix && inPoiy == outPoiy) {
								return i;
							} else if (currentName.equals(name)) {
								exsitIndex = -1;
							}
						} else {
							if (!TextUtils.isEmpty(name) && name.equals(currentName)) {
								exsitIndex = -1;
							}
						}
					}
				} else if (!TextUtils.isEmpty(name)) {
					if (!TextUtils.isEmpty(originalName)) {
						if (name.equals(originalName)) {
							if (inPoix == outPoix && inPoiy == outPoiy) {
								return i;
							} else if (name.equals(currentName)) {
								exsitIndex = -1;
							}
						} else if (name.equals(currentName)) {
							exsitIndex = -1;
						}
					} else if (!TextUtils.isEmpty(currentName)) {
						if (name.equals(currentName)) {
							if (inPoix == outPoix && inPoiy == outPoiy) {
								return i;
							}
							exsitIndex = -1;
						}
					}
				}
			}

			return exsitIndex;
		}
	}

	/**
	 * 删除常用地址中的地址
	 */
	public static int deleteOffenUsed(HPOffenUsedItem inOffenUsed, int maxCount) {

		if (inOffenUsed == null || TextUtils.isEmpty(inOffenUsed.getName())) {
			return -1;
		} else {
			
			String originalName = "";
			String currentName = "";
			if (!TextUtils.isEmpty(inOffenUsed.getName())) {
				currentName = inOffenUsed.getName();
			}

			if (!TextUtils.isEmpty(inOffenUsed.getTypeName())) {
				originalName = inOffenUsed.getTypeName();
			}

			int inPoix = (int) inOffenUsed.getPoint().getX();
			int inPoiy = (int) inOffenUsed.getPoint().getY();

			final int max = maxCount;

			HPOffenUsedAPI offenUsedApi = CldNvBaseEnv.getHpSysEnv().getOffenUsedAPI();

			for (int i = 0; i < max; i++) {
				HPOffenUsedItem outOffenUsed = new HPOffenUsedItem();
				offenUsedApi.getItem(i, outOffenUsed);

				String typeName = outOffenUsed.getTypeName();
				String name = outOffenUsed.getName();

				int outPoix = (int) outOffenUsed.getPoint().getX();
				int outPoiy = (int) outOffenUsed.getPoint().getY();

				// The same key and position rule as isExsitAdresss applies here, but there is no
				// name-only fallback. Any slot that does not match is skipped with continue.
				if (!TextUtils.isEmpty(originalName)) {
					if (!TextUtils.isEmpty(typeName)) {
						if (originalName.equals(typeName) && inPoix == outPoix && inPoiy == outPoiy) {
						} else {
							continue;
						}
					} else if (!TextUtils.isEmpty(name)) {
						if (originalName.equals(name) && inPoix == outPoix  && inPoiy == outPoiy) {
						} else {
							continue;
						}
					} else {
						continue;
					}

				} else if (!TextUtils.isEmpty(currentName)) {
					if (!TextUtils.isEmpty(typeName)) {
						if (currentName.equals(typeName) && inPoix == outPoix && inPoiy == outPoiy) {
						} else {
							continue;
						}
					} else if (!TextUtils.isEmpty(name)) {
						if (currentName.equals(name) && inPoix == outPoix && inPoiy == outPoiy) {
						} else {
							continue;
						}
					} else {
						continue;
					}
				} else {
					continue;
				}

				// Only the first matching slot is blanked and its index returned. The save also
				// runs when nothing matched, and -1 is returned in that case.
				outOffenUsed = new HPOffenUsedItem();
				offenUsedApi.setItem(i, outOffenUsed);
				offenUsedApi.save();
				return i;
			}

			offenUsedApi.save();

		}
		return -1;
	}

	/**
	 * 存入常用地址，已存在时先删除旧记录
	 */
	public static void setOffenUsed(int exsitIndex, int setItemIndex, HPOffenUsedItem inOffenUsed, int maxCount) {
		
		HPOffenUsedAPI offenUsedApi = CldNvBaseEnv.getHpSysEnv().getOffenUsedAPI();
		

		// Deletion searches by the item's key and position, not by exsitIndex. It runs before the
		// write, so a new item placed in the old slot is not erased, and it saves on its own as
		// well.
		if (exsitIndex >= 0) {
			deleteOffenUsed(inOffenUsed, maxCount);

		}

		// A negative setItemIndex skips the write, so only the deletion takes effect.
		if (setItemIndex >= 0) {
			offenUsedApi.setItem(setItemIndex, inOffenUsed);
		}
		offenUsedApi.save();
	}
	
	
	/**
	 * 获取最后的常用地址列表
	 */
	public static List<Object> getOffenUsedDatas( int maxCount) {
		List<Object> list = new ArrayList<Object>();
		// Ranking first packs the non-empty entries from slot 2 onward and removes blank gaps.
		rankOfftenUsed( maxCount);

		HPOffenUsedAPI offenUsedApi = CldNvBaseEnv.getHpSysEnv().getOffenUsedAPI();

		final int max = maxCount;

		// 前两项固定加入列表（即使为空）
		for (int i = 0; i <= 1; i++) {
			HPOffenUsedItem outOffenUsed = new HPOffenUsedItem();
			
			offenUsedApi.getItem(i, outOffenUsed);

			if (!TextUtils.isEmpty(outOffenUsed.getName()) && outOffenUsed.getName().contains("[=") && outOffenUsed.getName().contains("]")) {
				String uiName = "";
				int index1 = outOffenUsed.getName().indexOf("[=");
				int index2 = outOffenUsed.getName().indexOf("]");
				if (index1 >= 0 && index2 >= 0) {
					uiName = outOffenUsed.getName().substring(0, index1) + outOffenUsed.getName().substring(index2+1);
					outOffenUsed.setName(uiName);
					offenUsedApi.setItem(i, outOffenUsed);
				}
			}

			list.add(outOffenUsed);
		}

		// Slots are read from the highest down to 2, so later slots appear first in the list. For
		// example, ranked slots [H,W,C,D,""] give the list [H,W,D,C].
		for (int i = max - 1; i >= 2; i--) {
			HPOffenUsedItem outOffenUsed = new HPOffenUsedItem();
			
			offenUsedApi.getItem(i, outOffenUsed);

			// Unlike slots 0 and 1, empty slots here are left out of the list.
			if (!TextUtils.isEmpty(outOffenUsed.getName())) {
				
				if (outOffenUsed.getName().contains("[=") && outOffenUsed.getName().contains("]")) {
					String uiName = "";
					int index1 = outOffenUsed.getName().indexOf("[=");
					int index2 = outOffenUsed.getName().indexOf("]");
					if (index1 >= 0 && index2 >= 0) {
						uiName = outOffenUsed.getName().substring(0, index1) + outOffenUsed.getName().substring(index2+1);
						outOffenUsed.setName(uiName);
						offenUsedApi.setItem(i, outOffenUsed);
					}
				}

				list.add(outOffenUsed);
			}
			
		}
		// Saving persists any names rewritten in the two loops above.
		offenUsedApi.save();
		return list;
	}
	
	/**
	 * 保存常用地址列表
	 */
	public static void saveOffenUsedDatas( ) {

		// This persists any setItem changes that no earlier call has saved.
		HPOffenUsedAPI offenUsedApi = CldNvBaseEnv.getHpSysEnv().getOffenUsedAPI();
		offenUsedApi.save();
	}

	/**
	 * 根据物理位置获取常用地址
	 */
	public static HPOffenUsedItem getOffenUsedItemByPhysicalPosition(int index) {
			HPOffenUsedAPI offenUsedApi = CldNvBaseEnv.getHpSysEnv().getOffenUsedAPI();
			HPOffenUsedItem outOffenUsed = new HPOffenUsedItem();
			// The index is a raw slot number, not a position in the list from getOffenUsedDatas,
			// and no range check is made here.
			offenUsedApi.getItem(index, outOffenUsed);
	        return outOffenUsed;
	}
	
}
