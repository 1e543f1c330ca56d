/*
 * Shows a single X5Browser as the whole content, opened at the configured homeUrl, built from the
 * base class's initView hook.
 */
package com.telvolio.webapp.activity;

import com.telvolio.webapp.browser.x5.X5Browser;

public class MainActivity extends BaseActivity {

    @Override
    public void initView() {
        super.initView();
        X5Browser browser = new X5Browser(this, null);
        setContentView(browser);
        browser.loadUrl(mAppConfig.homeUrl);
    }
}
