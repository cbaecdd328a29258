/*
 * Builds a full-screen interstitial ad and shows it at once as a window added through the
 * activity's WindowManager. The window holds a dimmed backdrop, the ad image framed in one of
 * three ways, a close button and an ad badge. The constructor runs initWindowManager and then
 * initView, and initView ends in updateView and show, so creating the object is what displays the
 * ad. A tap on the ad dismisses the overlay and then opens a deep link, starts a download, opens a
 * store page, the system browser or a second in-app browser window. The listener hears display,
 * dismiss, click and numeric failure codes along the way.
 */
package talvetro.housead.View;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import talvetro.housead.AnalysisBuilder;
import talvetro.housead.InterstitialHouseAdConfiguration;
import talvetro.housead.bean.AdConfigBean;
import talvetro.housead.listener.InterstitialHouseAdShowListener;
import talvetro.housead.service.ServiceLauncher;
import talvetro.housead.utility.AdUtil;
import talvetro.housead.utility.ContextUtil;

import java.io.InputStream;

/**
 * 直投广告
 */
@SuppressLint("LongLogTag")
public class HouseAdInterstitialView {

	/**
	 * Log tag for every log call here; at 36 characters it is longer than the platform's tag
	 * length check, which the class-level LongLogTag suppression silences.
	 */
	private final static String TAG = "InterstitialHouseAd_HouseAdImageView";
	// 上下文
	private Context mContext;

	// 直投图片背景
	private ImageView _houseAdImageViewBorder;

	// 窗口管理
	private WindowManager mWindowManager;

	// 直投广告图片
	private HouseAdImageView _houseAdImageView;
	// 内嵌浏览器
	private WebView _browserWebView;
	// 关闭按钮
	private ImageView _closeButton;

	// 直投广告配置类
	private AdConfigBean _adConfigBean;
	/**
	 * Toolbar buttons of the in-app browser; they are fields because initView creates them and
	 * updateView later attaches their click handlers.
	 */
	private Button mBrowserRefreshButton, mBrowserRetreatButton,
			mBrowserCloseButton, mBrowserAdvanceButton;
	// 全屏
	private RelativeLayout _baseRelativeLayout, _internetExplorerRelativeLayout;
	// 直投监听
	private InterstitialHouseAdShowListener mInterstitialHouseAdShowListener;

	/**
	 * The activity owns every view, dialog, asset lookup and added window, while mContext holds
	 * its application context and serves package lookups, deep-link launches, resources and
	 * analytics calls.
	 */
	private Activity mActivity;
	// 下载消息类型
	private String _downloadType = InterstitialHouseAdConfiguration.NOTIFICATION_DOWNLOAD;

	// 屏幕分辨率
	private int height, width;

	// 广告显示
	public HouseAdInterstitialView(Activity activity, AdConfigBean adBean,
			InterstitialHouseAdShowListener houseAdShowListener) {
		// 直投图片名字
		String mImageName = "";
		// 初始化
		mActivity = activity;
		mContext = mActivity.getApplicationContext();
		_adConfigBean = adBean;
		// 图片地址
		String mImageUrl = _adConfigBean.imgUrl;
		// 直投监听对象
		mInterstitialHouseAdShowListener = houseAdShowListener;
		// If no file name can be derived from imgUrl, the listener gets failure code 107, but
		// construction still continues with mImageName left empty, and the ad is still built and
		// shown.
		try {
			mImageName = AdUtil.getFileAllNameByUrl(mImageUrl);
		} catch (Exception e) {
			e.printStackTrace();
			// 监听
			if (mInterstitialHouseAdShowListener != null) {
				mInterstitialHouseAdShowListener.onAdFailed(_adConfigBean,
						107);
			}
		}

		// jumpType "0" 时使用 "0" 下载类型
		if ("0".equals(_adConfigBean.jumpType)) {
			// Only jumpType "0" switches to the silent type; every other value keeps the
			// notification type, and downloadEvent uses that choice to decide whether to show a
			// start toast.
			_downloadType = InterstitialHouseAdConfiguration.SILENT_DOWNLOAD;
		}

		// 初始化窗口管理
		initWindowManager();
		// 初始化布局
		initView(mImageName);
	}

	/**
	 * init窗口管理
	 */
	private void initWindowManager() {
		// Stores the display size in pixels in height and width; the constructor must call this
		// before initView, because every layout size there and in the three image builders derives
		// from these two fields.
		mWindowManager = (WindowManager) mActivity
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(dm);
		height = dm.heightPixels;
		width = dm.widthPixels;
	}

