package com.quarorel.android.canvastutor.scene2d.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.quarorel.android.canvastutor.Assets;

/**
 * An actor that draws the back effect, then the image, then the front effect. Either effect may be
 * null.
 */
public class ImageWithParticleEffect extends Actor {

	/**
	 * A class combining together a static image, a front particle effect and a back particle effect
	 * @param regionName Atlas region for the image
	 */
	public ImageWithParticleEffect(String regionName) {
		this(regionName, null, null);
	}

	/**
	 * A class combining together a static image, a front particle effect and a back particle effect
	 * @param regionName Atlas region for the image
	 * @param frontEffectPath Path for a ParticleEffect file (can be NULL)
	 * @param backEffectPath Path for a ParticleEffect file (can be NULL)
	 */
	public ImageWithParticleEffect(String regionName, String frontEffectPath, String backEffectPath) {
		// The effect files are loaded with the same atlas, so their images must be regions in
		// Assets.atlas.
		image = new Image(Assets.atlas.findRegion(regionName));

		if (frontEffectPath != null) {
			effectFront = new ParticleEffect();
			effectFront.load(Gdx.files.internal(frontEffectPath), Assets.atlas);
			// Effects start as soon as the actor is built, but they advance only in act().
			effectFront.start();
		}

		if (backEffectPath != null) {
			effectBack = new ParticleEffect();
			effectBack.load(Gdx.files.internal(backEffectPath), Assets.atlas);
			effectBack.start();
		}
		
	}
	
	/**
	 * The image is not a child of this actor, so it draws at its own coordinates. This copies its
	 * bounds onto the actor.
	 */
	public void setBounds() {
		this.setBounds(image.getX(), image.getY(), image.getWidth(), image.getHeight());
	}
	
	public ParticleEffect getEffectFront() {
		return effectFront;
	}

	public ParticleEffect getEffectBack() {
		return effectBack;
	}

	public Image getImage() {
		return image;
	}

	/** Interrupt the effects, disposing and removing them */
	public void removeEffects() {
		// Once the effects are removed, draw() and act() skip them. Calling this again does
		// nothing.
		if (effectFront != null) {
			effectFront.dispose();
			effectFront = null;
		}
		if (effectBack != null) {
			effectBack.dispose();
			effectBack = null;
		}
	}

	Image image;
	ParticleEffect effectFront, effectBack;

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (effectBack != null) effectBack.draw(batch);
		image.draw(batch, parentAlpha);
		if (effectFront != null) effectFront.draw(batch);
	}

	@Override
	public void act(float delta) {
		if (effectBack != null) effectBack.update(delta);
		super.act(delta);
		if (effectFront != null) effectFront.update(delta);
	}

}
