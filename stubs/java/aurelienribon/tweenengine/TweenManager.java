/*
 * Stand-in for the Universal Tween Engine's TweenManager (see TweenAccessor).
 */
package aurelienribon.tweenengine;

import java.util.ArrayList;
import java.util.List;

/** Holds the running tweens and moves them all on each update; finished ones are dropped. */
public class TweenManager {

    private final List<BaseTween<?>> objects = new ArrayList<BaseTween<?>>();

    void add(BaseTween<?> tween) {
        if (!objects.contains(tween)) {
            objects.add(tween);
        }
    }

    public void update(float delta) {
        for (BaseTween<?> tween : new ArrayList<BaseTween<?>>(objects)) {
            tween.update(delta);
            if (tween.isFinished()) {
                objects.remove(tween);
            }
        }
    }

    public int size() {
        return objects.size();
    }
}
