/*
 * Drives the favourites SDK as two devices that share one cloud folder. Each test logs user 77 in,
 * makes changes in one data folder and syncs, then restarts the SDK on a fresh folder
 * (otherDevice) or an earlier one (backTo) and syncs again to see the changes arrive. Manual syncs
 * report through the shared listener into a queue that next() drains. Automatic and destination
 * syncs are awaited through engine-message latches from kcloudDone. Account, data folder and cloud
 * path are process-wide state, so both restart helpers set the cloud path and turn auto-sync off
 * again.
 */
package com.belbetra.nv.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belbetra.nv.TestEnv;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.frame.CldEngine;
import com.belbetra.nv.frame.ICldEngineMsgListener;
import com.belbetra.nv.setting.CldFavorSetting;
import com.belbetra.ols.api.CldKAccountAPI;
import com.belbetra.ols.base.CldOlsEnv;

import hmi.packages.HPDefine;
import hmi.packages.HPHistoryPositionAPI.HPHistoryPositionItem;
import hmi.packages.HPOffenUsedAPI.HPOffenUsedItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Cloud sync of favourites and often-used places, the user's data folder, send to car. */
@RunWith(RobolectricTestRunner.class)
public class CldFavoritesSyncTest {

	/**
	 * Coordinate values for test points; later points add multiples of 9000 to x so each stored
	 * address has its own location.
	 */
	private static final long X = 410817200, Y = 81362500;

	/** The folder standing for the cloud server, shared by both "devices". */
	private String server;
	/**
	 * Holds one SyncError per finished manual sync; a blocking queue lets next() wait for a result
	 * posted from another thread.
	 */
	private final BlockingQueue<SyncError> results = new LinkedBlockingQueue<SyncError>();
	private final OnSyncListener listener = new OnSyncListener() {
		public void onSync(SyncError error) {
			results.add(error);
		}
	};

	@Before
	public void setUp() {
		// Each test gets a new server folder, so cloud files from one test never reach another.
		server = TestEnv.newDataDir().getPath();
		startDevice();
		// User 77 owns the cloud files, which are stored under kcloud/77 in the server folder, as
		// the first test checks.
		CldKAccountAPI.getInstance().login(77, "u77");
	}

	@After
	public void tearDown() {
		// The account is held by the CldKAccountAPI singleton, so it is cleared here rather than
		// left for the next test.
		CldKAccountAPI.getInstance().logout();
		TestEnv.stop();
	}

	/** Starts the SDK on a new data folder (a device) that uses the shared server. */
	private void startDevice() {
		TestEnv.start();
		// This is what lets two data folders see the same cloud; it is set again on every start,
		// since each device is a fresh SDK start.
		CldOlsEnv.getInstance().setDataPath(server);
		// With auto-sync off, only the test's explicit manualSync calls talk to the cloud, so each
		// yields one queued result.
		CldFavorSetting.setAutoSyncKCloud(false);
	}

	private void otherDevice() {
		// Stopping first means the next start begins on a new data folder: the first device's
		// local data is gone while the server folder stays.
		TestEnv.stop();
		startDevice();
	}

	private SyncError next() throws InterruptedException {
		// Waits at most 10 s and returns null on timeout, which makes the caller's assertEquals
		// fail; clear() drops any extra results so the next call sees only a later sync.
		SyncError e = results.poll(10, TimeUnit.SECONDS);
		results.clear();
		return e;
	}

	private static HPDefine.HPWPoint pt(long x, long y) {
		HPDefine.HPWPoint p = new HPDefine.HPWPoint();
		p.setX(x);
		p.setY(y);
		return p;
	}

