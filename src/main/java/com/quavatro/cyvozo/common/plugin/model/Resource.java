package com.quavatro.cyvozo.common.plugin.model;

/**
 * Part of LiveModel; none of its members is read.
 */
public class Resource extends BaseModel {
}
