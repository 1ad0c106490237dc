/*
 * Holds one shared Gson instance, created when the object is first accessed.
 */
package app.feature.auth.timer.store

import ue32ue1buc77cue1ue32ue1biue1bue1bi.iuc77ciuc77c.iue1ue32ue32ue32iue32iuc77c.uc77cue1biiuc77cue32uc77ciuc77cue1.iue1buc77cue1bue32ue1buc77cuc77cuc77c.getGson

object GsonHolder {
    val gson = getGson()
}
