package com.gallaza.gallazaSdk.liveness.idcheck.domain.usecases;

/**
 * Base type for liveness use cases; it declares no members itself.
 */
public abstract class LivenessUseCase {
}
