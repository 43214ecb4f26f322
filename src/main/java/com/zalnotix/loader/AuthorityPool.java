/*
 * Tracks known ip/port Authority entries and which of them are currently handed out, with every
 * public method synchronized on the pool. acquire reuses or creates an entry and marks it in use.
 * release frees it again, and clear forgets everything.
 */
package com.zalnotix.loader;

import com.zalnotix.loader.bean.Authority;
import com.zalnotix.loader.udp.Logger;

import java.util.ArrayList;
import java.util.List;

public class AuthorityPool {

    private List<Authority> authorities = new ArrayList<>();

    private List<Authority> inUseAuthorities = new ArrayList<>();

    /**
     * Returns the live internal lists, not copies, so callers that read them are outside the
     * pool's lock.
     */
    public synchronized List<Authority> getAuthorities() {
        return authorities;
    }

    public synchronized List<Authority> getInUseAuthorities() {
        return inUseAuthorities;
    }

    /**
     * Example: acquiring the same ip and port twice without a release gives an Authority the first
     * time and null the second, since the entry is already marked in use.
     */
    public synchronized Authority acquire(String ip, int port) {
        Authority authority;
        for (int i = 0; i < authorities.size(); i++) {
            authority = authorities.get(i);
            if (authority == null || !authority.mIp.equals(ip) || authority.mPort != port) {
                continue;
            }
            if (checkInUse(authority.mIp, authority.mPort)) {
                return null;
            }
            markInUse(authority);
            return authority;
        }

        // An unknown ip/port becomes a new entry that is stored and marked in use at once.
        authority = new Authority(ip, port);
        authorities.add(authority);
        markInUse(authority);
        return authority;
    }

    private void markInUse(Authority authority) {
        if (inUseAuthorities.add(authority)) {
            Logger.debug("AuthorityPool", "使用节点 " + authority.mIp + " 成功");
        } else {
            Logger.error("AuthorityPool", "使用节点 " + authority.mIp + " 失败");
        }
    }

    public synchronized void release(Authority authority) {
        // List.remove matches with equals, so release needs an instance equal to one handed out by
        // acquire.
        if (inUseAuthorities.remove(authority)) {
            Logger.debug("AuthorityPool", "释放节点 " + authority.mIp + " 成功");
        } else {
            Logger.error("AuthorityPool", "释放节点 " + authority.mIp + " 失败");
        }
    }

    public synchronized boolean isInUse(String ip, int port) {
        return checkInUse(ip, port);
    }

    /**
     * Matches by ip and port rather than by instance, and logs an error on every match, so isInUse
     * also logs whenever it returns true.
     */
    private boolean checkInUse(String ip, int port) {
        Authority authority;
        for (int i = 0; i < inUseAuthorities.size(); i++) {
            authority = inUseAuthorities.get(i);
            if (authority != null && authority.mIp.equals(ip) && authority.mPort == port) {
                Logger.error("AuthorityPool", "节点 " + authority.mIp + " 已经被使用");
                return true;
            }
        }
        return false;
    }

    public synchronized void clear() {
        authorities.clear();
        inUseAuthorities.clear();
    }
}
