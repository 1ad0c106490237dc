package common.data.core.model

/** Posted on EventBus when the timer ends; TimerService stops on it. */
class TimerEvent
