/*
 * Wraps the AliRtcEngine SDK for co-hosting and reaches every engine call through reflection:
 * invokeMethod picks a public method by name and argument count, and convertArg adapts the
 * arguments to it. requireEngine creates the engine lazily and applies the defaults once.
 * joinChannel starts a new generation, binds listeners that carry it, and tries three join paths
 * in turn: the base64 token, then authInfo, then the token variants. publishLocal* calls record a
 * pending wish. When the channel is not yet joined, applyPendingPublishIfReady submits that wish
 * later, triggered by join, connection, first-frame callbacks or isPublishReady polls. Callbacks
 * compare their generation, channel and user with the active ones so events from an earlier
 * session are ignored. The local preview is a draggable rounded FrameLayout added to the window's
 * decor view on the UI thread.
 */
package uts.sdk.modules.aliyunRtcCohost

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Outline
import android.os.Looper
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import com.alivc.rtc.AliRtcEngine
import com.alivc.rtc.AliRtcEngineEventListener
import com.alivc.rtc.AliRtcEngineNotify
import io.dcloud.uts.console
import java.lang.reflect.Method
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

/**
 * AliRtcEngine Android SDK 反射封装。
 */
class AliyunRtcCoHostFacade(private val context: Context) {
  /**
   * Holds the SDK instance as Any because every call on it is reflective; null until requireEngine
   * creates it, and null again after destroy.
   */
  private var engine: Any? = null
  /**
   * Cached engine class, used by nestedEnumConstant and by destroy's static call; cleared together
   * with engine.
   */
  private var engineClass: Class<*>? = null
  /**
   * Guards configureDefaults so it runs once per engine instance; destroy resets it so a newly
   * created engine gets its defaults again.
   */
  private var defaultsConfigured: Boolean = false
  /**
   * Assumed current camera, starting at front. It flips only after a successful switchCamera and
   * selects the mirror modes used by the encoder, the pipeline and any preview canvas built
   * afterwards. destroy resets it to true.
   */
  private var isFrontCamera: Boolean = true
  // 预览区域配置（可从外部设置）
  private var previewWidthDp: Int = 108      // 宽度 dp
  /**
   * These dp values are converted with dpToPx each time the container is built or re-laid out, so
   * setPreviewLayout changes apply to the next layout pass.
   */
  private var previewHeightDp: Int = 144     // 高度 dp
  private var previewRightMarginDp: Int = 16 // 右边距 dp
  private var previewBottomMarginDp: Int = 168 // 底边距 dp
  /**
   * The last non-null activity passed in. It serves as the context for getInstance and as the
   * window host for the preview, and destroy clears it.
   */
  private var currentActivity: Activity? = null

  /**
   * Set true by a join result of 0, by a Connected status callback, or by isRtcJoined's own probe.
   * Cleared at join start, on leave and on destroy.
   */
  @Volatile private var joinedChannel: Boolean = false
  /**
   * The caller's latest wish to publish each track. resetPublishState(false) at join keeps these,
   * so requests made before joining survive; leave and destroy clear them.
   */
  @Volatile private var pendingAudioPublish: Boolean = false
  @Volatile private var pendingVideoPublish: Boolean = false
  /**
   * Set by an accepted Published state callback or first-packet callback for the current
   * submission; dropped on NoPublish or Idle states.
   */
  @Volatile private var audioPublishConfirmed: Boolean = false
  @Volatile private var videoPublishConfirmed: Boolean = false
  /**
   * True from the moment a publish(true) is attempted until it fails, is withdrawn or is reset.
   * Together with the submit timestamp it throttles resubmission.
   */
  @Volatile private var audioPublishSubmitted: Boolean = false
  @Volatile private var videoPublishSubmitted: Boolean = false
  /**
   * The rtcGeneration that was active when the track was submitted. Zero means no submission, and
   * callbacks only count when it equals their own generation.
   */
  @Volatile private var audioPublishGeneration: Long = 0
  @Volatile private var videoPublishGeneration: Long = 0
  /**
   * Wall-clock milliseconds of the last submission; zero makes a retry due at once in
   * isPublishSubmitRetryDue.
   */
  @Volatile private var audioPublishSubmittedAtMs: Long = 0
  @Volatile private var videoPublishSubmittedAtMs: Long = 0
  /**
   * Set only by accepted first-packet callbacks; isPublishReady requires these for every track
   * that is pending.
   */
  @Volatile private var firstAudioPacketSent: Boolean = false
  @Volatile private var firstVideoPacketSent: Boolean = false
  /**
   * Text of the last engine error or failed publish attempt, shown in logs; cleared when a join
   * starts and on destroy.
   */
  @Volatile private var lastRtcError: String? = null
  /**
   * Atomic source of generation numbers starting at 0, so the first session gets 1 and 0 never
   * marks a live session.
   */
  private val rtcGenerationCounter = AtomicLong(0)
  /**
   * Current session id. Each listener captures the value that was current when it was bound and
   * compares it on every event.
   */
  @Volatile private var rtcGeneration: Long = 0
  /**
   * Trimmed channel of the current session. An empty value makes matchesActiveChannel accept any
   * callback channel.
   */
  @Volatile private var activeChannelId: String = ""
  @Volatile private var activeUserId: String = ""

  // 本地预览视图的容器（用于移除）
  private var localPreviewContainer: FrameLayout? = null
  /**
   * Set and cleared together with localPreviewContainer; holds the SDK render view placed inside
   * it.
   */
  private var localPreviewView: View? = null

  /**
   * 设置预览容器的布局参数
   * @param width 宽度（dp），null 或不大于 0 时保持当前值
   * @param height 高度（dp），null 或不大于 0 时保持当前值
   * @param right 右边距（dp），null 或小于 0 时保持当前值
   * @param bottom 底边距（dp），null 或小于 0 时保持当前值
   */
  public fun setPreviewLayout(width: Number?, height: Number?, right: Number?, bottom: Number?) {
    // A null argument maps to -1 so it fails the checks below. Sizes must be positive while
    // margins may be 0, so width=0 keeps the old width but right=0 sets a zero margin.
    val w = width?.toDouble() ?: -1.0
    val h = height?.toDouble() ?: -1.0
    val r = right?.toDouble() ?: -1.0
    val b = bottom?.toDouble() ?: -1.0
    // toInt truncates toward zero, so 120.7 dp becomes 120.
    if (w > 0) previewWidthDp = w.toInt()
    if (h > 0) previewHeightDp = h.toInt()
    if (r >= 0) previewRightMarginDp = r.toInt()
    if (b >= 0) previewBottomMarginDp = b.toInt()
    // 如果预览已显示，立即更新布局
    val activity = currentActivity ?: return
    // Blocks until the UI thread has applied the change or the 1500 ms wait in runOnUiThreadSync
    // runs out; updateLocalPreviewLayout itself returns early when no container exists.
    runOnUiThreadSync(activity) {
      updateLocalPreviewLayout()
    }
  }

  /**
   * Adjusts only FrameLayout.LayoutParams, the type ensureLocalPreviewView installs. Reassigning
   * layoutParams makes the view lay out again.
   */
  private fun updateLocalPreviewLayout() {
    val container = localPreviewContainer ?: return
    val activity = currentActivity ?: return
    val lp = container.layoutParams
    if (lp is FrameLayout.LayoutParams) {
      lp.width = dpToPx(activity, previewWidthDp)
      lp.height = dpToPx(activity, previewHeightDp)
      lp.rightMargin = dpToPx(activity, previewRightMarginDp)
      lp.bottomMargin = dpToPx(activity, previewBottomMarginDp)
      container.layoutParams = lp
    }
  }

  private fun dpToPx(context: Context, dp: Int): Int {
    val density = context.resources.displayMetrics.density
    // Rounds half up; at density 2.625, 108 dp gives 283.5 + 0.5 = 284 px.
    return (dp * density + 0.5f).toInt()
  }

  /**
   * 设置频道模式为互动直播。
   * 通过反射调用 setChannelProfile(AliRTCSdkInteractiveLive)
   */
  public fun setChannelProfile() {
    // Reached from configureDefaults inside requireEngine; engine is already stored by then, so
    // this returns the same instance instead of recursing.
    val targetEngine = requireEngine()
    // Tries both spellings of the constant; enumConstant returns null when the class or both names
    // are absent.
    var profile = enumConstant(
      "com.alivc.rtc.AliRtcEngine\$AliRTCSdkChannelProfile",
      listOf("AliRTCSdkInteractiveLive", "AliRtcSdkInteractiveLive")
    )
    // 回退：按名称片段在引擎内部枚举中查找
    if (profile == null) {
      // Falls back to the first constant containing InteractiveLive, taken from any public nested
      // enum of the engine whose simple name contains ChannelProfile.
      profile = nestedEnumConstant("ChannelProfile", "InteractiveLive")
    }
    // If no constant is found the profile is left unset without error; a non-zero numeric result
    // throws from checkRtcResult.
    if (profile != null) {
      val result = invokeBest(targetEngine, "setChannelProfile", profile)
      checkRtcResult(result, "setChannelProfile")
    }
  }

  /**
   * 设置用户角色为互动角色。
   * 通过反射调用 setClientRole(AliRTCSdkInteractive)
   */
  public fun setClientRole() {
    val targetEngine = requireEngine()
    var role = enumConstant(
      "com.alivc.rtc.AliRtcEngine\$AliRTCSdkClientRole",
      listOf("AliRTCSdkInteractive", "AliRtcSdkInteractive")
    )
    // Same fallback scheme as the channel profile: a nested enum whose name contains ClientRole
    // and a constant containing Interactive.
    if (role == null) {
      role = nestedEnumConstant("ClientRole", "Interactive")
    }
    if (role != null) {
      val result = invokeBest(targetEngine, "setClientRole", role)
      checkRtcResult(result, "setClientRole")
    }
  }

