/*
 * Gives BackgroundPhotoUpdater a second name ending in Impl; both names are the same class.
 */
package app.session.background

typealias BackgroundPhotoUpdaterImpl = BackgroundPhotoUpdater
