/*
 * Holds one mutable plugin name string and nothing else.
 */
package com.sytenia.yimi.plugins.base;

public class PluginName {

    public String name;

    public PluginName(String name) {
        this.name = name;
    }
}
