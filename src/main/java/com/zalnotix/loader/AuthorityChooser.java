/*
 * Single-method strategy that returns an Authority for a file id, given a current Authority and a
 * remote file string.
 */
package com.zalnotix.loader;

import com.zalnotix.loader.bean.Authority;

public interface AuthorityChooser {
    Authority choose(String fileId, Authority authority, String remoteFile);
}