  /**
   * 绑定当前 Activity，用于创建预览视图
   */
  public fun attachActivity(activity: Activity?) {
    // A null activity leaves the earlier one bound. Binding does not build or move an existing
    // preview.
    if (activity != null) {
      currentActivity = activity
      console.log("AliyunRtcCoHost attachActivity: activity=" + activity::class.java.name)
    }
  }

  /**
   * 音频通话阶段不关闭视频栈，仅记录调用。
   */
  public fun setAudioOnlyMode(audioOnly: Boolean) {
    // Only logs. Audio-only mode on the engine is explicitly turned off in startPreview and
    // prepareLocalVideoPublish instead.
    console.log("AliyunRtcCoHost setAudioOnlyMode(" + audioOnly + ") ignored to support dynamic video publishing")
  }

  /**
   * 视频通话开始前预先建立本地预览。
   * 这里优先走 AliRtcEngine 自己的 startPreview + LocalView。
   */
  public fun startPreview(activity: Activity? = null) {
    // Creates the engine if needed, so a preview can start before any join.
    val targetEngine = requireEngine()
    console.log("AliyunRtcCoHost startPreview requested: activity=" + (activity != null) + ", generation=" + rtcGeneration)
    if (activity != null) {
      currentActivity = activity
    }
    // 启动预览前强制确保视频与摄像头已开启。
    invokeOptional(targetEngine, "setAudioOnlyMode", false)
    invokeOptional(targetEngine, "enableLocalVideo", true)
    invokeOptional(targetEngine, "enableVideoCapture", true)
    // The render view and local canvas are bound before the engine's startPreview, so the first
    // frames have a target.
    ensureLocalPreviewView(targetEngine, activity)
    // The result is only logged, so a failed startPreview does not throw to the caller.
    val result = invokeOptional(targetEngine, "startPreview")
    logRtcResult(result, "startPreview")
    logPublishSnapshot(targetEngine, "startPreview")
  }

  /**
   * 停止预览。
   */
  public fun stopPreview() {
    // Does nothing when no engine was ever created, and does not create one.
    val targetEngine = engine ?: return
    console.log("AliyunRtcCoHost stopPreview requested: generation=" + rtcGeneration)
    invokeOptional(targetEngine, "stopPreview")
    // The preview window is removed even if the engine's stopPreview failed and was swallowed.
    removeLocalPreviewView()
  }

  public fun publishLocalAudioStream(enabled: Boolean) {
    val targetEngine = requireEngine()
    console.log(
      "AliyunRtcCoHost publishLocalAudioStream request: enabled=" + enabled +
      ", joined=" + isRtcJoined(targetEngine) +
      ", generation=" + rtcGeneration +
      ", channel=" + activeChannelId +
      ", user=" + activeUserId
    )
    // Recorded before the join check so a deferred request is picked up later by
    // applyPendingPublishIfReady; a false here also cancels a deferred true.
    pendingAudioPublish = enabled

    if (enabled) {
      // Before joining, enabling only records the wish; the engine is touched just by
      // isRtcJoined's probes.
      if (!isRtcJoined(targetEngine)) {
        console.log("AliyunRtcCoHost defer publishLocalAudioStream(true) until joined")
        logPublishSnapshot(targetEngine, "defer publishLocalAudioStream(true)")
        return
      }
    } else {
      // Local submission state is cleared before any engine call, so late callbacks from the old
      // submission fail isActiveAudioPublishCallback.
      audioPublishConfirmed = false
      audioPublishSubmitted = false
      audioPublishGeneration = 0
      audioPublishSubmittedAtMs = 0
      firstAudioPacketSent = false
      // Muting first keeps the microphone silent even if the unpublish call below throws.
      muteLocalMic(targetEngine, true)
      // Before joining there is nothing to unpublish, so capture is just stopped.
      if (!isRtcJoined(targetEngine)) {
        invokeOptional(targetEngine, "stopAudioCapture")
        logPublishSnapshot(targetEngine, "skip publishLocalAudioStream(false) before joined")
        return
      }
    }

    // When enabled and already joined this submits at once, without the retry delay. A non-zero
    // result throws here, and then stopAudioCapture below is skipped.
    publishLocalAudioStreamNow(targetEngine, enabled)

    if (!enabled) {
      invokeOptional(targetEngine, "stopAudioCapture")
    }
  }

  /**
   * Follows the audio request flow, but enabling also prepares the camera and preview. The
   * immediate video submission logs its errors instead of throwing them.
   */
  public fun publishLocalVideoStream(enabled: Boolean) {
    val targetEngine = requireEngine()
    console.log(
      "AliyunRtcCoHost publishLocalVideoStream request: enabled=" + enabled +
      ", joined=" + isRtcJoined(targetEngine) +
      ", generation=" + rtcGeneration +
      ", channel=" + activeChannelId +
      ", user=" + activeUserId
    )
    pendingVideoPublish = enabled

    if (enabled) {
      // 视频开启推流前，预先尝试启动本地预览。
      prepareLocalVideoPublish(targetEngine)
      if (!isRtcJoined(targetEngine)) {
        console.log("AliyunRtcCoHost defer publishLocalVideoStream(true) until joined")
        logPublishSnapshot(targetEngine, "defer publishLocalVideoStream(true)")
        return
      }
    } else {
      // Clears the submission state up front, for the same reason as the audio path.
      videoPublishConfirmed = false
      videoPublishSubmitted = false
      videoPublishGeneration = 0
      videoPublishSubmittedAtMs = 0
      firstVideoPacketSent = false
      muteLocalCamera(targetEngine, true)
      // Before joining, capture, preview and the preview window are all shut down without an
      // unpublish call.
      if (!isRtcJoined(targetEngine)) {
        invokeOptional(targetEngine, "enableVideoCapture", false)
        invokeOptional(targetEngine, "stopPreview")
        removeLocalPreviewView()
        logPublishSnapshot(targetEngine, "skip publishLocalVideoStream(false) before joined")
        return
      }
    }

    // For enable, publishLocalVideoStreamNow catches its own errors, so only the disable path can
    // throw from here.
    publishLocalVideoStreamNow(targetEngine, enabled)

    if (!enabled) {
      invokeOptional(targetEngine, "enableVideoCapture", false)
      invokeOptional(targetEngine, "stopPreview")
      removeLocalPreviewView()
    }
  }

  /**
   * Creates the engine if absent. Callers that poll this also drive resubmission of pending
   * tracks, at most once every 1500 ms per track.
   */
  public fun isPublishReady(): Boolean {
    val targetEngine = requireEngine()
    if (isRtcJoined(targetEngine)) {
      applyPendingPublishIfReady("isPublishReady")
    }
    return isPublishReady(targetEngine)
  }

  public fun switchCamera() {
    val targetEngine = requireEngine()
    // checkRtcResult throws on a non-zero result, so the camera flag does not flip when the switch
    // fails.
    val result = invokeBest(targetEngine, "switchCamera")
    checkRtcResult(result, "switchCamera")
    // The flag flips once the engine has switched, so the encoder and mirror settings below follow
    // the new camera.
    isFrontCamera = !isFrontCamera
    // Rebuilds the encoder config and the pipeline mirror for the new camera. A preview canvas
    // that already exists keeps the mirror mode it was built with.
    setVideoEncoderConfiguration(targetEngine)
    applyVideoMirrorMode(targetEngine)
  }

  public fun joinChannel(
    appId: String?,
    token: String,
    base64Token: String?,
    channelId: String?,
    userId: String?,
    role: String?,
    nonce: String?,
    timestamp: String?,
    displayName: String?
  ) {
    // Two token forms are accepted; at least one must be non-blank after trimming, otherwise the
    // call throws before the engine is created.
    val signedToken = token.trim()
    val fullToken = base64Token?.trim() ?: ""
    if (signedToken.isEmpty() && fullToken.isEmpty()) {
      throw IllegalArgumentException("RTC token is empty")
    }

    val targetEngine = requireEngine()
    // A fresh generation is taken before anything else, so listeners bound for earlier joins start
    // rejecting events immediately.
    val generation = nextRtcGeneration(channelId, userId)
    console.log(
      "AliyunRtcCoHost joinChannel request: generation=" + generation +
      ", channel=" + (channelId ?: "") +
      ", user=" + (userId ?: "") +
      ", role=" + (role ?: "") +
      ", displayNameSet=" + !displayName.isNullOrBlank() +
      ", tokenLen=" + signedToken.length +
      ", base64TokenLen=" + fullToken.length +
      ", authInfo=" + canBuildAuthInfo(appId, channelId, userId, nonce, timestamp, signedToken)
    )

    joinedChannel = false
    // Keeps the pending flags so publish requests made before this join are applied once it
    // succeeds.
    resetPublishState(false)
    muteLocalMic(targetEngine, false)
    lastRtcError = null
    // Listeners are rebound on every join so they carry the new generation number.
    configureRtcCallbacks(targetEngine, generation)

    // Tries the base64 token alone: the empty signed token is filtered out and channel and user
    // are null. This yields two attempts, (token, null, null, name) and (token).
    if (!fullToken.isBlank() && invokeJoinChannelWithToken(targetEngine, fullToken, "", null, null, displayName)) {
      logPublishSnapshot(targetEngine, "joinChannel(token)")
      return
    }

    // The authInfo path needs appId, channel, user, nonce, timestamp and signed token all
    // non-blank; role may be missing.
    if (canBuildAuthInfo(appId, channelId, userId, nonce, timestamp, signedToken)) {
      val authInfo = buildAuthInfo(appId, channelId, userId, role, nonce, timestamp, signedToken)
      // Uses the two-argument joinChannel(authInfo, displayName). A failure throws here rather
      // than falling through to the token variants.
      val result = invokeBest(targetEngine, "joinChannel", authInfo, displayName ?: "")
      checkRtcResult(result, "joinChannel(authInfo)")
      logPublishSnapshot(targetEngine, "joinChannel(authInfo)")
      return
    }

    // The last path tries every distinct non-blank token, including the base64 one again, now with
    // channel and user when both are present.
    if (invokeJoinChannelWithToken(targetEngine, fullToken, signedToken, channelId, userId, displayName)) {
      return
    }

    // Reached only when every path above failed without throwing.
    throw NoSuchMethodException("No supported joinChannel signature")
  }

