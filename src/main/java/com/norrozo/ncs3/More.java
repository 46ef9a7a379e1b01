/*
 * Builds the scrollable "More" screen: a vertical stack of collapsible sections (notification
 * settings, About Us, Help) followed by a list of social-media links. The About Us and Help texts
 * arrive asynchronously through DBDownloader, and onDBResponse matches each result's tag to the
 * TextView placeholder it fills. The notification section loads the categories for the saved
 * email, shows them as checkboxes, and on Submit sends the checked category IDs, the email and the
 * last known location, then saves the email. Tapping a link row pushes a new WebPage onto
 * HistoryManagerView and loads that row's URL into it.
 */
package com.norrozo.ncs3;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

class More extends LinearLayout implements DBDownloader.DBCallback{
	private MainActivity ma;
	private TextView aboutUs, help;
	private LinearLayout links;
	private LinearLayout.LayoutParams widerowlp;
	private LinearLayout.LayoutParams wraplp;
	/**
	 * Shared by every boxed view that arrives without its own layout params, so one LayoutParams
	 * object can end up attached to several sections.
	 */
	private LinearLayout.LayoutParams boxedViewLP;
	private Util util;
	private CategoryNotifications categoryNotifications;
	
	/**
	 * Private, so getView is the only way to create the screen, and it always wraps the screen in
	 * a ScrollView.
	 */
	private More(MainActivity activity){
		super(activity);
		setOrientation(VERTICAL);
		util = Util.get(activity);
		ma = activity;
		// These params and util must be assigned before CategoryNotifications and ToggleBox are
		// constructed, because both constructors read them.
		widerowlp = new LinearLayout.LayoutParams(util.matchparent, util.wrapcontent);
		wraplp = new LinearLayout.LayoutParams(util.wrapcontent, util.wrapcontent);
		boxedViewLP = new LinearLayout.LayoutParams(util.matchparent, util.wrapcontent);
		boxedViewLP.leftMargin = 5;
		this.categoryNotifications = new CategoryNotifications();
		ToggleBox cnTB = new ToggleBox("Notification Settings", categoryNotifications);
		addView(cnTB);
		aboutUs = new TextView(ma);
		aboutUs.setText("About Us is loading");
		aboutUs.setTextColor(Color.BLACK);
		ToggleBox aboutTB = new ToggleBox("About Us", aboutUs);
		addView(aboutTB);
		// The aboutUs TextView is already assigned when this request starts, so the callback
		// always has a field to write into. The "aboutUs" tag is what onDBResponse matches.
		new DBDownloader("spSelectHelp", new String[]{"androidAboutUs"}, new String[]{"string"}, "", false, this, "aboutUs", ma, false);
		help = new TextView(ma);
		help.setText("Help is loading.");
		help.setTextColor(Color.BLACK);
		ToggleBox helpTB = new ToggleBox("Help", help);
		addView(helpTB);
		// Same pattern as About Us; the "help" tag routes the result to the help TextView.
		new DBDownloader("spSelectHelp", new String[]{"androidhelp"}, new String[]{"string"}, "", false, this, "help", ma, false);
		TextView linksHeader = new TextView(ma);
		linksHeader.setText("Please visit one of our Twitter or Facebook pages.");
		linksHeader.setTextColor(Color.BLACK);
		addView(linksHeader);
		links = getLinksView();
		addView(links);
	}
	
