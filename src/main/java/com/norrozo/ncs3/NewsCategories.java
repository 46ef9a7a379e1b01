/*
 * Fetches the list of news categories when constructed. It shows itself only after a successful
 * response, by pushing itself onto HistoryManagerView and installing an adapter. The adapter draws
 * numbered category names with a thin separator under each. Tapping a name opens an ArticleTable
 * for that category.
 */
package com.norrozo.ncs3;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class NewsCategories extends ListView implements DBDownloader.DBCallback, View.OnClickListener{

	private MainActivity ma;
	private Util util;
	/**
	 * Holds the last successful response so onClick can look up a row's name; it is null until the
	 * first result arrives.
	 */
	private DBDownloader.DBResult data;
	
	public NewsCategories(MainActivity activity){
		super(activity);
		this.ma = activity;
		this.util = Util.get(ma);
		// A transparent cache colour hint stops the list from painting a solid fill behind rows
		// while scrolling.
		setCacheColorHint(Color.TRANSPARENT);
		new DBDownloader("spSelectCategories", new String[]{}, new String[]{}, "", false, this, "getcatname", ma);
	}

	@Override
	public void onDBResponse(DBDownloader.DBResult r) {
		if(DBDownloader.handleErrors(r, ma)){
			// The list enters the history only after data has arrived, so a failed request never
			// shows an empty list.
			HistoryManagerView.get(ma).push(this);
			data = r;
			this.setAdapter(new BaseAdapter(){
				// These params are created once per adapter and shared by every row it builds.
				AbsListView.LayoutParams lp1 = new AbsListView.LayoutParams(util.matchparent, util.wrapcontent);
				LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(util.matchparent, util.wrapcontent);
				LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(util.matchparent, 1);
				@Override
				public View getView(int position, View old, ViewGroup parent) {
					// A recycled row already holds its TextView and separator, so only new rows
					// are built here; recycled rows just have their text replaced.
					LinearLayout ll = (LinearLayout)(old != null ? old : new LinearLayout(ma));
					TextView tv;
					if(old == null){
						ll.setOrientation(LinearLayout.VERTICAL);
						ll.setLayoutParams(lp1);
						tv = new TextView(ma);
						tv.setLayoutParams(lp2);
						tv.setPadding(5, 3, 3, 3);
						tv.setTextColor(Color.BLACK);
						// Id 1 is what findViewById uses to find the TextView again in a recycled
						// row.
						tv.setId(1);
						ll.addView(tv);
						View sep = new View(ma);
						sep.setBackgroundColor(Color.DKGRAY);
						sep.setId(2);
						sep.setLayoutParams(lp3);
						ll.addView(sep);
					}else{
						tv = ll.findViewById(1);
					}
					// Rows are numbered from 1, and "&amp;" in names is shown as "&".
					tv.setText((position + 1) + ") " + r.getString(position, "name").replace("&amp;", "&"));
					tv.setTextColor(Color.BLACK);
					tv.setOnClickListener(NewsCategories.this);
					// The position stored here is read back by onClick as the row index into data.
					tv.setTag(position);
					return ll;
				}
				
				// The row id and the item are both simply the position, because the row data is
				// read directly from r by index.
				public long getItemId(int position){
					return position;
				}
				
				public Object getItem(int position){
					return position;
				}
				
				public int getCount(){
					return r.rowcount();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		int row = (Integer)v.getTag();
		// Passes the clicked row's category name together with "%" and false to ArticleTable.
		new ArticleTable(ma, data.getString(row, "name"), "%", false);
	}

}
