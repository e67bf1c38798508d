/*
 * Encrypts bytes with AES/ECB/PKCS5Padding under the constructor's key, reusing one Cipher;
 * encrypt is synchronized because a Cipher must not be used by two threads at once.
 */
package com.rallador.rec.netlib.util;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding with a fixed key, no IV.
 */
public class EspAES {

    private final Cipher encryptCipher;

    public EspAES(byte[] key) {
        try {
            encryptCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // A key that is not 16, 24 or 32 bytes long makes init fail, which is reported as
            // IllegalArgumentException.
            encryptCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public synchronized byte[] encrypt(byte[] content) {
        try {
            return encryptCipher.doFinal(content);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
