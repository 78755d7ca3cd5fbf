/*
 * Runs the favourites code on Robolectric against a real SDK start: each test gets a new data
 * folder in setUp and a stop in tearDown, and tests that restart on dataDir check what was saved.
 * The tests go through the calls the app uses, adding addresses, editing groups, building the UI
 * list, hit-testing icons and keeping a destination history, and check results through the same
 * calls.
 */
package com.belbetra.nv.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belbetra.nv.TestEnv;
import com.belbetra.nv.favorites.CldAddrFavorites.AddressToDelete;
import com.belbetra.nv.location.CldCoordinateConvert;

import hmi.packages.HPAddressBookAPI.HPAddressBookItem;
import hmi.packages.HPDefine;
import hmi.packages.HPHistoryPositionAPI.HPHistoryPositionItem;
import hmi.packages.HPOffenUsedAPI.HPOffenUsedItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Favourite addresses, groups, the UI list, icon taps and the destination history. */
@RunWith(RobolectricTestRunner.class)
public class CldAddrFavoritesTest {

	/**
	 * Base world point; each address is put at it or at fixed offsets from it.
	 */
	private static final long X = 410817200, Y = 81362500;

	/**
	 * Kept so a test can stop and start again on the same folder to check what persists.
	 */
	private String dataDir;

	@Before
	public void setUp() {
		dataDir = TestEnv.start();
	}

	@After
	public void tearDown() {
		TestEnv.stop();
	}

	private static HPDefine.HPWPoint pt(long x, long y) {
		HPDefine.HPWPoint p = new HPDefine.HPWPoint();
		p.setX(x);
		p.setY(y);
		return p;
	}

	/**
	 * Looks an address up by name and returns the item the engine holds at that position.
	 */
	private static HPAddressBookItem item(String name) {
		return CldAddrFavorites.getAddressItemByPhysicalPosition(CldAddrFavorites.getAddressPosition(name));
	}

	@Test
	public void addFindRenameRemove() {
		// The third argument comes back as getUserName and the fourth as getAddress, as later
		// asserts show.
		assertTrue(CldAddrFavorites.addAddress(pt(X, Y), "公园", "中心公园", "福田区"));
		assertTrue(CldAddrFavorites.addAddress(pt(X + 9000, Y), "医院", "", "南山区"));
		// A repeated name is refused even at the same point with other fields empty.
		assertFalse("same name twice", CldAddrFavorites.addAddress(pt(X, Y), "公园", "", ""));
		assertEquals(2, CldAddrFavorites.getAddressCount());
		// found near its place (ungrouped: index == group count), same name elsewhere, unknown
		int groups = CldAddrFavorites.getAddressGroups();
		// An offset of 300 on each axis still matches; 5000 on x gives -1 for a known name far
		// away, and -2 marks a name never added.
		assertEquals(groups, CldAddrFavorites.isExsitAddress("公园", "中心公园", (int) X + 300, (int) Y - 300));
		assertEquals(-1, CldAddrFavorites.isExsitAddress("公园", "中心公园", (int) X + 5000, (int) Y));
		assertEquals(-2, CldAddrFavorites.isExsitAddress("车站", "", (int) X, (int) Y));
		assertEquals("中心公园", item("公园").getUserName());

		// Renaming changes only the name; the user name stays.
		CldAddrFavorites.renameAddress("公园", "我的公园");
		assertTrue(CldAddrFavorites.isExsitAddressName("我的公园"));
		assertFalse(CldAddrFavorites.isExsitAddressName("公园"));
		assertEquals("中心公园", item("我的公园").getUserName());

		// Deleting from all groups by position removes the address itself: the count drops from 2
		// to 1 and the name no longer has a position.
		CldAddrFavorites.deletePoiFromAllGroups(CldAddrFavorites.getAddressPosition("我的公园"));
		assertEquals(1, CldAddrFavorites.getAddressCount());
		assertEquals(-1, CldAddrFavorites.getAddressPosition("我的公园"));

		// kept across a restart
		TestEnv.stop();
		TestEnv.start(dataDir);
		assertEquals(1, CldAddrFavorites.getAddressCount());
		assertEquals("南山区", item("医院").getAddress());
	}

