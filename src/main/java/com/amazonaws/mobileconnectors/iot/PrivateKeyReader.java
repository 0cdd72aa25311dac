package com.amazonaws.mobileconnectors.iot;

import com.amazonaws.util.Base64;
import com.amazonaws.util.StringUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.util.ArrayList;
import java.util.List;

class PrivateKeyReader {
    public final String pemData;

    public PrivateKeyReader(String pemData) {
        this.pemData = pemData;
    }

    public final PrivateKey getPrivateKey() throws IOException, InvalidKeySpecException {
        List<PEMObject> allObj = readKeys(this.pemData);
        for (PEMObject pemObj : allObj) {
            switch (PEMObjectType.fromBeginMarker(pemObj.getBeginMarker())) {
                case PRIVATE_KEY_PKCS1:
                    {
                        byte[] keyBytes = (byte[]) pemObj.getDerBytes().clone();
                        return RSA.privateKeyFromPKCS1(keyBytes);
                    }
            }
        }
        throw new IllegalArgumentException("Found no private key");
    }

    private static List<PEMObject> readKeys(String pemData) throws IOException {
        List<PEMObject> pemObjects = new ArrayList();
        InputStreamReader isReader = new InputStreamReader(new ByteArrayInputStream(pemData.getBytes(StringUtils.UTF8)), StringUtils.UTF8);
        BufferedReader reader = new BufferedReader(isReader);
        boolean inObj = false;
        StringBuffer currentObj = null;
        String endMarker = null;
        String beginMarker = null;
        while (true) {
            try {
                String line = reader.readLine();
                if (line == null) {
                    break;
                } else if (inObj) {
                    if (line.indexOf(endMarker) != -1) {
                        pemObjects.add(new PEMObject(beginMarker, Base64.decode(currentObj.toString())));
                        inObj = false;
                        currentObj = null;
                        beginMarker = null;
                        endMarker = null;
                    } else {
                        currentObj = currentObj.append(line.trim());
                    }
                } else if (line.indexOf("-----BEGIN ") != -1) {
                    beginMarker = line.trim();
                    endMarker = beginMarker.replace("BEGIN", "END");
                    currentObj = new StringBuffer();
                    inObj = true;
                }
            } catch (Throwable th) {
                reader.close();
                throw th;
            }
        }
        reader.close();
        return pemObjects;
    }
}
