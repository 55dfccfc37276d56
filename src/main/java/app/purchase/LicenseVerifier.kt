/*
 * Checks SHA512withRSA signatures and builds the key material they need. createVerificationKey
 * decodes a Base64 X.509 RSA public key from KeySource. It pairs that key with a device id made
 * from a UUID kept in preferences plus the platform ANDROID_ID. verifySignature then checks data
 * against a signature with that key.
 */
package app.purchase

import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings
import android.util.Base64
import dralalio.launcher.util.SIException
import java.io.IOException
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.Signature
import java.security.SignatureException
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec
import java.util.UUID

object LicenseVerifier {
    class KeyInfo (
        val publicKey: PublicKey,
        val deviceId: String
    )

    fun createVerificationKey(context: Context, preferences: SharedPreferences): KeyInfo {
        return KeyInfo(parsePublicKey(KeySource.getEncodedKey().toString()),
                loadDeviceId(context, preferences))
    }

    @Throws(SIException::class)
    fun verifySignature(key: PublicKey, data: ByteArray?, sign: ByteArray?): Boolean {
        // A missing algorithm escapes as an unchecked RuntimeException, whereas a rejected key or
        // a signing failure becomes SIException.
        try {
            val s = Signature.getInstance("SHA512withRSA")
            s.initVerify(key)
            s.update(data)

            return s.verify(sign)
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        } catch (e: InvalidKeyException) {
            throw SIException("Invalid key specification.")
        } catch (e: SignatureException) {
            throw SIException("Signature exception.")
        }
    }

    private fun parsePublicKey(encodedPublicKey: String?): PublicKey {
        try {
            val decodedKey: ByteArray? = Base64.decode(encodedPublicKey, Base64.DEFAULT)
            val keyFactory = KeyFactory.getInstance("RSA")

            return keyFactory.generatePublic(X509EncodedKeySpec(decodedKey))
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        } catch (e: InvalidKeySpecException) {
            val msg: String = "Invalid key specification: $e"
            // Bad key bytes surface from createVerificationKey as IOException.
            throw IOException(msg)
        }
    }

    private fun loadDeviceId(context: Context, preferences: SharedPreferences): String {
        var h: String? = preferences.getString("dralalio.launcher.key.srk3hJ8LmM", null)

        // The UUID is created and saved only when none is stored, so later calls reuse it while
        // preferences persist; apply writes it in the background.
        if (h == null) {
            h = UUID.randomUUID().toString()

            val editor: SharedPreferences.Editor = preferences.edit()
            editor.putString("dralalio.launcher.key.srk3hJ8LmM", h)
            editor.apply()
        }

        val androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)

        // The id is the UUID directly followed by ANDROID_ID, with no separator.
        return h + androidId
    }
}
