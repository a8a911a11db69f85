package com.quavatro.cyvozo.common.plugin.model;

/**
 * Part of UserModel; none of its members is read.
 */
public class UserCrownInfo extends BaseModel {
}
