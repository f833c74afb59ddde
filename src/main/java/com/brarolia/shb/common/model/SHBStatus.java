/*
 * Models one status report from a watch: position, battery, signal, alarm, region and sequence
 * data. Fields can be filled one by one through setters, or all at once by setDynamicText, which
 * stores the raw text and then parses it into many of the other fields. Report time can also be
 * converted to and from a "yyyy-MM-dd HH:mm:ss" string. POI fields, lineNo, unread, startTime and
 * endTime are never touched by parsing and change only through their own setters.
 */
package com.brarolia.shb.common.model;

import com.brarolia.rpc.core.common.StringUtils;
import com.brarolia.sdk.base.MspCollection;
import com.brarolia.shb.SHBConstants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SHBStatus {

    /**
     * Values matched against reportType, which parseDynamicText fills from the first
     * comma-separated piece of the GPS entry.
     */
    public static final String REPORT_TYPE_GPS = "A";
    public static final String REPORT_TYPE_LBS = "V";

    public static final int REMIND_TYPE_ALARM = 6;

    private long id;
    private String name;
    private Date reportTime;
    private String reportType;
    private double lon;
    private double lat;
    private int satellite;
    private int battery;
    private int speed;
    private double direction;
    private int gsm;
    private int alarmType;
    private String alarmDesc;
    private long lineNo;
    private long poiId;
    private long poiTid;
    private String poiName;
    private String poiUrl;
    private long stayin;
    private long regionId;
    private long seq;

    /**
     * Every new status starts as unread until setUnread(false) is called.
     */
    private boolean unread = true;

    private String dynamicText;

    private String startTime;
    private String endTime;



    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getReportTime() {
        return reportTime;
    }

    public void setReportTime(Date reportTime) {
        this.reportTime = reportTime;
    }

    /**
     * Builds a new SimpleDateFormat on each call, using the default locale and time zone, so no
     * formatter instance is shared between calls. A null reportTime returns null.
     */
    public String getReportTimeString() {
        String s = null;
        if (reportTime != null) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                s = sdf.format(reportTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return s;
    }

    /**
     * A null argument leaves reportTime unchanged. Unparseable text prints the stack trace and
     * also keeps the previous reportTime, so a failed parse is silent to the caller.
     */
    public void setReportTimeString(String reportTime) {
        if (reportTime != null) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                this.reportTime = sdf.parse(reportTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getReportType() {
        return reportType;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public int getSatellite() {
        return satellite;
    }

    public void setSatellite(int satellite) {
        this.satellite = satellite;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public double getDirection() {
        return direction;
    }

    public void setDirection(double direction) {
        this.direction = direction;
    }

    public int getGsm() {
        return gsm;
    }

    public void setGsm(int gsm) {
        this.gsm = gsm;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public String getAlarmDesc() {
        return alarmDesc;
    }

    public void setAlarmDesc(String alarmDesc) {
        this.alarmDesc = alarmDesc;
    }

    public long getLineNo() {
        return lineNo;
    }

    public void setLineNo(long lineNo) {
        this.lineNo = lineNo;
    }

    public long getPoiId() {
        return poiId;
    }

    public void setPoiId(long poiId) {
        this.poiId = poiId;
    }

    public long getPoiTid() {
        return poiTid;
    }

    public void setPoiTid(long poiTid) {
        this.poiTid = poiTid;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public String getPoiUrl() {
        return poiUrl;
    }

    public void setPoiUrl(String poiUrl) {
        this.poiUrl = poiUrl;
    }

    public long getStayin() {
        return stayin;
    }

    public void setStayin(long stayin) {
        this.stayin = stayin;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public long getRegionId() {
        return regionId;
    }

    public void setRegionId(long regionId) {
        this.regionId = regionId;
    }

    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public String getDynamicText() {
        return dynamicText;
    }

    public void setDynamicText(String dynamicText) {
        // The raw text is stored before parsing. If parsing throws, dynamicText is already updated
        // and any fields assigned before the failing token keep their new values.
        this.dynamicText = dynamicText;
        parseDynamicText();
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    // dynamicText is a ';'-separated list of "KEY:VALUE" pairs
    private void parseDynamicText() {
        // A null or empty text returns before any field is touched, so earlier values survive.
        if (StringUtils.isEmpty(dynamicText))
            return;

        // Entries are separated by ';' and empty entries are skipped. For example, "ID:5;;BAT:80"
        // yields two pairs.
        String[] splitStr = StringUtils.split(dynamicText, ";");
        MspCollection map = new MspCollection();
        for (String str : splitStr) {
            if (StringUtils.isEmpty(str))
                continue;
            // Only the first two pieces are used, so text after a second ':' is not stored. An
            // entry with no ':' is added with a null value.
            String[] pair = StringUtils.split(str, ":");
            if (pair.length > 1)
                map.add(pair[0], pair[1]);
            else
                map.add(pair[0], null);
        }

        // Once the text is non-empty, id, name, reportTime, battery, gsm, regionId, stayin and seq
        // are always reassigned from the map, whatever MspCollection returns for absent keys.
        setId(map.getLong("ID"));
        setName(map.getString("NAME"));
        // TIME is compact, with no separators, and uses the pattern yyyyMMddHHmmss, unlike the
        // dashed format of getReportTimeString.
        setReportTime(map.getDate("TIME", "yyyyMMddHHmmss"));

        // GPS is positional: type, longitude, latitude, speed, direction, satellites. For example,
        // "A,E11350.1234,N2230.5678,SP10,DI90.5,SAT7" sets reportType "A", speed 10, direction
        // 90.5 and satellites 7.
        String gps = map.getString("GPS");
        if (StringUtils.isNotEmpty(gps)) {
            String[] gpsSplit = StringUtils.split(gps, ",");
            if (gpsSplit.length > 0)
                setReportType(gpsSplit[0]);
            if (gpsSplit.length > 1) {
                // The first character is the hemisphere and the rest is the number. With
                // "E11350.1234", 11350.1234 / 100 = 113.501234 is passed to
                // SHBConstants.transLonLat6, and "W" negates the result. Any other letter leaves
                // lon unchanged.
                String lonType = gpsSplit[1].substring(0, 1);
                String lon = gpsSplit[1].substring(1);
                if ("E".equalsIgnoreCase(lonType)) {
                    // A non-numeric remainder makes Double.parseDouble throw
                    // NumberFormatException, which leaves setDynamicText uncaught.
                    setLon(SHBConstants.transLonLat6(Double.parseDouble(lon) / 100));
                } else if ("W".equalsIgnoreCase(lonType)) {
                    setLon(-SHBConstants.transLonLat6(Double.parseDouble(lon) / 100));
                }
            }
            if (gpsSplit.length > 2) {
                // Same scheme as longitude: "N" keeps the converted value positive, "S" negates
                // it, and any other letter leaves lat untouched.
                String latType = gpsSplit[2].substring(0, 1);
                String lat = gpsSplit[2].substring(1);
                if ("N".equalsIgnoreCase(latType)) {
                    setLat(SHBConstants.transLonLat6(Double.parseDouble(lat) / 100));
                } else if ("S".equalsIgnoreCase(latType)) {
                    setLat(-SHBConstants.transLonLat6(Double.parseDouble(lat) / 100));
                }
            }

            // Speed, direction and satellites are each read only when their piece carries the
            // expected prefix ("SP", "DI", "SAT"). A piece without the prefix is ignored even if
            // it holds a number.
            if (gpsSplit.length > 3) {
                if (gpsSplit[3].startsWith("SP"))
                    setSpeed(Integer.parseInt(gpsSplit[3].substring(2)));
            }
            if (gpsSplit.length > 4) {
                if (gpsSplit[4].startsWith("DI"))
                    setDirection(Double.parseDouble(gpsSplit[4].substring(2)));
            }

            if (gpsSplit.length > 5) {
                if (gpsSplit[5].startsWith("SAT"))
                    setSatellite(Integer.parseInt(gpsSplit[5].substring(3)));
            }
        }

        setBattery(map.getInt("BAT"));
        setGsm(map.getInt("GSM"));

        // ALM needs at least two comma-separated pieces, such as "T3,text", which sets alarmType 3
        // and alarmDesc "text". With a single piece neither field is set. If the first piece lacks
        // "T", only alarmDesc is set.
        String alarm = map.getString("ALM");
        if (StringUtils.isNotEmpty(alarm)) {
            String[] alarmSplit = StringUtils.split(alarm, ",");
            if (alarmSplit.length > 1) {
                if (alarmSplit[0].startsWith("T"))
                    setAlarmType(Integer.parseInt(alarmSplit[0].substring(1)));
                setAlarmDesc(alarmSplit[1]);
            }
        }

        setRegionId(map.getLong("REGION"));
        // ST feeds stayin and NO feeds seq, both read as longs.
        setStayin(map.getLong("ST"));

        setSeq(map.getLong("NO"));
    }

    @Override
    public String toString() {
        // Leaves out stayin, seq, unread, dynamicText, startTime and endTime.
        return "SHBStatus [id=" + id + ", name=" + name + ", reportTime=" + reportTime + ", reportType=" + reportType
               + ", lon=" + lon + ", lat=" + lat + ", satellite=" + satellite + ", battery=" + battery + ", speed="
               + speed + ", direction=" + direction + ", gsm=" + gsm + ", alarmType=" + alarmType + ", alarmDesc="
               + alarmDesc + ", lineNo=" + lineNo + ", poiId=" + poiId + ", poiTid=" + poiTid + ", poiName=" + poiName
               + ", poiUrl=" + poiUrl + ", regionId=" + regionId + "]";
    }

}
