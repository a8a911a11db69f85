/*
 * Serializable account record. The fixed serialVersionUID keeps stored copies readable as long as
 * the fields stay compatible.
 */
package com.quavatro.cyvozo.entity.account;

import java.io.Serializable;

/**
 * The signed-in account: uid and session, and whether it is a visitor account.
 */
public class LoginResultModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public int uid;
    public String session;
    public boolean isVisitor;
}
