/*
 * Singleton front for native encrypt and decrypt routines that take a byte array, a length and a
 * debug flag as an int.
 */
package com.teltador.lib.nativebridge;

public class NativeCrypto {
    private static NativeCrypto instance = null;

    public static NativeCrypto getInstance() {
        if (instance == null) {
            instance = new NativeCrypto();
        }
        return instance;
    }

    public native byte[] nativeEncrypt(byte[] originData, int len, int debug);

    private native byte[] nativeDecrypt(byte[] originData, int len, int debug);

    public final byte[] decrypt(byte[] originData, int len, boolean debug) {
        // Maps the flag to 1 for true and 0 for false.
        return this.nativeDecrypt(originData, len, debug ? 1 : 0);
    }
}
