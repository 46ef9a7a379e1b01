/*
 * Keeps one FrameLayout per activity in a static map and shows only the top view of a stack of
 * pushed views. The Back key reaches pop, which first lets a WebPage or Article on top handle Back
 * itself and only then removes the top view. MainActivity.onDestroy removes the activity's entry
 * from the map.
 */
package com.norrozo.ncs3;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class HistoryManagerView extends FrameLayout
{
	private final MainActivity ma;
	private final FrameLayout.LayoutParams filllp;
	private Stack<View> history = new Stack();
	static Map<Context, HistoryManagerView> instances = new HashMap<Context, HistoryManagerView>();	
	Util util;
	private HistoryManagerView(MainActivity activity)
	{
		super(activity);
		ma = activity;
		util = Util.get(activity);
		filllp = new FrameLayout.LayoutParams(util.matchparent, util.matchparent);
	}
	static HistoryManagerView get(MainActivity ma)
	{
		HistoryManagerView ret = instances.get(ma);
		if (ret == null)
		{
			ret = new HistoryManagerView(ma);
			instances.put(ma, ret);
		}
		return ret;
	}
	void push(View v)
	{
		// Each cast throws unless the top view has that type, and an empty stack throws too; the
		// catch blocks ignore both, so only a view of the matching type is cleared.
		try {
			((WebPage)currentView()).loadData("Please press the Back button.", "text/plain", "utf-8");
		} catch (Exception e) 
		{
			
		}
		try {
			((Article)currentView()).clear();
		} catch (Exception e) {
		}
		removeAllViews();
		v.setLayoutParams(filllp);
		addView(v);
		history.push(v);
	}
	/**
	 * Returns false only when the top view cannot go back and only the root view is left, so the
	 * activity's default Back handling runs.
	 */
	boolean pop()
	{
		boolean ret = false;
		WebPage wp = null;
		Article a = null;
		try {
			wp = (WebPage)currentView();
		} catch (Exception e) 
		{
			
		}
		try {
			a = (Article)currentView();
		} catch (Exception e) 
		{
			
		}
		if (wp != null && wp.goBackOrClear())
		{
			ret = true;
		}
		else if (a != null && a.goBack())
		{
			ret = true;
		}
		else if (history.size() > 1)
		{
			// Blanks the WebPage being left, as push does.
			if (wp != null)	wp.loadData("Please press the Back button.", "text/plain", "utf-8");
			removeAllViews();
			history.pop();
			View v = currentView();
			v.setLayoutParams(filllp);
			addView(v);
			ret = true;
		}
		return ret;
	}
	
	/**
	 * peek throws on an empty stack.
	 */
	View currentView()
	{
		return history.peek();
	} 
	void goHome()
	{
		// Each pop may be used up by the top page's own Back step instead of removing a view, so
		// the loop repeats until only the root is left.
		if (history != null && history.size() >= 2)
		{
			while (history.size() > 1)
			{
				pop();
			}
		}
	}
	public void loadUrl(String url) 
	{
		WebPage wp = new WebPage(ma);
		push(wp);
		wp.loadUrl(url);
	}
}
