// Stand-in for the uni-app runtime's page instance (no registry serves it): holds the page's
// Android context.
package io.dcloud.feature.uniapp

import android.content.Context

open class UniSDKInstance(val context: Context?)
