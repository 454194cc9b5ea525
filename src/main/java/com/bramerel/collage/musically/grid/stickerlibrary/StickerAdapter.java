/*
 * Adapts an array of sticker items to a grid. Each cell shows its item's drawable, and a second
 * image in the cell is visible only while that item's count is above zero. The array is held by
 * reference, so counts changed elsewhere appear on the next getView. setItems only swaps the array
 * and does not call notifyDataSetChanged.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import huji.camera.analog.film.rainbow.filter.fujifilm.R;

/**
 * Grid of one sticker group. A picked sticker (count above 0) shows the check mark.
 */
public class StickerAdapter extends BaseAdapter {

	public StickerItem[] items;
	LayoutInflater inflater;
	GridView gridView;

	public StickerAdapter(Context context, StickerItem[] items, GridView gridView) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.gridView = gridView;
	}

	public void setItems(StickerItem[] items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id stays tied to an item only while the array
		// keeps its order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused as it is. Both images are reset below for every position, so
		// nothing from its previous item carries over.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_sticker_grid_item, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.image_view_sticker)).setImageResource(items[position].drawableId);
		// INVISIBLE keeps the mark's space in the layout, so every cell keeps one size whether its
		// sticker is picked or not.
		convertView.findViewById(R.id.image_view_item_selected)
				.setVisibility(items[position].count > 0 ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