	@Test
	public void groups() {
		// groups 0 and 1 are built in at the start
		assertEquals(2, CldAddrFavorites.getAddressGroups());
		// The first created group takes index 2.
		assertTrue(CldAddrFavorites.createGroup("周末"));
		assertTrue(CldAddrFavorites.isExsitGroup("周末"));
		CldAddrFavorites.renameGroup(2, "假日");
		assertEquals("假日", CldAddrFavorites.getGroupName(2));
		assertEquals("假日", CldAddrFavorites.getAddressGroupsData().get(2).getArrayList());

		CldAddrFavorites.addAddress(pt(X, Y), "海边", "", "");
		HPAddressBookItem sea = item("海边");
		List<Short> selected = CldAddrFavorites.getGroupLstsByPoi("海边");
		// Calling group for a group the address is not in adds it; the same call again below
		// removes it.
		CldAddrFavorites.group(2, selected, sea, RuntimeEnvironment.getApplication());
		assertEquals(Arrays.asList((short) 2), CldAddrFavorites.getGroupLstsByPoi("海边"));
		assertTrue(CldAddrFavorites.isGroupedAddress());
		assertEquals(Arrays.asList(2), CldAddrFavorites.getGroupListHaveData());
		CldAddrFavorites.group(2, selected, sea, RuntimeEnvironment.getApplication());
		assertEquals(0, CldAddrFavorites.getGroupsByPoi("海边").length);
		// With 海边 ungrouped again, only defaultGroup is listed as having data.
		assertEquals(Arrays.asList(CldAddrFavorites.defaultGroup), CldAddrFavorites.getGroupListHaveData());

		// at most 5 groups for one address; a 6th is refused, and an oversized selection keeps 5
		for (int i = 3; i < 8; i++) {
			// Creates groups 3 to 7, giving 8 in all.
			assertTrue(CldAddrFavorites.createGroup("组" + i));
		}
		// addToLastGroup returns 0 and places the address in group 7 only.
		assertEquals(0, CldAddrFavorites.addToLastGroup("海边"));
		assertEquals(Arrays.asList((short) 7), CldAddrFavorites.getGroupLstsByPoi("海边"));
		selected = CldAddrFavorites.getGroupLstsByPoi("海边");
		for (int g = 0; g < 5; g++) {
			// Adds groups 0 to 4 one by one; with 7 already set, group 4 would be the sixth and is
			// not added.
			CldAddrFavorites.group(g, selected, sea, RuntimeEnvironment.getApplication());
		}
		assertEquals(5, CldAddrFavorites.getGroupsByPoi("海边").length);
		assertFalse(CldAddrFavorites.getGroupLstsByPoi("海边").contains((short) 4));
		List<Short> tooMany = new ArrayList<Short>(Arrays.asList((short) 2, (short) 3, (short) 4, (short) 5, (short) 6, (short) 7));
		// From a six-group selection only the first five, 2 to 6, are kept.
		CldAddrFavorites.group(1, tooMany, sea, RuntimeEnvironment.getApplication());
		assertEquals(Arrays.asList((short) 2, (short) 3, (short) 4, (short) 5, (short) 6),
				CldAddrFavorites.getGroupLstsByPoi("海边"));

		// deleting group 2 renumbers the later ones, in the groups and in the address
		CldAddrFavorites.deleteGroup(2);
		// 8 groups become 7; the address's groups 2 to 6 become 2 to 5, since 2 is gone and 3 to 6
		// each move down one.
		assertEquals(7, CldAddrFavorites.getAddressGroups());
		assertEquals("组3", CldAddrFavorites.getGroupName(2));
		assertEquals(Arrays.asList((short) 2, (short) 3, (short) 4, (short) 5),
				CldAddrFavorites.getGroupLstsByPoi("海边"));
		// Deleting group 2 through the list call removes it the same way: [2, 3, 4, 5] becomes [2,
		// 3, 4].
		CldAddrFavorites.deleteGroupSelectedList(new ArrayList<Integer>(Arrays.asList(2)));
		assertEquals(Arrays.asList((short) 2, (short) 3, (short) 4), CldAddrFavorites.getGroupLstsByPoi("海边"));

		// at most 22 groups
		for (int i = CldAddrFavorites.getAddressGroups(); i < 22; i++) {
			// Fills up to 22 groups from the current count.
			assertTrue(CldAddrFavorites.createGroup("更多" + i));
		}
		// A 23rd group is refused.
		assertFalse(CldAddrFavorites.createGroup("太多"));
	}

