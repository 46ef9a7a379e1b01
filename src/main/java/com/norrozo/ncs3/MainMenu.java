/*
 * Builds a menu of nine image buttons, each tagged with its item name, and lays them out in up to
 * three rows whose button size fits the menu's size. The buttons share one LayoutParams, so
 * resizing it resizes all of them. A click looks at the tag and either opens an ArticleTable with
 * fixed arguments, opens NewsCategories, or pushes the More view onto the history.
 */
package com.norrozo.ncs3;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

class MainMenu extends LinearLayout implements View.OnClickListener
{
	private MainActivity ma;
	private ArrayList<ParentFillingImage> buttons = new ArrayList();
	private ArrayList<LinearLayout> rows = new ArrayList();
	private LinearLayout.LayoutParams buttonlp = new LinearLayout.LayoutParams(100, 100);
	private final Util util;
	HistoryManagerView hmv;
	
	MainMenu(MainActivity activity)
	{
		super(activity);
		ma = activity;
		util = Util.get(activity);
		hmv = HistoryManagerView.get(ma);
		setOrientation(LinearLayout.VERTICAL);
		setPadding(5,5,5,5);
		
		buttonlp.gravity = Gravity.CENTER_HORIZONTAL;
		
		String[] itemnames = "AppExclusive BreakingNews FeaturedStories NewsCategory SecurityAlert Radio Video Jobs More".split(" ");
		for (String s : itemnames)
		{
			ParentFillingImage pfi = null;
			boolean largeSuccess = false;
			// On large screens the large image is tried first and the normal one is used when it
			// fails to load.
			if (util.largeScreen())
			{
				pfi = new ParentFillingImage(activity, "Images/ipad/"+s+"_Up_Large.png");
				largeSuccess = pfi.bitmap != null;
			}
			if (!largeSuccess)
				pfi = new ParentFillingImage(activity, "Images/"+s+"_Up.png");
			pfi.setOnClickListener(this);
			pfi.setTag(s);
			buttons.add(pfi);
			
			pfi.setLayoutParams(buttonlp);
		}
		LinearLayout.LayoutParams rowlp = new LinearLayout.LayoutParams(util.wrapcontent, util.wrapcontent);
		rowlp.gravity = Gravity.CENTER;
		// Three rows always exist; in landscape only two receive buttons.
		for (int i=0; i<3; i++)
		{
			LinearLayout ll = new LinearLayout(activity);
			ll.setLayoutParams(rowlp);
			addView(ll);
			rows.add(ll);
		}
	}
	
	@Override 
	protected void onSizeChanged(final int w, final int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Deferred out of layout, so that adding the buttons to their rows lays them out again.
		if (w > 0 && h > 0) post(new Runnable() { public void run() { doResize(w,h); } });
	}
	void doResize(int w, int h)
	{
		int[] cbs = calcButtonSize(w,h);
		buttonlp.width = cbs[0];
		buttonlp.height = cbs[1];

		for (int i=0; i<rows.size(); i++)
			rows.get(i).removeAllViews();
		
		int currentRow = 0;
		LinearLayout ll = rows.get(currentRow);
		for (ParentFillingImage b : buttons)
		{
			ll.addView(b);
			// A row takes cols buttons, and the last row takes whatever remains. With 9 buttons in
			// landscape, cols is 5, giving rows of 5 and 4 and an empty third row.
			if (ll.getChildCount() == cbs[2] && (rows.size() - currentRow) > 1)
			{
				currentRow++;
				ll = rows.get(currentRow);
			}
		}
	}
	
	/**
	 * Returns {width, height, columns} so the grid of buttons fits in both directions. The size
	 * comes from the first button's bitmap plus 5 pixels, which must not be null. Example: inner
	 * size 470x700 (portrait, 3 lines, 3 columns) with a 95x95 bitmap gives bw=bh=100,
	 * scalex=300/470≈0.638 and scaley=300/700≈0.429. The larger value wins, so each button is
	 * 156x156.
	 */
	private int[] calcButtonSize(int w, int h)
	{
		w -= getPaddingLeft() + getPaddingRight();
		h -= getPaddingTop() + getPaddingBottom();	

		int lineCount = w > h ? 2 : 3;

		int cols = buttons.size() / lineCount;
		if (buttons.size() % lineCount > 0) cols++;

		ParentFillingImage pfi = buttons.get(0);
		int bh = pfi.bitmap.getHeight() + 5;
		int bw = pfi.bitmap.getWidth() + 5;

		float scalex = (bw*cols) / (float)w;
		float scaley = (bh*lineCount) / (float)h;

		float scale = Math.max(scalex, scaley);
		int neww = (int)(bw / scale);
		int newh = (int)(bh / scale );

		return new int[] { neww, newh, cols};
	}

	@Override
	public void onClick(View v) 
	{
		// The tags are compared one after another; each constructor is called only for its
		// effects.
		String tag = (String)v.getTag();
		if (tag.equals("AppExclusive"))
		{
			new ArticleTable(ma, "24531", "%", false);
		}
		if (tag.equals("BreakingNews"))
		{
			new ArticleTable(ma, "", "%", false);
		}
		if (tag.equals("FeaturedStories"))
		{
			new ArticleTable(ma, "9642", "%", false);
		}
		if (tag.equals("NewsCategory"))
		{
			new NewsCategories(ma);
		}
		if (tag.equals("SecurityAlert"))
		{
			new ArticleTable(ma, "3330", "%", false);
		}
		if (tag.equals("Radio"))
		{
			new ArticleTable(ma, "7975", "%http://www.blogtalkradio.com/convertplaylist.aspx?PlayListUrl%", false);
		}
		if (tag.equals("Video"))
		{
			new ArticleTable(ma, "9906", "%", false);
		}
		if (tag.equals("Jobs"))
		{
			new ArticleTable(ma, "9636", "%", false);
		}
		if (tag.equals("More"))
		{
			hmv.push(More.getView(ma));
		}
	}
}