  public fun leaveChannel() {
    val targetEngine = engine ?: return
    console.log("AliyunRtcCoHost leaveChannel requested: generation=" + rtcGeneration + ", channel=" + activeChannelId + ", user=" + activeUserId)
    // The generation is invalidated before leaving, so callbacks fired while leaving are ignored.
    invalidateRtcGeneration()
    joinedChannel = false
    // Unlike a join, leaving clears the pending flags, so a later join does not republish
    // automatically.
    resetPublishState(true)
    invokeOptional(targetEngine, "leaveChannel")
  }

  public fun destroy() {
    val targetEngine = engine ?: return
    // Falls back to loading the class by name when no cached class exists; a load failure just
    // skips the static destroy.
    val cls = engineClass ?: try {
      Class.forName(ENGINE_CLASS_NAME)
    } catch (err: Throwable) {
      null
    }
    console.log("AliyunRtcCoHost destroy requested: generation=" + rtcGeneration + ", channel=" + activeChannelId + ", user=" + activeUserId)
    try {
      // 先停预览与采集，再离开频道并销毁引擎。
      invokeOptional(targetEngine, "stopPreview")
      removeLocalPreviewView()
      invokeOptional(targetEngine, "stopAudioCapture")
      invokeOptional(targetEngine, "leaveChannel")
      invokeOptional(targetEngine, "destroy")
      // Both the instance-level destroy and a static destroy on the class are attempted; either
      // may be missing.
      cls?.let { tryInvokeStatic(it, "destroy") }
    } catch (err: Throwable) {
      console.log("AliyunRtcCoHost destroy skipped: " + err.message)
    } finally {
      invalidateRtcGeneration()
      joinedChannel = false
      resetPublishState(true)
      lastRtcError = null
      engine = null
      engineClass = null
      defaultsConfigured = false
      isFrontCamera = true
      currentActivity = null
      removeLocalPreviewView()
    }
  }

  /**
   * 获取或创建 AliRtcEngine 实例。
   * 1. 调用 AliRtcEngine.getInstance，优先传入当前 Activity
   * 2. 首次创建后配置默认参数
   */
  private fun requireEngine(): Any {
    val current = engine
    if (current != null) return current

    // Throws ClassNotFoundException to the caller when the SDK is not on the classpath.
    val cls = Class.forName(ENGINE_CLASS_NAME)
    engineClass = cls
    // 优先传入 Activity，没有时使用构造时传入的 Context
    val ctx = currentActivity ?: context
    // getInstance is tried in order with the chosen context, with the context and null, with the
    // constructor context, and with no arguments. Each failure is swallowed.
    var instance = tryInvokeStatic(cls, "getInstance", ctx)
    if (instance == null) {
      instance = tryInvokeStatic(cls, "getInstance", ctx, null)
    }
    if (instance == null) {
      // 降级为构造时传入的 Context
      instance = tryInvokeStatic(cls, "getInstance", context)
    }
    if (instance == null) {
      instance = tryInvokeStatic(cls, "getInstance")
    }
    if (instance == null) {
      throw IllegalStateException("AliRtcEngine.getInstance failed")
    }
    // Stored before configureDefaults so the nested setChannelProfile and setClientRole calls get
    // this instance from requireEngine.
    engine = instance
    console.log("AliyunRtcCoHost engine created: class=" + instance::class.java.name + ", usingActivity=" + (currentActivity != null))
    // If setChannelProfile or setClientRole throws, the exception leaves requireEngine, but the
    // engine is kept and defaultsConfigured is already true, so the defaults are not tried again.
    configureDefaults(instance)
    return instance
  }

  /**
   * 配置 SDK 默认参数：
   * 1. 频道模式 → 互动直播
   * 2. 用户角色 → 互动角色
   * 3. 音频参数、视频编码与镜像
   * 4. 关闭自动发布
   * 5. 开启默认订阅远端音视频，音频路由到扬声器
   */
  private fun configureDefaults(target: Any) {
    if (defaultsConfigured) return
    // Set before any call so re-entry through requireEngine cannot run the defaults twice.
    defaultsConfigured = true
    console.log("AliyunRtcCoHost configure defaults begin")
    setChannelProfile()
    setClientRole()
    // 配置音频参数
    setAudioProfile(target)
    // 配置视频编码
    setVideoEncoderConfiguration(target)
    // 设置默认镜像（前置摄像头开启镜像）
    applyVideoMirrorMode(target)
    // 不在引擎初始化阶段开启发布
    invokeOptional(target, "publishLocalAudioStream", false)
    invokeOptional(target, "publishLocalVideoStream", false)
    // 录音音量设为 100
    invokeOptional(target, "setRecordingVolume", 100)
    // 默认订阅所有远端的音视频流
    invokeOptional(target, "setDefaultSubscribeAllRemoteAudioStreams", true)
    // Each subscription and speaker call is optional; a missing method is logged and skipped.
    invokeOptional(target, "subscribeAllRemoteAudioStreams", true)
    invokeOptional(target, "setDefaultSubscribeAllRemoteVideoStreams", true)
    invokeOptional(target, "subscribeAllRemoteVideoStreams", true)
    // 默认将音频路由设置到扬声器
    invokeOptional(target, "setDefaultAudioRoutetoSpeakerphone", true)
    invokeOptional(target, "enableSpeakerphone", true)
    console.log("AliyunRtcCoHost configure defaults done")
  }

  private fun nextRtcGeneration(channelId: String?, userId: String?): Long {
    // Sequence example: the first join gets 1, a leave consumes 2, and the next join gets 3.
    // Listeners bound at 1 then reject every event.
    val generation = rtcGenerationCounter.incrementAndGet()
    rtcGeneration = generation
    // Trimmed so callback values compare equal despite padding.
    activeChannelId = channelId?.trim() ?: ""
    activeUserId = userId?.trim() ?: ""
    return generation
  }

  private fun invalidateRtcGeneration() {
    // Takes a number no listener was bound with, so every existing listener becomes stale.
    rtcGeneration = rtcGenerationCounter.incrementAndGet()
    activeChannelId = ""
    activeUserId = ""
  }

  private fun resetPublishState(clearPending: Boolean) {
    // True for leave and destroy, false for join, which must keep requests made before it.
    if (clearPending) {
      pendingAudioPublish = false
      pendingVideoPublish = false
    }
    audioPublishConfirmed = false
    videoPublishConfirmed = false
    audioPublishSubmitted = false
    videoPublishSubmitted = false
    audioPublishGeneration = 0
    videoPublishGeneration = 0
    audioPublishSubmittedAtMs = 0
    videoPublishSubmittedAtMs = 0
    firstAudioPacketSent = false
    firstVideoPacketSent = false
  }

