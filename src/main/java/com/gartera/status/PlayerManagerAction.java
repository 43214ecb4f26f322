/*
 * Exactly two switching actions exist: MENU and AUTO.
 */
package com.gartera.status;

/**
 * 切换业务行为
 */
public enum PlayerManagerAction {
    MENU, AUTO
}
