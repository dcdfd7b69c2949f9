package com.gallaza.idenfysdk.core.networking

import app.api.Resource2

typealias Resource<T> = Resource2<T>
