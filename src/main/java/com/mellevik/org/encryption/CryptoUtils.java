/*
 * Encrypts and decrypts whole files with AES, using the raw bytes of a key string as the key.
 * encrypt and decrypt both route to doCrypto, which differs only by cipher mode, reads the full
 * input into memory and writes the result in one doFinal call. copyDBToSDCard and decryptDBFile
 * use this with the class key constant. The first encrypts the app database into a Database folder
 * under the directory path saved in preferences. The second decrypts that file into the app files
 * directory. Both catch every exception and print it, and decryptDBFile then returns null.
 */
package com.mellevik.org.encryption;

import android.content.Context;

import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils implements ExtrasKey {

    private static final String ALGORITHM = "AES";
    private static final String TRANSFORMATION = "AES";
    private static final String KEY = "PLACEHOLDER_KEY!";


    public static void encrypt(String key, File inputFile,
                               File outputFile) throws CryptoException {
        doCrypto(Cipher.ENCRYPT_MODE, key, inputFile, outputFile);
    }

    public static void decrypt(String key, File inputFile,
                               File outputFile) throws CryptoException {
        doCrypto(Cipher.DECRYPT_MODE, key, inputFile, outputFile);
    }

    /**
     * Every checked crypto or I/O failure is wrapped in CryptoException, so callers handle one
     * exception type. The key string's bytes in the platform default charset must form a valid AES
     * key length of 16, 24 or 32 bytes, otherwise init throws InvalidKeyException.
     */
    private static void doCrypto(int cipherMode, String key, File inputFile,
                                 File outputFile) throws CryptoException {
        try {
            Key secretKey = new SecretKeySpec(key.getBytes(), ALGORITHM);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(cipherMode, secretKey);

            // The buffer is sized from the file length. For a missing input file the length is 0,
            // and the FileInputStream then throws FileNotFoundException, which becomes a
            // CryptoException.
            byte[] inputBytes = new byte[(int) inputFile.length()];
            try (FileInputStream inputStream = new FileInputStream(inputFile)) {
                inputStream.read(inputBytes);
            }

            // A padding or block-size failure during decryption, such as from a wrong key or a
            // damaged file, also surfaces here as CryptoException.
            byte[] outputBytes = cipher.doFinal(inputBytes);

            try (FileOutputStream outputStream = new FileOutputStream(outputFile)) {
                outputStream.write(outputBytes);
            }

        } catch (NoSuchPaddingException | NoSuchAlgorithmException
                | InvalidKeyException | BadPaddingException
                | IllegalBlockSizeException | IOException ex) {
            throw new CryptoException("Error encrypting/decrypting file", ex);
        }
    }

    public static void copyDBToSDCard(Context context){
        try{
            File desti_directory = new File(Util.getValuePreferences(context, "everusdirectorypath")+"/Database/.nomedia");
            if(!desti_directory.exists()){
                desti_directory.mkdirs();
            }

            File source = context.getDatabasePath("Mellevik.db");
            File desti = new File(desti_directory.getAbsolutePath()+"/Mellevik.db.encrypt44");
            // The older backup is deleted before encrypting, so a failed encryption leaves no
            // backup file behind.
            if(desti.exists()){
                desti.delete();
            }
            encrypt(KEY,source,desti);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public static File decryptDBFile(Context context){
        try{
            File source_directory = new File(Util.getValuePreferences(context, "everusdirectorypath")+"/Database/.nomedia");
            // The directory is created even on restore. If the backup file is absent, decrypt
            // fails and the method returns null instead of a file.
            if(!source_directory.exists()){
                source_directory.mkdirs();
            }

            File source = new File(source_directory.getAbsolutePath()+"/Mellevik.db.encrypt44");
            File desti = new File(context.getFilesDir() +"/Mellevik.db");
            decrypt(KEY,source,desti);
            return desti;
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
