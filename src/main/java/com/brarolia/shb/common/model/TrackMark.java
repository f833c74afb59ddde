/*
 * Records, for one day of track data, the highest seq already fetched and whether that day's data
 * has been fully downloaded. It is a plain bean.
 */
package com.brarolia.shb.common.model;

/**
 * 用来保存每天拉取的轨迹数据的最大seq
 */
public class TrackMark {
	private long date; //表示日期
	/**
	 * Starts at 0 until set.
	 */
	private long maxSeq; //表示当天最大的seq
	/**
	 * Defaults to false, so a new mark treats its day as still incomplete until setComplete(true)
	 * is called.
	 */
	private boolean isComplete; //表示当天的数据是否已经从服务器取完了

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}


	public long getMaxSeq() {
		return maxSeq;
	}

	public void setMaxSeq(long maxSeq) {
		this.maxSeq = maxSeq;
	}

	public boolean isComplete() {
		return isComplete;
	}

	public void setComplete(boolean isComplete) {
		this.isComplete = isComplete;
	}

}
