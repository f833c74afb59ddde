/*
 * Stores one watch bound to the user: device identifiers, phone and SOS numbers, the user's
 * relation to the child, the watch's main account and its relation, and the associated SHBBaby.
 * Apart from the accessors, the only code is toString.
 */
package com.brarolia.shb.common.model;

/**
 * 用于存储用户绑定的手表信息
 */
public class SHBBinding {
    /**
     * Primitive long, so an unbound or unset record reads as 0.
     */
    private long mvdId;
    private String termId;
    private String imei;
    private String imsi;
    private String phone;
    private String sosDial;
    private String realation; //与宝贝的关系
    private String mainAccount; //手表的主账号
    private String mainRelation; //手表的主账号的关系
    /**
     * Initialised eagerly, so getBaby never returns null unless setBaby(null) has been called.
     */
    private SHBBaby baby = new SHBBaby();


    public long getMvdId() {
        return mvdId;
    }

    public void setMvdId(long mvdId) {
        this.mvdId = mvdId;
    }

    public String getTermId() {
        return termId;
    }

    public void setTermId(String termId) {
        this.termId = termId;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSosDial() {
        return sosDial;
    }

    public void setSosDial(String sosDial) {
        this.sosDial = sosDial;
    }

    public SHBBaby getBaby() {
        return baby;
    }

    public void setBaby(SHBBaby baby) {
        this.baby = baby;
    }

    public String getRealation() {
        return realation;
    }

    public void setRealation(String realation) {
        this.realation = realation;
    }
    
    public String getMainAccount() {
    	return mainAccount;
    }
    
    public void setMainAccount(String mainAccount) {
     	this.mainAccount = mainAccount;
    }
    
    public String getMainRelation() {
    	return mainRelation;
    }
    
    public void setMainRelation(String mainRelation) {
     	this.mainRelation = mainRelation;
    }
    
	@Override
	public String toString() {
		// Omits mainAccount and mainRelation, and prints baby through SHBBaby's own toString.
		return "SHBBinding [mvdId=" + mvdId + ", termId=" + termId + ", imei="
				+ imei + ", imsi=" + imsi + ", phone=" + phone + ", sosDial="
				+ sosDial + ", realation=" + realation + ", baby=" + baby + "]";
	}

}
