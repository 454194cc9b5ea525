/*
 * Binds the drawer's category rows, each showing a StickerNavItem's title and icon plus a new
 * badge only when isNew is set. Row views are recycled through a NavItemViewHolder kept as the
 * view tag, so the findViewById lookups happen once per inflated row.
 */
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
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids never tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		NavItemViewHolder navItemHolder=null;
		if(convertView==null)
		{
			// context is cast to Activity to get the inflater, so only an Activity may be passed
			// in.
			LayoutInflater inflater=((Activity)context).getLayoutInflater();
			convertView=inflater.inflate(R.layout.layout_sticker_nav_list, parent, false);
			
			navItemHolder=new NavItemViewHolder();
			navItemHolder.labelView=(TextView)convertView.findViewById(R.id.nav_list_text);
			navItemHolder.iconView=(ImageView)convertView.findViewById(R.id.nav_list_image);
			navItemHolder.newBadgeView=(ImageView)convertView.findViewById(R.id.nav_list_new_badge);
			convertView.setTag(navItemHolder);
		}
		else
		{
			navItemHolder=(NavItemViewHolder)convertView.getTag();
		}
		
		navItemHolder.labelView.setText(items[position].title);
		navItemHolder.iconView.setImageResource(items[position].iconRes);
		if("HeartCrownPhotoEditor".equals("FontStudioOverlay") && position == 0) {
			navItemHolder.iconView.setColorFilter(ContextCompat.getColor(context, R.color.black_30), PorterDuff.Mode.MULTIPLY);
		}
		// Visibility is set both ways because a recycled row keeps the badge state of the item it
		// showed before.
		if(items[position].isNew)
		{
			navItemHolder.newBadgeView.setVisibility(View.VISIBLE);
		}
		else
		{
			navItemHolder.newBadgeView.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

	 /**
	  * Caches a row's three child views so rebinding skips view lookups.
	  */
	 static class NavItemViewHolder
	{
	    TextView labelView;
	    ImageView iconView;
	    ImageView newBadgeView;
	}
}
