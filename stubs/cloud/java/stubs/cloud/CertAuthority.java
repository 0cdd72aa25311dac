// Stand-in for the certificate authorities behind AWS: the one that signs the TLS certificates of the
// AWS endpoints (Cognito Identity, IoT, DynamoDB, the IoT MQTT endpoint) and the one that signs the
// device certificates of IoT CreateKeysAndCertificate. Written for this app's tests and start command;
// the build runs main() before the tests (pom.xml, exec-maven-plugin), so the trust store exists when
// the test JVM starts.
package stubs.cloud;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * The stand-in CA. Files in its directory (target/stubs): ca.p12 (CA key and certificate),
 * server.p12 (the endpoints' key and certificate, plus the CA as a trusted entry, which the MQTT
 * broker uses to check client certificates) and truststore.p12 (the CA alone, for
 * -Djavax.net.ssl.trustStore). All three use {@link #PASSWORD}.
 */
public final class CertAuthority {
    public static final String PASSWORD = "changeit";
    /** The AWS host names the app reaches (region us-east-1), all served by the stand-ins. */
    static final String[] HOSTS = {
            "cognito-identity.us-east-1.amazonaws.com",
            "iot.us-east-1.amazonaws.com",
            "dynamodb.us-east-1.amazonaws.com",
            "your-endpoint-id-ats.iot.us-east-1.amazonaws.com",
            "localhost"};
    private static final long DAY = 24L * 3600 * 1000;
    private static final SecureRandom RANDOM = new SecureRandom();

    final PrivateKey key;
    final X509Certificate certificate;
    final File dir;

    private CertAuthority(PrivateKey key, X509Certificate certificate, File dir) {
        this.key = key;
        this.certificate = certificate;
        this.dir = dir;
    }

    /** Build step: args[0] is the directory (target/stubs). */
    public static void main(String[] args) throws Exception {
        open(new File(args[0]));
    }

    /** The CA in dir, made there (with the server and trust stores) when it is not there yet. */
    static synchronized CertAuthority open(File dir) throws Exception {
        File caFile = new File(dir, "ca.p12");
        if (caFile.isFile() && new File(dir, "server.p12").isFile() && new File(dir, "truststore.p12").isFile()) {
            KeyStore ca = load(caFile);
            return new CertAuthority((PrivateKey) ca.getKey("ca", PASSWORD.toCharArray()),
                    (X509Certificate) ca.getCertificate("ca"), dir);
        }
        dir.mkdirs();
        KeyPair caKeys = newKeyPair();
        X500Name caName = new X500Name("CN=Stand-in AWS CA,O=stubs.cloud");
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(caName, serial(),
                new Date(System.currentTimeMillis() - DAY), new Date(System.currentTimeMillis() + 3650 * DAY),
                caName, caKeys.getPublic());
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
        builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
        X509Certificate caCert = sign(builder, caKeys.getPrivate());
        CertAuthority authority = new CertAuthority(caKeys.getPrivate(), caCert, dir);

        KeyPair serverKeys = newKeyPair();
        X509Certificate serverCert = authority.issue(serverKeys.getPublic(), "*.amazonaws.com", true);
        KeyStore server = empty();
        server.setKeyEntry("server", serverKeys.getPrivate(), PASSWORD.toCharArray(),
                new Certificate[] {serverCert, caCert});
        server.setCertificateEntry("ca", caCert);
        store(server, new File(dir, "server.p12"));

        KeyStore trust = empty();
        trust.setCertificateEntry("ca", caCert);
        store(trust, new File(dir, "truststore.p12"));

        KeyStore ca = empty();
        ca.setKeyEntry("ca", caKeys.getPrivate(), PASSWORD.toCharArray(), new Certificate[] {caCert});
        store(ca, caFile);
        return authority;
    }

    /**
     * A certificate for key signed by this CA: a server certificate for {@link #HOSTS} and
     * 127.0.0.1, or a client certificate (as IoT gives devices).
     */
    X509Certificate issue(PublicKey publicKey, String commonName, boolean server) throws Exception {
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(certificate, serial(),
                new Date(System.currentTimeMillis() - DAY), new Date(System.currentTimeMillis() + 3650 * DAY),
                new X500Name("CN=" + commonName), publicKey);
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
        builder.addExtension(Extension.keyUsage, true,
                new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyEncipherment));
        builder.addExtension(Extension.extendedKeyUsage, false,
                new ExtendedKeyUsage(server ? KeyPurposeId.id_kp_serverAuth : KeyPurposeId.id_kp_clientAuth));
        if (server) {
            GeneralName[] names = new GeneralName[HOSTS.length + 1];
            for (int i = 0; i < HOSTS.length; i++) names[i] = new GeneralName(GeneralName.dNSName, HOSTS[i]);
            names[HOSTS.length] = new GeneralName(GeneralName.iPAddress, "127.0.0.1");
            builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(names));
        }
        return sign(builder, key);
    }

    static KeyPair newKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048, RANDOM);
        return generator.generateKeyPair();
    }

    /**
     * PEM text: a certificate as "CERTIFICATE", a public key as "PUBLIC KEY", an RSA private key as
     * PKCS#1 "RSA PRIVATE KEY" (the only form the SDK's AWSIotKeystoreHelper reads).
     */
    static String pem(Object object) throws IOException {
        StringWriter text = new StringWriter();
        try (JcaPEMWriter writer = new JcaPEMWriter(text)) {
            writer.writeObject(object);
        }
        return text.toString();
    }

    static KeyStore load(File file) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        return keyStore;
    }

    private static X509Certificate sign(X509v3CertificateBuilder builder, PrivateKey signer) throws Exception {
        return new JcaX509CertificateConverter()
                .getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(signer)));
    }

    private static BigInteger serial() {
        return new BigInteger(63, RANDOM);
    }

    private static KeyStore empty() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        return keyStore;
    }

    private static void store(KeyStore keyStore, File file) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            keyStore.store(out, PASSWORD.toCharArray());
        }
    }
}
