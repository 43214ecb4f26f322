/*
 * Computes lowercase hex MD5 digests of strings, byte arrays and files, and separately prepares a
 * payload for block encryption. The digest methods share one path: createMd5Digest supplies a
 * fresh MessageDigest, the data is fed in, and toHexString turns each byte into two hex
 * characters, giving 32 characters. Failures yield an empty string rather than an exception.
 * processData reads cipher parameters from CipherConfig, lazily builds one shared BlockProcessor,
 * may append its output to the input, and passes the result to StorageUtils.encryptBlock.
 */
package com.lordara.base.utils;

import com.lordara.base.config.CipherConfig;
import com.lordara.base.tools.crypto.cipher.BlockCipher;
import com.lordara.base.tools.crypto.cipher.BlockCipherFactory;
import com.lordara.base.tools.crypto.processor.BlockProcessor;
import com.lordara.base.tools.crypto.processor.DefaultBlockProcessor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    private static final int[] keyTable = new int[]{213, 374, 575, 190, 468, 730, 103, 958, 630, 766, 428, 855, 406, 246, 382, 927};
    protected static final char[] hexDigits =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c',
                    'd', 'e', 'f'};
    private static volatile BlockProcessor encryptor = null;

    public static int[] getKeyTable() {
        return keyTable;
    }

    /**
     * Each call returns a new MessageDigest, so concurrent digests share no state; returns null if
     * no MD5 provider exists, and callers check for that.
     */
    private static MessageDigest createMd5Digest() {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return digest;
    }

    /**
     * The comparison ignores case, so an uppercase expected digest still matches; an unreadable
     * file digests to an empty string, which cannot equal a 32-character digest.
     */
    public static boolean verifyMd5(String fileName, String md5Digest) {
        return digestFilePath(fileName).equalsIgnoreCase(md5Digest);
    }

    public static String digestString(String target) {
        // getBytes uses the platform default charset, so the digest of non-ASCII text depends on
        // that setting.
        return digestBytes(target.getBytes());
    }

    public static String digestBytes(byte[] buffer) {
        MessageDigest digest = createMd5Digest();
        if (digest != null) {
            digest.update(buffer);
            return toHexString(digest.digest());
        }
        return "";
    }

    public static String digestFile(File target) {
        MessageDigest digest = createMd5Digest();
        String result = "";
        if (digest != null) {
            InputStream is = null;
            try {
                is = new FileInputStream(target);
                byte[] buffer = new byte[1024];
                int numRead;
                // read returns -1 at end of file, which ends the loop; only numRead bytes are fed
                // in, so a short last chunk does not include leftover bytes from the previous
                // read.
                while ((numRead = is.read(buffer)) > 0) {
                    digest.update(buffer, 0, numRead);
                }
                // If an IOException occurs, result stays empty even when part of the file was
                // already read.
                result = toHexString(digest.digest());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    public static String digestFilePath(String filePath) {
        return digestFile(new File(filePath));
    }

    private static String toHexString(byte[] b) {
        return toHexRange(b, 0, b.length);
    }

    private static String toHexRange(byte[] b, int start, int len) {
        // The buffer is sized len * 2 because each byte becomes exactly two characters.
        StringBuffer sb = new StringBuffer(len * 2);
        for (int i = start, e = start + len; i < e; ++i) {
            Md5Util.appendHexByte(b[i], sb);
        }
        return sb.toString();
    }

    private static void appendHexByte(byte b, StringBuffer sb) {
        // Masking before the shift prevents sign extension: byte -1 becomes 0xf0 after masking,
        // which shifts to 15, so 0xff renders as "ff"; an unmasked -1 >> 4 would stay -1 and index
        // out of bounds.
        char c0 = hexDigits[(b & 0xf0) >> 4];
        char c1 = hexDigits[b & 0xf];

        sb.append(c0);
        sb.append(c1);
    }

    /**
     * Synchronized, so lazy creation of the shared processor and its use never interleave between
     * threads; any failure returns null.
     */
    public static synchronized byte[] processData(byte[] src, byte[] index, byte[] pkgNameUtf8, int mask) {
        try {
            String[] strings = CipherConfig.getParams();
            // Entries 0 and 1 go to the cipher factory and entry 2 is the block length; a
            // non-numeric entry 2 lands in the outer catch and returns null.
            int length = Integer.parseInt(strings[2]);

            // The processor is initialized with the length from the first call, and later calls
            // reuse it as built.
            if (encryptor == null) {
                encryptor = new DefaultBlockProcessor();
                encryptor.init(length);
            }

            BlockCipher aesEncryptor = null;
            try {
                aesEncryptor = BlockCipherFactory.create(strings[0], strings[1], length);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            // The processor's input is src; pkgNameUtf8 is only passed through to encryptBlock.
            byte[] encryptedPkgName = encryptor.process(src, 0, src.length);

            byte[] encryptedContent;

            // Only when the processor output is exactly length bytes and mask is 2 is src copied
            // alone. Every other case appends the output after src: for example, 10 bytes of src
            // and 16 bytes of output give 26 bytes of content.
            if (encryptedPkgName.length == length) {
                if (mask == 2) {
                    encryptedContent = new byte[src.length];
                    System.arraycopy(src, 0, encryptedContent, 0, src.length);
                } else {
                    encryptedContent = new byte[src.length + encryptedPkgName.length];
                    System.arraycopy(src, 0, encryptedContent, 0, src.length);
                    System.arraycopy(encryptedPkgName, 0, encryptedContent, src.length, encryptedPkgName.length);
                }
            } else {
                encryptedContent = new byte[src.length + encryptedPkgName.length];
                System.arraycopy(src, 0, encryptedContent, 0, src.length);
                System.arraycopy(encryptedPkgName, 0, encryptedContent, src.length, encryptedPkgName.length);
            }

            return StorageUtils.encryptBlock(index, pkgNameUtf8, length, mask, encryptedContent, aesEncryptor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
