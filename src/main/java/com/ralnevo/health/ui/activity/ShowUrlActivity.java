/*
 * Displays a web page from the intent's data URI in a WebView with JavaScript on and file-URL
 * cross access off. When the activity is recreated, it restores the WebView's saved state instead
 * of reloading. Cookie syncing starts in onResume, stops in onStop, and is flushed when a page
 * reaches full progress. When the "type" extra is "1", a button starts a photo flow:
 * ChangeHeadDialogActivity returns a picture and tags, and ReleaseActivity is started with them.
 * Success there makes this activity return RESULT_OK with "type" "1" and finish.
 */
package com.ralnevo.health.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ralnevo.health.R;
import com.ralnevo.health.entity.TagBean;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 显示Html Activity
 */
public class ShowUrlActivity extends BaseActivity implements View.OnClickListener {

    static final String LOGTAG = "HTMLViewerActivity";
    public static final String TITLE = "title";
    static final int MAXFILESIZE = 8096;
    private WebView mWebView;
    private String mTitle;
    
    private TextView tv_btn;
    private String type;

    /**
     * URLs matching this pattern are loaded inside the WebView; all others are
     * intercepted.
     */
    public final static Pattern ACCEPTED_URI_SCHEMA = Pattern.compile( "(?i)((?:http|https|file):\\/\\/|(?:inline|data|about|javascript):|(?:.*:.*@))(.*)");
    
    /**
     * Request code for ChangeHeadDialogActivity. CODE_RELEASE below identifies the ReleaseActivity
     * result.
     */
    public int CODE_TAKEPHOTO = 1000;// 照相
    private File tempfile;
    private String takePhotoUrl = "";// 照相返回的图片路径
    
    public int CODE_RELEASE = 2000; // 显示照片界面

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        initActionBar("详情");
        super.onCreate(savedInstanceState);
        CookieSyncManager.createInstance(this);
        setContentView(R.layout.activity_webview);
        
        mWebView = (WebView) findViewById(R.id.webview);
        type = getIntent().getStringExtra("type");
        tv_btn = (TextView) findViewById(R.id.tv_button);
        // The button is shown only when "type" is exactly "1"; any other value, or none, hides it.
        if(!TextUtils.isEmpty(type)&&"1".equals(type)){
        	tv_btn.setVisibility(View.VISIBLE);
        	tv_btn.setOnClickListener(this);
        }else{
        	tv_btn.setVisibility(View.GONE);
        }
        mWebView.setWebChromeClient(new WebChrome());
        mWebView.setWebViewClient(mWebViewClient);
      
        // configure the webview
        WebSettings s = mWebView.getSettings();
        s.setUseWideViewPort(true);
        s.setSupportZoom(true);
        s.setSaveFormData(false);
        s.setBlockNetworkLoads(false); // default
        s.setJavaScriptEnabled(true);
        s.setAllowFileAccessFromFileURLs(false);
        s.setAllowUniversalAccessFromFileURLs(false);

        // On recreation the saved history is restored and the intent URI is not reloaded. mTitle
        // is read from the intent only on a fresh start.
        if (savedInstanceState != null) {
            mWebView.restoreState(savedInstanceState);
        } else {
            Intent intent = getIntent();
            // If there is an intent, load it
            if (intent.getData() != null) {
                Uri uri = intent.getData();
                mWebView.loadUrl(uri.toString());
            }
            mTitle = intent.getStringExtra(TITLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CookieSyncManager.getInstance().startSync();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the WebView's back/forward state so that onCreate can restore it.
        mWebView.saveState(outState);
    }

    protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView history when it can. Every key returns true, whether it
        // was handled or not.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            }
        }
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after the activity's own teardown and must not be used
        // afterwards.
        mWebView.destroy();
    }

    private final WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	return !ACCEPTED_URI_SCHEMA.matcher(url).matches();
        }
        
    };

    class WebChrome extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (TextUtils.isEmpty(mTitle)) {
                if (!TextUtils.isEmpty(title)) {
                }
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Activities and WebViews measure progress with different scales.
            // The progress meter will automatically disappear when we reach
            // 100%
            getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
            if (newProgress == 100) {
                // Flushes cookies once loading completes.
                CookieSyncManager.getInstance().sync();
            }
        }

    }

	@Override
	public void onClick(View v) {
		// Any click routed to this listener launches the photo picker; tv_btn is the only view
		// that registers it.
		startActivityForResult(new Intent(ShowUrlActivity.this,ChangeHeadDialogActivity.class), CODE_TAKEPHOTO);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (CODE_TAKEPHOTO == requestCode) {
			if (RESULT_OK == resultCode) {
				// The file and picture path come from static fields on ChangeHeadDialogActivity,
				// while the tag list comes from the result intent. All three are passed on to
				// ReleaseActivity.
				tempfile = ChangeHeadDialogActivity.tempfile;
				takePhotoUrl = ChangeHeadDialogActivity.picUrl;
				@SuppressWarnings("unchecked")
				List<TagBean> listTagBean = (List<TagBean>) data
						.getSerializableExtra("listTagBean");

				Intent intent = new Intent(ShowUrlActivity.this,
						ReleaseActivity.class);

				Bundle bundle = new Bundle();
				bundle.putSerializable("tempfile", tempfile);
				bundle.putString("takePhotoUrl", takePhotoUrl);
				bundle.putSerializable("listTagBean",
						(Serializable) listTagBean);
				intent.putExtras(bundle);

				startActivityForResult(intent, CODE_RELEASE);
			}
		} else if (CODE_RELEASE == requestCode) {
			// Results other than RESULT_OK leave this activity open and set no result.
			if (RESULT_OK == resultCode) {
				Intent intent = new Intent();
				intent.putExtra("type", "1");
				setResult(RESULT_OK, intent);

				finish();
			}
		}

	}
}
