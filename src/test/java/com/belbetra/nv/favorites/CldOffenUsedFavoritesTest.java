/*
 * Exercises the often-used place table through CldOffenUsedFavorites, with MAX (8) passed as the
 * slot count. The tests set items into chosen slots, look them up by name and point, rank, list,
 * delete and de-duplicate them. Each test then restarts the SDK on the same data folder to check
 * that the table was saved. Slots 0 and 1 stay fixed, while ranking packs the slots from 2 upward.
 */
package com.belbetra.nv.favorites;

import static org.junit.Assert.assertEquals;

import com.belbetra.nv.TestEnv;

import hmi.packages.HPDefine;
import hmi.packages.HPOffenUsedAPI.HPOffenUsedItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Often-used places set, found, deleted, listed and ranked, and kept across a restart. */
@RunWith(RobolectricTestRunner.class)
public class CldOffenUsedFavoritesTest {

	private static final int MAX = 8;

	@After
	public void tearDown() {
		TestEnv.stop();
	}

	private static HPOffenUsedItem item(String name, String original, long x, long y) {
		HPOffenUsedItem it = new HPOffenUsedItem();
		it.setName(name);
		it.setTypeName(original);
		HPDefine.HPWPoint p = new HPDefine.HPWPoint();
		p.setX(x);
		p.setY(y);
		it.setPoint(p);
		return it;
	}

	/**
	 * getOffenUsedDatas returns a List<Object>, so entries are cast back to read their names.
	 */
	private static String name(Object o) {
		return ((HPOffenUsedItem) o).getName();
	}

	@Test
	public void setFindDeleteListRankAndRestart() throws Exception {
		String path = TestEnv.start();
		HPOffenUsedItem home = item("家", "市民中心", 410817200, 81362500);
		HPOffenUsedItem work = item("公司", "", 410900000, 81400000);
		HPOffenUsedItem shop = item("超市[=1]", "", 410700000, 81300000);
		HPOffenUsedItem gym = item("健身房", "", 410750000, 81350000);
		// -2 comes back before anything is stored, while -1 below is the answer for a known name
		// at a different point.
		assertEquals(-2, CldOffenUsedFavorites.isExsitAdresss(home, MAX));
		// The first argument is the slot of the entry being replaced, -2 when there is none; the
		// move below passes the lookup result there.
		CldOffenUsedFavorites.setOffenUsed(-2, 0, home, MAX);
		CldOffenUsedFavorites.setOffenUsed(-2, 1, work, MAX);
		CldOffenUsedFavorites.setOffenUsed(-2, 3, shop, MAX);
		CldOffenUsedFavorites.setOffenUsed(-2, 5, gym, MAX);

		assertEquals(0, CldOffenUsedFavorites.isExsitAdresss(home, MAX));
		assertEquals(1, CldOffenUsedFavorites.isExsitAdresss(work, MAX));
		assertEquals(-1, CldOffenUsedFavorites.isExsitAdresss(item("家", "市民中心", 1, 1), MAX));

		// ranking packs slots 2.. and drops the "[=..]" marker; the list shows 0, 1, then the top down
		assertEquals(4, CldOffenUsedFavorites.rankOfftenUsed(MAX));
		// Before ranking, the items sat in slots 0, 1, 3 and 5; packing moves 3 to 2 and 5 to 3,
		// strips the shop's marker and leaves slot 5 empty.
		assertEquals("超市", CldOffenUsedFavorites.getOffenUsedItemByPhysicalPosition(2).getName());
		assertEquals("健身房", CldOffenUsedFavorites.getOffenUsedItemByPhysicalPosition(3).getName());
		assertEquals("", CldOffenUsedFavorites.getOffenUsedItemByPhysicalPosition(5).getName());
		List<Object> list = CldOffenUsedFavorites.getOffenUsedDatas(MAX);
		assertEquals(4, list.size());
		assertEquals("家", name(list.get(0)));
		assertEquals("公司", name(list.get(1)));
		assertEquals("健身房", name(list.get(2)));
		assertEquals("超市", name(list.get(3)));

		// moving home: the old entry goes, the new one takes the slot
		HPOffenUsedItem newHome = item("家", "市民中心", 410817300, 81362600);
		CldOffenUsedFavorites.setOffenUsed(CldOffenUsedFavorites.isExsitAdresss(home, MAX), 0, newHome, MAX);
		assertEquals(0, CldOffenUsedFavorites.isExsitAdresss(newHome, MAX));
		assertEquals(-1, CldOffenUsedFavorites.isExsitAdresss(home, MAX));
		// Returns the cleared slot, 3 after the ranking; a second delete finds nothing and returns
		// -1.
		assertEquals(3, CldOffenUsedFavorites.deleteOffenUsed(gym, MAX));
		assertEquals(-1, CldOffenUsedFavorites.deleteOffenUsed(gym, MAX));

		TestEnv.stop();
		// Reopens the same folder, so the values below come from the saved file.
		TestEnv.start(path);
		assertEquals(0, CldOffenUsedFavorites.isExsitAdresss(newHome, MAX));
		assertEquals(1, CldOffenUsedFavorites.isExsitAdresss(work, MAX));
		// Three items remain: home, work and shop.
		assertEquals(3, CldOffenUsedFavorites.rankOfftenUsed(MAX));
	}

	@Test
	public void repeatedNamesClearedAndSaved() throws Exception {
		String path = TestEnv.start();
		CldOffenUsedFavorites.setOffenUsed(-2, 2, item("超市", "", 410700000, 81300000), MAX);
		CldOffenUsedFavorites.setOffenUsed(-2, 4, item("超市", "", 410710000, 81310000), MAX);
		// Two slots share one name; the correction keeps slot 2 and empties slot 4, and the
		// restart shows this was saved.
		CldOffenUsedFavorites.setCorrectOffenUsed(MAX);
		TestEnv.stop();
		TestEnv.start(path);
		assertEquals("超市", CldOffenUsedFavorites.getOffenUsedItemByPhysicalPosition(2).getName());
		assertEquals("", CldOffenUsedFavorites.getOffenUsedItemByPhysicalPosition(4).getName());
	}
}