  private fun configureRtcCallbacks(target: Any, generation: Long) {
    // Listeners subclass the SDK listener types directly but are registered reflectively. Each
    // captures the generation it was bound with.
    bindRtcCallback(target, "setRtcEngineEventListener", object : AliRtcEngineEventListener() {
      // Both join overloads go to one handler; this one has no user, so the user check always
      // passes.
      override fun onJoinChannelResult(result: Int, channel: String?, elapsed: Int) {
        handleJoinChannelResult(generation, result, channel, null, elapsed)
      }

      override fun onJoinChannelResult(result: Int, channel: String?, userId: String?, elapsed: Int) {
        handleJoinChannelResult(generation, result, channel, userId, elapsed)
      }

      override fun onConnectionStatusChange(
        status: AliRtcEngine.AliRtcConnectionStatus?,
        reason: AliRtcEngine.AliRtcConnectionStatusChangeReason?
      ) {
        // The connection callback checks only the generation, not channel or user.
        if (!isActiveRtcCallback(generation)) return
        console.log("AliyunRtcCoHost connectionStatusChange: status=" + status + ", reason=" + reason)
        // Compares by enum constant name; any other status leaves joinedChannel unchanged.
        if (status != null && status.name == "AliRtcConnectionStatusConnected") {
          joinedChannel = true
          applyPendingPublishIfReady("connectionStatusChange")
        }
      }

      override fun onAudioPublishStateChanged(
        oldState: AliRtcEngine.AliRtcPublishState?,
        newState: AliRtcEngine.AliRtcPublishState?,
        elapseSinceLastState: Int,
        channel: String?
      ) {
        handlePublishStateChanged(generation, "audio", oldState, newState, elapseSinceLastState, channel)
      }

      override fun onAudioPublishStateChanged(
        audioTrack: AliRtcEngine.AliRtcAudioTrack?,
        oldState: AliRtcEngine.AliRtcPublishState?,
        newState: AliRtcEngine.AliRtcPublishState?,
        elapseSinceLastState: Int,
        channel: String?
      ) {
        // The track-aware overload labels the type "audio:" plus the track, which still starts
        // with "audio" in handlePublishStateChanged.
        handlePublishStateChanged(generation, "audio:" + audioTrack, oldState, newState, elapseSinceLastState, channel)
      }

      override fun onVideoPublishStateChanged(
        oldState: AliRtcEngine.AliRtcPublishState?,
        newState: AliRtcEngine.AliRtcPublishState?,
        elapseSinceLastState: Int,
        channel: String?
      ) {
        handlePublishStateChanged(generation, "video", oldState, newState, elapseSinceLastState, channel)
      }

      override fun onOccurError(error: Int, message: String?) {
        if (!isActiveRtcCallback(generation)) return
        lastRtcError = error.toString() + ":" + (message ?: "")
        // 推流尚未确认时清除提交状态，以便之后重新提交发布
        if (pendingAudioPublish && !audioPublishConfirmed && !firstAudioPacketSent) {
          audioPublishSubmitted = false
          audioPublishGeneration = 0
          audioPublishSubmittedAtMs = 0
        }
        if (pendingVideoPublish && !videoPublishConfirmed && !firstVideoPacketSent) {
          videoPublishSubmitted = false
          videoPublishGeneration = 0
          videoPublishSubmittedAtMs = 0
        }
        console.error(
          "AliyunRtcCoHost onOccurError: generation=" + generation +
          ", channel=" + activeChannelId +
          ", user=" + activeUserId +
          ", code=" + error +
          ", message=" + message
        )
      }

      // Local audio and video state callbacks only log and skip the generation check.
      override fun OnLocalAudioStateChanged(state: Int) {
        console.log("AliyunRtcCoHost local audio state changed: generation=" + generation + ", state=" + state)
      }

      override fun OnLocalVideoStateChanged(state: Int) {
        console.log("AliyunRtcCoHost local video state changed: generation=" + generation + ", state=" + state)
      }
    })

    bindRtcCallback(target, "setRtcEngineNotify", object : AliRtcEngineNotify() {
      override fun onFirstLocalVideoFrameDrawn(width: Int, height: Int, elapsed: Int) {
        if (!isActiveRtcCallback(generation)) return
        console.log("AliyunRtcCoHost first local video frame drawn: " + width + "x" + height + ", elapsed=" + elapsed)
        // A first drawn local frame is another moment to submit pending publishes.
        applyPendingPublishIfReady("firstLocalVideoFrameDrawn")
      }

      override fun onFirstAudioPacketSent(userId: String?, elapsed: Int) {
        // Accepted only when generation, user, pending flag, submitted flag and submission
        // generation all match; otherwise the event is only logged.
        val accepted = isActiveAudioPublishCallback(generation, userId)
        if (accepted) {
          firstAudioPacketSent = true
          audioPublishConfirmed = true
        }
        console.log(
          "AliyunRtcCoHost first audio packet sent: accepted=" + accepted +
          ", user=" + userId +
          ", activeUser=" + activeUserId +
          ", elapsed=" + elapsed
        )
      }

      override fun onFirstAudioPacketSent(userId: String?, audioTrack: AliRtcEngine.AliRtcAudioTrack?, elapsed: Int) {
        val accepted = isActiveAudioPublishCallback(generation, userId)
        if (accepted) {
          firstAudioPacketSent = true
          audioPublishConfirmed = true
        }
        console.log(
          "AliyunRtcCoHost first audio packet sent: accepted=" + accepted +
          ", user=" + userId +
          ", activeUser=" + activeUserId +
          ", track=" + audioTrack +
          ", elapsed=" + elapsed
        )
      }

      override fun onFirstVideoPacketSent(userId: String?, videoTrack: AliRtcEngine.AliRtcVideoTrack?, elapsed: Int) {
        // The video first-packet callback follows the same acceptance rule, using the video
        // submission fields.
        val accepted = isActiveVideoPublishCallback(generation, userId)
        if (accepted) {
          firstVideoPacketSent = true
          videoPublishConfirmed = true
        }
        console.log(
          "AliyunRtcCoHost first video packet sent: accepted=" + accepted +
          ", user=" + userId +
          ", activeUser=" + activeUserId +
          ", track=" + videoTrack +
          ", elapsed=" + elapsed
        )
      }
    })
  }

  private fun handleJoinChannelResult(generation: Long, result: Int, channel: String?, userId: String?, elapsed: Int) {
    // Empty channel or user on either side counts as a match; only a generation mismatch or two
    // differing non-empty values reject the event.
    if (!isActiveRtcCallback(generation) || !matchesActiveChannel(channel) || !matchesActiveUser(userId)) {
      console.log(
        "AliyunRtcCoHost ignore join channel callback: callbackGeneration=" + generation +
        ", activeGeneration=" + rtcGeneration +
        ", callbackChannel=" + (channel ?: "") +
        ", activeChannel=" + activeChannelId +
        ", callbackUser=" + (userId ?: "") +
        ", activeUser=" + activeUserId +
        ", result=" + result
      )
      return
    }

    console.log("AliyunRtcCoHost join channel callback: result=" + result + ", channel=" + channel + ", user=" + userId + ", elapsed=" + elapsed)
    // Zero means success. Any other code records lastRtcError and leaves joinedChannel false, so
    // deferred publishes keep waiting.
    if (result == 0) {
      joinedChannel = true
      applyPendingPublishIfReady("joinChannelResult")
    } else {
      lastRtcError = "joinChannel:" + result
    }
  }

  private fun handlePublishStateChanged(
    generation: Long,
    type: String,
    oldState: AliRtcEngine.AliRtcPublishState?,
    newState: AliRtcEngine.AliRtcPublishState?,
    elapsed: Int,
    channel: String?
  ) {
    // Publish state callbacks carry no user, so only generation and channel are checked.
    if (!isActiveRtcCallback(generation) || !matchesActiveChannel(channel)) {
      console.log(
        "AliyunRtcCoHost ignore " + type + " publish state: callbackGeneration=" + generation +
        ", activeGeneration=" + rtcGeneration +
        ", callbackChannel=" + (channel ?: "") +
        ", activeChannel=" + activeChannelId +
        ", old=" + oldState +
        ", new=" + newState
      )
      return
    }

    console.log("AliyunRtcCoHost " + type + " publish state changed: old=" + oldState + ", new=" + newState + ", elapsed=" + elapsed + ", channel=" + channel)
    when (newState?.name) {
      "AliRtcStatsPublished" -> {
        // A Published state confirms a track only for the current submission; the null user always
        // passes the user check.
        if (type.startsWith("audio") && isActiveAudioPublishCallback(generation, null)) {
          audioPublishConfirmed = true
          audioPublishSubmitted = true
        }
        if (type.startsWith("video") && isActiveVideoPublishCallback(generation, null)) {
          videoPublishConfirmed = true
          videoPublishSubmitted = true
        }
      }
      "AliRtcStatsNoPublish", "AliRtcStatsPublishIdle" -> {
        if (type.startsWith("audio")) {
          audioPublishConfirmed = false
          firstAudioPacketSent = false
          if (!pendingAudioPublish) {
            audioPublishSubmitted = false
            audioPublishGeneration = 0
            audioPublishSubmittedAtMs = 0
          }
        } else if (type.startsWith("video")) {
          videoPublishConfirmed = false
          firstVideoPacketSent = false
          if (!pendingVideoPublish) {
            videoPublishSubmitted = false
            videoPublishGeneration = 0
            videoPublishSubmittedAtMs = 0
          }
        }
      }
    }
    // The snapshot is logged only for the Published state.
    if (newState?.name == "AliRtcStatsPublished") {
      val targetEngine = engine
      if (targetEngine != null) {
        logPublishSnapshot(targetEngine, type + " published callback")
      }
    }
  }

  private fun prepareLocalAudioPublish(target: Any) {
    console.log("AliyunRtcCoHost prepare local audio publish begin")
    // Every step here is optional or catches its own errors, so preparing audio does not throw;
    // the focus request result is only logged.
    invokeOptional(target, "enableLocalAudio", true)
    invokeOptional(target, "enableAudioCapture", true)
    logRtcResult(invokeOptional(target, "requestAudioFocus"), "requestAudioFocus")
    startAudioCapture(target)
    muteLocalMic(target, false)
    logPublishSnapshot(target, "prepareLocalAudioPublish")
  }

  private fun prepareLocalVideoPublish(target: Any) {
    console.log("AliyunRtcCoHost prepare local video publish begin: previewAttached=" + (localPreviewContainer?.parent != null))
    // 视频发布前确保视频开关与采集链都已打开。
    invokeOptional(target, "setAudioOnlyMode", false)
    invokeOptional(target, "enableLocalVideo", true)
    invokeOptional(target, "enableVideoCapture", true)
    // Uses the bound activity. Without one, the preview is skipped with a warning and publishing
    // continues.
    ensureLocalPreviewView(target, currentActivity)
    muteLocalCamera(target, false)
    invokeOptional(target, "startPreview")
    logPublishSnapshot(target, "prepareLocalVideoPublish")
  }

