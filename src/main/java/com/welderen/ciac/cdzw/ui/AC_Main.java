/*
 * Hosts the app's web front end in a single WebView and bridges it to native features. onCreate
 * requests permissions and registers a receiver for location, connectivity and login broadcasts.
 * initWebView then sets up the view, exposes AdvancedInterface to pages as WebViewApp, loads the
 * home URL and starts the token request that leads to the version check. Page finishes, broadcasts
 * and the back key share state: the city name pushed into the page, a counter of in-domain
 * external navigations, and flags for the splash image and location. onDestroy clears cookies,
 * destroys the WebView and unregisters the receiver.
 */
package com.welderen.ciac.cdzw.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixdevia.update.UpdateHelper;
import com.welderen.ciac.cdzw.R;
import com.welderen.ciac.cdzw.base.MyApplication;
import com.welderen.ciac.cdzw.constants.Constants;
import com.welderen.ciac.cdzw.interfc.AdvancedInterface;
import com.welderen.ciac.cdzw.util.SPUtils;
import com.welderen.ciac.cdzw.util.StatusBarCompat;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;
import com.belrizo.lib.base.utils.StringUtil;
import com.pelronor.si.cd.bus.CdSi;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AC_Main extends Activity implements AdvancedInterface.IWebListener {
	/**
	 * The receiver below listens for this action, and its "Data" extra carries the located city
	 * name.
	 */
	public static final String ACTION_POSITIONING_FINISH = "Action_Positioning_Finish";//自定义全局广播
	private HashMap<String, String> titles  = new HashMap<>();
	/**
	 * Set by getClientToken and passed on to checkVersionCode.
	 */
	private String token;	// HTTP获取Token的返回值

	@ViewInject(R.id.web_view)
	 WebView webView ;

	@ViewInject(R.id.flayout_root)		// 根视图
	private FrameLayout flayout_root;

	@ViewInject(R.id.flayout_content)	// 内容视图
	private FrameLayout flayout_content;

	@ViewInject(R.id.img_splash)	// 欢迎界面
	private ImageView img_splash;

    boolean isRelease = true; // true 生产环境/ false 测试环境
	/**
	 * Field initializers run in declaration order, so isRelease is already set here, and
	 * MyApplication.ctx must exist before this activity is constructed. A saved "url_root"
	 * preference overrides the default. The root ends with a colon, so each URL below appends only
	 * a port and path.
	 */
	private String url_root = MyApplication.ctx.getSharedPreferences("settings", Context.MODE_PRIVATE)
			.getString("url_root", isRelease ? "http://203.0.113.10:" :"http://203.0.113.20:");
	/**
	 * Each service has its own port under url_root. In release mode the token endpoint is url_root
	 * + "8680/token"; in test mode it is url_root + "81/token".
	 */
	private String url_token = isRelease ? url_root + "8680/token" :url_root + "81/token";
	private String url_update = isRelease ? url_root + "8780/api/VersionUpdate/GetVersionUpdate" :url_root + "83/api/VersionUpdate/GetVersionUpdate";
	/**
	 * Home page: it is loaded first, reloaded when the network returns, and counted in
	 * onPageFinished to decide when the splash image hides.
	 */
	private String url = isRelease ? url_root + "8786/" : url_root + "84/";
	private String errUrl = "file:///android_asset/www/timeout.html";
	private String localHome = "file:///android_asset/home.html";

    /**
     * Raised for each in-domain link outside url_root and lowered by the back key, so back steps
     * through page history while the count is above zero.
     */
    public int exturl_count;  // 用户是否有外部URL操作 通过点击链接进入
	boolean isLoadingFinish;
	boolean isFirstLogin = true;
	boolean isFirstLoadFinish  = true;
	/**
	 * Set when the location broadcast arrives; until then every page finish starts another
	 * location request.
	 */
	private boolean islocationSuccress; // 定位成功标志位

	Context ctx;
	Tencent mTencent; // QQ API
	IWXAPI api_wx; // 微信API

	private AdvancedInterface jsItfs;
	/**
	 * Static, so the two-second double-press window in exitApp is shared by every instance of the
	 * activity.
	 */
	private static Boolean isExit = false;
	private MyWebLoadingFinish loadingFinishReceiver;
	private String currentCityName;
	/**
	 * Counts finishes of exactly url; the splash hides when it reaches 2.
	 */
	private int finishCount;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		setContentView(R.layout.activity_main);
		x.view().inject(this);

		requestPerms(PERMISSIONS_STORAGE,REQUEST_EXTERNAL_STORAGE); // 请求所需权限
		 
		//注册获取广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_POSITIONING_FINISH);  //是否定位成功
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);  //监听网络的切换
		filter.addAction(CdSi.CDSILOGIN_ACTION);  //登录事件
		loadingFinishReceiver = new MyWebLoadingFinish();
		// Registered for the activity's lifetime and unregistered in onDestroy.
		registerReceiver(loadingFinishReceiver, filter);


		initWebView();

		//开始沉浸式
		StatusBarCompat.setStatusBarStytle(this, Color.parseColor("#ff138dbd"));
	}

	String[] PERMISSIONS_STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.SEND_SMS,
			Manifest.permission.CALL_PHONE,
			Manifest.permission.ACCESS_FINE_LOCATION
	};
	int REQUEST_EXTERNAL_STORAGE = 3001;
	/**
	 * If any single permission is missing, the whole array is requested; when all are granted, no
	 * prompt appears.
	 */
	public void requestPerms(String[] perms,int requestCode){
		// Check if we have every permission asked for
		int permission = PackageManager.PERMISSION_GRANTED;
		for (String perm : perms)
			if (checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED)
				permission = PackageManager.PERMISSION_DENIED;

		if (permission != PackageManager.PERMISSION_GRANTED) {
			// We don't have permission so prompt the user
			requestPermissions(
					perms,
					requestCode
			);
		}
	}

	private void initWebView(){
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);	//设置启用 JavaScript 执行
		webSettings.setDatabaseEnabled(true);//启用数据库存储
		//启用地理定位
		String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();

		webSettings.setGeolocationEnabled(true);
		//设置定位的数据库路径
		webSettings.setGeolocationDatabasePath(dir);
		//缓存模式设置为默认
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

		webSettings.setDomStorageEnabled(true);	//开启 DOM storage API 功能，适用Html5 localStorage
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);	//允许 JavaScript 通过 window.open() 自动打开窗口

		//开启应用程序缓存
		String cacheDirPath = MyApplication.getCatchDir()+ File.separator+"WebCache";
		webSettings.setAppCachePath(cacheDirPath);
		webSettings.setAllowFileAccess(true); // 在WebView中可以使用File协议
		webSettings.setAppCacheEnabled(true);

		webView.getSettings().setUseWideViewPort(true);  //适应HTML5页面，WebView支持大的视口
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webView.getSettings().setLoadWithOverviewMode(true);//页面适应屏幕大小
		webView.getSettings().setSupportZoom(true); //开启或者关闭缩放功能
		webView.getSettings().setBuiltInZoomControls(false);//关闭内置缩放控件

        // API 19 and later render the WebView on a hardware layer; older versions use a software
        // layer.
        if(Build.VERSION.SDK_INT >= 19){//初始化硬件加速
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }else{
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

		try {
			ctx.getAssets().list("image");
		} catch (IOException e) {
			e.printStackTrace();
		}

        // The bridge receives the WebView and this activity as its IWebListener. The same object
        // later starts location requests and resends team_msg after a permission grant.
        jsItfs = new AdvancedInterface(webView,this);
		webView.addJavascriptInterface(jsItfs, "WebViewApp");

		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 门户和信用网站以外的链接交给浏览器打开，"WebViewApp"接口不给外部页面使用
				Uri link = Uri.parse(url);
				String host = link.getHost();
				// Prefixing a dot makes the suffix test match the portal domain and its
				// subdomains, but not a host that only ends with the same letters. A URI with no
				// host, such as a tel: link, is also handed to an outside app.
				if(!url.startsWith(url_root) && (host == null || !("." + host).endsWith(".cdcredit.gov.cn"))) {
					startActivity(new Intent(Intent.ACTION_VIEW, link));
					return true;
				}
				// Links under url_root are not counted. Other accepted links raise exturl_count,
				// so the back key walks history instead of calling dialogBack.
				if(!url.contains(url_root))
					exturl_count++;
				view.loadUrl(url);
				// Image loading stays off until onPageFinished turns it back on for a successful
				// page.
				view.getSettings().setLoadsImagesAutomatically(false);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String current_url) {
				super.onPageFinished(view, current_url);
				// Location is retried on every page finish until the positioning broadcast sets
				// the flag.
				if(!islocationSuccress)
				jsItfs.startLocation(); // 定位一次
				// A finish on this data URL is treated as a failed load and replaced by the local
				// timeout page.
				if (current_url.equalsIgnoreCase("data:text/html,chromewebdata")) {
					showErrorPage();
				} else {
					webView.getSettings().setLoadsImagesAutomatically(true);
					// The city is re-sent on every successful page, falling back to the stored
					// city when no fix has arrived yet.
					setLoactionCity(currentCityName);
					if(current_url.equals(url))
						finishCount++;
					// Example: the first finish of url leaves finishCount at 1 and the splash
					// visible; the second makes it 2 and hides the splash. isFirstLogin then stops
					// any later match.
					if(finishCount == 2 && isFirstLogin){ // 请求成功后隐藏Splash页面
						isFirstLogin = false;
						onHintSplashImg();
					}
				}
			}
			@Override
			public void onReceivedError(WebView view,  int errorCode, String description,  String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Any reported load error hides the splash and swaps in the timeout page.
				showErrorPage();
			}
		});
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				//禁止长按事件
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);

			}
			// Page alerts become a native dialog that can only be closed with OK. confirm()
			// releases the waiting script, and returning true suppresses the WebView's own alert.
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result)	{
				AlertDialog.Builder b = new AlertDialog.Builder(ctx);
				b.setMessage(message);
				b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						result.confirm();
					}
				});
				b.setCancelable(false);
				b.create().show();
				return true;
			}

		});

		webView.requestFocus();

		// The page load and the token request start together; the version check does not wait for
		// the page.
		webView.loadUrl(url); // 加载请求网址

		getClientToken();
	}

	// 显示错误页面
	private void showErrorPage(){
		// The splash is hidden first so the error page shows even when the home page never
		// finished twice.
		img_splash.setVisibility(View.GONE);
		webView.loadUrl(errUrl);
	}

	// 获取TOKEN
	private void getClientToken(){

		RequestParams params = new RequestParams(url_token);
		params.addHeader("contentType", "application/x-www-form-urlencoded");
		// Client credentials are sent as HTTP Basic: the id:secret pair is Base64-encoded with
		// NO_WRAP so no line break ends up inside the header value.
		params.addHeader("Authorization",
				"Basic " + Base64.encodeToString(("YOUR_CLIENT_ID:YOUR_CLIENT_SECRET").getBytes(),Base64.NO_WRAP));
		params.addBodyParameter("grant_type", "client_credentials");
		// Callbacks arrive asynchronously. A failed request, or a reply without access_token
		// (getString throws and the catch only logs), means no update check runs.
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				System.out.println("Token 获取成功");
				try {
					JSONObject jo= new JSONObject(result);
					token = jo.getString("access_token");
					if(!TextUtils.isEmpty(token))
						checkVersionCode(token);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				System.out.println("Token 获取失败");
			}
			@Override
			public void onCancelled(CancelledException cex) {
			}
			@Override
			public void onFinished() {
				System.out.println("获取Token请求完成");
			}
		});
	}

	//检查版本信息，更新于新版本
	public void checkVersionCode(String token){
		HashMap<String,String> header = new HashMap<>();
		// The token is sent as a bearer authorization header on the url_update request made by
		// UpdateHelper.
		header.put("authorization", "bearer " + token);
		UpdateHelper updateHelper = new UpdateHelper.Builder(this)
				.checkUrl(url_update)
				.setHeader(header)
				.isAutoInstall(true)
				.isHintNewVersion(false)
				.build();
		updateHelper.check();
	}

	/**
	 * 键盘事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back handling works in four cases. An empty URL gets the default handling. The timeout
		// page needs a double press to exit. Portal pages, or any pending external step, go back
		// in page history. Other pages are asked through window.dialogBack() to handle back
		// themselves.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String url = webView.getUrl();
			if(StringUtil.isEmpty(url))
				flag = super.onKeyDown(keyCode, event);
			else if (url.contains("timeout.html")) {
				exitApp();
			} else if (exturl_count > 0 ||url.contains("cdcredit.gov.cn")||url.contains("m.cdcredit.gov.cn")) {
				if (exturl_count > 0)
					exturl_count--;
				webView.loadUrl("javascript:history.go(-1)");

			} else {
				exturl_count = 0;
				webView.loadUrl("javascript:window.dialogBack()");
			}
		}else{
           flag = super.onKeyDown(keyCode, event);
        }
		return flag;

	}

	//退出提示
	public void exitApp() {
		// The first press arms a two-second window and shows the hint; a second press inside that
		// window finishes the activity. The Timer resets the flag on its own thread, not the UI
		// thread.
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			final Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
					tExit.cancel();
				}
			}, 2000); // 2秒后重置退出标志
		} else {
			finish();
		}
	}

	private void clearWebviewCache(){
		// The CookieSyncManager instance is created before getInstance() is called on it, and
		// sync() flushes the cookie removal.
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}

	@Override
	protected void onDestroy() {
		// Cookies are cleared while the WebView still exists. The WebView is detached and stopped
		// before destroy(), and both references are dropped so nothing uses them afterwards.
		clearWebviewCache();
		flayout_content.removeAllViews();
		webView.stopLoading();
		webView.removeAllViews();
		webView.destroy();
		webView = null;
		flayout_content=null;
        if(loadingFinishReceiver!=null) {
			unregisterReceiver(loadingFinishReceiver);
			loadingFinishReceiver=null;
		};
		super.onDestroy();
	}

    /**
     * Handles the three actions registered in onCreate; registerReceiver without a Handler
     * delivers them on the main thread.
     */
    class MyWebLoadingFinish extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
				case ACTION_POSITIONING_FINISH: // 定位成功
                // The flag stops onPageFinished from requesting location again. The city is kept
                // so later page loads can send it again.
                islocationSuccress = true;
				currentCityName = intent.getStringExtra("Data");
				setLoactionCity(currentCityName);
				break;
            case ConnectivityManager.CONNECTIVITY_ACTION:
                // When the network returns, a new location request starts and the current page
                // reloads; from the timeout page, the home url loads instead. Losing the network
                // shows the timeout page.
                if (isConnected()) {
                    Log.d("mark", "网络已链接");
                	jsItfs.startLocation(); // 定位一次
                    String current_url = webView.getUrl();
                    if (!errUrl.equalsIgnoreCase(current_url))
                            webView.loadUrl(current_url);
                    else
                        webView.loadUrl(url);
                } else {
                    Log.d("mark", "没有可用网络");
                    showErrorPage();
                }
                break;
            case CdSi.CDSILOGIN_ACTION:
                intent.getStringExtra("result");
                break;
            }
        }
    }

    /**
     *  设置当前定位城市
     * @param currentCityName 当前城市名称
     */
    private void setLoactionCity(String currentCityName) {
		// Falls back to the City value stored under LocationStorage when no name has arrived.
		// JSONObject.quote wraps and escapes the name into a valid JavaScript string literal, so
		// Abc becomes setLocationCN("Abc").
		String city = currentCityName;
		if(TextUtils.isEmpty(currentCityName))
			city = SPUtils.getString(this,"LocationStorage","City");
		String method = "javascript:setLocationCN(" + JSONObject.quote(city) + ")";
		webView.loadUrl(method);
	}

	/**
     * 判断是否有网络链接
     * @return
     */
    public boolean isConnected() {
        // Only an active network that reports itself connected counts; no active network returns
        // false.
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

	@Override
	public void onHintSplashImg() {
		// The splash is hidden only while it is still shown, so repeated calls change nothing.
		if(img_splash.isShown())
			img_splash.setVisibility(View.GONE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// A call-phone or SMS grant resends the bridge's pending team_msg. An empty result array,
		// as on cancellation, counts as denied.
		switch (requestCode) {
			case Constants.PERMISSIONSREQUESTCODE_CALL_PHONE:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					jsItfs.postMessage(jsItfs.team_msg);
				} else {
					Toast.makeText(ctx, "权限被拒绝", Toast.LENGTH_SHORT).show();
				}
				break;

			case Constants.PERMISSIONSREQUESTCODE_SEND_SMS:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					jsItfs.postMessage(jsItfs.team_msg);
				} else {
					Toast.makeText(ctx, "权限被拒绝", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode){
			default:
				break;
		}
	}
}