	private LinearLayout getLinksView(){
		class LinkData{
			String img, text, url;
			LinkData(String img, String text, String url){
				this.img = img;
				// Two leading spaces keep the label text from touching the icon placed to its
				// left.
				this.text = "  " + text;
				this.url = url;
			}
		}
		ArrayList<LinkData> links = new ArrayList<LinkData>();
		links.add(new LinkData("twitter.png", "National Cyber Security", "http://mobile.twitter.com/example_news"));
		links.add(new LinkData("facebook.png", "National Cyber Security", "https://www.facebook.com/pages/Example-News/100000000000001"));
		links.add(new LinkData("twitter.png", "LocatePC", "http://mobile.twitter.com/example_tracker"));
		links.add(new LinkData("facebook.png", "LocatePC", "https://www.facebook.com/pages/Example-Tracker/100000000000002"));
		links.add(new LinkData("twitter.png", "Our CEO", "http://mobile.twitter.com/example_ceo"));
		links.add(new LinkData("facebook.png", "Our CEO", "https://www.facebook.com/ExampleCeoPage"));
		links.add(new LinkData("twitter.png", "Spoofem", "http://mobile.twitter.com/example_caller"));
		links.add(new LinkData("twitter.png", "Hi-Tech Crime Solutions", "http://mobile.twitter.com/example_labs"));
		links.add(new LinkData("facebook.png", "Example Company", "http://www.facebook.com/pages/Example-Company/100000000000003?v=info"));
		links.add(new LinkData("twitter.png", "Stolen Computer Alert", "http://mobile.twitter.com/example_recovery"));
		AssetManager assets = ma.getAssets();
		LinearLayout out = new LinearLayout(ma);
		out.setOrientation(VERTICAL);
		// ld is final so each row's click listener captures that row's own URL.
		for(final LinkData ld : links){
			LinearLayout ll = new LinearLayout(ma);
			ll.setOrientation(HORIZONTAL);
			ll.setGravity(Gravity.CENTER_VERTICAL);
			ImageView iv = new ImageView(ma);
			try {
				// Icons come from the assets "Images/" folder. On IOException the stack trace is
				// printed and the row is still added, with an empty icon.
				iv.setImageBitmap(BitmapFactory.decodeStream(assets.open("Images/" + ld.img)));
			} catch (IOException e) {
				e.printStackTrace();
			}
			iv.setLayoutParams(wraplp);
			TextView tv = new TextView(ma);
			tv.setTextColor(Color.BLACK);
			tv.setText(ld.text);
			tv.setLayoutParams(wraplp);
			ll.addView(iv);
			ll.addView(tv);
			ll.setLayoutParams(widerowlp);
			ll.setPadding(3, 0, 0, 3);
			// One listener is shared by the icon, the text and the whole row, so a tap anywhere on
			// the row opens the link. The WebPage is pushed onto the history before its URL is
			// loaded.
			View.OnClickListener ocl = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WebPage wp = new WebPage(ma);
					HistoryManagerView.get(ma).push(wp);
					wp.loadUrl(ld.url);
				}
			};
			iv.setOnClickListener(ocl);
			tv.setOnClickListener(ocl);
			ll.setOnClickListener(ocl);
			out.addView(ll);
		}
		out.setLayoutParams(widerowlp);
		return out;
	}
	
	static View getView(MainActivity ma){
		ScrollView sv = new ScrollView(ma);
		More m = new More(ma);
		sv.addView(m);
		Util util = Util.get(ma);
		// FrameLayout params are used because the parent is a ScrollView. Wrap-content height lets
		// the content grow taller than the screen and scroll.
		m.setLayoutParams(new FrameLayout.LayoutParams(util.matchparent, util.wrapcontent));
		return sv;
	}
	
	@Override
	public void onDBResponse(DBDownloader.DBResult r) {
		// Results are handled only when handleErrors returns true. A null string is replaced by a
		// "not found" message instead of being shown as empty.
		if(DBDownloader.handleErrors(r, ma)){
			if(r.getTag().equals("help")){
				String s = r.getString();
				if(s == null)
					s = "Help not found.";
				help.setText(s);
			}else if(r.getTag().equals("aboutUs")){
				String s = r.getString();
				if(s == null)
					s = "About Us not found.";
				aboutUs.setText(s);
			}
		}
	}
	
	/**
	 * A header button above a boxed view; each tap on the header flips the view between GONE and
	 * VISIBLE, and the view starts hidden.
	 */
	private class ToggleBox extends LinearLayout implements android.view.View.OnClickListener{
		private View view;
		ToggleBox(String name, View boxedView){
			super(ma);
			setOrientation(VERTICAL);
			this.view = boxedView;
			Button header = new Button(ma);
			header.setTextColor(Color.BLACK);
			header.setText(name);
			header.setOnClickListener(this);
			header.setGravity(Gravity.CENTER);
			addView(header);
			boxedView.setVisibility(View.GONE);
			// A view that already has layout params keeps them. CategoryNotifications and the two
			// TextViews set none, so all three get boxedViewLP.
			if(boxedView.getLayoutParams() == null)
				boxedView.setLayoutParams(boxedViewLP);
			addView(boxedView);
			setLayoutParams(widerowlp);
		}
		
		public void onClick(View v){
			view.setVisibility(view.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		}
	}
	
	class CategoryNotifications extends LinearLayout implements DBDownloader.DBCallback, View.OnClickListener{

		EditText email;
		LinearLayout categoryList;
		/**
		 * Stays null until the category list arrives; onClick checks this to refuse a submit made
		 * before loading has finished.
		 */
		CheckBox[] checks;
		Button submit;
		
		CategoryNotifications(){
			super(ma);
			setOrientation(VERTICAL);
			
			TextView emailLabel = new TextView(ma);
			emailLabel.setTextColor(Color.BLACK);
			emailLabel.setText("Email to send notifications to:");
			emailLabel.setLayoutParams(widerowlp);
			addView(emailLabel);
			
			email = new EditText(ma);
			email.setSingleLine(true);
			// Fixed width of 300 pixels rather than a layout constant.
			email.setLayoutParams(new LinearLayout.LayoutParams(300, util.wrapcontent));
			addView(email);
			// The field is pre-filled from the saved "settingsEmail" file; any read failure leaves
			// it empty.
			try{
				email.setText(util.readFile("settingsEmail"));
			}catch(IOException e){
				email.setText("");
			}
			
			TextView listLabel = new TextView(ma);
			listLabel.setTextColor(Color.BLACK);
			listLabel.setText("Select categories for which you want to be notified of new articles, then click Submit:");
			listLabel.setLayoutParams(widerowlp);
			addView(listLabel);
			
			categoryList = new LinearLayout(ma);
			categoryList.setOrientation(VERTICAL);
			categoryList.setLayoutParams(widerowlp);
			addView(categoryList);
			TextView notDoneYet = new TextView(ma);
			notDoneYet.setTextColor(Color.BLACK);
			notDoneYet.setText("The list of news categories is loading.");
			notDoneYet.setLayoutParams(widerowlp);
			categoryList.addView(notDoneYet);			

			submit = new Button(ma);
			submit.setText("Submit");
			submit.setLayoutParams(wraplp);
			submit.setOnClickListener(this);
			addView(submit);

			// Concatenating with "" turns the Editable into a String.
			String emailS = ""+email.getText();
			// When no email has been saved, a fixed non-empty placeholder is sent in its place, so
			// the request never carries an empty parameter.
			if(emailS.length() == 0)
				emailS = "345972356923456923523475624";
			new DBDownloader("spSelectAllCategories2", new String[]{emailS}, new String[]{"string"}, "", false, this, "getcategories", ma, false);
		}
		
		@Override
		public void onDBResponse(DBDownloader.DBResult r) {
			if(DBDownloader.handleErrors(r, ma)){
				if(r.getTag().equals("getcategories")){
					categoryList.removeAllViews();
					// The loading message is removed and the array is sized to the row count. Each
					// checkbox is tagged with its row's id and is checked unless "selected" is
					// "0". A null or empty value counts as "0", so "1" gives checked and null
					// gives unchecked.
					checks = new CheckBox[r.rowcount()];
					for(int i = 0; i < r.rowcount(); i ++){
						String selected = r.getString(i, "selected");
						if(selected == null || selected.length() == 0)
							selected = "0";
						CheckBox cb = new CheckBox(ma);
						cb.setText(r.getString(i, "name"));
						cb.setTextColor(Color.BLACK);
						cb.setChecked(!selected.equals("0"));
						cb.setTag(r.getString(i, "id"));
						cb.setLayoutParams(wraplp);
						categoryList.addView(cb);
						checks[i] = cb;
					}
				}else if(r.getTag().equals("updateFollowed")){
					// The "updateFollowed" tag belongs to the request sent from onClick; a
					// successful reply only shows a confirmation dialog.
					util.createDialog("Success", "Category settings updated");
				}
			}
		}

		@Override
		public void onClick(View v) {
			if(v == submit){
				String emailS = ""+email.getText();
				if(emailS.length() == 0){
					util.createDialog("Error", "Email address is empty.");
				}else if(emailS.contains("@") == false || emailS.contains(".") == false){
					util.createDialog("Error", "Email address is not in the right format.");
				}else if(checks == null){
					util.createDialog("Error", "The list of news categories is loading.");
				}else{
					// Each checked tag is appended with a leading comma, and the first character
					// is then removed. With IDs 3 and 7 checked, ",3,7" becomes "3,7"; with none
					// checked the string stays empty.
					StringBuilder idSB = new StringBuilder();
					for(CheckBox cb : checks)
						if(cb.isChecked())
							idSB.append(","+cb.getTag());
					if(idSB.length() > 0)
						idSB.replace(0, 1, "");
					String IDs = idSB+"";
					LocationManager locman = (LocationManager)ma.getSystemService(Context.LOCATION_SERVICE);
					Criteria criteria = new Criteria();
					// Passing false lets a disabled provider be chosen. Its last known fix
					// supplies the latitude and longitude sent as the two "num" parameters; with no
					// provider or no fix, both are sent empty.
					String provider = locman.getBestProvider(criteria, false);
					Location loc = provider == null ? null : locman.getLastKnownLocation(provider);
					new DBDownloader("spUpdateFollowedCategories", new String[]{emailS, IDs, loc == null ? "" : ""+loc.getLatitude(), loc == null ? "" : ""+loc.getLongitude()}, "string string num num".split(" "), "", false, this, "updateFollowed", ma);
					// The email is saved after the request has already been started, whatever its
					// outcome; a save failure only shows a dialog.
					try {
						util.saveFile("settingsEmail", emailS);
					} catch (IOException e) {
						util.createDialog("Error", "Error while saving email address.");
					}
				}
			}
		}

	}

}