  private fun publishLocalAudioStreamNow(target: Any, enable: Boolean) {
    if (enable) {
      // Marked submitted before the engine call, so callbacks fired during the call already match
      // this submission.
      var submitted = false
      val generation = rtcGeneration
      try {
        audioPublishConfirmed = false
        audioPublishSubmitted = true
        audioPublishGeneration = generation
        audioPublishSubmittedAtMs = System.currentTimeMillis()
        firstAudioPacketSent = false
        prepareLocalAudioPublish(target)
        val result = invokeBest(target, "publishLocalAudioStream", true)
        checkRtcResult(result, "publishLocalAudioStream")
        submitted = true
      } finally {
        // Rolls back only if no newer submission replaced this one. Example: generation 4 fails
        // and the field still reads 4, so it is cleared; a newer 6 would be kept. The exception
        // still propagates.
        if (!submitted && audioPublishGeneration == generation) {
          audioPublishSubmitted = false
          audioPublishGeneration = 0
          audioPublishSubmittedAtMs = 0
        }
      }
    } else {
      // Local state is cleared only after the engine accepts the unpublish; a non-zero result
      // throws and leaves it as it was.
      val result = invokeBest(target, "publishLocalAudioStream", false)
      checkRtcResult(result, "publishLocalAudioStream")
      audioPublishConfirmed = false
      audioPublishSubmitted = false
      audioPublishGeneration = 0
      audioPublishSubmittedAtMs = 0
      firstAudioPacketSent = false
    }
    logPublishSnapshot(target, "publishLocalAudioStream(" + enable + ")")
  }

  private fun publishLocalVideoStreamNow(target: Any, enable: Boolean) {
    if (enable) {
      // Unlike audio, there is no rollback: errors are only logged, so the submission stays marked
      // and the next retry waits 1500 ms.
      val generation = rtcGeneration
      videoPublishConfirmed = false
      videoPublishSubmitted = true
      videoPublishGeneration = generation
      videoPublishSubmittedAtMs = System.currentTimeMillis()
      firstVideoPacketSent = false
      try {
        prepareLocalVideoPublish(target)
        val result = invokeBest(target, "publishLocalVideoStream", true)
        logRtcResult(result, "publishLocalVideoStream(true)")
        // A non-zero result triggers one retry after re-enabling and unmuting the camera; the
        // retry result is only logged.
        if (result is Number && result.toInt() != 0) {
          // 返回非 0 时重开视频采集、取消静音并重新发布一次。
          console.warn("AliyunRtcCoHost publishLocalVideoStream(true) returned " + result.toInt() + ", retrying after reset video capture")
          invokeOptional(target, "enableLocalVideo", true)
          invokeOptional(target, "enableVideoCapture", true)
          muteLocalCamera(target, false)
          val retryResult = invokeBest(target, "publishLocalVideoStream", true)
          logRtcResult(retryResult, "publishLocalVideoStream(true) retry")
        }
      } catch (err: Throwable) {
        console.warn("AliyunRtcCoHost publishLocalVideoStream(true) error: " + err.message)
      }
    } else {
      val result = invokeBest(target, "publishLocalVideoStream", false)
      // A failed unpublish throws and leaves the video state as it was.
      checkRtcResult(result, "publishLocalVideoStream")
      videoPublishConfirmed = false
      videoPublishSubmitted = false
      videoPublishGeneration = 0
      videoPublishSubmittedAtMs = 0
      firstVideoPacketSent = false
    }
    logPublishSnapshot(target, "publishLocalVideoStream(" + enable + ")")
  }

  /**
   * Called from the join result, the connection change, the first local frame and isPublishReady.
   * This is how requests made before joining get submitted once the channel is up. A throw from
   * either track is stored in lastRtcError and clears that track's submission, so the next call
   * retries it immediately. Callers on different threads take turns.
   */
  @Synchronized
  private fun applyPendingPublishIfReady(reason: String) {
    // Nothing happens without an engine; isRtcJoined may latch joinedChannel as a side effect.
    val targetEngine = engine ?: return
    if (!isRtcJoined(targetEngine)) {
      console.log("AliyunRtcCoHost pending publish waits for join: reason=" + reason)
      return
    }

    console.log(
      "AliyunRtcCoHost apply pending publish: reason=" + reason +
      ", pendingAudio=" + pendingAudioPublish +
      ", pendingVideo=" + pendingVideoPublish +
      ", audioSubmitted=" + audioPublishSubmitted +
      ", videoSubmitted=" + videoPublishSubmitted +
      ", firstAudio=" + firstAudioPacketSent +
      ", firstVideo=" + firstVideoPacketSent
    )

    // Example: after a submission at time T, a call at T+1000 ms is not due, and one at T+1500 ms
    // or later is.
    val audioRetryDue = isPublishSubmitRetryDue(audioPublishSubmitted, audioPublishSubmittedAtMs)
    // Audio is resubmitted only when still wanted, not counted as published by
    // isLocalAudioPublished, and due.
    if (pendingAudioPublish && !isLocalAudioPublished(targetEngine) && audioRetryDue) {
      try {
        publishLocalAudioStreamNow(targetEngine, true)
      } catch (err: Throwable) {
        audioPublishSubmitted = false
        audioPublishGeneration = 0
        audioPublishSubmittedAtMs = 0
        lastRtcError = "audio:" + err.message
        console.error("AliyunRtcCoHost apply pending audio publish failed: " + err.message)
      }
    }

    // Null when the engine lacks the method; only an explicit false counts as the camera being
    // off.
    val cameraOn = readBooleanState(targetEngine, "isCameraOn")
    val localVideoPublished = isLocalVideoPublished(targetEngine)
    // 摄像头处于关闭状态且尚无视频确认或首包回调时，同样需要重新提交发布。
    val videoPublishStateUnconfirmed = cameraOn == false && !videoPublishConfirmed && !firstVideoPacketSent
    val videoRetryDue = isPublishSubmitRetryDue(videoPublishSubmitted, videoPublishSubmittedAtMs)
    // Video is also resubmitted when the engine reports it published but the camera is off with no
    // confirmation.
    if (pendingVideoPublish && (!localVideoPublished || videoPublishStateUnconfirmed) && videoRetryDue) {
      try {
        publishLocalVideoStreamNow(targetEngine, true)
      } catch (err: Throwable) {
        videoPublishSubmitted = false
        videoPublishGeneration = 0
        videoPublishSubmittedAtMs = 0
        lastRtcError = "video:" + err.message
        console.error("AliyunRtcCoHost apply pending video publish failed: " + err.message)
      }
    }
  }

  private fun isPublishReady(target: Any): Boolean {
    val joined = isRtcJoined(target)
    // Audio counts as ready when it was never requested or its first packet was sent; a Published
    // state alone is not enough.
    val audioReady = !pendingAudioPublish || firstAudioPacketSent
    val cameraOn = readBooleanState(target, "isCameraOn")
    val localVideoPublished = isLocalVideoPublished(target)
    // 请求开启视频时，只有收到真实的首包回调才认为视频已推送出去，
    // 不能仅因为“已提交发布”就提前解除加载。
    val videoStateUnconfirmed = cameraOn == false && !videoPublishConfirmed && !firstVideoPacketSent
    // Example: video is requested, the engine reports it published, the camera is on but no first
    // packet arrived, so this gives false. After an accepted first-packet callback it gives true.
    val videoReady = if (!pendingVideoPublish) {
      true
    } else if (!localVideoPublished || videoStateUnconfirmed) {
      false
    } else {
      firstVideoPacketSent
    }
    val ready = joined && audioReady && videoReady
    console.log(
      "AliyunRtcCoHost publish ready check: ready=" + ready +
      ", joined=" + joined +
      ", audioReady=" + audioReady +
      ", videoReady=" + videoReady +
      ", pendingAudio=" + pendingAudioPublish +
      ", pendingVideo=" + pendingVideoPublish +
      ", firstAudioPacketSent=" + firstAudioPacketSent +
      ", firstVideoPacketSent=" + firstVideoPacketSent +
      ", lastError=" + (lastRtcError ?: "")
    )
    return ready
  }

  private fun isRtcJoined(target: Any): Boolean {
    // Joined when the latch is set, when isInCall returns true, or when the connection status text
    // contains "Connected".
    if (joinedChannel) return true
    val isInCall = readBooleanState(target, "isInCall")
    if (isInCall == true) return true
    // isInCall 未置位时再按连接状态判断是否已入会。
    val connectionStatus = try {
      // Any failure or a null status gives an empty string, which counts as not joined.
      invokeBest(target, "getCurrentConnectionStatus")?.toString()
    } catch (err: Throwable) {
      null
    } ?: ""
    val connected = connectionStatus.contains("Connected")
    // Latches the flag so later checks skip the engine probes.
    if (connected) joinedChannel = true
    return connected
  }

  private fun isActiveRtcCallback(generation: Long): Boolean {
    // Zero never matches, so nothing counts as active once all submission generations are reset.
    return generation != 0L && generation == rtcGeneration
  }

  private fun matchesActiveChannel(channel: String?): Boolean {
    val callbackChannel = channel?.trim() ?: ""
    // Example: " room1 " matches active "room1" after trimming; "room2" against "room1" does not;
    // an empty value on either side always matches.
    return callbackChannel.isEmpty() || activeChannelId.isEmpty() || callbackChannel == activeChannelId
  }

  private fun matchesActiveUser(userId: String?): Boolean {
    val callbackUser = userId?.trim() ?: ""
    return callbackUser.isEmpty() || activeUserId.isEmpty() || callbackUser == activeUserId
  }

  /**
   * All five conditions must hold, which ties the event to the current session, user and
   * submission.
   */
  private fun isActiveAudioPublishCallback(generation: Long, userId: String?): Boolean {
    return isActiveRtcCallback(generation) &&
      matchesActiveUser(userId) &&
      pendingAudioPublish &&
      audioPublishSubmitted &&
      audioPublishGeneration == generation
  }

