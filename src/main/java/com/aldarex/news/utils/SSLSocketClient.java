/*
 * Static factories for TLS pieces: a trust manager, an SSL socket factory built on it, and a host
 * name verifier. getSSLSocketFactory installs its own new trust manager instance, so each call
 * creates a fresh context.
 */
package com.aldarex.news.utils;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * TLS settings that accept any certificate and host name, for the user-update requests.
 */
public final class SSLSocketClient {
    private SSLSocketClient() {
    }

    public static X509TrustManager getX509TrustManager() {
        // A trust manager accepts a chain by returning without throwing, so both checks pass every
        // chain, and no issuers are advertised.
        return new X509TrustManager() {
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
        };
    }

    public static SSLSocketFactory getSSLSocketFactory() {
        try {
            // Failures here, such as no TLS provider, are rethrown unchecked below.
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered.
            context.init(null, new TrustManager[]{getX509TrustManager()}, new SecureRandom());
            return context.getSocketFactory();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static HostnameVerifier getHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // Returning true accepts any host name for the session.
                return true;
            }
        };
    }
}
