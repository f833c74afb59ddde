/*
 * Tests the record cache returned by createRecordCache("bdb") in a temporary home folder. It
 * covers saving, counting, iterating, removing and clearing records of type 7, a visitor waiting
 * on one key, reopening after registering an exclusive type, and MspCacheValue packing.
 */
package com.brarolia.sdk.cache.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brarolia.sdk.MspClient;
import com.brarolia.sdk.MspClientSetting;
import com.brarolia.sdk.visit.MspCacheVisitor;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MspBdbCacheTest {
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	private MspRecordCache cache;
	private MspInfoType type;
	private final List<MspCacheObject> visited = new ArrayList<MspCacheObject>();

	@Before
	public void openCache() throws Exception {
		MspClientSetting setting = new MspClientSetting();
		setting.setHomeDir(home.getRoot().getPath());
		cache = MspClient.createClient(setting).createRecordCache("bdb");
		type = new MspInfoType("position");
		type.setTypeId(7);
		// register, save and remove are all expected to return 0 in these tests.
		assertEquals(0, cache.register(type));
	}

	@After
	public void closeCache() {
		cache.close();
	}

	private List<Long> iterateIds() {
		// Clearing first makes each call report only what the cache holds at that moment, in visit
		// order.
		visited.clear();
		cache.iterate(new MspCacheVisitor(7) {
			@Override
			public void onVisitedData(MspCacheObject visitedInfo) {
				visited.add(visitedInfo);
			}
		}, 7, -1, 1);
		List<Long> ids = new ArrayList<Long>();
		for (MspCacheObject obj : visited) {
			ids.add(obj.getObjId());
		}
		return ids;
	}

	@Test
	public void savesIteratesRemovesAndClearsRecordsOfAType() {
		assertTrue(cache instanceof MspBdbCache);
		MspCacheObject first = new MspCacheObject(7, 1);
		assertEquals(0, cache.save(first));
		assertEquals(0, cache.save(new MspCacheObject(7, 2)));
		assertEquals(2, cache.total(new MspInfoType(7)));
		// Ids come back in the order they were saved.
		assertEquals(List.of(1L, 2L), iterateIds());

		assertEquals(0, cache.remove(first));
		assertEquals(List.of(2L), iterateIds());

		assertTrue(cache.clearData(7));
		assertEquals(List.of(), iterateIds());
		assertEquals(0, cache.total(new MspInfoType(7)));
	}

	@Test
	public void saveNotifiesTheVisitorWaitingForThatKey() {
		MspCacheObject obj = new MspCacheObject(7, 3);
		// The visitor waits on this object's key. The assertion right after save shows the save
		// notifies it before returning.
		cache.addVisitor(new MspCacheVisitor(obj.getKey()) {
			@Override
			public void onVisitedData(MspCacheObject visitedInfo) {
				visited.add(visitedInfo);
			}
		});
		cache.save(obj);
		assertEquals(List.of(obj), visited);
	}

	@Test
	public void anExclusiveTypeKeepsItsStoreAfterARestart() {
		MspInfoType track = new MspInfoType("track");
		track.setTypeId(8);
		track.setExclusiveStore(true);
		assertEquals(0, cache.register(track));
		cache.close();
		// The first cache is closed before a new MspBdbCache opens the same folder. The new cache
		// never registered type 8, yet saving and counting work because the exclusive store kept
		// that registration.
		cache = new MspBdbCache(home.getRoot().getPath());
		assertEquals(0, cache.save(new MspCacheObject(8, 1)));
		assertEquals(1, cache.total(new MspInfoType(8)));
	}

	@Test
	public void fieldsAfterAnUnserializableObjectStayReadable() {
		MspCacheValue value = new MspCacheValue();
		// A plain Object cannot be serialized. unpackObject then returns null, and the int packed
		// after it still reads as 5, so the failed field does not shift the fields that follow.
		value.pack(new Object());
		value.pack(5);
		assertNull(value.unpackObject(Object.class));
		assertEquals(5, value.unpackInt());
	}
}
