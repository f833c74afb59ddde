/*
 * Stores and reads per-day track records for each terminal. Each terminal gets its own database
 * named "baby-db-" plus its id. Within it, each day's SHBStatus rows go in a table named "TRACK_"
 * plus the date as yyyyMMdd, and one mark table holds, per day, the highest stored sequence and a
 * completeness flag. Sessions and DAOs are cached in maps, so repeated calls reuse the databases
 * already open.
 */
package com.brarolia.shb.ui.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.brarolia.shb.common.model.SHBStatus;
import com.brarolia.shb.common.model.TrackMark;
import com.brarolia.shb.common.utils.DateUtil;
import com.brarolia.shb.ui.dao.DynamicDaoMaster;
import com.brarolia.shb.ui.dao.DynamicDaoSession;
import com.brarolia.shb.ui.dao.TrackDao;
import com.brarolia.shb.ui.dao.TrackMarkDao;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrackService {
	private Context context;
	private Map<String, DynamicDaoSession> daoSessionMap = new HashMap<String, DynamicDaoSession>();
	private Map<String, TrackDao> trackDaoMap = new HashMap<String, TrackDao>();
	private Map<String, TrackMarkDao> trackMarkDaoMap = new HashMap<String, TrackMarkDao>();
	
	public TrackService(Context context) {
		this.context = context;
	}
	
	public List<SHBStatus> getTrackByDayFromDB(String termId, Date date) {
		TrackDao trackDao = getTrackDao(termId, date);
		return trackDao.loadAll();
	}
	
	/**
	 * A mark is keyed by the day as the eight-digit number formed from yyyyMMdd, the same value
	 * saveTrackMark stores as its date.
	 */
	public TrackMark getTrackMark(String termId, Date date) {
		TrackMark trackMark = null;
		TrackMarkDao trackMarkDao = getTrackMarkDao(termId);
		if (trackMarkDao != null) {
			trackMark = trackMarkDao.load(parseDateToLong(date));
		}
		return trackMark;
	}
	
	/**
	 * The records go in as one transaction, and maxSeq is then read from the whole day table
	 * rather than from this list. A null or empty list skips the insert, leaving maxSeq at 0, but
	 * the completeness flag is still saved.
	 */
	public void saveTrackList(String termId, Date date, List<SHBStatus> trackList, boolean isComplete) {
		long maxSeq = 0;
		if (trackList != null && !trackList.isEmpty()) {
			TrackDao trackDao = getTrackDao(termId, date);
			try {
				trackDao.insertInTx(trackList);
				maxSeq = trackDao.getMaxSeq();
			} catch (Exception e) {
				e.printStackTrace();
				// The mark stays as it was, so the records are asked for again.
				return;
			}
		}
		try {
			saveTrackMark(termId, date, maxSeq, isComplete);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void saveTrackMark(String termId, Date date, long maxSeq, boolean isComplete) {
		TrackMarkDao trackMarkDao = getTrackMarkDao(termId);
		if (trackMarkDao != null) {
			TrackMark dbTrackMark = this.getTrackMark(termId, date);
			if (dbTrackMark == null) {
				dbTrackMark = new TrackMark();
				dbTrackMark.setDate(parseDateToLong(date));
				dbTrackMark.setMaxSeq(maxSeq);
				dbTrackMark.setComplete(isComplete);
				trackMarkDao.insertInTx(dbTrackMark);
			} else {
				// An empty list brings no records, so the stored maximum stays.
				dbTrackMark.setMaxSeq(Math.max(maxSeq, dbTrackMark.getMaxSeq()));
				dbTrackMark.setComplete(isComplete);
				trackMarkDao.updateInTx(dbTrackMark);
			}
		}
	}
	
	private TrackDao getTrackDao(String termId, Date date) {
		String dateStr = DateUtil.date2Str(date, "yyyyMMdd");
		// The key combines terminal and day, so each day table gets its own cached DAO;
		// String.valueOf turns a null termId into "null".
		String daoKey = new StringBuilder(String.valueOf(termId)).append("_").append(dateStr).toString();
		TrackDao trackDao = trackDaoMap.get(daoKey);
		if (trackDao == null) {
			DynamicDaoSession daoSession = getDaoSession(termId);
			String tableName = "TRACK_" + dateStr;
			trackDao = daoSession.getDao(tableName, TrackDao.class);
			trackDaoMap.put(daoKey, trackDao);
		}
		return trackDao;
	}
	
	private TrackMarkDao getTrackMarkDao(String termId) {
		// one track mark dao per terminal database
		TrackMarkDao trackMarkDao = trackMarkDaoMap.get(termId);
		if (trackMarkDao == null) {
			DynamicDaoSession daoSession = getDaoSession(termId);
			trackMarkDao = daoSession.getDao(TrackMarkDao.TABLENAME, TrackMarkDao.class);
			trackMarkDaoMap.put(termId, trackMarkDao);
		}
		return trackMarkDao;
	}
	
	/**
	 * Each terminal's database is opened writable once and kept open in the map for this service's
	 * lifetime.
	 */
	private DynamicDaoSession getDaoSession(String termId) {
		DynamicDaoSession daoSession = daoSessionMap.get(termId);
		if (daoSession == null) {
			DynamicDaoMaster.DevOpenHelper helper = new DynamicDaoMaster.DevOpenHelper(
					this.context, "baby-db-" + termId, null);
			SQLiteDatabase db = helper.getWritableDatabase();
			DynamicDaoMaster daoMaster = new DynamicDaoMaster(db);
			daoSession = daoMaster.newSession();
			daoSessionMap.put(termId, daoSession);
		}
		return daoSession;
	}
	
	/**
	 * Returns 0 when the formatted date cannot be parsed as a number.
	 */
	private long parseDateToLong(Date date) {
		String dateStr = DateUtil.date2Str(date, "yyyyMMdd");
		long dateLong = 0;
		try {
			dateLong = Long.parseLong(dateStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dateLong;
	}
}
