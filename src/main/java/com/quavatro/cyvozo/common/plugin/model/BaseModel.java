package com.quavatro.cyvozo.common.plugin.model;

import java.io.Serializable;

/**
 * Base of the server models. Serializable, because models such as UserModel are written to disk
 * through ObjectOutputStream.
 */
public class BaseModel implements Serializable {
}
