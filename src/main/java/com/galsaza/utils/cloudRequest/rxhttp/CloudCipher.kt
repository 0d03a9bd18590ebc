package com.galsaza.utils.cloudRequest.rxhttp

import android.util.Base64
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * The cloud's request and reply bodies: AES (ECB, PKCS5 padding) under a key made from the app's
 * cloud secret (its MD5), carried as Base64 text.
 */
object CloudCipher {
    private fun key(): SecretKeySpec =
        SecretKeySpec(MessageDigest.getInstance("MD5").digest(BaseHeader.secretKey.toByteArray()), "AES")

    fun encryptBase64AES(text: String): String {
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key())
        return Base64.encodeToString(cipher.doFinal(text.toByteArray()), Base64.NO_WRAP)
    }

    fun decryptBase64AES(text: String): String {
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, key())
        return String(cipher.doFinal(Base64.decode(text.trim(), Base64.DEFAULT)))
    }
}
