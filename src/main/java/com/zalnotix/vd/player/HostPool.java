/*
 * Parses "ip:port" strings into Host pools and gives each distinct pool an integer index, reusing
 * the index of a stored pool that holds the same hosts in any order. Every public method locks the
 * instance, and indexes stay valid only until clear runs.
 */
package com.zalnotix.vd.player;

import android.text.TextUtils;
import android.util.SparseArray;

import com.zalnotix.loader.bean.Host;
import com.zalnotix.vd.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class HostPool {

    private SparseArray<List<Host>> hosts = new SparseArray<>();

    public synchronized void clear() {
        hosts.clear();
    }

    /**
     * Returns -1 for null or empty input. Otherwise it keeps only the entries that parse and are
     * not invalid, then returns the key of a matching pool. If none matches, it stores the list
     * under key size(), so keys run 0, 1, 2 in turn.
     */
    public synchronized int acquirePool(List<String> hostsStr) {
        if (hostsStr == null || hostsStr.isEmpty()) {
            return -1;
        }
        List<Host> curHosts = new ArrayList<>();
        for (int i = 0; i < hostsStr.size(); i++) {
            Host host = parseHost(hostsStr.get(i));
            if (host != null && !host.invalid()) {
                curHosts.add(host);
            }
        }
        for (int i = 0; i < hosts.size(); i++) {
            List<Host> pool = hosts.valueAt(i);
            if (pool != null && samePool(curHosts, pool)) {
                return hosts.keyAt(i);
            }
        }
        int index = hosts.size();
        hosts.put(index, curHosts);
        return index;
    }

    private Host parseHost(String hostStr) {
        if (TextUtils.isEmpty(hostStr)) {
            return null;
        }

        String[] hostArray = hostStr.split(":");
        if (hostArray.length == 2) {
            try {
                int port = Integer.parseInt(hostArray[1]);
                return new Host(hostArray[0], port);
            } catch (NumberFormatException e) {
                LogUtil.e("HostPool", "节点不合法 host：" + hostStr);
            }
        }
        return null;
    }

    /**
     * Order is ignored: sizes must match, and each non-null host of the first list must appear, by
     * ip and port, in the second.
     */
    private boolean samePool(List<Host> hosts1, List<Host> hosts2) {
        if (hosts1 == null || hosts2 == null) {
            return false;
        }
        int size1 = hosts1.size();
        int size2 = hosts2.size();
        if (size1 != size2) {
            return false;
        }
        for (int i = 0; i < size1; i++) {
            Host h1 = hosts1.get(i);
            if (h1 == null) {
                continue;
            }
            boolean contains = containsHost(h1, hosts2);
            if (!contains) {
                return false;
            }
        }
        return true;
    }

    private boolean containsHost(Host host, List<Host> hosts) {
        if (host == null) {
            return false;
        }
        for (int i = 0; i < hosts.size(); i++) {
            Host h = hosts.get(i);
            if (h == null) {
                continue;
            }
            if (h.ip.equals(host.ip) && h.port == host.port) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null for an index never handed out or dropped by clear.
     */
    public synchronized List<Host> getPool(int poolIndex) {
        return hosts.get(poolIndex);
    }
}
