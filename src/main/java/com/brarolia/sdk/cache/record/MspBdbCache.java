/*
 * Keeps cache records in Berkeley DB Java Edition, in a transactional environment under a "cache"
 * subdirectory. The constructor opens two databases: one shared by every non-exclusive info type,
 * and one holding each registered info type's packed descriptor, including its record total. It
 * then rebuilds the in-memory registeredInfoTypes map from the descriptor database. getDatabase
 * routes each type to its store: the shared database, or, for exclusive types, a database named
 * after the type and kept in exclusiveDBs. save, remove and clearData change records and rewrite
 * the descriptor's total; close releases every handle and then the environment.
 */
package com.brarolia.sdk.cache.record;

import com.brarolia.sdk.visit.MspCacheVisitor;
import com.sleepycat.je.Cursor;
import com.sleepycat.je.CursorConfig;
import com.sleepycat.je.Database;
import com.sleepycat.je.DatabaseConfig;
import com.sleepycat.je.DatabaseEntry;
import com.sleepycat.je.DatabaseException;
import com.sleepycat.je.Environment;
import com.sleepycat.je.EnvironmentConfig;
import com.sleepycat.je.LockMode;
import com.sleepycat.je.OperationStatus;
import com.sleepycat.je.Transaction;
import com.sleepycat.je.TransactionConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MspBdbCache extends MspRecordCache {
	private final Logger logger = LoggerFactory.getLogger(MspBdbCache.class);
	private static final String DEFALT_DBNAME = "mspcache.dab";
	private static final String INFOTYPE_DBNAME = "infotypecache.dab";// for MspInfoType serialization
	private static final String DEFAULT_CACHE_DIR = "cache";
	private Environment env;
	private Database defaultDB;
	private Database infoTypeDb;
	/**
	 * Per-type database handles for exclusive types, keyed by type name. register and loadInfoType
	 * fill it and unregister removes entries, so getDatabase returns null for an exclusive type
	 * that has no entry here.
	 */
	private Map<String, Database> exclusiveDBs = new HashMap<String, Database>();
	private DatabaseConfig dbConfig;
	private TransactionConfig txConfig;
	private CursorConfig cursorConfig;
	/**
	 * Only loadInfoType sets this, after its scan finishes without a DatabaseException, so it
	 * stays false if loading threw.
	 */
	private boolean ready = false;

	

	/**
	 * The environment lives in cacheDirPath plus "/cache", so the default constructor's "." gives
	 * "./cache". The result of mkdirs is not checked. The Environment constructor reports any
	 * failure to open that directory.
	 */
	public MspBdbCache(String cacheDirPath) {
		File cacheDir = new File(cacheDirPath + File.separator + DEFAULT_CACHE_DIR);
        if(!cacheDir.exists()){
        	cacheDir.mkdirs();
        }
		EnvironmentConfig envConfig = new EnvironmentConfig();
		envConfig.setAllowCreate(true);
		// Berkeley DB reads this as the in-memory cache size in bytes, about 1 MB here.
		envConfig.setCacheSize(1000000L);
		envConfig.setTransactional(true);
		env = new Environment(cacheDir, envConfig);
		
		dbConfig = new DatabaseConfig();
		dbConfig.setAllowCreate(true);
		dbConfig.setTransactional(true);
		
	    txConfig = new TransactionConfig();
	    // Every transaction begun with txConfig in this class runs with serializable isolation.
	    txConfig.setSerializableIsolation(true);
	    
	    cursorConfig = new CursorConfig();
	    
	    // loadInfoType reads infoTypeDb, so it may only run after open() has assigned that handle.
	    if(open() == 0){
			//load registerInfoType into memory
			loadInfoType();
	    }else{
	    	logger.error("open database failed");
	    }
	}

	public MspBdbCache() {
		this(".");

	}

	@Override
	public String getImplName() {
		return "bdb";
	}


	@Override
	public int open() {
		// Both databases are opened, or created if absent, with dbConfig. This needs env, so open
		// depends on the constructor having built the environment first.
		defaultDB = openDatabase(DEFALT_DBNAME);
		infoTypeDb = openDatabase(INFOTYPE_DBNAME);
		return 0;
	}

	public Database openDatabase(String dbName) {
		// Opened without an explicit transaction. The same call reopens an exclusive type's
		// database by its type name.
		return env.openDatabase(null, dbName, dbConfig);
	}
	
	/**
	 * Looks up the type by a linear scan on its id and returns null when no registered type has
	 * that id.
	 */
	public Database getDatabase(long tid){
		MspInfoType infoType = this.getInfoType(tid);
	
		return getDatabase(infoType);
	}
	
	public Database getDatabase(String tname){
		MspInfoType infoType = this.getInfoType(tname);
		
		return getDatabase(infoType);
	}
	
	/**
	 * Non-exclusive types share defaultDB, so their records sit side by side. clearData and
	 * getDataValue tell them apart by the type id packed as the first long of each key.
	 */
	public Database getDatabase(MspInfoType infoType){
		if(infoType == null){
			return null;
		}
		
		if(!infoType.isExclusiveStore()){
			return defaultDB;
		}else{
			return exclusiveDBs.get(infoType.getTypeName());
		}
	}

	/**
	 * Each close error is logged, not thrown, so later handles and the environment still get
	 * closed. Databases are closed before the environment, and cacheModel.uninit runs last.
	 */
	@Override
	public void close() {
		closeDatabase(defaultDB);
		closeDatabase(infoTypeDb);
		
		if (!exclusiveDBs.isEmpty()) {
			for (Map.Entry<String, Database> entry : exclusiveDBs.entrySet()) {
				closeDatabase(entry.getValue());
			}
		}
		
		if (env != null) {
			try {
				env.close();
			} catch (DatabaseException e) {
				logger.error("Close environment failed!", e);
			}
		}
		
		if (cacheModel != null) {
			cacheModel.uninit();
		}
	}

	public void closeDatabase(Database db) {
		if (db != null) {
			try {
				db.close();
			} catch (DatabaseException e) {
				logger.error("Close database failed!", e);
			}
		}
	}
	
	/**
	 * Returns -1 for null input or any failure, 1 if the type name is already registered, and 0 on
	 * success. The pack/unpack round-trip check runs before any write and throws AssertionError on
	 * a mismatch.
	 */
	@Override
	public int register(MspInfoType mspInfoType) {
		if (mspInfoType == null) {
			logger.warn("Register failed! [MspInfoType=null]");
			return -1;
		}
		
		// Duplicates are judged by type name, not by type id.
		if(this.registeredInfoTypes.containsKey(mspInfoType.getTypeName())){
			logger.warn("This type has already register! [TypeID={"+mspInfoType.getTypeId() + "}]");
			return 1;
		}
		
		MspCacheKey key = mspInfoType.getKey();
		MspCacheValue value = mspInfoType.pack();
		
		
		//for code test,to validate MspInfoType is serialized correctly
		MspInfoType tempMspInfoType = new MspInfoType(mspInfoType.getTypeName());
		tempMspInfoType.unpack(value);
		if (!mspInfoType.equals(tempMspInfoType)) {
			throw new AssertionError("expected:<" + mspInfoType + "> but was:<" + tempMspInfoType + ">");
		}
		
		
		Transaction txn = null;
		boolean result = true;
		try {
			txn = env.beginTransaction(null, txConfig);
			if (OperationStatus.SUCCESS == infoTypeDb.put(txn, new DatabaseEntry(key.getData()), 
					new DatabaseEntry(value.getData()))) {
			
				if (mspInfoType.isExclusiveStore()) {
					// This opens or creates the type's own database. If it throws, the catch marks
					// the call as failed, so the descriptor put is aborted and exclusiveDBs is
					// left unchanged.
					exclusiveDBs.put(mspInfoType.getTypeName(), openDatabase(mspInfoType.getTypeName()));
				}
			}else{
				result = false;
			}
		} catch (Exception e) {
			logger.error("Db save data failed!", e);
			result = false;
		} finally {
			if (result) {
				if(txn!=null){
					txn.commit();
				}
			} else {
				if(txn != null){
					logger.error("Register failed! InfoTypeDb put failed!");
					txn.abort();
				}
				// Returning from finally gives -1 after an abort. It also gives -1 when
				// beginTransaction itself threw and txn is still null.
				return -1;
			}
		}
		
		// The in-memory map changes only after the commit, so a failed register leaves it as it
		// was.
		this.registeredInfoTypes.put(mspInfoType.getTypeName(), mspInfoType);
		return 0;
	}



	/**
	 * Returns -1 for null input, for an unregistered name, or for any failure.
	 */
	@Override
	public int unregister(MspInfoType mspInfoType) {
		if (mspInfoType == null) {
			logger.warn("Unregister failed! [MspInfoType=null]");
			return -1;
		}
		
		if(!this.registeredInfoTypes.containsKey(mspInfoType.getTypeName())){
			logger.warn("Unregister failed! The infoType is not exist! [TypeID="+mspInfoType.getTypeId() + "]");
			return -1;
		}
		
		MspCacheKey key = mspInfoType.getKey();
		
		DatabaseEntry k = new DatabaseEntry(key.getData());
		
		
		Transaction txn = null;
		boolean result = true;
		
		try{
			
			//for BDB-Je,this db has its own transaction in clearData
			result = clearData(mspInfoType.getTypeId());
			if (result) {
				if (mspInfoType.isExclusiveStore()) {
					// The handle is dropped from the map and closed before the descriptor delete
					// runs.
					Database db = exclusiveDBs.remove(mspInfoType.getTypeName());
					db.close();
				}
				txn = env.beginTransaction(null, txConfig);
				// A missing descriptor gives NOTFOUND, which is treated as a failure.
				if(OperationStatus.SUCCESS != infoTypeDb.delete(txn, k)){
					result = false;
				}
			}
			
		}catch(Exception e){
			logger.error("Unregister failed!", e);
			result = false;
		}finally {
			if (result) {
				if(txn!=null){
					txn.commit();
				}
			} else {
				if(txn != null){
					logger.error("Unregister failed! InfoTypeDb delete failed!");
					txn.abort();
				}
				return -1;
			}
		}
		
		this.registeredInfoTypes.remove(mspInfoType.getTypeName());
		
		return 0;
	}



	/**
	 * Rebuilds registeredInfoTypes from every stored info type and reopens the own database of
	 * each exclusive one. The key is ignored and the name comes from the unpacked value. ready is
	 * set only when the whole scan succeeds.
	 */
	private void loadInfoType() {
		Cursor cursor = null;
		
		try {

			cursor = infoTypeDb.openCursor(null, cursorConfig);
			DatabaseEntry foundKey = new DatabaseEntry();
			DatabaseEntry foundData = new DatabaseEntry();
			// Reads without a transaction and walks every descriptor in key order.
			while (OperationStatus.SUCCESS == cursor.getNext(foundKey, foundData,LockMode.DEFAULT)) {
				MspCacheValue value = new MspCacheValue(foundData.getData());
				
				MspInfoType infotype = new MspInfoType();
				infotype.unpack(value);
				this.registeredInfoTypes.put(infotype.getTypeName(), infotype);
				if (infotype.isExclusiveStore()) {
					// Reopening each exclusive database here lets getDatabase serve those types
					// after a restart.
					exclusiveDBs.put(infotype.getTypeName(), openDatabase(infotype.getTypeName()));
				}
			}
			ready = true;
		} catch (DatabaseException de) {
			logger.error("loadInfoType:Error accessing database", de);
		} finally {
			if(cursor!=null){
				cursor.close();
			}
		}
	}



	/**
	 * Returns 1 for a visitor that contains() already finds, and 0 otherwise. When
	 * listeningVisitors is null, nothing is stored but 0 is still returned.
	 */
	@Override
	public int addVisitor(MspCacheVisitor visitor) {
		if (listeningVisitors != null) {
			if (listeningVisitors.contains(visitor)) {
				logger.warn("The visitor has already exist");
				return 1;
			}else{
				listeningVisitors.add(visitor);
			}
		}
					
		return 0;
	}



	/**
	 * Returns 1 when the visitor is not listed. A null list returns 0 without any change.
	 */
	@Override
	public int removeVisitor(MspCacheVisitor visitor) {
		if (listeningVisitors != null) {
			if (!listeningVisitors.contains(visitor)) {
				logger.warn("Not find vistor for this type");
				return 1;
			}else{
				listeningVisitors.remove(visitor);
			}
		}
		return 0;
	
	}

	/**
	 * If tid maps to no database, nothing is visited and 0 is returned. Records are matched
	 * against visitor.getInfoType(), not against tid, and only matches use up maxcount. A maxcount
	 * of 0 visits nothing. A negative maxcount never reaches 0, so every match is visited.
	 */
	@Override
	public int iterate(MspCacheVisitor visitor, long tid, int maxcount, int direct) {
		Database db = getDatabase(tid);
		if(db != null){
			
			Cursor cursor = db.openCursor(null, cursorConfig);
	
			MspCacheValue value = null;
			DatabaseEntry keyEntry = new DatabaseEntry();
			DatabaseEntry valueEntry = new DatabaseEntry();
	
			try {
				// direct 0 walks backwards, any other value walks forwards
				if (direct != 0) {
					// On a fresh cursor, getNext starts at the first record and getPrev starts at
					// the last, so a direct of 0 yields the newest keys first.
					while (maxcount != 0 && OperationStatus.SUCCESS == cursor.getNext(keyEntry, valueEntry,LockMode.DEFAULT)) {
						value = new MspCacheValue(valueEntry.getData());
						MspCacheObject obj = new MspCacheObject();
						obj.unpack(value);
						if (obj.getTypeId() == visitor.getInfoType()) {
							if (cacheModel != null) {
								// When cacheModel is present, a type-specific object replaces the
								// generic one. rewind sets the read position back to the start, so
								// the second unpack reads the same bytes from the beginning.
								obj = cacheModel.createObject(obj.getTypeId());
								value.rewind();
								obj.unpack(value);
							}
	
							visitor.onVisitedData(obj);
							maxcount--;
						}
					}
				} else {
					while (maxcount != 0 && OperationStatus.SUCCESS == cursor.getPrev(keyEntry, valueEntry,LockMode.DEFAULT)) {
						value = new MspCacheValue(valueEntry.getData());
						MspCacheObject obj = new MspCacheObject();
						obj.unpack(value);
						if (obj.getTypeId() == visitor.getInfoType()) {
							if (cacheModel != null) {
								obj = cacheModel.createObject(obj.getTypeId());
								value.rewind();
								obj.unpack(value);
							}

							visitor.onVisitedData(obj);
							maxcount--;
						}

					}
				}
	
			} catch (DatabaseException dbError) {
				logger.error("Iterate cursor failed!", dbError);
				// The exception is logged and rethrown, and the finally block still closes the
				// cursor.
				throw dbError;
			}finally{
				if(cursor != null){
					cursor.close();
				}
			}
		}
		
		return 0;
	}



	/**
	 * Reads the stored descriptor, not the in-memory copy, and unpacks it into the caller's
	 * infotype, overwriting its fields. Returns the stored total, 0 if no descriptor is stored, or
	 * -1 for a null argument or any other status.
	 */
	@Override
	public int total(MspInfoType infotype) {
		if(infotype != null){
			MspCacheKey key = infotype.getKey();
			DatabaseEntry k = new DatabaseEntry(key.getData());
			DatabaseEntry v = new DatabaseEntry();
			OperationStatus ret = this.infoTypeDb.get(null, k, v, LockMode.DEFAULT);
			if(OperationStatus.SUCCESS == ret){
				MspCacheValue value = new MspCacheValue(v.getData());
				infotype.unpack(value);
				return infotype.getTotal();
			}else if(OperationStatus.NOTFOUND == ret){
				return 0;
			}else{
				logger.error("total:get data from infotypedb failed");
				return -1;
			}
		}
		
		logger.error("total:infotype is null");
		return -1;

	}
	
	@Override
	public MspCacheValue getDataValue(MspCacheKey key) {
		MspCacheValue value = null;
		
		// The first long of a key is the type id. rewind puts the key's read position back after
		// reading it.
		long typeId = key.unpackLong();
		key.rewind();
		
		Database db = getDatabase(typeId);
		if(db != null){
			DatabaseEntry queryKey = new DatabaseEntry(key.getData());
			DatabaseEntry queryValue = new DatabaseEntry();
			// Returns null when the type is unknown or the key is absent.
			if (OperationStatus.SUCCESS == db.get(null, queryKey,queryValue, LockMode.DEFAULT)) {
				value = new MspCacheValue(queryValue.getData());
			}
			
		}
		
		return value;
	}

	/**
	 * Returns -1 when the object's type is unregistered, when its database is missing, or when a
	 * write fails.
	 */
	@Override
	public int save(MspCacheObject obj) {
		MspCacheKey ck = null;
		MspInfoType infoType  = this.getInfoType(obj.getTypeId());
		
		if(infoType != null){
			Database db = getDatabase(infoType);
			if (db == null) {
				return -1;
			}
			
			boolean result = true;
			Transaction txn = null;
			try {
				txn = env.beginTransaction(null, txConfig);
				
				MspCacheKey key = obj.getKey();
				MspCacheValue value = obj.pack();
				DatabaseEntry keyEntry = new DatabaseEntry(key.getData());
				DatabaseEntry valueEntry = new DatabaseEntry(value.getData());
				
				boolean isDataExist = false;
				// This existence check reads without a transaction and decides whether the total
				// grows.
				if (this.getDataValue(key) != null) {
					isDataExist = true;
				}

			
					if(OperationStatus.SUCCESS == db.put(txn, keyEntry, valueEntry)){
						// Only a key that was not already stored raises the total. For example, a
						// total of 5 becomes 6 for a new key, while overwriting an existing key
						// leaves it at 5.
						if(!isDataExist){
							infoType.setTotal(infoType.getTotal()+1);
							ck = infoType.getKey();
							MspCacheValue cv = infoType.pack();
							if(OperationStatus.SUCCESS != infoTypeDb.put(null,new DatabaseEntry(ck.getData()),new DatabaseEntry(cv.getData()))){
								result = false;
							}
						}
						
					}else{
						result = false;
					}

			} catch (Exception e) {
				logger.error("Db save data failed!", e);
				result = false;
			} finally {
				if (result) {
					if(txn!=null){
						txn.commit();
					}
				} else {
					if (txn != null) {
						txn.abort();
					}
					return -1;
				}
			}
			
			if(result){
				for(MspCacheVisitor visitor:this.listeningVisitors){
					// After a commit, only waiting visitors are notified. A visitor with a visit
					// key gets the object only when the keys are equal; one without a key gets it
					// when the type ids match.
					if(visitor.isWaiting()){//not need to notify visitor when it is running
						if(visitor.getVisitKey() != null){
							if(visitor.getVisitKey().equals(obj.getKey())){
								visitor.onVisitedData(obj);
							}
						}else{
							if(visitor.getInfoType() == obj.getTypeId()){
								visitor.onVisitedData(obj);
							}
						}
					}
				}

			}
			
			return 0;
		}else{
			logger.info("this type of obj is not reg");
			return -1;

		}
	}

	/**
	 * The record delete and the decremented total are written in one transaction, so they commit
	 * or abort together. For example, a total of 3 becomes 2. A key that is not stored gives
	 * NOTFOUND, so the call aborts and returns -1.
	 */
	@Override
	public int remove(MspCacheObject obj) {
		if (obj == null) {
			logger.warn("Cannot remove object! Object is null!");
			return -1;
		}

		Database db = getDatabase(obj.getTypeId());
		if (db == null) {
			return -1;
		}
			
		boolean result = true;
		Transaction txn = null;
		try {
			txn = env.beginTransaction(null, txConfig);
			MspCacheKey key = obj.getKey();
			
			DatabaseEntry k = new DatabaseEntry(key.getData());
		
			if(OperationStatus.SUCCESS != db.delete(txn, k)){
				logger.error("defaultDb remove obj failed");
				result = false;
			}else{
				MspInfoType infoType  = this.getInfoType(obj.getTypeId());
				if(infoType != null){
					infoType.setTotal(infoType.getTotal()-1);
					MspCacheKey ck = infoType.getKey();
					MspCacheValue cv = infoType.pack();
					if(OperationStatus.SUCCESS != infoTypeDb.put(txn,new DatabaseEntry(ck.getData()),new DatabaseEntry(cv.getData()))){
						logger.error("infotypeDB put data failed in remove funciton");
						result = false;
					}
				}else{
					logger.warn("int registerinfotype not find this type");
					result = false;
				}
			}
			
		} catch (Exception e) {
			logger.error("Db save data failed!", e);
			result = false;
		} finally {
			if (result) {
				if(txn!=null){
					txn.commit();
				}
			} else {
				if (txn != null) {
					txn.abort();
				}
				return -1;
			}
		}
			
		return 0;
	}

	/**
	 * Remove all records in this db.
	 */

	public boolean clearDatabase(Database db) {
		Cursor cursor = null;
		Transaction txn = null;
		boolean result = true;
		
		try {
			txn = env.beginTransaction(null, txConfig);
			cursor = db.openCursor(txn, cursorConfig);
			if(cursor != null){
				DatabaseEntry key = new DatabaseEntry();
				DatabaseEntry value = new DatabaseEntry();
				
				while(OperationStatus.SUCCESS == cursor.getNext(key, value, LockMode.DEFAULT)){
					if(OperationStatus.SUCCESS != cursor.delete()){
						logger.error("clearDatabase:cursor.delete failed");
						result = false;
						break;
					}
				}
				
			}
		} catch (Exception e) {
			logger.error("Db save data failed!", e);
			result = false;
			// The finally block still runs after this return, closing the cursor and aborting.
			return false;
		} finally {
			// The cursor is closed before the commit or abort, because Berkeley DB requires a
			// transaction's cursors to be closed before the transaction ends.
			if(cursor != null){
				try {
					cursor.close();
				} catch (Exception e) {
					logger.error("Close cursor failed!", e);
				}
			}
			
			if (result) {
				if(txn!=null){
					txn.commit();
				}
			} else {
				if (txn != null) {
					txn.abort();
				}
				
			}
		}
			
		return result;

	}

	@Override
	public boolean clearData(long tid) {
		MspInfoType infoType = this.getInfoType(tid);
		Database db = getDatabase(infoType);
		if (db == null) {
			return false;
		}
		
		boolean result = true;
		Transaction txn = null;
		
		try {
			txn = env.beginTransaction(null, txConfig);
			Cursor cursor = null;
			
			try {
				cursor = db.openCursor(txn, cursorConfig);
				if(cursor != null){
					DatabaseEntry key = new DatabaseEntry();
					DatabaseEntry value = new DatabaseEntry();
					while(OperationStatus.SUCCESS == cursor.getNext(key, value, LockMode.DEFAULT)){
						
						// getSize limits the key to the bytes actually returned by the cursor.
						MspCacheKey ck = new MspCacheKey(key.getData(),key.getSize());
						long typeId = ck.unpackLong();
						// A shared database also holds other types' records, so any key whose
						// leading type id differs from tid is skipped.
						if(typeId != tid){
							continue;
						}
						
						if(OperationStatus.SUCCESS != cursor.delete()){
							result = false;
							break;
						}
					}
					
				}
			} catch (Exception e) {
				logger.error("Db save data failed!", e);
				result =  false;
			} finally {
				// This inner finally closes the cursor before the outer one commits or aborts the
				// same transaction.
				if(cursor != null){
					cursor.close();
				}
			}
			
			if(result){
				infoType.setTotal(0);
				DatabaseEntry key = new DatabaseEntry(infoType.getKey().getData());
				DatabaseEntry value = new DatabaseEntry(infoType.pack().getData());
				if(OperationStatus.SUCCESS != infoTypeDb.put(txn, key, value )){
					result = false;
				}
				
			}
			
		} catch (Exception e) {
			logger.error("Db save data failed!", e);
			result = false;
		} finally {
			if (result) {
				if(txn!=null){
					txn.commit();
				}
			} else {
				if (txn != null) {
					txn.abort();
				}
			}
		}
			
		return result;

	}


	@Override
	public MspInfoType getInfoType(String typeName) {
		// Returns null for a null name or a name that is not registered.
		if(this.registeredInfoTypes == null || typeName == null){
			return null;
		}

		if (registeredInfoTypes.containsKey(typeName)){
			return this.registeredInfoTypes.get(typeName);
		}
		
		return null;

	}
	
	@Override
	public MspInfoType getInfoType(long tid) {
		// This is a linear scan over all registered types, and the first type whose id equals tid
		// wins.
		for (Map.Entry<String, MspInfoType> entry : this.registeredInfoTypes.entrySet()){
			MspInfoType value = entry.getValue();
			if(tid == value.getTypeId()){
				return value;
			}
		}
		
		return null;
	}

	@Override
	public boolean ready() {
		return ready ;
	}



}
