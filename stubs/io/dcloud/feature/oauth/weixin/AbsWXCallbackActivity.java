// Stand-in for the uni-app runtime's WeChat sign-in callback activity (no registry serves it):
// WeChat starts the app's wxapi.WXEntryActivity; this base is a plain activity.
package io.dcloud.feature.oauth.weixin;

import android.app.Activity;

/**
 * Empty in this stub, while uni-app's own base class handles WeChat's sign-in callback intent.
 */
public class AbsWXCallbackActivity extends Activity {}
