/*
 * Uses the same seven codes as the other lookup classes, 0x1000 to 0x7000. Here each code picks a
 * different utility's table, so one code gives different tables in different classes.
 */
package com.lordara.base.lookup.ids;

import com.lordara.base.utils.ByteUtils;
import com.lordara.base.utils.FileUtils;
import com.lordara.base.utils.KeyTable;
import com.lordara.base.utils.MetaDataUtils;
import com.lordara.base.utils.NetInfoUtils;
import com.lordara.base.utils.PackageUtils;
import com.lordara.base.utils.SeedTableHolder;

/**
 * 按编号返回对应的整型表，未知编号返回空数组
 */
public class ResourceIdsSecond {
    public static int[] idsForCode(int resId) {
        // Unknown codes fall through the switch and return this new empty array.
        int[] result = new int[0];
        // Every case ends in break, so the order of the cases has no effect on the result.
        switch(resId) {
            case 0x3000: {
                result = ByteUtils.getTableA();
            } break;
            case 0x4000: {
                result = SeedTableHolder.getTable();
            } break;
            case 0x5000: {
                result = MetaDataUtils.getKeyTable();
            } break;
            case 0x7000: {
                result = FileUtils.getTableB();
            } break;
            case 0x6000: {
                result = KeyTable.getKeyTable();
            } break;
            case 0x1000: {
                result = NetInfoUtils.getKeyTable();
            } break;
            case 0x2000: {
                result = PackageUtils.getKeyTable();
            } break;
        }
        return result;
    }
}
