/*
 * Holds one timeline row in boxed fields that stay null until set. TimelineDb.readEvent fills it
 * from a query cursor, and TimelineDb.insertEvent reads it to build the inserted values. id has a
 * setter but no getter here, so inserts leave the row id to the database.
 */
package com.pelnotra.musicmedia.notificationsaver;

public class TimelineEvent {

    private Integer id;
    private String packageName;
    private String appLabel;
    private String eventId;
    private String eventExtra;
    private String eventDetail;
    private String memo;
    /**
     * Stored in _occurredDate, which queryEvents sorts on to return newest first.
     */
    private Long occurredDate;

    public String getPackageName() {
        return packageName;
    }

    public void setId(Integer theId) {
        id = theId;
    }

    public void setOccurredDate(Long aValue) {
        occurredDate = aValue;
    }

    public void setPackageName(String aValue) {
        packageName = aValue;
    }

    public String getAppLabel() {
        return appLabel;
    }

    public void setAppLabel(String aValue) {
        appLabel = aValue;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String aValue) {
        eventId = aValue;
    }

    public String getEventExtra() {
        return eventExtra;
    }

    public void setEventExtra(String aValue) {
        eventExtra = aValue;
    }

    public String getEventDetail() {
        return eventDetail;
    }

    public void setEventDetail(String aValue) {
        eventDetail = aValue;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String aValue) {
        memo = aValue;
    }

    public Long getOccurredDate() {
        return occurredDate;
    }
}
