package com.quavatro.cyvozo.mechanism.track;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;

/**
 * Builds the CLIENT_LOG_UPLOAD request that carries a gzipped batch as its body: the service-info
 * URL with the common params, as every app request.
 */
public class TrackUrlBuilder extends InkeDefaultURLBuilder {
}
