/*
 * Keeps one terminal ID the same across three places: the app preferences, a file on external
 * storage, and other apps reached by broadcast. standardizeTermId reads both stores, then picks or
 * generates an ID, rewrites any store that differs and broadcasts the result. Both it and
 * TearmIdReceiver resolve conflicts with selectTermId, so every party moves to the same ID. Stored
 * and broadcast values are hex text from encryptTermId. Missing, malformed or altered text
 * decrypts to an empty string.
 */
package jp.ne.telrabex.atadkit.tool;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.ne.telrabex.atadkit.tool.receiver.TearmIdReceiver;

	//standardizeTermId	ローカル・外部データに対し、管理IDを保存（新規生成も含む）
	//					IDチェック（ローカル・外部のデータの比較や片方のみ存在時のIDの取得、管理IDの新規生成）
	//getTermId	ローカルに保存してある管理IDを取得

public class TermIdManager {

    /**
     * Reads only the preference copy, so it returns "" until an ID has been saved through
     * saveTermId.
     */
    public static String getTermId(final Context context) {
        return loadTermId(context);
    }

    /**
     * Runs on a new thread because it does file I/O, and gives the caller no result or completion
     * signal.
     */
    public static void standardizeTermIdAsync(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                standardizeTermId(context);
            }
        }).start();
    }

    /**
     * This method and the external-file methods all lock the class, so two runs cannot overlap.
     * validHashTermId starts null: the first save or write encrypts and returns the hash, and
     * later steps reuse it.
     */
    private static synchronized void standardizeTermId(final Context context) {
        String prefTermId = loadTermId(context);
        String extTermId = readExternalTermId();
        String validTermId;
        String validHashTermId = null;
        DebugLog.log(TermIdManager.class, "standardizeTerminalIdLogic()");
        // An undecryptable preference value also lands here, since loadTermId returns "" for it.
        if (prefTermId.length() == 0) { // pref is empty
            if (extTermId.length() == 0) { // pref and ext is empty
                // new
                validTermId = generateTermId();
                validHashTermId = writeExternalTermId(validTermId, validHashTermId);
            } else { // only ext is present
                // Only the external file holds an ID, so the save below encrypts it again because
                // the hash is still null.
                validTermId = extTermId;
            }
            validHashTermId = saveTermId(context, validTermId, validHashTermId);
        } else { // pref is contain
            // Equal copies need no writes; the hash stays null and the broadcast encrypts the ID
            // itself.
            if (prefTermId.equals(extTermId)) { // pref and ext is same
                validTermId = prefTermId;
            } else { // pref and ext differ
                // This also covers an empty or unreadable external copy: the preference ID then
                // wins and only the file is rewritten.
                validTermId = selectTermId(prefTermId, extTermId);

                // selectTermId returns one of its two arguments, so exactly one of these two
                // writes runs.
                if (validTermId.equals(prefTermId) != true) {
                    validHashTermId = saveTermId(context, validTermId, validHashTermId);
                }
                if (validTermId.equals(extTermId) != true) {
                    validHashTermId = writeExternalTermId(validTermId, validHashTermId);
                }
            }
        }
        // Broadcasts the chosen ID with this app's package as the origin.
        sendTermIdBroadcast(context, validTermId, validHashTermId, context.getApplicationInfo().packageName);
    }

    /**
     * An empty ID always loses; otherwise the smaller one by String.compareTo wins, and if both
     * are empty "" is returned. IDs from generateTermId start with a fixed-width timestamp, so the
     * older one wins, and two made in the same second are ordered by their random part.
     */
    public static String selectTermId(String termId1, String termId2) {
        String validTermId;
        if (termId1.length() == 0) { // termId1 is empty.
            validTermId = termId2;
        } else if (termId2.length() == 0) { // termId2 is empty.
            validTermId = termId1;
        } else { // termId1 and termId2 isnt empty.
            if (termId1.compareTo(termId2) < 0) {
                validTermId = termId1;
            } else {
                validTermId = termId2;
            }
        }
        return validTermId;
    }

    /**
     * Builds a 24-character ID: four-digit year, then two-digit month and day, an underscore,
     * hour, minute and second, another underscore, and an eight-digit zero-padded random number,
     * so a draw of 42 prints as 00000042. Calendar.MONTH is zero-based, hence the +1. A null
     * Locale applies no localization.
     */
    private static String generateTermId() {
        Calendar cal = Calendar.getInstance();
        SecureRandom rand = new SecureRandom();
        int rnd = rand.nextInt(100000000);
        return String.format((java.util.Locale) null, "%04d%02d%02d_%02d%02d%02d_%08d",
                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH),
                cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND),
                rnd
        );
    }

    /**
     * Returns the decrypted ID, or "" on any failure. The bare Exceptions only jump to the catch.
     * Reading is allowed on read-only media, while writing is not.
     */
    private static synchronized String readExternalTermId() {
        String termId = "";
        try {
            String readStr;
            StringBuilder hashTermIdSb;
            String extState = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(extState) ||
                    Environment.MEDIA_MOUNTED_READ_ONLY.equals(extState)) {
                File extFile = new File(Environment.getExternalStorageDirectory(), "atadmedia.dat");
                if ((extFile.exists() == true) && (extFile.canRead())) {
                    FileReader extFileReader = new FileReader(extFile);
                    BufferedReader extFileBufReader = new BufferedReader(extFileReader);
                    hashTermIdSb = new StringBuilder();
                    while ((readStr = extFileBufReader.readLine()) != null) {
                        hashTermIdSb.append(readStr);
                    }
                    extFileBufReader.close();
                    extFileReader.close();
                    termId = decryptTermId(hashTermIdSb.toString());
                } else {
                    throw new Exception();
                }
            } else {
                throw new Exception();
            }
        } catch (Exception e) {
            // Nop
        }
        return termId;
    }

    /**
     * Encrypts only if no hash is passed in. It then deletes and recreates the file and prints the
     * hash on one line. Any failure is swallowed, and the hash is returned either way so the
     * caller can still store it.
     */
    public static synchronized String writeExternalTermId(String termId, String hashTermId) {
        if (hashTermId == null) {
            hashTermId = encryptTermId(termId);
        }
        try {
            PrintWriter pw;
            String extState = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(extState)) {
                File extFile = new File(Environment.getExternalStorageDirectory(), "atadmedia.dat");
                if (extFile.exists() == true) {
                    if (extFile.delete() != true) {
                        throw new Exception();
                    }
                }
                if (extFile.createNewFile() == true) {
                    pw = new PrintWriter(extFile);
                    pw.println(hashTermId);
                    pw.close();
                } else {
                    throw new Exception();
                }
            } else {
                throw new Exception();
            }
        } catch (Exception e) {
            // Nop
        }
        return hashTermId;
    }

    /**
     * The preference holds the encrypted text, which loadTermId decrypts.
     */
    public static String saveTermId(Context context, String termId, String hashTermId) {
        if (hashTermId == null) {
            hashTermId = encryptTermId(termId);
        }
        AppMetaData.setPref(context, "termId", hashTermId);
        return hashTermId;
    }

    public static String loadTermId(Context context) {
        String hashTermId = AppMetaData.getPref(context, "termId", "");
        return decryptTermId(hashTermId);
    }

    /**
     * Uses the given hash or a fresh encryption as the "termid" extra; parseTermIdIntent reads
     * both extras back.
     */
    public static void sendTermIdBroadcast(Context context, String termId, String hashTermId, String firstPackage) {
        String s;
        if (hashTermId != null) {
            s = hashTermId;
        } else {
            s = encryptTermId(termId);
        }
        Intent intent = new Intent();
        intent.setAction(TearmIdReceiver.ACTION_TERM_ID);
        intent.putExtra("termid", s);
        intent.putExtra("package", firstPackage);
        context.sendBroadcast(intent);
    }

    /**
     * Always returns both keys: a missing or bad "termid" decrypts to "", and a missing "package"
     * defaults to "".
     */
    public static HashMap<String, String> parseTermIdIntent(Intent intent) {
        HashMap<String, String> params = new HashMap<String, String>();
        String termId = decryptTermId(intent.getStringExtra("termid"));
        String firstpackage = AppMetaData.valueOrDefault(intent.getStringExtra("package"), "");
        params.put("termid", termId);
        params.put("package", firstpackage);
        return params;
    }

    /**
     * Output is "sha1 ciphertext iv" in lowercase hex. No IV is supplied, so the provider picks
     * one and it must be kept in the output. The SHA-1 of the ciphertext followed by the IV lets
     * decryptTermId reject altered text. A 24-byte ID pads to 32 bytes, giving 40+1+64+1+32 = 138
     * characters. Any failure returns "".
     */
    private static String encryptTermId(String orgText) {
        String textWithHash = "";
        try {
            byte[] encrypted;
            byte[] iv;
            String keyStr = "PLACEHOLDER_KEY!";
            SecretKeySpec spec = new SecretKeySpec(keyStr.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, spec);
            encrypted = cipher.doFinal(orgText.getBytes());
            iv = cipher.getIV();

            byte[] encryptedAndIv = new byte[encrypted.length + iv.length];
            System.arraycopy(encrypted, 0, encryptedAndIv, 0, encrypted.length);
            System.arraycopy(iv, 0, encryptedAndIv, encrypted.length, iv.length);
            byte[] hash = sha1Digest(encryptedAndIv);

            textWithHash = new StringBuilder(toHex(hash)).append(" ").
                                append(toHex(encrypted)).append(" ").append(toHex(iv)).toString();
        } catch (Exception e) {
            // Nop
        }
        return textWithHash;
    }

    /**
     * Returns "" if the hash doesn't match, there are fewer than three fields, the hex is bad, the
     * input is null, or the padding is wrong.
     */
    private static String decryptTermId(String textWithHash) {
        String orgText = "";
        try {
            byte[] decrypted;
            byte[] encryptedAndIv;
            String[] strAry = textWithHash.split(" ");
            byte[] orgHash = fromHex(strAry[0]);
            byte[] encrypted = fromHex(strAry[1]);
            byte[] iv = fromHex(strAry[2]);

            encryptedAndIv = new byte[encrypted.length + iv.length];
            System.arraycopy(encrypted, 0, encryptedAndIv, 0, encrypted.length);
            System.arraycopy(iv, 0, encryptedAndIv, encrypted.length, iv.length);
            byte[] newHash = sha1Digest(encryptedAndIv);
            if (Arrays.equals(orgHash, newHash) == true) {
                String keyStr = "PLACEHOLDER_KEY!";
                SecretKeySpec spec = new SecretKeySpec(keyStr.getBytes(), "AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                cipher.init(Cipher.DECRYPT_MODE, spec, new IvParameterSpec(iv));
                decrypted = cipher.doFinal(encrypted);
                orgText = new String(decrypted);
            } else {
                throw new Exception();
            }
        } catch (Exception e) {
            // Nop
        }
        return orgText;
    }

    /**
     * "SHA" is the standard alias for SHA-1, which gives a 20-byte digest.
     */
    private static byte[] sha1Digest(byte[] targetByteAry) throws NoSuchAlgorithmException {
        final MessageDigest md = MessageDigest.getInstance("SHA");
        md.update(targetByteAry);
        return md.digest();
    }

    /**
     * %02x prints a byte unsigned, so (byte) -1 becomes "ff" and every byte takes exactly two
     * digits.
     */
    private static String toHex(byte[] byteAry) {
        StringBuilder hexStr = new StringBuilder();
        for (int cnt = 0; cnt < byteAry.length; cnt++) {
        hexStr.append(String.format("%02x", byteAry[cnt]));
    }
        return hexStr.toString();
    }

    /**
     * Each pair is parsed as 0 to 255 and narrowed, so "ff" gives (byte) -1. An odd length or a
     * non-hex pair throws, and decryptTermId turns that into "".
     */
    private static byte[] fromHex(String hexStr) {
        int hexLen = hexStr.length();
        byte[] byteAry = new byte[hexLen / 2];
        for (int cnt = 0; cnt < hexLen; cnt += 2) {
            byteAry[cnt / 2] = (byte) Integer.parseInt(hexStr.substring(cnt, cnt + 2), 16);
        }
        return byteAry;
    }

}