	@Test
	public void lookupsAndGroupEditsKeepNamesAndLast() {
		// A name is found whatever the engine's current result was
		CldAddrFavorites.addAddress(pt(X, Y), "医院", "", "");
		// Puts 医院 in group 0 before the unrelated lookup below.
		CldAddrFavorites.group(0, CldAddrFavorites.getGroupLstsByPoi("医院"), item("医院"), RuntimeEnvironment.getApplication());
		// Leaves a failed lookup as the engine's current result before the name check.
		CldAddrFavorites.isExsitAddress("车站", "", (int) X + 9000, (int) Y);
		assertTrue(CldAddrFavorites.isExsitAddressName("医院"));

		// One-tap grouping keeps the original name and address
		CldAddrFavorites.createGroup("周末");
		CldAddrFavorites.addAddress(pt(X + 5000, Y), "海边", "海滨浴场", "大鹏新区");
		// 周末 is group 2, the last one, so 海边 lands there.
		assertEquals(0, CldAddrFavorites.addToLastGroup("海边"));
		assertEquals("海滨浴场", item("海边").getUserName());
		assertEquals("大鹏新区", item("海边").getAddress());

		// Both group deletes are saved; deleting a group keeps its items' original names
		CldAddrFavorites.createGroup("爬山");
		// 爬山 became group 3; this address goes into it.
		CldAddrFavorites.addAddress(pt(X + 7000, Y), "爬山去", "梧桐山", "");
		CldAddrFavorites.addToLastGroup("爬山去");
		// Removes 周末, so 爬山 moves to index 2 and 4 groups become 3.
		CldAddrFavorites.deleteGroup(2);
		TestEnv.stop();
		TestEnv.start(dataDir);
		// Still 3 after a restart, so deleteGroup saved its change.
		assertEquals(3, CldAddrFavorites.getAddressGroups());
		// Index 2 is now 爬山.
		CldAddrFavorites.deleteGroupSelectedList(new ArrayList<Integer>(Arrays.asList(2)));
		assertEquals("梧桐山", item("爬山去").getUserName());
		TestEnv.stop();
		TestEnv.start(dataDir);
		// 2 after a restart: only the built-in groups remain, so the list delete was saved too.
		assertEquals(2, CldAddrFavorites.getAddressGroups());
	}