	/**
	 * 设置布局
	 */
	private void initView(String imageName) {
		// Layout unit is one sixty-fourth of a reference side: height when getOrientation reports
		// 1, width otherwise. With a reference of 1920 the unit is 30, so the close button is 75
		// px square with 30 px top and right margins, and the badge is 120 px wide by 60 px tall.
		int screenRate = 64;
		int height_Param;
		if (ContextUtil.getOrientation(mActivity) == 1) {
			height_Param = height;
		} else {
			height_Param = width;
		}

		// 直投背景
		_baseRelativeLayout = new RelativeLayout(mActivity);
		_baseRelativeLayout.setFocusable(true);
		_baseRelativeLayout.requestFocus(View.FOCUS_DOWN);
		_baseRelativeLayout.setBackgroundColor(Color.TRANSPARENT);
		_baseRelativeLayout.setVisibility(View.GONE);
		// The first child is a full-size black view at 60% alpha that dims the activity beneath;
		// children are drawn in the order they are added, so the ad image, close button and badge
		// added after it sit on top.
		ImageView baseImageView = new ImageView(mActivity);
		RelativeLayout.LayoutParams baseImageViewParams = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		baseImageView.setBackgroundColor(0xFF000000);
		baseImageView.setAlpha(0.6f);
		_baseRelativeLayout.addView(baseImageView, baseImageViewParams);

		// 边框
		if ("".equals(_adConfigBean.border)
				|| !_adConfigBean.border.startsWith("http")) {
			// border must not be null. Empty or unrecognized values get the default #F2CA0B frame.
			// "#" followed by six hex digits (length 7) gets a drawn frame in that color, and
			// other "#" lengths fall back to the default. An http value uses the downloaded frame
			// image, and the default frame until that is on disk.
			if ("".equals(_adConfigBean.border)
					|| !_adConfigBean.border.startsWith("#")) {
				// 默认使用代码动态生成HouseAdImageView控件
				defaultBorder(imageName);
			} else if (!"".equals(_adConfigBean.border)
					&& _adConfigBean.border.startsWith("#")) {
				// 设置Border颜色
				if (_adConfigBean.border.length() == 7) {
					setImageByCustomBorderColor(imageName);
				} else {
					defaultBorder(imageName);
				}
			}
		} else {
			// 图片url
			String borderName = AdUtil.getFileAllNameByUrl(_adConfigBean.border);
			// If the frame file is not on disk yet, the ad image gets the default frame.
			if (AdUtil
					.getImageFileIsExist(borderName)) {
				setImageByCustomBorder(imageName);
			} else {
				defaultBorder(imageName);
			}
		}

		// 关闭按钮
		_closeButton = new ImageView(mActivity);
		RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		closeButtonParams.height = (int) ((float) height_Param / screenRate * 2.5f);
		closeButtonParams.width = (int) ((float) height_Param / screenRate * 2.5f);
		closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeButtonParams.setMargins(0,
				(int) ((float) height_Param / screenRate * 1.0f),
				(int) ((float) height_Param / screenRate * 1.0f), 0);
		_closeButton.setBackgroundColor(Color.TRANSPARENT);
		_closeButton
				.setImageDrawable(getResource("InterstitialHouseAd_Close.png"));
		_closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
		// Starts hidden; showButton makes it visible either at once or after the configured delay.
		_closeButton.setVisibility(View.GONE);
		_baseRelativeLayout.addView(_closeButton, closeButtonParams);

		// 广告标识
		ImageView adLogoView = new ImageView(mActivity);
		RelativeLayout.LayoutParams adLogoViewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		adLogoViewParams.height = (int) ((float) height_Param / screenRate * 2f);
		adLogoViewParams.width = (int) ((float) height_Param / screenRate * 4f);
		adLogoViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		adLogoViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		adLogoView
				.setImageDrawable(getResource("InterstitialHouseAd_AdLogo.png"));
		adLogoView.setScaleType(ImageView.ScaleType.FIT_XY);
		adLogoView.setBackgroundColor(0xFF000000);
		adLogoView.setAlpha(0.6f);
		_baseRelativeLayout.addView(adLogoView, adLogoViewParams);

		// 内置浏览器背景
		_internetExplorerRelativeLayout = new RelativeLayout(mActivity);
		// The browser overlay is built now but stays hidden and unattached until showBrowser adds
		// it as its own window for jumpType "3".
		_internetExplorerRelativeLayout.setVisibility(View.GONE);
		_internetExplorerRelativeLayout.setFocusable(true);
		_internetExplorerRelativeLayout.requestFocus(View.FOCUS_DOWN);
		_internetExplorerRelativeLayout.setBackgroundColor(Color.WHITE);

		// 浏览器输入框
		EditText mBrowserEditText = new EditText(mActivity);
		// The fixed ids 1 to 4 exist so RelativeLayout rules can refer to siblings: advance sits
		// right of close, retreat right of advance, refresh right of retreat, and the WebView
		// fills the space below the address field and above the button row.
		int mBrowserEditTextId = 1;
		RelativeLayout.LayoutParams mBrowserEditTextParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mBrowserEditTextParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mBrowserEditText.setId(mBrowserEditTextId);
		mBrowserEditText.setText(_adConfigBean.targetUrl);
		_internetExplorerRelativeLayout.addView(mBrowserEditText,
				mBrowserEditTextParams);

		// 浏览器关闭按钮
		int mBrowserCloseButtonId = 2;
		mBrowserCloseButton = new Button(mActivity);
		mBrowserCloseButton.setText("关闭");
		RelativeLayout.LayoutParams mBrowserCloseButtonParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Each of the four toolbar buttons takes a quarter of the screen width, so together they
		// span the bottom row.
		mBrowserCloseButtonParams.width = width / 4;
		mBrowserCloseButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mBrowserCloseButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mBrowserCloseButton.setId(mBrowserCloseButtonId);
		_internetExplorerRelativeLayout.addView(mBrowserCloseButton,
				mBrowserCloseButtonParams);

		// 浏览器前进按钮
		int mBrowserAdvanceButtonId = 3;
		mBrowserAdvanceButton = new Button(mActivity);
		mBrowserAdvanceButton.setText("前进");
		RelativeLayout.LayoutParams mBrowserAdvanceButtonParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mBrowserAdvanceButtonParams.width = width / 4;
		mBrowserAdvanceButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mBrowserAdvanceButtonParams.addRule(RelativeLayout.RIGHT_OF,
				mBrowserCloseButtonId);
		mBrowserAdvanceButton.setId(mBrowserAdvanceButtonId);
		_internetExplorerRelativeLayout.addView(mBrowserAdvanceButton,
				mBrowserAdvanceButtonParams);

		// 浏览器后退按钮
		int mBrowserRetreatButtonId = 4;
		mBrowserRetreatButton = new Button(mActivity);
		mBrowserRetreatButton.setText("后退");
		RelativeLayout.LayoutParams mBrowserRetreatButtonParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mBrowserRetreatButtonParams.width = width / 4;
		mBrowserRetreatButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mBrowserRetreatButtonParams.addRule(RelativeLayout.RIGHT_OF,
				mBrowserAdvanceButtonId);
		mBrowserRetreatButton.setId(mBrowserRetreatButtonId);
		_internetExplorerRelativeLayout.addView(mBrowserRetreatButton,
				mBrowserRetreatButtonParams);

		// 浏览器刷新按钮
		mBrowserRefreshButton = new Button(mActivity);
		mBrowserRefreshButton.setText("刷新");
		RelativeLayout.LayoutParams mBrowserRefreshButtonParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mBrowserRefreshButtonParams.width = width / 4;
		mBrowserRefreshButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mBrowserRefreshButtonParams.addRule(RelativeLayout.RIGHT_OF,
				mBrowserRetreatButtonId);
		_internetExplorerRelativeLayout.addView(mBrowserRefreshButton,
				mBrowserRefreshButtonParams);

		// 浏览器内嵌H5界面
		_browserWebView = new WebView(mActivity);
		_browserWebView.requestFocus();
		// 启动缩放控制
		_browserWebView.getSettings().setSupportZoom(true);
		_browserWebView.getSettings().setDomStorageEnabled(true);
		// 启动JS脚本控制
		_browserWebView.getSettings().setJavaScriptEnabled(true);
		_browserWebView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		_browserWebView.setWebViewClient(new WebViewClient());
		_browserWebView.setWebChromeClient(new WebChromeClient());
		// 设置布局
		RelativeLayout.LayoutParams _browserWebViewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		_browserWebViewParams.addRule(RelativeLayout.BELOW, mBrowserEditTextId);
		_browserWebViewParams.addRule(RelativeLayout.ABOVE,
				mBrowserCloseButtonId);
		_internetExplorerRelativeLayout.addView(_browserWebView,
				_browserWebViewParams);

		// 更新视图
		updateView();
	}