	@Test
	public void addressesReachAnotherDevice() throws Exception {
		CldFavoritesSync sync = CldFavoritesSync.getInstance();
		sync.setmOnSyncListener(listener);
		CldAddrFavorites.addAddress(pt(X, Y), "公司", "", "");
		sync.manualSync(CldFavorites.SynchType.SYNCH_ADDRESS, "fav");
		assertEquals(SyncError.SYNC_SUCCESS, next());
		// The manual sync writes the address file under the server folder's kcloud/<user id>
		// directory.
		assertTrue(new File(server + "/kcloud/77/AddrParams.cld").isFile());
		assertTrue(CldFavoritesSync.getSynchTime(RuntimeEnvironment.getApplication()).startsWith("上次同步时间："));

		otherDevice();
		// -1 means not found: the new device lacks the first device's address until it syncs.
		assertEquals(-1, CldAddrFavorites.getAddressPosition("公司"));
		// The name carries a bracketed suffix that the sync removes, which is checked below by
		// looking up the bare name.
		CldAddrFavorites.addAddress(pt(X + 9000, Y), "健身房[=22.6,114.2]", "", "");
		// The address-and-route kind also brings down the first device's address.
		sync.manualSync(CldFavorites.SynchType.SYNCH_ADDRESS_AND_ROUTE, "fav");
		assertEquals(SyncError.SYNC_SUCCESS, next());
		assertTrue(CldAddrFavorites.getAddressPosition("公司") >= 0);
		assertTrue("marker cleaned after sync", CldAddrFavorites.getAddressPosition("健身房") >= 0);

		CldKAccountAPI.getInstance().logout();
		// With no account, the sync reports SYNC_NO_LOGIN through the same listener rather than
		// throwing.
		sync.manualSync(CldFavorites.SynchType.SYNCH_ADDRESS, "fav");
		assertEquals(SyncError.SYNC_NO_LOGIN, next());
	}

	@Test
	public void oftenUsedReachAnotherDevice() throws Exception {
		CldOffenUsedSync sync = CldOffenUsedSync.getInstance();
		sync.setmOnSyncListener(listener);
		HPOffenUsedItem home = new HPOffenUsedItem();
		home.setName("家");
		home.setPoint(pt(X, Y));
		CldOffenUsedFavorites.setOffenUsed(-2, 0, home, 8);
		sync.manualSync("often");
		assertEquals(SyncError.SYNC_SUCCESS, next());
		assertTrue(CldOffenUsedSync.getSynchTime(RuntimeEnvironment.getApplication()).startsWith("上次同步时间："));

		otherDevice();
		assertEquals("", CldOffenUsedFavorites.getOffenUsedItemByPhysicalPosition(0).getName());
		sync.manualSync("often");
		assertEquals(SyncError.SYNC_SUCCESS, next());
		assertEquals("家", CldOffenUsedFavorites.getOffenUsedItemByPhysicalPosition(0).getName());

		CldKAccountAPI.getInstance().logout();
		sync.manualSync("often");
		assertEquals(SyncError.SYNC_NO_LOGIN, next());
	}

	@Test
	public void loginAndLogoutSwitchTheDataFolder() {
		CldKAccountAPI.getInstance().logout();
		// Made while logged out, so this address goes into the device folder computed next.
		CldAddrFavorites.addAddress(pt(X, Y), "旧居", "", "");
		// The logged-out folder ends in /0; after login it ends in the user id, /77 here.
		String device = CldNvBaseEnv.getUserParamFilePath() + "/0";

		CldKAccountAPI.getInstance().login(77, "u77");
		// After the switch, the engine's parameter path is the account folder, the device entry
		// has been merged in, and the old device file is gone.
		CldFavoritesSync.getInstance().switchCollectDataDir(true);
		String params = CldNvBaseEnv.getHpSysEnv().getFilePath().getParamsFilePath();
		assertEquals(CldNvBaseEnv.getUserParamFilePath() + "/77", params);
		assertTrue("device entries merged in", CldAddrFavorites.getAddressPosition("旧居") >= 0);
		assertFalse(new File(device, "AddrParams.cld").exists());
		CldAddrFavorites.addAddress(pt(X + 9000, Y), "新家", "", "");

		CldKAccountAPI.getInstance().logout();
		// Switching back after logout returns to the /0 folder, which now holds both the account's
		// new address and the merged old one.
		CldFavoritesSync.getInstance().switchCollectDataDir(true);
		assertEquals(device, CldNvBaseEnv.getHpSysEnv().getFilePath().getParamsFilePath());
		assertTrue(CldAddrFavorites.getAddressPosition("新家") >= 0);
		assertTrue(CldAddrFavorites.getAddressPosition("旧居") >= 0);
	}

