/*
 * Does two jobs. encodeByMD5 gives an MD5 digest as hex. seal and unseal protect stored passwords
 * with an AES key that is created on first use in AndroidKeyStore under the alias tfy_pwd. seal
 * writes the IV followed by the ciphertext and its tag, and unseal splits the input at byte 12,
 * which matches the 12-byte IV the keystore makes for GCM.
 */
package com.soldeza.sdk.game.util;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class EncryptUtil {
    private static final String KEY_STORE = "AndroidKeyStore";
    private static final String PWD_KEY = "tfy_pwd";

    // 小写十六进制的 MD5
    public static String encodeByMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Masking and %02x give exactly two digits per byte, so a result is always 32
                // characters long; 0x0a becomes "0a".
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            // A null text throws inside the try and also gives "".
            return "";
        }
    }

    // 保存在本机的密码用 AndroidKeyStore 中的密钥以 AES/GCM 加密，结果为 IV + 密文的 URL 安全 Base64，
    // 不含历史账号记录的分隔符 "/" 与 ","；加密不可用时不保存密码（返回 ""）
    public static String seal(String password) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, passwordKey());
            // No IV is passed in, so the keystore picks a fresh random IV on each call, and two
            // seals of the same password differ.
            byte[] iv = cipher.getIV();
            byte[] data = cipher.doFinal(password.getBytes(StandardCharsets.UTF_8));
            byte[] sealed = new byte[iv.length + data.length];
            System.arraycopy(iv, 0, sealed, 0, iv.length);
            System.arraycopy(data, 0, sealed, iv.length, data.length);
            // URL_SAFE writes - and _ instead of + and /, and NO_WRAP keeps the value on one line.
            return Base64.encodeToString(sealed, Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // seal 的逆运算；解不开的值是加密前保存的明文，原样返回
    public static String unseal(String stored) {
        try {
            byte[] sealed = Base64.decode(stored, Base64.URL_SAFE);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // 128 is the tag length in bits, and the first 12 bytes of the input are the IV that
            // seal wrote.
            cipher.init(Cipher.DECRYPT_MODE, passwordKey(), new GCMParameterSpec(128, sealed, 0, 12));
            // A 6-byte password seals to 12 + 6 + 16 = 34 bytes, and this call decrypts bytes 12
            // through 33.
            return new String(cipher.doFinal(sealed, 12, sealed.length - 12), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Bad Base64, input shorter than 12 bytes and a tag mismatch all end here and return
            // the input unchanged.
            return stored;
        }
    }

    private static SecretKey passwordKey() throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
        // load(null) is required before AndroidKeyStore can be queried.
        keyStore.load(null);
        // Reuses the key from an earlier call so passwords sealed before stay readable; a new key
        // would make them undecryptable.
        if (keyStore.containsAlias(PWD_KEY)) {
            return (SecretKey) keyStore.getKey(PWD_KEY, null);
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
        // Block mode and padding must match the AES/GCM/NoPadding cipher used above, or cipher
        // init rejects the key.
        generator.init(new KeyGenParameterSpec.Builder(PWD_KEY, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        return generator.generateKey();
    }
}
