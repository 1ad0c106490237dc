/*
 * Builds one shared Gson instance that reads and writes TimerState values polymorphically. A
 * RuntimeTypeAdapterFactory listing seven subtypes is passed to registerTypes, which adds each
 * factory to the builder, and getGson returns that single instance.
 */
package ue32ue1buc77cue1ue32ue1biue1bue1bi.iuc77ciuc77c.iue1ue32ue32ue32iue32iuc77c.uc77cue1biiuc77cue32uc77ciuc77cue1.iue1buc77cue1bue32ue1buc77cuc77cuc77c

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapterFactory
import com.google.gson.typeadapters.RuntimeTypeAdapterFactory
import app.feature.auth.timer.TimerState

/**
 * Only the subtypes registered here can be written or read through this factory, so any new
 * TimerState subtype must be added to this list.
 */
private val timerStates = RuntimeTypeAdapterFactory.of(TimerState::class.java).apply {
    registerSubtype(TimerState.Started::class.java)
    registerSubtype(TimerState.Running::class.java)
    registerSubtype(TimerState.Paused::class.java)
    registerSubtype(TimerState.Idle::class.java)
    registerSubtype(TimerState.Stopped::class.java)
    registerSubtype(TimerState.Finished::class.java)
    registerSubtype(TimerState.Reset::class.java)
}

private val gson = GsonBuilder()
    .registerTypes(timerStates)
    .create()

fun getGson(): Gson = gson

// Registers every given factory on this builder and returns the same builder.
fun GsonBuilder.registerTypes(vararg types: TypeAdapterFactory): GsonBuilder {
    for (factory in types) {
        registerTypeAdapterFactory(factory)
    }
    return this
}