	@Test
	public void sendToCarPromptsOnAnotherDevice() throws Exception {
		CldCloudDestination dest = CldCloudDestination.getInstance();
		dest.resetSynchFlag();
		// Registered before sendToCar so the kind-4 end-of-sync message cannot be missed.
		CountDownLatch uploaded = kcloudDone(4, 1);
		dest.sendToCar(pt(X, Y), "客户公司");
		TestEnv.await(uploaded, 10);
		// A destination sent from this device is not reported as new here.
		assertFalse("own destination is not new", dest.isNeedsynchPrompty());
		// the app stops the polling; a later sync polls again
		dest.cancelTimer();

		otherDevice();
		// A destination counts as new from one whole second after its modify time (isNeed).
		Thread.sleep(1100);
		final CountDownLatch prompted = new CountDownLatch(1);
		dest = CldCloudDestination.getInstance();
		dest.setmOnDestinationSyncListener(new OnDestinationSyncListener() {
			public void OnDestinationSync() {
				prompted.countDown();
			}
		});
		// sync() fetches the sent destination; the listener fires when it is found to be new,
		// which opens the latch.
		dest.sync();
		TestEnv.await(prompted, 10);
		List<HPHistoryPositionItem> prompts = dest.getDesitinationPromtyList();
		assertEquals(1, prompts.size());
		assertEquals("客户公司", prompts.get(0).getName());
		assertEquals(X, prompts.get(0).getPoint().getX());
		// The downloaded entry carries a non-zero key.
		assertTrue(prompts.get(0).getKey() != 0);
		// The same destination also heads the history list.
		assertEquals("客户公司", dest.getDesitinationHistoryList().get(0).getName());
	}

	// Deletes and renames reach the cloud and the other device (three-way merge of a sync).

	/** Starts the SDK again on the data folder of an earlier device. */
	private void backTo(String device) {
		TestEnv.stop();
		// TestEnv.start(device) reopens that folder with its local data, unlike startDevice.
		TestEnv.start(device);
		CldOlsEnv.getInstance().setDataPath(server);
		CldFavorSetting.setAutoSyncKCloud(false);
	}

	/** A latch counted down at each end of a cloud sync of that kind (engine message 1036). */
	private static CountDownLatch kcloudDone(final int kind, int count) {
		// count lets a test wait for more than one sync of the same kind, as the auto-sync test
		// waits for two.
		final CountDownLatch done = new CountDownLatch(count);
		CldEngine.getInstance().registEngineListener(new ICldEngineMsgListener() {
			public boolean isNeedHandle(int msgId) {
				return msgId == 1036;
			}

			public void onMessageReceive(int msgId, int p1, int p2) {
				// p1 carries the sync kind; messages of other kinds pass without counting.
				if (p1 == kind) {
					done.countDown();
				}
			}
		});
		return done;
	}

