/*
 * Animates a Y-axis flip by interpolating the angle from fromDegrees to toDegrees and pushing the
 * view back along Z with a Camera. It then shifts the matrix so the rotation happens about the
 * given centre.
 */
package com.zr.zzl.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕Y轴的3D翻转动画(Camera), 中心(centerX, centerY); reverse 为 true 时Z方向由近到远
 */
public class Rotate3dAnimation extends Animation {

	private final float from, to, centerX, centerY, depthZ;
	private final boolean reverse;
	private Camera camera;

	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ,
			boolean reverse) {
		this.from = fromDegrees;
		this.to = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
		this.depthZ = depthZ;
		this.reverse = reverse;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// The camera is created here, not in the constructor, so applyTransformation needs
		// initialize to have run first.
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float t, Transformation tr) {
		float degrees = from + (to - from) * t;
		Matrix m = tr.getMatrix();
		camera.save();
		// The Z offset is depthZ*(1-t) normally, shrinking from depthZ to 0; when reversed it is
		// depthZ*t, growing from 0 to depthZ. E.g. depthZ 300 at t 0.5 gives 150 either way.
		camera.translate(0.0f, 0.0f, depthZ * (reverse ? t : 1.0f - t));
		camera.rotateY(degrees);
		camera.getMatrix(m);
		camera.restore();
		// Pre-translate moves the centre to the origin before the camera matrix applies;
		// post-translate moves it back.
		m.preTranslate(-centerX, -centerY);
		m.postTranslate(centerX, centerY);
	}
}
