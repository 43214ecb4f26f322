/*
 * Event holding one boolean, set only in the constructor.
 */
package com.gartera.mould.phone.event;

/**
 * 手机端更新结果
 * 取消下载时为false，确认下载时为true
 */
public class UpdateResultEvent {

    private boolean success;

    public UpdateResultEvent(boolean success) {
        this.success = success;
    }
}
