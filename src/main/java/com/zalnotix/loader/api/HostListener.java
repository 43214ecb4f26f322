/*
 * Callback that returns a replacement Host, given the rank and the original ip, host name, port
 * and url.
 */
package com.zalnotix.loader.api;

import com.zalnotix.loader.bean.Host;

public interface HostListener {

    Host replaceHost(int rank, String originIp, String originHost, int originPort, String url);

}
