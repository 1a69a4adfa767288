/*
 * Reads the signing certificates of an installed package and returns each one's SHA-256 digest as
 * colon-separated uppercase hex. The signatures API is chosen by platform level.
 */
package com.dalvatec.utils

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import java.security.MessageDigest

object SignatureUtils {

    fun getSignatureHashes(ctxt: Context, packageName: String): ArrayList<String> {
        val md = MessageDigest.getInstance("SHA-256")
        // This is null when signing info is absent, and then the result is an empty list.
        val signatures: Array<Signature>? = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // API level < 28
            @Suppress("DEPRECATION")
            ctxt.packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
        } else {
            // API level >= 28
            ctxt.packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                    .signingInfo?.apkContentsSigners
        }
        val shaList = ArrayList<String>()
        signatures?.forEach {
            // digest() resets the shared MessageDigest, so each certificate is hashed on its own.
            val digest = md.digest(it.toByteArray())
            shaList.add(toHexString(digest))

        }
        return shaList
    }

    fun toHexString(bytes: ByteArray): String {
        // Each byte takes two hex digits, with a colon between bytes, so {0x0A, 0xFF} gives 5
        // chars, "0A:FF". An empty array makes the size -1 and throws.
        val chars = CharArray(bytes.size * 3 - 1)
        val hexSymbols = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F')

        for (i in bytes.indices) {
            val v = bytes[i].toInt() and 0xFF
            chars[i * 3] = hexSymbols[v / 0x10]
            chars[i * 3 + 1] = hexSymbols[v % 0x10]
            if (i < bytes.size - 1) {
                chars[i * 3 + 2] = ':'
            }
        }
        return String(chars)
    }

}
