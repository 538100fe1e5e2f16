/*
 * One shared, serialized subject carries every posted object, and observe filters it by class. A
 * subscriber sees only events posted after it subscribes.
 */
package com.maka.core

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * The app's event bus: an observer gets every object posted that is of the class it asked for.
 */
class EventBus private constructor() {

    /**
     * Serialized so that post may be called from several threads at once.
     */
    private val subject = PublishSubject.create<Any>().toSerialized()

    fun post(event: Any) = subject.onNext(event)

    fun <T> observe(type: Class<T>): Observable<T> = subject.ofType(type)

    companion object {
        private val instance = EventBus()

        fun getInstance(): EventBus = instance
    }
}
