package com.telmevio.clinic.net

/**
 * The trailing slash is required; Retrofit's baseUrl rejects URLs that do not end in one.
 * The JVM system property clinic.base_url, where set, points the app at another server.
 */
val BASE_URL: String = System.getProperty("clinic.base_url") ?: "https://telmevio.com/lab/"
