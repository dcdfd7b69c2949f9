package app.api

import com.gallaza.idenfysdk.core.networking.Resource

typealias Resource2<T> = Resource<T>
