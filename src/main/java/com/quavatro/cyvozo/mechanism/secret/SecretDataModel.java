/*
 * A bare data holder with one public field and no behavior.
 */
package com.quavatro.cyvozo.mechanism.secret;

/**
 * The URL cipher's data; expiry is its lifetime in seconds.
 */
public class SecretDataModel {
    public long expiry;
}
