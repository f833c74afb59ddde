package com.brarolia.shb.common.model;

/**
 * The highest remind seq read for a watch (entity of RemindMarkDao).
 */
public class RemindMark {
	private long id;
	private long maxSeq;
	private String termId;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getMaxSeq() {
		return maxSeq;
	}

	public void setMaxSeq(long maxSeq) {
		this.maxSeq = maxSeq;
	}

	public String getTermId() {
		return termId;
	}

	public void setTermId(String termId) {
		this.termId = termId;
	}
}
