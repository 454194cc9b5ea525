/*
 * Shows a sticker picker in which a category drawer chooses which group of stickers fills a grid,
 * and tapping grid cells toggles stickers into a selection capped at twelve, counted together with
 * a number supplied by the host. Sticker groups are built lazily with downloaded packs first and
 * the built-in StickerResources groups after them, and the drawer lists downloaded nav items
 * before the built-in ones below a non-selectable header row, so drawer position p shows group
 * p-1. A StickerItem's count field serves as its selected flag, and selectedStickers holds those
 * same objects in tap order. The done button clears every count and hands the selection to the
 * SelectionListener, or hides the fragment when no listener is set.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bramerel.collage.musically.grid.store.DownloadedStickerPacks;

import java.util.ArrayList;
import java.util.List;

import huji.camera.analog.film.rainbow.filter.fujifilm.R;

public class StickerGalleryFragment extends Fragment implements AdapterView.OnItemClickListener {

	GridView gridView;
	Activity activity;
	Context hostContext;
	/**
	 * One array per category, indexed like the drawer rows minus the header; null until
	 * buildStickerGroups runs.
	 */
	StickerItem[][] stickerGroups;
	StickerNavItem[] navItems;
	
	ListView drawerList;
	DrawerLayout drawerLayout;
	/**
	 * Cap on baseSelectedCount plus the stickers picked here; it is also formatted into the header
	 * text and the limit message.
	 */
	final int maxSelection = 12;
	StickerAdapter stickerAdapter;
	private LinearLayout gridContent;
	 
	/**
	 * Static, so shared by every instance; it picks the first grid's group, and defaultCategory+1
	 * is the drawer row checked at start because of the header row.
	 */
	public static int defaultCategory=0;
	View progressView;
	TextView headerText;
	/**
	 * When zero or less the done button delivers the selection at once; the timeout runnable acts
	 * only while it is positive.
	 */
	int pendingCount=0;
	/**
	 * Last drawer position clicked; it starts at defaultCategory without the header offset, so the
	 * first click on the initially checked row still reloads the grid.
	 */
	int lastCategory=defaultCategory;
	
	SelectionListener callback;
	Animation slideInAnimation;
	Animation slideOutAnimation;
	/**
	 * Screen x of the toggle's right edge, zero until measureToggleX runs after layout.
	 */
	int toggleRight=0;
	ImageView toggleButton;
	/**
	 * Lets the inner listener classes pass this fragment to FragmentTransaction.hide.
	 */
	StickerGalleryFragment thisFragment=this;
	float drawerOffsetX=0;
	/**
	 * Holds the same StickerItem objects that stickerGroups holds, so removal matches by
	 * reference.
	 */
	List<StickerItem> selectedStickers=new ArrayList<StickerItem>();
	/**
	 * Selections the host already holds; they count toward maxSelection and the header total.
	 */
	int baseSelectedCount=0;
	
	/**
	 * onSelectionCleared fires from onMenuPressed while the drawer is open; onStickersSelected
	 * fires from the done button.
	 */
	public interface SelectionListener
	{
		public void onSelectionCleared();
		public void onStickersSelected(StickerItem[] stickers);
	}
	
	/**
	 * Copies groups[0], groups[1], ... into stickerGroups[begin..end), one StickerItem per int;
	 * with begin 3 and end 5, slot 3 gets groups[0] and slot 4 gets groups[1]. groups must have at
	 * least end-begin rows, and a null groups leaves the range unset.
	 */
	private void fillStickerGroups(int begin,int end,int[][] groups)
	{
		if(groups==null) return;
		int groupIndex=0;
		for(int i=begin;i<end;i++)
		{
			int groupArraySize=groups[groupIndex].length;
			stickerGroups[i]=new StickerItem[groupArraySize];
			for(int j=0;j<groupArraySize;j++)
			{
				stickerGroups[i][j]=new StickerItem(groups[groupIndex][j]);
			}
			groupIndex++;
		}
	}
	
	/**
	 * Needs getView(), so it runs from onActivityCreated after onCreateView has inflated the
	 * layout.
	 */
	private void setupGridView()
	{
		gridView=(GridView)getView().findViewById(R.id.gridView);
		if(stickerGroups==null)
		{
			buildStickerGroups();
		}
		// The adapter's items array is what onItemClick indexes by grid position.
		stickerAdapter=new StickerAdapter(hostContext, stickerGroups[defaultCategory],gridView);
		gridView.setAdapter(stickerAdapter);
		gridView.setOnItemClickListener(this);
	}
	
	/**
	 * With 2 downloaded packs and N built-in groups, indices 0-1 hold the packs and 2 to N+1 the
	 * built-in groups.
	 */
	private void buildStickerGroups()
	{
		int[][] availableStickers=DownloadedStickerPacks.getStickerGroups();
		// A null result from the pack store counts as zero packs.
		int downloadedCount=availableStickers==null?0:availableStickers.length;
		int allStickersCount=downloadedCount + StickerResources.groups.length;
		stickerGroups=new StickerItem[allStickersCount][];
		fillStickerGroups(0, downloadedCount, availableStickers);
		fillStickerGroups(downloadedCount, allStickersCount, StickerResources.groups);
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view=inflater.inflate(R.layout.sticker_fragment_gallery, container, false);
		progressView=view.findViewById(R.id.progress_download);
		if(progressView!=null) progressView.setVisibility(View.INVISIBLE);
		headerText=(TextView)view.findViewById(R.id.textView_header);
		// The header starts with the zero-selected text formatted with the cap.
		headerText.setText(String.format(getString(R.string.sticker_items_selected_zero),maxSelection));
		ImageButton imageButton= (ImageButton) view.findViewById(R.id.imb_fragment_sticker_menu);
		imageButton.setOnClickListener(clickListener);
		gridContent= (LinearLayout) view.findViewById(R.id.grid_content_layout);
		if("HeartCrownPhotoEditor".equals("FontStudioOverlay")) {
			gridContent.setBackgroundColor(ContextCompat.getColor(hostContext, R.color.sticker_bar_background_font_studio_project));
		}
		ImageButton imageButtonDone= (ImageButton) view.findViewById(R.id.sticker_gallery_ok);
		imageButtonDone.setOnClickListener(clickListener);
		toggleButton=(ImageView)view.findViewById(R.id.toggle_button);
		slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left_galler_toggle);
		slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left_gallery_toggle);
		slideInAnimation.setFillAfter(true);
		slideOutAnimation.setFillAfter(true);
		// Any touch on the toggle opens the drawer and consumes the event.
		toggleButton.setOnTouchListener(new TouchCloseDrawerListener());
		// Posted so the measurement runs after layout, when getLocationOnScreen and getWidth
		// return real values.
		toggleButton.post(new MeasureToggleRunnable());
		// navItems must exist before the drawer adapter below is built from it.
		buildNavItems();
		
		StickerNavAdapter drawerItemAdapter=new StickerNavAdapter(getActivity(), navItems);
				
		drawerLayout = (DrawerLayout) view.findViewById(R.id.layout_gallery_fragment_drawer);
		drawerList=(ListView)view.findViewById(R.id.sticker_nav_drawer);
		View headerView=inflater.inflate(R.layout.layout_sticker_header, null,false);
		// The header is not selectable and shifts every item position by one, hence the +1 and
		// position-1 elsewhere.
		drawerList.addHeaderView(headerView,null,false);
		drawerList.setAdapter(drawerItemAdapter);
		
		///////////Select item
		drawerList.setItemChecked(defaultCategory+1, true);
		drawerList.setOnItemClickListener(new NavItemClickListener());
		drawerLayout.setDrawerListener(new DrawerStateListener());
		return view;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both fields take the host activity; hostContext is later used for strings, dialogs and
		// the nav item lookup.
		hostContext=getActivity();
		this.activity=getActivity();
	}

	public void setCallback(SelectionListener callback) {
		this.callback = callback;
	}

	/**
	 * In the branch where drawerLayout.isDrawerOpen(Gravity.LEFT) is true, every sticker count is
	 * reset and the selection is dropped.
	 */
	public void onMenuPressed() {
		if(drawerLayout.isDrawerOpen(Gravity.LEFT))
		{
			int stickerPacksCount=stickerGroups.length;
			for(int pack=0;pack<stickerPacksCount;pack++)
			{
				for(StickerItem sticker : stickerGroups[pack])
				{
					sticker.count=0;
				}
			}
			selectedStickers.clear();
			// callback is used here without a null check, so setCallback must be called before the
			// menu is pressed with the drawer open.
			callback.onSelectionCleared();
		}
		else
		{
			// With the drawer closed, the menu button only opens it.
			drawerLayout.openDrawer(drawerList);
		}
	}
	
	
	 /**
	  * Runs once; the array holds the downloaded nav items followed by 11 fixed categories with
	  * ids 101 to 111. With 3 downloaded items the array has 14 slots and the fixed ones fill 3 to
	  * 13.
	  */
	 void buildNavItems()
	{
		if(navItems!=null) return;
		StickerNavItem[] availableStickers=DownloadedStickerPacks.getNavItems(hostContext);
		int otherStickersCount=0;
		int downloadedCount=availableStickers==null?0:availableStickers.length;
		if(availableStickers!=null)
		{
			otherStickersCount=downloadedCount;
			navItems=new StickerNavItem[downloadedCount+11];
			for(int i=0;i<availableStickers.length;i++)
			{
				navItems[i]=availableStickers[i];
			}
		}
		else
		{
			navItems=new StickerNavItem[11];
		}
		
		navItems[otherStickersCount+0]=new StickerNavItem(hostContext.getString(R.string.sticker_navigation_name_list_accessory), R.drawable.list_accessory, 101);
		navItems[otherStickersCount+1]=new StickerNavItem(hostContext.getString(R.string.sticker_navigation_name_list_cat_face), R.drawable.list_cat_face_44, 102);
		navItems[otherStickersCount+2]=new StickerNavItem(hostContext.getString(R.string.sticker_navigation_name_list_dog_face), R.drawable.list_dog_face, 103);
		navItems[otherStickersCount+3]=new StickerNavItem(hostContext.getString(R.string.sticker_navigation_name_list_emoji), R.drawable.list_emoji, 104);
		navItems[otherStickersCount+4]=new StickerNavItem(hostContext.getString(R.string.sticker_navigation_name_list_monster), R.drawable.list_monster, 105);
		navItems[otherStickersCount+5]=new StickerNavItem(hostContext.getString(R.string.sticker_navigation_name_list_glasses), R.drawable.list_glasses, 106);
		navItems[otherStickersCount+6]=new StickerNavItem(hostContext.getString(R.string.sticker_navigation_name_list_hat), R.drawable.list_hat_18, 107);
		navItems[otherStickersCount+7]=new StickerNavItem(hostContext.getString(R.string.sticker_navigation_name_list_flower_crown), R.drawable.list_flower_crown_17, 108);
		navItems[otherStickersCount+8]=new StickerNavItem(hostContext.getString(R.string.sticker_navigation_name_list_rainbow), R.drawable.list_rainbow_05, 109);
		navItems[otherStickersCount+9]=new StickerNavItem(hostContext.getString(R.string.sticker_navigation_name_list_text), R.drawable.list_text_04, 110);
		navItems[otherStickersCount+10]=new StickerNavItem(hostContext.getString(R.string.sticker_navigation_name_list_others), R.drawable.list_other_48, 111);
		
		//Force New states
		
		if(availableStickers==null)
		{
			// With no downloaded packs, the text, monster and emoji categories show the new badge.
			navItems[otherStickersCount+9].isNew=true;
			navItems[otherStickersCount+4].isNew=true;
			navItems[otherStickersCount+3].isNew=true;
		}
		
	}

	
	void initViews()
	{
		
	}
	
	/**
	 * Right edge equals the left screen x plus the width; a toggle at x 0 and 48 px wide gives 48.
	 */
	void measureToggleX()
	{
		int []location=new int[2];
		toggleButton.getLocationOnScreen(location);
		toggleRight=location[0]+toggleButton.getWidth();
	}
	
	@Override
	public void setMenuVisibility(boolean menuVisible) 
	{
		
		super.setMenuVisibility(menuVisible);
	
		// On hiding, the grid is redrawn so counts cleared by the done button no longer show as
		// selected.
		if(gridView!=null&&menuVisible==false)
		{
			stickerAdapter.notifyDataSetChanged();
			gridView.invalidateViews();
		
		}

	}
	
	@Override
	public void onStart() {
		super.onStart();
		
	}
	
	/**
	 * Can be called before the view exists; the header then picks up the total on the next tap.
	 * With base 3 and 2 picked, the text begins with 5.
	 */
	public void setBaseSelectedCount(int count)
	{
		baseSelectedCount=count;
		if(headerText!=null)
		{
			headerText.setText(baseSelectedCount+selectedStickers.size()+String.format(getString(R.string.sticker_items_selected)
					    ,maxSelection));		
		}
	}
	
	
	class DrawerStateListener extends DrawerLayout.SimpleDrawerListener
	{
		@Override
		@SuppressLint("NewApi") 
		public void onDrawerOpened(View drawerView) {
			
		}

		@Override
		@SuppressLint("NewApi") 
		public void onDrawerClosed(View drawerView) {
			
			super.onDrawerClosed(drawerView);
		}

		@Override
		public void onDrawerStateChanged(int newState) {
			
			if(newState==DrawerLayout.STATE_SETTLING)
			{
				drawerLayout.isDrawerOpen(Gravity.LEFT);
			}
		}
		@SuppressLint("NewApi")
		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) 
		{
			// Measures lazily in case the posted measurement has not run yet or gave zero.
			if(toggleRight<=0)
			{
				measureToggleX();
			}
			// slideOffset runs from 0 closed to 1 open, so at 0.5 with toggleRight 48 the toggle
			// moves to x -24 and is fully off screen when open.
			drawerOffsetX=(-slideOffset)*toggleRight;
			// View.setX exists only from API 11, so older devices keep the toggle in place.
			if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.HONEYCOMB)
				toggleButton.setX(drawerOffsetX);
		}
		
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupGridView();
		initViews();
		if(drawerLayout!=null)
		{
			// Opens the drawer 600 ms after the activity is created.
			drawerLayout.postDelayed(new OpenDrawerRunnable(), 600);
		}
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The limit blocks only new picks; a tapped sticker whose count is non-zero can always be
		// cleared. Base 10 with 2 picked gives 12, so a fresh tap shows the dialog.
		if((baseSelectedCount+selectedStickers.size()) >=  maxSelection&&stickerAdapter.items[position].count==0)
		{
			AlertDialog.Builder msgBox=new AlertDialog.Builder(hostContext);
			msgBox.setMessage(String.format(getString(R.string.sticker_choose_limit),maxSelection));
			msgBox.setPositiveButton("OK", new DismissDialogListener());
			AlertDialog dialog=msgBox.create();
			dialog.show();
			return;
		}
		// count toggles between 0 and 1.
		if(stickerAdapter.items[position].count==0)
		{
			stickerAdapter.items[position].count++;
		}
		else
		{
			stickerAdapter.items[position].count=0;
		}
		
		// Updates the tapped cell's check mark directly instead of rebinding the grid.
		ImageView imageView=(ImageView)view.findViewById(R.id.image_view_item_selected);
		if(imageView.getVisibility()==View.INVISIBLE&&stickerAdapter.items[position].count==1) 
		{
			imageView.setVisibility(View.VISIBLE);
		}
		if(imageView.getVisibility()==View.VISIBLE&&stickerAdapter.items[position].count==0) 
		{
			imageView.setVisibility(View.INVISIBLE);
		}
		
		StickerItem clickedSticker=stickerAdapter.items[position];
		if(stickerAdapter.items[position].count==1)
		{
			selectedStickers.add(stickerAdapter.items[position]);
		}
		else
		{
			// Removes the first entry that is the same object as the tapped sticker.
			for(int i=0;i<selectedStickers.size();i++)
			{
				if(selectedStickers.get(i)==clickedSticker)
				{
					selectedStickers.remove(i);
					break;
				}
			}
		}
		
		headerText.setText(baseSelectedCount+selectedStickers.size()+String.format(getString(R.string.sticker_items_selected)
					    ,maxSelection));
	}
	
	class TouchCloseDrawerListener implements View.OnTouchListener
	{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			drawerLayout.openDrawer(drawerList);
			return true;
		}
	
	}
	
	
	class OpenDrawerRunnable implements Runnable
	{
		@Override
		public void run() {
			drawerLayout.openDrawer(drawerList);
		}
	}
	
	class MeasureToggleRunnable implements Runnable
	{
		@Override
		public void run() {

			measureToggleX();
		}
	
	}
	
	class NavItemClickListener implements ListView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Closes the drawer before swapping the grid contents.
			drawerLayout.closeDrawer(drawerList);

			if("HeartCrownPhotoEditor".equals("FontStudioOverlay")) {
				if(position==1) {
					gridContent.setBackgroundColor(ContextCompat.getColor(hostContext, R.color.sticker_bar_background_font_studio_project));
				} else {
					gridContent.setBackgroundColor(ContextCompat.getColor(hostContext, R.color.sticker_bar_background));
				}
			}

			// The grid reloads only when the category changes. position counts the header row.
			if(lastCategory!=position)
			{
				if(stickerGroups==null) 
				{
					buildStickerGroups();
				}
				// position-1 skips the header row to reach the matching sticker group.
				stickerAdapter.setItems(stickerGroups[position-1]);
				gridView.smoothScrollToPosition(0);
				stickerAdapter.notifyDataSetChanged();
			}
			lastCategory=position;
		}
	}
	
	class DismissDialogListener implements DialogInterface.OnClickListener
	{

		@Override
		public void onClick(DialogInterface dialog, int which) {
			
		}
	
	}

	class ButtonClickListener implements View.OnClickListener
	{
		/**
		 * Thirty seconds after a done tap, if pendingCount is still positive, hides the progress
		 * view and the fragment; the getActivity check skips this once the fragment is detached.
		 */
		class ProgressTimeoutRunnable implements Runnable
		{
			@Override
			public void run() {
				if(pendingCount>0)
				{
					if(progressView!=null) progressView.setVisibility(View.INVISIBLE);
					if(getActivity()!=null)
					{
						getActivity().getFragmentManager().beginTransaction().hide(thisFragment).commitAllowingStateLoss();			
					}
				}
			}
		}
		@Override
		public void onClick(View v) {
			
			int id=v.getId();
			if(id==R.id.imb_fragment_sticker_menu)
			{
				onMenuPressed();
			}
			if(id==R.id.sticker_gallery_ok)
			{
				// A new timeout is scheduled on every done tap.
				new Handler().postDelayed(new ProgressTimeoutRunnable(), 30000);
				
				// Reset all counts to zero
				int stickerPacksCount=stickerGroups.length;
				// Counts are cleared before delivery so the grid shows nothing selected when it is
				// next drawn.
				for(int pack=0;pack<stickerPacksCount;pack++)
				{
					for(StickerItem sticker : stickerGroups[pack])
					{
						sticker.count=0;
					}
				}
				int stickerCount=selectedStickers.size();
				StickerItem[] allSelectedSticker=new StickerItem[stickerCount];
				for(int i=0;i<stickerCount;i++)
				{
					allSelectedSticker[i]=selectedStickers.get(i);
				}
				// The array built above keeps the picked stickers after the list is cleared.
				selectedStickers.clear();
				// Without a listener the selection is dropped and the fragment hidden at once.
				if(callback==null)
				{
					getActivity().getFragmentManager().beginTransaction().hide(thisFragment).commitAllowingStateLoss();
					return;
				}
				
				if(pendingCount<=0)
				{
					if(progressView!=null) progressView.setVisibility(View.INVISIBLE);
					if(callback!=null)
					{
						callback.onStickersSelected(allSelectedSticker);
					}
					else
					{
						getActivity().getFragmentManager().beginTransaction().hide(thisFragment).commitAllowingStateLoss();
					}
					return;
				}
			}

		}
	
	}
	
	/**
	 * Built at construction, so it exists before onCreateView attaches it to both buttons.
	 */
	View.OnClickListener clickListener=new ButtonClickListener();

}
