/*
 * Holds one host string; toString labels it as ip.
 */
package com.zalnotix.vd.bean;

public class Host {
    public String host;

    @Override
    public String toString() {
        return "Host{" +
                "ip='" + host + '\'' +
                '}';
    }
}