  private fun isActiveVideoPublishCallback(generation: Long, userId: String?): Boolean {
    return isActiveRtcCallback(generation) &&
      matchesActiveUser(userId) &&
      pendingVideoPublish &&
      videoPublishSubmitted &&
      videoPublishGeneration == generation
  }

  private fun isPublishSubmitRetryDue(submitted: Boolean, submittedAtMs: Long): Boolean {
    // A missing or unstamped submission is due at once; otherwise the delay since submission must
    // reach PUBLISH_SUBMIT_RETRY_DELAY_MS.
    if (!submitted || submittedAtMs <= 0) return true
    return System.currentTimeMillis() - submittedAtMs >= PUBLISH_SUBMIT_RETRY_DELAY_MS
  }

  private fun isLocalAudioPublished(target: Any): Boolean {
    // When audio is not wanted, only the engine's own flag counts.
    if (!pendingAudioPublish) {
      return readBooleanState(target, "isLocalAudioStreamPublished") == true
    }
    // When audio is wanted, a stream not submitted in this generation counts as unpublished even
    // if the engine reports it, which forces a fresh submission.
    if (!audioPublishSubmitted || audioPublishGeneration != rtcGeneration) return false
    if (readBooleanState(target, "isLocalAudioStreamPublished") == true) return true
    // 本轮已提交时，发布状态回调或首包回调也视为推流已确认。
    return audioPublishConfirmed || firstAudioPacketSent
  }

  /**
   * Video uses the same rules as audio, with the video submission fields.
   */
  private fun isLocalVideoPublished(target: Any): Boolean {
    if (!pendingVideoPublish) {
      return readBooleanState(target, "isLocalVideoStreamPublished") == true
    }
    if (!videoPublishSubmitted || videoPublishGeneration != rtcGeneration) return false
    if (readBooleanState(target, "isLocalVideoStreamPublished") == true) return true
    return videoPublishConfirmed || firstVideoPacketSent
  }

  private fun setAudioProfile(target: Any) {
    // Names are in preference order, so high quality wins when present. The profile is set only if
    // a scenario constant also resolves.
    val profile = enumConstant(
      "com.alivc.rtc.AliRtcEngine\$AliRtcAudioProfile",
      listOf("AliRtcEngineHighQualityMode", "AliRtcEngineBasicQualityMode")
    )
    if (profile != null) {
      val scenario = enumConstant(
        "com.alivc.rtc.AliRtcEngine\$AliRtcAudioScenario",
        listOf("AliRtcSceneEducationMode", "AliRtcSceneDefaultMode", "AliRtcSceneMusicMode")
      )
      if (scenario != null) {
        val result = invokeOptional(target, "setAudioProfile", profile, scenario)
        logRtcResult(result, "setAudioProfile")
      }
    }
  }

  private fun applyVideoMirrorMode(target: Any) {
    try {
      // One name per camera: BothMirror for front, NoMirror otherwise. Failures are only logged.
      val mirrorMode = enumConstant(
        "com.alivc.rtc.AliRtcEngine\$AliRtcVideoPipelineMirrorMode",
        listOf(if (isFrontCamera) "AliRtcVideoPipelineMirrorModeBothMirror" else "AliRtcVideoPipelineMirrorModeNoMirror")
      )
      if (mirrorMode != null) {
        val result = invokeOptional(target, "setVideoMirrorMode", mirrorMode)
        logRtcResult(result, "setVideoMirrorMode(isFront=" + isFrontCamera + ")")
      }
    } catch (err: Throwable) {
      console.log("AliyunRtcCoHost setVideoMirrorMode skipped: " + err.message)
    }
  }

  private fun setVideoEncoderConfiguration(target: Any) {
    try {
      val configClass = Class.forName("com.alivc.rtc.AliRtcEngine\$AliRtcVideoEncoderConfiguration")
      val dimensionsClass = Class.forName("com.alivc.rtc.AliRtcEngine\$AliRtcVideoDimensions")
      // Built through the no-argument constructor; the dimensions take two ints, 360 then 640,
      // matching the 360x640 label in the log.
      val config = configClass.getDeclaredConstructor().newInstance()

      val dimensions = dimensionsClass
        .getDeclaredConstructor(Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
        .newInstance(360, 640)
      // setField needs a public field; any missing field aborts the whole configuration, and the
      // catch below then leaves the encoder unchanged.
      setField(config, "dimensions", dimensions)
      setField(config, "frameRate", 15)
      setField(config, "bitrate", 650)
      setField(config, "keyFrameInterval", 2000)

      val orientationMode = enumConstant(
        "com.alivc.rtc.AliRtcEngine\$AliRtcVideoEncoderOrientationMode",
        listOf("AliRtcVideoEncoderOrientationModeAdaptive", "AliRtcVideoEncoderOrientationModePortrait")
      )
      if (orientationMode != null) {
        setField(config, "orientationMode", orientationMode)
      }
      // The encoder mirror follows the current camera, like the pipeline mirror.
      val encoderMirrorMode = enumConstant(
        "com.alivc.rtc.AliRtcEngine\$AliRtcVideoEncoderMirrorMode",
        listOf(if (isFrontCamera) "AliRtcVideoEncoderMirrorModeEnabled" else "AliRtcVideoEncoderMirrorModeDisabled")
      )
      if (encoderMirrorMode != null) {
        setField(config, "mirrorMode", encoderMirrorMode)
      }

      val result = invokeOptional(target, "setVideoEncoderConfiguration", config)
      logRtcResult(result, "setVideoEncoderConfiguration(360x640,15fps,650kbps)")
    } catch (err: Throwable) {
      console.log("AliyunRtcCoHost video encoder config skipped: " + err.message)
    }
  }

  private fun startAudioCapture(target: Any) {
    try {
      // Tries startAudioCapture() first and startAudioCapture(true) second; if both fail, the
      // failure is only logged.
      val result = invokeBest(target, "startAudioCapture")
      checkRtcResult(result, "startAudioCapture")
    } catch (err: Throwable) {
      console.log("AliyunRtcCoHost standard startAudioCapture() failed, trying fallback: " + err.message)
      try {
        val fallback = invokeBest(target, "startAudioCapture", true)
        checkRtcResult(fallback, "startAudioCapture(true)")
      } catch (fallbackErr: Throwable) {
        console.warn("AliyunRtcCoHost startAudioCapture fallback failed: " + fallbackErr.message)
      }
    }
  }

  private fun muteLocalMic(target: Any, mute: Boolean) {
    // Prefers the two-argument mute with the Default mode, or OnlyMic if Default is absent. The
    // one-argument form is used when no mode resolves or the call fails.
    val muteMode = enumConstant(
      "com.alivc.rtc.AliRtcEngine\$AliRtcMuteLocalAudioMode",
      listOf("AliRtcMuteAudioModeDefault", "AliRtcMuteOnlyMicAudioMode")
    )
    if (muteMode != null) {
      try {
        val result = invokeBest(target, "muteLocalMic", mute, muteMode)
        checkRtcResult(result, "muteLocalMic(" + mute + ", mode)")
        // Returns after a successful two-argument call so the fallback is not also applied.
        return
      } catch (err: Throwable) {
        console.log("AliyunRtcCoHost muteLocalMic(" + mute + ", mode) skipped: " + err.message)
      }
    }
    try {
      val result = invokeBest(target, "muteLocalMic", mute)
      checkRtcResult(result, "muteLocalMic(" + mute + ")")
    } catch (err: Throwable) {
      console.log("AliyunRtcCoHost muteLocalMic(" + mute + ") skipped: " + err.message)
    }
  }

  private fun muteLocalCamera(target: Any, mute: Boolean) {
    // Returns silently when no camera track constant exists; the mute result is only logged.
    val track = cameraTrack() ?: return
    val result = invokeOptional(target, "muteLocalCamera", mute, track)
    logRtcResult(result, "muteLocalCamera(" + mute + ")")
  }

  private fun cameraTrack(): Any? {
    // Tries three spellings and then a name-fragment search over nested enums, which can throw if
    // the engine class cannot be loaded.
    return enumConstant(
      "com.alivc.rtc.AliRtcEngine\$AliRtcVideoTrack",
      listOf("AliRtcVideoTrackCamera", "AliVideoTrackCamera", "Camera")
    ) ?: nestedEnumConstant("AliRtcVideoTrack", "Camera")
  }

  private fun buildVideoCanvas(view: View): Any {
    // Accepts either canvas class name; if neither loads, the second lookup throws to the caller.
    val canvasClass = try {
      Class.forName("com.alivc.rtc.AliRtcEngine\$AliRtcVideoCanvas")
    } catch (err: Throwable) {
      Class.forName("com.alivc.rtc.AliRtcEngine\$AliVideoCanvas")
    }
    val canvas = canvasClass.getDeclaredConstructor().newInstance()
    // setProperty tries setView first and then a public field named view.
    setProperty(canvas, "view", view)
    val renderMode = enumConstant(
      "com.alivc.rtc.AliRtcEngine\$AliRtcRenderMode",
      listOf("AliRtcRenderModeFill", "AliRtcRenderModeAuto")
    )
    if (renderMode != null) {
      setProperty(canvas, "renderMode", renderMode)
    }
    val mirrored = isFrontCamera
    // Both list entries are the same for the front camera; for the back camera they are two
    // spellings of the disabled mode.
    val localMirrorMode = enumConstant(
      "com.alivc.rtc.AliRtcEngine\$AliRtcRenderMirrorMode",
      listOf(
        if (mirrored) "AliRtcRenderMirrorModeOnlyFront" else "AliRtcRenderMirrorModeAllDisabled",
        if (mirrored) "AliRtcRenderMirrorModeOnlyFront" else "AliRtcRenderMirrorModeAllDisable"
      )
    )
    if (localMirrorMode != null) {
      setProperty(canvas, "mirrorMode", localMirrorMode)
    }
    return canvas
  }

  private fun ensureLocalPreviewView(target: Any, activity: Activity?) {
    val activityToUse = activity ?: currentActivity
    // Without an activity the preview is skipped with only a warning.
    if (activityToUse == null) {
      console.warn("AliyunRtcCoHost cannot attach local preview: activity is null")
      return
    }

    runOnUiThreadSync(activityToUse) {
      // Does nothing when a container is already attached, so size and canvas mirror are not
      // rebuilt here.
      if (localPreviewContainer?.parent != null) {
        return@runOnUiThreadSync
      }

      // 移除旧的预览视图
      removeLocalPreviewView()

      // Prefers a texture view and uses createRenderView when the first call returns a non-View.
      // If that throws, createRenderView is tried once more in the catch.
      val rawView: View? = try {
        (invokeBest(target, "createRenderTextureView", activityToUse) as? View)
          ?: (invokeBest(target, "createRenderView", activityToUse) as? View)
      } catch (err: Throwable) {
        try {
          invokeBest(target, "createRenderView", activityToUse) as? View
        } catch (fallbackErr: Throwable) {
          console.error("AliyunRtcCoHost create local preview view failed: " + fallbackErr.message)
          null
        }
      }
      // When no view could be created nothing is attached and no error is raised.
      val previewView = rawView ?: return@runOnUiThreadSync

      val canvas = buildVideoCanvas(previewView)
      val track = cameraTrack()
      if (track != null) {
        // Binds the canvas to the camera track. A non-zero result throws inside the UI block,
        // runOnUiThreadSync rethrows it to the caller, and the container is never added.
        val result = invokeBest(target, "setLocalViewConfig", canvas, track)
        checkRtcResult(result, "setLocalViewConfig")
      }

      // 创建带圆角的容器
      val container = FrameLayout(activityToUse)
      // 设置黑色背景（在画面显示前显示）
      container.setBackgroundColor(Color.BLACK)
      // 圆角外轮廓裁剪
      container.clipToOutline = true
      container.outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
          // The 12 dp radius is recomputed on every outline query, so resizing keeps the corners
          // rounded.
          outline.setRoundRect(0, 0, view.width, view.height, dpToPx(activityToUse, 12).toFloat())
        }
      }

      // 将预览视图加入容器
      val previewParams = FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT
      )
      container.addView(previewView, previewParams)

