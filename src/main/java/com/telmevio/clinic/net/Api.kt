package com.telmevio.clinic.net

/**
 * The trailing slash is required; Retrofit's baseUrl rejects URLs that do not end in one.
 */
const val BASE_URL = "https://telmevio.com/lab/"
