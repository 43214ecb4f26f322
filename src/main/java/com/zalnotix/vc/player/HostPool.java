/*
 * Keeps groups of host addresses and gives each distinct group a small integer id, so equal
 * address lists share one id. getOrAddGroup parses "ip:port" strings and drops entries that fail
 * to parse or report invalid(). It then returns the key of a stored group holding the same hosts
 * in any order, or else stores the list under the next key. Keys run from 0 upward because new
 * groups are put at the current size and clear() empties everything.
 */
package com.zalnotix.vc.player;

import android.text.TextUtils;
import android.util.SparseArray;

import com.zalnotix.loader.bean.Host;
import com.zalnotix.vc.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class HostPool {

    private SparseArray<List<Host>> hostPool;

    public HostPool() {
        hostPool = new SparseArray<>();
    }

    public synchronized void clear() {
        hostPool.clear();
    }

    /**
     * @param hostAddresses 每项格式为 ip:port
     */
    public synchronized int getOrAddGroup(List<String> hostAddresses) {
        // Null or empty input gets -1 and stores nothing; a non-empty list whose entries all fail
        // is still stored as an empty group.
        if (hostAddresses == null || hostAddresses.isEmpty()) {
            return -1;
        }
        List<Host> hosts = new ArrayList<>();
        for (int i = 0; i < hostAddresses.size(); i++) {
            Host node = parseHost(hostAddresses.get(i));
            if (node != null && !node.invalid()) {
                hosts.add(node);
            }
        }
        List<Host> destHosts;
        for (int i = 0; i < hostPool.size(); i++) {
            destHosts = hostPool.valueAt(i);
            if (destHosts != null) {
                // A linear scan over all groups, where the first match wins.
                if (sameHosts(hosts, destHosts)) {
                    return hostPool.keyAt(i);
                }
            }
        }
        int index = hostPool.size();
        hostPool.put(index, hosts);
        return index;
    }

    private Host parseHost(String address) {
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        // Only a single colon is accepted, so an address with more colons gives null; a
        // non-numeric port is logged and gives null.
        String[] values = address.split(":");
        if (values.length == 2) {
            try {
                int port = Integer.parseInt(values[1]);
                return new Host(values[0], port);
            } catch (NumberFormatException e) {
                LogUtil.e("HostPool", "节点不合法 host：" + address);
            }
        }
        return null;
    }

    /**
     * The lists match when they have equal size and every host of a is found in b by ip and port,
     * in any order.
     */
    private boolean sameHosts(List<Host> a, List<Host> b) {
        if (a == null || b == null || a.size() != b.size()) {
            return false;
        }
        for (int i = 0, size = a.size(); i < size; i++) {
            Host node = a.get(i);
            if (node != null) {
                if (!containsHost(node, b)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean containsHost(Host p, List<Host> hosts) {
        if (p == null) {
            return false;
        }
        Host node;
        for (int i = 0; i < hosts.size(); i++) {
            node = hosts.get(i);
            if (node != null) {
                if (node.ip.equals(p.ip) && node.port == p.port) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Returns null for an id never handed out, including -1.
     */
    public synchronized List<Host> getGroup(int groupId) {
        return hostPool.get(groupId);
    }
}
