/*
 * Holds module-wide values: NAME log tags and labels, the app context, a listener map keyed by
 * string, and a login check.
 */
package uts.sdk.modules.NeteaseCall

import android.content.Context
import com.netease.nimlib.sdk.NIMClient
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO

val NAME: UTSJSONObject = _uO(
	"PREFIX" to "【CallEngine】【Android】",
	"STRING" to "string",
	"NUMBER" to "number",
	"MIC" to "mic",
	"CAMERA" to "camera"
)
val context: Context = UTSAndroid.getAppContext()!!
val listenerMap = Map<String, UTSArray<(event: Any) -> Unit>>()
fun isIMLogined(): Boolean {
	// Logged in means NIM reports a non-null, non-empty current account.
	return NIMClient.getCurrentAccount() != null && NIMClient.getCurrentAccount() != ""
}
