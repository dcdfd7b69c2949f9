package com.gallaza.gallazaSdk.identificationresults.domain.models

enum class NavigationEnum { SESSION_EXPIRED, TOO_MANY_ATTEMPTS, ERROR }
