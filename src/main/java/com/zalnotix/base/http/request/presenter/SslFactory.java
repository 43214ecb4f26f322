/*
 * Builds an SSLSocketFactory whose trust rests on one certificate assembled from secrets held in
 * other classes. That certificate goes alone into an empty in-memory key store, a
 * TrustManagerFactory is initialised from that store, and an SSLContext is set up with the
 * resulting trust managers. Checked failures from any step are rethrown unchecked.
 */
package com.zalnotix.base.http.request.presenter;

import android.support.annotation.NonNull;

import com.lordara.base.utils.DictionaryUtils;
import com.zalnotix.base.http.codec.ResponseParser;
import com.zalnotix.base.http.report.HttpEventReporter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import lombok.Lombok;

/**
 * 根据证书加载可信任的包含证书的sslSocketFactory
 */
public class SslFactory {

    @NonNull
    private static Certificate loadCertificate() throws IOException, CertificateException {
        CertificateFactory cerFactory = CertificateFactory.getInstance(
                DictionaryUtils.getDictionaryLabel(false, "gwfoKF8TIoYqhPa74mE8Cw%3D%3D", 48));
        String certificate = ResponseParser.getSecretKey() + RequestManager.getHostKey() + HttpEventReporter.getSecret();
        InputStream in = new ByteArrayInputStream(certificate.getBytes());
        try {
            return cerFactory.generateCertificate(in);
        } finally {
            in.close();
        }
    }

    public static SSLSocketFactory createSslSocketFactory() {
        try {
            Certificate cert = loadCertificate();
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) initialises an empty in-memory store, which setCertificateEntry
            // needs first.
            keyStore.load(null, null);
            keyStore.setCertificateEntry(
                    DictionaryUtils.getDictionaryLabel(false, "RDhpTrJOsQjGrLMFcPhbuQ%3D%3D", 16), cert);
            //根据加载的证书来生成的该TrustManager,从而加载到了与来源方的证书相对应的CA证书
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // The trust managers then accept only chains that lead to the single stored
            // certificate.
            trustManagerFactory.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance(DictionaryUtils.getDictionaryLabel(false, "%2BHwEddP1QYx9XQ5syn%2BgSQ%3D%3D", 32));
            // Null key managers mean no client certificate is offered during the handshake.
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (CertificateException | IOException | KeyStoreException | NoSuchAlgorithmException | KeyManagementException e) {
            // sneakyThrow rethrows the checked exception unchanged without a throws clause, so
            // callers can receive these exceptions at run time.
            throw Lombok.sneakyThrow(e);
        }
    }
}
