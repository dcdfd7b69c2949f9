package app.api

typealias Resource2<T> = com.gallaza.idenfysdk.core.networking.Resource<T>
