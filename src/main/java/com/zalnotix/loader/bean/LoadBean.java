/*
 * Groups what one file load needs: file id and length, the Authority endpoint, the starting offset
 * and two listeners, all public fields set in the constructor.
 */
package com.zalnotix.loader.bean;

import com.zalnotix.loader.api.EventListener;
import com.zalnotix.loader.api.HostListener;

public class LoadBean {
    public String mFileId;
    public int mFileLength;
    public Authority mAuthority;
    public int mLoadFrom;
    public HostListener mHostListener;
    public EventListener mEventListener;

    public LoadBean(String fileId, int fileLength, Authority authority, int loadFrom,
            HostListener hostListener, EventListener eventListener) {
        mFileId = fileId;
        mFileLength = fileLength;
        mAuthority = authority;
        mLoadFrom = loadFrom;
        mHostListener = hostListener;
        mEventListener = eventListener;
    }

    @Override
    public String toString() {
        return "LoadBean{" +
                "mFileId='" + mFileId + '\'' +
                ", mFileLength=" + mFileLength +
                ", mAuthority=" + mAuthority +
                '}';
    }
}
