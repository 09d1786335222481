/*
 * Turns a call target, a numeric call type and optional UTS options into an NECallParam.
 * covertCallPrams logs its input and passes each optional string field to the builder only when
 * that field is present. It then gathers push settings through getPushOptions, which accepts
 * either a nested pushConfig object or push keys placed directly on the options. The helpers fill
 * in defaults: needPush and needBadge become true when absent, and a pushPayload that is not a
 * string is serialized to JSON text.
 */
package uts.sdk.modules.NeteaseCall

import com.netease.yunxin.kit.call.p2p.model.NECallPushConfig
import com.netease.yunxin.kit.call.p2p.param.NECallParam
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.console
import io.dcloud.uts.toString

open class ParamsCovert {
    companion object {
        fun covertCallPrams(accountId: String, callType: Number, options: UTSJSONObject?): NECallParam {
            console.log(NAME.get("PREFIX").toString(10) + " covertCallPrams.start, accountId: " + accountId + ", callType: " + callType.toString(10) + ", data: " + JSON.stringify(options))

            val builder = NECallParam.Builder(accountId)
            // The call type is narrowed with toInt, because the builder takes an integer while the
            // caller passes a UTS Number.
            builder.callType(callType.toInt())

            if(options?.getString("rtcChannelName") != null){
                builder.rtcChannelName(options.getString("rtcChannelName"))
            }
            if(options?.getString("extraInfo") != null){
                builder.extraInfo(options.getString("extraInfo"))
            }
            if(options?.getString("globalExtraCopy") != null){
                builder.globalExtraCopy(options.getString("globalExtraCopy"))
            }

            val pushOptions = getPushOptions(options)
            if(pushOptions != null){
                // An absent needPush defaults to true, so giving only pushTitle still produces a
                // push config with push and badge both enabled.
                val needPush = getBoolean(pushOptions, "needPush", true)
                val pushTitle = pushOptions.getString("pushTitle")
                val pushContent = pushOptions.getString("pushContent")
                val pushPayload = getPayloadString(pushOptions, "pushPayload")
                val needBadge = getBoolean(pushOptions, "needBadge", true)
                builder.pushConfig(NECallPushConfig(needPush, pushTitle, pushContent,pushPayload, needBadge))
            }

            return builder.build()
        }

        private fun getPushOptions(options: UTSJSONObject?): UTSJSONObject? {
            if(options == null) return null

            // A nested pushConfig object takes priority, and any push keys at the top level are
            // then ignored.
            val pushConfig = options.getJSON("pushConfig")
            if(pushConfig != null) return pushConfig

            // Without a nested pushConfig, push keys may sit directly on the options object
            val keys = options as Iterable<*>
            // Any one of these five keys makes the whole options object serve as push settings;
            // with none of them and no pushConfig, the builder gets no push config at all.
            if(keys.contains("needPush") ||
                keys.contains("pushTitle") ||
                keys.contains("pushContent") ||
                keys.contains("pushPayload") ||
                keys.contains("needBadge")){
                return options
            }

            return null
        }

        private fun getBoolean(options: UTSJSONObject, key: String, defaultValue: Boolean): Boolean {
            // Only a missing or non-boolean value falls back, so an explicit false is kept.
            return options.getBoolean(key) ?: defaultValue
        }

        private fun getPayloadString(options: UTSJSONObject, key: String): String? {
            val payload = options.getAny(key)
            if(payload == null) return null
            // A string payload is passed through as is; anything else is stored as its JSON text,
            // for example an object with a = 1 becomes the string {"a":1}.
            if(UTSAndroid.`typeof`(payload) == "string"){
                return payload as String
            }
            return JSON.stringify(payload)
        }
    }
}
