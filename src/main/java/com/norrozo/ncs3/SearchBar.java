/*
 * A horizontal bar with a home icon, a single-line query field and a Search button. A search,
 * started by the button or by Enter or D-pad centre in the field, opens an ArticleTable for the
 * query, and the home icon returns the history to its home view.
 */
package com.norrozo.ncs3;

import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;

public class SearchBar extends LinearLayout implements View.OnClickListener, View.OnKeyListener{
	private ImageView homeButton;
	private EditText bar;
	private Button searchButton;
	private Util util;
	private MainActivity ma;
	
	public SearchBar(MainActivity activity) {
		super(activity);
		this.ma = activity;
		this.util = Util.get(ma);
		try {
			homeButton = new ImageView(ma);
			AssetManager assets = activity.getAssets();
			// If the icon asset cannot be opened, the stack trace is printed and no home icon is
			// added, but the rest of the bar is still built.
			homeButton.setImageBitmap(BitmapFactory.decodeStream(assets.open("Images/Home_Button_Up.png")));
			homeButton.setLayoutParams(new LinearLayout.LayoutParams(util.wrapcontent, util.wrapcontent));
			homeButton.setOnClickListener(this);
			this.addView(homeButton);
		} catch (IOException e) {
			e.printStackTrace();
		}
		bar = new EditText(activity);
		// Width 1 with weight 1 makes the field take all the width left over after the icon and
		// the button.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(1, util.wrapcontent);
		lp1.weight = 1;
		bar.setLayoutParams(lp1);
		bar.setSingleLine(true);
		bar.setOnKeyListener(this);
		this.addView(bar);
		searchButton = new Button(activity);
		searchButton.setText("Search");
		searchButton.setLayoutParams(new LinearLayout.LayoutParams(util.wrapcontent, util.wrapcontent));
		this.addView(searchButton);
		searchButton.setOnClickListener(this);
		this.setGravity(Gravity.CENTER_VERTICAL);
	}

	@Override
	public void onClick(View v) {
		if(v == searchButton){
			// Commas become '|', so "virus,phishing" is sent as "virus|phishing". It is passed
			// with a null category and true.
			String query = bar.getText().toString().replace(',', '|');
			new ArticleTable(ma, null, query, true);
		}
		if(v == homeButton){
			HistoryManagerView.get(ma).goHome();
		}
	}

	@Override
	public boolean onKey(View v, int key, KeyEvent ke) {
		// Only key-up is handled, so one press starts one search. Both keys go through
		// onClick(searchButton) and are consumed; every other key is passed on by returning false.
		if(v == bar && ke.getAction() == KeyEvent.ACTION_UP){
			switch(key){
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				onClick(searchButton);
				return true;
			}
		}
		return false;
	}

}
