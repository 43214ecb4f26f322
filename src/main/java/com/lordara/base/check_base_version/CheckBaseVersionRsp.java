/*
 * Holds the parsed version-check reply: the latest and forcing versions, whether to show a dialog,
 * the upgrade notes and the package names excluded from the check. It also renders the notes as a
 * numbered list.
 */
package com.lordara.base.check_base_version;

import java.io.Serializable;
import java.util.Arrays;

public class CheckBaseVersionRsp implements Serializable {

    public long baseVersion;   //最新基础库版本号
    public long forceVersion;  //最低要求版本：达到要求版本将做为强制升级
    public boolean isShowDialog;  //是否弹出升级弹框
    public String[] desc;         //升级内容描述
    public String[] appBlackList; //黑名单应用列表

    @Override
    public String toString() {
        // Arrays.toString prints the array contents, or "null" for a missing array.
        return "CheckBaseVersionRsp{" +
                "baseVersion=" + baseVersion +
                ", forceVersion=" + forceVersion +
                ", isShowDialog=" + isShowDialog +
                ", desc=" + Arrays.toString(desc) +
                ", appBlackList=" + Arrays.toString(appBlackList) +
                '}';

    }

    /**
     * 获取升级信息描述
     */
    public String descriptions() {

        // For desc {"a","b"} this yields "1. a\n2. b\n"; a null or empty array yields an empty
        // string.
        StringBuilder result = new StringBuilder();

        if (desc != null && desc.length > 0) {
            for (int i = 0; i < desc.length; i++) {
                result.append(i + 1)
                        .append(". ")
                        .append(desc[i])
                        .append("\n");
            }
        }
        return result.toString();
    }
}
