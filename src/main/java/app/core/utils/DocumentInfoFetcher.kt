/*
 * Makes RxJavaUtilsImpl usable under a second name in this package.
 */
package app.core.utils

typealias DocumentInfoFetcher = RxJavaUtilsImpl