	@Test
	public void deleteSelectedGroupsKeepsOtherGroupsAndMembers() {
		for (String g : new String[] { "甲组", "乙组", "丙组" }) {
			assertTrue(CldAddrFavorites.createGroup(g));
		}
		String[] names = { "公园", "书店", "车站" };
		// 公园 and 车站 go in group 2 (甲组), 书店 in groups 3 and 4.
		short[][] groups = { { 2 }, { 3, 4 }, { 2 } };
		for (int i = 0; i < names.length; i++) {
			CldAddrFavorites.addAddress(pt(X + 3000 * i, Y), names[i], "", "");
			CldAddrFavorites.setGroup(CldAddrFavorites.getAddressPosition(names[i]), names[i], "", names[i],
					pt(X + 3000 * i, Y), groups[i]);
		}
		// Removes 甲组 and 乙组; 丙组 moves from 4 to 2.
		CldAddrFavorites.deleteGroupSelectedList(new ArrayList<Integer>(Arrays.asList(2, 3)));
		assertEquals(3, CldAddrFavorites.getAddressGroups());
		assertEquals("丙组", CldAddrFavorites.getGroupName(2));
		// 书店 keeps only 丙组, now numbered 2.
		assertEquals(Arrays.asList((short) 2), CldAddrFavorites.getGroupLstsByPoi("书店"));
		assertEquals(0, CldAddrFavorites.getGroupsByPoi("公园").length);
		assertEquals(0, CldAddrFavorites.getGroupsByPoi("车站").length);
		// No address is deleted along with its groups.
		assertEquals(3, CldAddrFavorites.getAddressCount());
	}

	@Test
	public void listForUiAndDeleteSelection() {
		// Stays ungrouped, so defaultGroup appears in the UI list.
		CldAddrFavorites.addAddress(pt(X, Y), "家门口", "", "");
		CldAddrFavorites.createGroup("朋友");
		String[] names = { "甲", "乙", "丙" };
		for (int i = 0; i < names.length; i++) {
			// The engine names carry a bracket suffix; the UI beans below report the plain 甲 and
			// 丙.
			CldAddrFavorites.addAddress(pt(X + 1000 * (i + 1), Y), names[i] + "[=22.6,114.1]", names[i], "");
			CldAddrFavorites.addToLastGroup(names[i] + "[=22.6,114.1]");
		}
		final AddressDataBeans[] got = new AddressDataBeans[1];
		final CountDownLatch done = new CountDownLatch(1);
		// The list comes back through a callback; TestEnv.await idles the main looper until it
		// arrives or 10 seconds pass.
		CldAddrFavorites.getAddressDatas(new OnFavoritesClick() {
			public void onFavorites(AddressDataBeans beans) {
				got[0] = beans;
				done.countDown();
			}
		});
		TestEnv.await(done, 10);
		ArrayList<Integer> groupList = got[0].getGroupList();
		// The created group is listed before defaultGroup.
		assertEquals(Arrays.asList(2, CldAddrFavorites.defaultGroup), groupList);
		GroupIndexData friends = got[0].getAddressMap().get(2);
		assertEquals("朋友", friends.getGroupName());
		assertEquals(3, friends.getAddressList().size());
		assertEquals("甲", friends.getAddressList().get(0).getAddressName());
		assertEquals("丙", friends.getAddressList().get(2).getAddressOriginalName());
		assertEquals("未分组地点", got[0].getAddressMap().get(CldAddrFavorites.defaultGroup).getGroupName());

		// select the 1st and 3rd of the group: the engine and the UI model both lose exactly those
		List<AddressToDelete> selection = new ArrayList<AddressToDelete>();
		for (int child : new int[] { 0, 2 }) {
			AddressToDelete d = new AddressToDelete();
			d.setGroup(2);
			d.setChild(child);
			selection.add(d);
		}
		// The same selection goes to the engine and then to the UI model from the callback.
		CldAddrFavorites.deleteAddressSelected(selection);
		CldAddrFavorites.deleteAddressList(groupList, got[0].getAddressMap(), selection);
		// 4 addresses less the 2 selected leaves 乙 and 家门口.
		assertEquals(2, CldAddrFavorites.getAddressCount());
		assertTrue(CldAddrFavorites.isExsitAddressName("乙[=22.6,114.1]"));
		assertTrue(CldAddrFavorites.isExsitAddressName("家门口"));
		assertEquals(1, friends.getAddressList().size());
		assertEquals("乙", friends.getAddressList().get(0).getAddressName());
		// Group 2 still has 乙, so it stays in groupList.
		assertEquals(Arrays.asList(2, CldAddrFavorites.defaultGroup), groupList);
	}

