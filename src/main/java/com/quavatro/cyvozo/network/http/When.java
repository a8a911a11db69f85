/*
 * The enum has one constant, ALWAYS, and no other members.
 */
package com.quavatro.cyvozo.network.http;

/**
 * When a {@code ParamField} is sent.
 */
public enum When {
    ALWAYS
}
