/*
 * A second singleton entry point that forwards every post to the shared EventBus instance, so both
 * reach the same observers.
 */
package com.maka.core

/**
 * Posts to the observers of [EventBus].
 */
class MakaBus private constructor() {

    fun post(event: Any) = EventBus.getInstance().post(event)

    companion object {
        private val instance = MakaBus()

        fun getInstance(): MakaBus = instance
    }
}
