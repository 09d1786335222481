/*
 * Adds no members; all behavior comes from its superclass AbsWXPayCallbackActivity.
 */
package com.misalor.app.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {}
