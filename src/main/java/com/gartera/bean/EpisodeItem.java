/*
 * Describes one episode cell on a layout: its size, its list position, its on-screen rectangle and
 * the episode data behind it. Sizes are scaled by the screen adapter as they are stored, so the
 * getters return device pixels.
 */
package com.gartera.bean;

import android.graphics.Rect;

import com.gartera.bean.response.bean.EpisodeInfo;
import com.zalnotix.tvlayout.ScreenAdapter;

public class EpisodeItem {

    private int width;

    private int height;

    private int position;

    /**
     * Allocated up front so initRect can fill it in place; setRect replaces the object, after
     * which initRect writes into the caller's Rect.
     */
    private Rect rect = new Rect();

    private EpisodeInfo episodeInfo;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        // The scale is applied on the way in and the result is truncated, e.g. 100 at scale 1.5 is
        // stored as 150 and 101 at scale 0.5 as 50; calling the setter with getWidth() would scale
        // twice.
        this.width = (int) (width * ScreenAdapter.scale);
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = (int) (height * ScreenAdapter.scale);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public EpisodeInfo getEpisodeInfo() {
        return episodeInfo;
    }

    public void setEpisodeInfo(EpisodeInfo episodeInfo) {
        this.episodeInfo = episodeInfo;
    }

    public Rect getRect() {
        return rect;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public void initRect(int l, int t, int r, int b) {
        rect.left = l;
        rect.top = t;
        rect.right = r;
        rect.bottom = b;
    }

    /**
     * Both this and getSort read episodeInfo directly, so setEpisodeInfo must have been called
     * first; the message is the sort number as text.
     */
    public String getMessage() {
        return episodeInfo.getSort() + "";
    }


    public int getSort() {
        return episodeInfo.getSort();
    }
}
