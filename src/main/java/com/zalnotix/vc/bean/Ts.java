/*
 * Raw segment description. TsItem copies these fields, turning the float duration into whole
 * milliseconds and building a fallback URL when url is empty.
 */
package com.zalnotix.vc.bean;

public class Ts {

    public String fileId;
    public int fileSize;
    public float duration;
    public int route; // UDP 随机端口
    public String url;

    @Override
    public String toString() {
        return "Ts{" +
                "fileId='" + fileId + '\'' +
                ", fileSize=" + fileSize +
                ", duration=" + duration +
                ", route=" + route +
                ", url='" + url + '\'' +
                '}';
    }
}
