/*
 * A WebView for the main activity that shows a modal spinner while content loads, sends some links
 * to other apps and shows a bundled error page when a load fails. The inner client WVC drives the
 * one shared ProgressDialog: page starts and followed links show it, and page finishes, errors and
 * side tasks dismiss it. Playlist links from one radio host are fetched through a Handler, and the
 * first .mp3 entry is downloaded through Util and opened in an audio player. Links with the
 * youtube scheme and direct .mp3 links also leave the WebView.
 */
package com.norrozo.ncs3;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;

public class WebPage extends WebView implements View.OnTouchListener {
    private final MainActivity activity;
    private final ProgressDialog pd;
    /**
     * Anonymous inner classes such as the Stop listener use self to reach this view, because
     * inside them `this` means the listener.
     */
    private final WebPage self = this;
    private final Util util;

    @SuppressWarnings("deprecation")
    public WebPage(final MainActivity activity) {
        super (activity);
        this.activity = activity;
        this.util = Util.get(activity);
        // Back cannot cancel the spinner. The Stop button dismisses it and halts the load, and the
        // client callbacks below dismiss it in other cases.
        this.pd = new ProgressDialog(activity) {{
            setIndeterminate(true);
            setProgressStyle(STYLE_SPINNER);
            setCancelable(false);
            setMessage("Loading...");
            setButton(BUTTON_NEUTRAL, "Stop", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    self.stopLoading();
                    dialog.dismiss();
                }
            });
        }};
        WebSettings wvs = getSettings();
        wvs.setJavaScriptEnabled(true);
        wvs.setPluginsEnabled(true);
        wvs.setSupportZoom(true);
        wvs.setBuiltInZoomControls(true);
        wvs.setMinimumFontSize(18);
        setOnTouchListener(this);

        setWebViewClient(new WVC());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only down and up events request focus, so a tap on an unfocused page gives it focus.
        // Returning false passes the event on to the WebView, so scrolling, zoom and link taps
        // still work.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_UP:
            if (!v.hasFocus()) {
                v.requestFocus();
            }
        }
        return false;
    }

    /**
     * Goes back in history if possible, otherwise clears the page.
     * @return true if it went back
     */
    public boolean goBackOrClear() {
        if (canGoBack()) {
            goBack();
            return true;
        } else {
            // With no history, an empty plain-text page replaces the content, and false tells the
            // caller that nothing was popped.
            loadData("", "text/plain", "utf-8");
            return false;
        }
    }

    class WVC extends WebViewClient {

        /**
         * Reads the error page from the assets and fills its format placeholder with the home
         * address. The markup is percent-encoded because loadData expects URL-encoded data, so
         * characters such as # or % are not misread.
         */
        private final Handler errorHandler = new Handler() {
            @Override public void handleMessage(Message msg) {
                try {
                    InputStream is = activity.getAssets().open("other/error_page.htm");
                    // The buffer is sized from available(), and only the y bytes actually read
                    // become text.
                    byte[] buf = new byte[is.available()];
                    int y = is.read(buf);
                    String html = new String(buf, 0, y);
                    html = Uri.encode(String.format(html, "http://ncs-home.example/"));
                    self.loadData(html, "text/html", "utf-8");
                } catch (IOException ex) {
                }
            }
        };

        private final Handler m3uHandler = new Handler() {
            @Override public void handleMessage(Message msg) {
                try {
                    URL url = new URL(msg.obj.toString());
                    URLConnection conn = url.openConnection();
                    InputStream is = conn.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is,
                            Charset.forName("windows-1252")));
                    // play the first .mp3 entry of the playlist
                    String addr;
                    while ((addr = br.readLine()) != null) {
                        if (addr.contains(".mp3")) {
                            File tmp = util.downloadToTemp(addr, ".mp3");
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(tmp), "audio/*");
                            activity.startActivity(intent);
                            break;
                        }
                    }
                } catch (Exception e) {
                    new AlertDialog.Builder(activity)
                        .setTitle("Sorry!")
                        .setMessage("Could not connect to server")
                        .setNeutralButton("Close", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();
                }
                // Runs after both success and failure, closing the spinner that
                // shouldOverrideUrlLoading opened.
                pd.dismiss();
            }
        };

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (url.startsWith("vnd.youtube")) {
                url.compareTo("");
            }
            // Shown for every page start and dismissed in onPageFinished or onReceivedError.
            WebPage.this.pd.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            WebPage.this.pd.dismiss();
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            WebPage.this.pd.dismiss();
            try {
                // Stopping and clearing can throw, and failures here are ignored so the error page
                // is still posted.
                view.stopLoading();
                view.clearView();
            } catch (Exception ex) {
            }
            // Posting with zero delay runs loadData after this callback returns rather than inside
            // it.
            errorHandler.sendMessageDelayed(new Message(), 0);
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String addr) {
            if (addr.startsWith("http://www.blogtalkradio.com") && addr.contains("OutputType=m3u")) {
                pd.show();
                Message msg = new Message();
                msg.obj = addr;
                m3uHandler.sendMessageDelayed(msg, 100);
                return true;
            } else if (addr.startsWith("vnd.youtube")) {
                Intent vids = new Intent(Intent.ACTION_VIEW, Uri.parse(addr));
                activity.startActivity(vids);

                return true;
            } else if (addr.endsWith(".mp3")) {
                pd.show();
                // The callback receives the saved file's name in the app's private files
                // directory. The callback dismisses the spinner, and the file is marked for
                // deletion when the process exits.
                util.saveFile(activity, addr, new Util.FileCallback() {
                    @Override public void fileSaved(String name) {
                        pd.dismiss();
                        try {
                            File f = activity.getFileStreamPath(name);
                            Uri u = Uri.fromFile(f);
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setDataAndType(u, "audio/*");
                            activity.startActivity(i);
                            f.deleteOnExit();
                        } catch (Exception e) {
                            util.createDialog("Error", "Couldn't start playback");
                        }
                    }
                });
                return true;
            }
            // Any other URL is loaded by the WebView itself, so the spinner opens here and a later
            // page finish or error closes it.
            pd.show();
            return false;
        }
    }
}
