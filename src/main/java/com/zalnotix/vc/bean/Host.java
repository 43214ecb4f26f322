/*
 * Holds a single host string, which toString labels as ip.
 */
package com.zalnotix.vc.bean;

public class Host {

    public String host;

    @Override
    public String toString() {
        return "Host{" +
                "ip='" + host + '\'' +
                '}';
    }
}
