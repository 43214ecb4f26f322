/*
 * Loads lookup lists from Android string-array resources into a static map and resolves display
 * names from it. loadDicts reads the group names in R.array.dict_groups and finds each group's own
 * array by name. It splits every entry on '#' into a DictItem and stores the list under the group
 * name. getDictName then looks up a name by group and id, so it finds nothing until loadDicts has
 * run.
 */
package com.gartera.util2;

import android.content.Context;
import android.content.res.Resources;

import com.gartera.bean.DictItem;
import com.gartera.sdk.R;
import com.gartera.sdk.init.SdkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 字典帮助类
 */

public class DictUtil {

    /**
     * Keyed by group name. Holds only groups whose array resource was found.
     */
    private static Map<String, List<DictItem>> dictMap = new HashMap<>();

    public static void loadDicts() {

        Resources res = SdkManager.getInstance().getResources();
        String[] dicts = res.getStringArray(R.array.dict_groups);
        for (String dictKey : dicts) {
            List<DictItem> dictItems = new ArrayList<>();
            // getIdentifier returns 0 when no array of that name exists in the app package, so
            // such a group is skipped and gets no map entry.
            int resourceId = getResourceId("array", dictKey);
            if (resourceId > 0) {
                String[] strings = res.getStringArray(resourceId);
                for (String str : strings) {
                    // "01#Name" gives a two-part item and "01#Name#x" a three-part item. A single
                    // part, or four or more parts, is dropped. Trailing empty parts vanish, so
                    // "01#" has one part and is dropped.
                    String[] maps = str.split("#");
                    if (maps.length >= 2) {
                        if (maps.length == 2) {
                            dictItems.add(new DictItem(dictKey, maps[0], maps[1]));
                        } else if (maps.length == 3) {
                            dictItems.add(new DictItem(dictKey, maps[0], maps[1], maps[2]));
                        }
                    }
                }
                // A later loadDicts call replaces each group's list instead of appending to it.
                dictMap.put(dictKey, dictItems);
            }
        }
    }

    /**
     * Returns the name of the first item with a matching id. An unknown group or an unmatched id
     * both give "".
     */
    public static String getDictName(String key, String dictId) {
        List<DictItem> dictItems = dictMap.get(key);
        if (dictItems != null) {
            for (DictItem dictItem : dictItems) {
                if (dictItem.dictId.equals(dictId)) {
                    return dictItem.dictName;
                }
            }
            return "";
        } else {
            return "";
        }
    }

    public static int getResourceId(String type, String resourceName) {
        final Context context = SdkManager.getInstance().getAppContext();
        final String packageName = context.getPackageName();
        return context.getResources().getIdentifier(resourceName, type, packageName);
    }

}
