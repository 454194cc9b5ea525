package com.bramerel.collage.musically.grid.stickerlibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import huji.camera.analog.film.rainbow.filter.fujifilm.R;

/**
 * Adapter for the sticker category drawer list. There is one row per entry of items, in array
 * order.
 */
public class StickerNavAdapter extends BaseAdapter {

	Context context;
	StickerNavItem[] items;
	public StickerNavAdapter(Context context, StickerNavItem[] items)
	{
		this.context=context;
		this.items=items;
	}
	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int arg0) {
		return items[arg0];
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		
		NavItemViewHolder navItemHolder=null;
		// Rows are recycled. A new row stores its holder as the view tag, and a reused row reads
		// it back, so the findViewById lookups run once per row view.
		if(arg1==null)
		{
			// context must be an Activity, or this cast throws ClassCastException.
			LayoutInflater inflater=((Activity)context).getLayoutInflater();
			arg1=inflater.inflate(R.layout.layout_sticker_nav_list, arg2, false);
			
			navItemHolder=new NavItemViewHolder();
			navItemHolder.labelView=(TextView)arg1.findViewById(R.id.nav_list_text);
			navItemHolder.iconView=(ImageView)arg1.findViewById(R.id.nav_list_image);
			navItemHolder.newBadgeView=(ImageView)arg1.findViewById(R.id.nav_list_new_badge);
			arg1.setTag(navItemHolder);
		}
		else
		{
			navItemHolder=(NavItemViewHolder)arg1.getTag();
		}
		
		navItemHolder.labelView.setText(items[arg0].title);
		navItemHolder.iconView.setImageResource(items[arg0].iconRes);
		if("HeartCrownPhotoEditor".equals("FontStudioOverlay") && arg0 == 0) {
			navItemHolder.iconView.setColorFilter(ContextCompat.getColor(context, R.color.black_30), PorterDuff.Mode.MULTIPLY);
		}
		// Both branches must set visibility, because a recycled row keeps the last row's badge
		// state. INVISIBLE keeps the badge's space, so row layout doesn't shift.
		if(items[arg0].isNew)
		{
			navItemHolder.newBadgeView.setVisibility(View.VISIBLE);
		}
		else
		{
			navItemHolder.newBadgeView.setVisibility(View.INVISIBLE);
		}
		
		return arg1;
	}

	 static class NavItemViewHolder
	{
	    TextView labelView;
	    ImageView iconView;
	    ImageView newBadgeView;
	}
}