	/**
	 * 
	 * 使用已下载的边框图片
	 * 
	 * @param imageName
	 */
	private void setImageByCustomBorder(String imageName) {
		// The reference side is flipped compared with initView: width when orientation reports 1,
		// height otherwise. With width 1080 the ad image is 1093 tall and 729 wide, while the
		// frame drawn over it is 1296 by 864, so the image sits inside the frame's margins.
		int height_Param;
		_houseAdImageViewBorder = new ImageView(mActivity);
		RelativeLayout.LayoutParams _houseAdImageViewBorderParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (ContextUtil.getOrientation(mActivity) == 1) {
			height_Param = width;
			// 中间布局高度
			_houseAdImageViewBorderParams.height = (int) ((float) (0.8 * height_Param * 1.5 * 810) / 960);
			// 中间布局宽度
			_houseAdImageViewBorderParams.width = (int) ((float) (0.8 * height_Param * 540) / 640);
		} else {
			// Landscape example with height 1080: the image is 702 tall and 1053 wide inside an
			// 864 by 1296 frame.
			height_Param = height;
			// 中间布局高度
			_houseAdImageViewBorderParams.height = (int) ((float) (0.8 * height_Param * 520) / 640);
			// 中间布局宽度
			_houseAdImageViewBorderParams.width = (int) ((float) (0.8 * height_Param * 1.5 * 780) / 960);
		}

		// 中间布局
		_houseAdImageViewBorderParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		// 中间布局图片
		Bitmap output = null;

		// A decode exception reports code 107; a null result, which decodeFile returns for a
		// missing or unreadable file, falls back to the bundled logo asset below.
		try {
			output = BitmapFactory
					.decodeFile(InterstitialHouseAdConfiguration.AD_PICTURE_ROOT_PATH
							+ imageName);
		} catch (Exception e) {
			e.printStackTrace();
			// 监听
			if (mInterstitialHouseAdShowListener != null) {
				mInterstitialHouseAdShowListener.onAdFailed(_adConfigBean,
						107);
			}
		}

		if (output != null) {
			_houseAdImageViewBorder.setImageBitmap(output);
		} else {
			_houseAdImageViewBorder
					.setImageDrawable(getResource("InterstitialHouseAd_TalvetroLogo.png"));
		}

		_houseAdImageViewBorder.setScaleType(ImageView.ScaleType.FIT_XY);
		// The ad image is added before the frame so the frame draws on top of it. This path leaves
		// _houseAdImageView null and fills _houseAdImageViewBorder, which is the view updateView
		// makes clickable.
		_baseRelativeLayout.addView(_houseAdImageViewBorder,
				_houseAdImageViewBorderParams);

		// 边框图片
		ImageView mBroderView = new ImageView(mActivity);
		RelativeLayout.LayoutParams broderViewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (ContextUtil.getOrientation(mActivity) == 1) {
			broderViewParams.height = (int) (0.8 * height_Param * 1.5);
			broderViewParams.width = (int) (0.8 * height_Param);
		} else {
			broderViewParams.height = (int) (0.8 * height_Param);
			broderViewParams.width = (int) (0.8 * height_Param * 1.5);
		}
		broderViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		// The frame's file name is derived again from the border URL, the same name initView
		// checked for on disk before choosing this path.
		Bitmap bitmap = BitmapFactory
				.decodeFile(InterstitialHouseAdConfiguration.AD_PICTURE_ROOT_PATH
						+ AdUtil
								.getFileAllNameByUrl(_adConfigBean.border));
		BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
		mBroderView.setImageDrawable(bitmapDrawable);
		mBroderView.setScaleType(ImageView.ScaleType.FIT_XY);
		_baseRelativeLayout.addView(mBroderView, broderViewParams);

	}