	@Test
	public void renameAndDeleteWithAutoSyncReachBothDevices() throws Exception {
		CldFavoritesSync sync = CldFavoritesSync.getInstance();
		sync.setmOnSyncListener(listener);
		CldAddrFavorites.addAddress(pt(X, Y), "公司", "", "");
		CldAddrFavorites.addAddress(pt(X + 9000, Y), "健身房", "", "");
		CldAddrFavorites.addAddress(pt(X + 18000, Y), "超市", "", "");
		sync.manualSync(CldFavorites.SynchType.SYNCH_ADDRESS, "fav");
		assertEquals(SyncError.SYNC_SUCCESS, next());
		// getAppPath is this device's data folder, kept so backTo can reopen it later.
		String deviceA = CldNvBaseEnv.getAppPath();

		otherDevice();
		sync.manualSync(CldFavorites.SynchType.SYNCH_ADDRESS, "fav");
		assertEquals(SyncError.SYNC_SUCCESS, next());
		// Waits for two kind-1 sync ends once auto-sync is switched on, which covers the rename
		// and delete that follow.
		CountDownLatch autoSynced = kcloudDone(1, 2);
		CldFavorSetting.setAutoSyncKCloud(true);
		CldAddrFavorites.renameAddress("健身房", "游泳馆");
		// deletePoiFromAllGroups takes the address position, which is looked up here by name.
		CldAddrFavorites.deletePoiFromAllGroups(CldAddrFavorites.getAddressPosition("超市"));
		TestEnv.await(autoSynced, 10);
		assertEquals(-1, CldAddrFavorites.getAddressPosition("健身房"));
		assertEquals(-1, CldAddrFavorites.getAddressPosition("超市"));

		backTo(deviceA);
		// Device A still holds the old names locally; the sync must apply the cloud's rename and
		// delete rather than upload the old entries back.
		sync.manualSync(CldFavorites.SynchType.SYNCH_ADDRESS, "fav");
		assertEquals(SyncError.SYNC_SUCCESS, next());
		assertTrue(CldAddrFavorites.getAddressPosition("公司") >= 0);
		assertTrue(CldAddrFavorites.getAddressPosition("游泳馆") >= 0);
		assertEquals(-1, CldAddrFavorites.getAddressPosition("健身房"));
		assertEquals(-1, CldAddrFavorites.getAddressPosition("超市"));
	}

	/** The address book's group names, in index order. */
	private static List<String> groupNames() {
		List<String> names = new ArrayList<String>();
		// Reads the names by index from 0 up to getAddressGroups(), so list order matches the
		// numbers used by renameGroup and deleteGroup.
		for (int i = 0; i < CldAddrFavorites.getAddressGroups(); i++) {
			names.add(CldAddrFavorites.getGroupName(i));
		}
		return names;
	}

	@Test
	public void groupEditsAndMovesReachBothDevices() throws Exception {
		CldFavoritesSync sync = CldFavoritesSync.getInstance();
		sync.setmOnSyncListener(listener);
		CldAddrFavorites.addAddress(pt(X, Y), "游泳馆", "", "");
		CldAddrFavorites.createGroup("周末");
		CldAddrFavorites.createGroup("出差");
		sync.manualSync(CldFavorites.SynchType.SYNCH_ADDRESS, "fav");
		assertEquals(SyncError.SYNC_SUCCESS, next());
		String deviceA = CldNvBaseEnv.getAppPath();

		otherDevice();
		sync.manualSync(CldFavorites.SynchType.SYNCH_ADDRESS, "fav");
		assertEquals(SyncError.SYNC_SUCCESS, next());
		// Groups 0 and 1 are the two defaults, so 2 and 3 are the two created above: group 2 is
		// renamed and group 3 deleted.
		CldAddrFavorites.renameGroup(2, "假日");
		CldAddrFavorites.deleteGroup(3);
		// Re-saves the address with the group list {2}, moving it into the renamed group.
		CldAddrFavorites.setGroup(CldAddrFavorites.getAddressPosition("游泳馆"), "游泳馆", "", "游泳馆",
				pt(X, Y), new short[] { 2 });
		sync.manualSync(CldFavorites.SynchType.SYNCH_ADDRESS, "fav");
		assertEquals(SyncError.SYNC_SUCCESS, next());
		// The two default groups followed by the renamed one, with the deleted group gone.
		List<String> expected = Arrays.asList("吃喝玩乐", "加油停车", "假日");
		assertEquals(expected, groupNames());

		backTo(deviceA);
		sync.manualSync(CldFavorites.SynchType.SYNCH_ADDRESS, "fav");
		assertEquals(SyncError.SYNC_SUCCESS, next());
		assertEquals(expected, groupNames());
		// Device A also gets the address's group membership from the cloud.
		assertEquals(Arrays.asList((short) 2), CldAddrFavorites.getGroupLstsByPoi("游泳馆"));
	}

