package com.norrozo.ncs3;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Date;

/**
 * Lists articles for a category or a search, paged by date. It has a header row, a "get more"
 * footer, and an ad every adFreq positions.
 */
class ArticleTable extends ListView implements DBDownloader.DBCallback
{
	private MainActivity ma;
	private Util util;
	private String category, contentPattern;
	private boolean isSearch;
	private DBDownloader.DBResult data; //current aggregate results -- set as new data comes in
	private boolean ignoreCategory;
	private boolean moreAvailable; //whether last call to DB has returned any data
	final private int adFreq = 10; //amount of rows per ad (including ad --> ad every adFreq rows)
	
	public ArticleTable(MainActivity a, String category, String contentPattern, boolean isSearch) //category should be name, not id -- but if it's an int, then will be treated as an id
	{
		super(a);
		ma = a;
		util = Util.get(a);
		if(category == null)category = "";
		this.category = category;
		this.contentPattern = contentPattern;
		this.isSearch = isSearch;
		ignoreCategory = category.length() == 0;
		// For a numeric category, the name is fetched first; loadMore only runs after the
		// "getcatname" response arrives.
		if(!ignoreCategory && util.isInt(category)) //then the category is an id -- get the title first
			new DBDownloader("fnCategoryName", new String[]{category}, new String[]{"num"}, "2,3", true, this, "getcatname", ma);
		else
			loadMore();
		setAdapter(new Adapter(util));
		setCacheColorHint(Color.TRANSPARENT); //transparent cache color hint
	}
	
	private void loadMore()
	{
		String maxdate;
		if(data == null || data.rowcount() == 0)
		{
			Date d = new Date();
			// Seconds, not milliseconds. For example, 1000000000 becomes 1030000000.
			maxdate = (d.getTime() / 1000 + 30000000) + ""; //add a bigger number so that it's bigger than any date
		}
		else maxdate = data.getString(data.rowcount() - 1, "Date");
		if(this.isSearch)
			new DBDownloader("spSelectArticlesContainigWords", new String[]{this.contentPattern, maxdate}, new String[]{"string", "string"}, "2,3", false, this, "search", ma);
		else
			new DBDownloader("spSelectArticlesInCategory", new String[]{category, maxdate, ignoreCategory? "1" : "0", contentPattern}, new String[]{"string", "num", "num", "string"}, "2,3", false, this, "category", ma);
	}

	@Override
	public void onDBResponse(DBDownloader.DBResult r)
	{
		if(!DBDownloader.handleErrors(r, ma)) return;
		if(r.getTag().equals("getcatname")) //if we're intitalizing the parent category name from its id
		{
			category = r.getString();
			loadMore();
		}
		else if(r.getTag().equals("search") || r.getTag().equals("category")) //populate the ListView
		{
			// The list joins the history once, when its first data arrives.
			if(data == null) HistoryManagerView.get(ma).push(this);
			if(data == null) data = r;
			else data.append(r);
			// Taken from the reply just received: an empty page means there is no more.
			moreAvailable = r.rowcount() > 0;
			((BaseAdapter)this.getAdapter()).notifyDataSetChanged();
		}
		else if(r.getTag().startsWith("article")) //set the webpage to the html data retrieved from the database
		{
			String html = r.getString(0, 0);
			html = html.replace("http://www.youtube.com/v", "http://www.youtube.com/embed"); //use the embed player URL
			html = html.replace("type=\"application/x-shockwave-flash\"", ""); //remove the flash type attribute
			html = html.replace("type='application/x-shockwave-flash'", "");
			String title = r.getString(0, 1);
			if(r.getTag().endsWith("r")) //radio -- remove the object tag
			{
				// When "</object>" is missing, p2 is -1 + 9 = 8, so the check below requires a
				// found end tag. Only the first object is removed.
				int p1 = html.indexOf("<object"), p2 = html.indexOf("</object>", p1) + "</object>".length();
				if(p1 >= 0 && p2 >= "</object>".length())
					html = html.substring(0, p1) + html.substring(p2);
			}
			HistoryManagerView.get(ma).push(new Article(ma, html, title));
		}
	}
	
	private class Adapter extends BaseAdapter implements OnClickListener
	{
		Object headerTag = new Object(), footerTag = new Object(), adTag = new Object(), seeParentTag = new Object();
		private Util util;
		AbsListView.LayoutParams lp1;
		LinearLayout.LayoutParams lp2;
		
		private class ArticleRowLayout extends LinearLayout
		{
			TextView ttlL, excerptL, dateL;
			int row = -1; //data row this layout refers to
			public ArticleRowLayout(Context context)
			{
				super(context);
				setOrientation(LinearLayout.VERTICAL);
				setLayoutParams(lp1);
				ttlL = new TextView(ma);
				excerptL = new TextView(ma);
				dateL = new TextView(ma);
				ttlL.setLayoutParams(lp2);
				excerptL.setLayoutParams(lp2);
				dateL.setLayoutParams(lp2);
				ttlL.setTextColor(Color.BLACK);
				excerptL.setTextColor(Color.BLACK);
				dateL.setTextColor(Color.BLACK);
				addView(dateL);
				addView(ttlL);
				addView(excerptL);
				dateL.setBackgroundColor(Color.LTGRAY);
			}
		}
		
		public Adapter(Util u)
		{
			this.util = u;
			this.lp1 = new AbsListView.LayoutParams(util.matchparent, util.wrapcontent);
			this.lp2 = new LinearLayout.LayoutParams(lp1);
		}
		