      // 添加拖动手势
      var dX = 0f
      var dY = 0f
      container.setOnTouchListener { view, event ->
        when (event.actionMasked) {
          MotionEvent.ACTION_DOWN -> {
            // Example: a view at x 600 touched at rawX 650 gives dX -50; moving to rawX 700 places
            // x at 650, clamped to the parent's width minus the view's width.
            dX = view.x - event.rawX
            dY = view.y - event.rawY
            true
          }
          MotionEvent.ACTION_MOVE -> {
            val parent = view.parent as? ViewGroup ?: return@setOnTouchListener false
            val maxX = (parent.width - view.width).toFloat()
            val maxY = (parent.height - view.height).toFloat()
            view.x = (event.rawX + dX).coerceIn(0f, maxX)
            view.y = (event.rawY + dY).coerceIn(0f, maxY)
            true
          }
          else -> false
        }
      }

      // 获取 DecorView
      val decor = activityToUse.window.decorView as? ViewGroup ?: return@runOnUiThreadSync

      // 设置容器尺寸（使用可配置的 dp 值）
      val containerParams = FrameLayout.LayoutParams(
        dpToPx(activityToUse, previewWidthDp),
        dpToPx(activityToUse, previewHeightDp)
      )
      // Anchored bottom-end, so the margins measure from the bottom and right edges.
      containerParams.gravity = Gravity.BOTTOM or Gravity.END
      // 使用可配置的边距
      containerParams.bottomMargin = dpToPx(activityToUse, previewBottomMarginDp)
      containerParams.rightMargin = dpToPx(activityToUse, previewRightMarginDp)
      decor.addView(container, containerParams)

