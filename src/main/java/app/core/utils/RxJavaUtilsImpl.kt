/*
 * Supplies the shared IO scheduler for background work and Android's main-thread scheduler for UI
 * updates.
 */
package app.core.utils

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class RxJavaUtilsImpl
constructor() : RxJavaUtils {

    override fun getIoScheduler(): Scheduler = Schedulers.io()

    override fun getUiScheduler(): Scheduler = AndroidSchedulers.mainThread()

}
