/*
 * Sets the text of the target Label to one of three strings from Roulette, picking a random or a
 * final value by slot index 1 to 3. It finishes in the frame it runs. Callers set the index and
 * the random flag before adding it to an actor. The target is cast to Label, so any other actor
 * type throws ClassCastException.
 */
package com.quarorel.android.canvastutor.scene2d.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Pool;
import com.quarorel.android.canvastutor.scene2d.widgets.Roulette;

public class RouletteSpinAction extends Action {

    private int index;
    private boolean random;

    @Override
    public boolean act(float delta) {

        // The pool is cleared while acting so that, if the action is removed from its actor during
        // act, it is not freed to the pool in the middle of this call; finally restores it.
        Pool pool = getPool();
        setPool(null);
        try {

            if (random) {
                switch (index) {
                    case 1:
                        ((Label)target).setText("");
                        ((Label)target).setText(Roulette.getRandom1());
                        break;
                    case 2:
                        ((Label)target).setText("");
                        ((Label)target).setText(Roulette.getRandom2());
                        break;
                    case 3:
                        ((Label)target).setText("");
                        ((Label)target).setText(Roulette.getRandom3());
                        break;
                    // An index other than 1, 2 or 3 changes nothing and returns false, so the
                    // action stays on the actor and repeats each frame.
                    default:
                        return false;
                }
            } else {
                switch (index) {
                    case 1:
                        ((Label)target).setText("");
                        ((Label)target).setText(Roulette.getFinal1());
                        break;
                    case 2:
                        ((Label)target).setText("");
                        ((Label)target).setText(Roulette.getFinal2());
                        break;
                    case 3:
                        ((Label)target).setText("");
                        ((Label)target).setText(Roulette.getFinal3());
                        break;
                    default:
                        return false;
                }
            }
            return true;
        } finally {
            setPool(pool);
        }
    }

    public boolean isRandom() {
        return random;
    }

    public void setRandom(boolean random) {
        this.random = random;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
