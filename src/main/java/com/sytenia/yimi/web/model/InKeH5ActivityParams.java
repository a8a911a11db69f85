/*
 * Serializable, so it can travel as an intent extra; it holds the page to open, its title and the
 * signing flag.
 */
package com.sytenia.yimi.web.model;

import java.io.Serializable;

/**
 * What InKeH5Activity opens, passed in its intent as WEBKIT_PARAMS.
 */
public class InKeH5ActivityParams implements Serializable {
    private static final long serialVersionUID = 1L;
    public String url;
    public String title;
    /** Signs the URL with the common params before loading it. */
    public boolean needAtom;
}
