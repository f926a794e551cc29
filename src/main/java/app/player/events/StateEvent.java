package app.player.events;

/**
 * Posted by PlayerService: type "buffer" carries whether the player is buffering, any other type
 * (it posts "playicon") whether it is playing.
 */
public class StateEvent {

    /**
     * Boxed, so it may be null; unboxing a null flag throws.
     */
    public final Boolean flag;
    public final String type;

    public StateEvent(Boolean flag, String type) {
        this.flag = flag;
        this.type = type;
    }
}