	@Test
	public void deletedOftenUsedPlaceLeavesBothDevices() throws Exception {
		CldOffenUsedSync sync = CldOffenUsedSync.getInstance();
		sync.setmOnSyncListener(listener);
		HPOffenUsedItem home = new HPOffenUsedItem();
		home.setName("家");
		home.setPoint(pt(X, Y));
		HPOffenUsedItem school = new HPOffenUsedItem();
		school.setName("学校");
		school.setPoint(pt(X + 9000, Y));
		// Slots 0 and 2 are filled, leaving slot 1 empty.
		CldOffenUsedFavorites.setOffenUsed(-2, 0, home, 8);
		CldOffenUsedFavorites.setOffenUsed(-2, 2, school, 8);
		sync.manualSync("often");
		assertEquals(SyncError.SYNC_SUCCESS, next());
		String deviceA = CldNvBaseEnv.getAppPath();

		otherDevice();
		sync.manualSync("often");
		assertEquals(SyncError.SYNC_SUCCESS, next());
		// deleteOffenUsed returns the slot it cleared, 2 for the school set above.
		assertEquals(2, CldOffenUsedFavorites.deleteOffenUsed(school, 8));
		sync.manualSync("often");
		assertEquals(SyncError.SYNC_SUCCESS, next());
		assertEquals("", CldOffenUsedFavorites.getOffenUsedItemByPhysicalPosition(2).getName());

		backTo(deviceA);
		sync.manualSync("often");
		assertEquals(SyncError.SYNC_SUCCESS, next());
		// Slot 0 is untouched, while the slot-2 delete made on the other device is applied here.
		assertEquals("家", CldOffenUsedFavorites.getOffenUsedItemByPhysicalPosition(0).getName());
		assertEquals("", CldOffenUsedFavorites.getOffenUsedItemByPhysicalPosition(2).getName());
	}

	@Test
	public void deletedDestinationIsNeitherBackNorPrompted() throws Exception {
		CldCloudDestination dest = CldCloudDestination.getInstance();
		dest.resetSynchFlag();
		CountDownLatch synced = kcloudDone(4, 1);
		dest.sendToCar(pt(X, Y), "客户公司");
		TestEnv.await(synced, 10);
		String deviceA = CldNvBaseEnv.getAppPath();

		otherDevice();
		dest = CldCloudDestination.getInstance();
		synced = kcloudDone(4, 1);
		dest.sync();
		TestEnv.await(synced, 10);
		HPHistoryPositionItem sent = dest.getDesitinationHistoryList().get(0);
		// Deleting the downloaded entry from history returns 0.
		assertEquals(0, CldCloudDestination.deleteHistoryDesitinaiton(sent));
		// The flag is reset again before the next sync, as it was before sendToCar.
		dest.resetSynchFlag();
		synced = kcloudDone(4, 1);
		dest.sync();
		TestEnv.await(synced, 10);
		// After that sync, the entry neither returns to history nor is offered as a prompt.
		assertTrue(dest.getDesitinationHistoryList().isEmpty());
		assertFalse(dest.isNeedsynchPrompty());

		backTo(deviceA);
		dest = CldCloudDestination.getInstance();
		synced = kcloudDone(4, 1);
		dest.sync();
		TestEnv.await(synced, 10);
		// Device A, which sent the destination, also loses it after syncing.
		assertTrue(dest.getDesitinationHistoryList().isEmpty());
	}
}
