package com.bramerel.collage.musically.grid.store;

import android.content.Context;

import com.bramerel.collage.musically.grid.stickerlibrary.StickerNavItem;

/**
 * Stand-in for the sticker store, which can't be had: nothing was ever downloaded, so both
 * methods answer null and the callers take their "none" branch.
 */
public class DownloadedStickerPacks {

    public static int[][] getStickerGroups() {
        return null;
    }

    public static StickerNavItem[] getNavItems(Context context) {
        return null;
    }
}
