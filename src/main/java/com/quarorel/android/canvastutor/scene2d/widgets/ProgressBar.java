package com.quarorel.android.canvastutor.scene2d.widgets;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.quarorel.android.canvastutor.Assets;

/**
 * A colorful progress bar for the different play statistics
 */
public class ProgressBar extends Group {

	/**
	 * The track starts at BAR_SIZE/3 = 200 and is 600 wide.
	 */
	private static final float BAR_SIZE = 600f;
	
	/**
	 * Constructor for a new ProgressBar
	 */
	public ProgressBar(int index, float percent) {
		
		// % text label
		Label label = new Label(Assets.bundle().get("quest.type." + index) + " " + (int)percent, Assets.skin());
		label.setBounds(BAR_SIZE/3f, 100, BAR_SIZE, 100);
		addActor(label);
		
		// Bar icon (on the left)
		Image image = new Image(Assets.atlas.findRegion("bar-icon-" + index));
		image.setBounds(0, 0, 128f, 128f);
		addActor(image);
		
		// Progress bar border
		image = new Image(Assets.atlas.createPatch("bar-empty"));
		image.setBounds(BAR_SIZE/3f, 24, BAR_SIZE, 80);
		addActor(image);
		
		// Progress bar full
		if (percent >= 8) {
			// Below 8 percent no fill is drawn. The fill is inset 4 on each side of the border, so
			// 100 percent gives 5.92 * 100 = 592 = 600 - 8.
			image = new Image(Assets.atlas.createPatch("bar-full-" + index));
			image.setBounds(BAR_SIZE/3f + 4f, 28, 5.92f*percent, 72f);
			addActor(image);
		}
		
		// Bar icon (on the right)
		image = new Image(Assets.atlas.findRegion("star-" + index));
		// The 128-wide star is centred on the fill's end. At 50 percent, x = 200 + 300 - 64 = 436.
		image.setBounds(BAR_SIZE/3f + (BAR_SIZE*0.01f*percent) - 64f, 0, 128f, 128f);
		addActor(image);
		
		// Group sizing
		setBounds(getX(), getY(), 800f, 200f);
	}
	
}