	/**
	 * 
	 * 设置image border color
	 * 
	 * @param imageName
	 */
	private void setImageByCustomBorderColor(String imageName) {
		int height_Param;

		// Receives the seven-character color string that initView checked, plus 6 dp converted to
		// pixels. Its size is 1.2 by 0.8 of the reference side: width 1080 in the orientation-1
		// case gives 1296 tall by 864 wide, and height 1080 otherwise gives 864 tall by 1296 wide.
		_houseAdImageView = new HouseAdImageView(mActivity, dip2px(6),
				_adConfigBean.border);
		RelativeLayout.LayoutParams _houseAdImageViewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (ContextUtil.getOrientation(mActivity) == 1) {
			height_Param = width;
			// 中间布局高度
			_houseAdImageViewParams.height = (int) (0.8 * height_Param * 1.5);
			// 中间布局宽度
			_houseAdImageViewParams.width = (int) (0.8 * height_Param);
		} else {
			height_Param = height;
			// 中间布局高度
			_houseAdImageViewParams.height = (int) (0.8 * height_Param);
			// 中间布局宽度
			_houseAdImageViewParams.width = (int) (0.8 * height_Param * 1.5);
		}
		_houseAdImageViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		Bitmap output = null;
		try {
			output = BitmapFactory
					.decodeFile(InterstitialHouseAdConfiguration.AD_PICTURE_ROOT_PATH
							+ imageName);
		} catch (Exception e) {
			e.printStackTrace();
			// 监听
			if (mInterstitialHouseAdShowListener != null) {
				mInterstitialHouseAdShowListener.onAdFailed(_adConfigBean,
						107);
			}
		}

		// Whichever bitmap is available, the decoded ad or the logo asset, is wrapped in a
		// drawable with 40 px rounded corners.
		if (output != null) {
			RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory
					.create(mActivity.getResources(), output);
			roundedBitmapDrawable.setCornerRadius(40);
			_houseAdImageView.setImageDrawable(roundedBitmapDrawable);
		} else {
			RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory
					.create(mActivity.getResources(),
							getBitmapResource("InterstitialHouseAd_TalvetroLogo.png"));
			roundedBitmapDrawable.setCornerRadius(40);
			_houseAdImageView.setImageDrawable(roundedBitmapDrawable);
		}

		_houseAdImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		_baseRelativeLayout.addView(_houseAdImageView, _houseAdImageViewParams);
	}

