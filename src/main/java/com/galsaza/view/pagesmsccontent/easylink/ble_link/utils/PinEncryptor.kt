package com.galsaza.view.pagesmsccontent.easylink.ble_link.utils

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts a PIN for the speaker: AES under the key's UTF-8 bytes (16 of them), the result as
 * lower-case hex. An empty transformation is AES/ECB/PKCS5Padding; a non-empty iv makes it CBC.
 */
object PinEncryptor {
    fun encrypt(data: String, transformation: String, key: String, iv: String): String {
        val spec = SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES")
        val cipher: Cipher
        if (iv.isEmpty()) {
            cipher = Cipher.getInstance(transformation.ifEmpty { "AES/ECB/PKCS5Padding" })
            cipher.init(Cipher.ENCRYPT_MODE, spec)
        } else {
            cipher = Cipher.getInstance(transformation.ifEmpty { "AES/CBC/PKCS5Padding" })
            cipher.init(Cipher.ENCRYPT_MODE, spec, IvParameterSpec(iv.toByteArray(Charsets.UTF_8)))
        }
        return HexUtils.bytesToHex(cipher.doFinal(data.toByteArray(Charsets.UTF_8)))
    }
}