		@Override
		public View getView(int p, View old, ViewGroup parent)
		{
			View v = buildView(p, old, parent);
			v.setPadding(5, 5, 5, 5);
			return v;
		}
		
		public View buildView(int p, View old, ViewGroup parent)
		{
			View out;
			if(p == 0) //header
			{
				TextView tv = old != null && old.getTag() == headerTag? (TextView)old : new TextView(ma);
				tv.setGravity(Gravity.CENTER);
				tv.setPadding(5, 5, 5, 5);
				tv.setLayoutParams(lp1);
				String text = "No articles " + (isSearch? "found." : "in this category.");
				if(data != null && data.rowcount() > 0) 
				{
					if(isSearch) text = "Search results";
					else text = "Viewing category: " + (category.length() == 0? "All" : category);
				}
				tv.setText(text);
				tv.setTextColor(Color.BLACK);
				tv.setTag(headerTag);
				tv.setOnClickListener(this);
				out = tv;
			}
			else if(p == getCount() - 1) //footer -- "get more"
			{
				TextView tv = (old != null && old.getTag() == footerTag)? (TextView)old : new TextView(ma);
				tv.setGravity(Gravity.CENTER);
				tv.setPadding(5, 5, 5, 5);
				tv.setLayoutParams(lp1);
				tv.setText(moreAvailable? "Get more" : "No more articles available");
				tv.setTextColor(moreAvailable? Color.RED : Color.GRAY);
				tv.setTag(footerTag);
				tv.setOnClickListener(this);
				tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
				out = tv;
			}
			else if((p + 1) % adFreq == 0) //every 'adfreq' rows, we display an ad
			{
				if(old != null && old.getTag() == adTag) out = old;
				else
				{
					LinearLayout ll = new LinearLayout(ma); //replacable unit for ad (starts at 1 * 1)
					ll.setLayoutParams(lp1);
					// Starts at 1x1; AdContainer then resizes these params to its banner size.
					LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(1, 1);
					ll.setGravity(Gravity.CENTER);
					AdContainer ac = new AdContainer(ma, lp3); //ad may replace this view with an "alternative banner"
					ll.addView(ac);
					ll.setTag(adTag);
					out = ll;
				}
			}
			else //article row -- index shifted by the header and the ad rows before it
			{
				ArticleRowLayout arl = old != null && old instanceof ArticleRowLayout? (ArticleRowLayout)old : new ArticleRowLayout(ma);
				TextView ttlL = arl.ttlL;
				TextView excerptL = arl.excerptL;
				TextView dateL = arl.dateL;
				
				int row = p;
				// Subtracts one for each ad position before p. For example, p = 10 gives row 9,
				// and minus the header gives row 8.
				for(int i = adFreq - 1; i < p; i += adFreq)row--;
				row--; //account for header
				
				CharSequence ttlT = data.getString(row, "Title").trim();
				ttlT = Html.fromHtml("<b>" + ttlT + "</b>");
				String excerptT = util.collapseSpaces(data.getString(row, "Excerpt").trim());

				// Date is stored in seconds. "1300000000" becomes 1300000000000 ms, and a
				// non-numeric value throws.
				long dateLong = Long.parseLong(data.getString(row, "Date")) * 1000;
				String dateT = util.formatunixtime(dateLong);
				dateT += "\nCategory: " + data.getString(row, "catname");

				ttlL.setText(ttlT);
				excerptL.setText(excerptT);
				dateL.setText(dateT);
				
				for(View v: new View[]{arl, ttlL, excerptL, dateL})
				{
					v.setOnClickListener(this);
					// Child views carry seeParentTag so onClick redirects them to the row. The row
					// itself keeps a null tag so it is not mistaken for header, footer or ad.
					v.setTag(v == arl? null : seeParentTag);
				}
				arl.row = row;
				
				out = arl;
			}
			return out;
		}
		
		@Override
		public long getItemId(int p) {
			return p;
		}

		@Override
		public Object getItem(int p) {
			return p;
		}

		@Override
		public int getCount() {
			// With no data, only the header exists. An ad follows every 9 rows that another row
			// follows, so for 25 rows the count is 25 + 2 + 2 = 29.
			return data == null? 1 : data.rowcount() + data.rowcount() / (adFreq - 1) + 2; //one row for header and one for footer, plus number of ad rows
		}

		@Override
		public int getViewTypeCount() {
			// Must cover the values 0-3 returned by getItemViewType, so recycled views come back
			// as the same kind.
			return 4; //header, footer, ad, row
		}
		
		@Override
		public int getItemViewType(int p)
		{
			return p == 0? 0 : p == getCount() - 1? 1 : (p + 1) % adFreq == 0? 2 : 3;
		}

		@Override
		public void onClick(View v) 
		{
			if(v.getTag() == seeParentTag) v = (View)v.getParent();
			if(v instanceof ArticleRowLayout)
			{
				int row = ((ArticleRowLayout)v).row;
				String cat = data.getString(row, "catname");
				// The trailing "r" marks radio categories, whose object tag is stripped in
				// onDBResponse.
				new DBDownloader("spSelectPost", new String[]{data.getString(row, "id")}, new String[]{"num"}, "", false, ArticleTable.this, "article" + (cat.toLowerCase().contains("radio")? "r" : ""), ma);
			}
			else if(v.getTag() == footerTag)
			{
				// Runs even when moreAvailable is false.
				loadMore();
			}
		}
	}
}
