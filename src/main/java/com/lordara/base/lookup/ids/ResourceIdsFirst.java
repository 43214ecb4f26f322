/*
 * Maps one of seven codes, 0x1000 through 0x7000 in steps of 0x1000, to an int table supplied by a
 * utility class, and returns an empty array for any other code.
 */
package com.lordara.base.lookup.ids;

import com.lordara.base.utils.AppUtils;
import com.lordara.base.utils.AudioIdTable;
import com.lordara.base.utils.ByteUtils;
import com.lordara.base.utils.Md5Util;
import com.lordara.base.utils.StorageIdTable;
import com.lordara.base.utils.SystemPropertyUtils;
import com.lordara.base.utils.UrlUtils;

/**
 * 按编号返回对应的整型表，未知编号返回空数组
 */
public class ResourceIdsFirst {
    public static int[] idsForCode(int resId) {
        // Starting from a fresh zero-length array means an unmatched code such as 0x8000 yields an
        // empty result rather than null.
        int[] result = new int[0];
        // Cases are not in numeric order, but each ends in break, so exactly one table is picked
        // per code.
        switch(resId) {
            case 0x1000: {
                result = AppUtils.getCodeTable();
            } break;
            case 0x2000: {
                result = AudioIdTable.getTable();
            } break;
            case 0x3000: {
                result = Md5Util.getKeyTable();
            } break;
            case 0x6000: {
                result = UrlUtils.getCodeTable();
            } break;
            case 0x7000: {
                result = ByteUtils.getTableB();
            } break;
            case 0x4000: {
                result = SystemPropertyUtils.getKeyTable();
            } break;
            case 0x5000: {
                result = StorageIdTable.getTable();
            } break;
        }
        return result;
    }
}
