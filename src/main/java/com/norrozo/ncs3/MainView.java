/*
 * Stacks a banner, the search bar, the history view that fills the remaining height, and an ad
 * container in a vertical layout. The constructor pushes MainMenu as the history's root view. Each
 * size change rebuilds the children through a Handler, because the banner is created for the
 * current width.
 */
package com.norrozo.ncs3;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

class MainView extends LinearLayout
{
	private final MainActivity activity;
	private final View search, main;
	private final HistoryManagerView hmv;
	private final Util util;
	MainView(MainActivity act)
	{
		super(act);
		activity = act;
		search = new SearchBar(activity);
		main = new MainMenu(activity);
		hmv = HistoryManagerView.get(activity);
		util = Util.get(activity);
		setOrientation(LinearLayout.VERTICAL);
		hmv.push(main);
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// Posting through the handler makes the children change after the size pass, not during
		// it.
		Message m = new Message();
		m.obj = new int[] {w, h};
		resizeHandler.sendMessageDelayed(m, 0);
	}
	Handler resizeHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The search bar and history view are reused, so their state is kept; the banner and
			// ad container are created anew each time.
			removeAllViews();
			int[] dims = (int[])msg.obj;
			Banner header = new Banner(activity, dims[0]);
			header.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// Tapping the banner goes back to the menu.
					hmv.goHome();
				}
			});
			LinearLayout.LayoutParams barlp = new LinearLayout.LayoutParams(util.matchparent, util.wrapcontent);
			header.setLayoutParams(barlp);
			addView(header);
			search.setLayoutParams(barlp);
			addView(search);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(util.matchparent, util.matchparent);
			// Weight 1 gives the history view the height the other children leave free.
			lp.weight = 1.0f;
			hmv.setLayoutParams(lp);
			addView(hmv);
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) lp);
			lp2.gravity = Gravity.CENTER_HORIZONTAL;
			AdContainer ac = new AdContainer(activity, lp2);
			addView(ac);
			ac.onConfigurationChanged();
		};
	};
}
