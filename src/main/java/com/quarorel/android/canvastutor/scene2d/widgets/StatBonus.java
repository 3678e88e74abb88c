/*
 * Draws a stat bonus badge: a 64×64 icon at the left and a label to its right, both picked by the
 * stat type index.
 */
package com.quarorel.android.canvastutor.scene2d.widgets;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.quarorel.android.canvastutor.Assets;

public class StatBonus extends Group {

	public StatBonus(int statTypeIdx, int bonus) {
		final String statName = Assets.bundle().get("quest.type."+statTypeIdx);
		// The "+N " prefix is added only for a positive bonus. For example bonus 3 gives "+3 "
		// plus the name, while 0 or less shows only the name.
		final String labelText = bonus>0
				? "+"+bonus+" "+statName
				: statName;
		
		final Label label = new Label(labelText, Assets.skin(), "bonus-"+statTypeIdx);
		label.setX(90);
		label.setHeight(64);
		addActor(label);
		
		final Image icon = new Image(Assets.atlas.findRegion("bar-icon-"+statTypeIdx));
		icon.setBounds(0, 0, 64, 64);
		addActor(icon);
		
		// The group's width follows the label's text width, plus 150.
		setBounds(0, 0, label.getWidth()+150, 128);
	}
}
