package com.bramerel.collage.musically.grid.squareartlibrary;

/**
 * Listeners the host sets on EffectFragment.
 */
public class EffectListeners
{
	public interface OnTabListener
	{
		void onTabSelected(int tab);
	}

	public interface ProgressListener
	{
		void setLoading(boolean loading);
	}
}
