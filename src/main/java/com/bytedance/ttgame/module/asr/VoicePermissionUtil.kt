package com.bytedance.ttgame.module.asr

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver

import com.bytedance.ttgame.framework.module.util.PermissionUtil
import com.bytedance.ttgame.module.ProxyPermissionActivity

internal object VoicePermissionUtil {

    // result code delivered by ProxyPermissionActivity once the permissions are granted
    private const val REQUEST_CODE = 10011

    /**
     * Calls back at once when all are granted; otherwise asks through ProxyPermissionActivity and
     * calls back on the main thread with the first permission still refused.
     */
    fun requestPermissions(
        activity: Activity,
        permissions: Array<String>,
        callback: (granted: Boolean, permission: String?) -> Unit
    ) {
        // When all are already granted, the callback runs at once on the caller's thread and no
        // activity starts.
        if (PermissionUtil.hasPermissions(activity, *permissions)) {
            callback(true, null)
            return
        }
        // The main-looper Handler makes onReceiveResult, and so the callback, run on the main
        // thread.
        val receiver = object : ResultReceiver(Handler(Looper.getMainLooper())) {
            override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                // Checked again after the dialog. refused is the first permission, in the order
                // given, still not granted, or null.
                val refused = permissions.firstOrNull {
                    activity.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED
                }
                // granted follows the result code alone and is set apart from refused.
                callback(resultCode == REQUEST_CODE, refused)
            }
        }
        val intent = Intent(activity, ProxyPermissionActivity::class.java)
        // These extra names must match what ProxyPermissionActivity reads; the receiver carries
        // its answer back.
        intent.putExtra("permissions", permissions)
        intent.putExtra("result_receiver", receiver)
        activity.startActivity(intent)
    }
}
