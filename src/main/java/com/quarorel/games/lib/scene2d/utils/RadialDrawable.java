/*
 * Draws a texture region as a clockwise pie sweep by filling a reused vertex array. setAngle
 * stores a clamped angle. draw walks the eight 45 degree octants up to that angle and writes one
 * quad per octant through vertex, with corners placed on the bounds by edgePoint. It then sends
 * all the quads in a single batch call.
 */
package com.quarorel.games.lib.scene2d.utils;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;

/**
 * Draws the part of a texture region swept clockwise from 12 o'clock through an angle, like a
 * clock hand filling a pie: 0 degrees draws nothing, 360 the whole region. The sweep is a fan of
 * triangles from the centre to the bounds' edges, split at the corners (the 45 degree octant
 * boundaries), each sent to the batch as a degenerate quad, tinted with the batch colour.
 */
public class RadialDrawable extends BaseDrawable {

	/** x, y, color, u, v for each of the 4 vertices of a quad. */
	private static final int VERTEX_SIZE = 5;
	private static final int QUAD_SIZE = 4 * VERTEX_SIZE;

	private final TextureRegion region;
	/**
	 * Room for all eight quads, 160 floats, reused on every draw.
	 */
	private final float[] vertices = new float[8 * QUAD_SIZE];
	private float angle;

	public RadialDrawable(TextureRegion region) {
		this.region = region;
		setMinWidth(region.getRegionWidth());
		setMinHeight(region.getRegionHeight());
	}

	/**
	 * @param degrees the swept angle, clamped to 0..360
	 */
	public void setAngle(float degrees) {
		this.angle = Math.max(0f, Math.min(360f, degrees));
	}

	@Override
	public void draw(Batch batch, float x, float y, float width, float height) {
		// Nothing is drawn at a zero angle or a zero size.
		if (angle <= 0f || width == 0f || height == 0f) return;

		float color = batch.getPackedColor();
		float halfW = width / 2f;
		float halfH = height / 2f;
		float cx = x + halfW;
		float cy = y + halfH;

		int idx = 0;
		for (int octant = 0; octant < 8; octant++) {
			float start = octant * 45f;
			// At 100 degrees, octants 0 and 1 are full and octant 2 runs from 90 to 100. Octant 3
			// starts at 135 and stops the loop, so 3 quads, or 60 floats, are sent.
			if (start >= angle) break;
			float end = Math.min(start + 45f, angle);

			// Centre, start point and end point twice: the last triangle of the quad is empty.
			idx = vertex(idx, color, 0f, 0f, cx, cy, halfW, halfH);
			float[] p0 = edgePoint(octant, start);
			idx = vertex(idx, color, p0[0], p0[1], cx, cy, halfW, halfH);
			float[] p1 = edgePoint(octant, end);
			idx = vertex(idx, color, p1[0], p1[1], cx, cy, halfW, halfH);
			idx = vertex(idx, color, p1[0], p1[1], cx, cy, halfW, halfH);
		}
		// Only the idx floats written in this call are drawn.
		batch.draw(region.getTexture(), vertices, 0, idx);
	}

	/**
	 * Writes one vertex at normalised position (nx, ny), each in -1..1 from the centre.
	 */
	private int vertex(int idx, float color, float nx, float ny, float cx, float cy, float halfW, float halfH) {
		// Fractions across the region, 0 at left and bottom.
		float fx = (nx + 1f) / 2f;
		float fy = (ny + 1f) / 2f;
		vertices[idx++] = cx + nx * halfW;
		vertices[idx++] = cy + ny * halfH;
		vertices[idx++] = color;
		vertices[idx++] = region.getU() + fx * (region.getU2() - region.getU());
		// v runs top-down in a region: getV() is the top edge, getV2() the bottom.
		vertices[idx++] = region.getV2() + fy * (region.getV() - region.getV2());
		return idx;
	}

	/**
	 * The point, in normalised -1..1 coordinates, where the ray at the given clockwise angle from
	 * 12 o'clock meets the bounds. The octant picks the edge, so its boundary angles map exactly
	 * to the corners and edge midpoints.
	 */
	private static float[] edgePoint(int octant, float degrees) {
		switch (octant) {
		case 0:
		case 7: // top edge
			// At 45 degrees tan gives 1, the top-right corner; at 315 it gives -1, the top-left
			// corner; at 0 or 360 it gives 0, the top middle.
			return new float[] {tan(degrees), 1f};
		case 1:
		case 2: // right edge
			// At 100 degrees, tan(-10) is about -0.18, a point just below the middle of the right
			// edge.
			return new float[] {1f, tan(90f - degrees)};
		case 3:
		case 4: // bottom edge
			return new float[] {tan(180f - degrees), -1f};
		default: // left edge
			return new float[] {-1f, tan(degrees - 270f)};
		}
	}

	private static float tan(float degrees) {
		float t = (float) Math.tan(Math.toRadians(degrees));
		// The clamp keeps rounding at the octant boundaries from pushing a point past a corner.
		return Math.max(-1f, Math.min(1f, t));
	}
}
