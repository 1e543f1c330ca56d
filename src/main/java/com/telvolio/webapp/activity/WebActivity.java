/*
 * Hosts a Tencent X5 web page whose URL and optional title arrive as intent extras. Its window,
 * status bar and optional navigation bar are styled from mAppConfig. The browser's page lifecycle
 * callbacks show or dismiss the inherited loadingView and reveal a lazily inflated error layout. A
 * long press on an image opens a bottom sheet with two options. Saving downloads the image through
 * DownPicUtil and passes the path to the handler for media-store registration. QR decoding through
 * LongClickImage reports back via getResult as a toast. Back navigation asks ScreenManager whether
 * to launch MainActivity.
 */
package com.telvolio.webapp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.systembar.SystemBarHelper;
import com.telvolio.kmtvicf.R;
import com.telvolio.webapp.browser.listeners.X5BrowserClientListener;
import com.telvolio.webapp.browser.x5.X5Browser;
import com.telvolio.webapp.manage.ScreenManager;
import com.telvolio.webapp.utils.DownPicUtil;
import com.telvolio.webapp.utils.ResourcesUtil;
import com.telvolio.webapp.utils.Utils;
import com.momo.zxing.utils.LongClickImage;
import com.tencent.smtt.sdk.WebView;

import java.io.FileNotFoundException;
import java.util.List;

public class WebActivity extends BaseActivity implements LongClickImage.LongClickResult, View.OnLongClickListener, X5BrowserClientListener {

    private X5Browser mBrowser;
    private ImageView mBackAction;
    private RelativeLayout mNavLayout;
    private TextView mTitle;
    private String mStrTitle;
    private String mUrl;
    private BottomSheetDialog bottomSheetDialog;
    private ViewStub mErrorLayout;
    private View mErrorView;

    /**
     * msg.obj must be the saved file's path. Its last segment becomes the gallery title, e.g.
     * "/sdcard/pics/a.jpg" gives "a.jpg". insertImage copies the file into MediaStore, and the
     * broadcast asks the media scanner to index the original file.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String picFile = (String) msg.obj;
            String[] split = picFile.split("/");
            String fileName = split[split.length - 1];
            try {
                // A missing file is only logged, and the scan broadcast below is still sent.
                MediaStore.Images.Media.insertImage(getContentResolver(), picFile, fileName, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + picFile)));
        }
    };

    @Override
    public void initView() {
        super.initView();

        // requestWindowFeature must run before setContentView. That is why the window is styled
        // here, before the layout is chosen below.
        if (Utils.isAlpha(mAppConfig.navBarAlpha)) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            //设置全屏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            // From Lollipop on, content is laid out under a coloured status bar. KitKat only
            // offers a translucent status bar, so SystemBarHelper tints it instead. Older versions
            // keep the default bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                View decorView = getWindow().getDecorView();
                int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                decorView.setSystemUiVisibility(option);
                getWindow().setStatusBarColor(mAppConfig.stateColor);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                setTranslucentStatus(true);
                SystemBarHelper.tintStatusBar(this, mAppConfig.stateColor);
            }
        }

        // The same alpha test picks the full-screen layout, so both layouts must contain every ID
        // looked up below.
        if (Utils.isAlpha(mAppConfig.navBarAlpha)) {
            setContentView(R.layout.activity_web_full);
        } else {
            setContentView(R.layout.activity_web);
        }
        mBrowser = findViewById(R.id.browser);
        mBrowser.setVideoFullView(findViewById(R.id.frameLayout));
        mNavLayout = findViewById(R.id.navLayout);
        mErrorLayout = findViewById(R.id.vsErrorLayout);
        Bundle bundle = getIntent().getExtras();

        // Without extras, mUrl stays null and is still passed to loadUrl.
        if (null != bundle) {
            mUrl = bundle.getString("url");
        }
        if (!mAppConfig.isNav) {
            mNavLayout.setVisibility(View.GONE);
        } else {
            mTitle = findViewById(R.id.navTitle);
            // titleTextSize is stored as a string; a non-numeric value throws
            // NumberFormatException here.
            float txtSize = Float.parseFloat(mAppConfig.titleTextSize);
            mTitle.setTextSize(txtSize);
            mNavLayout.setBackgroundColor(mAppConfig.mNavColor);
            if (Utils.isAlpha(mAppConfig.navBarAlpha)) {
                // Drawable.setAlpha takes 0 to 255, so a navBarAlpha of "128" makes the bar about
                // half transparent.
                mNavLayout.getBackground().setAlpha(Integer.parseInt(mAppConfig.navBarAlpha));
            }
            mStrTitle = bundle.getString("titleText");
            mTitle.setText(mStrTitle);
            mBackAction = findViewById(R.id.ivBack);
            mBackAction.setImageResource(ResourcesUtil.getMipmapId(this, mAppConfig.navBackIcon));
            mBackAction.setVisibility(View.VISIBLE);
            // The activity itself handles the click; onClick routes ivBack to onBackPressed.
            mBackAction.setOnClickListener(this);
        }

        mBrowser.setOnLongClickListener(this);
        mBrowser.loadUrl(mUrl);
        mBrowser.setBrowserListener(this);

    }

    /**
     * A ViewStub can be inflated only once, so the inflated view is cached and shown again on later
     * errors.
     */
    private void networkErrorLayout() {
        if (mErrorView == null) {
            mErrorView = mErrorLayout.inflate();
        }
        mErrorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (loadingView != null) {
            loadingView.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingView != null) {
            loadingView.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // ScreenManager's count of tracked activities picks the exit path. When this is the only
        // one, MainActivity is started before finishing, so back leads to the main screen. Zero or
        // several tracked activities just finish.
        int num = ScreenManager.getScreenManager().getActivityListSize();
        if (num == 1) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else if (num > 1 || num == 0) {
            finish();
        }

    }


    @Override
    public void getResult(String content) {
        Utils.showToast(this, content);
    }

    @Override
    public boolean onLongClick(View v) {
        // The hit test describes what lay under the touch. Only IMAGE_TYPE hits open the sheet,
        // and their extra carries the image URL. Returning false leaves the long press unconsumed.
        WebView.HitTestResult htr = mBrowser.getHitTestResult();
        if (htr.getType() == WebView.HitTestResult.IMAGE_TYPE) {
            showWindow(htr.getExtra());
        }
        return false;
    }

    private void showWindow(final String imgUrl) {
        // A new dialog is built on every long press and replaces the field. The isShowing check at
        // the end therefore sees an unshown dialog and shows it.
        bottomSheetDialog = new BottomSheetDialog(this);
        View bottomView = LayoutInflater.from(this).inflate(R.layout.longclick_dialog, null);
        bottomSheetDialog.setContentView(bottomView);
        bottomView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });

