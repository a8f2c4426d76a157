/*
 * Opens the app's private preferences file and turns strings into encrypted text and back. Both
 * directions use AES in CBC mode with PKCS5 padding, keyed by the SHA-256 digest of CHAVE. encrypt
 * writes a random 16-byte IV followed by the cipher text, encoded in Base64 without line breaks.
 * decrypt expects exactly that layout.
 */
package br.com.renlavio.ceo.geral;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import br.com.renlavio.ceo.FuturaCeoApplication;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class FuturaCeoUtils {

    private static final String PREFERENCES = "futura_ceo";
    private static final String CHAVE = "br.com.renlavio.ceo.contas";
    private static final String CIFRA = "AES/CBC/PKCS5Padding";

    public static SharedPreferences getSharedPreferences() {
        // MODE_PRIVATE keeps the file readable only by this app.
        return FuturaCeoApplication.getInstance().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * AES with the app's own key; the result is Base64 of a random IV followed by the cipher text.
     */
    public static String encrypt(String texto) throws Exception {
        byte[] iv = new byte[16];
        // A fresh IV is drawn on each call, so the same text encrypts differently every time;
        // decrypt recovers the IV from the first 16 bytes.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(CIFRA);
        cipher.init(Cipher.ENCRYPT_MODE, getChave(), new IvParameterSpec(iv));
        byte[] cifrado = cipher.doFinal(texto.getBytes(StandardCharsets.UTF_8));
        // copyOf makes the array long enough for both parts, and the cipher text is then copied in
        // after the IV. A 5-byte text pads to one 16-byte block, giving 32 bytes and 44 Base64
        // characters.
        byte[] saida = Arrays.copyOf(iv, iv.length + cifrado.length);
        System.arraycopy(cifrado, 0, saida, iv.length, cifrado.length);
        return Base64.encodeToString(saida, Base64.NO_WRAP);
    }

    public static String decrypt(String texto) throws Exception {
        byte[] entrada = Base64.decode(texto, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(CIFRA);
        cipher.init(Cipher.DECRYPT_MODE, getChave(), new IvParameterSpec(entrada, 0, 16));
        // Only the bytes after the IV are decrypted.
        return new String(cipher.doFinal(entrada, 16, entrada.length - 16), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec getChave() throws Exception {
        // The 32-byte SHA-256 digest gives an AES-256 key, derived again on each call.
        return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(CHAVE.getBytes(StandardCharsets.UTF_8)), "AES");
    }
}
