/*
 * Stand-in for the Universal Tween Engine's TweenCallback (see TweenAccessor).
 */
package aurelienribon.tweenengine;

/** Told of a tween's events; the event types are bit flags. */
public interface TweenCallback {

    int BEGIN = 0x01;
    int START = 0x02;
    int END = 0x04;
    int COMPLETE = 0x08;

    void onEvent(int type, BaseTween<?> source);
}