        bottomView.findViewById(R.id.saveImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path is posted to handler, so the MediaStore insert and scan broadcast run
                // on the handler's looper, whatever thread delivers the callback. The sheet is
                // dismissed at once, without waiting for the download.
                DownPicUtil.downPic(WebActivity.this, imgUrl, new DownPicUtil.DownFinishListener() {
                    @Override
                    public void getDownPath(String path) {
                        Utils.showToast(WebActivity.this, "图片路径：" + path);
                        Message msg = Message.obtain();
                        msg.obj = path;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onDownPath(List<String> filesPath) {

                    }
                });
                bottomSheetDialog.dismiss();
            }
        });
        // When the config disables QR codes, the option is only hidden; its click listener below
        // is still attached.
        if (!mAppConfig.isQRCode){
            bottomView.findViewById(R.id.qrCode).setVisibility(View.GONE);
        }
        bottomView.findViewById(R.id.qrCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This activity is passed as the LongClickResult, so the decoded content comes
                // back through getResult.
                new LongClickImage(WebActivity.this, imgUrl, WebActivity.this);
                bottomSheetDialog.dismiss();
            }
        });
        // The sheet is forced to STATE_EXPANDED when shown so all options are visible at once.
        // design_bottom_sheet is the support library's container ID for the sheet.
        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        if (bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        } else {
            bottomSheetDialog.show();
        }

    }

    @Override
    public void pageStartedListener(X5Browser browser, String url, Bitmap icon) {
        // A result of 0 is treated as offline: a toast appears and the error layout is revealed
        // instead of the loading view.
        if (Utils.isNetworkAvailable(this) == 0) {
            Utils.showToast(this, "暂无网络");
            networkErrorLayout();
        } else {
            if (loadingView != null) {
                loadingView.show();
            }
        }
    }

    @Override
    public void pageErrorListener(X5Browser browser, String url, int errorCode) {
        if (loadingView != null) {
            loadingView.dismiss();
        }
        // Any load error dismisses the spinner first, then reveals the cached error layout.
        networkErrorLayout();
    }

    @Override
    public void pageReadyListener(X5Browser browser, String url) {

        if (loadingView != null) {
            loadingView.dismiss();
        }
        // A finished load hides an earlier error view only while the browser is on screen.
        // mErrorView stays null until the first error inflates it.
        if (browser.isShown()) {
            if (mErrorView != null) {
                mErrorView.setVisibility(View.GONE);
            }
        }
        // The page's own title is used only when no titleText extra was given. mTitle is null when
        // the navigation bar is disabled, hence the second check.
        if (TextUtils.isEmpty(mStrTitle)) {
            String title = browser.getTitle();
            if (mTitle != null) {
                mTitle.setText(title);
            }
        }
    }

    @Override
    public void pageBeforeStartListeners(X5Browser browser, String url) {

    }
}
