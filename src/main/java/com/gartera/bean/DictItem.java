/*
 * Holds one dictionary entry: its group, its id, its display name and an optional description, all
 * as public mutable fields.
 */
package com.gartera.bean;

public class DictItem {

    public String groupId;

    public String dictId;

    public String dictName;

    public String desc;


    public DictItem(String groupId, String dictId, String dictName) {
        // The three-argument form stores an empty description rather than null, so readers of desc
        // need no null check for entries built this way.
        this(groupId, dictId, dictName, "");
    }

    public DictItem(String groupId, String dictId, String dictName, String desc) {
        this.groupId = groupId;
        this.dictId = dictId;
        this.dictName = dictName;
        this.desc = desc;
    }


}