	/**
	 * default border
	 * 
	 * @param imageName
	 */
	private void defaultBorder(String imageName) {
		// Same sizing, decoding, fallback and corner rounding as setImageByCustomBorderColor; the
		// only difference is that the color passed to HouseAdImageView is the configured default.
		int height_Param;

		// 中间布局
		_houseAdImageView = new HouseAdImageView(mActivity, dip2px(6),
				InterstitialHouseAdConfiguration.DEFAULT_COLOR);
		RelativeLayout.LayoutParams _houseAdImageViewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (ContextUtil.getOrientation(mActivity) == 1) {
			height_Param = width;
			// 中间布局高度
			_houseAdImageViewParams.height = (int) (0.8 * height_Param * 1.5);
			// 中间布局宽度
			_houseAdImageViewParams.width = (int) (0.8 * height_Param);
		} else {
			height_Param = height;
			// 中间布局高度
			_houseAdImageViewParams.height = (int) (0.8 * height_Param);
			// 中间布局宽度
			_houseAdImageViewParams.width = (int) (0.8 * height_Param * 1.5);
		}
		_houseAdImageViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		Bitmap output = null;
		try {
			output = BitmapFactory
					.decodeFile(InterstitialHouseAdConfiguration.AD_PICTURE_ROOT_PATH
							+ imageName);
		} catch (Exception e) {
			e.printStackTrace();
			// 监听
			if (mInterstitialHouseAdShowListener != null) {
				mInterstitialHouseAdShowListener.onAdFailed(_adConfigBean,
						107);
			}
		}

		if (output != null) {
			RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory
					.create(mActivity.getResources(), output);
			roundedBitmapDrawable.setCornerRadius(40);
			_houseAdImageView.setImageDrawable(roundedBitmapDrawable);
		} else {
			RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory
					.create(mActivity.getResources(),
							getBitmapResource("InterstitialHouseAd_TalvetroLogo.png"));
			roundedBitmapDrawable.setCornerRadius(40);
			_houseAdImageView.setImageDrawable(roundedBitmapDrawable);
		}

		_houseAdImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		_baseRelativeLayout.addView(_houseAdImageView, _houseAdImageViewParams);
	}

