package com.elmevan.videocollage.util;

/**
 * The app ships its layout config (assets/json/config.json) encrypted to hide it from readers. This
 * source holds neither that config nor a way to decode it: decryptMsg decodes nothing and throws, so
 * the editor stops while loading its config.
 */
public class EncryptUtils {

    public static String decryptMsg(String message) {
        throw new UnsupportedOperationException(
                "The layout config is encrypted and is not decoded in this source");
    }
}
