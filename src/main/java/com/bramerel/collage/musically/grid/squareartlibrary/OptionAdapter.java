/*
 * Binds one row of thumbnail cells from a list of drawable ids, taking the images from the shared
 * cache. The adapter tracks a selected position and highlights it with a second background colour.
 * A tap selects the cell only when pro is on or the position is within the free range. Every tap
 * is passed to the selected listener, and the value listener hears only accepted selections.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import huji.camera.analog.film.rainbow.filter.fujifilm.R;

/**
 * One row of thumbnails, each with its number under it. The first half of the list is free;
 * with pro off a tap on a later item is only reported to the selected listener, which prompts.
 */
public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.ItemHolder>
{
	public interface OnOptionSelectedListener
	{
		void onOptionSelected(int item);
	}

	public interface OnOptionValueListener
	{
		void onOptionValue(int value);
	}

	int[] thumbIds;
	OnOptionSelectedListener selectedListener;
	OnOptionValueListener valueListener;
	int colorRes, selectedColorRes;
	SparseArray<Bitmap> thumbs;
	int selected = 0;
	public int freeCount;

	public OptionAdapter(int[] thumbIds, OnOptionSelectedListener selectedListener, int colorRes, int selectedColorRes, int iconSize,
		SparseArray<Bitmap> thumbs)
	{
		this.thumbIds = thumbIds;
		this.selectedListener = selectedListener;
		this.colorRes = colorRes;
		this.selectedColorRes = selectedColorRes;
		this.thumbs = thumbs;
		// Because the comparison is <=, the free range runs one past half: 4 items give freeCount
		// 2 and free positions 0–2, and 83 filters give 41 and free positions 0–41.
		freeCount = itemCount() / 2;
	}

	public void setValueListener(OnOptionValueListener valueListener)
	{
		this.valueListener = valueListener;
	}

	public void setSelected(int index)
	{
		selected = index;
		// Every cell is rebound so the old highlight clears and the new one appears.
		notifyDataSetChanged();
	}

	public int selectedIndex()
	{
		return selected;
	}

	public int itemCount()
	{
		return thumbIds.length;
	}

	@Override
	public int getItemCount()
	{
		return itemCount();
	}

	@Override
	public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.option_item, parent, false));
	}

	@Override
	public void onBindViewHolder(ItemHolder holder, final int position)
	{
		// If the cache has no entry for this id, as after releaseCaches, the cell shows no image.
		holder.image.setImageBitmap(thumbs.get(thumbIds[position]));
		holder.label.setText(String.valueOf(position));
		holder.itemView.setBackgroundColor(holder.itemView.getContext().getColor(position == selected ? selectedColorRes : colorRes));
		holder.itemView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A locked tap leaves the selection and the value listener untouched.
				if (EffectResources.proEnabled || position <= freeCount)
				{
					setSelected(position);
					if (valueListener != null) valueListener.onOptionValue(position);
				}
				// This runs for every tap, locked or not, so the listener must check the position
				// against the free range itself.
				selectedListener.onOptionSelected(position);
			}
		});
	}

	static class ItemHolder extends RecyclerView.ViewHolder
	{
		ImageView image;
		TextView label;

		ItemHolder(View itemView)
		{
			super(itemView);
			image = (ImageView) itemView.findViewById(R.id.option_image);
			label = (TextView) itemView.findViewById(R.id.option_label);
		}
	}
}