	/**
	 * UI事件更新
	 */
	private void updateView() {
		// The close button only dismisses, firing onAdDismiss, and never runs click handling.
		_closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeAd();
			}
		});

		// Removes only the browser window; the ad window is already gone by then, because every ad
		// tap runs closeAd before clickEvent. removeView throws when the view is not attached, so
		// the call is wrapped.
		mBrowserCloseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (_internetExplorerRelativeLayout != null) {
					_internetExplorerRelativeLayout.setVisibility(View.GONE);
					try {
						mWindowManager.removeView(_internetExplorerRelativeLayout);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		// Forward, back and refresh act on the WebView's history and current page; they do nothing
		// visible until showBrowser has attached the browser window.
		mBrowserAdvanceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_internetExplorerRelativeLayout != null
						&& _browserWebView != null) {
					_browserWebView.goForward();
				}
			}
		});

		mBrowserRetreatButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (_internetExplorerRelativeLayout != null
						&& _browserWebView != null) {
					_browserWebView.goBack();
				}
			}
		});

		mBrowserRefreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (_internetExplorerRelativeLayout != null
						&& _browserWebView != null) {
					_browserWebView.reload();
				}
			}
		});

		// A downloaded frame image takes the click; otherwise the inner image does.
		if (_houseAdImageViewBorder != null) {
			// The order matters: closeAd removes the overlay and fires onAdDismiss before
			// clickEvent fires onAdClick and opens the target.
			_houseAdImageViewBorder.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					closeAd();
					clickEvent();
				}
			});
		} else if (_houseAdImageView != null) {
			_houseAdImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					closeAd();
					clickEvent();
				}
			});
		}

		// show runs last in construction, after every listener is attached, so the views are
		// already wired when the window appears.
		show();
	}

	/**
	 * 关闭广告
	 */
	private void closeAd() {
		// The overlay is hidden first, then detached. removeView throws if the view was never
		// added, for example after show failed, and the catch lets onAdDismiss still fire.
		_baseRelativeLayout.setVisibility(View.GONE);
		try {
			mWindowManager.removeView(_baseRelativeLayout);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 关闭广告监听
		if (mInterstitialHouseAdShowListener != null) {
			mInterstitialHouseAdShowListener.onAdDismiss(_adConfigBean);
		}
	}

	/**
	 * 直投界面点击事件
	 */
	private void clickEvent() {

		// 已安装目标应用时优先通过 deeplink 打开
		if (!TextUtils.isEmpty(_adConfigBean.deepLink)
				&& !TextUtils.isEmpty(_adConfigBean.packageName)) {
			// The deep-link branch needs both deepLink and packageName. getApplicationInfo throws
			// NameNotFoundException for an unknown package, which drops through to the jumpType
			// routing below. Once the package is found, the tap always ends here with onAdClick,
			// even if no activity accepts the link.
			try {
				String pkgName = _adConfigBean.packageName;
				PackageManager pm = mContext.getPackageManager();

				// MATCH_UNINSTALLED_PACKAGES replaces GET_UNINSTALLED_PACKAGES from API 24; both
				// also match packages that were removed but kept their data, so such a package
				// still takes the deep-link path.
				if (Build.VERSION.SDK_INT < 24) {
					pm.getApplicationInfo(pkgName,
							PackageManager.GET_UNINSTALLED_PACKAGES);
				} else {
					pm.getApplicationInfo(pkgName,
							PackageManager.MATCH_UNINSTALLED_PACKAGES);
				}

				Log.d(TAG, "deepLinkUri-->" + _adConfigBean.deepLink);
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(_adConfigBean.deepLink));
					// NEW_TASK is required because the launch goes through the application context
					// rather than an activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "not found support this protocol:"
							+ _adConfigBean.deepLink);
				}

				if (mInterstitialHouseAdShowListener != null) {
					mInterstitialHouseAdShowListener.onAdClick(_adConfigBean);
				}
				return;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "AdInfo deeplink or packageName is empty");
		}

		// With no jumpType the tap only reports onAdClick. Otherwise "0" and "7" download, "1"
		// opens a store listing for the package id held in targetUrl, "2" opens targetUrl in the
		// system browser and "3" opens it in the in-app browser, and any other value just reports
		// the click. onAdClick fires after every non-empty jumpType, including a download whose
		// mobile-data dialog is later cancelled.
		if ("".equals(_adConfigBean.jumpType) || _adConfigBean.jumpType == null) {
			if (mInterstitialHouseAdShowListener != null) {
				mInterstitialHouseAdShowListener.onAdClick(_adConfigBean);
			}
		} else {
			if ("0".equals(_adConfigBean.jumpType)
					|| "7".equals(_adConfigBean.jumpType)) {
				Log.v(TAG, "jumpType0: to download");
				download(_adConfigBean);
			} else if ("1".equals(_adConfigBean.jumpType)) {
				Log.v(TAG, "jumpType1: to app store");
				// 打点
				AnalysisBuilder.getInstance().postEvent(mContext,
						_adConfigBean.requestId, _adConfigBean.adId,
						_adConfigBean.originalityId, _adConfigBean.adUnitId,
						InterstitialHouseAdConfiguration.POST_APP_STORE);
				try {
					// targetUrl is used as a package id here. When no app handles the market
					// scheme, ActivityNotFoundException switches to the store's web details page
					// for the same id.
					mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id="
									+ _adConfigBean.targetUrl)));
					if (InterstitialHouseAdConfiguration.DEBUG_LOG) {
						Log.v(TAG,
								"jump to application market in html5： market://details?id="
										+ _adConfigBean.targetUrl);
					}
				} catch (ActivityNotFoundException anfe) {
					mActivity
							.startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("https://play.google.com/store/apps/details?id="
											+ _adConfigBean.targetUrl)));
				}
			} else if ("2".equals(_adConfigBean.jumpType)) {
				Log.v(TAG, "jumpType2: to system browser");
				AnalysisBuilder.getInstance().postEvent(mContext,
						_adConfigBean.requestId, _adConfigBean.adId,
						_adConfigBean.originalityId, _adConfigBean.adUnitId,
						InterstitialHouseAdConfiguration.POST_SYSTEM_BROWSER);
				// A failure to start an activity for the URL is only logged.
				try {
					mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(_adConfigBean.targetUrl)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if ("3".equals(_adConfigBean.jumpType)) {
				Log.v(TAG, "jumpType3: to app browser");
				// showBrowser attaches the browser window, and targetUrl is then loaded into the
				// WebView built in initView.
				AnalysisBuilder.getInstance().postEvent(mContext,
						_adConfigBean.requestId, _adConfigBean.adId,
						_adConfigBean.originalityId, _adConfigBean.adUnitId,
						InterstitialHouseAdConfiguration.POST_APP_BROWSER);
				// 显示浏览器
				showBrowser();
				// 加载网页
				_browserWebView.loadUrl(_adConfigBean.targetUrl);
			}
			if (mInterstitialHouseAdShowListener != null) {
				mInterstitialHouseAdShowListener.onAdClick(_adConfigBean);
			}
		}
	}

	/**
	 * @param drawableName
	 * 获取图片 drawable
	 */
	private Drawable getResource(String drawableName) {
		// Opens a bundled asset, decodes it and wraps it with the application resources. A missing
		// asset or undecodable data gives null, and the ImageView that receives it then shows no
		// image.
		Drawable drawable = null;
		AssetManager assetManager = mActivity.getAssets();
		try {
			InputStream is = assetManager.open(drawableName);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			if (bitmap != null) {
				drawable = new BitmapDrawable(mContext.getResources(), bitmap);
			}
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (drawable == null) {
			Log.w(TAG, "Failed to drawable the picture resource");
			drawable = null;
		}
		return drawable;
	}

	/**
	 * 获取图片 bitmap
	 * 
	 * @param drawableName
	 * @return
	 */
	private Bitmap getBitmapResource(String drawableName) {
		// Like getResource, but returns the raw bitmap that RoundedBitmapDrawableFactory needs; it
		// is null for a missing asset or undecodable data.
		Bitmap bitmap = null;
		AssetManager assetManager = mActivity.getAssets();
		try {
			InputStream is = assetManager.open(drawableName);
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (bitmap == null) {
			Log.w(TAG, "Failed to bitmap the picture resource");
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * 根据手机的分辨率将 dip 转换为 px
	 */
	private int dip2px(float dpValue) {
		// Converts dp to pixels, rounding to the nearest pixel. At density 2.625, 6 dp gives
		// 15.75, plus 0.5 is 16.25, which truncates to 16 px.
		float scale = mContext.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 显示广告
	 */
	private void show() {
		try {
			// A finishing activity reports code 103 and nothing is attached. Otherwise the overlay
			// becomes a full-screen application window on the activity's window manager, and the
			// translucent format lets the dimmed backdrop show the activity through it. Any
			// exception while adding, such as an invalid window token, reports 106 instead, so
			// onAdDisplay fires only after addView succeeds.
			if (mActivity.isFinishing()) {
				// 监听
				if (mInterstitialHouseAdShowListener != null) {
					mInterstitialHouseAdShowListener.onAdFailed(_adConfigBean,
							103);
				}
			} else {
				_baseRelativeLayout.setVisibility(View.VISIBLE);
				WindowManager.LayoutParams params = new WindowManager.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT);
				params.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
						| WindowManager.LayoutParams.FLAG_FULLSCREEN;
				params.format = PixelFormat.TRANSLUCENT;
				params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
				params.gravity = Gravity.CENTER;
				mWindowManager.addView(_baseRelativeLayout, params);
				// 显示关闭按钮
				showButton();
				// 显示广告监听
				if (mInterstitialHouseAdShowListener != null) {
					mInterstitialHouseAdShowListener.onAdDisplay(_adConfigBean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// 监听
			if (mInterstitialHouseAdShowListener != null) {
				mInterstitialHouseAdShowListener.onAdFailed(_adConfigBean,
						106);
			}
		}
	}

	/**
	 * 显示内置 浏览器
	 */
	private void showBrowser() {
		try {
			// Same attach sequence and failure codes as show, applied to the browser overlay,
			// which becomes its own separate window.
			if (mActivity.isFinishing()) {
				// 监听
				if (mInterstitialHouseAdShowListener != null) {
					mInterstitialHouseAdShowListener.onAdFailed(_adConfigBean,
							103);
				}
			} else {
				_internetExplorerRelativeLayout.setVisibility(View.VISIBLE);
				WindowManager.LayoutParams params = new WindowManager.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT);
				params.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
						| WindowManager.LayoutParams.FLAG_FULLSCREEN;
				params.format = PixelFormat.TRANSLUCENT;
				params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
				params.gravity = Gravity.CENTER;
				mWindowManager.addView(_internetExplorerRelativeLayout, params);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// 监听
			if (mInterstitialHouseAdShowListener != null) {
				mInterstitialHouseAdShowListener.onAdFailed(_adConfigBean,
						106);
			}
		}
	}

	/**
	 * 显示关闭按钮
	 */
	private void showButton() {
		// 「0」广告初始化时就显示关闭按钮 「1」延迟显示关闭按钮
		// 「0」广告一初始化时就显示关闭按钮
		if ("0".equals(_adConfigBean.closeButtonDelayShow)) {
			// "0" shows the button at once, "1" may delay it, and any other value, including null,
			// shows it at once.
			_closeButton.setVisibility(View.VISIBLE);
		}
		// 「1」延迟显示关闭按钮
		else if ("1".equals(_adConfigBean.closeButtonDelayShow)) {
			if (!TextUtils.isEmpty(_adConfigBean.closeButtonDelayShowTimes)
					&& TextUtils.isDigitsOnly(_adConfigBean.closeButtonDelayShowTimes)) {
				// The Handler binds to the current thread's looper, so the ad must be constructed
				// on a thread that has one, normally the UI thread. The delayed run only changes
				// visibility, even if the ad was dismissed in the meantime.
				Handler handler = new Handler();
				// The delay is given in seconds, so "3" posts the reveal after 3000 ms. A null,
				// empty or non-numeric value shows the button at once.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						_closeButton.setVisibility(View.VISIBLE);
					}
				}, (Long.valueOf(_adConfigBean.closeButtonDelayShowTimes) * 1000));
			} else {
				_closeButton.setVisibility(View.VISIBLE);
			}
			// 其他参数指令为一初始化时就显示关闭按钮
		} else {
			_closeButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 
	 * 下载安装
	 * 
	 * */
	@SuppressLint("LongLogTag")
	private void download(final AdConfigBean adConfigBean) {
		// Wifi starts the download at once. Mobile data first asks through a non-cancelable dialog
		// whose confirm button starts the download and whose cancel button only closes it. Any
		// other network state shows a toast, and nothing is downloaded.
		if (mActivity != null) {
			if ("wifi".equals(ContextUtil.getSimpleNetwork(mContext))) {
				downloadEvent(adConfigBean);
			} else if ("mobile".equals(ContextUtil.getSimpleNetwork(mContext))) {
				AlertDialog dialog = new AlertDialog.Builder(mActivity)
						.setTitle("警告")
						.setMessage("当前网络环境为移动网络，下载需要消耗流量，是否继续下载？")
						.setCancelable(false)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										dialogInterface.dismiss();
										downloadEvent(adConfigBean);
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										dialogInterface.dismiss();
									}
								}).create();
				// 窗口类型
				dialog.getWindow().setType(
						WindowManager.LayoutParams.TYPE_APPLICATION);
				// The dialog is typed as an application window of the activity and ignores outside
				// taps, so only its two buttons close it.
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			} else {
				Toast.makeText(mActivity, "network error", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * 下载服务
	 * 
	 * @param adConfigBean
	 * */
	private void downloadEvent(final AdConfigBean adConfigBean) {
		// 启动下载服务
		ServiceLauncher.getInstance().download(mActivity, adConfigBean,
				_downloadType);

		// 立即下载显示toast提示
		if (_downloadType.equals(InterstitialHouseAdConfiguration.NOTIFICATION_DOWNLOAD)) {
			// The start toast appears only for the notification type. In practice that means
			// jumpType "7": only "0" and "7" reach download, and the constructor switched "0" to
			// silent. runOnUiThread puts the toast on the UI thread whichever thread calls this.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Shows a plain start message when adName is null or empty, and appends the
					// name otherwise.
					if (TextUtils.isEmpty(adConfigBean.adName)) {
						Toast.makeText(mActivity, "开始下载", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(
								mActivity,
								"开始下载  " + adConfigBean.adName,
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
}