      // Stored only after the container is added, so a failure above leaves the fields empty.
      localPreviewContainer = container
      localPreviewView = previewView
      console.log("AliyunRtcCoHost local preview attached to window")
    }
  }

  private fun removeLocalPreviewView() {
    val container = localPreviewContainer ?: return
    // Uses the container's own context to reach the UI thread; when it is not an Activity, removal
    // runs on the calling thread.
    val activity = container.context as? Activity
    val runnable: () -> Unit = {
      try {
        (container.parent as? ViewGroup)?.removeView(container)
      } catch (err: Throwable) {
        console.log("AliyunRtcCoHost remove local preview skipped: " + err.message)
      } finally {
        // The fields are cleared even if removal failed, so the next ensureLocalPreviewView builds
        // a new container.
        localPreviewContainer = null
        localPreviewView = null
      }
    }
    if (activity != null) {
      runOnUiThreadSync(activity, runnable)
    } else {
      runnable()
    }
  }

  private fun runOnUiThreadSync(activity: Activity, action: () -> Unit) {
    // On the main thread the action runs directly, which avoids waiting on a latch the main thread
    // itself must release.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      action()
      return
    }
    // The latch lets the caller wait for the posted action; any error is carried back through the
    // captured variable.
    val latch = CountDownLatch(1)
    var error: Throwable? = null
    activity.runOnUiThread {
      try {
        action()
      } catch (err: Throwable) {
        error = err
      } finally {
        latch.countDown()
      }
    }
    // Waits at most 1500 ms. On timeout this returns anyway, and the action may still run later.
    latch.await(1500, TimeUnit.MILLISECONDS)
    // An exception thrown by the action is rethrown on the calling thread.
    error?.let { throw it }
  }

  private fun canBuildAuthInfo(
    appId: String?,
    channelId: String?,
    userId: String?,
    nonce: String?,
    timestamp: String?,
    token: String
  ): Boolean {
    // All six values must be non-blank; role is not required.
    return !appId.isNullOrBlank() && !channelId.isNullOrBlank() && !userId.isNullOrBlank() &&
      !nonce.isNullOrBlank() && !timestamp.isNullOrBlank() && !token.isBlank()
  }

  private fun buildAuthInfo(
    appId: String?,
    channelId: String?,
    userId: String?,
    role: String?,
    nonce: String?,
    timestamp: String?,
    token: String
  ): Any {
    // Loaded and filled reflectively; a missing class or property throws to joinChannel.
    val cls = Class.forName(AUTH_INFO_CLASS_NAME)
    val info = cls.getDeclaredConstructor().newInstance()
    setProperty(info, "appId", appId)
    setProperty(info, "channelId", channelId)
    setProperty(info, "userId", userId)
    setProperty(info, "role", role)
    setProperty(info, "nonce", nonce)
    // A timestamp that is not a number becomes 0; for example "abc" gives 0, since
    // canBuildAuthInfo only checks for non-blank.
    val ts = timestamp?.toLongOrNull() ?: 0L
    setProperty(info, "timestamp", ts)
    setProperty(info, "token", token)
    return info
  }

  private fun invokeJoinChannelWithToken(
    target: Any,
    fullToken: String,
    signedToken: String,
    channelId: String?,
    userId: String?,
    displayName: String?
  ): Boolean {
    val safeDisplayName = displayName ?: ""
    // Example: base64 token F, signed token S, channel c and user u give six attempts:
    // (F,c,u,name), (F,null,null,name), (F), then the same three for S. Equal tokens collapse
    // through distinct.
    val tokens = listOf(fullToken, signedToken)
      .filter { !it.isBlank() }
      .distinct()
    val attempts = mutableListOf<Array<Any?>>()

    for (token in tokens) {
      if (!channelId.isNullOrBlank() && !userId.isNullOrBlank()) {
        attempts.add(arrayOf(token, channelId, userId, safeDisplayName))
      }
      attempts.add(arrayOf(token, null, null, safeDisplayName))
      attempts.add(arrayOf(token))
    }

    var lastErr: Throwable? = null
    for (args in attempts) {
      try {
        console.log("AliyunRtcCoHost joinChannel token attempt: " + describeJoinArgs(args))
        // invokeMethod matches by argument count, so the four-argument and one-argument forms
        // reach different overloads. A null argument rejects any overload whose parameter there is
        // primitive.
        val result = invokeBest(target, "joinChannel", *args)
        // A non-zero result throws and moves on to the next attempt.
        checkRtcResult(result, "joinChannel")
        console.log("AliyunRtcCoHost joinChannel token attempt accepted: " + describeJoinArgs(args))
        return true
      } catch (err: Throwable) {
        lastErr = err
        console.log("AliyunRtcCoHost joinChannel token attempt failed: " + describeJoinArgs(args) + ", error=" + err.message)
      }
    }
    if (lastErr != null) {
      console.error("AliyunRtcCoHost joinChannel failed: " + lastErr.message)
    }
    // Returns false when every attempt failed or no token was non-blank.
    return false
  }

  private fun invokeStatic(cls: Class<*>, name: String, vararg args: Any?): Any? {
    // A null target means the method is invoked statically.
    return invokeMethod(cls, null, name, *args)
  }

  private fun tryInvokeStatic(cls: Class<*>, name: String, vararg args: Any?): Any? {
    return try {
      invokeStatic(cls, name, *args)
    } catch (err: Throwable) {
      // Swallows any failure so getInstance variants can be tried in sequence.
      null
    }
  }

  private fun invokeBest(target: Any, name: String, vararg args: Any?): Any? {
    // Searches the runtime class's public methods, inherited ones included.
    return invokeMethod(target::class.java, target, name, *args)
  }

  private fun invokeOptional(target: Any, name: String, vararg args: Any?): Any? {
    return try {
      invokeBest(target, name, *args)
    } catch (err: Throwable) {
      // Logs the failure and returns null, which callers treat like a void result.
      console.log("AliyunRtcCoHost optional " + name + " skipped: " + err.message)
      null
    }
  }

  private fun bindRtcCallback(target: Any, name: String, listener: Any) {
    try {
      // 绑定方法无返回值，不做结果检查
      invokeBest(target, name, listener)
      console.log("AliyunRtcCoHost " + name + " bound: listener=" + listener::class.java.name + ", generation=" + rtcGeneration)
    } catch (err: Throwable) {
      // A failed bind is only logged, so the join proceeds without callbacks; joining is then
      // detected only by isRtcJoined's probes.
      console.error("AliyunRtcCoHost " + name + " bind failed: " + err.message)
    }
  }

  private fun checkRtcResult(result: Any?, action: String) {
    logRtcResult(result, action)
    // Only a non-zero number throws. Null or non-numeric results pass; for example -1 throws
    // "action failed: -1".
    if (result is Number && result.toInt() != 0) {
      throw IllegalStateException("$action failed: ${result.toInt()}")
    }
  }

  private fun logRtcResult(result: Any?, action: String) {
    console.log("AliyunRtcCoHost " + action + " result: " + (result ?: "void"))
  }

  private fun logPublishSnapshot(target: Any, action: String) {
    // Every probe catches its own errors, so the snapshot never blocks the calling flow.
    val inCall = readBooleanState(target, "isInCall")
    val localAudioPublished = readBooleanState(target, "isLocalAudioStreamPublished")
    val localVideoPublished = readBooleanState(target, "isLocalVideoStreamPublished")
    val cameraOn = readBooleanState(target, "isCameraOn")
    val connectionStatus = try {
      invokeBest(target, "getCurrentConnectionStatus")?.toString()
    } catch (err: Throwable) {
      "unknown"
    }
    console.log(
      "AliyunRtcCoHost state after " + action +
      ": inCall=" + inCall +
      ", audioPublished=" + localAudioPublished +
      ", videoPublished=" + localVideoPublished +
      ", cameraOn=" + cameraOn +
      ", connectionStatus=" + connectionStatus +
      ", pendingAudio=" + pendingAudioPublish +
      ", pendingVideo=" + pendingVideoPublish +
      ", audioSubmitted=" + audioPublishSubmitted +
      ", videoSubmitted=" + videoPublishSubmitted +
      ", audioConfirmed=" + audioPublishConfirmed +
      ", videoConfirmed=" + videoPublishConfirmed +
      ", firstAudio=" + firstAudioPacketSent +
      ", firstVideo=" + firstVideoPacketSent +
      ", generation=" + rtcGeneration +
      ", audioGeneration=" + audioPublishGeneration +
      ", videoGeneration=" + videoPublishGeneration +
      ", channel=" + activeChannelId +
      ", user=" + activeUserId +
      ", previewAttached=" + (localPreviewContainer?.parent != null) +
      ", lastError=" + (lastRtcError ?: "")
    )
  }

  private fun describeJoinArgs(args: Array<Any?>): String {
    // Logs the token only as its length. Example: ("abcd", null, null, "") gives "argc=4,
    // tokenLen=4, channel=, user=, displayNameSet=false".
    val parts = args.mapIndexed { index, value ->
      when (index) {
        0 -> "tokenLen=" + (value?.toString()?.length ?: 0)
        1 -> "channel=" + (value?.toString() ?: "")
        2 -> "user=" + (value?.toString() ?: "")
        3 -> "displayNameSet=" + !value?.toString().isNullOrBlank()
        else -> "arg" + index + "=" + (value?.javaClass?.simpleName ?: "null")
      }
    }
    return "argc=" + args.size + ", " + parts.joinToString(", ")
  }

  private fun readBooleanState(target: Any, methodName: String): Boolean? {
    return try {
      // A non-Boolean or void result gives null, which callers treat as unknown rather than false.
      when (val value = invokeBest(target, methodName)) {
        is Boolean -> value
        else -> null
      }
    } catch (_: Throwable) {
      null
    }
  }

  private fun invokeMethod(cls: Class<*>, target: Any?, name: String, vararg args: Any?): Any? {
    // Candidates are public methods with the same name and exact argument count, tried in the
    // order the class reports them.
    val candidates = cls.methods.filter { it.name == name && it.parameterTypes.size == args.size }
    var lastErr: Throwable? = null
    for (method in candidates) {
      try {
        // An argument that cannot be converted skips the candidate without recording an error.
        val prepared = prepareArgs(method, args) ?: continue
        method.isAccessible = true
        // An exception thrown by the invoked method is caught below and the next candidate is
        // tried.
        return method.invoke(target, *prepared)
      } catch (err: Throwable) {
        lastErr = err
      }
    }
    // If the last error has no message, the thrown text falls back to "no compatible method".
    val reason = lastErr?.message ?: "no compatible method"
    throw NoSuchMethodException("$name/${args.size} on ${cls.name}: $reason")
  }

  private fun prepareArgs(method: Method, args: Array<out Any?>): Array<Any?>? {
    val types = method.parameterTypes
    val prepared = arrayOfNulls<Any>(args.size)
    for (i in args.indices) {
      val arg = args[i]
      val type = types[i]
      if (arg == null) {
        // Null cannot fill a primitive parameter, so this overload is rejected.
        if (type.isPrimitive) return null
        prepared[i] = null
        continue
      }
      val converted = convertArg(type, arg)
      if (converted == null) return null
      prepared[i] = converted
    }
    return prepared
  }

  private fun convertArg(type: Class<*>, arg: Any): Any? {
    return when {
      // Example: 2 converts to true, "1" or "TRUE" to true, while "yes" gives null and rejects the
      // overload.
      type == Boolean::class.javaPrimitiveType || type == Boolean::class.javaObjectType -> {
        when (arg) {
          is Boolean -> arg
          is Number -> arg.toInt() != 0
          is String -> arg.equals("true", true) || arg == "1"
          else -> null
        }
      }
      type == Int::class.javaPrimitiveType || type == Int::class.javaObjectType -> {
        when (arg) {
          is Number -> arg.toInt()
          is String -> arg.toIntOrNull()
          else -> null
        }
      }
      type == Long::class.javaPrimitiveType || type == Long::class.javaObjectType -> {
        when (arg) {
          is Number -> arg.toLong()
          is String -> arg.toLongOrNull()
          else -> null
        }
      }
      // Any argument becomes a String through toString, so String parameters accept everything.
      type == String::class.java -> arg.toString()
      // Enums and objects pass only when already of the parameter type; an Int passed for an enum
      // parameter is rejected.
      type.isInstance(arg) -> arg
      else -> null
    }
  }

  private fun setProperty(target: Any, name: String, value: Any?) {
    // For example, "renderMode" becomes "setRenderMode".
    val setter = "set" + name.replaceFirstChar { it.uppercaseChar() }
    try {
      invokeMethod(target::class.java, target, setter, value)
      return
    } catch (err: Throwable) {
      // Try field fallback below.
    }
    // If neither a setter nor a public field exists, NoSuchFieldException reaches the caller.
    setField(target, name, value)
  }

  private fun setField(target: Any, name: String, value: Any?) {
    // getField finds only public fields, including inherited ones.
    val field = target::class.java.getField(name)
    field.isAccessible = true
    field.set(target, value)
  }

  private fun enumConstant(className: String, names: List<String>): Any? {
    return try {
      val cls = Class.forName(className)
      // Names are checked in list order, so earlier names take precedence over later ones.
      for (name in names) {
        val constants = cls.enumConstants ?: continue
        val found = constants.firstOrNull { (it as Enum<*>).name == name }
        if (found != null) return found
      }
      null
    } catch (err: Throwable) {
      null
    }
  }

  private fun nestedEnumConstant(typeNamePart: String, valueNamePart: String): Any? {
    // Class.forName here is not caught, so a missing SDK throws from this helper.
    val parent = engineClass ?: Class.forName(ENGINE_CLASS_NAME)
    for (nested in parent.classes) {
      if (!nested.isEnum || !nested.simpleName.contains(typeNamePart)) continue
      val constants = nested.enumConstants ?: continue
      // Matches by substring and returns the first hit across the public nested enums in the order
      // the class lists them.
      val found = constants.firstOrNull { (it as Enum<*>).name.contains(valueNamePart) }
      if (found != null) return found
    }
    return null
  }

  companion object {
    private const val TAG = "AliyunRtcCoHost"
    private const val ENGINE_CLASS_NAME = "com.alivc.rtc.AliRtcEngine"
    private const val AUTH_INFO_CLASS_NAME = "com.alivc.rtc.AliRtcAuthInfo"
    /**
     * Minimum wait in milliseconds before a submitted but unconfirmed publish may be submitted
     * again.
     */
    private const val PUBLISH_SUBMIT_RETRY_DELAY_MS = 1500L

    @JvmStatic
    fun isSupported(): Boolean {
      return try {
        Class.forName(ENGINE_CLASS_NAME)
        console.log("AliyunRtcCoHost AliRtcEngine available")
        true
      } catch (err: Throwable) {
        console.error("AliyunRtcCoHost AliRtcEngine unavailable: " + err.message)
        false
      }
    }
  }
}
