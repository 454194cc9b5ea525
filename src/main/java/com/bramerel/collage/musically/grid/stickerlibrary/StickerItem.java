package com.bramerel.collage.musically.grid.stickerlibrary;

/**
 * One sticker of the picker: its drawable and how often it is picked.
 */
public class StickerItem {
    public int drawableId;
    public int count = 0;

    public StickerItem(int drawableId) {
        this.drawableId = drawableId;
    }
}
