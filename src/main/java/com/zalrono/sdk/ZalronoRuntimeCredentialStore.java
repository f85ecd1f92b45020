/*
 * Contract for saving, loading and clearing one credentials JSON string per scope;
 * ZalronoAndroidRuntimeCredentialStore implements it.
 */
package com.zalrono.sdk;

public interface ZalronoRuntimeCredentialStore {
    void clear(ZalronoRuntimeCredentialScope scope);

    String load(ZalronoRuntimeCredentialScope scope);

    void save(ZalronoRuntimeCredentialScope scope, String credentialsJson);
}
