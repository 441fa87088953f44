/*
 * Stand-in for Firebase Performance's HttpClient wrapper, which no registry here serves: it
 * measures nothing and hands the request on to the client.
 */
package com.google.firebase.perf.network;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

public final class FirebasePerfHttpClient {

    private FirebasePerfHttpClient() {
    }

    public static HttpResponse execute(HttpClient client, HttpUriRequest request) throws IOException {
        return client.execute(request);
    }
}
