/*
 * Builds TLS SSLContext objects for HTTPS clients from one of three trust sources: a
 * password-protected BKS trust store, a list of X.509 certificate streams, or the platform's
 * default trusted CAs. Each method creates a KeyStore, feeds it to a TrustManagerFactory and
 * starts a "TLS" context with only those trust managers. On any exception, each method prints the
 * stack trace and returns null, so callers must check for null.
 */
package com.rallador.rec.netlib.communication.network.security;

import android.util.Log;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SSLContextUtil {

    public static SSLContext makeSSLContext(InputStream bksTrustKeyStoreInputStream, String bksTrustKeyStorePassword) {
        SSLContext sslContext = null;
        try {
            KeyStore trustKeyStore = KeyStore.getInstance("BKS");
            // A null password throws NullPointerException here, which the catch turns into a null
            // result.
            trustKeyStore.load(bksTrustKeyStoreInputStream, bksTrustKeyStorePassword.toCharArray());

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trustKeyStore);

            sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered; a null SecureRandom makes
            // the provider pick its default.
            sslContext.init(null, tmf.getTrustManagers(), null);

        } catch (Exception e) {
            e.printStackTrace();
            sslContext = null;
        }

        return sslContext;
    }

    public static SSLContext makeSSLContext(InputStream... certificateInputStreams) {
        SSLContext sslContext = null;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            KeyStore trustKeyStore = KeyStore.getInstance("BKS");
            // Loading with null stream and password creates an empty store; setCertificateEntry
            // would fail on an unloaded KeyStore.
            trustKeyStore.load(null, null);

            int index = 0;
            for (InputStream certificateInputStream : certificateInputStreams) {
                index++;

                // Aliases are numbered from 1 ("certificate 1", "certificate 2", ...) so each
                // certificate gets its own entry instead of overwriting the last; with no streams
                // the store stays empty.
                trustKeyStore.setCertificateEntry("certificate " + index, cf.generateCertificate(certificateInputStream));
            }

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trustKeyStore);

            // Create an SSLContext that uses our TrustManager
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);
        } catch (Exception e) {
            e.printStackTrace();
            sslContext = null;
        }

        return sslContext;
    }

    public static SSLContext makeDefaultSSLContext() {
        SSLContext sslContext = null;
        try {
            CertificateFactory.getInstance("X.509");

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // The cast selects the KeyStore overload of init; a null KeyStore makes the factory
            // use the system's default trust store.
            tmf.init((KeyStore) null);

            sslContext = SSLContext.getInstance("TLS");
            TrustManager[] tm = tmf.getTrustManagers();
            Log.i("makeDefaultSSLContext", "tm count: " + (tm != null ? tm.length : 0));
            // The context is only initialised when the first trust manager is an X509TrustManager;
            // otherwise the method returns null.
            if (tm != null && tm.length > 0 && tm[0] instanceof X509TrustManager) {
                sslContext.init(null, tm, null);
            } else {
                sslContext = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            sslContext = null;
        }

        return sslContext;
    }
}
