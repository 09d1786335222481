// Stand-in for the uni-app runtime's WeChat Pay callback activity (no registry serves it):
// WeChat Pay starts the app's wxapi.WXPayEntryActivity; this base is a plain activity.
package io.dcloud.feature.payment.weixin;

import android.app.Activity;

/**
 * Empty in this stub, while uni-app's own base class handles WeChat Pay's result intent.
 */
public class AbsWXPayCallbackActivity extends Activity {}
