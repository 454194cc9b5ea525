/*
 * Keeps the built-in sticker drawable ids in one fixed table of eleven rows, three ids per row,
 * indexed first by group and then by sticker within the group.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import huji.camera.analog.film.rainbow.filter.fujifilm.R;

/**
 * The built-in sticker drawables, one group per drawer category in the drawer's order.
 */
public class StickerResources {
    /**
     * The row index is what ties a category to its stickers: groups[1] holds the cat faces and
     * groups[3] the emoji. Inserting or moving a row shifts every later category onto different
     * stickers.
     */
    public static final int[][] groups = {
            {R.drawable.sticker_accessory_1, R.drawable.sticker_accessory_2, R.drawable.sticker_accessory_3},
            {R.drawable.sticker_cat_face_1, R.drawable.sticker_cat_face_2, R.drawable.sticker_cat_face_3},
            {R.drawable.sticker_dog_face_1, R.drawable.sticker_dog_face_2, R.drawable.sticker_dog_face_3},
            {R.drawable.sticker_emoji_1, R.drawable.sticker_emoji_2, R.drawable.sticker_emoji_3},
            {R.drawable.sticker_monster_1, R.drawable.sticker_monster_2, R.drawable.sticker_monster_3},
            {R.drawable.sticker_glasses_1, R.drawable.sticker_glasses_2, R.drawable.sticker_glasses_3},
            {R.drawable.sticker_hat_1, R.drawable.sticker_hat_2, R.drawable.sticker_hat_3},
            {R.drawable.sticker_flower_crown_1, R.drawable.sticker_flower_crown_2, R.drawable.sticker_flower_crown_3},
            {R.drawable.sticker_rainbow_1, R.drawable.sticker_rainbow_2, R.drawable.sticker_rainbow_3},
            {R.drawable.sticker_text_1, R.drawable.sticker_text_2, R.drawable.sticker_text_3},
            {R.drawable.sticker_others_1, R.drawable.sticker_others_2, R.drawable.sticker_others_3}
    };
}
