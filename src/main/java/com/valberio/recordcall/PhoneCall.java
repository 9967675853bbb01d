package com.valberio.recordcall;

import java.util.Date;
import java.util.UUID;

/**
 * One recording in filesDir: its id is made when it is created, the rest is set by the list
 * builders.
 */
public class PhoneCall {
    private UUID mId;
    private String mTitle;
    private String mPath;
    private Date mDate;

    /**
     * Each new instance gets a fresh random UUID; title, path and date stay null until their
     * setters run.
     */
    public PhoneCall(){
        mId = UUID.randomUUID();
    }

    public UUID getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public Date getDate() {
        return mDate;
    }

    public void setDate(Date date) {
        mDate = date;
    }
}
