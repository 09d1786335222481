package com.misalor.app.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

/** Base class to receive, process, and respond to requests and messages from WeChat. */
public class WXEntryActivity extends AbsWXCallbackActivity {}
