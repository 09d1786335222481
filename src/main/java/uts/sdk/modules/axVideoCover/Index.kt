/*
 * Starts each extraction on a new thread, so callbacks run off the caller's thread. The JS entry
 * wraps its UTSCallbacks in typed lambdas and delegates to the typed entry.
 */
package uts.sdk.modules.axVideoCover

fun getVideoCover(options: GetVideoCoverOptions) {
    val runnable = ExtractRunnable(options)
    Thread(runnable).start()
}

fun getVideoCoverByJs(options: GetVideoCoverOptionsJSONObject) {
    getVideoCover(
        GetVideoCoverOptions(
            src = options.src,
            time = options.time,
            quality = options.quality,
            success = { res ->
                options.success?.invoke(res)
            },
            fail = { err ->
                options.fail?.invoke(err)
            }
        )
    )
}
