/*
 * Shows an article as a bold title above a web page of its HTML content. Width and height
 * attributes of embedded objects are forced to 250 before loading. clear swaps the page for a
 * plain text prompt, and goBack returns what the page's goBackOrClear reports.
 */
package com.norrozo.ncs3;

import android.graphics.Color;
import android.text.Html;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.URLEncoder;

public class Article extends LinearLayout
{
	private WebPage wv;
	private TextView ttl;
	private MainActivity ma;
	private Util util;
	public Article(MainActivity a, String html, String title)
	{
		super(a);
		setOrientation(LinearLayout.VERTICAL);
		ma = a;
		util = Util.get(ma);
		ttl = new TextView(ma);
		wv = new WebPage(ma);
		ttl.setTextColor(Color.BLACK);
		ttl.setPadding(5, 0, 5, 0);
		ttl.setLayoutParams(new LayoutParams(util.matchparent, util.wrapcontent));
		wv.setLayoutParams(new LayoutParams(util.matchparent, util.matchparent));
		addView(ttl);
		addView(wv);
		// The title is parsed as HTML, so markup inside it renders rather than showing as text.
		ttl.setText(Html.fromHtml("<b>" + title + "</b>"));
		if(html.contains("<object")) //set embedded object sizes to 250 x 250
		{
			// The replacement text is percent-encoded; loadData takes URL-encoded data and decodes
			// it, so the page receives width="250".
			html = html.replaceAll("width=\"\\d*?\"", URLEncoder.encode("width=\"250\""));
			// The lazy digit run still covers every digit, since the closing quote must follow; an
			// empty height="" is replaced too.
			html = html.replaceAll("height=\"\\d*?\"", URLEncoder.encode("height=\"250\""));
		}
		wv.loadData(html, "text/html", "utf-8");
	}
	
	public void clear()
	{
		wv.loadData("Please press the back button", "text/plain", "utf-8");
	}
	
	public boolean goBack()
	{
		return wv.goBackOrClear();
	}
}
