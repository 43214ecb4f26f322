/*
 * Sets up TLS on an OkHttp builder according to two flags. With isCheck set and isPlain clear, it
 * installs the socket factory from SslFactory and a host verifier that accepts any host; the
 * factory is created once and cached in a static field. With both flags set, the builder is
 * returned unchanged. With isCheck clear, it installs a factory whose trust manager accepts every
 * certificate, plus a verifier that accepts any host name.
 */
package com.zalnotix.base.http.request.client;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import com.lordara.base.debug.logger.Logger;
import com.zalnotix.base.http.request.presenter.SslFactory;

import okhttp3.OkHttpClient;

/**
 * Https工具
 */
public class SslUtils {
    /**
     * Filled on the first applySsl call that needs it and reused after that. It is never reset.
     */
    private static SSLSocketFactory cachedSocketFactory;

    public static OkHttpClient.Builder applySsl(OkHttpClient.Builder builder,
                                                boolean isCheck,
                                                boolean isPlain) {
        Logger.debug("DataEngine", "isCheck = " + isCheck + " isPLAIN = " + isPlain);
        if (isCheck) {
            // isPlain takes precedence over any TLS setup, leaving the builder's defaults in
            // place.
            if (isPlain) {
                return builder;
            }
            SSLSocketFactory socketFactory;
            if (cachedSocketFactory == null) {
                socketFactory = SslFactory.createSslSocketFactory();
                cachedSocketFactory = socketFactory;
            }else{
                socketFactory = cachedSocketFactory;
            }

            builder.sslSocketFactory(socketFactory);
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });
        } else {
            //忽略https证书的校验
            builder.sslSocketFactory(createSocketFactory());
            //不校验 https host
            builder.hostnameVerifier(createHostnameVerifier());
        }
        return builder;
    }


    /**
     * 创建信任所有证书的 SSLSocketFactory
     *
     * @return SSLSocketFactory
     */
    public static SSLSocketFactory createSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered; the only trust manager is
            // TrustAllCertificates.
            sslContext.init(null, new TrustManager[]{new TrustAllCertificates()}, new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            // The checked exceptions are rethrown as an unchecked AssertionError, so callers need
            // not handle them; a missing TLS provider or a failed init surfaces as this error.
            throw new AssertionError(e);
        }
    }

    /**
     * Both check methods return without throwing, which is how an X509TrustManager accepts a
     * chain, so every chain passes. The list of accepted issuers is empty.
     */
    private static class TrustAllCertificates implements X509TrustManager {

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    /**
     * 创建不校验主机名的 HostnameVerifier
     *
     * @return HostnameVerifier
     */
    public static AllowAllHostnameVerifier createHostnameVerifier() {
        return new AllowAllHostnameVerifier();
    }

    /**
     * Returning true accepts the connection whatever host name the certificate names.
     */
    private static class AllowAllHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostName, SSLSession sslSession) {
            return true;
        }
    }
}
