/*
 * A resource model identified by a single public integer id.
 */
package com.quavatro.cyvozo.mechanism.user.resource.verification;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * One verification badge's resource.
 */
public class VerifiedModel extends BaseModel {
    public int id;
}
