/*
 * A confirm button that fires only after being held for two seconds, with a radial timer that
 * fills while the press lasts. The ClickListener tracks the press and starts the timer's
 * animation. Each frame, act reads the pressed state and advances stateTime and the radial angle.
 * On reaching PRESS_DURATION it calls the LongPressListener, hides the timer and cancels the
 * press. Letting go or leaving the button earlier hides the timer, and the next frame resets the
 * count.
 */
package com.quarorel.android.canvastutor.scene2d.widgets;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.quarorel.android.canvastutor.Assets;
import com.quarorel.games.lib.scene2d.utils.RadialDrawable;

public class QuestCompleteButton extends Group {

    private final static float PRESS_DURATION = 2.0f;
    private final Button button;
    private final RadialDrawable timerImage;
    private final Image timer;
    private float stateTime;
    private ClickListener clickListener;
    private LongPressListener longPressListener;

    private float posX = -1;
    private float posY = -1;

    public QuestCompleteButton() {
        button = new Button(Assets.skin(), "confirm");
        button.setSize(250f, 250f);
        addActor(button);

        // Read from getX and getY inside the constructor, before any position is set, so these
        // come to -62.5 and 200 in group coordinates and stay fixed afterwards.
        posX = getX() - 62.5f;
        posY = getY() + 200f;

        timerImage = new RadialDrawable(Assets.atlas.findRegion("menu-slot"));
        timer = new Image(timerImage);
        timer.setVisible(false);
        timer.setTouchable(Touchable.disabled);
        timer.setBounds(posX, posY, 250, 250);
        addActor(timer);

        stateTime = 0f;

        clickListener = new ClickListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                super.touchDown(event, x, y, pointer, button);

                // Setting up animation
                timer.setVisible(true);
                timer.setScale(1.5f);
                // Fades the timer in while it loops between scale 1.5 and 2 and moves 62.5
                // down-left and back, one cycle every 0.66 seconds.
                timer.addAction(Actions.parallel(
                        Actions.fadeIn(0.33f, Interpolation.fade),
                        Actions.forever(Actions.parallel(Actions.sequence(
                                        Actions.scaleTo(2f, 2f, 0.33f, Interpolation.sine),
                                        Actions.scaleTo(1.5f, 1.5f, 0.33f, Interpolation.sine)
                                ), Actions.sequence(
                                        Actions.moveBy(-62.5f, -62.5f, 0.33f, Interpolation.sine),
                                        Actions.moveBy(62.5f, 62.5f, 0.33f, Interpolation.sine))))
                ));

                // Returning true claims the touch, so touchUp and the later events for this
                // pointer come to this listener.
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                super.touchDragged(event, x, y, pointer);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                release();
            }

            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
                super.exit(event, x, y, pointer, toActor);
                release();
            }
        };
        addListener(clickListener);
    }

    /**
     * The position is restored because clearing the moveBy actions mid-cycle can leave the timer
     * offset.
     */
    public void release() {
        timer.clearActions();
        timer.setVisible(false);
        timer.setScale(1f);
        timer.setPosition(posX, posY);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (clickListener.isPressed()) {
            stateTime += delta;
            if (stateTime >= PRESS_DURATION) {
                // The press is cancelled, so a longer hold fires the listener once; the next hold
                // needs a new touch. The listener must be set before a hold completes.
                stateTime = 0f;
                timerImage.setAngle(0);
                longPressListener.longPressCompleted();
                release();
                clickListener.cancel();
            } else {
                // The angle grows by 180 per second, so it reaches 360, a full circle, exactly at
                // PRESS_DURATION; for example, 1.5 seconds held gives 270.
                timerImage.setAngle(stateTime * 180);
            }
        } else {
            // Any release before two seconds clears the progress, so partial holds never add up.
            stateTime = 0f;
            timerImage.setAngle(0);
        }
    }

    public LongPressListener getLongPressListener() {
        return longPressListener;
    }

    public void setLongPressListener(LongPressListener longPressListener) {
        this.longPressListener = longPressListener;
    }

    public interface LongPressListener {
        void longPressCompleted();
    }
}
