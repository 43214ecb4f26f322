/*
 * Third lookup over the same seven codes, 0x1000 to 0x7000. It returns tables from yet another set
 * of utility classes, or an empty array when no case matches.
 */
package com.lordara.base.lookup.ids;

import com.lordara.base.utils.CameraIdTable;
import com.lordara.base.utils.DeviceIdInfo;
import com.lordara.base.utils.FileUtils;
import com.lordara.base.utils.IntTableHolder;
import com.lordara.base.utils.ProcessUtils;
import com.lordara.base.utils.RadioIdTable;
import com.lordara.base.utils.StringUtils;

/**
 * 按编号返回对应的整型表，未知编号返回空数组
 */
public class ResourceIdsThird {
    public static int[] idsForCode(int resId) {
        // The default is a new zero-length array, so a code like 0 returns an empty table, not
        // null.
        int[] result = new int[0];
        // Each case assigns once and breaks, so exactly one table is returned per matched code.
        switch(resId) {
            case 0x1000: {
                result = CameraIdTable.getTable();
            } break;
            case 0x5000: {
                result = RadioIdTable.getTable();
            } break;
            case 0x4000: {
                result = DeviceIdInfo.getTable();
            } break;
            case 0x2000: {
                result = ProcessUtils.getKeyTable();
            } break;
            case 0x3000: {
                result = IntTableHolder.getTable();
            } break;
            case 0x6000: {
                result = FileUtils.getTableA();
            } break;
            case 0x7000: {
                result = StringUtils.getTable();
            } break;

        }
        return result;
    }
}