	@Test
	public void tapFavouriteAndOftenUsedIcons() {
		// 3600 world units along x from 书店, so a tap at 书店's point must pick 书店 over it.
		CldAddrFavorites.addAddress(pt(X + 3600, Y), "图书馆", "", "");
		CldAddrFavorites.addAddress(pt(X, Y), "书店", "", "");
		HPOffenUsedItem home = new HPOffenUsedItem();
		home.setName("家");
		home.setPoint(pt(X - 3600, Y - 3600));
		// The often-used home at slot 0; the returned slot is checked below.
		CldOffenUsedFavorites.setOffenUsed(-2, 0, home, 8);

		// Taps at the screen point of 书店.
		HPDefine.HPPoint s = CldCoordinateConvert.world2Screen(X, Y);
		int hit = CldAddrFavorites.hitMyFavoriteAddressIconTest((short) s.getX(), (short) s.getY(), 5);
		assertEquals("书店", CldAddrFavorites.getAddressItemByPhysicalPosition(hit).getName());
		HPDefine.HPPoint h = CldCoordinateConvert.world2Screen(X - 3600, Y - 3600);
		// A tap 3 screen units off the home icon still hits slot 0.
		int slot = CldOffenUsedFavorites.hitOffenUseAddressIconTest((short) (h.getX() + 3), (short) h.getY(), 5);
		assertEquals(0, slot);
		assertEquals("家", CldOffenUsedFavorites.getOffenUsedItemByPhysicalPosition(slot).getName());

		// A point far from every icon makes both hit tests return -1.
		HPDefine.HPPoint empty = CldCoordinateConvert.world2Screen(X - 7200, Y + 7200);
		assertEquals(-1, CldAddrFavorites.hitMyFavoriteAddressIconTest((short) empty.getX(), (short) empty.getY(), 5));
		assertEquals(-1, CldOffenUsedFavorites.hitOffenUseAddressIconTest((short) empty.getX(), (short) empty.getY(), 5));
	}

	@Test
	public void destinationHistory() {
		CldCloudDestination dest = CldCloudDestination.getInstance();
		// Starts from an empty history.
		dest.clearHistorys();
		dest.sendToCar(pt(X, Y), "机场[=22.6,113.8]");
		dest.sendToCar(pt(X + 5000, Y), "火车站");
		List<HPHistoryPositionItem> list = dest.getDesitinationHistoryList();
		assertEquals(2, list.size());
		// Newest first: 火车站 was sent last.
		assertEquals("火车站", list.get(0).getName());
		// Listed without the bracket suffix given to sendToCar.
		assertEquals("机场", list.get(1).getName());
		// The modify time is a 14-character string.
		assertEquals(14, list.get(0).getsLocalModifyDateTime().length());

		// The first delete returns 0; the same item again gives -1.
		assertEquals(0, CldCloudDestination.deleteHistoryDesitinaiton(list.get(0)));
		assertEquals(-1, CldCloudDestination.deleteHistoryDesitinaiton(list.get(0)));
		list = dest.getDesitinationHistoryList();
		assertEquals(1, list.size());
		assertEquals("机场", list.get(0).getName());
		// the listed item, marker removed, deletes the stored entry for good
		assertEquals(0, CldCloudDestination.deleteHistoryDesitinaiton(list.get(0)));
		TestEnv.stop();
		TestEnv.start(dataDir);
		dest = CldCloudDestination.getInstance();
		// Nothing comes back after a restart, so the deletes were saved.
		assertEquals(0, dest.getDesitinationHistoryList().size());
		dest.sendToCar(pt(X, Y), "码头");

		dest.clearHistorys();
		assertEquals(0, dest.getDesitinationHistoryList().size());
		// Restoring after the clear brings nothing back.
		dest.recoverInitial();
		assertEquals("cleared list was saved", 0, dest.getDesitinationHistoryList().size());
	}
}
