package com.quavatro.cyvozo.common.plugin.model;

/**
 * Part of PrivilegeModel; none of its members is read.
 */
public class GuardRelation extends BaseModel {
}
